/*
 * Draws a profile table as curves. Columns 0 and 1 hold each row's x and y, and each row is placed
 * at the straight-line distance of that point from row 0's point. Value columns from 2 up to
 * layerCount are drawn as polylines. They share one value range, fitted into the panel inset by
 * margin. The setters store their value and repaint, and any exception while painting goes to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.Java2D.TablePlot;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Plots a profile table: its first two columns are the x and y of the profile points, the
 * columns after them are values along the profile. The first layerCount value columns are
 * drawn as curves against the distance along the profile, each in its own colour.
 */
public class TablePlotPanel extends JPanel
{
	protected Table_Abstract table = null;
	protected int layerCount = 1;
	protected int margin = 10;
	protected Color[] colors = { Color.BLUE, Color.RED, Color.GREEN.darker(), Color.MAGENTA, Color.ORANGE, Color.CYAN.darker() };

	public TablePlotPanel()
	{
		setBackground(Color.WHITE);
	}

	public void setTable(Table_Abstract table)
	{
		this.table = table;
		repaint();
	}

	public Table_Abstract getTable()
	{
		return table;
	}

	public void setLayerCount(int count)
	{
		// At least one value column is drawn when the table has one.
		layerCount = Math.max(count, 1);
		repaint();
	}

	protected boolean isNumeric(int column) throws Exception
	{
		// Any column type other than Text counts as numeric.
		return table.column_type(column) != DataType.Text;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			// Needs x, y and one value column, and two rows to make a segment.
			if (table == null || table.column_count() < 3 || table.row_count() < 2)
				return;
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			int rows = table.row_count();
			double[] distance = new double[rows];
			double x0 = table.getDouble(0, 0);
			double y0 = table.getDouble(0, 1);
			for (int r = 0; r < rows; r++)
			{
				double dx = table.getDouble(r, 0) - x0;
				double dy = table.getDouble(r, 1) - y0;
				distance[r] = Math.sqrt(dx * dx + dy * dy);
			}

			// With 5 columns and layerCount 1, last is 3 and only column 2 is drawn; with
			// layerCount 10, last is 5.
			int last = Math.min(table.column_count(), 2 + layerCount);
			double vMin = Double.MAX_VALUE;
			double vMax = -Double.MAX_VALUE;
			for (int c = 2; c < last; c++)
			{
				if (!isNumeric(c))
					continue;
				for (int r = 0; r < rows; r++)
				{
					double v = table.getDouble(r, c);
					if (Double.isNaN(v) || Double.isInfinite(v))
						continue;
					vMin = Math.min(vMin, v);
					vMax = Math.max(vMax, v);
				}
			}
			// dMax is the largest distance of any row, which need not be the last row's.
			double dMax = distance[rows - 1];
			for (int r = 0; r < rows; r++)
				dMax = Math.max(dMax, distance[r]);
			// vMin > vMax means no finite value was found; dMax 0 means all points coincide.
			if (vMin > vMax || dMax <= 0.0)
				return;
			// A flat range such as all 5 becomes 4 to 6, so sy has no zero divisor.
			if (vMax == vMin)
			{
				vMax += 1.0;
				vMin -= 1.0;
			}

			int w = getWidth() - 2 * margin;
			int h = getHeight() - 2 * margin;
			if (w < 2 || h < 2)
				return;
			double sx = w / dMax;
			double sy = h / (vMax - vMin);

			g2.setColor(Color.GRAY);
			g2.drawRect(margin, margin, w, h);

			for (int c = 2; c < last; c++)
			{
				if (!isNumeric(c))
					continue;
				// Colours cycle: column 8 gives (8 - 2) % 6 = 0, the first colour.
				g2.setColor(colors[(c - 2) % colors.length]);
				int px = -1, py = -1;
				for (int r = 0; r < rows; r++)
				{
					double v = table.getDouble(r, c);
					if (Double.isNaN(v) || Double.isInfinite(v))
					{
						// Every drawn point has nx of at least margin, so -1 marks a break and
						// leaves a gap.
						px = -1;
						continue;
					}
					int nx = margin + (int)(distance[r] * sx);
					// Flips y so vMin sits at the bottom edge (margin + h) and vMax at the top
					// (margin).
					int ny = margin + h - (int)((v - vMin) * sy);
					if (px >= 0)
						g2.drawLine(px, py, nx, ny);
					px = nx;
					py = ny;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
