package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Math.GridSmoother;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.ArrayList;

/**
 * A survey bin grid (inline / crossline geometry of {@link Grid3D_Conversion}) holding one float
 * value per bin. Scattered samples are accumulated into the bins (weighted sums), then the grid is
 * solved: bins with samples get their weighted mean, empty bins are filled by inverse distance
 * weighting from the bins with samples, and the result may be smoothed. The grid also paints itself
 * as a layer of colored bins.
 */
public class Grid extends Grid3D_Conversion implements Paintable
{
	/** Bin values, [inline - inlineMin][crossline - crosslineMin]. */
	public float[][] values;
	/** Sample weight sums per bin. */
	public float[][] weights;
	/** Per bin ratio of the second to the first accumulated quantity (see addPoint with two quantities). */
	public float[][] ratios;
	/** Weighted sums of the values per bin. */
	protected double[][] sums;
	/** Weighted sums of the first and second quantity per bin. */
	protected double[][] sumsA;
	/**
	 * Fed only by the inline and crossline addPoint overload. They stay zero for world-location
	 * samples.
	 */
	protected double[][] sumsB;

	/** Bin indexes (from the first bin) of the last location set by setWorldLocation. */
	public int indexX;
	/**
	 * Values can be negative or beyond the arrays when the location is outside the grid.
	 */
	public int indexY;

	/** Display state. */
	public boolean dirty = true;
	public boolean generatorChanged = false;
	public boolean colored = true;
	public boolean outlineOnly = false;
	public boolean visible = true;
	/** Value scale: values are read as origin + scale * z. */
	public float scale = 1.0f;
	protected float origin = 0.0f;

	/** Interpolation settings. */
	protected double fillDistance = 0;
	protected int kind = 0;
	protected double smoothing = 0;
	protected int passes = 0;
	protected double taper = 0;
	protected int filter = 0;
	protected int pass = 0;
	protected int flags = 0;
	protected int binCount = 0;
	protected int binCountInline = 1;
	protected double maxAngle = 0;

	/** Control points and polygon vertices with their usage. */
	public ArrayList<float[]> controlPoints = new ArrayList<float[]>();
	public ArrayList<float[]> interiorPoints = new ArrayList<float[]>();
	public PolygonUsage controlUsage = PolygonUsage.NotUsed;
	public PolygonUsage interiorUsage = PolygonUsage.NotUsed;

	private static String[] state;

	public Grid()
	{
		super();
	}

