package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Graphics2D;

/**
 * Maps data coordinates (x, y) to pixels of a plot and back:
 * pixelX = x * xScale + xOffset, pixelY = y * yScale + yOffset.
 * The data window is set with setXRange / setYRange, the pixel size with setPixelSize;
 * update() recomputes the scales.
 */
public class ViewTransform
{
	/**
	 * How the data window is laid onto the pixels.
	 * Normal: x to the right, y upwards, each axis stretched to fill the plot.
	 * Basemap: as Normal but with one scale for both axes (a map), centred in the plot.
	 * Inverted: y downwards (time or depth increasing down the plot), each axis stretched.
	 */
	public enum BasemapLayer
	{
		Normal,
		Basemap,
		Inverted
	}

	public BasemapLayer mode = BasemapLayer.Normal;

	/** Size of the plot in pixels. */
	public int viewWidth = 0;
	public int viewHeight = 0;

	/** Data units per pixel along x and y, as last computed by update(). */
	public double xAutoScale = 1.0;
	public double yAutoScale = 1.0;

	protected double xMin = 0.0;
	protected double xMax = 1.0;
	protected double yMin = 0.0;
	protected double yMax = 1.0;
	protected boolean hasXRange = false;
	protected boolean hasYRange = false;

	protected boolean xLimited = false;
	protected double xLimitMin = 0.0;
	protected double xLimitMax = 1.0;

	protected boolean yLimited = false;
	protected double yLimitMin = 0.0;
	protected double yLimitMax = 1.0;

	protected double xScale = 1.0;
	protected double xOffset = 0.0;
	protected double yScale = 1.0;
	protected double yOffset = 0.0;

	protected int plotLeft = 0;
	protected int plotTop = 0;
	protected int plotWidth = 0;
	protected int plotHeight = 0;

	protected boolean valid = false;

	public ViewTransform()
	{
	}

	//--- setup ------------------------------------------------------------------------------------

	public void setPixelSize(int width, int height)
	{
		// A negative size becomes 0, which keeps update() from validating.
		viewWidth = Math.max(width, 0);
		viewHeight = Math.max(height, 0);
	}

	public void setXRange(double min, double max)
	{
		// Bounds given in either order are stored as min, max.
		xMin = Math.min(min, max);
		xMax = Math.max(min, max);
		hasXRange = true;
	}

	public void setYRange(double min, double max)
	{
		yMin = Math.min(min, max);
		yMax = Math.max(min, max);
		hasYRange = true;
	}

	/** When fixed is true, the y window is held to [min, max] whatever setYRange asks for. */
	public void setYLimits(boolean fixed, double min, double max)
	{
		// The bounds are kept even when fixed is false; they act only while fixed.
		yLimited = fixed;
		yLimitMin = Math.min(min, max);
		yLimitMax = Math.max(min, max);
	}

	/** When fixed is true, the x window is held to [min, max] whatever setXRange asks for. */
	public void setXLimits(boolean fixed, double min, double max)
	{
		xLimited = fixed;
		xLimitMin = Math.min(min, max);
		xLimitMax = Math.max(min, max);
	}

	/** The x and y windows as the range widgets give them: held to [min, max] when fixed. */
	public void setXAxis(boolean fixed, double min, double max) { setXLimits(fixed, min, max); }
	public void setYAxis(boolean fixed, double min, double max) { setYLimits(fixed, min, max); }
	/**
	 * setLimits and setScaleValues act on x, setLimitsY and setClipRange on y; the last two take
	 * fixed after the bounds.
	 */
	public void setLimits(boolean fixed, double min, double max) { setXLimits(fixed, min, max); }
	public void setLimitsY(boolean fixed, double min, double max) { setYLimits(fixed, min, max); }
	public void setScaleValues(double min, double max, boolean fixed) { setXLimits(fixed, min, max); }
	public void setClipRange(double min, double max, boolean fixed) { setYLimits(fixed, min, max); }

	public void setMode(BasemapLayer value)
	{
		if (value != null)
			mode = value;
	}

