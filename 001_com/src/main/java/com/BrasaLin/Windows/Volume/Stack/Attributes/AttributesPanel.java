/*
 * For every row of a SegyVolume's header table, loads that row's trace ensemble, runs it through
 * the given worker sequence, and writes the RMS of all output samples into the header column
 * chosen in the combo box. The constructor builds the combo and button row, a progress bar and a
 * table, and refresh fills the combo with the column names and shows the headers. Pressing the
 * button runs computeAttribute on the Swing event thread. An exception stops the loop at that row,
 * and values already written for earlier rows stay.
 */
package com.BrasaLin.Windows.Volume.Stack.Attributes;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Volume.SegyVolume;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JProgressBar;

/**
 * Computes a trace attribute over a volume: each trace is run through the sequence, and the RMS amplitude
 * of the result is put into the chosen column of the volume's header table, shown below.
 */
public class AttributesPanel extends LinearLayoutWidget implements ActionListener
{
	protected SegyVolume volume;
	protected EnsembleWorker_Sequence worker;
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JButton runButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected ScrollableTable table = new ScrollableTable();

	public AttributesPanel(SegyVolume volume, EnsembleWorker_Sequence worker)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.volume = volume;
			this.worker = worker;
			LinearLayoutWidget row = createHorizontal(3, null, 0);
			row.addComponent(columnCombo, 10);
			// The button is the only event source that actionPerformed acts on.
			runButton = row.createButton("", this, 0);
			addComponent(progressBar, 0);
			addComponent(table, 10);
			refresh();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	protected void refresh()
	{
		try
		{
			Table_Abstract headers = volume.getHeaderTable();
			columnCombo.setStringArray(headers.column_listOfNames());
			table.getTable().setModel(new TableModelAdapter(headers));
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	protected void computeAttribute()
	{
		try
		{
			Table_Abstract headers = volume.getHeaderTable();
			String columnName = columnCombo.getSelectedString();
			// With no selection, or a name that is no longer a column, nothing is written.
			if (columnName == null || !headers.column_exists(columnName))
				return;
			int column = headers.column_indexOfColumn(columnName);
			int count = headers.row_count();
			progressBar.setMinimum(0);
			// The maximum is at least 1 so that an empty table still gives the bar a valid range.
			progressBar.setMaximum(Math.max(count, 1));
			Ensemble source = new Ensemble();
			for (int row = 0; row < count; row++)
			{
				// The one Ensemble is reused for every row and is cleared before each load.
				source.clearTraces(true);
				volume.loadTraceEnsemble(source, row, true);
				Ensemble result = worker.work(source);
				double sum = 0.0;
				int samples = 0;
				// A null result counts as no samples, which gives the row an RMS of 0.
				for (int t = 0; result != null && t < result.traceCount(); t++)
				{
					FloatArrayWrapper data = result.trace(t).data();
					for (int s = 0; data != null && s < data.length(); s++)
					{
						double v = data.getSample(s);
						sum += v * v;
						samples++;
					}
				}
				// RMS over every sample of every output trace: samples 3 and -4 give sum 25, 25 /
				// 2 = 12.5, sqrt ≈ 3.54; with no samples the value is 0.
				headers.putDouble(row, column, samples > 0 ? Math.sqrt(sum / samples) : 0.0);
				progressBar.setValue(row + 1);
				// The loop holds the event thread, so an ordinary repaint would wait until the
				// end; painting immediately shows the progress row by row.
				progressBar.paintImmediately(0, 0, progressBar.getWidth(), progressBar.getHeight());
			}
			progressBar.setValue(0);
			// A new adapter makes the table show the values just written.
			table.getTable().setModel(new TableModelAdapter(headers));
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == runButton)
				computeAttribute();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
