/*
 * Tests ComplexMatrix_Tools.conjugateGradientSolution on the symmetric positive definite matrix
 * from a(). For a 2-unknown system, two conjugate gradient iterations reach the exact solution in
 * exact arithmetic, so the results are checked to 1e-12. It also checks that shapes that do not
 * fit A X = B throw.
 */
package com.SoldeBex.Math;

import static org.junit.Assert.*;

import org.junit.Test;

// The conjugate gradient solver of A X = B, for real and complex right-hand sides, and its checks.
public class ComplexMatrixTest
{
	static ComplexMatrix a()
	{
		ComplexMatrix a = new ComplexMatrix(2, 2);
		a.real()[0][0] = 4;
		a.real()[0][1] = 1;
		a.real()[1][0] = 1;
		a.real()[1][1] = 3;
		return a;
	}

	@Test
	public void conjugateGradientSolvesRealAndComplexRightHandSides() throws Exception
	{
		ComplexMatrix_Tools tools = new ComplexMatrix_Tools();
		ComplexMatrix b = new ComplexMatrix(2, 1);
		b.real()[0][0] = 1;
		b.real()[1][0] = 2;
		ComplexMatrix x = new ComplexMatrix(2, 1);
		x.real()[0][0] = 2; // a starting guess
		x.real()[1][0] = 1;
		tools.conjugateGradientSolution(a(), b, x, 2);
		// det A = 4·3-1·1 = 11. A⁻¹·(1,2) = (3·1-1·2, -1·1+4·2)/11 = (1/11, 7/11).
		assertEquals(1.0 / 11, x.real()[0][0], 1e-12);
		assertEquals(7.0 / 11, x.real()[1][0], 1e-12);

		b.imag()[0][0] = 1;
		x.set(0, 0);
		tools.conjugateGradientSolution(a(), b, x, 2);
		assertEquals(1.0 / 11, x.real()[0][0], 1e-12);
		// With imaginary right-hand side (1,0), the imaginary solution is A⁻¹·(1,0) = (3, -1)/11.
		// The real part is unchanged.
		assertEquals(3.0 / 11, x.imag()[0][0], 1e-12);
		assertEquals(-1.0 / 11, x.imag()[1][0], 1e-12);
	}

	@Test
	public void solverRefusesMismatchedShapes()
	{
		ComplexMatrix_Tools tools = new ComplexMatrix_Tools();
		ComplexMatrix x = new ComplexMatrix();
		// The cases are a non-square A (2x3), a B with 3 rows against A's 2, and a B with two
		// columns.
		ComplexMatrix[][] cases = {
			{new ComplexMatrix(2, 3), new ComplexMatrix(2, 1)},
			{a(), new ComplexMatrix(3, 1)},
			{a(), new ComplexMatrix(2, 2)}};
		for (ComplexMatrix[] c : cases)
		{
			try {tools.conjugateGradientSolution(c[0], c[1], x, 2); fail();} catch (Exception expected) {}
		}
	}
}
