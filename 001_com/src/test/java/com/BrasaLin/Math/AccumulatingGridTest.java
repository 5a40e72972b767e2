package com.BrasaLin.Math;

import static org.junit.Assert.*;

import org.junit.Test;

public class AccumulatingGridTest
{
	// six samples on the line y = 2x + 1 at one corner: the cells they reach are fitted and the
	// rest of the grid is filled from them
	@Test(timeout = 10000)
	public void localFitFillsTheGridFromTheFittedCells() throws Exception
	{
		AccumulatingGrid grid = new AccumulatingGrid(0, 0, 10, 10, 10, 10, 1);
		for (int i = 1; i <= 6; i++)
			grid.accumulate(0, 0, i, 2 * i + 1);
		grid.computeLocalFit();
		assertTrue(grid.filled[9][9]);
		assertEquals(2, grid.meanX[9][9], 1e-3);
		assertEquals(1, grid.meanY[9][9], 1e-3);
	}
}
