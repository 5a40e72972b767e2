package com.BrasaLin.Refraction.Uphole;

import static org.junit.Assert.*;

import org.junit.Test;

// Uphole times at the surface (UpholeTest covers the breaks down the hole, velocities and smoothing).
public class UpholeModelTest
{
	@Test
	public void breaksShallowerThanOneMetreAreTheOrigin()
	{
		UpholeModel model = new UpholeModel(30, 0, 0);
		model.addBreak(0.5, 3.0); // at the origin: 0 ms, and no second origin before it
		model.addBreak(6, 10.0);  // 600 m/s
		assertEquals(2, model.samples.size());
		assertEquals(0.0, model.samples.get(0).travelTime, 0.0);
		assertEquals(600.0, model.apparentVelocity(3), 1e-6);
		assertEquals(5.0, model.interpolateTime(3), 1e-9);
	}
}
