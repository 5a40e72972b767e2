package com.BrasaLin.Windows.Java2D.TablePlot;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.PaletteColors;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * The points a user clicks on a plot, in pixels, kept in order of x and drawn as a polyline
 * with markers on an image of the plot size.
 */
public class TablePlotModel
{
	protected ArrayList<int[]> points = new ArrayList<int[]>();
	protected BufferedImage image = null;
	public Color lineColor = Color.BLUE;
	public int markerSize = 6;

	/** Adds a point, unless one is already at that x; true when the point was taken. */
	public boolean addPoint(int x, int y)
	{
		try
		{
			int at = 0;
			// Stops at the first point with x not below the new one, which keeps the list sorted
			// by x.
			while (at < points.size() && points.get(at)[0] < x)
				at++;
			// One point per x, so the polyline never runs back on itself.
			if (at < points.size() && points.get(at)[0] == x)
				return false;
			points.add(at, new int[] {x, y});
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public int getPointCount()
	{
		return points.size();
	}

	public void clear()
	{
		points.clear();
	}

	public BufferedImage renderImage(int width, int height)
	{
		try
		{
			// BufferedImage needs a positive width and height.
			width = Math.max(width, 1);
			height = Math.max(height, 1);
			// Reused while the size holds, so every call redraws and returns the same image
			// object.
			if (image == null || image.getWidth() != width || image.getHeight() != height)
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(PaletteColors.WHITE);
			g.fillRect(0, 0, width, height);
			g.setColor(lineColor);
			g.setStroke(StrokeStyles.NORMAL_STROKE);
			// Example: markerSize 6 gives half 3, a square from x - 3 to x + 2.
			int half = markerSize / 2;
			for (int i = 0; i < points.size(); i++)
			{
				int[] p = points.get(i);
				g.fillRect(p[0] - half, p[1] - half, markerSize, markerSize);
				if (i > 0)
				{
					int[] q = points.get(i - 1);
					g.drawLine(q[0], q[1], p[0], p[1]);
				}
			}
			g.dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return image;
	}
}
