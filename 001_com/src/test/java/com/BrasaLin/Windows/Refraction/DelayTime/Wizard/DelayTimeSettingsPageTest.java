package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.DelayTime.DelayTimeKind;
import com.BrasaLin.Refraction.RefractionContext;

import org.junit.After;
import org.junit.Test;

// The datum page of the delay-time set wizard: leaving it stores the datum mode and its parameters.
public class DelayTimeSettingsPageTest
{
	@After
	public void closeProject()
	{
		RefractionContext.setInstance(null);
	}

	// with no active table there is no column to choose; the fixed depth and elevation are stored all the same
	@Test
	public void leavingWithoutAColumnStoresTheDepthAndElevation()
	{
		DelayTimeKind kind = new DelayTimeKind();
		DelayTimeSettingsPage page = new DelayTimeSettingsPage(kind);
		page.depthField.setText("350");
		page.minimumField.setText("5");
		page.elevationField.setText("120");
		page.onLeave();

		assertEquals(350.0, kind.fixedDepth, 1e-9);
		assertEquals(5.0, kind.minimumValue, 1e-9);
		assertEquals(120.0, kind.fixedElevation, 1e-9);
		assertEquals("", kind.datumColumn);
	}
}
