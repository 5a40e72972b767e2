/*
 * Picks a tick step of 1, 0.5 or 0.2 times a power of ten, starting at 0.01, for a value range.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

public class TickScale
{
	public static double niceStep ( double typicalRange, int maxTickCount )
	{
		try{
		maxTickCount = Math.min (   maxTickCount,  100 );
		maxTickCount = Math.max (   maxTickCount,  5 );

		int    max=2*maxTickCount;
		int    min=maxTickCount/2;
		double v   =Math.max ( 0.01, typicalRange );

		double step=0.01;
		int    n   = (int)( v / step );
		while ( n > max )
		{
			step *= 10;
			n     = (int)( v / step );
		}
		if ( n > min ) return step;

		// Range 3 with count 10: step 1 gives n=3, not above 5, so step 0.5 gives n=6 and is
		// returned.
		step /= 2.0;
		n     = (int)( v / step );
		if ( n > min ) return step;

		step /= 2.5;
		return step;
		}
		catch(Exception e){ExceptionMonitor.add(e);}		
		return typicalRange / 5;
	}
}
