/*
 * Loads an order-zero point table once with a single point and checks that coefficient B keeps the
 * loaded value.
 */
package com.BrasaLin.Geometry;

import static org.junit.Assert.*;

import org.junit.Test;

public class PointTableTest
{
	@Test
	public void firstLoadOfOrderZeroStoresTheCoefficients() throws Exception
	{
		PointTable points = new PointTable(1);
		float[][] c = { { 2.0F } };
		points.load(0, new int[] { 0 }, c, c, c, c, c, c);
		assertEquals(2.0F, points.getCoefB(0, 0), 0.0F);
	}
}
