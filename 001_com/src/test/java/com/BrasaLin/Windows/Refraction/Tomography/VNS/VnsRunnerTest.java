package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.Assert.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Refraction.Tomography.VNS.TomographySection;
import com.SoldeBex.Shared.SharedApplicationData;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The VNS run of the interactive tomography panel: the layers of the picked locations (two-layer
// picks, 600 m/s over 2000 m/s, 22 m thick) are reconstructed over a volume and handed to the context
// as its tomography section.
public class VnsRunnerTest
{
	@Rule public TemporaryFolder home = new TemporaryFolder();

	@After
	public void clear()
	{
		// The singleton is cleared so the project opened here does not reach later tests.
		RefractionContext.setInstance(null);
	}

	@Test
	public void sectionTakesItsVelocitiesFromThePicks() throws Exception
	{
		// a project opened as the chooser opens it
		Preferences.userRoot().put("", home.getRoot().getPath());
		SharedApplicationData.singleton().setHomePath(home.getRoot().getPath());
		RefractionContext context = RefractionContext.openProject("line");
		TomographyModel picks = context.getTomographyModel();
		// Two pick locations with both branches, at x 0 and x 400.
		for (double x : new double[] {0, 400})
		{
			picks.selectOrCreate(x, 0, 2000, 1);
			picks.getSelected().addPoint(60, 100);   // 600 m/s direct wave
			picks.getSelected().addPoint(260, 200);  // 2000 m/s refractor
		}
		// picks whose second branch is slower than the first give no layers and are left out
		picks.selectOrCreate(200, 0, 2000, 1);
		picks.getSelected().addPoint(60, 100);
		picks.getSelected().addPoint(100, 300);

		VnsRunner runner = new VnsRunner(VnsRunner.VnsMode.InteractivePicks);
		runner.run();
		// A successful run hands the section to the context, and the runner returns the same
		// object.
		assertTrue(runner.succeeded);
		TomographySection section = context.getTomography();
		assertSame(section, runner.getResult());
		// 10 m cells: depths 5, 15 m in the weathering, 25 m and below in the refractor, at every node
		int middle = section.getNumX() / 2;
		assertEquals(5f, section.getDepths()[0], 1e-4);
		assertEquals(600f, section.getVelocity()[middle][1][0], 1f);
		assertEquals(600f, section.getVelocity()[middle][1][1], 1f);
		assertEquals(2000f, section.getVelocity()[middle][1][2], 1f);
		// 1000 / 2000 = 0.5 at depth index 5, which is 55 m and so in the refractor.
		assertEquals(1000f / 2000f, section.getSlowness()[0][0][5], 1e-4);

		// no picks: nothing to run, the section stays
		picks.getEntries().clear();
		runner.run();
		assertFalse(runner.succeeded);
		assertSame(section, context.getTomography());
	}
}
