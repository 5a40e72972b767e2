package com.BrasaLin.Math;

import static org.junit.Assert.*;

import org.junit.Test;

public class IterativeRefinerTest
{
	// 2x = 4 is solved in the first iteration, leaving a zero residual for the next ones
	@Test
	public void solutionStaysWhenTheResidualReachesZero()
	{
		Matrix a = new Matrix(1, 1), b = new Matrix(1, 1);
		a.data[0][0] = 2;
		b.data[0][0] = 4;
		assertEquals(2, IterativeRefiner.refineSolution(a, b).data[0][0], 1e-12);
		FloatMatrix af = new FloatMatrix(1, 1), bf = new FloatMatrix(1, 1);
		af.data[0][0] = 2;
		bf.data[0][0] = 4;
		assertEquals(2, IterativeRefiner.refineSolution(af, bf).data[0][0], 1e-6);
	}
}
