/*
 * Copies a trace's samples, start time and sample interval into its own buffer through either
 * prepareInput, then evaluates a cubic convolution at any time with interpolate. Single-time calls
 * and whole-array resampling share that buffer, so prepareInput must run first, and each call to
 * it replaces the previous input. Samples past either end count as zero.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

// Resamples a regularly sampled trace with the cubic convolution kernel (a = -0.5):
// exact at the samples, smooth between them, zero outside the trace.
public class CubicTraceInterpolator implements ITraceInterpolator
{
	/**
	 * The buffer only grows and never shrinks. Only the first inputLength entries are valid.
	 */
	protected float[] input = new float[0];
	protected int inputLength = 0;
	protected float time0 = 0.0f;
	protected float digi = 1.0f;

	public CubicTraceInterpolator()
	{
	}

	public boolean inputValid()
	{
		return inputLength >= 2 && digi > 0.0f;
	}

	@Override
	public void prepareInput(EnsembleTrace trin)
	{
		try
		{
			FloatArrayWrapper data = trin.data();
			if (input.length < data.length()) input = new float[data.length()];
			data.copyToArray(input);
			inputLength = data.length();
			time0 = data.getFirstSampleCoord_WithShifts();
			digi = data.getSampleInterval();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); inputLength = 0;}
	}

	@Override
	public void prepareInput(float[] data, float t0, float dt)
	{
		if (data == null)
		{
			inputLength = 0;
			return;
		}
		if (input.length < data.length) input = new float[data.length];
		System.arraycopy(data, 0, input, 0, data.length);
		inputLength = data.length;
		time0 = t0;
		digi = dt;
	}

	private float sample(int index)
	{
		if (index < 0 || index >= inputLength) return 0.0f;
		return input[index];
	}

	@Override
	public float interpolate(float time)
	{
		if (!inputValid()) return 0.0f;
		float position = (time - time0) / digi;
		// Positions just outside the trace, from -1 up to inputLength, still blend the end samples
		// with zeros, and anything further out gives 0. Example: time0 0, digi 2 and time 5 give
		// position 2.5, so i is 2 and f is 0.5, and samples 1 to 4 are used.
		if (position < -1.0f || position > inputLength) return 0.0f;
		int i = (int)Math.floor(position);
		float f = position - i;
		float p0 = sample(i - 1);
		float p1 = sample(i);
		float p2 = sample(i + 1);
		float p3 = sample(i + 2);
		// cubic convolution (Catmull-Rom) weights
		float a = -0.5f * p0 + 1.5f * p1 - 1.5f * p2 + 0.5f * p3;
		float b = p0 - 2.5f * p1 + 2.0f * p2 - 0.5f * p3;
		float c = -0.5f * p0 + 0.5f * p2;
		return ((a * f + b) * f + c) * f + p1;
	}

	// fills data with the trace resampled from time t0 at interval dt
	@Override
	public void interpolate(float[] data, float t0, float dt)
	{
		if (data == null) return;
		for (int k = 0; k < data.length; k++)
		{
			data[k] = interpolate(t0 + k * dt);
		}
	}

	@Override
	public float inputTime0()
	{
		return time0;
	}

	@Override
	public float inputDigi()
	{
		return digi;
	}

	public int inputLength()
	{
		return inputLength;
	}

	@Override
	public void copyToOther(ITraceInterpolator other) throws Exception
	{
		try
		{
			// Passes a copy trimmed to inputLength, so the other interpolator gets exactly the
			// valid samples and shares no buffer with this one.
			other.prepareInput(java.util.Arrays.copyOf(input, inputLength), time0, digi);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}
}
