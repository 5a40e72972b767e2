package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoveoutTrendGridTest
{
	// samples are binned by offset and fitted as moveout over offset, so the time at an offset follows them
	@Test
	public void timeAtAnOffsetFollowsTheSamples() throws Exception
	{
		MoveoutTrendGrid grid = new MoveoutTrendGrid(5000, 30000, 1000);
		grid.addSample(0, 0, 120, 1200, true);
		grid.addSample(0, 0, 180, 1800, true);
		assertEquals(150f, grid.getTime(0, 0, 1500f, true), 1e-3f);
	}
}
