package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.Grid;

/**
 * A layered velocity model below the surface: each region reaches down to its depth below the
 * surface (regionDepths, increasing) and has its velocity. evaluate() leaves the velocity at a
 * point (x, y, elevation z) in currentVelocity.
 */
public class VelocityModel
{
	/**
	 * One region of velocity 2000 down to 1000 until setRegions() replaces it.
	 */
	protected float[] regionDepths = new float[] {1000.0f};
	protected float[] regionVelocities = new float[] {2000.0f};
	protected Grid surface = null;
	protected double surfaceElevation = 0.0;

	public double currentVelocity;
	public double currentDepth;
	public int currentRegion;

	public VelocityModel()
	{
	}

	public VelocityModel(float[] regionDepths, float[] regionVelocities)
	{
		setRegions(regionDepths, regionVelocities);
	}

	public void setRegions(float[] regionDepths, float[] regionVelocities)
	{
		int n = Math.min(regionDepths.length, regionVelocities.length);
		// Arrays of different lengths are cut to the shorter; an empty one leaves the model
		// unchanged.
		if (n < 1) return;
		this.regionDepths = java.util.Arrays.copyOf(regionDepths, n);
		this.regionVelocities = java.util.Arrays.copyOf(regionVelocities, n);
	}

	/** The surface that depths are measured from: a grid, or a flat elevation when the grid is null. */
	public void setSurface(Grid surface, double flatElevation)
	{
		this.surface = surface;
		this.surfaceElevation = flatElevation;
	}

	public float[] getRegionDepths() { return regionDepths; }
	public float[] getRegionVelocities() { return regionVelocities; }

	/**
	 * Velocity at (x, y, z), z an elevation.
	 * @param interpolate blend linearly between the velocities of neighbouring regions
	 * @param clamp above the surface use the first region, below the last region its velocity
	 */
	public void evaluate(double x, double y, double z, boolean interpolate, boolean clamp)
	{
		try
		{
			double top = (surface != null) ? surface.valueAt(x, y) : surfaceElevation;
			double depth = top - z;
			// The unclamped depth, negative above the surface.
			currentDepth = depth;
			int n = regionDepths.length;
			if (depth < 0.0 && clamp) depth = 0.0;
			// Depths past the last region take the last region, with or without clamp.
			int region = n - 1;
			for (int i = 0; i < n; i++)
			{
				if (depth <= regionDepths[i]) { region = i; break; }
			}
			currentRegion = region;
			double v = regionVelocities[region];
			if (interpolate && n > 1)
			{
				// Blends linearly between region mid-depths. Regions 10 and 30 with velocities
				// 1000 and 2000 give 1000 down to 5, then 1666.7 at 15, and 2000 at 20.
				double top0 = (region == 0) ? 0.0 : regionDepths[region - 1];
				double base = regionDepths[region];
				double vNext = (region < n - 1) ? regionVelocities[region + 1] : regionVelocities[region];
				double mid = 0.5 * (top0 + base);
				if (depth > mid && region < n - 1)
				{
					double nextMid = 0.5 * (base + regionDepths[region + 1]);
					// Floor on the span keeps equal depths from dividing by zero.
					double f = (depth - mid) / Math.max(1.0e-6, nextMid - mid);
					v = v + Math.min(1.0, f) * (vNext - v);
				}
				else if (depth < mid && region > 0)
				{
					double prevTop = (region == 1) ? 0.0 : regionDepths[region - 2];
					double prevMid = 0.5 * (prevTop + top0);
					double f = (mid - depth) / Math.max(1.0e-6, mid - prevMid);
					v = v + Math.min(1.0, f) * (regionVelocities[region - 1] - v);
				}
			}
			// Never below 1.
			currentVelocity = Math.max(1.0, v);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
