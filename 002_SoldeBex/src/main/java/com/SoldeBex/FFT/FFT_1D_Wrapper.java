package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Arrays;

/**
* A one-dimensional complex FFT of a power-of-two length (the length asked for is rounded up),
* with its spectrum held in real() and imag(). The transform is unitary: forward and inverse are
* both scaled by 1/sqrt(n), so an inverse after a forward gives the input back.
* On top of it: the amplitude spectrum, the envelope of a trace, a constant phase rotation,
* and the detection and removal of spikes in the amplitude spectrum.
* */
public class FFT_1D_Wrapper
{
	protected int size;
	protected float[] real;
	protected float[] imag;
	protected float[] amplitude;
	// the number of time samples that forward() was given (what inverse() gives back at most)
	protected int forwardInputDataLength;

	// half width, in frequency bins, of the neighbourhood whose median amplitude is the background
	//   level against which a spike is measured
	protected static final int SPIKE_NEIGHBOURHOOD = 16;

	public FFT_1D_Wrapper(int numSamples)
	{
		allocate(numSamples);
	}

	protected void allocate(int numSamples)
	{
		// The length is rounded up to a power of two, with 2 as the minimum so that half is at
		// least 1. For example, 1000 samples give 1024, and 0 or 1 sample give 2.
		size = 1;
		while(size < numSamples) size *= 2;
		size = Math.max(size, 2);
		real = new float[size];
		imag = new float[size];
		amplitude = new float[size];
		// Until forward() runs, inverse() may return the whole transform length.
		forwardInputDataLength = size;
	}

	// grows the transform where the trace is longer than it
	protected void ensureLength(int numSamples)
	{
		if(numSamples > size) allocate(numSamples);
	}

	public int getPowerOfTwo() {return size;}
	public float[] real() {return real;}
	public float[] imag() {return imag;}

	public void setForwardInputDataLength(int length) {forwardInputDataLength = Math.max(0, length);}

	public void clearArrays()
	{
		Arrays.fill(real, 0.0f);
		Arrays.fill(imag, 0.0f);
		Arrays.fill(amplitude, 0.0f);
	}