	public void setBasemap(BasemapLayer value) { setMode(value); }
	public void setBasemapLayer(BasemapLayer value) { setMode(value); }
	public void setLayer(BasemapLayer value) { setMode(value); }
	public void setOrientation(BasemapLayer value) { setMode(value); }
	public void setInverted(BasemapLayer value) { setMode(value); }
	public void select(BasemapLayer value) { setMode(value); }
	/**
	 * Converted by constant name; a name missing from BasemapLayer makes valueOf throw.
	 */
	public void setTransform(PixelMapper.ViewTransform value) { if (value != null) setMode(BasemapLayer.valueOf(value.name())); }

	public BasemapLayer getMode()
	{
		return mode;
	}

	/** Forgets the data window; the transform is invalid until new ranges are set. */
	public void reset()
	{
		// Scales and offsets stay; only the range flags and validity are dropped, so the
		// visible-window getters fall back to the stored ranges.
		hasXRange = false;
		hasYRange = false;
		valid = false;
	}

	/** Recomputes scales and offsets from the data window, the pixel size and the mode. */
	public void update()
	{
		try
		{
			double y0 = yMin;
			double y1 = yMax;
			// Active limits replace the window set with setYRange for this update.
			if (yLimited)
			{
				y0 = yLimitMin;
				y1 = yLimitMax;
			}
			double x0 = xMin;
			double x1 = xMax;
			if (xLimited)
			{
				x0 = xLimitMin;
				x1 = xLimitMax;
			}
			double dx = x1 - x0;
			double dy = y1 - y0;
			// Needs a range or limit per axis, a nonzero pixel size and positive finite spans.
			// When invalid, the earlier scales and offsets stay in use by the conversions.
			valid = (hasXRange || xLimited) && (hasYRange || yLimited) && viewWidth > 0 && viewHeight > 0 && dx > 0.0 && dy > 0.0
					&& !Double.isNaN(dx) && !Double.isInfinite(dx) && !Double.isNaN(dy) && !Double.isInfinite(dy);
			if (!valid)
				return;

			plotLeft = 0;
			plotTop = 0;
			plotWidth = viewWidth;
			plotHeight = viewHeight;
			// Pixels per data unit: x from 0 to 100 on 500 pixels gives 5.
			double sx = viewWidth / dx;
			double sy = viewHeight / dy;
			if (mode == BasemapLayer.Basemap)
			{
				// The smaller scale makes the whole window fit. Example: x 0 to 100 and y 0 to 50
				// in 500 by 500 pixels give s = 5, a 500 by 250 plot and plotTop 125.
				double s = Math.min(sx, sy);
				sx = s;
				sy = s;
				plotWidth = (int)Math.round(dx * s);
				plotHeight = (int)Math.round(dy * s);
				plotLeft = (viewWidth - plotWidth) / 2;
				plotTop = (viewHeight - plotHeight) / 2;
			}

			xScale = sx;
			// Puts x0 at the left edge of the plot area.
			xOffset = plotLeft - x0 * sx;
			if (mode == BasemapLayer.Inverted)
			{
				// y0 at the top of the plot area, values growing downwards.
				yScale = sy;
				yOffset = plotTop - y0 * sy;
			}
			else
			{
				// A negative scale puts y1 at the top; in the example above y 50 maps to pixel 125
				// and y 0 to 375.
				yScale = -sy;
				yOffset = plotTop + y1 * sy;
			}
			// Reciprocals of the scales: data units per pixel.
			xAutoScale = 1.0 / sx;
			yAutoScale = 1.0 / sy;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			valid = false;
		}
	}

	public void refresh() { update(); }

	/** Brings the scales up to date before a painter reads them. */
	public void prepare() { update(); }

	/** Ends a paint that began with prepare(); the scales stay as they are. */
	public void finish()
	{
	}

	public boolean isValid()
	{
		return valid;
	}

	//--- scales and offsets ------------------------------------------------------------------------

