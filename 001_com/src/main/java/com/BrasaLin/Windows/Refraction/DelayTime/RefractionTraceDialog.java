package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.CalculatedColumnFilter;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class RefractionTraceDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor {
	private static final String[] labels;

	// Decodes the label strings.
	static {
		String[] decoded = new String[16];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		decode: while (encodedLength > 0) {
			int key = 125;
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
								chunkLength = '\u0012';
								position = -1;
								break;
						}
						key = 5;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 49;
							break;
						case 1:
							mask = 16;
							break;
						case 2:
							mask = 123;
							break;
						case 3:
							mask = 63;
							break;
						case 4:
							mask = 42;
							break;
						case 5:
							mask = 69;
							break;
						default:
							mask = 104;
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
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JProgressBar progressBar = new JProgressBar();
	protected JTextField velocityField = new JTextField(labels[4]);
	protected JTextField replacementVelocityField = new JTextField(labels[8]);
	protected JTextField outputNameField = new JTextField(labels[1]);
	protected JTextField centerVelocityField = new JTextField(labels[0]);
	protected JTextField bandWidthField = new JTextField(labels[12]);
	protected JButton okButton = new JButton(labels[7]);
	protected JButton cancelButton = new JButton(labels[2]);
	public boolean accepted = false;

	public RefractionTraceDialog() {
		try {
			refraction = RefractionContext.getContext();
			getContentPane().setLayout(new BorderLayout());
			GridLayoutWidget gridLayout = new GridLayoutWidget(3, null);
			int row = 0;
			gridLayout.addSimple(row++, new JLabel(labels[3]), columnCombo);
			gridLayout.addSimple(row++, new JLabel(labels[13]), velocityField);
			gridLayout.addSimple(row++, new JLabel(labels[5]), replacementVelocityField);
			gridLayout.addSimple(row++, new JLabel(labels[14]), outputNameField);
			gridLayout.addSimple(row++, new JLabel(labels[15]), centerVelocityField);
			gridLayout.addSimple(row++, new JLabel(labels[11]), bandWidthField);
			ArrayList<String> columns = refraction.getSession().traceTable().columns();
			columnCombo.setStringArray(columns);
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addComponent(progressBar, 10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(gridLayout, BorderLayout.CENTER);
			getContentPane().add(buttonLayout, BorderLayout.SOUTH);
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			pack();

			setTitle(labels[10]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void setPercentDone(double percentDone) {
		try {
			percentDone = Math.max(percentDone, 0.00);
			percentDone = Math.min(percentDone, 99.99);
			this.progressBar.setValue((int) (percentDone * 10));
			progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setMessage(String message) {
	}

	@Override
	public void handleGenericObjectListener(Object source, Object arg) {
	}

	protected void applyCorrections() {
		String[] flags = DelayTimeBase.getStringArray();
		try {
			double replacementVelocity = Tools_Widget.extractDouble(replacementVelocityField, 500.0, 100.0, 2000.0);
			double velocity = Tools_Widget.extractDouble(velocityField, 140.0, 1.0, 5000.0);
			double centerVelocity = Tools_Widget.extractDouble(centerVelocityField, 3000.0, 300.0, 19000.0);
			double bandWidth = Tools_Widget.extractDouble(bandWidthField, 100.0, 1.0, 2000.0);
			String outputName = outputNameField.getText();
			String column = columnCombo.getSelectedString();
			CalculatedColumnFilter filter = new CalculatedColumnFilter(
					refraction.getSession().traceTable(),
					column,
					outputName,
					velocity,
					replacementVelocity,
					refraction.createGrid(replacementVelocity, replacementVelocity, replacementVelocity)
			);
			filter.scanChecked(refraction.getSession().traceTable(),
					this,
					true
			);
			Grid grid = filter.getCalculator();
			double minVelocity = centerVelocity - 2 * bandWidth;
			double maxVelocity = centerVelocity + 2 * bandWidth;
			float zOrigin = grid.getOrigin();
			float zScale = grid.scale;
			float[][] values = grid.getValues();
			// Rescale each grid value into the band around the center velocity.
			for (int iy = 0; iy < grid.numInline(); ++iy) {
				if (flags == null) return;
				for (int ix = 0; ix < grid.numCrossline(); ++ix) {
					float z = values[iy][ix];
					z -= zOrigin;
					double scaled = centerVelocity + bandWidth * z / zScale;
					scaled = Math.min(scaled, maxVelocity);
					scaled = Math.max(scaled, minVelocity);
					values[iy][ix] = (float) scaled;
					if (flags == null) break;
				}
				if (flags == null) break;
			}
			filter.appendCalculatedColumn();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			try {
				if (e.getSource() == okButton) {
					applyCorrections();
					accepted = true;
					dispose();
				}
			} catch (Exception ex) {
				throw ex;
			}
			if (e.getSource() == cancelButton) {
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
