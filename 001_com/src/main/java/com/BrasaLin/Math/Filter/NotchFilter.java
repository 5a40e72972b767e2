/*
 * Gives a band-reject response: 0 inside a 1 Hz band around center, and outside it ratio² / (1 +
 * ratio²), where ratio is twice the distance from the nearer band edge divided by width.
 */
package com.BrasaLin.Math.Filter;

public class NotchFilter extends com.BrasaLin.Math.Filter.FilterBase
{
	protected float center = 60.0F;
	protected float width = 4.0F;
	protected float lowerBound = (((float)59.5));
	protected float upperBound = (((float)60.5));
	
	public NotchFilter()
	{
		// setCenter(60) does nothing because center is already 60. setWidth(3) changes width from
		// 4 and sets dirty.
		setCenter(60.0F);
		setWidth(3.0F);
	}
	
	public void setCenter(float cutoff_hz)
	{
		float delta = Math.abs(cutoff_hz - center);
		
		if (delta < ((float)0.01)) return;
		
		center = cutoff_hz;
		center = Math.max(((float)0.5), center);
		
		// The band is always center ± 0.5 Hz whatever the width, which only sets how steep the
		// roll-off is. Example: center 60, width 3 and f = 62 give ratio 1 and gain 0.5.
		lowerBound = center - 0.5F;
		upperBound = center + 0.5F;
		
		dirty = true;
	}
	
	public void setWidth(float width_hz)
	{
		float delta = Math.abs(width_hz - width);
		
		if (delta < ((float)0.01)) return;
		
		width = width_hz;
		width = Math.max(((float)0.5), width);
		
		dirty = true;
	}
	
	@Override
	public float response(float frequency)
	{
		float ratio = 0.0F;
		float gain = 0.0F;
		
		// Roll off above the notch.
		if (frequency >= upperBound)
		{
			ratio = (ratio = ((((float)2) * Math.abs(frequency - upperBound)) / width));
			gain = (ratio * ratio) / (((float)1) + (ratio * ratio));
		}
		
		// Roll off below the notch.
		if (frequency <= lowerBound)
		{
			ratio = (ratio = ((((float)2) * Math.abs(lowerBound - frequency)) / width));
			gain = (ratio * ratio) / (((float)1) + (ratio * ratio));
		}
		return gain;
	}
}
