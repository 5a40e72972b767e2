package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.DelayTime.DelayTimeKind;
import com.BrasaLin.Refraction.RefractionContext;

import org.junit.After;
import org.junit.Test;

// The reference step of the delay-time set wizard: leaving it stores the chosen reference and its parameters.
public class DelayTimeParametersStepTest
{
	@After
	public void closeProject()
	{
		RefractionContext.setInstance(null);
	}

	// with no data table there is no column to choose; the other parameters are stored all the same
	@Test
	public void leavingWithoutAColumnStoresTheParameters()
	{
		DelayTimeKind kind = new DelayTimeKind();
		DelayTimeParametersStep step = new DelayTimeParametersStep(kind);
		step.fixedDepthField.setText("350");
		step.surfaceScaleField.setText("40");
		step.onLeave();

		assertEquals(350.0, kind.fixedDepth, 1e-9);
		assertEquals(40.0, kind.surfaceScale, 1e-9);
		assertEquals("", kind.columnName);
	}
}
