package com.BrasaLin.Math;

import static org.junit.Assert.*;

import org.junit.Test;

// The curve fits of the database chart pane, called as it calls them on the three columns it charts
// (its own query of the columns is blank here, so the test gives the values).
public class ChartFitTest
{
	/**
	 * The corners of a 100 by 100 square and its centre; the centre's 25 is the corners' mean,
	 * (10+20+30+40)/4.
	 */
	static final double[] X = {0, 100, 0, 100, 50}, Y = {0, 0, 100, 100, 50}, Z = {10, 20, 30, 40, 25};

	@Test
	public void krigingHonoursTheSamplesAndKeepsAConstantField() throws Exception
	{
		KrigingSurface fit = new KrigingSurface();
		fit.setData(X, Y, Z);
		fit.fitKriging(0.0, 10.0, 100.0);
		for (int i = 0; i < X.length; i++)
			assertEquals(Z[i], fit.predict(X[i], Y[i]), 1e-6);
		double between = fit.predict(25, 25);
		assertTrue(between > 10 && between < 40);

		fit.setData(X, Y, new double[] {7, 7, 7, 7, 7});
		fit.fitKriging(0.0, 10.0, 100.0);
		// A constant field predicts 7 even at (500, -300), far outside the samples.
		assertEquals(7.0, fit.predict(500, -300), 1e-6);
	}

	@Test
	public void linearFitGridsTheWeightedMeanOverThePaddedRange() throws Exception
	{
		InterpolationLayer fit = new InterpolationLayer();
		fit.setData(X, Y, Z);
		fit.fitGrid(20.0, 10.0);
		// 0..100 padded by 20 on each side, a cell every 10
		assertEquals(15, fit.grid.length);
		assertEquals(15, fit.grid[0].length);
		// The first node lies at the padded corner: 140 / 10 = 14 steps give 15 nodes from -20 to
		// 120.
		assertEquals(fit.valueAt(-20, -20), fit.grid[0][0], 0.0);
		assertEquals(Z[4], fit.valueAt(50, 50), 0.5);
		for (double[] column : fit.grid)
			for (double v : column) assertTrue(v >= 10 && v <= 40);
	}
}
