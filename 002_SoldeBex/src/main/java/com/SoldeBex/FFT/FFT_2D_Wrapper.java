package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Arrays;

/**
* A two-dimensional FFT of a panel of traces (columns of samples), e.g. to the
* frequency-wavenumber domain. The panel's size is set with setExternalDimensions;
* it is zero padded to powers of two in both directions. Columns go in and come
* back out as float arrays; forward() and inverse() are unitary (1/sqrt(n) each way).
* */
public class FFT_2D_Wrapper
{
	protected int sampleCount = 0;
	protected int columnCount = 0;
	protected int paddedSamples = 2;
	protected int paddedColumns = 2;
	// [column][sample]
	protected float[][] real = new float[2][2];
	protected float[][] imag = new float[2][2];

	public FFT_2D_Wrapper()
	{
	}

	// the number of samples per column and the number of columns of the data; clears the panel
	public void setExternalDimensions(int sampleCount, int columnCount)
	{
		// Negative sizes count as 0, and each padded size is at least 2. For example, 0 columns
		// give 2, and 300 samples give 512.
		this.sampleCount = Math.max(0, sampleCount);
		this.columnCount = Math.max(0, columnCount);
		paddedSamples = powerOfTwo(this.sampleCount);
		paddedColumns = powerOfTwo(this.columnCount);
		// New arrays are allocated, so any panel already held is discarded.
		real = new float[paddedColumns][paddedSamples];
		imag = new float[paddedColumns][paddedSamples];
	}

	public void insertColumn_Float(int column, float[] samples) throws Exception
	{
		// Only data columns can be set. Padding columns stay zero, and the index is the
		// exception's message.
		if(column < 0 || column >= columnCount) throw new Exception(Integer.toString(column));
		Arrays.fill(real[column], 0.0f);
		Arrays.fill(imag[column], 0.0f);
		// Samples beyond the data's sample count are dropped; the rest of the column stays zero.
		System.arraycopy(samples, 0, real[column], 0, Math.min(samples.length, sampleCount));
	}

	// the real part of the column (its first samples, as many as the data has or the array holds)
	public void getColumn_Float(int column, float[] samples) throws Exception
	{
		if(column < 0 || column >= columnCount) throw new Exception(Integer.toString(column));
		System.arraycopy(real[column], 0, samples, 0, Math.min(samples.length, sampleCount));
	}

	public void forward()
	{
		transform2D(false);
	}

	public void inverse()
	{
		transform2D(true);
	}

	/**
	* Noise suppression in the transformed domain: the coherent signal gathers in few strong
	* coefficients while random noise spreads thinly over all of them. Every coefficient whose
	* amplitude is below cutoffFraction of the largest amplitude is scaled by dampingFraction.
	* Both are fractions (0.35 = 35%).
	* */
	public void filter(double cutoffFraction, double dampingFraction)
	{
		try
		{
			double largest = 0.0;
			for(int c=0;c<paddedColumns;c++)
			{
				for(int s=0;s<paddedSamples;s++)
				{
					largest = Math.max(largest, Math.hypot(real[c][s], imag[c][s]));
				}
			}
			// An all-zero panel is left as it is.
			if(largest <= 0.0) return;
			// A negative cutoff gives a threshold of 0, which damps nothing.
			double threshold = Math.max(0.0, cutoffFraction) * largest;
			// Damping is limited to 0..1: 0 removes the weak coefficients, and 1 leaves them as
			// they are.
			float damping = (float) Math.max(0.0, Math.min(1.0, dampingFraction));
			for(int c=0;c<paddedColumns;c++)
			{
				for(int s=0;s<paddedSamples;s++)
				{
					if(Math.hypot(real[c][s], imag[c][s]) < threshold)
					{
						real[c][s] *= damping;
						imag[c][s] *= damping;
					}
				}
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Columns first, then rows. The 1/sqrt scalings of the two passes multiply to
	 * 1/sqrt(paddedSamples * paddedColumns).
	 */
	protected void transform2D(boolean inverse)
	{
		try
		{
			// along the samples of each column
			for(int c=0;c<paddedColumns;c++)
			{
				FFT_1D_Wrapper.transform(real[c], imag[c], paddedSamples, inverse);
			}
			// across the columns, sample by sample
			float[] re = new float[paddedColumns];
			float[] im = new float[paddedColumns];
			for(int s=0;s<paddedSamples;s++)
			{
				for(int c=0;c<paddedColumns;c++)
				{
					re[c] = real[c][s];
					im[c] = imag[c][s];
				}
				FFT_1D_Wrapper.transform(re, im, paddedColumns, inverse);
				for(int c=0;c<paddedColumns;c++)
				{
					real[c][s] = re[c];
					imag[c][s] = im[c];
				}
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected static int powerOfTwo(int n)
	{
		// Rounds up to a power of two, starting from 2, so that the 1D transform always has at
		// least two points.
		int p = 2;
		while(p < n) p *= 2;
		return p;
	}
}