	public double getXScale() { return xScale; }
	public double getYScale() { return yScale; }
	public double getXOffset() { return xOffset; }
	public double getYOffset() { return yOffset; }
	public double getScaleX() { return xScale; }
	public double getScaleY() { return yScale; }
	public double getOffsetX() { return xOffset; }
	public double getOffsetY() { return yOffset; }
	public double scaleX() { return xScale; }
	public double scaleY() { return yScale; }
	public double offsetX() { return xOffset; }
	public double offsetY() { return yOffset; }
	/** Pixel position of the data origin. */
	public double getXOrigin() { return xOffset; }
	public double getYOrigin() { return yOffset; }

	//--- pixel size and plot area -----------------------------------------------------------------

	public int getPixelWidth() { return viewWidth; }
	public int getPixelHeight() { return viewHeight; }
	/** Width and height of the area the data window fills, in pixels. */
	public int getWidth() { return valid ? plotWidth : viewWidth; }
	public int getHeight() { return valid ? plotHeight : viewHeight; }
	public int getPlotLeft() { return plotLeft; }
	public int getPlotTop() { return plotTop; }
	public int getPlotWidth() { return getWidth(); }
	public double getViewLeft() { return plotLeft; }
	public double getViewRight() { return plotLeft + getWidth(); }

	//--- visible data window -----------------------------------------------------------------------

	public double getMinX() { return valid ? Math.min(toValueX(0), toValueX(viewWidth)) : (xLimited ? xLimitMin : xMin); }
	public double getMaxX() { return valid ? Math.max(toValueX(0), toValueX(viewWidth)) : (xLimited ? xLimitMax : xMax); }
	public double getMinY() { return valid ? Math.min(toValueY(0), toValueY(viewHeight)) : (yLimited ? yLimitMin : yMin); }
	public double getMaxY() { return valid ? Math.max(toValueY(0), toValueY(viewHeight)) : (yLimited ? yLimitMax : yMax); }
	public double getXMin() { return getMinX(); }
	public double getXMax() { return getMaxX(); }
	public double getYMin() { return getMinY(); }
	public double getYMax() { return getMaxY(); }
	public double getVisibleXMin() { return getMinX(); }
	public double getVisibleXMax() { return getMaxX(); }
	public double getVisibleYMin() { return getMinY(); }
	public double getVisibleYMax() { return getMaxY(); }
	public double getViewMin() { return getMinX(); }
	public double getViewMax() { return getMaxX(); }
	public double getXExtent() { return getMaxX() - getMinX(); }
	public double getYExtent() { return getMaxY() - getMinY(); }
	public double getSpanX() { return getXExtent(); }
	public double getSpanY() { return getYExtent(); }

	//--- conversions -------------------------------------------------------------------------------

	public int toScreenX(double x)
	{
		// The cast truncates toward zero: 2.9 becomes 2 and -0.5 becomes 0.
		return (int)(x * xScale + xOffset);
	}

	public int toScreenY(double y)
	{
		return (int)(y * yScale + yOffset);
	}

	public double toValueX(int px)
	{
		// Before any valid update the scale is 1 and the offset 0, so this returns the pixel
		// value.
		return (px - xOffset) / xScale;
	}

	public double toValueY(int py)
	{
		return (py - yOffset) / yScale;
	}

	public double screenToWorldX(int px) { return toValueX(px); }
	public double screenToWorldY(int py) { return toValueY(py); }
	public double toWorldX(int px) { return toValueX(px); }
	public double toWorldY(int py) { return toValueY(py); }

	/** Draws the ellipse inscribed in the data rectangle (x0, y0) - (x1, y1). */
	public void drawEllipse(Graphics2D g, double x0, double y0, double x1, double y1)
	{
		try
		{
			int px0 = toScreenX(x0);
			int px1 = toScreenX(x1);
			int py0 = toScreenY(y0);
			int py1 = toScreenY(y1);
			// Min and abs order the corners, since y flips in Normal mode and either corner can be
			// on top.
			g.drawOval(Math.min(px0, px1), Math.min(py0, py1), Math.abs(px1 - px0), Math.abs(py1 - py0));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
