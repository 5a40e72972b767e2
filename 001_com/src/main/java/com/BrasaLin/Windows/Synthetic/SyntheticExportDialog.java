package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.SyntheticExportParameters;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

	protected JButton confirmButton;
	protected JButton cancelButton;

	protected JTextField firstValueField;
	protected JTextField secondValueField;
	protected JTextField thirdValueField;
	protected JTextField fourthValueField;
	protected JTextField fifthValueField;
	protected JTextField outputPathField;

	protected FileChooserWidget settingsPanel;
	protected JButton browseButton;

	public SyntheticExportDialog()
	{
		confirmButton = new JButton(strings[8]);
		cancelButton = new JButton(strings[0]);

		firstValueField = new JTextField(strings[10]);
		secondValueField = new JTextField(strings[3]);
		thirdValueField = new JTextField(strings[9]);
		fourthValueField = new JTextField(strings[22]);
		fifthValueField = new JTextField(strings[11]);
		outputPathField = new JTextField("");

		try {
			this.getContentPane().setLayout(new BorderLayout());

			// get the range bounds
			rangeBounds = RefractionUtil.loadRangeBounds(strings[1], true, true);
			double startOfRange = rangeBounds.rangeMin();

			String rangeString = Integer.toString((int) rangeBounds.rangeMin())
					+ strings[12]
					+ Integer.toString((int) rangeBounds.rangeMax());

			LinearLayoutWidget basePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			JLabel title = basePanel.createLabel(strings[13], 0, 0);
			title.setForeground(Color.blue);

			GridLayoutWidget grid = basePanel.createGridLayoutWidget(3, strings[19], 0);
			int index = 0;
			grid.addSimple(index++, new JLabel(strings[15]), firstValueField);
			grid.addSimple(index++, new JLabel(strings[5]), new JLabel(rangeString));
			grid.addSimple(index++, new JLabel(strings[7]), fourthValueField);
			grid.addSimple(index++, new JLabel(strings[4]), secondValueField);
			grid.addSimple(index++, new JLabel(strings[14]), fifthValueField);
			grid.addSimple(index++, new JLabel(strings[6]), thirdValueField);

			// set the default values for the start and end offsets
			fourthValueField.setText(Double.toString(startOfRange - 200));
			fifthValueField.setText(Double.toString(startOfRange - 800));

			LinearLayoutWidget settingsPanel = basePanel.createHorizontal(3,strings[20],0);
			settingsPanel.addComponent(outputPathField, 10);
			outputPathField.setEnabled(false);
			browseButton = settingsPanel.createButton(strings[17],this,0);

			// create the confirm and cancel buttons
			LinearLayoutWidget bottomPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			bottomPanel.addComponent(confirmButton, 0);
			bottomPanel.addComponent(cancelButton, 0);
			confirmButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// add some stretch on the right
			bottomPanel.addStretch(10);

			// Add the components to the content pane.
			getContentPane().add(basePanel, BorderLayout.CENTER);
			getContentPane().add(bottomPanel, BorderLayout.SOUTH);

			// Change the font
			Tools_FontChanger.changeSizeOfFont(bottomPanel, -2, null, true);
			Tools_FontChanger.changeSizeOfFont(basePanel, -2, null, true);

			// And finally, show ourselves
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.pack();
			this.setSize(400, getSize().height);
			this.setTitle(strings[16]);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void handleGenericObjectListener(Object key, Object data)
	{
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			if (event.getSource() == browseButton) {
				String path = Tools_Chooser.getSaveFileName(strings[18]);
				if (path == null) {
					return;
				}
				outputPathField.setText(path);
				return;
			}

			// did the user click the confirm button?
			if (event.getSource() == confirmButton) {

				// get the context first
				RefractionContext context = RefractionContext.getInstance();

				// gather all the parameters
				double startOfRange = rangeBounds.rangeMin();
				SyntheticExportParameters param = new SyntheticExportParameters();
				param.offsetNear = Tools_Widget.extractDouble(firstValueField, 3000.0, 300., 10000.0);
				param.offsetMid = Tools_Widget.extractDouble(secondValueField, 6000.0, param.offsetNear + 300.0, param.offsetNear + 10000.0);
				param.offsetFar = Tools_Widget.extractDouble(thirdValueField, 8000.0, param.offsetMid + 300.0, param.offsetMid + 10000.0);
				param.offsetStart = Tools_Widget.extractDouble(fourthValueField, -2000.0, startOfRange - 2000.0, startOfRange - 100.0);
				param.offsetEnd = Tools_Widget.extractDouble(fifthValueField, -4000.0, param.offsetStart - 2000.0, param.offsetStart - 100.0);
				param.outputPath = outputPathField.getText();

				// See if we have a valid path
				if (param.outputPath.isEmpty() == true) {
					return;
				}

				// everything looks good, so do the export
				context.runExport(param);

				// get rid of the dialog
				dispose();
			}

			// did the user click the cancel button?
			if (event.getSource() == cancelButton) {
				dispose();
			}

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected boolean canClose()
	{
		return true;
	}

	// local attributes
	protected Range_Double rangeBounds;

	// define the strings
	private static final String[] strings;
	static {
		String[] result = new String[23];
		java.util.Arrays.fill(result, "");
		int index = 0;
		String s = "";
		int length = "".length();
		char segmentLength = '\u0006';

		int mode;
		int key;
		char[] chars;
		int position = -1;
		outer : while (length > 0) {
			key = 8;
			position++;
			String segment = s.substring(position, position + segmentLength);
			mode = -1;
			for (;;) {
				chars = segment.toCharArray();
				for (int x = 0; x < chars.length; x++) {
					int mask;
					switch (x % 7) {
						case 0: mask = 64; break;
						case 1: mask = 45; break;
						case 2: mask = 75; break;
						case 3: mask = 13; break;
						case 4: mask = 91; break;
						case 5: mask = 78; break;
						default: mask = 7; break;
					}
					chars[x] = (char) (chars[x] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (mode) {
					case 0:
						result[index++] = decoded;
						if ((position += segmentLength) < length) {
							segmentLength = s.charAt(position);
							break;
						}
						break outer;
					default:
						result[index++] = decoded;
						if ((position += segmentLength) < length) {
							segmentLength = s.charAt(position);
							continue outer;
						}
						s = "";
						length = "".length();
						segmentLength = '\u0005';
						position = -1;
						break;
				}
				key = 59;
				position++;
				segment = s.substring(position, position + segmentLength);
				mode = 0;
			}
		}
		strings = result;
	}

}
