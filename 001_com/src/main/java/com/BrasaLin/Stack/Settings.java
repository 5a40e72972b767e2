package com.BrasaLin.Stack;

import java.util.ArrayList;

/**
 * A field of picked profiles (e.g. stacking velocities against time) at control stations, with
 * the stack parameters that go with it. At any location the field's profile is the inverse
 * distance weighted mean of the control profiles, sampled at the configured times
 * (first, interval, count).
 */
public class Settings
{
	/** The profile being edited. */
	public ProfileStack profile = null;
	public boolean interactive = false;

	/** Stack parameters. */
	public double minDistance = 0.0;
	public double maxDistance = 0.0;
	public double minVelocity = 0.0;
	public double maxVelocity = 0.0;
	public double minOffset = 0.0;
	public double maxOffset = 0.0;
	public double step = 1.0;
	public double binSize = 25.0;
	public int sampleCount = 100;

	protected ArrayList<ProfileStack> controls = new ArrayList<ProfileStack>();
	protected float first = 0.0f;
	protected float interval = 4.0f;
	protected int count = 100;

	public void setDistanceRange(double min, double max) { minDistance = min; maxDistance = max; }
	public void setVelocityRange(double min, double max) { minVelocity = min; maxVelocity = max; }
	public void setOffsetRange(double min, double max) { minOffset = min; maxOffset = max; }
	public void setSampleCount(int count) { sampleCount = count; }
	public void setStep(double step) { this.step = step; }
	public void setBinSize(double binSize) { this.binSize = binSize; }

	/** Adds a control profile at its station. */
	public void addControl(ProfileStack control) { controls.add(control); }

	public ProfileStack getControl(int index) { return controls.get(index); }

	public void clearControls() { controls.clear(); }

	/** Number of control profiles that hold samples. */
	public int count()
	{
		int n = 0;
		// Counts only controls with samples, which can be fewer than those added.
		for (ProfileStack p : controls) if (p.count() > 0) n++;
		return n;
	}

	public int getCount() { return count(); }

	/** Sets the sampling of the profiles returned: count values from first, every interval. */
	public void setSampling(float first, float interval, int count)
	{
		this.first = first;
		this.interval = interval;
		// The count is at least 1, so sampleAt always returns a non-empty array.
		this.count = Math.max(1, count);
	}

	public void configure(float first, float interval, int count) { setSampling(first, interval, count); }

	public void init(float first, float interval, int count) { setSampling(first, interval, count); }

	/** Weights of the control profiles at a location (inverse squared distance). */
	protected double[] weightsAt(double x, double y)
	{
		double[] w = new double[controls.size()];
		for (int i = 0; i < controls.size(); i++)
		{
			ProfileStack p = controls.get(i);
			// A control without samples keeps weight 0 and never contributes.
			if (p.count() < 1) continue;
			double dx = p.stationX - x, dy = p.stationY - y;
			double d2 = dx * dx + dy * dy;
			// Within 0.001 of a station, that control alone gets weight 1, avoiding division by a
			// near-zero distance. The first such control in list order wins. Example: distances 10
			// and 20 give weights 0.01 and 0.0025, which is 80% and 20%.
			if (d2 < 1.0e-6)
			{
				java.util.Arrays.fill(w, 0.0);
				w[i] = 1.0;
				return w;
			}
			w[i] = 1.0 / d2;
		}
		return w;
	}

	/** The field's value at a location and time (0 without control profiles). */
	public double valueAt(double x, double y, double t)
	{
		double[] w = weightsAt(x, y);
		double sw = 0, sv = 0;
		for (int i = 0; i < w.length; i++)
		{
			if (w[i] == 0) continue;
			sw += w[i];
			sv += w[i] * controls.get(i).valueAt(t);
		}
		// Returns 0 when no control has samples.
		return sw > 0 ? sv / sw : 0.0;
	}

	public double amplitudeAt(double x, double y, double t) { return valueAt(x, y, t); }

	public double velocityAt(double x, double y, double t) { return valueAt(x, y, t); }

	/** The field's profile at a location, at the configured sampling. */
	public float[] sampleAt(double x, double y)
	{
		// A new array every call, so earlier results are never overwritten.
		float[] values = new float[count];
		double[] w = weightsAt(x, y);
		double sw = 0;
		for (double v : w) sw += v;
		// All zeros when no control has samples.
		if (sw <= 0) return values;
		for (int k = 0; k < count; k++)
		{
			double t = first + k * interval;
			double sv = 0;
			for (int i = 0; i < w.length; i++)
				if (w[i] != 0) sv += w[i] * controls.get(i).valueAt(t);
			values[k] = (float) (sv / sw);
		}
		return values;
	}

	public float[] interpolate(double x, double y) { return sampleAt(x, y); }

	public float[] theoreticalTrace(double x, double y) { return sampleAt(x, y); }
}
