package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.Assert.*;

import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

// Refraction statics by delay time: the delay-time inversion over the picks of the project's trace
// table, with t = delay(shot) + delay(receiver) + offset / v. The trace table's column names are
// blank, so the run data is given its columns by index; the project has no tables: the shots and
// receivers sit in one map bin (a grid of one 1000 m bin), where the velocity is one value.
public class DelayTimeInversionTest
{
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
	static double receiverDelay(int r) { return delay(10 + 4 * Math.sin(r / 5.0)); }
	static double offset(int s, int r) { return Math.abs(50 + 100 * s - 10 * r); }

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
	File dir;

	// a project context with a history and a one-bin map grid; the picks of refractor 1 in the trace table
	DelayTimeInversion inversion(DelayTimeMethods.DelayTimeMode mode) throws Exception
	{
		dir = Files.createTempDirectory("delaytime").toFile();
		RefractionContext context = new RefractionContext()
		{
			{
				history = new History(new File(dir, "history").getPath());
				gridConversion = createGrid(1000, 1000, 0);
			}
		};
		context.setDelayTimeMode(mode);
		RefractionContext.setInstance(context);
		runData = DelayTimeRunData.getInstance();
		DelayTimeInversion action = new DelayTimeInversion();

		TraceTable_Huge table = new TraceTable_Huge(dir.getPath(), "traces");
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
				if (x < 100 || x > 400) continue;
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
		RefractionContext.setInstance(null);
		for (File f : dir.listFiles()) f.delete();
		dir.delete();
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
		assertEquals(0.0, split / picks, 1.0);
	}

	@Test
	public void withUpholeTimesTheShotDelaysStayAndTheReceiverDelaysComeOut() throws Exception
	{
		DelayTimeInversion action = inversion(DelayTimeMethods.DelayTimeMode.JustUseUpholeTime);
		for (int s = 0; s < SHOTS; s++) runData.sourceModel.delay[s][1] = (float) shotDelay(s);
		assertTrue(action.execute(PROGRESS));
		for (int s = 0; s < SHOTS; s++) assertEquals(shotDelay(s), runData.sourceModel.getTime(1, s, 0, false, false), 1e-4);
		for (int r = 5; r < RECEIVERS; r += 5) assertEquals(receiverDelay(r), runData.receiverModel.getTime(1, r, 0, false, false), 0.5);
	}
}
