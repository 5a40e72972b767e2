package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Data.FloatArrayWrapper;

/**
 * Display ranges of a velocity analysis on the gather of a stack model: the time range (y) of
 * the gather's traces, the velocity range (x) scanned, and the sampling of the velocity profile.
 */
public class StackParams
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

	public StackParams(StackViewModel model)
	{
		this.model = model;
	}

	public void setVelocityRange(double min, double max) { minX = min; maxX = max; }

	/**
	 * Takes the time range of the model's gather and sets the scan: velocityCount velocities, and
	 * a profile sample every timeStep (ms). The damping of the profile curve is the inverse of the
	 * number of live traces.
	 */
	public void compute(int velocityCount, double timeStep)
	{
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
			if (live > 0) { minY = first; maxY = last; }
		}
		profileMaxY = (float) maxY;
		profileSampleCount = Math.max(2, (int) ((maxY - minY) / Math.max(timeStep, 1.0e-6)) + 1);
		damping = live > 0 ? 1.0f / live : 1.0f;
	}

	public double getMinX() { return minX; }
	public double getMaxX() { return maxX; }
	public double getMinY() { return minY; }
	public double getMaxY() { return maxY; }
	public int getVelocityCount() { return velocityCount; }
	public float getProfileMaxY() { return profileMaxY; }
	public int getProfileSampleCount() { return profileSampleCount; }
	public float getDamping() { return damping; }
}
