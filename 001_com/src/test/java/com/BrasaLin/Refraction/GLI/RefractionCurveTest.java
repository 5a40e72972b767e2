package com.BrasaLin.Refraction.GLI;

import static org.junit.Assert.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.SoldeBex.Shared.Range_Double;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// GLI from a picked travel-time curve: the crossover and a point of the refracted branch give the
// layer velocities and the refractor depth; the model curve then gives back the picked times.
public class RefractionCurveTest
{
	// one refractor, as the delay-time layers of the project define (the surface layer, then the refractor)
	@Before
	public void oneRefractor()
	{
		ColumnOrder layers = RefractionContext.getInstance().getDelayTimes().getColumnOrder();
		if (layers.count() == 0) layers.addLayer("", 500, 0);
		if (layers.count() == 1) layers.addLayer("", 2000, 0);
		assertEquals(1, layers.layerCount());
	}

	@After
	public void forget()
	{
		RefractionContext.setInstance(null);
	}

	@Test
	public void pickedCurveGivesVelocitiesAndDepthAndIsReproduced() throws Exception
	{
		// 500 m/s over 2000 m/s, the refractor 10 m deep
		double v0 = 500, v1 = 2000, h = 10;
		double crossover = 2 * h * Math.sqrt((v1 + v0) / (v1 - v0));
		double intercept = 2000 * h * Math.sqrt(1 - v0 * v0 / (v1 * v1)) / v0; // ms
		RefractionCurve curve = new RefractionCurve();
		curve.debug = false;
		curve.addPoint(crossover, 1000 * crossover / v0);
		curve.addPoint(100, 1000 * 100 / v1 + intercept);
		curve.computeCurve(false);
		assertTrue(curve.isReady());
		assertEquals(v0, curve.interpolate(5), 1e-6);
		assertEquals(v1, curve.interpolate(50), 1e-6);
		assertEquals(h, curve.widths[0], 1e-6);

		assertEquals(1000 * 10 / v0, curve.computeValue(10), 1e-6);
		assertEquals(1000 * 100 / v1 + intercept, curve.computeValue(100), 1e-6);
	}

	@Test
	public void slowerDeeperBranchIsRefused() throws Exception
	{
		RefractionCurve curve = new RefractionCurve();
		curve.debug = false;
		curve.addPoint(50, 25);   // 2000 m/s
		curve.addPoint(100, 125); // then 500 m/s
		curve.computeCurve(false);
		assertFalse(curve.isReady());
		try
		{
			curve.interpolate(10);
			fail();
		}
		catch (Exception expected) {}
	}

	// the range of the layer markers reaches the refractor's velocity and the end of its layer
	@Test
	public void rangeOfTheMarkersHoldsTheRefractor() throws Exception
	{
		RefractionCurve curve = new RefractionCurve();
		curve.debug = false;
		curve.addPoint(50, 100);  // 500 m/s
		curve.addPoint(100, 125); // then 2000 m/s
		curve.computeCurve(false);
		Range_Double velocities = new Range_Double(), depths = new Range_Double();
		curve.accumulateRanges(velocities, depths, RefractionCurve.TAG_RANGE);
		assertEquals(1.1 * 2000, velocities.rangeMax(), 1e-6);
		assertEquals(curve.ends[1] + 50, depths.rangeMax(), 1e-6);
	}

	// two refractors: 500 m/s, 10 m thick, over 1000 m/s, 20 m thick, over 2000 m/s
	@Test
	public void depthsInTheSecondLayerGiveItsVelocity() throws Exception
	{
		RefractionContext.getInstance().getDelayTimes().getColumnOrder().addLayer("", 4000, 0);
		double i1 = 20 * Math.sqrt(1 / 500.0 / 500 - 1 / 1000.0 / 1000);
		double i2 = 20 * Math.sqrt(1 / 500.0 / 500 - 1 / 2000.0 / 2000) + 40 * Math.sqrt(1 / 1000.0 / 1000 - 1 / 2000.0 / 2000);
		double x1 = i1 / (1 / 500.0 - 1 / 1000.0), x2 = (i2 - i1) / (1 / 1000.0 - 1 / 2000.0);
		RefractionCurve curve = new RefractionCurve();
		curve.debug = false;
		curve.addPoint(x1, 1000 * x1 / 500);
		curve.addPoint(x2, 1000 * (x2 / 1000 + i1));
		curve.addPoint(200, 1000 * (200 / 2000.0 + i2));
		curve.computeCurve(false);
		assertEquals(20, curve.widths[1], 1e-6);
		assertEquals(1000, curve.interpolate(25), 1e-6);
		assertEquals(2000, curve.interpolate(35), 1e-6);
	}
}
