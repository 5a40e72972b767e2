package com.SoldeBex.Data;

// Amplitude renormalizations of a trace's samples, in place: RMS normalization, AGC, logarithmic
// compression, moving-average equalization, and a noise level measure.
public class ArrayRenormalization
{
	// where the AGC window lies around the sample: centred on it, or starting at it (below it in time)
	public enum AgcMethod {Center, Bottom}

	/**
	 * Added to divisors so that silent traces or windows never divide by zero.
	 */
	private static final double tiny = 1.0e-20;

	public ArrayRenormalization()
	{
	}

	private static double rmsOf(float[] samples, int from, int to)
	{
		// The window is clipped to the array, and an empty window gives 0.
		from = Math.max(0, from);
		to = Math.min(samples.length, to);
		if (to <= from) return 0.0;
		double sum = 0.0;
		for (int i = from; i < to; i++) sum += (double)samples[i] * samples[i];
		return Math.sqrt(sum / (to - from));
	}

	// scales the samples to unit RMS; returns the RMS they had
	public float rms(float[] samples)
	{
		if (samples == null || samples.length < 1) return 0.0f;
		double r = rmsOf(samples, 0, samples.length);
		// An all-zero trace is left as it is, and 0 is returned.
		if (r > tiny)
		{
			for (int i = 0; i < samples.length; i++) samples[i] = (float)(samples[i] / r);
		}
		return (float)r;
	}

	// automatic gain control: each sample divided by the RMS of its window (windowSamples long);
	// percent of the trace's overall RMS is added to each window's RMS to keep quiet parts from blowing up
	public void applyAGC(float[] samples, float percent, int windowSamples, AgcMethod method)
	{
		if (samples == null || samples.length < 1) return;
		int n = samples.length;
		int w = Math.max(1, windowSamples);
		// Example: an overall RMS of 2 and percent 10 add 0.2 to every window's RMS; a negative
		// percent counts as 0.
		double floor = rmsOf(samples, 0, n) * Math.max(0.0f, percent) / 100.0 + tiny;
		// prefix[k] is the sum of squares of the first k samples, so any window's sum is
		// prefix[to] - prefix[from] in one step.
		double[] prefix = new double[n + 1];
		for (int i = 0; i < n; i++) prefix[i + 1] = prefix[i] + (double)samples[i] * samples[i];
		float[] out = new float[n];
		for (int i = 0; i < n; i++)
		{
			// With w 5 and i 10, Center uses samples 8 to 12 and Bottom uses 10 to 14. Windows are
			// clipped at both ends, so they shorten near the edges.
			int from = (method == AgcMethod.Bottom) ? i : i - w / 2;
			int to = from + w;
			from = Math.max(0, from);
			to = Math.min(n, to);
			double r = (to > from) ? Math.sqrt((prefix[to] - prefix[from]) / (to - from)) : 0.0;
			out[i] = (float)(samples[i] / (r + floor));
		}
		System.arraycopy(out, 0, samples, 0, n);
	}

	// logarithmic compression: x -> sign(x) ln(1 + |x| / (fraction * local mean |x|)), the mean taken over a
	// centred window of windowSamples
	public void applyLogAmp(float[] samples, double fraction, int windowSamples)
	{
		if (samples == null || samples.length < 1) return;
		int n = samples.length;
		int w = Math.max(1, windowSamples);
		double[] prefix = new double[n + 1];
		for (int i = 0; i < n; i++) prefix[i + 1] = prefix[i] + Math.abs(samples[i]);
		// A fraction that is not positive counts as 1.
		double f = (fraction > 0.0) ? fraction : 1.0;
		float[] out = new float[n];
		for (int i = 0; i < n; i++)
		{
			// from is clamped before to is set, so at the start the window keeps its full length
			// (i 0, w 5 gives 0 to 4) and only the end shortens.
			int from = Math.max(0, i - w / 2);
			int to = Math.min(n, from + w);
			double mean = (prefix[to] - prefix[from]) / Math.max(1, to - from);
			double scale = f * mean + tiny;
			// Signs are kept and 0 stays 0. Example: a sample equal to the local mean with f 1
			// gives ln 2, about 0.693.
			out[i] = (float)(Math.signum(samples[i]) * Math.log1p(Math.abs(samples[i]) / scale));
		}
		System.arraycopy(out, 0, samples, 0, n);
	}

	// equalization: each sample divided by the moving average of |x| (the RMS when useRms) over a centred
	// window of filterWidth samples, times outputGain; inPhase false flips the polarity
	public void applyPrePost(float[] samples, float outputGain, int filterWidth, boolean inPhase, boolean useRms)
	{
		if (samples == null || samples.length < 1) return;
		int n = samples.length;
		int w = Math.max(1, filterWidth);
		double[] prefix = new double[n + 1];
		// Squares when useRms, otherwise absolute values, so that level below is the RMS or the
		// mean magnitude.
		for (int i = 0; i < n; i++) prefix[i + 1] = prefix[i] + (useRms ? (double)samples[i] * samples[i] : Math.abs(samples[i]));
		double sign = inPhase ? 1.0 : -1.0;
		float[] out = new float[n];
		for (int i = 0; i < n; i++)
		{
			int from = Math.max(0, i - w / 2);
			int to = Math.min(n, from + w);
			double level = (prefix[to] - prefix[from]) / Math.max(1, to - from);
			if (useRms) level = Math.sqrt(level);
			// Only tiny guards the division, so a lone nonzero sample in a quiet stretch gives a
			// very large value.
			out[i] = (float)(sign * outputGain * samples[i] / (level + tiny));
		}
		System.arraycopy(out, 0, samples, 0, n);
	}

	// the RMS of the first windowSamples (the noise ahead of the arrivals) over the largest RMS of any
	// window of that length in the trace: 0 to 1
	public float computeNoiseLevel(float[] samples, int windowSamples)
	{
		if (samples == null || samples.length < 1) return 0.0f;
		int n = samples.length;
		// The window is clamped to 1 to n samples.
		int w = Math.max(1, Math.min(n, windowSamples));
		double noise = rmsOf(samples, 0, w);
		double highest = tiny;
		// Only full windows are measured, stepped by half a window: n 10 and w 4 give starts 0, 2,
		// 4 and 6.
		for (int from = 0; from + w <= n; from += Math.max(1, w / 2)) highest = Math.max(highest, rmsOf(samples, from, from + w));
		// The noise window is the first one measured, so the ratio is at most 1; an all-zero trace
		// gives 0.
		return (float)Math.min(1.0, noise / highest);
	}
}
