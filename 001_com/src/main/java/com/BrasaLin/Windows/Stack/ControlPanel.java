/*
 * Exports the traces of one SeismicLine at a sample interval typed by the user, with a progress
 * bar. The constructor builds nothing: initialize must run first, and it applies any line passed
 * to setData earlier.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Seismic.SeismicLine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * The control tab of StackTabs: exports the traces of the chosen stacked line at a chosen sample interval,
 * showing the progress.
 */
public class ControlPanel extends LinearLayoutWidget implements ActionListener
{
	protected SeismicLine data = null;
	protected JTextField intervalField;
	protected JButton exportButton;
	protected JProgressBar progressBar = new JProgressBar();

	public ControlPanel()
	{
		super(Direction.Vertical, 3, null);
	}

	public void initialize()
	{
		try
		{
			LinearLayoutWidget row = createHorizontal(3, null, 0);
			intervalField = row.createTextField("", this, 10);
			exportButton = row.createButton("", this, 0);
			addComponent(progressBar, 0);
			addStretch(10);
			// Applies a line that was set before the widgets existed.
			setData(data);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void setData(SeismicLine line)
	{
		try
		{
			data = line;
			// Before initialize, the line is only stored.
			if (exportButton == null)
				return;
			exportButton.setEnabled(data != null);
			if (data != null)
				intervalField.setText(Float.toString(data.getSampleInterval()));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() != exportButton || data == null)
				return;
			// The line's sample interval is the fallback value, and 0.0001 and 1000000 are the
			// bounds given to extractDouble.
			double interval = Tools_Widget.extractDouble(intervalField, data.getSampleInterval(), 0.0001, 1000000.0);
			// The export runs in the event handler and reports to the shared progress bar.
			data.exportTraces(interval, progressBar);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
