package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.Assert.*;

import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Refraction statics by delay time: the delay-time inversion over the picks of the project's trace
// table, with t = delay(shot) + delay(receiver) + offset / v. The trace table's column names are
// blank, so the run data is given its columns by index; the project has no shot or receiver tables
// nor a bin grid, so the velocity is one value. (Uphole delays come from the shot table's uphole
// column, whose name is blank, so that mode is not run here.)
public class DelayTimeInversionTest
{
	/**
	 * Shots every 100 units of distance from 50, and receivers every 10 from 0. The two-layer
	 * model has 600 above the refractor and 2000 in it.
	 */
	static final int SHOTS = 6, RECEIVERS = 60;
	static final double V1 = 600, V2 = 2000;

	static double delay(double thickness) // one-way delay (ms) of the refractor under a weathering layer
	{
		DelayTimeModel m = new DelayTimeModel();
		m.velocities[0] = V1;
		m.velocities[1] = V2;
		m.thicknesses[0] = thickness;
		return m.delay(1);
	}

	static double shotDelay(int s) { return delay(8 + s); }
	/**
	 * Shot delays grow with the shot index; receiver thicknesses swing smoothly from 6 to 14 along
	 * the line.
	 */
	static double receiverDelay(int r) { return delay(10 + 4 * Math.sin(r / 5.0)); }
	/**
	 * For example, shot 2 and receiver 10 are |50 + 200 - 100| = 150 apart.
	 */
	static double offset(int s, int r) { return Math.abs(50 + 100 * s - 10 * r); }

	/**
	 * Ignores all progress, so execute runs without a window.
	 */
	static final IProgressMonitor PROGRESS = new IProgressMonitor()
	{
		public void setPercentDone(double d) {}
		public void setSubTaskPercentDone(double d) {}
		public void setDescription(String s) {}
		public void setMessage_Level1(String s) {}
		public void setMessage_Level2(String s) {}
		public void setMessage_Level3(String s) {}
		public void updateTimeAndMemory() {}
	};

	DelayTimeRunData runData;
	@Rule public TemporaryFolder home = new TemporaryFolder();

	// a project opened as the chooser opens it; the picks of refractor 1 in the trace table
	DelayTimeInversion inversion(DelayTimeMethods.DelayTimeMode mode) throws Exception
	{
		// The preference and the shared data both point at the test's own folder, so each test
		// opens a fresh project.
		Preferences.userRoot().put("", home.getRoot().getPath());
		SharedApplicationData.singleton().setHomePath(home.getRoot().getPath());
		RefractionContext context = RefractionContext.openProject("line");
		assertTrue(context.isReady());
		context.setDelayTimeMode(mode);
		runData = DelayTimeRunData.getInstance();
		DelayTimeInversion action = new DelayTimeInversion();

		// the project's trace table, its columns given by index since their names are blank
		TraceTable_Huge table = (TraceTable_Huge) context.traceTable();
		// Seven float columns whose indices match those set below; row never writes column 1.
		for (int c = 0; c < 7; c++) table.column_append("c" + c, DataType.Float);
		runData.traceTable = table;
		runData.distance = 0;
		runData.elevation = 1;
		runData.traveltime = 2;
		runData.sourceIndex = 3;
		runData.validFlag = 4;
		runData.sourceBin = 5;
		runData.receiverBin = 6;
		runData.sourceCount = 1;
		runData.sourceModel = new DelayTimeRunData.Model(runData, true, SHOTS, null);
		runData.receiverModel = new DelayTimeRunData.Model(runData, false, RECEIVERS, null);
		for (int s = 0; s < SHOTS; s++)
			for (int r = 0; r < RECEIVERS; r++)
			{
				double x = offset(s, r);
				// Only offsets from 100 to 400 are picked. The test's check uses the same window
				// and must stay in step with it.
				if (x < 100 || x > 400) continue;
				// Times are in ms: at offset 200 the refractor leg adds 1000 * 200 / 2000 = 100 to
				// both delays.
				row(table, x, shotDelay(s) + receiverDelay(r) + 1000 * x / V2, 1, 0, s, r);
			}
		// picks that the inversion must leave out: flagged, of no refractor, too late
		row(table, 200, 5, 1, 1, 0, 20);
		row(table, 200, 5, 0, 0, 0, 20);
		row(table, 200, 5000, 1, 0, 0, 20);
		return action;
	}

