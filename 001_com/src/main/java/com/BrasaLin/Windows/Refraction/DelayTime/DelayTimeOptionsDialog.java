package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.DelayTime.DataSources;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions.DelayTimeMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimeOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	private static final String[] labels;

	// Decodes the label strings.
	static {
		String[] decoded = new String[20];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		decode: while (encodedLength > 0) {
			int key = 85;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charIndex = 0;
				while (true) {
					if (chars.length <= charIndex) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								break decode;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue decode;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = '<';
								position = -1;
								break;
						}
						key = 47;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 91;
							break;
						case 1:
							mask = 81;
							break;
						case 2:
							mask = 42;
							break;
						case 3:
							mask = 34;
							break;
						case 4:
							mask = 87;
							break;
						case 5:
							mask = 123;
							break;
						default:
							mask = 111;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}
		labels = decoded;
	}

	protected RefractionContext refraction;
	protected DataSources dataSources;
	protected ColumnOrder columnOrder;
	protected JTextField velocityField = new JTextField(labels[0]);
	protected JTextField gridSpacingField = new JTextField(labels[17]);
	protected JCheckBox optionCheckBox = new JCheckBox(labels[8]);
	protected JTextField smoothingField = new JTextField(labels[3]);
	protected JCheckBox applyCheckBox = new JCheckBox(labels[5]);
	protected RadioGroupWidget methodGroup;
	protected RadioGroupWidget secondaryGroup;
	protected JButton okButton = new JButton(labels[2]);
	protected JButton cancelButton = new JButton(labels[9]);
	public boolean accepted = false;

	public boolean isApplySelected() {
		return applyCheckBox.isSelected();
	}
	public double getSmoothing() {
		return Tools_Widget.extractDouble(smoothingField, 2.0, 1.0, 100.0);
	}
	public double getVelocity() {
		return Tools_Widget.extractDouble(velocityField, 1000.0, 1.0, 20000.0);
	}
	public double getGridSpacing() {
		return Tools_Widget.extractDouble(gridSpacingField, 30.0, 1.0, 100.0);
	}
	public DelayTimeMode getMethod() {
		if (methodGroup.getSelectedIndex() == 1) {
			return DelayTimeMode.JustUseUpholeTime;
		}
		if (methodGroup.getSelectedIndex() == 2) {
			return DelayTimeMode.None;
		}
		return DelayTimeMode.SoftwareDeterminesBest;
	}
	public boolean usesSecondary() {
		try {
			try {
				return secondaryGroup.getSelectedIndex() == 1;
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	public DelayTimeOptionsDialog() {
		try {
			refraction = RefractionContext.getContext();
			dataSources = refraction.getDataSources();

			columnOrder = dataSources.getColumnOrder();
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget verticalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			JLabel warningLabel = new JLabel(labels[18]);
			verticalLayout.addComponent(warningLabel, 0);
			warningLabel.setForeground(Color.red);
			verticalLayout.addComponent(new JLabel(labels[14]), 0);
			GridLayoutWidget gridLayout = verticalLayout.createGridLayoutWidget(0, labels[1], 0);

			int row = 0;
			gridLayout.addSimple(row++, new JLabel(labels[11]), velocityField);
			gridLayout.addSimple(row++, new JLabel(labels[12]), gridSpacingField);
			gridLayout.addSimple(row++, new JLabel(""), applyCheckBox);
			gridLayout.addSimple(row++, new JLabel(labels[7]), smoothingField);
			applyCheckBox.setSelected(true);

			methodGroup = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, labels[15], DelayTimeMode.values()[0].Description, DelayTimeMode.values()[1].Description, DelayTimeMode.values()[2].Description);
			verticalLayout.addComponent(methodGroup, 0);
			secondaryGroup = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, labels[10], labels[4], labels[13]);
			verticalLayout.addComponent(secondaryGroup, 0);

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(verticalLayout, BorderLayout.CENTER);
			getContentPane().add(buttonLayout, BorderLayout.SOUTH);
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setTitle(labels[19]);
			setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void display() {
		try {
			accepted = false;
			DelayTimeMode mode = DelayTimeMode.fromMethod(refraction.getDelayTimeMode());
			int index = DelayTimeOptions.getModeIndex(mode);
			methodGroup.selectIndex(index);
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void handleGenericObjectListener(Object source, Object arg) {
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
				int index = methodGroup.getSelectedIndex();
				DelayTimeMode mode = DelayTimeOptions.getModeFromIndex(index);
				refraction.setDelayTimeMode(mode);
				accepted = true;
				dispose();
			}
			if (e.getSource() == cancelButton) {
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
