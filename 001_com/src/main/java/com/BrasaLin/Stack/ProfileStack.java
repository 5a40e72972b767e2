package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A picked profile at one station: samples (x: the picked value, e.g. a velocity; y: the time
 * or depth), kept sorted by y. configure sets a regular sampling of y at which getValues gives
 * the x of the profile, linear between samples and constant beyond them. The profile paints
 * itself as a line through its samples.
 */
public class ProfileStack implements Paintable
{
	/** Kinds of profile charts. */
	public enum ProfileType { Semblance, Velocity, Stack }

	/** One picked sample. */
	public static class ProfileSample
	{
		public float x;
		public float y;
		/** Time or depth of the sample (same as y). */
		public float value;

		public ProfileSample(float x, float y)
		{
			this.x = x;
			this.y = y;
			// value is copied once here; later edits of y do not update it.
			this.value = y;
		}
	}

	public int position = 0;
	public double stationX = 0.0;
	public double stationY = 0.0;
	public int screenX = 0;
	/** Current depth (time) cursor. */
	public float depth = 0.0f;
	public Color color = Color.BLUE;

	protected ArrayList<ProfileSample> samples = new ArrayList<ProfileSample>();
	protected float offset = 0.0f;
	protected float spacing = 4.0f;
	protected float[] values = new float[10];

	public int count() { return samples.size(); }
	public int getCount() { return samples.size(); }
	public int size() { return samples.size(); }

	public ProfileSample getSample(int index) { return samples.get(index); }

	public void reset() { samples.clear(); }

	/** Adds a sample, keeping the samples sorted by y. */
	public void addPoint(double x, double y)
	{
		ProfileSample sample = new ProfileSample((float) x, (float) y);
		int i = 0;
		while (i < samples.size() && samples.get(i).y <= sample.y) i++;
		samples.add(i, sample);
	}

	public void addSample(double x, double y) { addPoint(x, y); }

	/** Removes the sample nearest in y. */
	public void removePointNear(double y)
	{
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < samples.size(); i++)
		{
			double d = Math.abs(samples.get(i).y - y);
			if (d < bestDistance) { bestDistance = d; best = i; }
		}
		// On ties the first sample in y order is removed; with no samples nothing happens.
		if (best >= 0) samples.remove(best);
	}

	public void setDepth(double y) { depth = (float) y; }

	/** Sets the sampling of getValues: count values from offset, every spacing. */
	public void configure(float offset, float spacing, int count)
	{
		this.offset = offset;
		this.spacing = spacing;
		// A count below 1 still gives one value. The array is replaced, so a result of an earlier
		// getValues keeps the old sampling.
		this.values = new float[Math.max(1, count)];
	}

	/** Sets the sampling of getSamples: count values from min to max. */
	public void resample(float min, float max, int count)
	{
		// At least two values, so the divisor count - 1 is never zero. Example: min 0, max 100,
		// count 5 gives spacing 25 and values at 0, 25, 50, 75, 100.
		count = Math.max(2, count);
		configure(min, (max - min) / (count - 1), count);
	}

	/** x of the profile at y: linear between samples, constant beyond them; 0 without samples. */
	public float valueAt(double y)
	{
		int n = samples.size();
		if (n == 0) return 0.0f;
		if (y <= samples.get(0).y) return samples.get(0).x;
		if (y >= samples.get(n - 1).y) return samples.get(n - 1).x;
		for (int i = 1; i < n; i++)
		{
			ProfileSample a = samples.get(i - 1), b = samples.get(i);
			if (y <= b.y)
			{
				double span = b.y - a.y;
				// Two samples at the same y give the earlier one's x instead of dividing by zero.
				double t = span > 0 ? (y - a.y) / span : 0.0;
				return (float) (a.x + t * (b.x - a.x));
			}
		}
		// Reached only when y is NaN, since every comparison above then fails.
		return samples.get(n - 1).x;
	}

	/** The profile at the configured sampling. */
	public float[] getValues()
	{
		// Fills and returns the same internal array each time, so the next call overwrites an
		// earlier result.
		for (int i = 0; i < values.length; i++) values[i] = valueAt(offset + i * spacing);
		return values;
	}

	public float[] getSamples()
	{
		// Returns null, not an array of zeros, when there are no samples.
		if (samples.isEmpty()) return null;
		return getValues();
	}

	/**
	 * Layout: station x and y as doubles, the sample count as an int, then x, y float pairs in y
	 * order.
	 */
	public void write(RandomAccessFile file) throws Exception
	{
		file.writeDouble(stationX);
		file.writeDouble(stationY);
		file.writeInt(samples.size());
		for (ProfileSample s : samples)
		{
			file.writeFloat(s.x);
			file.writeFloat(s.y);
		}
	}

	/**
	 * Samples are taken in file order without re-sorting; the sampling, depth and color are not
	 * read.
	 */
	public void read(RandomAccessFile file) throws Exception
	{
		stationX = file.readDouble();
		stationY = file.readDouble();
		int n = file.readInt();
		samples.clear();
		for (int i = 0; i < n; i++)
		{
			float x = file.readFloat();
			float y = file.readFloat();
			samples.add(new ProfileSample(x, y));
		}
	}

	// ---------- painting ----------

	@Override
	public boolean isActive(int layerIndex) { return true; }

	@Override
	public int maxLevel(int layerIndex) { return 0; }

	@Override
	public void setup(PaintContext context) { }

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try
		{
			if (samples.isEmpty()) return;
			ViewTransform v = context.transform;
			Graphics2D g = context.graphics;
			g.setColor(color);
			int px0 = 0, py0 = 0;
			for (int i = 0; i < samples.size(); i++)
			{
				ProfileSample s = samples.get(i);
				int px = (int) (v.getScaleX() * s.x + v.getOffsetX());
				int py = (int) (v.getScaleY() * s.y + v.getOffsetY());
				// A 5-pixel square centred on the sample, with lines joining consecutive samples
				// in y order.
				g.fillRect(px - 2, py - 2, 5, 5);
				if (i > 0) g.drawLine(px0, py0, px, py);
				px0 = px;
				py0 = py;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		for (ProfileSample s : samples)
		{
			xRange.expandRange(s.x);
			yRange.expandRange(s.y);
		}
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex)
	{
		// Only the picked x values count here; y is left out.
		for (ProfileSample s : samples) range.expandRange(s.x);
	}
}
