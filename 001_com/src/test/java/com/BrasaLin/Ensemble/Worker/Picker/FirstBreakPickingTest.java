package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.Assert.*;

import com.BrasaLin.Ensemble.EnsemblePicking;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// First-break picking workers run in a worker sequence over a shot gather of a two-layer model.
// The workers key their parameters by blank names (their string tables are blank): the pick column
// name and the search times are set under "" as the workers read them; the pick table name, blank
// in the code, is set to a usable name since an ensemble dictionary refuses blank names.
public class FirstBreakPickingTest
{
	static final float DT = 2.0f;
	static final int N = 500;
	static final double V1 = 800, V2 = 2400, H = 30;
	static final double TI = 2000 * H * Math.sqrt(1 / (V1 * V1) - 1 / (V2 * V2)); // intercept, ms

	static double offset(int trace) { return 25.0 * (trace + 1); }

	static double firstBreak(double x) { return Math.min(1000 * x / V1, 1000 * x / V2 + TI); }

	@BeforeClass
	public static void pickTable() { EnsemblePicking.pickTable = "picks"; }

	@AfterClass
	public static void blankPickTable() { EnsemblePicking.pickTable = ""; }

	// weak noise, then a decaying 12 Hz arrival from the first break on
	static Ensemble gather(int traces) throws Exception
	{
		Random noise = new Random(7);
		Ensemble e = new Ensemble();
		for (int t = 0; t < traces; t++)
		{
			EnsembleTrace trace = e.addTrace();
			double fb = firstBreak(offset(t));
			float[] s = new float[N];
			for (int i = 0; i < N; i++)
			{
				double ms = i * DT;
				s[i] = (float) (0.01 * noise.nextGaussian() + (ms < fb ? 0 : Math.sin(2 * Math.PI * 12 * (ms - fb) / 1000 + 0.3) * Math.exp((fb - ms) / 100)));
			}
			trace.data().insertArray(s);
			trace.data().setSampleInterval(DT);
		}
		return e;
	}

	static EnsembleWorker_Sequence sequence(EnsembleWorker_Base worker)
	{
		EnsembleWorker_Sequence seq = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		seq.add(worker);
		return seq;
	}

	@Test
	public void picksTheFirstBreaksOfATwoLayerModelAndTheirSlopesGiveItsVelocities() throws Exception
	{
		Ensemble e = gather(12);
		PickerWorker picker = new PickerWorker();
		picker.parameters.string_put("", "FBP");
		picker.parameters.double_put("", 0.0); // search window start and end: the whole trace
		EnsembleWorker_Sequence seq = sequence(picker);
		assertSame(e, seq.work(e));
		assertFalse(seq.changeState.failed);

		int column = e.dictionary().getEntryIndex("picks", "FBP");
		double[] picks = new double[12];
		for (int t = 0; t < 12; t++)
		{
			picks[t] = e.trace(t).header().getFloat(column);
			assertEquals(firstBreak(offset(t)), picks[t], 2 * DT);
		}
		// direct wave on the near traces, head wave beyond the crossover (85 m)
		assertEquals(V1, 1000 * (offset(2) - offset(0)) / (picks[2] - picks[0]), 0.1 * V1);
		assertEquals(V2, 1000 * (offset(11) - offset(4)) / (picks[11] - picks[4]), 0.05 * V2);
	}

	@Test
	public void killedTracesStayUnpickedAndAnUnusableColumnNameStopsTheSequence() throws Exception
	{
		Ensemble e = gather(3);
		e.trace(1).isDeadTrace = true;
		PickerWorker picker = new PickerWorker();
		picker.parameters.string_put("", "FBP");
		sequence(picker).work(e);
		int column = e.dictionary().getEntryIndex("picks", "FBP");
		assertEquals(EnsemblePicking.UNPICKED, e.trace(1).header().getFloat(column), 0f);
		assertEquals(firstBreak(offset(2)), e.trace(2).header().getFloat(column), 2 * DT);

		Ensemble f = gather(2);
		for (String name : new String[] {"F", "F-B"}) // too short; not alphanumeric
		{
			PickerWorker bad = new PickerWorker();
			bad.parameters.string_put("", name);
			EnsembleWorker_Sequence seq = sequence(bad);
			seq.work(f);
			assertTrue(seq.changeState.failed);
			assertFalse(bad.success);
			assertFalse(f.dictionary().containsEntry("picks", name));
		}
	}
}
