package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A vertical 2D section of sizeX columns (from x0, step apart) by sizeY rows (depth, row 0 at the
 * top): times holds each cell's slowness (ms per unit). With a source at column 0 and a depth, the
 * eikonal equation is solved by fast sweeping; the time at the last column then gives the travel time
 * to a receiver depth, and record() traces the ray back to count the cells it crosses. As a Paintable
 * it draws the cell velocities between the minimum and maximum velocity.
 */
public class TomographyGrid implements Paintable
{
	/**
	 * A quarter of the float maximum, so sums of two unknown times plus a step stay finite.
	 */
	protected static final float UNKNOWN = Float.MAX_VALUE / 4;

	public double step;
	public double x0;
	public int sizeX;
	public int sizeY;
	/** Cell slowness (ms per unit), [row][column]. */
	public float[][] times;
	/** Solved first-arrival times (ms), [row][column]. */
	public float[][] arrival;
	public int lastRow;

	public float result;
	public float travelTime;
	public int hitCount;
	public float observedTime;
	/** Cells the last recorded ray crosses, as {row, column}, with the length in each. */
	public ArrayList<int[]> hitCells = new ArrayList<int[]>();
	public ArrayList<Float> hitLengths = new ArrayList<Float>();

	/** End points of the section on the map (set by the model that fills it). */
	public double startX, startY, endX, endY;

	protected float sourceDepth = 0.0f;
	protected boolean solved = false;
	protected float minVelocity = 0.0f;
	protected float maxVelocity = 1000.0f;
	protected float minValue = 0.0f;

	public TomographyGrid(double step, double x0, int sizeX, int sizeY)
	{
		this.step = (step > 0.0) ? step : 1.0;
		this.x0 = x0;
		resize(sizeX, sizeY);
	}

	public void resize(int sizeX, int sizeY)
	{
		// At least two rows and columns, so every cell has a neighbour and interpolation has two
		// rows to use.
		this.sizeX = Math.max(2, sizeX);
		this.sizeY = Math.max(2, sizeY);
		times = new float[this.sizeY][this.sizeX];
		arrival = new float[this.sizeY][this.sizeX];
		lastRow = this.sizeY - 1;
		solved = false;
	}

	/** Sets every solved time to a start value (below 0: not yet reached). */
	public void initialize(float value)
	{
		for (float[] row : arrival) java.util.Arrays.fill(row, value < 0.0f ? UNKNOWN : value);
		solved = false;
	}

	/** Depth of the source below the top of column 0. */
	public void setLevel(float depth) { sourceDepth = Math.max(0.0f, depth); solved = false; }
	public void setSourceDepth(float depth) { setLevel(depth); }
	public void setStartDepth(float depth) { setLevel(depth); }

