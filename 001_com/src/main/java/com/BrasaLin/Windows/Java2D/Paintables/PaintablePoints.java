/*
 * Points are kept as two parallel coordinate arrays and are drawn as filled squares or circles of
 * one colour, only in paint pass 0. Their x and y values also widen the chart's x and y ranges. A
 * dirty flag is set by allocate, setX, setY and setup, cleared when pass 0 runs, and returned by
 * isActive. The points give no value range for colouring.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A set of points in data coordinates, drawn as round or square markers of one colour.
 */
public class PaintablePoints implements Paintable
{
	public boolean squareMarkers = true;
	public Color color = Color.BLACK;
	public int symbolSize = 5;
	public boolean visible = true;

	protected double[] xs = new double[0];
	protected double[] ys = new double[0];
	/**
	 * isActive returns this flag whatever the layer index.
	 */
	protected boolean needsPaint = true;

	/** Makes room for count points, all at the origin. */
	public void allocate(int count)
	{
		// A negative count gives empty arrays; both arrays are replaced, so earlier coordinates
		// are lost.
		xs = new double[Math.max(count, 0)];
		ys = new double[Math.max(count, 0)];
		needsPaint = true;
	}

	public int size()
	{
		return xs.length;
	}

	public void setX(int index, double value)
	{
		// There is no bounds check: an index outside 0..size()-1 throws, and the exception reaches
		// the caller.
		xs[index] = value;
		needsPaint = true;
	}

	public void setY(int index, double value)
	{
		ys[index] = value;
		needsPaint = true;
	}

	@Override
	public boolean isActive(int layerIndex)
	{
		return needsPaint;
	}

	@Override
	public int maxLevel(int layerIndex)
	{
		return 0;
	}

	@Override
	public void setup(PaintContext context)
	{
		needsPaint = true;
	}

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try
		{
			if (context.pass != 0)
				return;
			// The flag is cleared before the visibility test, so a hidden set of points also stops
			// reporting itself active.
			needsPaint = false;
			if (!visible)
				return;
			ViewTransform t = context.transform;
			Graphics2D g = context.graphics;
			g.setColor(color);
			// Integer halving centres the marker: a symbolSize of 5 gives half 2, so the marker
			// covers px-2 to px+2.
			int half = symbolSize / 2;
			for (int i = 0; i < xs.length; i++)
			{
				int px = t.toScreenX(xs[i]);
				int py = t.toScreenY(ys[i]);
				if (squareMarkers)
					g.fillRect(px - half, py - half, symbolSize, symbolSize);
				else
					g.fillOval(px - half, py - half, symbolSize, symbolSize);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		try
		{
			// Every point widens both ranges, even when visible is false.
			for (int i = 0; i < xs.length; i++)
			{
				xRange.expandRange(xs[i]);
				yRange.expandRange(ys[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex)
	{
	}
}
