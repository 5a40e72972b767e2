package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

// The samples of one trace, with the sample interval and the time (coordinate) of the first sample.
// Time shifts applied to the trace are added to the first sample coordinate and summed apart,
// so that the initial coordinate stays known.
public class FloatArrayWrapper implements Serializable
{
	/**
	 * values may be longer than count; only the first count samples belong to the trace.
	 */
	protected float[] values = new float[0];
	protected int count = 0;
	protected float sampleInterval = 1.0f;
	protected float firstSampleCoord = 0.0f;
	protected float totalShifts = 0.0f;
	protected int polarity = 1;

	public FloatArrayWrapper()
	{
	}

	public FloatArrayWrapper(float[] data, int length, float sample_interval, float first_sample_coord)
	{
		insertArray(data, length);
		sampleInterval = sample_interval;
		firstSampleCoord = first_sample_coord;
	}

	public FloatArrayWrapper createExactCopy()
	{
		FloatArrayWrapper copy = new FloatArrayWrapper();
		// The whole buffer is copied, including any samples past count.
		copy.values = java.util.Arrays.copyOf(values, values.length);
		copy.count = count;
		copy.sampleInterval = sampleInterval;
		copy.firstSampleCoord = firstSampleCoord;
		copy.totalShifts = totalShifts;
		copy.polarity = polarity;
		return copy;
	}

	public int length()
	{
		return count;
	}

	// replaces the samples with the first length values of data
	public void insertArray(float[] data, int length)
	{
		if (data == null) length = 0;
		// Example: length 10 with a 4-value array keeps 4 samples; null data or a negative length
		// gives none.
		length = Math.max(0, Math.min(length, data == null ? 0 : data.length));
		// The buffer only grows. A shorter insert keeps it, and the old values past count stay in
		// it.
		if (values.length < length) values = new float[length];
		if (length > 0) System.arraycopy(data, 0, values, 0, length);
		count = length;
	}

	public void insertArray(float[] data)
	{
		insertArray(data, data == null ? 0 : data.length);
	}

	// copies the samples into target, as many as fit
	public void copyToArray(float[] target)
	{
		if (target == null) return;
		System.arraycopy(values, 0, target, 0, Math.min(count, target.length));
	}

	public float[] cloneData()
	{
		return java.util.Arrays.copyOf(values, count);
	}

	public float[] array()
	{
		// A copy, so writing to the result does not change the trace.
		return cloneData();
	}

	public float getSample(int index)
	{
		return values[index];
	}

	public void putSample(int index, float value)
	{
		values[index] = value;
	}

	public String getStringValue(int index)
	{
		if (index < 0 || index >= count) return "";
		return Float.toString(values[index]);
	}

	public float getSampleInterval()
	{
		return sampleInterval;
	}

	public void setSampleInterval(float value)
	{
		sampleInterval = value;
	}

	public void setFirstSampleCoord(float value)
	{
		// A new first sample coordinate drops the shifts summed so far.
		firstSampleCoord = value;
		totalShifts = 0.0f;
	}

	public float getFirstSampleCoord_Initial()
	{
		return firstSampleCoord;
	}

	public float getFirstSampleCoord_WithShifts()
	{
		return firstSampleCoord + totalShifts;
	}

	public void addShiftToFirstSampleCoord(float shift)
	{
		// Example: first coordinate 100 with shifts of +4 then -1 gives 103 with shifts, while the
		// initial value stays 100.
		totalShifts += shift;
	}

	public float getTotalFirstSampleShifts()
	{
		return totalShifts;
	}

	public float getLastSampleCoord_WithShifts()
	{
		// Example: first 0, interval 2 and 4 samples give 6; an empty trace gives the first
		// coordinate.
		return getFirstSampleCoord_WithShifts() + sampleInterval * Math.max(0, count - 1);
	}

	// polarity +1 or -1: changing it flips the sign of the samples
	public void setPolarity(int value)
	{
		// Any negative value means -1 and anything else, 0 included, means +1. Samples flip only
		// on an actual change, so repeating a call does not flip them back.
		int newPolarity = (value < 0) ? -1 : 1;
		if (newPolarity != polarity)
		{
			for (int i = 0; i < count; i++) values[i] = -values[i];
			polarity = newPolarity;
		}
	}

	public int getPolarity()
	{
		return polarity;
	}

	public float absoluteMax()
	{
		float max = 0.0f;
		for (int i = 0; i < count; i++) max = Math.max(max, Math.abs(values[i]));
		return max;
	}

	// rms amplitude of the samples ahead of index: the noise before an arrival
	public float noise(int index)
	{
		// The index is clamped to the sample count; an index of 0 or below gives 0.
		int end = Math.max(0, Math.min(index, count));
		if (end < 1) return 0.0f;
		double sum = 0.0;
		for (int i = 0; i < end; i++) sum += (double)values[i] * values[i];
		return (float)Math.sqrt(sum / end);
	}

	// fills target with the samples scaled to the short range; returns the scale that restores them (value = short * scale)
	public float fillShortArray(short[] target)
	{
		try
		{
			float max = absoluteMax();
			// Example: a largest magnitude of 65534 gives scale 2, so that sample becomes 32767.
			// An all-zero trace uses scale 1.
			float scale = (max > 0.0f) ? max / 32767.0f : 1.0f;
			int n = Math.min(count, target.length);
			for (int i = 0; i < n; i++) target[i] = (short)Math.round(values[i] / scale);
			// Target slots past the samples are set to 0.
			for (int i = n; i < target.length; i++) target[i] = 0;
			return scale;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// 0 on failure, for example with a null target, so the samples cannot be restored from it.
		return 0.0f;
	}
}
