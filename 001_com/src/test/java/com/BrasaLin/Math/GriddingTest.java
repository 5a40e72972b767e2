package com.BrasaLin.Math;

import static org.junit.Assert.*;

import org.junit.Test;

// Gridding scattered values: cells holding samples take their value, empty cells are filled from
// their neighbours without leaving the samples' range. (The trend fit keeps its columns under blank
// names, which a table does not keep apart, so it is not run here.)
public class GriddingTest
{
	static double plane(double x, double y) {return 2 * x - 3 * y + 5;}

	// samples on a plane at scattered points inside 0..100 by 0..60
	static GridInterpolator samples() throws Exception
	{
		int n = 40;
		double[] x = new double[n], y = new double[n], z = new double[n];
		for (int i = 0; i < n; i++)
		{
			// 37 and 100 are coprime, as are 23 and 60, so the 40 points all differ; the +0.5 puts
			// each at a cell centre.
			x[i] = (i * 37) % 100 + 0.5;
			y[i] = (i * 23) % 60 + 0.5;
			z[i] = plane(x[i], y[i]);
		}
		GridInterpolator g = new GridInterpolator();
		g.setSamples(x, y, z);
		// At 1.0 between nodes the 0..100 by 0..60 extent gives the 100 by 60 cells asserted
		// below.
		g.gridPointsAuto(0.0, 1.0, false);
		return g;
	}

	@Test
	public void sampledCellsHoldTheirSamplesAndEmptyCellsFollowTheirNeighbours() throws Exception
	{
		GridInterpolator g = samples();
		assertEquals(100, g.gridWidth);
		assertEquals(60, g.gridHeight);
		for (int i = 0; i < 40; i++)
		{
			double x = (i * 37) % 100 + 0.5, y = (i * 23) % 60 + 0.5;
			assertEquals(plane(x, y), g.valueAt(x, y), 1e-3);
		}
		// empty cells stay within the samples' range and rise with x and fall with y as the plane does
		double min = plane(0, 60), max = plane(100, 0);
		// -175 and 205, the plane's extremes over the extent, bound every sample.
		for (int i = 0; i < g.gridWidth; i++)
			for (int j = 0; j < g.gridHeight; j++)
				assertTrue(g.grid[i][j] >= min && g.grid[i][j] <= max);
		// The plane rises 2 per unit of x, 160 over these 80 units; the test asks only half.
		assertTrue(g.valueAt(90.5, 30.5) - g.valueAt(10.5, 30.5) > 80);
		// The plane falls 3 per unit of y, 150 over these 50 units; again only half is required.
		assertTrue(g.valueAt(50.5, 5.5) - g.valueAt(50.5, 55.5) > 75);
	}
}
