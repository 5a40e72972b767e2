package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * A velocity model made of 1D velocity profiles (velocity against depth) placed on the map.
 * Between the profiles the model is their inverse-distance weighted mean. setDepthSampling()
 * sets the regular depth axis; integrate() leaves the profile at a point, sampled on that axis,
 * in grid.
 */
public class AirVelocity
{
	/** One control profile: its position and its velocities at increasing depths. */
	public static class Profile
	{
		public double x;
		public double y;
		public double[] depths;
		public double[] velocities;
		protected double[] sampled;

		public double velocityAt(double depth)
		{
			// The shorter array sets the count, and an empty profile gives 0.
			int n = Math.min(depths.length, velocities.length);
			if (n < 1) return 0.0;
			// Velocities are held at the end values outside the depth span and linear in between.
			// For example, depths {0, 100} with velocities {300, 500} give 350 at depth 25.
			if (depth <= depths[0]) return velocities[0];
			for (int i = 1; i < n; i++)
			{
				if (depth <= depths[i])
				{
					// The 1e-9 floor keeps a repeated depth from dividing by zero.
					double f = (depth - depths[i - 1]) / Math.max(1.0e-9, depths[i] - depths[i - 1]);
					return velocities[i - 1] + f * (velocities[i] - velocities[i - 1]);
				}
			}
			return velocities[n - 1];
		}
	}

	protected ArrayList<Profile> profiles = new ArrayList<Profile>();
	protected double maxDepth = 1000.0;
	protected double depthStep = 10.0;
	/** Smoothing distance of the inverse-distance weights. */
	public double smoothingDistance = 1000.0;
	/** Velocity used where there is no profile. */
	public double defaultVelocity = 330.0;

	/** The velocities at the sampled depths (index times the depth step), filled by integrate(). */
	public double[] grid = new double[0];

	public AirVelocity()
	{
		setDepthSampling(maxDepth, depthStep);
	}

	public void addProfile(double x, double y, double[] depths, double[] velocities)
	{
		try
		{
			Profile p = new Profile();
			p.x = x;
			p.y = y;
			// Copies the arrays, so later changes by the caller do not alter the profile.
			p.depths = depths.clone();
			p.velocities = velocities.clone();
			profiles.add(p);
			resample(p);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void clearProfiles()
	{
		profiles.clear();
		reset();
	}

	public int getProfileCount() { return profiles.size(); }

	/** Sets the depth axis (0 to maxDepth by depthStep) that integrate() samples on. */
	public void setDepthSampling(double maxDepth, double depthStep)
	{
		try
		{
			this.depthStep = (depthStep > 0.0) ? depthStep : 1.0;
			this.maxDepth = Math.max(this.depthStep, maxDepth);
			// There are samples at 0, step, and so on up to maxDepth: 1000 by 10 gives 101.
			// maxDepth is at least one step, so there are always two or more.
			grid = new double[1 + (int) (this.maxDepth / this.depthStep)];
			java.util.Arrays.fill(grid, defaultVelocity);
			for (Profile p : profiles) resample(p);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected void resample(Profile p)
	{
		int n = 1 + (int) (maxDepth / depthStep);
		p.sampled = new double[n];
		for (int i = 0; i < n; i++) p.sampled[i] = p.velocityAt(i * depthStep);
	}

	/** Fills grid with the velocity profile at (x, y). */
	public void integrate(double x, double y)
	{
		try
		{
			if (profiles.isEmpty())
			{
				java.util.Arrays.fill(grid, defaultVelocity);
				return;
			}
			double[] sum = new double[grid.length];
			double weightSum = 0.0;
			double d2 = smoothingDistance * smoothingDistance;
			for (Profile p : profiles)
			{
				double dx = x - p.x, dy = y - p.y;
				// The weight is (1 / (1 + d²/s²))². It is 1 on a profile and 0.25 at one smoothing
				// distance. It is never zero, so weightSum stays positive.
				double w = 1.0 / (1.0 + (dx * dx + dy * dy) / d2);
				w *= w;
				weightSum += w;
				// The index is clamped so a profile sampled on a shorter axis repeats its deepest
				// value.
				for (int i = 0; i < grid.length; i++) sum[i] += w * p.sampled[Math.min(i, p.sampled.length - 1)];
			}
			for (int i = 0; i < grid.length; i++) grid[i] = sum[i] / weightSum;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Velocities at (x, y) for the layers of a grid: layer z lies depthOffset + z * layerHeight below the top.
	 */
	public void sampleVelocities(double x, double y, double depthOffset, double layerHeight, double[] velocities)
	{
		try
		{
			integrate(x, y);
			for (int z = 0; z < velocities.length; z++)
			{
				double depth = Math.max(0.0, depthOffset + z * layerHeight);
				double f = depth / depthStep;
				int i = (int) f;
				// Depths at or beyond the last sample take the deepest value.
				if (i >= grid.length - 1)
				{
					velocities[z] = grid[grid.length - 1];
					continue;
				}
				f -= i;
				velocities[z] = (1.0 - f) * grid[i] + f * grid[i + 1];
			}
			// grid returns to the default velocities afterwards, so it does not keep this point's
			// profile.
			reset();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Drops the last integrated profile. */
	public void reset()
	{
		grid = new double[grid.length];
		java.util.Arrays.fill(grid, defaultVelocity);
	}
}
