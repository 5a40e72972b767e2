/*
 * Stacks a set number of charts in one column, each built with the same ColorScale. Three parallel
 * lists (charts, shown, weights) hold one entry per row and are kept the same length. relayout
 * rebuilds the grid from them whenever a row is added, removed, hidden or reweighted. Painters,
 * basemap mode, auto-scaling and clearing are applied to every chart at once.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A column of charts (ChartPanel2) sharing one colour scale. Each row can be hidden, given a
 * relative height and a title.
 */
public class ChartPanel extends JPanel
{
	protected ArrayList<ChartPanel2> charts = new ArrayList<ChartPanel2>();
	protected ArrayList<Boolean> shown = new ArrayList<Boolean>();
	protected ArrayList<Double> weights = new ArrayList<Double>();
	protected ColorScale colorScale = new ColorScale(64);
	/**
	 * Kept so that rows added later start with the last value given to setAutoScaleEnabled.
	 */
	protected boolean autoScale = true;

	public ChartPanel(int rowCount)
	{
		super(new GridBagLayout());
		setRowCount(rowCount);
	}

	public void setRowCount(int rowCount)
	{
		try
		{
			// At least one row is kept, so a count of 0 or below gives one chart. Rows are added
			// or removed only at the end, so the remaining rows keep their charts, titles and
			// settings.
			rowCount = Math.max(1, rowCount);
			while (charts.size() < rowCount)
			{
				ChartPanel2 c = new ChartPanel2(colorScale);
				c.setAutoScale(autoScale, autoScale);
				c.autoScaleX();
				charts.add(c);
				shown.add(Boolean.TRUE);
				weights.add(1.0);
			}
			while (charts.size() > rowCount)
			{
				charts.remove(charts.size() - 1);
				shown.remove(shown.size() - 1);
				weights.remove(weights.size() - 1);
			}
			relayout();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void relayout()
	{
		removeAll();
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1.0;
		for (int i = 0; i < charts.size(); i++)
		{
			if (!shown.get(i))
				continue;
			// gridy stays the list index even for hidden rows. A grid row with no component takes
			// no height, so hiding row 1 of 3 leaves rows 0 and 2 touching.
			g.gridy = i;
			// Spare height is shared by weight: with weights 1, 1 and 2, the third row gets half
			// of it.
			g.weighty = weights.get(i);
			add(charts.get(i), g);
		}
		revalidate();
		repaint();
	}

	public int getRowCount() { return charts.size(); }

	public ChartPanel2 getPlot(int i) { return charts.get(i); }
	public ChartPanel2 getChart(int i) { return getPlot(i); }
	public ChartPanel2 getPanel(int i) { return getPlot(i); }
	public ChartPanel2 getLayer(int i) { return getPlot(i); }

	/** Adds a painter to every chart of the column, in the layer that its role gives it. */
	public void addLayer(Paintable paintable, com.BrasaLin.Windows.Java2D.UserEventHandler.LayerKind.Role role)
	{
		try
		{
			if (paintable == null || role == null)
				return;
			for (ChartPanel2 c : charts)
				c.addSeries(paintable, role.ordinal());
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ColorScale getColorScale() { return colorScale; }

	public void setLayerFlag(int i, boolean visible)
	{
		// i must lie in 0..getRowCount()-1 or the list throws; the same holds for the weight and
		// title setters.
		shown.set(i, visible);
		relayout();
	}

	public void setLayerWeight(int i, double weight)
	{
		// Negative weights are clamped to 0, which gives the row no share of the spare height.
		weights.set(i, Math.max(0.0, weight));
		relayout();
	}

	public void setPlotTitle(int i, String title)
	{
		charts.get(i).setBorder(BorderFactory.createTitledBorder(title == null ? "" : title));
	}

	public void setChartTitle(int i, String title) { setPlotTitle(i, title); }

	public void setAutoScaleEnabled(boolean value)
	{
		autoScale = value;
		for (ChartPanel2 c : charts)
			c.setAutoScale(value, value);
	}

	public void setMode(ViewTransform.BasemapLayer mode)
	{
		for (ChartPanel2 c : charts)
			c.getPixelMapper().setMode(mode);
	}

	public void setBasemap(ViewTransform.BasemapLayer mode) { setMode(mode); }
	public void setBasemapLayer(ViewTransform.BasemapLayer mode) { setMode(mode); }

	/** Removes every chart's data and handlers. */
	public void clearLayers()
	{
		for (ChartPanel2 c : charts)
		{
			c.clearData();
			c.clearEventHandlers();
		}
		repaint();
	}

	public void clearAll() { clearLayers(); }
	public void clearCharts() { clearLayers(); }

	/** Fits every chart to its data and repaints. */
	public void refresh()
	{
		for (ChartPanel2 c : charts)
		{
			c.updateLayout();
			c.fitToData();
		}
	}

	public void redraw() { refresh(); }
	public void reset() { refresh(); }
}
