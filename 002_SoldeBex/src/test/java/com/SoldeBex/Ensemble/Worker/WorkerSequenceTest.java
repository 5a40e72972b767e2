package com.SoldeBex.Ensemble.Worker;

import static org.junit.Assert.*;

import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;

import org.junit.Test;

// Worker sequences: an ensemble passed through the workers that are on, a failing worker stopping
// the run, a source worker driving the sequence, a worker's change marking the sequence.
public class WorkerSequenceTest
{
	static final String FACTOR = "factor";

	// multiplies the first sample of every trace by its parameter
	public static class Scale extends EnsembleWorker_Base
	{
		@Override
		protected void work(Ensemble e) throws Exception
		{
			float f = (float)parameters.double_get(FACTOR, 1.0);
			for (int t = 0; t < e.traceCount(); t++) e.trace(t).data().putSample(0, e.trace(t).data().getSample(0) * f);
		}
	}

	public static class Fail extends EnsembleWorker_Base
	{
		@Override
		protected void work(Ensemble e) throws Exception {throw new Exception("x");}
	}

	// hands out three one-trace ensembles whose sample is 1, 2, 3
	public static class Source extends EnsembleWorker_Base
	{
		int given = 0;
		{isSource = true;}
		@Override public boolean prepareSource() {given = 0; return true;}
		@Override public boolean hasMoreEnsembles() {return given < 3;}
		@Override public Ensemble nextEnsemble()
		{
			try {return oneTrace(++given);} catch (Exception ex) {throw new RuntimeException(ex);}
		}
	}

	static Scale scale(double f)
	{
		Scale s = new Scale();
		s.parameters.double_put(FACTOR, f);
		return s;
	}

	static Ensemble oneTrace(float v) throws Exception
	{
		Ensemble e = new Ensemble();
		e.addTrace().data().insertArray(new float[] {v});
		return e;
	}

	@Test
	public void ensemblePassesThroughTheWorkersThatAreOnAndStopsAtAFailure() throws Exception
	{
		EnsembleWorker_Sequence seq = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		seq.add(scale(2));
		seq.add(scale(5));
		seq.add(scale(3));
		seq.toggleSelected(); // the last one is off
		assertEquals(10.0f, seq.work(oneTrace(1)).trace(0).data().getSample(0), 0.0f);
		assertFalse(seq.changeState.failed);

		Fail fail = new Fail();
		seq.add(fail);
		seq.add(scale(7));
		Ensemble out = seq.work(oneTrace(1));
		assertTrue(seq.changeState.failed);
		assertFalse(fail.success);
		assertEquals(10.0f, out.trace(0).data().getSample(0), 0.0f);
	}

	@Test
	public void sourceWorkerRunsEveryEnsembleThroughTheSequence() throws Exception
	{
		EnsembleWorker_Sequence seq = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		Source source = new Source();
		seq.add(source);
		seq.add(scale(10));
		final ArrayList<Float> seen = new ArrayList<Float>();
		seq.add(new EnsembleWorker_Base()
		{
			@Override
			protected void work(Ensemble e) throws Exception {seen.add(e.trace(0).data().getSample(0));}
		});
		source.work_OverrideSequence(null);
		assertEquals(java.util.Arrays.asList(10.0f, 20.0f, 30.0f), seen);
	}

	@Test
	public void changedWorkerParametersMarkTheSequenceAndTellItsListeners() throws Exception
	{
		EnsembleWorker_Sequence seq = new EnsembleWorker_Sequence();
		Scale worker = scale(4);
		seq.add(worker);
		seq.setDirty(false);
		final ArrayList<Object> heard = new ArrayList<Object>();
		seq.addListener((source, update) -> heard.add(source));
		worker.notifyListeners(null);
		assertTrue(seq.isDirty());
		assertTrue(seq.changeState.changed);
		assertSame(worker, seq.changeState.worker);
		assertEquals(1, heard.size());
	}
}
