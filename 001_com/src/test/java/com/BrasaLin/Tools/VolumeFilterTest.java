package com.BrasaLin.Tools;

import static org.junit.Assert.*;

import org.junit.Test;

// Header values of the refraction analysis: values out of [start, end] between valid ones are
// interpolated from their nearest valid neighbours, the ends of the range included.
public class VolumeFilterTest
{
	@Test
	public void aValidValueOnTheRangeStartIsANeighbour()
	{
		// The 0 lies on the range start, so it counts as a valid neighbour and -1 becomes (0 + 4)
		// / 2 = 2.
		double[] w = {0, -1, 4};
		assertTrue(VolumeFilter.getInstance().interpolateRange(w, 0.0, 200000.0));
		assertArrayEquals(new double[] {0, 2, 4}, w, 1e-12);
	}
}
