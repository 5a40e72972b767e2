/*
 * Edits the numeric range of a ColorScale held by a color bar slider, using a clear button, a
 * store/apply menu, an enable checkbox and min/max text fields. Field edits, checkbox toggles,
 * menu picks and clear clicks update the model, repaint the slider and then tell a weakly held
 * listener. Slider ramp changes copy the model range back into the fields. The menu shares one
 * interval through the RefractionContext singleton, so a range stored by one widget can be applied
 * by another. Each handler sends its exceptions to ExceptionMonitor instead of throwing them.
 */
package com.BrasaLin.Windows.Java2D.ColorWidgets;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Shared.MenuButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The widget is its own listener for the slider, the menu button and Swing action events, so all
 * user input is routed into the methods below.
 */
public class RangeColorWidget extends LinearLayoutWidget
		implements ColorBarPanel.ColorBarListener, MenuButton.MenuItemListener, ActionListener {
	public interface Listener {
		void onChanged(Object source);
	}

	/**
	 * Held weakly so that this widget does not keep the listener reachable; notifyListener does
	 * nothing once the listener has been collected.
	 */
	protected WeakReference<Listener> listenerRef;
	protected ColorBarPanel rangeSlider;
	protected JButton clearButton;
	protected MenuButton colorField;
	/**
	 * These hold menu item texts that onItemSelected compares case-insensitively: minCommand
	 * stores the current interval and maxCommand applies the stored one.
	 */
	protected String minCommand;
	protected String maxCommand;
	protected JTextField maxField;
	protected JTextField minField;
	protected JCheckBox enableBox;

	/**
	 * Has seven slots, and each is filled with "" before decoding so that no slot is left null.
	 */
	private static final String[] strings;

	// Decodes the XOR-masked string table.
	static {
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '.';
		int position = -1;
		outer: while (packedLength > 0) {
			int key = 92;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String value = new String(chars).intern();
						switch (pass) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								break;
							}
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = ""
									.length();
							chunkLength = '7';
							position = -1;
							break;
						}
						key = 78;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 89;
						break;
					case 1:
						mask = 19;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 13;
						break;
					case 5:
						mask = 93;
						break;
					default:
						mask = 14;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		strings = decoded;
	}

	public RangeColorWidget(Listener listener) {
		super(Direction.Vertical, 0, null);
		minCommand = strings[5];
		maxCommand = strings[0];

		// Both fields stay disabled until enableBox is checked.
		maxField = new JTextField(" ");
		minField = new JTextField(" ");
		enableBox = new JCheckBox(strings[1]);

		try {
			if (listener != null) {
				listenerRef = new WeakReference<>(listener);
			}

			// 1. Slider
			rangeSlider = new ColorBarPanel(this);
			addComponent(rangeSlider, 10);

			LinearLayoutWidget layout;
			layout = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			clearButton = ToolIcons.addButton(layout, IconType.ClearDead, this);
			colorField = new MenuButton(null, strings[4], this);
			colorField.setToolTipText(strings[2]);
			// Item order in the menu is the store command first, then the apply command.
			colorField.addItem(minCommand);
			colorField.addItem(maxCommand);
			layout.addComponent(clearButton, 0);
			layout.addComponent(colorField, 0);
			layout.addComponent(enableBox, 0);
			layout.addComponent(minField, 10);
			layout.addComponent(maxField, 10);
			enableBox.setSelected(false);
			minField.setEnabled(false);
			maxField.setEnabled(false);
			minField.addActionListener(this);
			maxField.addActionListener(this);
			enableBox.addActionListener(this);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// *** MenuItemListener ***
	@Override
	public void onItemSelected(MenuButton source, String item) {
		try {
			RefractionContext ctx = RefractionContext.getInstance();
			// For the store command, the lower bound passed for end is start + 0.01, so when min
			// reads 5, end is bounded below by 5.01.
			if ((source == colorField) && item.equalsIgnoreCase(minCommand)) {
				ctx.intervalStart = Tools_Widget.extractDouble(minField, getModel().getRangeMin(), -99999999999999999999d, 99999999999999999999d);
				ctx.intervalEnd = Tools_Widget.extractDouble(maxField, getModel().getRangeMax(), ctx.intervalStart + 0.01,
						99999999999999999999d);
				ctx.intervalStored = true;
			} else if ((source == colorField) && item.equalsIgnoreCase(maxCommand)) {
				// Applying works only after something has set intervalStored; otherwise an error
				// dialog is shown and the model is left unchanged.
				if (ctx.intervalStored) {
					double start = ctx.intervalStart;
					double end = ctx.intervalEnd;
					// The span end - start is passed as the second argument of doubleToString, so
					// a range of 2 to 10 is formatted with a span of 8.
					minField.setText(Tools_Strings.doubleToString(start, end - start));
					maxField.setText(Tools_Strings.doubleToString(end, end - start));
					enableBox.setSelected(true);
					minField.setEnabled(true);
					maxField.setEnabled(true);
					// Uses the same disable, set, re-enable sequence on the model as the text
					// field handlers in actionPerformed.
					getModel().setRangeEnabled(false);
					getModel().setRange(start, end);
					getModel().setRangeEnabled(true);
					rangeSlider.repaint();
					notifyListener();
				} else {
					JOptionPane.showMessageDialog(null, strings[3], strings[6], JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// *** ColorBarListener ***
	@Override
	public void onRampChanged(Object ramp) {
		try {
			double start = getModel().getRangeMin();
			double end = getModel().getRangeMax();
			minField.setText(Tools_Strings.doubleToString(start, end - start));
			maxField.setText(Tools_Strings.doubleToString(end, end - start));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onSelectionChanged(Object ramp) {
		try {
			notifyListener();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Repaints without notifying the listener, for callers that changed the model directly.
	 */
	public void refreshSlider() {
		rangeSlider.repaint();
	}

	public void setSliderText(String text) {
		try {
			rangeSlider.setCaption(text);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void notifyListener() {
		try {
			if (listenerRef != null) {
				Listener listener = listenerRef.get();
				if (listener != null) {
					listener.onChanged(this);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The model is the slider's ramp, so this must not be called before rangeSlider is assigned in
	 * the constructor.
	 */
	public ColorScale getModel() {
		return rangeSlider.getRamp();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == enableBox) {
				boolean isSelected = enableBox.isSelected();
				minField.setEnabled(isSelected);
				maxField.setEnabled(isSelected);
				rangeSlider.getRamp().setRangeEnabled(isSelected);
				// Checking the box only enables the model range, with no repaint or notification;
				// unchecking it repaints and notifies.
				if (!isSelected) {
					rangeSlider.repaint();
					notifyListener();
				}
			} else if ((e.getSource() == minField) || (e.getSource() == maxField)) {
				// The field that was edited wins. After a min edit, start is read freely and end
				// is bounded below by start + 0.01. After a max edit, end is read freely and start
				// is bounded above by end - 0.01, which is 9.99 when end is 10.
				if (e.getSource() == minField) {
					double start = Tools_Widget.extractDouble(minField, getModel().getRangeMin(), -99999999999999999999d, 99999999999999999999d);
					double end = Tools_Widget.extractDouble(maxField, getModel().getRangeMax(), start + 0.01, 99999999999999999999d);
					getModel().setRangeEnabled(false);
					getModel().setRange(start, end);
					getModel().setRangeEnabled(true);
					rangeSlider.repaint();
					notifyListener();
				} else {
					double end = Tools_Widget.extractDouble(maxField, getModel().getRangeMax(), -99999999999999999999d, 99999999999999999999d);
					double start = Tools_Widget.extractDouble(minField, getModel().getRangeMin(), -99999999999999999999d, end - 0.01);
					getModel().setRangeEnabled(false);
					getModel().setRange(start, end);
					getModel().setRangeEnabled(true);
					rangeSlider.repaint();
					notifyListener();
				}
			} else if (e.getSource() == clearButton) {
				// Resets the range whatever the checkbox state is; the fields are not written
				// here.
				getModel().resetRange();
				rangeSlider.repaint();
				notifyListener();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
