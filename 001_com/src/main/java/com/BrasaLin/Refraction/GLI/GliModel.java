package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A named layered near-surface model: layer velocities (the last one the refractor half-space) and
 * the thicknesses of the layers above it. forwardTime() gives the first-arrival time of the direct
 * and head waves at an offset; invert() fits the model to first-break picks by generalized linear
 * inversion (damped Gauss-Newton steps on velocities and thicknesses).
 */
public class GliModel
{
	protected String name = "";
	/**
	 * The default is two layers. thicknesses always has one entry fewer than velocities.
	 */
	protected double[] velocities = {500.0, 2000.0};
	protected double[] thicknesses = {10.0};

	/** Damping of the inversion steps and the number of iterations. */
	public double damping = 0.1;
	public int iterations = 20;
	/** RMS misfit (ms) after the last inversion. */
	public double rmsError = 0.0;

	public GliModel()
	{
	}

	public GliModel(double[] velocities, double[] thicknesses)
	{
		setLayers(velocities, thicknesses);
	}

	public void setName(String name) { this.name = (name == null) ? "" : name; }
	public String getName() { return name; }
	public int getLayerCount() { return velocities.length; }
	/**
	 * Copies, so callers cannot change the model through the arrays.
	 */
	public double[] getVelocities() { return velocities.clone(); }
	public double[] getThicknesses() { return thicknesses.clone(); }

	public void setLayers(double[] velocities, double[] thicknesses)
	{
		// Null or empty velocities leave the model as it is.
		if (velocities == null || velocities.length < 1) return;
		this.velocities = velocities.clone();
		this.thicknesses = new double[velocities.length - 1];
		// Missing thicknesses stay 0; extra ones are ignored.
		for (int i = 0; i < this.thicknesses.length && thicknesses != null && i < thicknesses.length; i++)
			this.thicknesses[i] = thicknesses[i];
	}

	/** First-arrival time (ms) at an offset: the fastest of the direct wave and the head waves. */
	public double forwardTime(double offset)
	{
		return forwardTime(offset, velocities, thicknesses);
	}

	protected static double forwardTime(double offset, double[] v, double[] h)
	{
		double x = Math.abs(offset);
		double best = x / v[0];
		for (int n = 1; n < v.length; n++)
		{
			double t = x / v[n];
			boolean valid = true;
			for (int i = 0; i < n; i++)
			{
				// Layer n yields a head wave only when every layer above it is slower. Otherwise
				// it is skipped.
				if (v[i] >= v[n]) { valid = false; break; }
				// Intercept term 2 h sqrt(1/v_i² - 1/v_n²): with 500 over 2000 and h 10 it adds
				// 0.0387, so at offset 100 the head wave takes 0.0887 against 0.2 for the direct
				// wave.
				t += 2.0 * h[i] * Math.sqrt(1.0 / (v[i] * v[i]) - 1.0 / (v[n] * v[n]));
			}
			if (valid) best = Math.min(best, t);
		}
		// Multiplied by 1000 into ms: 88.7 ms in the example.
		return 1000.0 * best;
	}

