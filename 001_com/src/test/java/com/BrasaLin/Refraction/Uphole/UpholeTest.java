package com.BrasaLin.Refraction.Uphole;

import static org.junit.Assert.*;

import org.junit.Test;

// Uphole surveys: first breaks down a hole (those shallower than 1 m taken as the origin) give the layer velocities, tabulated and smoothed with
// depth; the plot weighs the upholes nearest a point.
public class UpholeTest
{
	// breaks of a hole: 500 m/s down to 20 m (40 ms), then 2000 m/s
	static void breaks(PointPlot plot, double x, double y)
	{
		plot.addSample(x, y, 0);
		// 2 ms per metre down to 20 m, then 0.5 ms per metre; 80 m comes at 70 ms.
		for (double z = 5; z <= 80; z += 5) plot.moveSelected(z, z <= 20 ? z * 2 : 40 + (z - 20) / 2);
	}

	@Test
	public void breaksGiveTheLayerVelocitiesAndTheNearestHoleRulesTheFit()
	{
		PointPlot plot = new PointPlot();
		breaks(plot, 0, 0);
		plot.addSample(1000, 0, 0);
		// The second hole is 1000 m away.
		for (double z = 10; z <= 80; z += 10) plot.moveSelected(z, z); // 1000 m/s throughout
		plot.prepareScale(101, 6.0);
		plot.refreshSamples();

		UpholeModel first = plot.points.get(0);
		assertEquals(17, first.samples.size()); // the origin and 16 breaks
		assertEquals(500.0, first.samples.get(2).velocity, 1e-6);
		assertEquals(2000.0, first.samples.get(10).velocity, 1e-6);
		// 20 % above the deepest break, 96 m.
		assertEquals(80 * 1.2, plot.yLimit, 1e-9);
		// smoothed with depth: the layer velocity away from the boundary
		assertEquals(2000.0, first.lookupSmoothed(60), 1.0);
		assertEquals(500.0, first.lookupSmoothed(8), 1.0);

		plot.estimateFit(10, 0, 50, false, 1.0);
		// At (10, 0) the first hole is 10 m away and the second 990 m; its break at 50 m is 40 +
		// 15 = 55 ms.
		assertEquals(40 + (50 - 20) / 2.0, plot.fitSlope, 1e-3); // the nearer hole's break at 50 m
		plot.selectNearest(990, 0);
		assertSame(plot.points.get(1), plot.selected);
	}

	@Test
	public void timesAreInterpolatedBetweenAndProjectedBeyondTheSamples()
	{
		UpholeModel m = new UpholeModel(0, 0, 0);
		// Index 2 is the second sample, after the origin at index 0.
		m.addSample(100, 500);  // 200 ms
		m.addSample(300, 2000); // + 100 ms
		assertEquals(300.0, m.samples.get(2).time, 1e-9);
		// Halfway between 200 and 300 ms.
		assertEquals(250.0, m.interpolateTime(200), 1e-9);
		// Beyond the last sample the last velocity goes on: 100 m at 2000 m/s adds 50 ms.
		assertEquals(350.0, m.interpolateTime(400), 1e-9);
		assertEquals(2000.0, m.apparentVelocity(250), 1e-6);
		assertEquals(300.0, m.getMaxOffset(), 0.0);
	}

	@Test
	public void breaksShallowerThanOneMetreAreTheOrigin()
	{
		UpholeModel model = new UpholeModel(30, 0, 0);
		// Above 1 m the break becomes the origin at 0 ms; its 3.0 ms is dropped.
		model.addBreak(0.5, 3.0); // at the origin: 0 ms, and no second origin before it
		// 6 m in 10 ms is 600 m/s, so at 3 m the time is 5 ms.
		model.addBreak(6, 10.0);  // 600 m/s
		assertEquals(2, model.samples.size());
		assertEquals(0.0, model.samples.get(0).travelTime, 0.0);
		assertEquals(600.0, model.apparentVelocity(3), 1e-6);
		assertEquals(5.0, model.interpolateTime(3), 1e-9);
	}
}
