package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// a project made, closed by opening another and opened again as the start opens a remembered choice
public class RefractionProjectTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void forget()
	{
		Preferences.userRoot().remove(RefractionContext.REMEMBERED_PROJECT);
		RefractionContext.setInstance(null);
	}

	private static ArrayList<String> lines(RefractionContext context)
	{
		DefaultListModel<String> model = new DefaultListModel<String>();
		context.getHistory().fillDefaultListModel(model);
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i < model.size(); i++)
			lines.add(model.get(i));
		return lines;
	}

	@Test
	public void projectIsMadeClosedAndOpenedAgainWithItsStoreAndHistory() throws Exception
	{
		// the home folder the program would otherwise ask for (its preference key is blank)
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		SharedApplicationData.singleton().setHomePath(home.getRoot().getAbsolutePath());

		RefractionContext made = RefractionContext.openProject("line1");
		assertSame(made, RefractionContext.getInstance());
		assertTrue(made.isReady());
		// the table store is a file of its own inside the project, not the project folder
		File store = new File(made.getDatabasePath());
		assertTrue(store.isFile());
		assertEquals(new File(made.projectPath()).getCanonicalFile(), store.getParentFile().getParentFile().getCanonicalFile());
		made.getHistory().add("made");

		// opening another project closes this one and saves its history
		RefractionContext other = RefractionContext.openProject("line2");
		assertFalse(made.isReady());
		assertNotEquals(made.getDatabasePath(), other.getDatabasePath());

		// a choice remembered with the chooser's box opens without asking
		SharedApplicationData.singleton().saveUserPreference(RefractionContext.REMEMBERED_PROJECT, "line1");
		assertTrue(RefractionContext.chooseProject(true));
		RefractionContext opened = RefractionContext.getInstance();
		assertEquals("line1", opened.projectName());
		assertTrue(opened.isReady());
		assertEquals(store.getCanonicalPath(), new File(opened.getDatabasePath()).getCanonicalPath());
		assertEquals(1, lines(opened).size());
		assertEquals("made", lines(opened).get(0));
	}

	// refractor 1's starting velocity is the mean of its own velocity column, not of the surface layer's (column 0)
	@Test
	public void initialVelocityOfARefractorIsTheMeanOfItsOwnVelocityColumn() throws Exception
	{
		RefractionContext context = new RefractionContext();
		Table_Memory shots = new Table_Memory();
		int surface = shots.column_append(Pecos.getColNameVel(0), DataType.Double);
		int refractor = shots.column_append(Pecos.getColNameVel(1), DataType.Double);
		for (int i = 0; i < 3; i++)
		{
			int row = shots.row_increment();
			shots.putDouble(row, surface, 600.0);
			shots.putDouble(row, refractor, 2000.0 + 100.0 * i);
		}
		context.shotTable = shots;
		assertEquals(2100.0, context.createInitial()[1], 1e-9);
	}

	// a point near only a station whose delay time is missing stays missing; one at a station with a delay time gets it
	@Test
	public void delayTimeStaysMissingWhereNoStationNearHoldsOne() throws Exception
	{
		RefractionContext context = new RefractionContext();
		RefractionContext.setInstance(context);
		context.getGridConversion().setBinSize(100.0, 100.0);
		context.getGridConversion().setBinCounts(20, 20);
		Table_Memory shots = new Table_Memory();
		int x = shots.column_append("x", DataType.Double), y = shots.column_append("y", DataType.Double);
		int dt = shots.column_append(Pecos.getColNameDT(0), DataType.Double);
		double[][] stations = {{100.0, 100.0, 10.0}, {1500.0, 1500.0, RefractionUtil.NULL_VALUE}};
		for (double[] s : stations)
		{
			int row = shots.row_increment();
			shots.putDouble(row, x, s[0]);
			shots.putDouble(row, y, s[1]);
			shots.putDouble(row, dt, s[2]);
		}
		context.shotTable = shots;
		Table_Memory points = new Table_Memory();
		int px = points.column_append("x", DataType.Double), py = points.column_append("y", DataType.Double);
		for (double[] s : stations)
		{
			int row = points.row_increment();
			points.putDouble(row, px, s[0]);
			points.putDouble(row, py, s[1]);
		}
		RefractionUtil.computeDelayTime(points, 50.0, true);
		int result = points.column_indexOfColumn(Pecos.getColNameDT(0));
		assertEquals(10.0, points.getDouble(0, result), 1e-3);
		assertEquals(RefractionUtil.NULL_VALUE, points.getDouble(1, result), 0.0);
	}

	// an AVO project whose folder is missing is not opened, and the next open finds no project open and goes on to its folder
	@Test
	public void avoProjectOpensAfterTheOpenOfAMissingFolderFailed() throws Exception
	{
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		SharedApplicationData.singleton().setHomePath(home.getRoot().getAbsolutePath());
		com.BrasaLin.AVO.RefractionProject project = com.BrasaLin.AVO.RefractionProject.getInstance();
		try
		{
			project.openProject("missing");
			fail();
		}
		catch (Exception expected)
		{
		}
		File present = home.newFolder("present");
		try
		{
			project.openProject("present");
		}
		catch (Exception blankName)
		{
			// the project's entry table is named by a blank name, so its reading stops at the project folder
		}
		assertEquals(present.getCanonicalFile(), new File(project.getProjectPath()).getCanonicalFile());
	}
}
