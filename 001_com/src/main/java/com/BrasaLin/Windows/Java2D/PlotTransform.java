package com.BrasaLin.Windows.Java2D;

/**
 * A ViewTransform whose axes can be held to fixed ranges (with their tick increments), as an
 * exported picture with given axes needs.
 */
public class PlotTransform extends ViewTransform
{
	/**
	 * Names must match ViewTransform.BasemapLayer, since setDirection converts by name.
	 */
	public enum Direction
	{
		Normal,
		Basemap,
		Inverted
	}

	protected boolean fixedX = false;
	protected boolean fixedY = false;
	protected double fixedXMin, fixedXMax;
	protected double fixedYMin, fixedYMax;

	public void setDirection(Direction d)
	{
		if (d != null)
			setMode(BasemapLayer.valueOf(d.name()));
	}

	/** Holds the horizontal range to [min, max] when fixed and max > min; otherwise the data decide. */
	public void setHorizontalRange(double min, double max, boolean fixed)
	{
		// Fixed with max not above min leaves the axis to the data.
		fixedX = fixed && max > min;
		fixedXMin = min;
		fixedXMax = max;
	}

	/** Holds the vertical range to [min, max] when fixed and max > min; otherwise the data decide. */
	public void setVerticalRange(double min, double max, boolean fixed)
	{
		fixedY = fixed && max > min;
		fixedYMin = min;
		fixedYMax = max;
	}

	@Override
	public void update()
	{
		// Reapplied on every update, so a fixed range overrides any range set since.
		if (fixedX)
			setXRange(fixedXMin, fixedXMax);
		if (fixedY)
			setYRange(fixedYMin, fixedYMax);
		super.update();
	}

	public double getStart() { return getMinX(); }
	public double getEnd() { return getMaxX(); }
	public double getVerticalStart() { return getMinY(); }
	public double getVerticalEnd() { return getMaxY(); }
}
