package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DelayModelPanel2 extends JPanel implements ItemListener, ActionListener {
	ModelItem item;
	ParameterKind kind;

	LinearLayoutWidget layoutWidget;
	
	Boolean validFlag = false;
	
	JButton actionButton;
	JLabel statusLabel;
	JLabel fieldLabel;
	JTextField valueField;
	JCheckBox cumulativeBox;

	public DelayModelPanel2(ModelItem item, ParameterKind kind, Boolean initialValid) {
		try {
			{
				Dimension d = new Dimension(20, 60);

				this.item = item;
				this.kind = kind;

				setLayout(new BorderLayout());

				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 4, null);
				fieldLabel = layoutWidget.createLabel(strings[1], 0, 0);
				fieldLabel.setMinimumSize(d);
				fieldLabel.setMaximumSize(d);

				valueField = layoutWidget.createTextField("", this, 1);
				valueField.setText("");
				valueField.setMinimumSize(d);
				valueField.setMaximumSize(d);
				
				cumulativeBox = layoutWidget.createCheckBox(strings[7], 0, this);
				cumulativeBox.setMinimumSize(d);
				cumulativeBox.setMaximumSize(d);

				statusLabel = layoutWidget.createLabel(strings[4], 0, 1);
				statusLabel.setMinimumSize(d);
				statusLabel.setMaximumSize(d);
				Font f = new Font(strings[6], Font.BOLD, 14);
				statusLabel.setFont(f);

				updateStatus(false);
		
				actionButton = layoutWidget.createButton(strings[2], this, 0);
				actionButton.setMinimumSize(d);
				actionButton.setMaximumSize(d);

				add(layoutWidget, BorderLayout.CENTER);
				
				DelayModel m = item.getParameter(kind);
				LayerSettings settings = m.getRefractionState();
				applySettings(settings);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	Boolean hasEntry(ArrayList<String> names, String lookFor) {
		int n = names.size();
		for (int i = 0; i < n; i++) {
			String name = names.get(i);
			if (name.equals(lookFor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	void updateStatus(Boolean valid) {
		try {

			validFlag = valid;
			if (valid) {
				statusLabel.setText(strings[0]);
				statusLabel.setForeground(Color.BLUE);
			} else {
				statusLabel.setText(strings[5]);
				statusLabel.setForeground(Color.RED);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public LayerSettings createSettings() {
		LayerSettings rc = null;

		try {
			rc = new LayerSettings();
			rc.valid = validFlag;
			rc.value = valueField.getText();
			rc.cumulative = cumulativeBox.isSelected();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return rc;
	}

	public void applySettings(LayerSettings settings) {
		try {
			DelayModel m = item.getParameter(kind);
			valueField.setText(settings.value);
			
			updateStatus(m.getFlagged());
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	Boolean fillValues(Boolean forshots, DelayModel m) {
		Boolean rc = false;

		try {
			String s = valueField.getText();
			double value = Double.parseDouble(s);

			Table_Abstract t;
			double[] a;
			if (forshots) {
				t = RefractionContext.getInstance().shotTable();
				a = m.getShotValues();
			} else {
				t = RefractionContext.getInstance().receiverTable();
				a = m.getReceiverValues();
			}
			
			// If set to cumulative, the value is added to the values of the
			// last model in the parent's list, which has to be valid.

			Boolean cumulative = cumulativeBox.isSelected();
			int n = t.row_count();
			
			if ( cumulative )
			{
				ModelItem pi = m.getParent();
				int bx = pi.getIndex();
				CallGuard items = pi.getLayerSet();
				int x = bx - 1;
				if ( x < 0 )
				{
					return false;
				}
				ModelItem previous = items.get( x );
				if ( !previous.isComplete() )
				{
					return false;
				}
				double[] ad = null;
				DelayModel prevModel = previous.getParameter(kind);
				if ( forshots )
				{
					ad = prevModel.getShotValues();
				}
				else
				{
					ad = prevModel.getReceiverValues();
				}

				if ( ad == null )
				{
					return false;
				}
				for (int i = 0; i < n; i++) {
					double v1 = ad[i];
					a[i] = v1 + value;
				}
			}
			else
			{
				for (int i = 0; i < n; i++) {
					a[i] = value;
				}
			}
			rc = true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return rc;
	}

	void save() {
		try {
			DelayModel m = item.getParameter(kind);

			Boolean shotsok = fillValues(true, m);
			Boolean receiversok = fillValues(false, m);

			if (shotsok) {
				if (receiversok) {
					m.setFlagged(true);
					return;
				}
			}
			m.setFlagged(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == actionButton) {
				save();
				DelayModel m = item.getParameter(kind);
				updateStatus(m.getFlagged());
				
				LayerSettings settings = createSettings();
				DelayModel model = item.getParameter(kind);
				model.setRefractionState(settings);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;
	// Decodes the texts used by this panel.
	static {
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int length = data.length();
		char partLength = '\u0006';
		int pos = -1;
		outer: while (length > 0) {
			int key = 31;
			pos++;
			String part = data.substring(pos, pos + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int mask;
					switch (n % 7) {
						case 0:
							mask = 30;
							break;
						case 1:
							mask = 124;
							break;
						case 2:
							mask = 34;
							break;
						case 3:
							mask = 63;
							break;
						case 4:
							mask = 29;
							break;
						case 5:
							mask = 103;
							break;
						default:
							mask = 98;
							break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((pos += partLength) < length) {
							partLength = data.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += partLength) < length) {
							partLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						length = data.length();
						partLength = '\u0007';
						pos = -1;
						break;
				}
				key = 66;
				pos++;
				part = data.substring(pos, pos + partLength);
				mode = 0;
			}
		}
		strings = decoded;
	}

}
