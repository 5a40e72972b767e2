package com.BrasaLin.Windows.Java2D;

/**
 * A ViewTransform whose axes can be held to fixed ranges (with their tick increments), as an
 * exported picture with given axes needs.
 */
public class PlotTransform extends ViewTransform
{
	public enum Direction
	{
		Normal,
		Basemap,
		Inverted
	}

	protected boolean fixedX = false;
	protected boolean fixedY = false;
	protected double fixedXMin, fixedXMax, xIncrement;
	protected double fixedYMin, fixedYMax, yIncrement;

	public void setDirection(Direction d)
	{
		if (d != null)
			setMode(BasemapLayer.valueOf(d.name()));
	}

	/** Holds the horizontal range to [min, max] when max > min; otherwise the data decide. */
	public void setHorizontalRange(double min, double max, double increment)
	{
		fixedX = max > min;
		fixedXMin = min;
		fixedXMax = max;
		xIncrement = increment;
	}

	/** Holds the vertical range to [min, max] when max > min; otherwise the data decide. */
	public void setVerticalRange(double min, double max, double increment)
	{
		fixedY = max > min;
		fixedYMin = min;
		fixedYMax = max;
		yIncrement = increment;
	}

	@Override
	public void update()
	{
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
	public double getHorizontalIncrement() { return xIncrement; }
	public double getVerticalIncrement() { return yIncrement; }
}
