package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.GenericObjectListener;

import org.junit.Test;

// the azimuth picker: picking switched on from code enables its fields and sliders and tells its listeners
public class RefractionPickerTest
{
	@Test
	public void pickingEnabledFromCodeEnablesTheControlsAndTellsTheListeners()
	{
		RefractionPicker picker = new RefractionPicker();
		boolean[] told = {false};
		GenericObjectListener.Listener listener = (source, update) -> told[0] = true;
		picker.getListener().addListener(listener);
		picker.setPickingEnabled(true);
		assertTrue(picker.azimuthField.isEnabled());
		assertTrue(picker.angleSlider.isEnabled());
		assertTrue(told[0]);
	}
}
