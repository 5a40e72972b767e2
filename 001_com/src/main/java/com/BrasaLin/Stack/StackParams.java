package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Display ranges of a velocity analysis on the gather of a stack model: the time range (y) of
 * the gather's traces, the velocity range (x) scanned, and the sampling of the velocity profile.
 * It paints the semblance of the scan: for each velocity the gather is NMO-corrected, and the
 * semblance over a window of samples at each time is drawn in the colours of the chart's scale.
 */
public class StackParams extends Settings implements Paintable
{
	protected StackViewModel model;
	protected double minX = 300.0;
	protected double maxX = 6000.0;
	protected double minY = 0.0;
	protected double maxY = 1000.0;
	protected int velocityCount = 100;
	protected float profileMaxY = 1000.0f;
	protected int profileSampleCount = 100;
	protected float damping = 1.0f;
	/** Semblance of the scan, [time sample][velocity], 0 to 1. */
	protected float[][] semblance = null;
	/** Half length (samples) of the semblance window. */
	protected int windowHalfLength = 2;

	public StackParams(StackViewModel model)
	{
		this.model = model;
	}

	@Override
	public void setVelocityRange(double min, double max) { super.setVelocityRange(min, max); minX = min; maxX = max; }

	/**
	 * Takes the time range of the model's gather and sets the scan: velocityCount velocities, and
	 * a profile sample every timeStep (ms). The damping of the profile curve is the inverse of the
	 * number of live traces.
	 */
	public void compute(int velocityCount, double timeStep)
	{
		// At least 2, so the step (velocityCount - 1) in scan and paint never divides by zero.
		this.velocityCount = Math.max(2, velocityCount);
		Ensemble e = model == null ? null : model.getEnsemble();
		int live = 0;
		if (e != null && e.traceCount() > 0)
		{
			double first = Double.MAX_VALUE, last = -Double.MAX_VALUE;
			for (int t = 0; t < e.traceCount(); t++)
			{
				FloatArrayWrapper d = e.trace(t).data();
				if (d == null || d.length() < 1) continue;
				live++;
				first = Math.min(first, d.getFirstSampleCoord_WithShifts());
				last = Math.max(last, d.getLastSampleCoord_WithShifts());
			}
			// With no live trace the previous time range is kept.
			if (live > 0) { minY = first; maxY = last; }
		}
		profileMaxY = (float) maxY;
		// Number of samples in the range, both ends included. For example, 0 to 1000 every 4 ms
		// gives 250 + 1 = 251. The step is floored at 1e-6 to avoid dividing by zero.
		profileSampleCount = Math.max(2, (int) ((maxY - minY) / Math.max(timeStep, 1.0e-6)) + 1);
		// For example, 40 live traces give a damping of 0.025.
		damping = live > 0 ? 1.0f / live : 1.0f;
		// Null when nothing is live, which makes isActive false so nothing is painted.
		semblance = live > 0 ? scan(e, timeStep) : null;
	}