	/** A grid with the geometry of the specified bin grid. */
	public Grid(Grid3D_Conversion geometry)
	{
		super();
		try {
			// On failure the error is recorded, and the grid keeps whatever geometry and arrays it
			// had reached.
			copyGeometry(geometry);
			allocate();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** A grid with the geometry read from the specified grid file. */
	public Grid(String fileName)
	{
		super();
		try {
			read(fileName);
			allocate();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Check state shared by the grid users; null while nothing is set. */
	public static String[] currentState()
	{
		return state;
	}

	public static String[] createMessages()
	{
		return state;
	}

	protected void copyGeometry(Grid3D_Conversion g)
	{
		if (g == null) return;
		originX = g.originX;
		originY = g.originY;
		inlineAtOrigin = g.inlineAtOrigin;
		crosslineAtOrigin = g.crosslineAtOrigin;
		inlineIncrement = g.inlineIncrement;
		crosslineIncrement = g.crosslineIncrement;
		inlineBinSize = g.inlineBinSize;
		crosslineBinSize = g.crosslineBinSize;
		inlineAngle = g.inlineAngle;
		// Ranges are assigned after computeInternals, so the source's ranges are the ones kept.
		computeInternals(false);
		minInline = g.inlineMin();
		maxInline = g.inlineMax();
		minCrossline = g.crosslineMin();
		maxCrossline = g.crosslineMax();
		// Clamped to 0, so an empty range gives zero-length arrays, not an exception.
		numInline = Math.max(0, maxInline - minInline + 1);
		numCrossline = Math.max(0, maxCrossline - minCrossline + 1);
	}

	// ---------- arrays ----------

	/** (Re)allocates the bin arrays for the current geometry, all zero. */
	public void allocate()
	{
		// The arrays are sized [numInline][numCrossline]. sized() relies on this shape.
		int ni = Math.max(0, numInline());
		int nc = Math.max(0, numCrossline());
		values = new float[ni][nc];
		weights = new float[ni][nc];
		ratios = new float[ni][nc];
		sums = new double[ni][nc];
		sumsA = new double[ni][nc];
		sumsB = new double[ni][nc];
		dirty = true;
	}

	protected boolean sized()
	{
		// Compares against the current geometry. After a geometry change, the next prepare, fill
		// or addPoint reallocates, and accumulated samples are lost.
		return values != null && values.length == numInline() && (values.length == 0 || values[0].length == numCrossline());
	}

	/** Makes the arrays ready for accumulation. */
	public void prepare()
	{
		// The arrays are all zero either way: freshly allocated or cleared.
		if (!sized()) allocate();
		else clear();
	}

	/** Allocates the arrays (if needed) and clears them. */
	public void build()
	{
		// build() only clears and build(int) solves. The overloads do unrelated work.
		prepare();
	}

	/** Solves the grid from the accumulated samples with the specified smoothing passes. */
	public void build(int smoothingPasses)
	{
		// Uses fillDistance with fillAll, so every bin gets a value once any bin has a sample.
		solve(smoothingPasses);
	}

	/** Clears values and accumulated samples. */
	public void clear()
	{
		// Reallocation already yields zeros, so no fill is needed on that path.
		if (!sized()) { allocate(); return; }
		for (int i = 0; i < values.length; i++) {
			java.util.Arrays.fill(values[i], 0f);
			java.util.Arrays.fill(weights[i], 0f);
			java.util.Arrays.fill(ratios[i], 0f);
			java.util.Arrays.fill(sums[i], 0.0);
			java.util.Arrays.fill(sumsA[i], 0.0);
			java.util.Arrays.fill(sumsB[i], 0.0);
		}
		dirty = true;
	}

	/** Resets the interpolation settings and control points. */
	public void reset()
	{
		// fillDistance, filter, pass and flags are kept.
		kind = 0;
		smoothing = 0;
		passes = 0;
		taper = 0;
		binCount = 0;
		binCountInline = 1;
		maxAngle = 0;
		controlPoints.clear();
		interiorPoints.clear();
		controlUsage = PolygonUsage.NotUsed;
		interiorUsage = PolygonUsage.NotUsed;
	}

	public void fill(float value)
	{
		if (!sized()) allocate();
		for (float[] row : values) java.util.Arrays.fill(row, value);
		dirty = true;
	}

	public float[][] values() { return values; }
	public float[][] getValues() { return values; }
	public float[][] getData() { return values; }

	/** The value origin: values are read as origin + scale * z. */
	public float getOrigin() { return origin; }
	public void setOrigin(float origin) { this.origin = origin; }

	// ---------- geometry ----------

	@Override
	public void setWorldLocation(double worldX, double worldY)
	{
		super.setWorldLocation(worldX, worldY);
		indexX = inlineIndex - inlineMin();
		indexY = crosslineIndex - crosslineMin();
	}

	/** World X of the bin at the specified indexes (from the first bin). */
	public double getX(int i, int j) { return getWorldX(inlineMin() + i, crosslineMin() + j); }
	public double getY(int i, int j) { return getWorldY(inlineMin() + i, crosslineMin() + j); }
	public double xAt(int i, int j) { return getX(i, j); }
	public double yAt(int i, int j) { return getY(i, j); }

	/** Inline number of the bin holding the specified world location. */
	public int inlineAt(double worldX, double worldY)
	{
		setWorldLocation(worldX, worldY);
		return inlineIndex;
	}

	public int crosslineAt(double worldX, double worldY)
	{
		setWorldLocation(worldX, worldY);
		return crosslineIndex;
	}

	public int getCrosslineMin() { return crosslineMin(); }
	public int getInlineMin() { return inlineMin(); }

	/** Expands the ranges by the world corners of the grid. */
	public void fillRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		accumulateRanges(xRange, yRange, layerIndex);
	}

	// ---------- settings ----------

	public void setFillDistance(double bins) { fillDistance = bins; }
	public void setKind(int kind) { this.kind = kind; }
	public void setSmoothing(double width) { smoothing = width; }
	public void setPasses(int passes) { this.passes = passes; }
	public void setTaper(double width) { taper = width; }
	public void setFilter(int filter) { this.filter = filter; }
	public void setPass(int pass) { this.pass = pass; }
	public void setBinCount(int count) { binCount = count; }
	public void setBinCountInline(int count) { binCountInline = count; }
	public void setMaxAngle(double angle) { maxAngle = angle; }
	public void setFlag(int flag, boolean value)
	{
		// Java masks an int shift count to its low 5 bits, so flag 32 sets the same bit as flag 0.
		if (value) flags |= (1 << flag);
		else flags &= ~(1 << flag);
	}
	public boolean getFlag(int flag) { return (flags & (1 << flag)) != 0; }
	public int getKind() { return kind; }
	public double getSmoothing() { return smoothing; }
	public int getPasses() { return passes; }
	public double getTaper() { return taper; }
	public int getBinCount() { return binCount; }
	public int getBinCountInline() { return binCountInline; }
	public double getMaxAngle() { return maxAngle; }

	/** Adds a control point (x, y) with its polygon usage. */
	public void addPoint(float x, float y, PolygonUsage usage, Object polygon)
	{
		controlPoints.add(new float[] {x, y});
		// A single usage is kept for all points. Each non-null usage replaces the previous one.
		if (usage != null) controlUsage = usage;
	}

	/** Adds an interior point (x, y) with its polygon usage. */
	public void addInterior(float x, float y, PolygonUsage usage, Object polygon)
	{
		interiorPoints.add(new float[] {x, y});
		if (usage != null) interiorUsage = usage;
	}

	// ---------- accumulation ----------

	/** Adds a weighted sample at a world location. */
	public void addPoint(double worldX, double worldY, float value, float weight)
	{
		if (!sized()) allocate();
		setWorldLocation(worldX, worldY);
		// Locations outside the grid are dropped by accumulate.
		accumulate(indexX, indexY, value, weight);
	}

	public void addSample(double worldX, double worldY, float value, float weight) { addPoint(worldX, worldY, value, weight); }
	public void addValue(double worldX, double worldY, float value, float weight) { addPoint(worldX, worldY, value, weight); }

	/**
	 * Adds two weighted quantities at the bin of the specified inline and crossline: their weighted
	 * sums give the ratio b / a of the bin (e.g. delay time over offset), interpolated with the values.
	 */
	public void addPoint(int inline, int crossline, float a, float b, float weight)
	{
		if (!sized()) allocate();
		int i = inline - inlineMin();
		int j = crossline - crosslineMin();
		// Checked before updating sumsA and sumsB, so the three sums always cover the same
		// samples.
		if (i < 0 || j < 0 || i >= values.length || j >= values[i].length) return;
		sumsA[i][j] += a * weight;
		sumsB[i][j] += b * weight;
		// The value of the bin is the weighted mean of b, and the ratio is sum(b w) / sum(a w).
		// Samples (a 100, b 20) and (a 300, b 40) at weight 1 give value 30 and ratio 60 / 400 =
		// 0.15.
		accumulate(i, j, b, weight);
	}

	protected void accumulate(int i, int j, float value, float weight)
	{
		if (i < 0 || j < 0 || i >= values.length || j >= values[i].length) return;
		sums[i][j] += value * weight;
		// A bin whose weight total is zero or negative counts as empty in interpolate.
		weights[i][j] += weight;
		dirty = true;
	}

	// ---------- solving ----------

	/** Fills the bins from the samples; empty bins within the fill distance (in bins) are interpolated. */
	public void interpolate()
	{
		interpolate(fillDistance, false);
	}

	/**
	 * Bins with samples get their weighted mean; empty bins get the inverse distance weighted mean of
	 * the bins with samples within the radius (in bins; no limit when not positive). With
	 * fillAll, bins that are still empty get the value of the nearest bin with samples.
	 */
	public void interpolate(double radius, boolean fillAll)
	{
		try {
			if (!sized()) allocate();
			int ni = values.length;
			if (ni == 0) return;
			int nc = values[0].length;
			// Means are taken into base arrays first, so interpolated bins never feed other bins.
			// The result therefore does not depend on scan order.
			boolean[][] known = new boolean[ni][nc];
			float[][] baseValues = new float[ni][nc];
			float[][] baseRatios = new float[ni][nc];
			ArrayList<int[]> filled = new ArrayList<int[]>();
			for (int i = 0; i < ni; i++) {
				for (int j = 0; j < nc; j++) {
					if (weights[i][j] > 0) {
						known[i][j] = true;
						baseValues[i][j] = (float) (sums[i][j] / weights[i][j]);
						// The ratio is 0 when sumsA is zero, as for bins fed only by
						// world-location samples.
						baseRatios[i][j] = sumsA[i][j] != 0 ? (float) (sumsB[i][j] / sumsA[i][j]) : 0f;
						filled.add(new int[] {i, j});
					}
				}
			}
			// With no samples at all, values and ratios are left as they were.
			if (filled.isEmpty()) return;
			// reach is the half-width of the square search window, and reach2 limits it to a
			// circle. A radius of 2.5 scans 3 bins each way and accepts d2 up to 6.25.
			int reach = radius > 0 ? (int) Math.ceil(radius) : Math.max(ni, nc);
			double reach2 = radius > 0 ? radius * radius : Double.MAX_VALUE;
			for (int i = 0; i < ni; i++) {
				for (int j = 0; j < nc; j++) {
					if (known[i][j]) {
						values[i][j] = baseValues[i][j];
						ratios[i][j] = baseRatios[i][j];
						continue;
					}
					double sw = 0, sv = 0, sr = 0;
					double nearest = Double.MAX_VALUE;
					int ni0 = -1, nj0 = -1;
					for (int ii = Math.max(0, i - reach); ii <= Math.min(ni - 1, i + reach); ii++) {
						for (int jj = Math.max(0, j - reach); jj <= Math.min(nc - 1, j + reach); jj++) {
							if (!known[ii][jj]) continue;
							// Distance is in bin indexes, not world units, so unequal inline and
							// crossline bin sizes are ignored.
							double d2 = (ii - i) * (ii - i) + (jj - j) * (jj - j);
							if (d2 > reach2) continue;
							// d2 is never 0 here, because the centre bin is empty and is skipped
							// above.
							double w = 1.0 / d2;
							sw += w;
							sv += w * baseValues[ii][jj];
							sr += w * baseRatios[ii][jj];
						}
					}
					if (sw > 0) {
						values[i][j] = (float) (sv / sw);
						ratios[i][j] = (float) (sr / sw);
						continue;
					}
					if (!fillAll) continue;
					// Scans every filled bin. On a tie, the first in inline-then-crossline order
					// wins.
					for (int[] p : filled) {
						double d2 = (p[0] - i) * (p[0] - i) + (p[1] - j) * (p[1] - j);
						if (d2 < nearest) { nearest = d2; ni0 = p[0]; nj0 = p[1]; }
					}
					if (ni0 >= 0) {
						values[i][j] = baseValues[ni0][nj0];
						ratios[i][j] = baseRatios[ni0][nj0];
					}
				}
			}
			dirty = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Interpolates all bins from the samples, then smooths them with the specified passes. */
	public void solve(int smoothingPasses)
	{
		// Always uses fillAll, so no bin is left without a value when any bin has samples.
		interpolate(fillDistance, true);
		// Each pass is a 3 x 3 box on values and ratios.
		for (int p = 0; p < smoothingPasses; p++) smooth(1);
	}

	/** Solves the grid with the specified order of smoothing passes. */
	public void setOrder(int order)
	{
		// Solves immediately. The order is not stored.
		solve(order);
	}

	/** Box smoothing of values and ratios over (2 halfSize + 1) bins. */
	public void smooth(int halfSize)
	{
		try {
			// A halfSize below 1 does nothing.
			if (values == null || values.length == 0 || values[0].length == 0 || halfSize < 1) return;
			GridSmoother smoother = new GridSmoother();
			smoother.smooth(values, halfSize);
			smoother.smooth(ratios, halfSize);
			dirty = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void applyGain(double gain)
	{
		if (values == null) return;
		for (float[] row : values)
			for (int j = 0; j < row.length; j++) row[j] *= gain;
		dirty = true;
	}

	/** Limits the values to [min, max]. */
	public void clip(float min, float max, PolygonUsage usage, Object polygon)
	{
		if (values == null) return;
		for (float[] row : values)
			for (int j = 0; j < row.length; j++) row[j] = Math.max(min, Math.min(max, row[j]));
		dirty = true;
	}

	// ---------- sampling ----------

	/** Value of the bin holding the world location; outside the grid, the nearest edge bin. */
	public float valueAt(double worldX, double worldY)
	{
		// Returns 0 when there are no bins.
		if (values == null || values.length == 0 || values[0].length == 0) return 0f;
		setWorldLocation(worldX, worldY);
		// Clamping makes locations outside the grid read the nearest edge bin.
		int i = Math.max(0, Math.min(values.length - 1, indexX));
		int j = Math.max(0, Math.min(values[0].length - 1, indexY));
		return values[i][j];
	}

	public float getValue(double worldX, double worldY) { return valueAt(worldX, worldY); }
	public float sample(double worldX, double worldY) { return valueAt(worldX, worldY); }
	public double evaluate(double worldX, double worldY) { return valueAt(worldX, worldY); }

	/** Lowest and highest value of the bins, as of the last updateRange. */
	public float minValue = 0f;
	public float maxValue = 0f;

	/** Recomputes minValue and maxValue and marks the layer for repainting. */
	public void updateRange(int layerIndex)
	{
		if (values == null) return;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (float[] row : values)
			for (float v : row) { min = Math.min(min, v); max = Math.max(max, v); }
		// With no bins, min stays above max and the old range is kept. Math.min and Math.max
		// propagate NaN, so a single NaN bin also keeps the old range.
		if (min <= max) { minValue = min; maxValue = max; }
		dirty = true;
	}

	/** Marks the painted layers for repainting. */
	public void updateLayers()
	{
		dirty = true;
		generatorChanged = false;
	}

	// ---------- painting ----------

	@Override
	public boolean isActive(int layerIndex) { return visible; }

	@Override
	public int maxLevel(int layerIndex) { return 0; }

	@Override
	public void setup(PaintContext context) { }

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try {
			// Only pass 0 draws.
			if (!visible || context.pass != 0) return;
			int ni = numInline();
			int nc = numCrossline();
			if (ni < 1 || nc < 1) return;
			ViewTransform v = context.transform;
			Graphics2D g = context.graphics;
			ColorScale colors = context.colorScale;
			double sx = v.getScaleX(), bx = v.getOffsetX();
			double sy = v.getScaleY(), by = v.getOffsetY();
			// Draws just the outline when the arrays do not match the geometry, so stale arrays
			// are never indexed.
			if (outlineOnly || values == null || !sized()) {
				g.setColor(Color.GRAY);
				// The half-bin margins make the outline enclose whole cells, not just the outer
				// bin centers.
				g.drawPolygon(cellPolygon(inlineMin() - 0.5, crosslineMin() - 0.5, inlineMax() + 0.5, crosslineMax() + 0.5, sx, bx, sy, by));
				dirty = false;
				return;
			}
			for (int i = 0; i < ni; i++) {
				for (int j = 0; j < nc; j++) {
					float value = values[i][j];
					Color c = Color.GRAY;
					if (colored && colors != null) {
						// Values outside the color range are not drawn, so that cell stays
						// transparent.
						if (!colors.isInRange(value)) continue;
						double min = colors.getRangeMin(), max = colors.getRangeMax();
						int n = colors.getColorCount();
						// Maps linearly to a color index. min 0, max 10, 256 colors and value 5
						// give (int) (0.5 * 255) = 127. A flat range uses color 0.
						int index = max > min ? (int) ((value - min) / (max - min) * (n - 1)) : 0;
						c = colors.getColor(Math.max(0, Math.min(n - 1, index)));
					}
					g.setColor(c);
					// Bin (i, j) is centered on inline inlineMin + i and crossline crosslineMin +
					// j, and spans half a bin each way.
					double il = inlineMin() + i, xl = crosslineMin() + j;
					g.fillPolygon(cellPolygon(il - 0.5, xl - 0.5, il + 0.5, xl + 0.5, sx, bx, sy, by));
				}
			}
			dirty = false;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected Polygon cellPolygon(double il0, double xl0, double il1, double xl1, double sx, double bx, double sy, double by)
	{
		Polygon p = new Polygon();
		double[][] corners = {{il0, xl0}, {il1, xl0}, {il1, xl1}, {il0, xl1}};
		for (double[] c : corners) {
			double x = getWorldX(c[0], c[1]);
			double y = getWorldY(c[0], c[1]);
			// Screen coordinate = scale * world + offset, truncated to int.
			p.addPoint((int) (sx * x + bx), (int) (sy * y + by));
		}
		return p;
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		try {
			if (numInline() < 1 || numCrossline() < 1) return;
			// The corners lie half a bin beyond the outer centers, so the ranges cover whole
			// cells.
			double[] il = {inlineMin() - 0.5, inlineMax() + 0.5};
			double[] xl = {crosslineMin() - 0.5, crosslineMax() + 0.5};
			for (double a : il) {
				for (double b : xl) {
					xRange.expandRange(getWorldX(a, b));
					yRange.expandRange(getWorldY(a, b));
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex)
	{
		try {
			if (values == null) return;
			for (float[] row : values)
				for (float value : row) range.expandRange(value);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