	// the spectrum of the samples (zero padded to the transform length; samples past it are not used)
	public void forward(float[] samples) throws Exception
	{
		try
		{
			int n = Math.min(samples.length, size);
			Arrays.fill(real, 0.0f);
			Arrays.fill(imag, 0.0f);
			System.arraycopy(samples, 0, real, 0, n);
			// inverse() returns at most this many samples, so the zero padding is not written
			// back.
			forwardInputDataLength = n;
			transform(real, imag, size, false);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// the time series of the spectrum held in real()/imag() (its real part) into output; the
	//   spectrum arrays are left as they were
	public void inverse(float[] output) throws Exception
	{
		try
		{
			// The spectrum is transformed on copies, so real() and imag() can be reused after an
			// inverse.
			float[] re = real.clone();
			float[] im = imag.clone();
			transform(re, im, size, true);
			int n = Math.min(output.length, Math.min(size, forwardInputDataLength));
			System.arraycopy(re, 0, output, 0, n);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// the modulus of every bin of the spectrum held
	public float[] amplitude()
	{
		for(int i=0;i<size;i++)
		{
			amplitude[i] = (float) Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
		}
		return amplitude;
	}

	// replaces the trace by its envelope: the modulus of its analytic signal
	public void envelope(float[] trace) throws Exception
	{
		try
		{
			if(trace == null || trace.length == 0) return;
			ensureLength(trace.length);
			forward(trace);
			float[] re = real.clone();
			float[] im = imag.clone();
			// analytic signal: positive frequencies doubled, negative ones removed
			int half = size / 2;
			// DC (bin 0) and Nyquist (bin half) are kept at their original weight; only the bins
			// strictly between them are doubled.
			for(int i=1;i<half;i++)
			{
				re[i] *= 2.0f;
				im[i] *= 2.0f;
			}
			for(int i=half+1;i<size;i++)
			{
				re[i] = 0.0f;
				im[i] = 0.0f;
			}
			transform(re, im, size, true);
			for(int i=0;i<trace.length;i++)
			{
				trace[i] = (float) Math.sqrt(re[i] * re[i] + im[i] * im[i]);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// shifts the phase of every frequency of the trace by the angle (radians): the result is
	//   trace*cos(angle) + hilbert(trace)*sin(angle); an angle of pi/2 gives the quadrature trace
	public void rotatePhase(float angle, float[] trace) throws Exception
	{
		try
		{
			if(trace == null || trace.length == 0) return;
			ensureLength(trace.length);
			forward(trace);
			float c = (float) Math.cos(angle);
			float s = (float) Math.sin(angle);
			int half = size / 2;
			// DC and Nyquist stay real: only their cosine part remains
			real[0] *= c;
			imag[0] *= c;
			real[half] *= c;
			imag[half] *= c;
			for(int i=1;i<size;i++)
			{
				if(i == half) continue;
				// positive frequencies turn by -angle, negative ones by +angle
				float sn = (i < half) ? -s : s;
				float re = real[i] * c - imag[i] * sn;
				float im = real[i] * sn + imag[i] * c;
				real[i] = re;
				imag[i] = im;
			}
			float[] out = new float[size];
			inverse(out);
			// out is zero past the input length, so only the trace's own samples are copied back.
			System.arraycopy(out, 0, trace, 0, trace.length);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// how far the largest spike of the trace's amplitude spectrum stands above the background:
	//   the largest ratio of a bin's amplitude to the median amplitude of the bins around it
	public float computeFrequencySpike(float[] trace) throws Exception
	{
		try
		{
			// Traces shorter than 4 samples report no spike.
			if(trace == null || trace.length < 4) return 0.0f;
			ensureLength(trace.length);
			forward(trace);
			float[] amp = amplitude();
			int half = size / 2;
			float[] background = backgroundLevels(amp, half);
			float largest = 0.0f;
			// DC is never measured; the bins 1..half are positive frequencies up to Nyquist.
			for(int i=1;i<=half;i++)
			{
				if(background[i] > 0.0f) largest = Math.max(largest, amp[i] / background[i]);
			}
			return largest;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// brings every frequency whose amplitude is more than spikeFactor times its background level
	//   down to that level (its phase kept) and transforms the trace back
	public void removeFrequencySpikes(float[] trace, float spikeFactor) throws Exception
	{
		try
		{
			if(trace == null || trace.length < 4) return;
			ensureLength(trace.length);
			forward(trace);
			float[] amp = amplitude().clone();
			int half = size / 2;
			float[] background = backgroundLevels(amp, half);
			boolean changed = false;
			for(int i=1;i<=half;i++)
			{
				float level = background[i];
				// A zero background level, which happens when the neighbours are all zero, never
				// counts as a spike.
				if(level <= 0.0f || amp[i] <= spikeFactor * level) continue;
				float scale = level / amp[i];
				real[i] *= scale;
				imag[i] *= scale;
				// The negative-frequency twin is scaled by the same factor so the trace stays
				// real. Nyquist (i == half) is its own mirror.
				int mirror = size - i;
				if(mirror != i)
				{
					real[mirror] *= scale;
					imag[mirror] *= scale;
				}
				changed = true;
			}
			if(!changed) return;
			float[] out = new float[size];
			inverse(out);
			System.arraycopy(out, 0, trace, 0, trace.length);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// for the bins 1..half: the median amplitude of the bins within SPIKE_NEIGHBOURHOOD of each,
	//   the bin itself left out
	protected static float[] backgroundLevels(float[] amp, int half)
	{
		float[] levels = new float[half + 1];
		// At most 16 bins on each side, with the bin itself excluded, so 32 slots always suffice.
		float[] window = new float[2 * SPIKE_NEIGHBOURHOOD];
		for(int i=1;i<=half;i++)
		{
			int n = 0;
			// Near the edges the window is cut short. For example, bin 1 uses bins 2..17: 16
			// values, an even count, so the median is the mean of the two middle values.
			int lo = Math.max(1, i - SPIKE_NEIGHBOURHOOD);
			int hi = Math.min(half, i + SPIKE_NEIGHBOURHOOD);
			for(int k=lo;k<=hi;k++)
			{
				if(k != i) window[n++] = amp[k];
			}
			if(n == 0) continue;
			Arrays.sort(window, 0, n);
			// levels[0] stays 0, because bin 0 is never given a background.
			levels[i] = (n % 2 == 1) ? window[n / 2] : 0.5f * (window[n / 2 - 1] + window[n / 2]);
		}
		return levels;
	}

	// in-place radix-2 complex FFT of length n (a power of two), scaled by 1/sqrt(n);
	//   the forward transform uses exp(-2 pi i k t / n)
	static void transform(float[] re, float[] im, int n, boolean inverse)
	{
		// bit reversal
		for(int i=1, j=0;i<n;i++)
		{
			// This swaps each index with its bit-reversed index. For n = 8: 1 and 4, 3 and 6.
			int bit = n >> 1;
			for(;(j & bit) != 0;bit >>= 1) j ^= bit;
			j ^= bit;
			if(i < j)
			{
				float t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		double sign = inverse ? 1.0 : -1.0;
		for(int len=2;len<=n;len<<=1)
		{
			double angle = sign * 2.0 * Math.PI / len;
			int halfLen = len >> 1;
			for(int k=0;k<halfLen;k++)
			{
				double wr = Math.cos(angle * k);
				double wi = Math.sin(angle * k);
				for(int start=0;start<n;start+=len)
				{
					int a = start + k;
					int b = a + halfLen;
					double xr = re[b] * wr - im[b] * wi;
					double xi = re[b] * wi + im[b] * wr;
					re[b] = (float) (re[a] - xr);
					im[b] = (float) (im[a] - xi);
					re[a] = (float) (re[a] + xr);
					im[a] = (float) (im[a] + xi);
				}
			}
		}
		// Each direction is scaled by 1/sqrt(n), so a forward followed by an inverse is scaled by
		// 1/n overall, which gives the input back.
		float scale = (float) (1.0 / Math.sqrt(n));
		for(int i=0;i<n;i++)
		{
			re[i] *= scale;
			im[i] *= scale;
		}
	}
}
