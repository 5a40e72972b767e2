/*
 * Gives a trapezoid band-pass gain between 0 and 1, built from four breakpoints that setEdges
 * keeps in strictly increasing order. The dirty flag is set whenever any breakpoint moves.
 */
package com.BrasaLin.Math.Filter;

import com.BrasaLin.Refraction.RefractionContext;

public class TrapezoidFilter extends com.BrasaLin.Math.Filter.FilterBase
{
	// Breakpoints: start and end of the rising and falling ramps.
	protected float startRise = 10.0F;
	protected float endRise = 15.0F;
	protected float startFall = 35.0F;
	protected float endFall = 45.0F;
	
	public void setEdges(float rise_start, float rise_end, float fall_start, float fall_end)
	{
		float deltaRiseStart = Math.abs(rise_start - startRise);
		
		float deltaRiseEnd = Math.abs(rise_end - endRise);
		
		float deltaFallStart = Math.abs(fall_start - startFall);
		
		float deltaFallEnd = Math.abs(fall_end - endFall);
		
		// The call is ignored only when all four values are within 0.001 of the current ones.
		if ((deltaRiseStart < ((float)0.001)) && (deltaRiseEnd < ((float)0.001)) && (deltaFallStart < ((float)0.001)) && (deltaFallEnd < ((float)0.001))) return;
		
		// The clamps keep startRise positive and each later breakpoint at least 0.0001 above the
		// one before, so neither ramp divides by zero. Example: setEdges(20, 10, 30, 25) stores
		// 20, 20.0001, 30 and 30.0001.
		startRise = rise_start;
		startRise = Math.max(((float)0.00001), startRise);
		
		endRise = rise_end;
		endRise = Math.max((startRise + ((float)0.0001)), endRise);
		
		startFall = fall_start;
		startFall = Math.max((endRise + ((float)0.0001)), startFall);
		
		endFall = fall_end;
		endFall = Math.max((startFall + ((float)0.0001)), endFall);
		
		dirty = true;
		
		if (getSentinel() == null)
		{
			int counter = RefractionContext.getCounter();
			counter++;
			RefractionContext.setCounter(counter);
		}
	}
	
	@Override
	public float response(float frequency)
	{
		// Neighbouring ranges share their end points and the earlier branch wins, with equal
		// values at each shared point. With the defaults, f = 12.5 gives 0.5 and f = 40 gives 0.5.
		if (frequency <= startRise)
		{
			return 0.0F;
		}
		
		// Linear ramp up from startRise to endRise.
		if ((frequency >= startRise) && (frequency <= endRise))
		{
			return ((frequency - startRise) / (endRise - startRise));
		}
		
		// Flat top through the pass band.
		if ((frequency >= endRise) && (frequency <= startFall))
		{
			return 1.0F;
		}
		
		// Linear ramp down from startFall to endFall.
		if ((frequency >= startFall) && (frequency <= endFall))
		{
			return ((endFall - frequency) / (endFall - startFall));
		}
		
		return 0.0F;
	}
}
