package com.BrasaLin.Refraction.Uphole;

import static org.junit.Assert.*;

import org.junit.Test;

// Uphole velocities from uphole times (600 m/s down to 10 m over 1800 m/s); UpholeTest covers the
// breaks, velocities and smoothing, this the breaks at the surface.
public class UpholeModelTest
{
	static final double V1 = 600, V2 = 1800, H = 10;

	static double upholeTime(double depth)
	{
		return depth <= H ? 1000 * depth / V1 : 1000 * H / V1 + 1000 * (depth - H) / V2;
	}

	@Test
	public void breaksShallowerThanOneMetreAreTheOrigin()
	{
		UpholeModel model = new UpholeModel(30, 0, 0);
		model.addBreak(0.5, 3.0);
		model.addBreak(6, upholeTime(6));
		assertEquals(2, model.samples.size());
		assertEquals(0.0, model.samples.get(0).travelTime, 0.0);
		assertEquals(V1, model.apparentVelocity(3), 1e-6);
	}
}
