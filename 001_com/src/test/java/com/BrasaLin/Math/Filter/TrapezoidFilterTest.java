/*
 * With the filter base's sentinel cleared, setting a trapezoid filter's edges raises the context
 * counter from 5 to 6. The old sentinel is restored afterwards.
 */
package com.BrasaLin.Math.Filter;

import static org.junit.Assert.*;

import org.junit.Test;

import com.BrasaLin.Refraction.RefractionContext;

public class TrapezoidFilterTest
{
	@Test
	public void changedEdgesWithoutSentinelIncrementTheCounter()
	{
		int[] sentinel = FilterBase.getSentinel();
		FilterBase.setSentinel(null);
		RefractionContext.setCounter(5);
		RefractionContext.setItemCounter(0);
		try
		{
			new TrapezoidFilter().setEdges(1, 2, 3, 4);
			assertEquals(6, RefractionContext.getCounter());
		}
		finally {FilterBase.setSentinel(sentinel);}
	}
}