	/**
	 * Solves the times from the source by fast sweeping until no time changes by more than
	 * |tolerance| ms, or maxSweeps rounds; result is then the time at the top of the last column.
	 */
	public void solve(float tolerance, int maxSweeps)
	{
		try
		{
			initialize(-1.0f);
			int rows = Math.min(lastRow + 1, sizeY);
			// w is the fractional source row, limited to the last row. For example, step 10 and
			// depth 25 give w = 2.5: rows 1 to 4 of columns 0 and 1 are seeded with distance times
			// the slowness of cell (2, 0).
			double w = Math.min(rows - 1, sourceDepth / step);
			int k0 = (int) Math.floor(w);
			for (int k = Math.max(0, k0 - 1); k <= Math.min(rows - 1, k0 + 2); k++)
				for (int i = 0; i <= 1; i++)
					arrival[k][i] = (float) (Math.hypot(i, k - w) * step * times[Math.min(rows - 1, Math.max(0, k0))][0]);
			// At least one round of the four sweep orders runs, even when maxSweeps is 0 or less.
			for (int s = 0; s < Math.max(1, maxSweeps); s++)
			{
				float change = 0.0f;
				change = Math.max(change, sweep(rows, true, true));
				change = Math.max(change, sweep(rows, false, true));
				change = Math.max(change, sweep(rows, false, false));
				change = Math.max(change, sweep(rows, true, false));
				if (change <= Math.abs(tolerance)) break;
			}
			solved = true;
			// result is always the top row of the last column, whatever depth is asked later.
			result = arrival[0][sizeX - 1];
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected float sweep(int rows, boolean forwardX, boolean forwardZ)
	{
		float change = 0.0f;
		for (int a = 0; a < sizeX; a++)
		{
			int i = forwardX ? a : sizeX - 1 - a;
			for (int b = 0; b < rows; b++)
			{
				int k = forwardZ ? b : rows - 1 - b;
				float tx = Math.min(i > 0 ? arrival[k][i - 1] : UNKNOWN, i < sizeX - 1 ? arrival[k][i + 1] : UNKNOWN);
				float tz = Math.min(k > 0 ? arrival[k - 1][i] : UNKNOWN, k < rows - 1 ? arrival[k + 1][i] : UNKNOWN);
				// A cell with no reached neighbour is left for a later sweep.
				if (tx >= UNKNOWN && tz >= UNKNOWN) continue;
				double f = times[k][i] * step;
				double t;
				// One-sided update when the neighbour times differ by f or more; otherwise both
				// are used. For example, tx = tz = 0 and f = 1 give about 0.707.
				if (Math.abs(tx - tz) >= f) t = Math.min(tx, tz) + f;
				else t = 0.5 * (tx + tz + Math.sqrt(2.0 * f * f - (tx - tz) * (tx - tz)));
				if (t < arrival[k][i])
				{
					// A cell reached for the first time counts as a change of f.
					change = Math.max(change, arrival[k][i] >= UNKNOWN ? (float) f : (float) (arrival[k][i] - t));
					arrival[k][i] = (float) t;
				}
			}
		}
		return change;
	}

	/** Travel time (ms) from the source to a depth at the last column; mode 0 solves first when needed. */
	public void evaluate(float receiverDepth, int mode)
	{
		// Mode 0 always solves again. Other modes solve only after resize, initialize or a new
		// source depth has cleared solved.
		if (!solved || mode == 0) solve(0.001f, 50);
		// The receiver depth is limited to the rows and interpolated between two rows. For
		// example, step 10 and depth 37 blend rows 3 and 4 with f = 0.7.
		double w = Math.max(0.0, Math.min(Math.min(lastRow, sizeY - 1), receiverDepth / step));
		int k = (int) w;
		int k1 = Math.min(Math.min(lastRow, sizeY - 1), k + 1);
		double f = w - k;
		travelTime = (float) ((1.0 - f) * arrival[k][sizeX - 1] + f * arrival[k1][sizeX - 1]);
	}

	/** Evaluates the time to a receiver depth against an observed time and traces the ray back to the source. */
	public void record(float receiverDepth, float observed)
	{
		try
		{
			observedTime = observed;
			evaluate(receiverDepth, 1);
			hitCells.clear();
			hitLengths.clear();
			int rows = Math.min(lastRow + 1, sizeY);
			// The trace starts at the truncated row rather than the interpolated depth.
			int i = sizeX - 1, k = (int) Math.max(0, Math.min(rows - 1, receiverDepth / step));
			// The guard caps the steps at 4 × (columns + rows) in case the times never lead back
			// to column 0.
			int guard = 4 * (sizeX + rows);
			while (i > 0 && guard-- > 0)
			{
				hitCells.add(new int[] {k, i});
				int bi = i - 1, bk = k;
				// Moves to the smallest of left, up and down. On a tie the left move is kept.
				float best = arrival[k][i - 1];
				if (k > 0 && arrival[k - 1][i] < best) { best = arrival[k - 1][i]; bi = i; bk = k - 1; }
				if (k < rows - 1 && arrival[k + 1][i] < best) { best = arrival[k + 1][i]; bi = i; bk = k + 1; }
				// Each cell is given a length of one step, whatever the direction of the move.
				hitLengths.add((float) step);
				i = bi;
				k = bk;
			}
			hitCells.add(new int[] {k, 0});
			hitLengths.add((float) step);
			hitCount = hitCells.size();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void setMinVelocity(float velocity) { minVelocity = velocity; }

	public void setMaxVelocity(float velocity, float minimumSpan)
	{
		// The maximum is at least minVelocity + minimumSpan, so the colour span stays positive.
		maxVelocity = Math.max(velocity, minVelocity + minimumSpan);
	}

	@Override public boolean isActive(int layerIndex) { return true; }
	@Override public int maxLevel(int layerIndex) { return 0; }
	@Override public void setup(PaintContext context) {}

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try
		{
			// Draws only in pass 0.
			if (context.pass != 0) return;
			ViewTransform t = context.transform;
			Graphics2D g = context.graphics;
			double sx = t.getScaleX(), ox = t.getOffsetX(), sy = t.getScaleY(), oy = t.getOffsetY();
			float span = Math.max(1.0e-6f, maxVelocity - minVelocity);
			for (int k = 0; k < sizeY; k++)
				for (int i = 0; i < sizeX; i++)
				{
					// Slowness in ms per unit becomes velocity in units per second: 2 ms per unit
					// gives 500. Zero slowness is drawn as velocity 0.
					float v = (times[k][i] > 0.0f) ? 1000.0f / times[k][i] : 0.0f;
					float f = Math.max(0.0f, Math.min(1.0f, (v - minVelocity) / span));
					// The hue runs from 0.7 (blue) at minVelocity to 0 (red) at maxVelocity.
					g.setColor(Color.getHSBColor(0.7f * (1.0f - f), 1.0f, 1.0f));
					int px0 = (int) (sx * (x0 + i * step) + ox), px1 = (int) (sx * (x0 + (i + 1) * step) + ox);
					int py0 = (int) (sy * (k * step) + oy), py1 = (int) (sy * ((k + 1) * step) + oy);
					// min and abs handle flipped view scales. Each cell covers at least one pixel.
					g.fillRect(Math.min(px0, px1), Math.min(py0, py1), Math.max(1, Math.abs(px1 - px0)), Math.max(1, Math.abs(py1 - py0)));
				}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		xRange.expandRange(x0);
		// The extent is sizeX × step across and sizeY × step down from 0.
		xRange.expandRange(x0 + sizeX * step);
		yRange.expandRange(0.0);
		yRange.expandRange(sizeY * step);
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex)
	{
		range.expandRange(minVelocity);
		range.expandRange(maxVelocity);
	}
}
