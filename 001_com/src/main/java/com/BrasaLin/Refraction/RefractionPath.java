package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Refraction time-distance curves placed on the map. Each refract holds, at its location, the picked
 * points (offset, time in ms) and the first-arrival curve computed from them: the lower envelope of
 * straight refraction branches through the points (or one constant-velocity line). getTime() gives
 * the time at an offset from the nearest refract's curve. As a Paintable it draws the refract
 * locations (PathMode/PaintMode Map) or the selected curve and its points (Branch).
 */
public class RefractionPath implements Paintable
{
	public enum PathMode
	{
		Map, Branch
	}

	public enum PaintMode
	{
		Map, Branch
	}

	/**
	 * Written as the first int of every file; loadFile() reads nothing from a file that starts
	 * with any other value.
	 */
	protected static final int FILE_VERSION = 1000;
	/**
	 * 101 samples give 100 steps, so sample k lies at k/100 of maxOffset: 10-unit steps for a
	 * maxOffset of 1000.
	 */
	protected static final int CURVE_SAMPLES = 101;

	/** One location with its picks and its curve. */
	public static class Refract
	{
		public double x;
		public double y;
		public int inline;
		public int crossline;
		/** Picked offsets and times (ms). */
		public float[] offsets = new float[0];
		public float[] times = new float[0];
		/** Branch velocities and intercept times (ms) of the fitted curve, null until computed. */
		public float[] values = null;
		public float[] intercepts = null;
		/** The curve: times (ms) at offsets 0 .. maxOffset in CURVE_SAMPLES steps, null until computed. */
		public float[] curve = null;
		public double maxOffset = 0.0;

		/**
		 * Interpolates linearly between curve samples and ignores the sign of the offset. With no
		 * curve the result is 0.
		 */
		public double timeAt(double offset)
		{
			if (curve == null || curve.length < 2 || maxOffset <= 0.0) return 0.0;
			double f = Math.abs(offset) / maxOffset * (curve.length - 1);
			// Past maxOffset the slope of the last sample step is extended; with 101 samples over
			// 1000, offset 1050 is 5 steps past the last sample.
			if (f >= curve.length - 1)
			{
				double slope = (curve[curve.length - 1] - curve[curve.length - 2]);
				return curve[curve.length - 1] + slope * (f - (curve.length - 1));
			}
			// Here f < length - 1, so i + 1 stays inside the curve.
			int i = (int) f;
			f -= i;
			return (1.0 - f) * curve[i] + f * curve[i + 1];
		}
	}

	protected ArrayList<Refract> refracts = new ArrayList<Refract>();

	/** Current picks (offset, time) of the selected refract. */
	public float[] xs = new float[0];
	public float[] ys = new float[0];
	public Refract selected = null;
	public Refract currentRefract = null;

	public float[] controlXs = new float[0];
	public float[] controlYs = new float[0];
	public boolean hasControlPoints = false;

	public boolean active = true;
	public double range = 40.0;
	public boolean useRange = false;
	public boolean useVelocity = false;
	public boolean useTravelTime = false;
	public boolean constantVelocityMode = false;
	public boolean rayTraceMode = false;
	public double velocity = 2000.0;
	public Point2D.Double origin = new Point2D.Double();
	public Color color = Color.BLUE;

	protected ParameterTree parameters = null;
	protected String fileName = null;

	public RefractionPath()
	{
	}

	/** Takes the model parameters (a ParameterTree) that the panels share. */
	public void initialize(Object source)
	{
		// Any other source keeps the previous parameters.
		if (source instanceof ParameterTree) parameters = (ParameterTree) source;
		reset();
	}

	public void reload(Object source)
	{
		if (source instanceof ParameterTree) parameters = (ParameterTree) source;
		// Re-reads the file last loaded or saved; nothing happens when there is none.
		if (fileName != null) loadFile(fileName);
	}

	public ParameterTree getParameters() { return parameters; }
	public ArrayList<Refract> getRefracts() { return refracts; }

