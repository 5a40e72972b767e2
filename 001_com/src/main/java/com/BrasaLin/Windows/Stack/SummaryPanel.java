/*
 * Shows one SeismicLine's name, station count, sample count, sample interval and start and end
 * coordinates in six value labels laid out in a grid. setData stores the line and calls refresh,
 * which rewrites every label, or blanks all six when the line is null. layoutComponents builds the
 * grid and also calls refresh, so setData may come before or after layout. Errors go to
 * ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Seismic.SeismicLine;

import javax.swing.JLabel;

/**
 * The summary tab of StackTabs: the name, size and end points of the chosen stacked line.
 */
public class SummaryPanel extends LinearLayoutWidget
{
	/**
	 * Null until setData is called; refresh treats null as nothing chosen and clears the labels.
	 */
	protected SeismicLine data = null;
	protected JLabel nameLabel = new JLabel("");
	protected JLabel stationLabel = new JLabel("");
	protected JLabel sampleLabel = new JLabel("");
	protected JLabel intervalLabel = new JLabel("");
	protected JLabel startLabel = new JLabel("");
	protected JLabel endLabel = new JLabel("");

	public SummaryPanel()
	{
		super(Direction.Vertical, 3, null);
	}

	public void layoutComponents()
	{
		try
		{
			GridLayoutWidget grid = createGridLayoutWidget(3, 0);
			// The order of this array sets each value's grid row, from the name first to the end
			// point last; each row pairs an empty caption label with its value label.
			JLabel[] values = {nameLabel, stationLabel, sampleLabel, intervalLabel, startLabel, endLabel};
			for (int i = 0; i < values.length; i++)
				grid.addSimple(i, new JLabel(""), values[i]);
			addStretch(10);
			refresh();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void setData(SeismicLine line)
	{
		data = line;
		refresh();
	}

	protected void refresh()
	{
		try
		{
			// With no line, all six labels are emptied so nothing from an earlier line stays on
			// screen.
			if (data == null)
			{
				for (JLabel label : new JLabel[] {nameLabel, stationLabel, sampleLabel, intervalLabel, startLabel, endLabel})
					label.setText("");
				return;
			}
			nameLabel.setText(data.getName());
			stationLabel.setText(Integer.toString(data.getStationCount()));
			sampleLabel.setText(Integer.toString(data.getSampleCount()));
			intervalLabel.setText(Float.toString(data.getSampleInterval()));
			// Both coordinates are rounded to two decimals, e.g. 1234.5 and 67.891 give "1234.50,
			// 67.89".
			startLabel.setText(String.format("%.2f, %.2f", data.getStartX(), data.getStartY()));
			endLabel.setText(String.format("%.2f, %.2f", data.getEndX(), data.getEndY()));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
