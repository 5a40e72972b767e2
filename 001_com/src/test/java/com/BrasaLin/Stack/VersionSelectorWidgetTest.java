package com.BrasaLin.Stack;

import static org.junit.Assert.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The semblance engine of the velocity analysis writes each station's semblance (velocity x time) into its
// row of the semblance grid, as the analysis action runs it: the grid read back from its file holds the
// semblance peak of a reflection at its moveout velocity and time, and the envelope peaks at that velocity.
public class VersionSelectorWidgetTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static final float DT = 4.0f;
	static final double V = 2000, T0 = 400;

	// a reflection at T0 ms under V m/s, one trace every 200 m of offset
	static Ensemble gather() throws Exception
	{
		Ensemble e = new Ensemble();
		for (int t = 0; t < 8; t++)
		{
			EnsembleTrace trace = e.addTrace();
			EnsembleTrace.GeometryError g = trace.geometryErrorData();
			g.receiverX = 200 * t;
			// Offsets 0 to 1400 m: the farthest arrival, sqrt(400² + 700²) = 806 ms, fits in 300
			// samples of 4 ms.
			double arrival = Math.sqrt(T0 * T0 + Math.pow(1000 * g.receiverX / V, 2));
			float[] s = new float[300];
			for (int i = 0; i < s.length; i++) s[i] = (float) Math.exp(-Math.pow((i * DT - arrival) / 10, 2));
			trace.data().insertArray(s);
			trace.data().setSampleInterval(DT);
		}
		return e;
	}

	@Test
	public void stationRowHoldsTheSemblancePeakAtTheMoveoutVelocity() throws Exception
	{
		StackViewModel stack = new StackViewModel();
		VersionSelectorWidget engine = new VersionSelectorWidget(stack);
		engine.setVelocityRange(1000, 3000);
		// 21 velocities over 1000..3000 m/s are 100 m/s apart, so index 10 is 2000.
		engine.setEnvelopeResolution(21);
		engine.setTimeRange(0, 1000);
		engine.setSampleInterval(DT);
		engine.setWindow(20);
		SemblancePicker grid = new SemblancePicker(new File(tmp.getRoot(), "grid").getPath());

		// Two stations, each with a row in the grid.
		engine.init(2, grid);
		assertEquals(2, grid.getStationCount());
		assertEquals(21, grid.getVelocityCount());
		for (int station = 0; station < 2; station++)
		{
			// The stack is filled again with the gather before each station is processed.
			stack.process(gather(), true);
			engine.process(station, grid);
		}
		grid.refresh();

		// Time index 400 / 4 = 100.
		int v = 10, t = (int) (T0 / DT); // 1000 + 10 * 100 m/s
		assertTrue(grid.getValue(1, v, t) > 0.9f);
		// 300 m/s off (1700 m/s), the semblance drops below half the peak.
		assertTrue(grid.getValue(1, v - 3, t) < 0.5f * grid.getValue(1, v, t));
		// 15 samples, 60 ms, after the peak it is below half too.
		assertTrue(grid.getValue(1, v, t + 15) < 0.5f * grid.getValue(1, v, t));
		float[] row = new float[21];
		engine.fillRow(0.0, row);
		for (int k = 0; k < row.length; k++) assertTrue(row[k] <= row[v]);
		// geometryListIndex returns the envelope peak value, row[v].
		assertEquals(row[v], engine.geometryListIndex(), 0.0f);
	}
}