	/** The semblance of the gather for each scanned velocity and profile sample. */
	protected float[][] scan(Ensemble e, double timeStep)
	{
		try
		{
			int n = profileSampleCount;
			// Indexed [time sample][velocity]. Cells stay 0 for velocities with no usable trace.
			float[][] result = new float[n][velocityCount];
			float[] velocities = new float[n];
			for (int k = 0; k < velocityCount; k++)
			{
				// Velocities run evenly from minX at k = 0 to maxX at k = velocityCount - 1.
				float v = (float) (minX + (maxX - minX) * k / (velocityCount - 1));
				java.util.Arrays.fill(velocities, v);
				double[] sum = new double[n];
				double[] energy = new double[n];
				int traces = 0;
				for (int t = 0; t < e.traceCount(); t++)
				{
					EnsembleTrace trace = e.trace(t);
					if (trace.data() == null || trace.data().length() < 1 || Ensemble.isKilled(trace)) continue;
					// A stretch limit of 1000 percent mutes only samples stretched more than 11
					// times. Output sample i is at time minY + i * timeStep.
					float[] c = StackViewModel.correct(trace.data(), StackViewModel.offsetOf(trace), velocities, minY, timeStep, 1000.0);
					for (int i = 0; i < n; i++) { sum[i] += c[i]; energy[i] += c[i] * c[i]; }
					traces++;
				}
				if (traces < 1) continue;
				for (int i = 0; i < n; i++)
				{
					double numerator = 0.0, denominator = 0.0;
					for (int j = Math.max(0, i - windowHalfLength); j <= Math.min(n - 1, i + windowHalfLength); j++)
					{
						numerator += sum[j] * sum[j];
						denominator += energy[j];
					}
					// Semblance = sum of squared stack / (traces * sum of energy) over the window,
					// which lies between 0 and 1. For example, N identical traces of amplitude a
					// give N²a² / (N * N a²) = 1.
					result[i][k] = denominator > 0.0 ? (float) (numerator / (traces * denominator)) : 0.0f;
				}
			}
			return result;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
	}

	public double getMinX() { return minX; }
	public double getMaxX() { return maxX; }
	public double getMinY() { return minY; }
	public double getMaxY() { return maxY; }
	public int getVelocityCount() { return velocityCount; }
	public float getProfileMaxY() { return profileMaxY; }
	public int getProfileSampleCount() { return profileSampleCount; }
	public float getDamping() { return damping; }

	public float[][] getSemblance() { return semblance; }

	// ---------- painting ----------

	@Override
	public boolean isActive(int layerIndex) { return semblance != null; }

	@Override
	public int maxLevel(int layerIndex) { return 0; }

	@Override
	public void setup(PaintContext context) { }

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try
		{
			float[][] values = semblance;
			if (values == null || values.length < 1) return;
			ViewTransform v = context.transform;
			Graphics2D g = context.graphics;
			int n = values.length;
			// Cell widths are one scan step. The Math.max guards keep a single row or column from
			// dividing by zero.
			double dx = (maxX - minX) / Math.max(1, velocityCount - 1);
			double dy = (maxY - minY) / Math.max(1, n - 1);
			for (int i = 0; i < n; i++)
			{
				double y = minY + i * dy;
				// Each cell reaches half a step either side of its sample, so neighbouring cells
				// meet.
				int py0 = (int) (v.getYScale() * (y - 0.5 * dy) + v.getYOffset());
				int py1 = (int) (v.getYScale() * (y + 0.5 * dy) + v.getYOffset());
				for (int k = 0; k < values[i].length; k++)
				{
					double x = minX + k * dx;
					int px0 = (int) (v.getXScale() * (x - 0.5 * dx) + v.getXOffset());
					int px1 = (int) (v.getXScale() * (x + 0.5 * dx) + v.getXOffset());
					g.setColor(colorOf(context, values[i][k]));
					// min and abs keep the rectangle valid when a scale is negative (a flipped
					// axis). The +1 covers gaps left by truncation.
					g.fillRect(Math.min(px0, px1), Math.min(py0, py1), Math.abs(px1 - px0) + 1, Math.abs(py1 - py0) + 1);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// the colour of a semblance value (0 to 1): the chart's colour scale, or a grey scale
	protected static Color colorOf(PaintContext context, float value)
	{
		float f = Math.max(0.0f, Math.min(1.0f, value));
		// Maps 0..1 onto the scale's indices. For example, with 256 colours a value of 0.5 gives
		// round(127.5) = 128.
		if (context.colorScale != null && context.colorScale.getColorCount() > 0)
			return context.colorScale.getColor(Math.round(f * (context.colorScale.getColorCount() - 1)));
		// Without a scale, 0 is white and 1 is black.
		int grey = Math.round(255 * (1.0f - f));
		return new Color(grey, grey, grey);
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		xRange.expandRange(minX);
		xRange.expandRange(maxX);
		yRange.expandRange(minY);
		yRange.expandRange(maxY);
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex)
	{
		// Only the velocity (x) range is reported here.
		range.expandRange(minX);
		range.expandRange(maxX);
	}
}
