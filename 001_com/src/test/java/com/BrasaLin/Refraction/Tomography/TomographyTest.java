package com.BrasaLin.Refraction.Tomography;

import static org.junit.Assert.*;

import org.junit.Test;

// Refraction tomography: travel times through the model's cells (slowness in ms per metre), by
// straight rays and by the eikonal solution of a vertical section, and the back-projection of the
// residuals, as the tomography job uses them.
public class TomographyTest
{
	// 160 m by 20 m, 2 m cells, 60 m deep: 600 m/s down to 10 m over 2000 m/s
	static TomographyInput twoLayers()
	{
		TomographyInput model = new TomographyInput(80, 10, 30, 2.0, 0, 0, 100, 1000f / 2000);
		for (int i = 0; i < 80; i++)
			for (int j = 0; j < 10; j++)
				for (int k = 0; k < 5; k++) model.getSpeed()[i][j][k] = 1000f / 600;
		return model;
	}

	@Test
	public void sectionTimesFollowTheDirectAndTheHeadWave()
	{
		TomographyInput model = twoLayers();
		TomographyGrid ray = model.createGrid();
		double ti = 2000 * 10 * Math.sqrt(1 / 600.0 / 600 - 1 / 2000.0 / 2000);

		model.traceRay(ray, 1, 5, 21, 5); // 20 m: the direct wave comes first
		ray.setStartDepth(0f);
		ray.record(0f, 0f);
		assertEquals(1000 * 20 / 600.0, ray.travelTime, 0.5);

		model.traceRay(ray, 1, 5, 151, 5); // 150 m: the head wave along the refractor
		ray.setStartDepth(0f);
		ray.record(0f, 0f);
		assertEquals(1000 * 150 / 2000.0 + ti, ray.travelTime, 0.04 * ray.travelTime);
		// the ray traced back from the receiver dives to the refractor (row 5, 10 m) half way
		int deepest = 0;
		for (int[] cell : ray.hitCells) if (Math.abs(cell[1] - ray.sizeX / 2) < 5) deepest = Math.max(deepest, cell[0]);
		assertEquals(5, deepest);
		assertEquals(0, ray.hitCells.get(ray.hitCount - 1)[1]);
	}

	@Test
	public void backProjectionOfAStraightRayGivesTheSlownessThatFitsItsTime()
	{
		TomographyInput model = new TomographyInput(3, 1, 2, 10.0, 0, 0, 0, 1.0f);
		model.addRay(0, 5, -5, 30, 5, -5);
		assertEquals(30.0, model.travelTime, 1e-4);
		model.addWeight(45f, 2f); // observed 45 ms: the cells are 1.5 ms/m
		for (int i = 0; i < 3; i++)
		{
			assertEquals(1.5, model.getRefraction()[i][0][0] / model.getWeights()[i][0][0], 1e-5);
			assertEquals(10.0, model.getDensity()[i][0][0], 1e-4);
			assertEquals(0.0, model.getWeights()[i][0][1], 0.0); // the ray misses the lower row
		}

		// a ray outside the model crosses no cell and adds nothing
		model.addRay(0, 50, -5, 30, 50, -5);
		assertEquals(0.0, model.travelTime, 0.0);
		model.addWeight(45f, 2f);
		assertEquals(10.0, model.getDensity()[1][0][0], 1e-4);
	}

	@Test
	public void sectionResidualsGoToTheCellsBelowTheSectionPath()
	{
		TomographyInput model = twoLayers();
		TomographyGrid ray = model.createGrid();
		model.traceRay(ray, 1, 5, 151, 5);
		ray.setStartDepth(0f);
		ray.record(0f, 0f);
		float observed = ray.travelTime + 10;
		model.updateGrid(ray, observed, 1f, 2, 0.5f);
		double total = 0, rows = 0, correction = 0;
		for (int i = 0; i < 80; i++)
			for (int k = 0; k < 30; k++)
			{
				float w = model.getWeights()[i][2][k];
				assertEquals(0.0, model.getWeights()[i][0][k], 0.0); // other rows of the map
				if (w <= 0) continue;
				total += model.getDensity()[i][2][k];
				rows = Math.max(rows, k);
				// each cell moves towards a slower model, by a share of the residual over the ray length
				assertTrue(model.getRefraction()[i][2][k] / w > model.getSpeed()[i][2][k]);
				correction = model.getRefraction()[i][2][k] / w - model.getSpeed()[i][2][k];
			}
		// the head wave's path, counted once: down to 10 m at the critical angle, along the refractor, up again
		double critical = Math.asin(600.0 / 2000);
		assertEquals(150 - 20 * Math.tan(critical) + 20 / Math.cos(critical), total, 0.05 * total);
		// two passes at half damping take 0.5 + 0.25 of the residual, spread over the ray length
		assertEquals(0.75 * 10 / total, correction, 1e-4);
		assertEquals(5, rows, 0);
	}

	@Test
	public void layeredVelocityVariesLinearlyAcrossARegionBoundary()
	{
		com.BrasaLin.Refraction.Tomography.VNS.VelocityModel layers = new com.BrasaLin.Refraction.Tomography.VNS.VelocityModel(new float[] {10, 30}, new float[] {600, 2000});
		// mid-depths 5 m and 20 m: linear from 600 to 2000 m/s between them, through the boundary at 10 m
		for (double depth : new double[] {5, 8, 10, 11, 15, 20})
		{
			layers.evaluate(0, 0, -depth, true, true);
			assertEquals(600 + (depth - 5) / 15 * 1400, layers.currentVelocity, 1e-6);
		}
	}

	// one block of 3 by 3 columns holds rays of just over the weight that fixes a value: its
	// neighbours can't gather enough, stay as they are, and the reconstruction ends
	@Test(timeout = 10000)
	public void reconstructionEndsWhenNeighboursCannotBeFilled()
	{
		TomographyInput model = new TomographyInput(9, 3, 1, 10.0, 0, 0, 0, 1.0f);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
			{
				model.getDensity()[i][j][0] = 10.5f / 9;
				model.getRefraction()[i][j][0] = 2.0f;
			}
		RefractionReconstructor reconstructor = new RefractionReconstructor();
		reconstructor.initialize(model, 3, 1);
		reconstructor.reconstruct(1, 1, 0.5f, 1);
		assertEquals(2.0f, model.getSpeed()[1][1][0], 1e-5);
	}

	// the same for the velocity solver: one block's observations just over the precision that fixes a value
	@Test(timeout = 10000)
	public void solverEndsWhenNeighboursCannotBeFilled()
	{
		VelocityModel model = new VelocityModel(9, 3, 1);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				model.addObservation(i, j, 0, 2000f, 10.5f / 9);
		RefractionSolver solver = new RefractionSolver();
		solver.initialize(model, 3, 1);
		solver.reconstruct(1, 1, 0.5f, 1);
		assertEquals(2000f, model.getVelocity()[1][1][0], 1e-2);
	}
}
