package com.BrasaLin.Ensemble.Worker.DelayTime;

import static org.junit.Assert.*;

import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.Pecos;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Delay times of a shot gather: the project's shot and receiver tables give the layers when they are read (a
// surface layer and one refractor, by their velocity columns), then the delay-time worker splits each pick
// t = s + r + x / v into shot and receiver delays: ray terms (half each), the shot term averaged over the picks
// on the same side of the shot (all options on, as the worker's parameters default).
public class DelayTimeWorkerTest
{
	static final double V0 = 500, V1 = 2000, SHOT = 12;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder()
	{
		// the home folder the program would otherwise ask for (its preference key is blank)
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	static Table_Memory stations(int rows) throws Exception
	{
		Table_Memory t = new Table_Memory();
		int v0 = t.column_append(Pecos.getColNameVel(0), DataType.Double);
		int v1 = t.column_append(Pecos.getColNameVel(1), DataType.Double);
		for (int r = 0; r < rows; r++)
		{
			t.row_increment();
			t.putDouble(r, v0, V0);
			t.putDouble(r, v1, V1);
		}
		return t;
	}

	@After
	public void closeProject()
	{
		RefractionContext.setInstance(null);
	}

	@Test
	public void picksSplitIntoShotAndReceiverDelaysWithTheLayersOfTheProjectTables() throws Exception
	{
		final String store = new File(tmp.getRoot(), "p.db").getPath();
		RefractionContext context = new RefractionContext()
		{
			{
				projectName = "p";
				database = JdbcTools.createDefaultTableStore(true, store);
				shotTable = stations(1);
				receiverTable = stations(6);
			}
		};
		RefractionContext.setInstance(context);
		context.notifyTableChanged();
		ColumnOrder layers = RefractionContext.getDataSources().getColumnOrder();
		assertEquals(2, layers.count());
		assertEquals(V0, layers.getLayer(0).velocity, 1e-9);
		assertEquals(V1, layers.getLayer(1).velocity, 1e-9);

		double[] x = {-300, -200, -100, 100, 200, 300};
		double[] receiver = {5, 7, 9, 4, 6, 11};
		Ensemble e = new Ensemble();
		for (int t = 0; t < x.length; t++)
		{
			EnsembleTrace.GeometryError g = e.addTrace().geometryErrorData();
			g.receiverX = x[t];
			g.pickTime = (float) (SHOT + receiver[t] + 1000 * Math.abs(x[t]) / V1);
		}
		new DelayTimeWorker().work(e);

		for (int t = 0; t < x.length; t++)
		{
			// mean ray term of the three picks on the trace's side
			double shot = 0;
			for (int o = t < 3 ? 0 : 3; o < (t < 3 ? 3 : 6); o++) shot += (SHOT + receiver[o]) / 2 / 3;
			EnsembleTrace.GeometryError g = e.trace(t).geometryErrorData();
			assertEquals(1, g.layer);
			assertEquals(shot, g.shotDelays[1], 1e-3);
			assertEquals(SHOT + receiver[t] - shot, g.receiverDelays[1], 1e-3);
			assertEquals(g.receiverDelays[1], e.trace(t).header().getDouble(e.receiverDelayIndex[1]), 1e-3);
		}
	}
}
