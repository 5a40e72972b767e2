/*
 * Gives the magnitude of a Butterworth low-pass response, 1 / sqrt(1 + (f / cutoff)^(2 * order)),
 * which is about 0.707 at the cutoff for any order. It sets dirty only when the cutoff or the
 * order actually changes.
 */
package com.BrasaLin.Math.Filter;

public class ButterworthFilter extends com.BrasaLin.Math.Filter.FilterBase
{
	protected float cutoff = 35.0F;
	protected int order = 4;
	
	public void setCutoff(float cutoff_hz)
	{
		float delta = Math.abs(cutoff_hz - cutoff);
		
		// Changes smaller than 0.01 Hz are ignored. The floor keeps the cutoff positive, so
		// response never divides by zero.
		if (delta < ((float)0.01)) return;
		
		cutoff = cutoff_hz;
		cutoff = Math.max(((float)0.00001), cutoff);
		
		dirty = true;
	}
	
	public void setOrder(int newOrder)
	{
		if (newOrder == order) return;
		
		order = newOrder;
		order = Math.max(1, order);
		dirty = true;
	}
	
	@Override
	public float response(float frequency)
	{
		// Standard Butterworth response curve.
		float ratio = (frequency / cutoff);
		float gain = (float)Math.pow(ratio, (2.0 * ((double)order)));
		return (float)Math.sqrt(1.0 / (1.0 + gain));
	}
}
