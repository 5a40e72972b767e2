package com.BrasaLin.Refraction.GLI;

import static org.junit.Assert.*;

import org.junit.Test;

// Generalized linear inversion of first-break times of a layered model.
public class GliModelTest
{
	/**
	 * Time in ms for x in metres: the head wave's slope plus its intercept, 2h·sqrt(1/v1² -
	 * 1/v2²). For 600 over 2200 m/s and 12 m that is 38.5 ms.
	 */
	static double headTime(double x, double v1, double v2, double h)
	{
		return 1000 * x / v2 + 2000 * h * Math.sqrt(1 / (v1 * v1) - 1 / (v2 * v2));
	}

	@Test
	public void inversionRecoversTheVelocitiesAndThicknessOfATwoLayerModel()
	{
		// picks from 10 to 400 m of a 600 m/s layer, 12 m thick, over a 2200 m/s refractor
		double[] x = new double[40], t = new double[40];
		for (int i = 0; i < 40; i++)
		{
			x[i] = 10 * (i + 1);
			// The crossover falls near 31.7 m, so the first three picks are direct and the rest
			// head waves.
			t[i] = Math.min(1000 * x[i] / 600, headTime(x[i], 600, 2200, 12));
		}
		// The starting model is far from the answer, so convergence is tested, not a lucky start.
		GliModel model = new GliModel(new double[] {800, 1600}, new double[] {5});
		double rms = model.invert(x, t);
		assertTrue(rms < 0.5);
		assertEquals(600, model.getVelocities()[0], 6);
		assertEquals(2200, model.getVelocities()[1], 22);
		assertEquals(12, model.getThicknesses()[0], 0.3);
		for (int i = 0; i < 40; i += 7) assertEquals(t[i], model.forwardTime(-x[i]), 1.0); // either side of the shot
	}

	@Test
	public void forwardTimeTakesTheFastestArrivalAndNoHeadWaveFromASlowerLayer()
	{
		GliModel model = new GliModel(new double[] {500, 2000, 4000}, new double[] {10, 50});
		double t2 = headTime(1000, 500, 2000, 10);
		double t3 = 1000 * 1000 / 4000.0 + 2000 * (10 * Math.sqrt(1 / 500.0 / 500 - 1 / 4000.0 / 4000) + 50 * Math.sqrt(1 / 2000.0 / 2000 - 1 / 4000.0 / 4000));
		assertEquals(Math.min(t2, t3), model.forwardTime(1000), 1e-9);
		// 20 m at 500 m/s is 40 ms, ahead of every head wave.
		assertEquals(1000 * 20 / 500.0, model.forwardTime(20), 1e-9); // direct wave before the crossover

		// a velocity inversion: the slower second layer gives no arrival, the third one still does
		GliModel inverted = new GliModel(new double[] {1500, 800, 3000}, new double[] {10, 20});
		// The slow 800 m/s layer gives no head wave, but its 20 m still add to the 3000 m/s
		// intercept: about 259.7 ms, ahead of the direct 400 ms.
		double t = 1000 * 600 / 3000.0 + 2000 * (10 * Math.sqrt(1 / 1500.0 / 1500 - 1 / 3000.0 / 3000) + 20 * Math.sqrt(1 / 800.0 / 800 - 1 / 3000.0 / 3000));
		assertEquals(Math.min(1000 * 600 / 1500.0, t), inverted.forwardTime(600), 1e-9);
	}

	@Test
	public void inversionWithoutPicksLeavesTheModel()
	{
		GliModel model = new GliModel(new double[] {700, 1900}, new double[] {8});
		// With no picks the misfit is 0 and neither velocities nor thicknesses move.
		assertEquals(0.0, model.invert(new double[0], new double[0]), 0.0);
		assertArrayEquals(new double[] {700, 1900}, model.getVelocities(), 0.0);
		assertArrayEquals(new double[] {8}, model.getThicknesses(), 0.0);
	}
}
