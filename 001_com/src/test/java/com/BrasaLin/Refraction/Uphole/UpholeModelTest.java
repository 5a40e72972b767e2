package com.BrasaLin.Refraction.Uphole;

import static org.junit.Assert.*;

import org.junit.Test;

// Uphole velocities from uphole times: a weathering layer of 600 m/s down to 10 m over 1800 m/s.
public class UpholeModelTest
{
	static final double V1 = 600, V2 = 1800, H = 10;

	static double upholeTime(double depth)
	{
		return depth <= H ? 1000 * depth / V1 : 1000 * H / V1 + 1000 * (depth - H) / V2;
	}

	static UpholeModel fromBreaks()
	{
		UpholeModel model = new UpholeModel(30, 0, 0);
		for (double d = 2; d <= 30; d += 2) model.addBreak(d, upholeTime(d));
		return model;
	}

	@Test
	public void velocitiesOfTheLayersComeBackFromTheUpholeTimes()
	{
		UpholeModel model = fromBreaks();
		assertEquals(0.0, model.samples.get(0).offset, 0.0); // the origin is put first
		model.computeVelocities();
		for (UpholeSample s : model.samples)
		{
			if (s.offset >= 2 && s.offset <= H - 2) assertEquals(V1, s.velocity, 1e-6);
			if (s.offset >= H + 2) assertEquals(V2, s.velocity, 1e-6);
		}
		assertEquals(upholeTime(7), model.interpolateTime(7), 1e-9);
		assertEquals(upholeTime(36), model.interpolateTime(36), 1e-9); // beyond the deepest break
		assertEquals(30, model.getMaxOffset(), 0.0);

		// the Gaussian-weighted fit, tabulated every 0.5 m, gives the layer velocity away from the boundary
		model.tabulate(61, 30, 1.5);
		assertEquals(V1, model.lookupSmoothed(4), 1.0);
		assertEquals(V2, model.lookupSmoothed(22), 1.0);
		assertEquals(model.lookupSmoothed(30), model.lookupSmoothed(45), 0.0); // past the table: its last entry
	}

	@Test
	public void intervalVelocitiesAddUpToTheUpholeTimes()
	{
		UpholeModel model = new UpholeModel(30, 0, 0);
		model.addSample(H, V1);
		model.addSample(30, V2);
		assertEquals(3, model.samples.size());
		assertEquals(upholeTime(30), model.samples.get(2).time, 1e-9);
		assertEquals(upholeTime(20), model.interpolateTime(20), 1e-9);
		assertEquals(V2, model.apparentVelocity(20), 1e-6);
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
