package com.BrasaLin.Windows.Shear;

import static org.junit.Assert.assertSame;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The shear panel of the converted-wave menu: a change of its input files shows each input's ensemble in its own slot.
public class ShearPanelTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@After
	public void clear()
	{
		RefractionContext.setInstance(null);
	}

	@Test
	public void fileChangeShowsEachInputInItsSlot() throws Exception
	{
		// a project opened as the chooser opens it
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		SharedApplicationData.singleton().setHomePath(home.getRoot().getAbsolutePath());
		RefractionContext.openProject("shear");
		ShearPanel panel = new ShearPanel();
		panel.updateFileStatus();
		assertSame(panel.analysisModel.secondaryGroup.processedEnsemble, panel.ensembleView.getLayer(1));
		assertSame(panel.analysisModel.tertiaryGroup.processedEnsemble, panel.ensembleView.getLayer(2));
	}
}
