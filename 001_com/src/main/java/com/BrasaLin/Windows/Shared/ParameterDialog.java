/*
 * Edits the settings held by the RefractionContext singleton in a modal dialog. The dialog also
 * embeds a view of the context's sequence. The constructor copies the current values into check
 * boxes and text fields, then shows itself and blocks until closed. OK reads the fields back with
 * defaults and bounds, writes them into the context, saves it and disposes the dialog. Angles are
 * kept in radians in the context and shown in degrees here. A one-second timer also sends events
 * to actionPerformed, which ignores them.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWorkerPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

public class ParameterDialog extends JDialog implements ActionListener
{
	private static final String[] labels;
	static
	{
		// Each packed string holds XOR-masked chunks; every chunk after the first is preceded by its length
		String[] outputs = new String[16];
		java.util.Arrays.fill(outputs, "");
		int outIndex = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { 14, 6 };
		int[] keys = { 63, 50 };
		int[] mask = { 44, 22, 37, 90, 72, 116, 69 };
		// Same unpacking as the captions elsewhere: the key per character is keys[part] ^
		// mask[index % 7], and the labels indices run consecutively through the chunks of both
		// strings.
		for (int part = 0; part < packed.length; part++) {
			String source = packed[part];
			int chunkLength = firstLengths[part];
			int position = 0;
			while (source.length() > 0) {
				char[] cArray = source.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < cArray.length; index++)
					cArray[index] = (char)(cArray[index] ^ (keys[part] ^ mask[index % 7]));
				outputs[outIndex++] = new String(cArray).intern();
				position += chunkLength;
				if (position >= source.length())
					break;
				chunkLength = source.charAt(position);
				position++;
			}
		}
		labels = outputs;
	}
	protected SequenceWorkerPane sequenceView;
	protected JCheckBox modeCheck;
	protected JTextField lengthField;
	protected JTextField maxLengthField;
	protected JCheckBox angleCheck;
	protected JTextField startAngleField;
	protected JTextField endAngleField;
	protected JCheckBox flagCheck;
	protected JButton okButton;
	protected Timer refreshTimer;
	
	public ParameterDialog(){
		this.modeCheck = new JCheckBox(labels[5]);
		this.lengthField = new JTextField("");
		this.maxLengthField = new JTextField(labels[14]);
		this.angleCheck = new JCheckBox(labels[6]); 
		this.startAngleField = new JTextField(labels[9]);
		this.endAngleField = new JTextField(labels[15]);
		this.flagCheck = new JCheckBox(labels[2]);
		// This timer uses the dialog as its listener, so every 1000 ms tick arrives in
		// actionPerformed alongside the OK click.
		this.refreshTimer = new Timer(1000, this);
		
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			LinearLayoutWidget vertLayout = LinearLayoutWidget.vert(5, null);
			getContentPane().setLayout(new BorderLayout());

			EnsembleWorker_Sequence sequence = RefractionContext.getInstance().getSequence();
			// Detaches whatever listeners the shared sequence already holds before a new view is
			// built on it, then selects its first entry.
			sequence.removeAllListeners();
			sequenceView = new SequenceWorkerPane(sequence);
			sequence.setSelectedIndex(0);
	
			flagCheck.setSelected(context.isFlagEnabled());
			vertLayout.addComponent(flagCheck, 0);				
				
			GridLayoutWidget fieldLayout = vertLayout.createGridLayoutWidget(0, labels[4], 0);
			fieldLayout.addSimple(0, new JLabel(""), modeCheck);
			fieldLayout.addSimple(1, new JLabel(labels[7]), lengthField);
			fieldLayout.addSimple(2, new JLabel(labels[12]), maxLengthField);
			this.modeCheck.setSelected(context.isModeEnabled());
			this.lengthField.setText(Double.toString(context.getLength()));
			this.maxLengthField.setText(Double.toString(context.getMaxLength()));

			fieldLayout = vertLayout.createGridLayoutWidget(0, labels[0], 0);
			fieldLayout.addSimple(0, new JLabel(""), angleCheck);
			fieldLayout.addSimple(1, new JLabel(labels[11]), startAngleField);
			fieldLayout.addSimple(2, new JLabel(labels[1]), endAngleField);
			this.angleCheck.setSelected(context.isAngleEnabled());
			// Converts stored radians to degrees for display; for example, a value of PI/4 shows
			// as 45.0.
			this.startAngleField.setText(Double.toString(180.0*context.getStartAngle()/Math.PI));
			this.endAngleField.setText(Double.toString(180.0*context.getEndAngle()/Math.PI));

			vertLayout.addComponent(sequenceView, 10);	
			sequenceView.setBorder(BorderFactory.createLineBorder(Color.black));
			getContentPane().add(vertLayout, BorderLayout.CENTER);
			
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addStretch(10);
			okButton = buttonPanel.createButton(labels[3], this, 0);
			buttonPanel.addStretch(10);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	
			// A JDialog built with no arguments has no owner and is modeless, so setting
			// application modality here is what makes setVisible block below.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			// Adds 190 by 500 pixels to the packed size, giving the sequence view (layout weight
			// 10) space to grow.
			this.setSize(this.getSize().width + 190, this.getSize().height + 500);
			setTitle(labels[10]);
			setLocationRelativeTo(null);
			// The timer must start before setVisible, since setVisible does not return until the
			// modal dialog is disposed.
			this.refreshTimer.start();
			setVisible(true);
			requestFocus();			
		}
		catch (Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
	try{
		RefractionContext context = RefractionContext.getInstance();		
		if (e.getSource() == okButton){
			context.setFlag(this.flagCheck.isSelected());
			context.setMode(modeCheck.isSelected());

			// The length is read first with default 0 and bounds 0 to 30000, because the max
			// length's limits depend on it.
			double lengthValue = Tools_Widget.extractDouble(lengthField, 0.0, 0.0, 30000.0);
			// Both the default and the lower bound are the length plus 100; for example, a length
			// of 500 gives a default and minimum of 600, up to 30000.
			double maxLengthValue = Tools_Widget.extractDouble(maxLengthField, lengthValue + 100.0, lengthValue + 100.0, 30000.0);			
			context.setLength(lengthValue);
			context.setMaxLength(maxLengthValue);

			// Degrees are converted back to radians, so 90 becomes PI/2. The start angle is
			// bounded from -360 to 360, and the end angle defaults to 45 within 2 to 90.
			double startAngleValue = Math.PI*Tools_Widget.extractDouble(startAngleField, 0.0, -360.0, 360.0)/180.0;
			double endAngleValue = Math.PI*Tools_Widget.extractDouble(endAngleField, 45.0, 2.0, 90.0)/180.0;
			context.setAngleEnabled(angleCheck.isSelected());
			context.setStartAngle(startAngleValue);
			context.setEndAngle(endAngleValue);
			// Saving comes after every setter, so the stored state includes all the edited values.
			context.save();

			// Disposing ends the modal wait, so the constructor's setVisible call returns.
			this.dispose();
		}			

		// Timer ticks match neither branch's work and return here with no effect.
		if (e.getSource() == this.refreshTimer)
			return;
		}
	catch (Exception ex)
	{ ExceptionMonitor.add(ex); }
	}
}