	/**
	 * Fits velocities and thicknesses to picks (offset, time in ms), starting from the current model.
	 * Returns the RMS misfit in ms.
	 */
	public double invert(double[] offsets, double[] times)
	{
		try
		{
			int n = Math.min(offsets.length, times.length);
			int nv = velocities.length, np = nv + thicknesses.length;
			// No picks give an RMS of 0 and leave the model unchanged.
			if (n < 1) return rmsError = 0.0;
			double[] p = new double[np];
			// Works in logarithms so that velocities and thicknesses stay positive after exp().
			// Thicknesses are floored at 0.01 before the log, since log(0) is infinite.
			for (int i = 0; i < nv; i++) p[i] = Math.log(velocities[i]);
			for (int i = 0; i < thicknesses.length; i++) p[nv + i] = Math.log(Math.max(0.01, thicknesses[i]));
			double misfit = misfit(p, offsets, times, n);
			for (int it = 0; it < iterations; it++)
			{
				double[][] jac = new double[n][np];
				double[] r = new double[n];
				for (int k = 0; k < n; k++) r[k] = times[k] - time(p, offsets[k]);
				for (int j = 0; j < np; j++)
				{
					double[] q = p.clone();
					q[j] += 1.0e-4;
					// Forward differences with a step of 1e-4 in log space; times[k] - r[k] is the
					// current modelled time.
					for (int k = 0; k < n; k++) jac[k][j] = (time(q, offsets[k]) - (times[k] - r[k])) / 1.0e-4;
				}
				// Normal equations JᵀJ, with Jᵀr as the last column.
				double[][] a = new double[np][np + 1];
				for (int i = 0; i < np; i++)
				{
					for (int j = 0; j < np; j++)
					{
						double s = 0.0;
						for (int k = 0; k < n; k++) s += jac[k][i] * jac[k][j];
						a[i][j] = s;
					}
					double s = 0.0;
					for (int k = 0; k < n; k++) s += jac[k][i] * r[k];
					a[i][np] = s;
				}
				double trace = 0.0;
				for (int i = 0; i < np; i++) trace += a[i][i];
				// The damping is scaled by the mean of the diagonal, with a floor of 1e-9 when
				// that is zero.
				double lambda = damping * Math.max(1.0e-9, trace / np);
				for (int i = 0; i < np; i++) a[i][i] += lambda;
				double[] step = solve(a, np);
				// A singular system stops the loop with the model as it stands.
				if (step == null) break;
				double[] q = p.clone();
				// Each step is clamped to ±0.5 in log, so one iteration scales a value by about
				// 0.61 to 1.65.
				for (int j = 0; j < np; j++) q[j] += Math.max(-0.5, Math.min(0.5, step[j]));
				double m = misfit(q, offsets, times, n);
				// A step that does not lower the misfit is dropped and the damping is raised
				// fourfold. damping is a public field and keeps its value into the next call.
				if (m >= misfit) { damping *= 4.0; continue; }
				damping = Math.max(1.0e-6, damping * 0.5);
				p = q;
				// Stops when the improvement is below 1e-6 ms.
				if (misfit - m < 1.0e-6) { misfit = m; break; }
				misfit = m;
			}
			// Written back even when no step was accepted, which leaves the values as they were.
			for (int i = 0; i < nv; i++) velocities[i] = Math.exp(p[i]);
			for (int i = 0; i < thicknesses.length; i++) thicknesses[i] = Math.exp(p[nv + i]);
			rmsError = misfit;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// After an exception, the RMS of the previous inversion is returned.
		return rmsError;
	}

	protected double time(double[] p, double offset)
	{
		int nv = velocities.length;
		// p has to hold this model's velocities first and then its thicknesses.
		double[] v = new double[nv], h = new double[thicknesses.length];
		for (int i = 0; i < nv; i++) v[i] = Math.exp(p[i]);
		for (int i = 0; i < h.length; i++) h[i] = Math.exp(p[nv + i]);
		return forwardTime(offset, v, h);
	}

	protected double misfit(double[] p, double[] offsets, double[] times, int n)
	{
		double s = 0.0;
		for (int k = 0; k < n; k++)
		{
			double d = times[k] - time(p, offsets[k]);
			s += d * d;
		}
		// Divides by n; invert() only gets here with n of at least 1.
		return Math.sqrt(s / n);
	}

	/** Gaussian elimination with partial pivoting of an augmented n x (n+1) system. */
	protected static double[] solve(double[][] a, int n)
	{
		for (int c = 0; c < n; c++)
		{
			int pivot = c;
			for (int r = c + 1; r < n; r++) if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) pivot = r;
			// A pivot near zero means a singular system: null.
			if (Math.abs(a[pivot][c]) < 1.0e-15) return null;
			// Swaps rows by reference; a is changed in place.
			double[] tmp = a[c]; a[c] = a[pivot]; a[pivot] = tmp;
			for (int r = c + 1; r < n; r++)
			{
				double f = a[r][c] / a[c][c];
				for (int k = c; k <= n; k++) a[r][k] -= f * a[c][k];
			}
		}
		double[] x = new double[n];
		for (int r = n - 1; r >= 0; r--)
		{
			double s = a[r][n];
			for (int k = r + 1; k < n; k++) s -= a[r][k] * x[k];
			x[r] = s / a[r][r];
		}
		return x;
	}
}
