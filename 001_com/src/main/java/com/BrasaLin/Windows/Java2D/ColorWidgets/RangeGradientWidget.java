package com.BrasaLin.Windows.Java2D.ColorWidgets;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Shared.MenuButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RangeGradientWidget extends LinearLayoutWidget
		implements ColorBarPanel2.ColorPanelListener, MenuButton.MenuItemListener, ActionListener {
	public interface Listener {
		void onChanged2(Object source);
	}

	protected WeakReference<Listener> listenerRef;
	protected ColorBarPanel2 gradientSlider;
	protected JLabel label;
	protected JButton clearButton;
	protected MenuButton colorField;
	protected String minCommand;
	protected String maxCommand;
	protected JTextField maxField;
	protected JTextField minField;
	protected JCheckBox enableBox;
	private static int[] sharedValues;
	private static final String[] strings;

	// Decodes the XOR-masked string table.
	static {
		String[] decoded = new String[10];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		setSharedValues((int[]) null);
		char chunkLength = '7';
		int position = -1;
		outer: while (packedLength > 0) {
			int key = 13;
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
							packedLength = "".length();
							chunkLength = '\u000b';
							position = -1;
							break;
						}
						key = 43;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 52;
						break;
					case 2:
						mask = 39;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = 5;
						break;
					case 5:
						mask = 68;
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

	public RangeGradientWidget(Listener listener) {
		super(Direction.Vertical, 0, null);
		minCommand = strings[0];
		maxCommand = strings[1];
		maxField = new JTextField(" ");
		minField = new JTextField(" ");
		enableBox = new JCheckBox(strings[7]);

		try {
			if (listener != null) {
				listenerRef = new WeakReference<>(listener);
			}

			label = createLabel("", 0, 0);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			label.setForeground(Color.blue);
			addComponent(enableBox, 0);

			GridLayoutWidget layout = createGridLayoutWidget(0, 0);
			layout.addSimple(0, new JLabel(strings[9]), minField);
			layout.addSimple(1, new JLabel(strings[3]), maxField);
			enableBox.setSelected(false);
			minField.setEnabled(false);
			maxField.setEnabled(false);
			minField.addActionListener(this);
			maxField.addActionListener(this);
			enableBox.addActionListener(this);

			colorField = new MenuButton(null, strings[6], this);
			colorField.setToolTipText(strings[4]);
			colorField.addItem(minCommand);
			colorField.addItem(maxCommand);
			addComponent(colorField, 0);

			gradientSlider = new ColorBarPanel2(this);
			addComponent(gradientSlider, 10);
			clearButton = createButton(strings[5], this, 0);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// *** ColorPanelListener ***
	@Override
	public void onPainted(Object source) {
		try {
			double start = getModel().getRangeMin();
			double end = getModel().getRangeMax();
			minField.setText(Tools_Strings.doubleToString(start, end - start));
			maxField.setText(Tools_Strings.doubleToString(end, end - start));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// *** MenuItemListener ***
	@Override
	public void onItemSelected(MenuButton source, String item) {
		try {
			RefractionContext ctx = RefractionContext.getInstance();
			if ((source == colorField) && item.equalsIgnoreCase(minCommand)) {
				ctx.intervalStart = Tools_Widget.extractDouble(minField, getModel().getRangeMin(), -99999999999999999999d, 99999999999999999999d);
				ctx.intervalEnd = Tools_Widget.extractDouble(maxField, getModel().getRangeMax(), ctx.intervalStart + 0.01, 99999999999999999999d);
				ctx.intervalStored = true;
			} else if ((source == colorField) && item.equalsIgnoreCase(maxCommand)) {
				if (ctx.intervalStored) {
					double start = ctx.intervalStart;
					double end = ctx.intervalEnd;
					minField.setText(Tools_Strings.doubleToString(start, end - start));
					maxField.setText(Tools_Strings.doubleToString(end, end - start));
					enableBox.setSelected(true);
					minField.setEnabled(true);
					maxField.setEnabled(true);
					getModel().setRangeEnabled(false);
					getModel().setRange(start, end);
					getModel().setRangeEnabled(true);
					gradientSlider.repaint();
					notifyListener();
				} else {
					JOptionPane.showMessageDialog(null, strings[2], strings[8], JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// *** ColorPanelListener ***
	@Override
	public void onChanged(Object gradient) {
		try {
			notifyListener();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void refreshSlider() {
		gradientSlider.repaint();
	}

	public void setLabelText(String text) {
		try {
			if (text == null) {
				label.setText("");
			} else {
				label.setText(text);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void notifyListener() {
		try {
			if (listenerRef != null) {
				Listener listener = listenerRef.get();
				if (listener != null) {
					listener.onChanged2(this);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public ColorScale getModel() {
		return gradientSlider.getModel();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == enableBox) {
				boolean checked = enableBox.isSelected();
				minField.setEnabled(checked);
				maxField.setEnabled(checked);
				gradientSlider.getModel().setRangeEnabled(checked);
				if (!checked) {
					gradientSlider.repaint();
					notifyListener();
				}
			} else if (e.getSource() == minField) {
				double start = Tools_Widget.extractDouble(minField, getModel().getRangeMin(), -99999999999999999999d, 99999999999999999999d);
				double end = Tools_Widget.extractDouble(maxField, getModel().getRangeMax(), start + 0.01, 99999999999999999999d);
				getModel().setRangeEnabled(false);
				getModel().setRange(start, end);
				getModel().setRangeEnabled(true);
				gradientSlider.repaint();
				notifyListener();
			} else if ((e.getSource() == minField) || (e.getSource() == maxField)) {
				double end = Tools_Widget.extractDouble(maxField, getModel().getRangeMax(), -99999999999999999999d, 99999999999999999999d);
				double start = Tools_Widget.extractDouble(minField, getModel().getRangeMin(), -99999999999999999999d, end - 0.01);
				getModel().setRangeEnabled(false);
				getModel().setRange(start, end);
				getModel().setRangeEnabled(true);
				gradientSlider.repaint();
				notifyListener();
			} else if (e.getSource() == clearButton) {
				getModel().resetRange();
				gradientSlider.repaint();
				notifyListener();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public static void setSharedValues(int[] sharedValues) {
		RangeGradientWidget.sharedValues = sharedValues;
	}

	public static int[] getSharedValues() {
		return sharedValues;
	}
}
