package com.BrasaLin.Ensemble.Worker;

import static org.junit.Assert.*;

import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsNormalizeWorker;
import com.BrasaLin.Ensemble.Worker.Filter.EnvelopeFilter;
import com.BrasaLin.Ensemble.Worker.Filter.FrequencyFilterWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.NormalMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.HeaderFlagFilterWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.TraceStackWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.Test;

// Trace processing workers run in a worker sequence over an ensemble: amplitude, filter and moveout.
// (Moveout with a velocity needs the offset header, whose blank name an ensemble dictionary refuses.)
// The workers key their parameters by blank names (their string tables are blank), so a worker's
// parameter is set here under "" as the worker reads it.
public class ProcessingWorkersTest
{
	static final float DT = 2.0f;
	static final int N = 400;

	interface Wave {double at(int trace, double ms);}

	// traces of N samples at DT ms
	static Ensemble ensemble(int traces, Wave w) throws Exception
	{
		Ensemble e = new Ensemble();
		for (int t = 0; t < traces; t++)
		{
			EnsembleTrace trace = e.addTrace();
			float[] s = new float[N];
			for (int i = 0; i < N; i++) s[i] = (float)w.at(t, i * DT);
			trace.data().insertArray(s);
			trace.data().setSampleInterval(DT);
		}
		return e;
	}

	static EnsembleWorker_Sequence sequence(EnsembleWorker_Base... workers)
	{
		EnsembleWorker_Sequence seq = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		for (EnsembleWorker_Base w : workers) seq.add(w);
		return seq;
	}

	static double rms(Ensemble e, int trace, int from, int to)
	{
		double s = 0;
		for (int i = from; i < to; i++) s += Math.pow(e.trace(trace).data().getSample(i), 2);
		return Math.sqrt(s / (to - from));
	}

	// the trace stack worker's work on one group of traces (its work finds the groups by a header whose blank name the dictionary refuses)
	static class GroupStacker extends TraceStackWorker
	{
		void stack(Ensemble group) {prepareTraces(group); stackTraces(group);}
	}

	@Test
	public void noiseWeightedTraceStackKeepsTheAmplitude() throws Exception
	{
		Ensemble group = ensemble(5, (t, ms) -> Math.sin(2 * Math.PI * 20 * ms / 1000));
		GroupStacker stacker = new GroupStacker();
		stacker.parameters.bool_put("", true); // weighted by noise
		stacker.stack(group);
		for (int i = 50; i < 350; i += 37) assertEquals(Math.sin(2 * Math.PI * 20 * i * DT / 1000), group.trace(2).data().getSample(i), 1e-3);
	}

	@Test
	public void traceStackSkipsATraceDeadInALaterGroup() throws Exception
	{
		GroupStacker stacker = new GroupStacker();
		stacker.stack(ensemble(5, (t, ms) -> 1));
		Ensemble group = ensemble(5, (t, ms) -> t * t);
		group.trace(2).isDeadTrace = true;
		stacker.stack(group);
		assertEquals(4.0f, group.trace(2).data().getSample(100), 0.0f);
	}

	@Test
	public void filterThenNormalizeLeavesTheSignalAtUnitRms() throws Exception
	{
		// a 5 Hz signal of amplitude 4 under 120 Hz noise
		Ensemble in = ensemble(2, (t, ms) -> 4 * Math.sin(2 * Math.PI * 5 * ms / 1000) + 3 * Math.sin(2 * Math.PI * 120 * ms / 1000));
		EnsembleWorker_Sequence seq = sequence(new FrequencyFilterWorker(), new RmsNormalizeWorker());
		Ensemble out = seq.work(in);
		assertFalse(seq.changeState.failed);
		assertSame(in, out);
		assertEquals(1.0, rms(out, 1, 0, N), 1e-4);
		for (int i = 60; i < 340; i += 23) assertEquals(Math.sqrt(2) * Math.sin(2 * Math.PI * 5 * i * DT / 1000), out.trace(1).data().getSample(i), 0.1);
	}

	@Test
	public void agcAndEnvelopeEvenOutAmplitudes() throws Exception
	{
		// a 40 Hz wave 20 times louder in its last 100 ms
		Ensemble e = ensemble(1, (t, ms) -> (ms < 700 ? 1 : 20) * Math.sin(2 * Math.PI * 40 * ms / 1000));
		AgcWorker agc = new AgcWorker();
		agc.parameters.double_put("", 10.0); // window 10 ms, and the percent read under the same blank name
		sequence(agc).work(e);
		assertEquals(1.0, rms(e, 0, 100, 300) / rms(e, 0, 360, 390), 0.5);

		Ensemble f = ensemble(1, (t, ms) -> 3 * Math.sin(2 * Math.PI * 40 * ms / 1000));
		sequence(new EnvelopeFilter()).work(f);
		for (int i = 100; i < 300; i += 17) assertEquals(3.0, f.trace(0).data().getSample(i), 0.3);
	}

	@Test
	public void workersRefuseUnusableParametersAndStopTheSequenceUnlessSwitchedOff() throws Exception
	{
		AgcWorker agc = new AgcWorker();
		agc.parameters.double_put("", 2.0); // a window under 4 ms
		RmsNormalizeWorker after = new RmsNormalizeWorker();
		Ensemble e = ensemble(1, (t, ms) -> 7);
		EnsembleWorker_Sequence seq = sequence(agc, after);
		seq.work(e);
		assertTrue(seq.changeState.failed);
		assertFalse(agc.success);
		assertFalse(after.hasEverRun);
		assertEquals(7.0f, e.trace(0).data().getSample(10), 0.0f);

		NormalMoveoutWorker nmo = new NormalMoveoutWorker(); // no velocity
		seq = sequence(nmo);
		seq.work(e);
		assertTrue(seq.changeState.failed);
		assertFalse(nmo.success);

		// switched off, the refusing worker is passed over and the next one runs
		seq = sequence(agc, after);
		seq.setSelectedIndex(0);
		seq.toggleSelected();
		seq.work(e);
		assertFalse(seq.changeState.failed);
		assertEquals(1.0f, e.trace(0).data().getSample(10), 1e-5f);
	}

	@Test
	public void headerFlagFilterKeepsTheFlaggedTracesWhenAskedTo() throws Exception
	{
		// traces 0 and 2 flagged; the flag header's table and column are read under the same blank key
		Ensemble e = ensemble(4, (t, ms) -> t);
		int flag = e.dictionary().addEntry("flag", "flag", DataType.Bool);
		for (int t = 0; t < 4; t++) e.trace(t).header().putBool(flag, t % 2 == 0);
		HeaderFlagFilterWorker filter = new HeaderFlagFilterWorker();
		filter.parameters.string_put("", "flag");
		filter.parameters.bool_put("", true); // the editor's first choice: keep the flagged traces
		sequence(filter).work(e);
		assertTrue(filter.success);
		assertEquals(2, e.traceCount());
		assertEquals(0.0f, e.trace(0).data().getSample(5), 0.0f);
		assertEquals(2.0f, e.trace(1).data().getSample(5), 0.0f);
	}

	@Test
	public void syntheticEnsembleEditorOpensOnANewWorkerAtAnOrdinaryWidth() throws Exception
	{
		// nothing is stored yet for the option box; the count fields are not thousands of columns wide
		assertTrue(new SyntheticEnsembleWorker().editorWidget().getPreferredSize().width < 1000);
	}
}