	static void row(TraceTable_Huge table, double x, double t, int layer, int flag, int s, int r) throws Exception
	{
		// The new row's index is the count before it is added.
		long row = table.rowCount();
		table.addRows(1);
		table.putFloat(row, 0, (float) x);
		table.putFloat(row, 2, (float) t);
		table.putInt(row, 3, layer);
		table.putInt(row, 4, flag);
		table.putInt(row, 5, s);
		table.putInt(row, 6, r);
	}

	@After
	public void closeProject()
	{
		// Closing and clearing the shared context lets the next test open its own project.
		RefractionContext.getInstance().close();
		RefractionContext.setInstance(null);
	}

	@Test
	public void inversionRecoversTheRefractorVelocityAndTheDelaysOfEachShotReceiverPair() throws Exception
	{
		DelayTimeInversion action = inversion(DelayTimeMethods.DelayTimeMode.SoftwareDeterminesBest);
		// passes (key blank): the first pass gives each side half the intercept; 10 passes to settle
		action.parameters.int_put("", 10);
		assertTrue(action.execute(PROGRESS));
		assertFalse(action.failed);
		DelayTimeRunData.Model shots = runData.sourceModel, receivers = runData.receiverModel;
		assertTrue(shots.finalized && receivers.finalized);
		// Within 1 per cent, that is 20 either way of 2000.
		assertEquals(V2, shots.getSpeed(1, 0), 0.01 * V2);
		assertEquals(V2, receivers.getSpeed(1, 30), 0.01 * V2);
		// delays are found up to a constant moved from one side to the other: their sums are the data's,
		// and the constant is split half and half (over the picks, shot and receiver delays are equal)
		double split = 0;
		int picks = 0;
		for (int s = 0; s < SHOTS; s++)
			for (int r = 0; r < RECEIVERS; r++)
			{
				if (offset(s, r) < 100 || offset(s, r) > 400) continue;
				double sum = shots.getTime(1, s, 0, false, false) + receivers.getTime(1, r, 0, false, false);
				assertEquals(shotDelay(s) + receiverDelay(r), sum, 1.0);
				split += shots.getTime(1, s, 0, false, false) - receivers.getTime(1, r, 0, false, false);
				picks++;
			}
		// A mean shot-minus-receiver difference near zero shows the constant was split evenly.
		assertEquals(0.0, split / picks, 1.0);
	}

	// the velocity found for refractor 1 goes to the shot table's column of refractor 1; the surface layer's
	// velocity (column 0) stays as it was
	@Test
	public void refractorVelocityIsStoredInItsOwnColumnAndTheSurfaceVelocityStays() throws Exception
	{
		DelayTimeInversion action = inversion(DelayTimeMethods.DelayTimeMode.SoftwareDeterminesBest);
		Table_Memory shots = new Table_Memory();
		for (String name : new String[] {"id", "x", "y"}) shots.column_append(name, DataType.Double);
		int surface = shots.column_append(Pecos.getColNameVel(0), DataType.Double);
		// One row per shot, each holding the surface velocity V1 that must survive the run.
		for (int s = 0; s < SHOTS; s++) shots.putDouble(shots.row_increment(), surface, V1);
		runData.sourceModel = new DelayTimeRunData.Model(runData, true, SHOTS, shots);
		action.parameters.int_put("", 10);
		assertTrue(action.execute(PROGRESS));
		assertEquals(V1, shots.getDouble(0, surface), 1e-9);
		// The refractor's column is looked up only after the run.
		assertEquals(V2, shots.getDouble(0, shots.column_indexOfColumn(Pecos.getColNameVel(1))), 0.01 * V2);
	}
}
