/*
 * Holds every station's semblance panel in memory and mirrors it in a binary file. The layout is
 * three ints (stations, velocities, samples), then four floats (minimum and maximum velocity,
 * start time, interval), then the values with station outermost and sample innermost. The
 * constructor and refresh load the file only when it exists, and save rewrites it whole. allocate
 * must run before setValue, since it replaces the array. pickAt and paint both map grid indices to
 * velocity and time the same way: velocity is minVelocity + index * velocityStep(), and time is
 * startTime + index * sampleInterval.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

/**
 * Semblance panels of the stations of a line: for each station, semblance values over
 * velocityCount velocities (minVelocity to maxVelocity) and sampleCount times (startTime, every
 * sampleInterval), kept in a file. pickAt finds the semblance maximum near a point of a panel;
 * the panel of station s paints in layer startIndex + s (velocity on x, time on y).
 */
public class SemblancePicker implements Paintable
{
	protected String path;
	protected int stationCount = 0;
	protected int velocityCount = 0;
	protected int sampleCount = 0;
	protected float minVelocity = 0;
	protected float maxVelocity = 0;
	protected float startTime = 0;
	protected float sampleInterval = 4;
	/**
	 * Indexed as [station][velocityIndex][sample], the same order read and save walk the file.
	 */
	protected float[][][] values = new float[0][0][0];
	/**
	 * Set only by allocate; isValid also requires at least one station, so an empty grid still
	 * counts as unusable.
	 */
	protected boolean valid = false;

	/** First layer index of the panels. */
	public int startIndex = 0;
	/** Point found by the last pickAt: velocity and time. */
	public double pickX;
	public double pickY;
	/** Half size (samples and velocities) of the search window of pickAt. */
	public int searchRadius = 5;

