package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A map layer of the points of a table (x and y columns, an optional value column that the
 * colour scale colours), with a name and a label for legends, and optionally a line through
 * the points in table order.
 */
public class PointLayer extends TablePointPaintable
{
	/** When false the layer is neither painted nor counted in the ranges. */
	public boolean visible = true;
	/** When false the layer is painted but takes no part in picking points. */
	public boolean enabled = true;
	/** Colour the points by their value (when the table has a value column). */
	public boolean colored = true;
	public boolean showLabels = false;
	/** Draw a line through the points in table order (the three names are set by different panels). */
	public boolean showLine = false;
	public boolean connectLines = false;
	public boolean drawLines = false;
	public boolean fillEnabled = true;
	public boolean filled = true;
	public boolean stacked = false;
	public int lineWidth = 1;
	/** Symbol size in pixels; when above 0 it replaces symbolSize. */
	public int size = 0;

	protected String name = "";
	protected String label = "";
	protected String description = "";
	protected String projection = "";

	public PointLayer()
	{
	}

	/** Forgets the table and its points. */
	public void clear()
	{
		try
		{
			// redrawNeeded makes the next paint show the emptied layer.
			table = null;
			points.clear();
			hasPoints = false;
			hasValues = false;
			redrawNeeded = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Forgets the table and goes back to the default symbol settings. */
	public void reset()
	{
		clear();
		resetDefaults();
	}

	/**
	 * null becomes "", so getName never returns null; the label, description and projection
	 * setters do the same.
	 */
	public void setName(String s) { name = (s == null) ? "" : s; }
	public void setLayerName(String s) { setName(s); }
	public void setSeriesName(String s) { setName(s); }
	public void setGroupName(String s) { setName(s); }
	public String getName() { return name; }

	public void setLabel(String s) { label = (s == null) ? "" : s; }
	public void setCaption(String s) { setLabel(s); }
	public void setTitle(String s) { setLabel(s); }
	public String getLabel() { return label; }

	public void setDescription(String s) { description = (s == null) ? "" : s; }
	public void setSubtitle(String s) { setDescription(s); }
	public String getDescription() { return description; }

	/** Name of the coordinate system the x and y columns are in. */
	public void setProjection(String s) { projection = (s == null) ? "" : s; }
	public String getProjection() { return projection; }

	public void setColumn(String valueColumn) { setValueColumn(valueColumn); }

	public void setData(Table_Abstract data) { setTable(data); }

	/** Shows the given points: a two-column table (x, y) of them becomes the layer's table. */
	public void setPoints(ArrayList<Point2D.Double> xy)
	{
		try
		{
			Table_Memory t = new Table_Memory();
			// The columns are named "0" and "1", and setXColumn and setYColumn pick them by these
			// names.
			String xName = Integer.toString(0);
			String yName = Integer.toString(1);
			int cx = t.column_append(xName, DataType.Double);
			int cy = t.column_append(yName, DataType.Double);
			// A null list gives an empty two-column table, so the layer keeps a table with no
			// points.
			if (xy != null)
			{
				for (Point2D.Double p : xy)
				{
					int r = t.row_increment();
					t.putDouble(r, cx, p.x);
					t.putDouble(r, cy, p.y);
				}
			}
			setTable(t);
			setXColumn(xName);
			setYColumn(yName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Row of the point nearest to the data position (x, y); below zero when there is none. */
	public int findNearestIndex(double x, double y)
	{
		try
		{
			// -9999 also comes back when no point has data.
			if (!enabled || !visible || table == null)
				return -9999;
			int best = -9999;
			double bestDistance = Double.MAX_VALUE;
			for (int i = 0; i < points.size(); i++)
			{
				PointState p = points.get(i);
				// Points without data can never be picked.
				if (!p.hasData)
					continue;
				double dx = p.dataX - x;
				double dy = p.dataY - y;
				// Squared distance in data units. It ranks the points as the true distance would,
				// and a tie keeps the earlier row because the test is strict.
				double d = dx * dx + dy * dy;
				if (d < bestDistance)
				{
					bestDistance = d;
					best = i;
				}
			}
			return best;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return -9999;
		}
	}

	@Override
	public int findNearestPoint(int screenX, int screenY)
	{
		// Disabled or hidden layers cannot be picked, in screen or data coordinates.
		if (!enabled || !visible)
			return -9999;
		return super.findNearestPoint(screenX, screenY);
	}

	@Override
	public void paint(PaintContext context, int pass)
	{
		try
		{
			if (!visible)
			{
				// A hidden layer clears redrawNeeded so it stops asking to be painted.
				redrawNeeded = false;
				return;
			}
			if (size > 0)
				symbolSize = size;
			boolean valuesShown = hasValues;
			if (!colored)
				hasValues = false;
			super.paint(context, pass);
			hasValues = valuesShown;
			// The line is drawn on pass 0 only, after super.paint, from the screen positions the
			// points hold.
			if (!(showLine || connectLines || drawLines) || context.pass != 0 || table == null)
				return;
			Graphics2D g2 = context.graphics;
			g2.setColor(color);
			// Widths below 1 are drawn as 1.
			g2.setStroke(new BasicStroke(Math.max(1, lineWidth)));
			int lastX = 0, lastY = 0;
			boolean hasLast = false;
			for (PointState p : points)
			{
				// A point without data breaks the line: points A, B, (no data), C give only the
				// segment A–B.
				if (!p.hasData)
				{
					hasLast = false;
					continue;
				}
				if (hasLast)
					g2.drawLine(lastX, lastY, p.screenX, p.screenY);
				lastX = p.screenX;
				lastY = p.screenY;
				hasLast = true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int pass)
	{
		if (visible)
			super.accumulateRanges(xRange, yRange, pass);
	}

	@Override
	public void accumulateRange(Range_Double range, int pass)
	{
		// A layer adds to the value range only when it is both visible and coloured.
		if (visible && colored)
			super.accumulateRange(range, pass);
	}
}
