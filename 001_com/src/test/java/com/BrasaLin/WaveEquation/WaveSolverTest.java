package com.BrasaLin.WaveEquation;

import static org.junit.Assert.*;

import org.junit.Test;

public class WaveSolverTest
{
	// a unit spike at the centre of a grid of 2 m spacing, one step of 0.2 ms: the Laplacian is
	// scaled by (dt / h)^2 once, so the spike falls by 0.01 * 0.5 * 8
	@Test
	public void highOrderStepScalesLaplacianByGridSpacingOnce()
	{
		WaveGrid grid = new WaveGrid();
		grid.setDimensions(7, 7, 7);
		grid.setSpacing(2.0);
		WaveSolver solver = new WaveSolver();
		solver.setSource(grid, 0, 0, 0, 0.2 * 1000);
		solver.initWeights(grid, 0, 0.5);
		float[][][] field = grid.getField(WaveGrid.names()[0]);
		field[3][3][3] = 1.0f;

		solver.stepHighOrder(grid);

		assertEquals(1.0 - 0.01 * 0.5 * 8, field[3][3][3], 1e-5);
	}
}
