package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import static org.junit.Assert.*;

import org.junit.Test;

// The interactive refraction model of two picked branches: 600 m/s direct wave, 2000 m/s refractor.
public class RefractionModelTest
{
	@Test
	public void samplesAreComputedWithoutDebugOutput()
	{
		RefractionModel model = new RefractionModel();
		model.debug = false;
		model.addPoint(60, 100);
		model.addPoint(260, 200);
		model.computeLayers();
		model.computeSamples();
		assertTrue(model.computed);
		assertTrue(model.sampleValues[0] > 0);
	}
}
