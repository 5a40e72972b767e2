/*
 * applyCoefficients rebuilds the coefficient table lazily, whenever the filter reports dirty or a
 * setter has marked the table stale. It then convolves the signal in place with a symmetric
 * kernel, using coefficients[k] for both neighbours at distance k and dropping any term past
 * either end. The table is sized only by setWindowSize. Until that is called, the table has one
 * entry and the kernel is a single tap equal to the response at 0 Hz. Both filtering methods use
 * buffer as scratch, so one instance must not run them at the same time.
 */
package com.BrasaLin.Math.Filter;

// Turns a filter's frequency response into symmetric coefficients and applies
// them to a signal. smoothSignal offers a fixed three point blur instead.
public class SpectralSmoother
{
	protected boolean coefficientsReady = false;
	
	protected com.BrasaLin.Math.Filter.FilterBase responseFilter = null;
	
	protected boolean stale = true;
	
	/**
	 * The frequency spacing of the sampled response is 1000 / (frequencyScale * windowSize). Scale
	 * 4 with window 11 gives about 22.7 Hz.
	 */
	protected float frequencyScale = (((float)4));
	
	protected int windowSize = 1;
	
	protected float[] coefficients = new float[1];
	
	/**
	 * buffer grows to length + 100 when it is too small and is never shrunk.
	 */
	protected float[] buffer = new float[300];
	
	// Three point blur with weights 0.25, 0.5, 0.25.
	public void smoothSignal(float[] input, int length)
	{
		try
		{
			if (input == null)
			{
				return;
			}
			
			length = Math.min(length, input.length);
			
			// Signals shorter than 10 samples are left unchanged.
			if (length < 10)
			{
				return;
			}
			
			if (length > buffer.length)
			{
				buffer = new float[(length + 100)];
			}
			
			// At each end one neighbour is missing and its weight is simply dropped, with no
			// renormalising. An all-ones input becomes 0.75 at both ends and stays 1 inside.
			for (int i = 0; i < length; i++)
			{
				float sum = (0.5f * input[i]);
				
				if ((i - 1) >= 0)
				{
					sum += (0.25f * input[(i - 1)]);
				}
				
				if ((i + 1) < length)
				{
					sum += (0.25f * input[(i + 1)]);
				}
				
				buffer[i] = sum;
			}
			
			// Results are staged in buffer and copied back afterwards, so every output is computed
			// from the original samples and not from values already smoothed.
			for (int i = 0; i < length; i++)
			{
				input[i] = buffer[i];
			}
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public void applyCoefficients(float[] input, int length)
	{
		try
		{
			if (responseFilter == null)
			{
				return;
			}
			
			if (input == null)
			{
				return;
			}
			
			length = Math.min(length, input.length);
			
			if (length < 10)
			{
				return;
			}
			
			// Rebuild the coefficient table if the filter or scale changed.
			if ((responseFilter.isDirty()) || (stale) || (!coefficientsReady))
			{
				computeCoefficients();
			}
			
			// computeCoefficients leaves this false when it catches an exception, in which case
			// the signal is returned unchanged.
			if (!coefficientsReady)
			{
				return;
			}
			
			if (length > buffer.length)
			{
				buffer = new float[(length + 100)];
			}
			
			for (int i = 0; i < length; i++)
			{
				float sample = coefficients[0] * input[i];
				
				for (int k = 1; k < coefficients.length; k++)
				{
					if ((i - k) >= 0)
					{
						sample += coefficients[k] * input[(i - k)];
					}
					
					if ((i + k) < length)
					{
						sample += coefficients[k] * input[(i + k)];
					}
				}
				
				buffer[i] = sample;
			}
			
			for (int i = 0; i < length; i++)
			{
				input[i] = buffer[i];
			}
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	// Samples the current filter response and builds even symmetric coefficients.
	protected void computeCoefficients()
	{
		try
		{
			coefficientsReady = false;
			stale = true;
			
			if (responseFilter == null)
			{
				return;
			}
			
			// This counts sampled frequencies on one side of DC, which is half the window. It is
			// separate from the length of coefficients.
			int number_of_taps = (windowSize / 2);
			
			float bin_width = 1000.0f / (frequencyScale * windowSize);
			
			for (int k = 0; k < coefficients.length; k++)
			{
				// Each coefficient is (1/N) * (H(0) + 2 Σ H(i·bin) cos(2πki/N)), a cosine
				// transform of the sampled response. For a flat response of 1 and N = 11, k = 0
				// gives 11/11 = 1 and every other k gives 0, which is the identity kernel.
				float angle = (2.0f * (float)Math.PI * k) / windowSize;
				
				// DC tap.
				float sum = responseFilter.response(0.0F);
				
				for (int i = 1; i <= number_of_taps; i++)
				{
					float freq_hz = (((float)i) * bin_width);
					float gain = responseFilter.response(freq_hz);
					sum += 2.0f * gain * (float)Math.cos(angle * i);
				}
				
				coefficients[k] = sum / windowSize;
			}
			
			// The filter is marked clean only after a full rebuild, so any parameter change made
			// later triggers the next rebuild.
			responseFilter.markClean();
			coefficientsReady = true;
			stale = false;
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public void setResponseFilter(FilterBase new_filter)
	{
		try
		{
			// The table is always marked stale, even when the same filter is passed again. A null
			// filter makes applyCoefficients do nothing.
			responseFilter = new_filter;
			stale = true;
			coefficientsReady = false;
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public void setFrequencyScale(float new_scale)
	{
		try
		{
			float delta = Math.abs(new_scale - frequencyScale);
			
			// Scale changes smaller than 0.001 are ignored.
			if (delta < ((float)0.001)) return;
			frequencyScale = new_scale;
			stale = true;
			coefficientsReady = false;
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	public void setWindowSize(int size)
	{
		try
		{
			// This compares the raw request with the stored clamped size, so a request that gets
			// clamped, such as 10 becoming 11, passes the check each time and reallocates the
			// table.
			if (windowSize == size) return;
			
			stale = true;
			coefficientsReady = false;
			
			// The size is clamped to 11 to 121 and forced odd, giving coefficients of length 1 +
			// N/2. Examples: 10 becomes 11 (6 entries), 50 becomes 51 (26 entries), and 200
			// becomes 121 (61 entries).
			windowSize = Math.max(11, size);
			windowSize = Math.min(121, windowSize);
			
			if ((windowSize % 2) == 0) windowSize++;
			
			int number_of_taps = (1 + (windowSize / 2));
			
			coefficients = new float[number_of_taps];
			
			coefficients[0] = 1.0f;
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
}
