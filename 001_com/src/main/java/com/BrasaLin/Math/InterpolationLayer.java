package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Interpolates data to a grid, and paints maps of the interpolation.
 */
public class InterpolationLayer implements Paintable
{
	// scattered points and associated values
	protected double xs[];
	protected double ys[];
	protected double values[];

	// interpolated grid
	protected double originX, originY, cellSize;
	protected Range_Double valueRange;
	protected double grid[][] = null;
	protected boolean dirty;

	/** Constructor for an interpolation layer. */
	public InterpolationLayer()
	{
		valueRange = new Range_Double();
		dirty = true;
	}

	/**
	 * Builds a grid with the given cell size.
	 *
	 * @param paddingSizeMeters additional drawing area beyond the min and max xs and ys
	 * @param cellSizeMeters cell size to use
	 */
	public void fitGrid(
		double paddingSizeMeters,
		double cellSizeMeters)
	{
		String cancelToken[] = JavaSeisViewer.getCancelToken();
		try
		{
			grid = null;

			// find ranges
			{
				double minX = Double.MAX_VALUE;
				double maxX = -Double.MAX_VALUE;
				double minY = Double.MAX_VALUE;
				double maxY = -Double.MAX_VALUE;
				for (int i = 0; i < xs.length; ++i)
				{
					minX = Math.min(minX, xs[i] - paddingSizeMeters);
					maxX = Math.max(maxX, xs[i] + paddingSizeMeters);
					minY = Math.min(minY, ys[i] - paddingSizeMeters);
					maxY = Math.max(maxY, ys[i] + paddingSizeMeters);
					try
					{
						if (cancelToken != null)
							return;
					}
					catch (Exception e)
					{
						throw wrap(e);
					}
				}

				buildGrid(minX, minY, maxX, maxY, cellSizeMeters);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Builds a grid with the given range.
	 *
	 * @param minX minimum x
	 * @param minY minimum y
	 * @param maxX maximum x
	 * @param maxY maximum y
	 * @param cellSizeMeters cell size to use
	 */
	public void buildGrid(
		double minX,
		double minY,
		double maxX,
		double maxY,
		double cellSizeMeters)
	{
		String cancelToken[] = JavaSeisViewer.getCancelToken();
		try
		{
			dirty = true;

			// set up the grid
			{
				valueRange.clearRange();

				grid = null;
				cellSize = cellSizeMeters;
				if (xs == null)
					return;
				if (xs.length < 2)
					return;
				int xCount = 1 + (int) ((maxX - minX) / cellSizeMeters);
				int yCount = 1 + (int) ((maxY - minY) / cellSizeMeters);
				originX = minX;
				originY = minY;
				grid = new double[xCount][yCount];
			}

			// build grid of locations
			for (int x = 0; x < grid.length; ++x)
			{
				double posX = originX + x * cellSize;
				for (int y = 0; y < grid[0].length; ++y)
				{
					double posY = originY + y * cellSize;
					try
					{
						grid[x][y] = valueAt(posX, posY);
					}
					catch (Exception e)
					{
						throw wrap(e);
					}
					valueRange.expandRange(grid[x][y]);
					if (cancelToken != null)
						return;
				}
				if (cancelToken != null)
					return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sets the data points and values to be interpolated.
	 *
	 * @param xs horizontal positions of points
	 * @param ys vertical positions of points
	 * @param values values at the given positions
	 */
	public void setData(
		double[] xs,
		double[] ys,
		double[] values)
	{
		try
		{
			dirty = true;

			if (xs == null)
			{
				this.xs = null;
				this.ys = null;
				this.values = null;
				return;
			}

			this.xs = new double[xs.length];
			this.ys = new double[xs.length];
			this.values = new double[xs.length];
			System.arraycopy(xs, 0, this.xs, 0, xs.length);
			System.arraycopy(ys, 0, this.ys, 0, xs.length);
			System.arraycopy(values, 0, this.values, 0, xs.length);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the interpolated value at any x, y position.
	 *
	 * @param x horizontal position
	 * @param y vertical position
	 * @return interpolated value
	 */
	public double valueAt(
		double x,
		double y)
	{
		String cancelToken[] = JavaSeisViewer.getCancelToken();
		try
		{
			int len = xs.length;
			double weightedSum = 0;
			double sumOfWeights = 1e-60;

			for (int i = 0; i < len; ++i)
			{
				double xDiff = x - xs[i];
				double yDiff = y - ys[i];
				double weight = 1 / (1 + xDiff * xDiff + yDiff * yDiff);
				weightedSum += weight * values[i];
				sumOfWeights += weight;
				if (cancelToken != null)
					return sumOfWeights;
			}

			return weightedSum / sumOfWeights;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0;
	}

	/** @copy Paintable.isDirty(int) */
	@Override
	public boolean isActive(
		int pass)
	{
		return dirty;
	}

	/** @copy Paintable.prepare(PaintContext) */
	@Override
	public void setup(
		PaintContext context)
	{
	}

	/** @copy Paintable.paint(PaintContext, int) */
	@Override
	public void paint(
		PaintContext context,
		int pass)
	{
		String cancelToken[] = JavaSeisViewer.getCancelToken();
		try
		{
			dirty = true;
			if (xs == null)
				return;

			if (context.pass != 0)
				return;

			ColorScale colorScale = context.colorScale;
			ViewTransform transform = context.transform;
			Graphics2D g = context.graphics;

			double xScale = transform.scaleX();
			double xOffset = transform.offsetX();
			double yScale = transform.scaleY();
			double yOffset = transform.offsetY();

			// draw grid
			if (grid != null)
			{
				int size = 1 + (int) (cellSize * xScale);
				int half = size / 2;
				for (int x = 0; x < grid.length; ++x)
				{
					if (cancelToken != null)
						break;
					for (int y = 0; y < grid[0].length; ++y)
					{
						double posX = originX + x * cellSize;
						double posY = originY + y * cellSize;
						int bx = (int) (posX * xScale + xOffset);
						int by = (int) (posY * yScale + yOffset);
						try
						{
							g.setColor(colorScale.colorFor(grid[x][y]));
							g.fillRect(bx - half, by - half, size, size);
						}
						catch (Exception e)
						{
							throw wrap(e);
						}
						if (cancelToken != null)
							break;
					}
				}
			}

			// draw location of data points
			g.setColor(Color.black);
			for (int i = 0; i < xs.length; ++i)
			{
				int bx = (int) (xs[i] * xScale + xOffset);
				int by = (int) (ys[i] * yScale + yOffset);
				try
				{
					g.drawOval(bx - 7, by - 7, 14, 14);
				}
				catch (Exception e)
				{
					throw wrap(e);
				}
				if (cancelToken != null)
					break;
			}
			dirty = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @copy Paintable.extendRanges(Range_Double, Range_Double, int) */
	@Override
	public void accumulateRanges(
		Range_Double xRange,
		Range_Double yRange,
		int pass)
	{
		String cancelToken[] = JavaSeisViewer.getCancelToken();
		try
		{
			if (xs == null)
				return;
			if (grid == null)
			{
				for (int i = 0; i < xs.length; ++i)
				{
					try
					{
						xRange.expandRange(xs[i]);
						yRange.expandRange(ys[i]);
					}
					catch (Exception e)
					{
						throw wrap(e);
					}
					if (cancelToken != null)
						return;
				}
				if (cancelToken == null)
					return;
			}
			try
			{
				xRange.expandRange(originX);
				xRange.expandRange(originX + grid.length * cellSize);
				yRange.expandRange(originY);
				yRange.expandRange(originY + grid[0].length * cellSize);
			}
			catch (Exception e)
			{
				throw wrap(e);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @copy Paintable.extendRange(Range_Double, int) */
	@Override
	public void accumulateRange(
		Range_Double range,
		int pass)
	{
		try
		{
			if (grid != null)
				range.expandRange(valueRange);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @copy Paintable.getPriority(int) */
	@Override
	public int maxLevel(
		int pass)
	{
		return 0;
	}

	// returns the exception unchanged so it can be rethrown
	private static Exception wrap(Exception e)
	{
		return e;
	}
}