	/** Drops all refracts. */
	public void clear()
	{
		refracts.clear();
		selected = null;
		currentRefract = null;
		xs = new float[0];
		ys = new float[0];
	}

	/** Drops the picks and the curve of the selected refract. */
	public void reset()
	{
		xs = new float[0];
		ys = new float[0];
		hasControlPoints = false;
		controlXs = new float[0];
		controlYs = new float[0];
		if (selected != null)
		{
			selected.offsets = new float[0];
			selected.times = new float[0];
			selected.values = null;
			selected.curve = null;
		}
		// A distinct current refract loses only its curve; its picks stay.
		if (currentRefract != null && currentRefract != selected)
		{
			currentRefract.values = null;
			currentRefract.curve = null;
		}
	}

	protected Refract nearest(double x, double y, boolean withinRange)
	{
		Refract best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Refract r : refracts)
		{
			double d = Math.hypot(r.x - x, r.y - y);
			if (d < bestDistance) { bestDistance = d; best = r; }
		}
		// Ties keep the earlier refract. On an empty list the result is null either way.
		if (withinRange && bestDistance > range) return null;
		return best;
	}

	/** Selects the refract at a location, made when there is none within range. */
	protected Refract locate(double x, double y)
	{
		Refract r = nearest(x, y, true);
		if (r == null)
		{
			r = new Refract();
			r.x = x;
			r.y = y;
			refracts.add(r);
		}
		selected = r;
		currentRefract = r;
		// xs and ys are copies, so editing them leaves the refract unchanged until setPoints().
		xs = r.offsets.clone();
		ys = r.times.clone();
		return r;
	}

	public void setLocation(double x, double y)
	{
		locate(x, y);
	}

	public void setLocation(int inline, int crossline, double x, double y)
	{
		Refract r = locate(x, y);
		r.inline = inline;
		r.crossline = crossline;
	}

	/** Selects the refract at the world position (screen position kept for the callers' handlers). */
	public void pickLocation(int screenX, int screenY, double worldX, double worldY)
	{
		locate(worldX, worldY);
	}

	public void setCenter(double x, double y, double radius)
	{
		origin.x = x;
		origin.y = y;
		// A non-positive radius keeps the previous range.
		if (radius > 0.0) range = radius;
		locate(x, y);
	}

	/** Drops the refract nearest to a position. */
	public void removePoint(double x, double y)
	{
		// Range is ignored here: the nearest refract is removed however far away it is.
		Refract r = nearest(x, y, false);
		if (r == null) return;
		refracts.remove(r);
		if (selected == r) selected = null;
		if (currentRefract == r) currentRefract = null;
	}

	public void resetAt(double x, double y)
	{
		removePoint(x, y);
		currentRefract = null;
	}

	/** Number of refracts; with computedOnly only those with a curve. */
	public int countPoints(boolean computedOnly)
	{
		int n = 0;
		for (Refract r : refracts) if (!computedOnly || r.curve != null) n++;
		return n;
	}

	/** Picks (offset, time ms) of the selected refract. */
	public void setPoints(int count, float[] offsets, float[] times)
	{
		// Count is clamped to 0 .. the shorter array, so a negative count gives no picks.
		int n = Math.max(0, Math.min(count, Math.min(offsets.length, times.length)));
		xs = Arrays.copyOf(offsets, n);
		ys = Arrays.copyOf(times, n);
		if (selected != null)
		{
			// The refract gets its own copy, so later changes to xs and ys do not reach it.
			selected.offsets = xs.clone();
			selected.times = ys.clone();
		}
	}

	public void setControlPoints(int count, float[] offsets, float[] times)
	{
		int n = Math.max(0, Math.min(count, Math.min(offsets.length, times.length)));
		controlXs = Arrays.copyOf(offsets, n);
		controlYs = Arrays.copyOf(times, n);
		hasControlPoints = n > 0;
		if (currentRefract != null)
		{
			// Control points also replace the current refract's picks.
			currentRefract.offsets = controlXs.clone();
			currentRefract.times = controlYs.clone();
		}
	}

	/** Depth samples (e.g. of a moveout trend) for the selected refract: kept as its picks. */
	public void setSamples(int count, float[] depths, float[] values)
	{
		setPoints(count, depths, values);
		compute();
	}

	/** Computes the curve of the selected refract from its picks. */
	public void compute()
	{
		if (selected != null) fit(selected, constantVelocityMode);
	}

	/** Computes the curve of the current refract from the control points. */
	public void recompute()
	{
		if (currentRefract == null) return;
		if (hasControlPoints)
		{
			currentRefract.offsets = controlXs.clone();
			currentRefract.times = controlYs.clone();
		}
		fit(currentRefract, constantVelocityMode);
	}

	/**
	 * Fits the refraction branches: the picks sorted by offset, each consecutive pair gives a branch
	 * (velocity from its slope, intercept time at zero offset); the curve is their lower envelope,
	 * with the direct branch through the origin. In constant-velocity mode the curve is offset / velocity.
	 */
	protected void fit(Refract r, boolean constant)
	{
		try
		{
			// With arrays of unequal length only the paired entries are used.
			int n = Math.min(r.offsets.length, r.times.length);
			double maxOffset = 0.0;
			for (int i = 0; i < n; i++) maxOffset = Math.max(maxOffset, Math.abs(r.offsets[i]));
			// With no picks or only zero offsets the curve spans range (at least 1), so timeAt()
			// still has a non-zero maxOffset.
			if (maxOffset <= 0.0) maxOffset = Math.max(range, 1.0);
			r.maxOffset = maxOffset;
			r.curve = new float[CURVE_SAMPLES];
			if (constant || n < 1)
			{
				// A non-positive velocity would divide by zero or flip the sign, so 1 is used
				// instead.
				double v = (velocity > 0.0) ? velocity : 1.0;
				r.values = new float[] {(float) v};
				r.intercepts = new float[] {0.0f};
				for (int k = 0; k < CURVE_SAMPLES; k++)
					r.curve[k] = (float) (1000.0 * k * maxOffset / (CURVE_SAMPLES - 1) / v);
				return;
			}
			Integer[] order = new Integer[n];
			for (int i = 0; i < n; i++) order[i] = i;
			// Indices are sorted so offsets and times stay paired; branches are built between
			// neighbours in order of distance.
			Arrays.sort(order, (a, b) -> Float.compare(Math.abs(r.offsets[a]), Math.abs(r.offsets[b])));
			// Slot 0 stays at (0, 0), so the first branch runs from the origin as the direct
			// arrival.
			double[] x = new double[n + 1], t = new double[n + 1];
			for (int i = 0; i < n; i++)
			{
				x[i + 1] = Math.abs(r.offsets[order[i]]);
				t[i + 1] = r.times[order[i]];
			}
			ArrayList<double[]> branches = new ArrayList<double[]>();
			for (int i = 0; i < n; i++)
			{
				double dx = x[i + 1] - x[i], dt = t[i + 1] - t[i];
				// Equal offsets or non-increasing times give no branch. This avoids division by
				// zero and keeps every slope positive.
				if (dx <= 0.0 || dt <= 0.0) continue;
				double slope = dt / dx;
				// Slope is in ms per offset unit, and the intercept is at zero offset; picks (100,
				// 50) and (300, 110) give slope 0.3 and intercept 20.
				branches.add(new double[] {slope, t[i] - slope * x[i]});
			}
			if (branches.isEmpty())
			{
				// With no usable branch the constant-velocity line is used; with constant true
				// this call does not recurse again.
				fit(r, true);
				return;
			}
			r.values = new float[branches.size()];
			r.intercepts = new float[branches.size()];
			for (int b = 0; b < branches.size(); b++)
			{
				// Velocity is in offset units per second, so a slope of 0.5 ms per unit gives
				// 2000.
				r.values[b] = (float) (1000.0 / branches.get(b)[0]);
				r.intercepts[b] = (float) branches.get(b)[1];
			}
			for (int k = 0; k < CURVE_SAMPLES; k++)
			{
				double offset = k * maxOffset / (CURVE_SAMPLES - 1);
				double best = Double.MAX_VALUE;
				// Lower envelope: the earliest branch arrival at this offset.
				for (double[] b : branches) best = Math.min(best, b[1] + b[0] * offset);
				// Branches with negative intercepts can give negative times near zero offset;
				// those are clamped to 0.
				r.curve[k] = (float) Math.max(0.0, best);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Time (ms) at an offset for a location: the curve of the nearest refract (within range when
	 * useRange is set); with no curve, the offset at the constant velocity, or 0 when that is not
	 * wanted (useConstant false).
	 */
	public float getTime(double x, double y, float offset, boolean useConstant)
	{
		try
		{
			Refract best = null;
			double bestDistance = Double.MAX_VALUE;
			for (Refract r : refracts)
			{
				// Refracts without a curve are skipped, so a nearer uncomputed refract does not
				// hide a computed one.
				if (r.curve == null) continue;
				double d = Math.hypot(r.x - x, r.y - y);
				if (d < bestDistance) { bestDistance = d; best = r; }
			}
			if (best != null && (!useRange || bestDistance <= range)) return (float) best.timeAt(offset);
			if (useConstant && velocity > 0.0) return (float) (1000.0 * Math.abs(offset) / velocity);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return 0.0f;
	}

	/** Reads the refracts from a file written by saveFile(). */
	public void loadFile(String fileName)
	{
		try
		{
			this.fileName = fileName;
			// Cleared first, so a missing file or a wrong version leaves no refracts.
			clear();
			if (!Tools_FileSystem.exists_file(fileName)) return;
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			try
			{
				if (file.readInt() != FILE_VERSION) return;
				int count = file.readInt();
				for (int i = 0; i < count; i++)
				{
					Refract r = new Refract();
					r.x = file.readDouble();
					r.y = file.readDouble();
					r.inline = file.readInt();
					r.crossline = file.readInt();
					int n = file.readInt();
					r.offsets = new float[n];
					r.times = new float[n];
					for (int k = 0; k < n; k++)
					{
						r.offsets[k] = file.readFloat();
						r.times[k] = file.readFloat();
					}
					// Only picks are stored, so curves are refit on load, always as branches
					// whatever constantVelocityMode is. Refracts without picks stay without a
					// curve.
					if (n > 0) fit(r, false);
					refracts.add(r);
				}
			}
			finally { file.close(); }
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void saveFile(String fileName)
	{
		try
		{
			this.fileName = fileName;
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			try
			{
				// Opening with "rw" does not shorten an existing file, so without this the old
				// tail would remain after the new data.
				file.setLength(0);
				// Layout (big-endian): version, count, then per refract x, y, inline, crossline,
				// pick count and the (offset, time) float pairs.
				file.writeInt(FILE_VERSION);
				file.writeInt(refracts.size());
				for (Refract r : refracts)
				{
					file.writeDouble(r.x);
					file.writeDouble(r.y);
					file.writeInt(r.inline);
					file.writeInt(r.crossline);
					// The shorter array decides, so loadFile() reads exactly the pairs written.
					int n = Math.min(r.offsets.length, r.times.length);
					file.writeInt(n);
					for (int k = 0; k < n; k++)
					{
						file.writeFloat(r.offsets[k]);
						file.writeFloat(r.times[k]);
					}
				}
			}
			finally { file.close(); }
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Saves into the file last read or written (nothing when there is none). */
	public void save(RefractionContext context)
	{
		if (fileName != null) saveFile(fileName);
	}

	public void readModel(String fileName)
	{
		loadFile(fileName);
	}

	/** Reads picks from a text file, one "offset time" pair a line, as the control points. */
	public void readData(String fileName)
	{
		try
		{
			ArrayList<float[]> pairs = new ArrayList<float[]>();
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					// Fields are split on whitespace, commas or semicolons, and extra fields are
					// ignored. Blank lines and lines with one field are skipped.
					String[] parts = line.trim().split("[\\s,;]+");
					if (parts.length < 2) continue;
					// A line whose first two fields are not numbers is skipped rather than ending
					// the read.
					try { pairs.add(new float[] {Float.parseFloat(parts[0]), Float.parseFloat(parts[1])}); }
					catch (NumberFormatException nfe) { continue; }
				}
			}
			finally { reader.close(); }
			float[] o = new float[pairs.size()], t = new float[pairs.size()];
			for (int i = 0; i < o.length; i++) { o[i] = pairs.get(i)[0]; t[i] = pairs.get(i)[1]; }
			setControlPoints(o.length, o, t);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// ---------- Paintable ----------

	@Override
	public boolean isActive(int layerIndex) { return active; }

	@Override
	public int maxLevel(int layerIndex) { return 0; }

	@Override
	public void setup(PaintContext context) {}

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try
		{
			// Everything is drawn in pass 0 only.
			if (!active || context.pass != 0) return;
			ViewTransform t = context.transform;
			Graphics2D g = context.graphics;
			double sx = t.getScaleX(), ox = t.getOffsetX(), sy = t.getScaleY(), oy = t.getOffsetY();
			// Layer index 0 (Map) draws the locations; any other index draws the curve view.
			if (layerIndex == PathMode.Map.ordinal())
			{
				for (Refract r : refracts)
				{
					int px = (int) (sx * r.x + ox), py = (int) (sy * r.y + oy);
					g.setColor((r.curve != null) ? Color.GREEN : Color.GRAY);
					g.fillOval(px - 5, py - 5, 10, 10);
					if (r == selected || r == currentRefract)
					{
						g.setColor(Color.RED);
						g.drawOval(px - 7, py - 7, 14, 14);
					}
				}
				return;
			}
			// The current refract takes precedence over the selected one.
			Refract r = (currentRefract != null) ? currentRefract : selected;
			if (r == null) return;
			g.setStroke(new BasicStroke(2.0f));
			g.setColor(color);
			if (r.curve != null)
			{
				for (int k = 1; k < r.curve.length; k++)
				{
					double x0 = (k - 1) * r.maxOffset / (r.curve.length - 1), x1 = k * r.maxOffset / (r.curve.length - 1);
					// In the curve view x is offset and y is time in ms, both passed through the
					// view transform.
					g.drawLine((int) (sx * x0 + ox), (int) (sy * r.curve[k - 1] + oy), (int) (sx * x1 + ox), (int) (sy * r.curve[k] + oy));
				}
			}
			g.setColor(Color.RED);
			for (int k = 0; k < r.offsets.length && k < r.times.length; k++)
			{
				int px = (int) (sx * r.offsets[k] + ox), py = (int) (sy * r.times[k] + oy);
				g.drawRect(px - 3, py - 3, 6, 6);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		try
		{
			if (layerIndex == PathMode.Map.ordinal())
			{
				for (Refract r : refracts) { xRange.expandRange(r.x); yRange.expandRange(r.y); }
				return;
			}
			Refract r = (currentRefract != null) ? currentRefract : selected;
			if (r == null) return;
			for (int k = 0; k < r.offsets.length && k < r.times.length; k++)
			{
				xRange.expandRange(r.offsets[k]);
				yRange.expandRange(r.times[k]);
			}
			if (r.curve != null)
			{
				xRange.expandRange(0.0);
				xRange.expandRange(r.maxOffset);
				// Every slope is positive and times are clamped at 0, so the curve never
				// decreases; its first and last samples bound it.
				yRange.expandRange(r.curve[0]);
				yRange.expandRange(r.curve[r.curve.length - 1]);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex)
	{
		// The single range receives only the x extents; the y extents go into a range that is then
		// dropped.
		Range_Double other = new Range_Double();
		accumulateRanges(range, other, layerIndex);
	}
}
