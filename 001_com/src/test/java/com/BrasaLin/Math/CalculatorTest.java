/*
 * Adds one layer, builds the layer tables and expects the calculator to report ready.
 */
package com.BrasaLin.Math;

import static org.junit.Assert.*;

import org.junit.Test;

public class CalculatorTest
{
	@Test
	public void builtLayerTablesAreReady()
	{
		Calculator calculator = new Calculator();
		calculator.addLayer(10, 1000);
		calculator.computeLayerTables();
		assertTrue(calculator.isReady());
	}
}
