package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Base of the windows that take values out of the trace headers of an ensemble into the
 * shot and receiver tables: a sequence of ensemble workers computes the ensemble, then
 * the shot and receiver updates of the subclass write its header values, scaled by the
 * percentage given, into the tables and the project's database.
 */
public abstract class DelayTimeBase extends JSplitPane
{
	// guard of the delay time dialogs, set while they run normally
	static String[] stringArray = new String[0];

	// the window's own worker sequence, kept under its number
	protected int sequenceNumber;
	protected SequenceEditorWidget sequenceEditor;

	// the ensemble that the sequence computed
	protected Ensemble ensemble = new Ensemble();

	// the refraction layer that the values are for
	protected int layer = 1;

	/**
	 * offers layers 1 to 10; the selected index plus one is the layer.
	 */
	protected JComboBox<Integer> layerCombo = new JComboBox<Integer>();
	protected JTextField percentField = new JTextField("");
	protected JButton runButton;
	protected JButton shotButton;
	protected JButton receiverButton;

	public DelayTimeBase(int sequenceNumber)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		// a failure while building is logged and the window is still made; sequenceEditor may then
		// be null, and running the sequence only logs.
		try
		{
			this.sequenceNumber = sequenceNumber;
			this.setLeftComponent(this.createControls());
			this.sequenceEditor = new SequenceEditorWidget(Integer.toString(sequenceNumber),
					EnsembleWorker_Sequence.SequenceType.Interactive);
			this.setRightComponent(this.sequenceEditor);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public static String[] getStringArray()
	{
		return stringArray;
	}

	protected JComponent createControls()
	{
		LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			// index 0 is layer 1, which matches the starting value of layer.
			for (int i = 1; i <= 10; i++)
				this.layerCombo.addItem(i);
			this.layerCombo.setSelectedIndex(0);
			// added after the first selection, so that selection does not go through onAction;
			// layer already starts at 1.
			this.layerCombo.addActionListener(this::onAction);

			GridLayoutWidget grid = panel.createGridLayoutWidget(3, null, 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(""), this.layerCombo);
			grid.addSimple(row++, new JLabel(""), this.percentField);

			this.runButton = panel.createButton("", this::onAction, 0);
			this.shotButton = panel.createButton("", this::onAction, 0);
			this.receiverButton = panel.createButton("", this::onAction, 0);
			panel.addStretch(10);

			// applied after every control exists, so the smaller font reaches all of them.
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return panel;
	}

	// the project's database, where the updated values are written too
	protected DatabaseConnection getDatabase() throws Exception
	{
		return RefractionContext.getInstance().getDatabase();
	}

	// runs the window's sequence; its result is the ensemble that the updates read
	protected void runSequence()
	{
		try
		{
			// each run starts from an empty ensemble. A null result keeps the previous ensemble,
			// so the updates still have one to read.
			Ensemble result = this.sequenceEditor.getSequence().work(new Ensemble());
			if (result != null)
				this.ensemble = result;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// writes the ensemble's values into the shot table
	public abstract void updateShotHeaders();

	// writes the ensemble's values into the receiver table
	public abstract void updateReceiverHeaders();

	// the window's own buttons; kept apart from the listeners of the subclasses
	protected void onAction(ActionEvent e)
	{
		try
		{
			if (e.getSource() == this.layerCombo)
			{
				// index 0 is layer 1, as filled in createControls.
				this.layer = 1 + this.layerCombo.getSelectedIndex();
				return;
			}
			if (e.getSource() == this.runButton)
			{
				runSequence();
				return;
			}
			if (e.getSource() == this.shotButton)
			{
				updateShotHeaders();
				return;
			}
			if (e.getSource() == this.receiverButton)
			{
				updateReceiverHeaders();
				return;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
