package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.PointPlot;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The straight-ray velocity line through two picked points (x: time, y: depth): the line
 * t = x1 + (d - y1) / v with v = (y2 - y1) / (x2 - x1), drawn over the depths of its source
 * with the given number of steps, and labelled with its name and velocity.
 */
public class VelocityPaintable implements Paintable
{
	public String name;
	public double x1;
	public double y1;
	public double x2;
	public double y2;
	public int steps;
	public Color color = Color.RED;
	public boolean visible = true;

	protected PointPlot source = null;
	protected boolean needsPaint = true;

	public VelocityPaintable(String name, double x1, double y1, double x2, double y2, int steps)
	{
		this.name = (name == null) ? "" : name;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		// At least one step, so paint divides the depth span by a nonzero count.
		this.steps = Math.max(steps, 1);
	}

	/** The uphole points whose depth range the line covers. */
	public void setSource(PointPlot plot)
	{
		source = plot;
		needsPaint = true;
	}

	/** Depth over time between the two points; 0 when the points share their time. */
	public double getVelocity()
	{
		double dt = x2 - x1;
		// Near-equal times give 0 instead of a huge or infinite slope; paint draws nothing for 0.
		if (Math.abs(dt) < 1e-12)
			return 0.0;
		return (y2 - y1) / dt;
	}

	protected double depthMin()
	{
		// The line starts at depth 0, or higher when a picked point lies above 0.
		return Math.min(0.0, Math.min(y1, y2));
	}

	protected double depthMax()
	{
		double d = Math.max(y1, y2);
		if (source != null)
			d = Math.max(d, source.maxY);
		return d;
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
			// Cleared before the visibility check, so a hidden or flat line stops asking to be
			// painted.
			needsPaint = false;
			double v = getVelocity();
			if (!visible || v == 0.0)
				return;
			ViewTransform t = context.transform;
			Graphics2D g = context.graphics;
			g.setColor(color);
			g.setStroke(StrokeStyles.MEDIUM_STROKE);
			double d0 = depthMin();
			// Example: depths 0 to 40 with 4 steps give vertices at 0, 10, 20, 30 and 40.
			double step = (depthMax() - d0) / steps;
			int px = t.toScreenX(x1 + (d0 - y1) / v);
			int py = t.toScreenY(d0);
			for (int i = 1; i <= steps; i++)
			{
				double d = d0 + i * step;
				int nx = t.toScreenX(x1 + (d - y1) / v);
				int ny = t.toScreenY(d);
				g.drawLine(px, py, nx, ny);
				px = nx;
				py = ny;
			}
			g.drawString(name + Math.round(v), t.toScreenX(x2) + 4, t.toScreenY(y2));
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
			// Only the picked points widen the ranges; the depth extension to the source does not.
			xRange.expandRange(x1);
			xRange.expandRange(x2);
			yRange.expandRange(y1);
			yRange.expandRange(y2);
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