	public SemblancePicker(String path)
	{
		this.path = path;
		// A missing file leaves the empty default grid; a read failure is only reported to
		// ExceptionMonitor.
		try { if (Tools_FileSystem.exists_file(path)) read(); }
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Sets the panels' dimensions (all values zero). */
	public void allocate(int stationCount, int velocityCount, float minVelocity, float maxVelocity,
			int sampleCount, float startTime, float sampleInterval)
	{
		// Station count may drop to zero, which keeps isValid false. Velocity and sample counts
		// stay at least 1 so the inner arrays and the end time are defined.
		this.stationCount = Math.max(0, stationCount);
		this.velocityCount = Math.max(1, velocityCount);
		this.sampleCount = Math.max(1, sampleCount);
		this.minVelocity = minVelocity;
		this.maxVelocity = maxVelocity;
		this.startTime = startTime;
		this.sampleInterval = sampleInterval;
		// Previous values are discarded; every cell starts at zero.
		values = new float[this.stationCount][this.velocityCount][this.sampleCount];
		valid = true;
	}

	public void setValue(int station, int velocityIndex, int sample, float value) { values[station][velocityIndex][sample] = value; }

	public float getValue(int station, int velocityIndex, int sample) { return values[station][velocityIndex][sample]; }

	public void read() throws Exception
	{
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try
		{
			int stations = file.readInt();
			int velocities = file.readInt();
			int samples = file.readInt();
			float vMin = file.readFloat(), vMax = file.readFloat(), t0 = file.readFloat(), dt = file.readFloat();
			// Dimensions come from the file header, and the loops below use the clamped counts
			// that allocate stored.
			allocate(stations, velocities, vMin, vMax, samples, t0, dt);
			for (int s = 0; s < stationCount; s++)
				for (int v = 0; v < velocityCount; v++)
					for (int i = 0; i < sampleCount; i++)
						values[s][v][i] = file.readFloat();
		}
		finally { file.close(); }
	}

	public void save() throws Exception
	{
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		try
		{
			// Truncation keeps bytes of an earlier, larger grid from trailing the new data.
			file.setLength(0);
			file.writeInt(stationCount);
			file.writeInt(velocityCount);
			file.writeInt(sampleCount);
			file.writeFloat(minVelocity);
			file.writeFloat(maxVelocity);
			file.writeFloat(startTime);
			file.writeFloat(sampleInterval);
			for (int s = 0; s < stationCount; s++)
				for (int v = 0; v < velocityCount; v++)
					for (int i = 0; i < sampleCount; i++)
						file.writeFloat(values[s][v][i]);
		}
		finally { file.close(); }
	}

	/** Reads the panels again from the file. */
	public void refresh()
	{
		try { if (Tools_FileSystem.exists_file(path)) read(); }
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public boolean isValid() { return valid && stationCount > 0; }
	public boolean isReady() { return isValid(); }
	public int getStationCount() { return stationCount; }
	public int getSampleCount() { return sampleCount; }
	public int getVelocityCount() { return velocityCount; }
	public double getStartTime() { return startTime; }
	/**
	 * The last sample's time, e.g. start 0, interval 4 and 251 samples give 1000.
	 */
	public double getEndTime() { return startTime + (sampleCount - 1) * sampleInterval; }
	public double getStart() { return getStartTime(); }
	public double getEnd() { return getEndTime(); }
	public double getSampleInterval() { return sampleInterval; }
	public double getMinVelocity() { return minVelocity; }
	public double getMaxVelocity() { return maxVelocity; }
	public double getXMin() { return minVelocity; }
	public double getXMax() { return maxVelocity; }
	public double getYMin() { return getStartTime(); }
	public double getYMax() { return getEndTime(); }

	/**
	 * Spacing of velocity indices, e.g. 1500 to 4500 over 31 velocities gives 100. A single
	 * velocity uses 1.0 to avoid dividing by zero.
	 */
	protected double velocityStep() { return velocityCount > 1 ? (maxVelocity - minVelocity) / (velocityCount - 1) : 1.0; }

	/**
	 * Finds the largest semblance of the station's panel within the search window around the
	 * velocity x and time y; the point is left in pickX, pickY.
	 *
	 * @return false if the station or the point is outside the panels.
	 */
	public boolean pickAt(double x, double y, int station)
	{
		if (!isValid() || station < 0 || station >= stationCount) return false;
		// Nearest grid index, e.g. x = 2160 with minimum 1500 and step 100 gives 6.6, rounded to
		// 7.
		int vc = (int) Math.round((x - minVelocity) / velocityStep());
		int ic = (int) Math.round((y - startTime) / sampleInterval);
		// Only the centre must lie inside the panel; the search window below is clipped to the
		// panel edges.
		if (vc < 0 || vc >= velocityCount || ic < 0 || ic >= sampleCount) return false;
		int bestV = vc, bestI = ic;
		// The centre is the starting best, and only a strictly larger value replaces it. Among
		// equal maxima, the first found in velocity-then-sample order wins.
		float best = values[station][vc][ic];
		for (int v = Math.max(0, vc - searchRadius); v <= Math.min(velocityCount - 1, vc + searchRadius); v++)
			for (int i = Math.max(0, ic - searchRadius); i <= Math.min(sampleCount - 1, ic + searchRadius); i++)
				if (values[station][v][i] > best) { best = values[station][v][i]; bestV = v; bestI = i; }
		// The pick is snapped to the grid point of the maximum, not to the clicked point.
		pickX = minVelocity + bestV * velocityStep();
		pickY = startTime + bestI * sampleInterval;
		return true;
	}

	// ---------- painting ----------

	@Override
	public boolean isActive(int layerIndex) { return isValid(); }

	@Override
	public int maxLevel(int layerIndex) { return 0; }

	@Override
	public void setup(PaintContext context) { }

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try
		{
			// Layer startIndex paints station 0, the next layer station 1, and so on; other layers
			// paint nothing.
			int station = layerIndex - startIndex;
			if (!isValid() || station < 0 || station >= stationCount) return;
			ViewTransform v = context.transform;
			Graphics2D g = context.graphics;
			ColorScale colors = context.colorScale;
			double dv = velocityStep();
			for (int k = 0; k < velocityCount; k++)
			{
				// Each cell spans half a step either side of its grid point, so neighbouring cells
				// meet without overlap.
				double x0 = minVelocity + (k - 0.5) * dv, x1 = x0 + dv;
				int px0 = (int) (v.getScaleX() * x0 + v.getOffsetX()), px1 = (int) (v.getScaleX() * x1 + v.getOffsetX());
				for (int i = 0; i < sampleCount; i++)
				{
					double y0 = startTime + (i - 0.5) * sampleInterval, y1 = y0 + sampleInterval;
					// The y scale can be negative, so py1 may be above py0; the fill below orders
					// the corners with min and abs.
					int py0 = (int) (v.getScaleY() * y0 + v.getOffsetY()), py1 = (int) (v.getScaleY() * y1 + v.getOffsetY());
					float value = values[station][k][i];
					Color c;
					if (colors != null && colors.getColorCount() > 0)
					{
						double min = colors.getRangeMin(), max = colors.getRangeMax();
						int n = colors.getColorCount();
						// The value is mapped linearly onto the colour list, e.g. range 0 to 1
						// with 256 colours puts 0.5 at index 127. A flat range uses the first
						// colour, and out-of-range values are clamped to the ends.
						int index = max > min ? (int) ((value - min) / (max - min) * (n - 1)) : 0;
						c = colors.getColor(Math.max(0, Math.min(n - 1, index)));
					}
					else
					{
						// Without a colour scale, semblance is drawn in grey from black at 0 to
						// white at 1, clamped to that range.
						int level = (int) (255 * Math.max(0, Math.min(1, value)));
						c = new Color(level, level, level);
					}
					g.setColor(c);
					// The extra pixel covers gaps left by truncating each edge to an int.
					g.fillRect(Math.min(px0, px1), Math.min(py0, py1), Math.abs(px1 - px0) + 1, Math.abs(py1 - py0) + 1);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		// The x range covers the velocity extent and the y range the time extent, the same for
		// every layer.
		if (!isValid()) return;
		xRange.expandRange(getXMin());
		xRange.expandRange(getXMax());
		yRange.expandRange(getYMin());
		yRange.expandRange(getYMax());
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex)
	{
		int station = layerIndex - startIndex;
		if (!isValid() || station < 0 || station >= stationCount) return;
		// Unlike accumulateRanges, this gives the spread of semblance values in the one station's
		// panel.
		for (float[] row : values[station])
			for (float value : row) range.expandRange(value);
	}
}
