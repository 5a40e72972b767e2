package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.Assert.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Refraction.RefractionContext;

import org.junit.Test;

// The first-break picker run in a worker sequence refuses pick column names that a header table can't
// hold, and stops the sequence. (The workers key their parameters by blank names, so the column name is
// set under "" as the worker reads it. A usable name then stops at the pick table's blank name, which an
// ensemble dictionary refuses, so the picks themselves can't be made in this tree.)
// The other picking workers of the package: what their editors show and what they pass on.
public class FirstBreakPickingTest
{
	@Test
	public void anUnusableColumnNameStopsTheSequence() throws Exception
	{
		Ensemble e = new Ensemble();
		e.addTrace().data().insertArray(new float[] {0, 0, 1, 0});
		for (String name : new String[] {"F", "F-B"}) // too short; not alphanumeric
		{
			PickerWorker bad = new PickerWorker();
			bad.parameters.string_put("", name);
			EnsembleWorker_Sequence seq = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
			seq.add(bad);
			seq.work(e);
			assertTrue(seq.changeState.failed);
			assertFalse(bad.success);
			assertEquals(0, e.dictionary().size());
		}
	}

	@Test
	public void differenceStatsWriterPassesItsEnsembleOn() throws Exception
	{
		Ensemble e = new Ensemble();
		e.addTrace().data().insertArray(new float[] {0, 0, 1, 0});
		DifferenceStatsWriter writer = new DifferenceStatsWriter();
		writer.performWork(e);
		assertTrue(writer.outputValid(0));
		assertSame(e, writer.output(0));
	}

	@Test
	public void pickerEditorsShowTheSavedDistance() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setMode(true);
		context.setFlag(true);
		try
		{
			PeakPickerWorker peak = new PeakPickerWorker();
			peak.parameters.double_put("", 350.0);
			peak.editorWidget();
			assertEquals("350.0", peak.distanceField.getText());
			PickWorker pick = new PickWorker();
			pick.parameters.double_put("", 350.0);
			pick.editorWidget();
			assertEquals("350.0", pick.widthField.getText());
		}
		finally {context.setMode(false); context.setFlag(false);}
	}

	@Test
	public void eventPickerKeepsTheSavedEventTypeUnderAPendingTitle() throws Exception
	{
		PeakPickerWorker.setPendingTitle("");
		try
		{
			EventPicker picker = new EventPicker();
			picker.parameters.string_put("", "Trough");
			picker.editorWidget();
			picker.handleParameterWidgetChanged(picker.thresholdSlider);
			assertEquals("Trough", picker.parameters.string_get(""));
		}
		finally {PeakPickerWorker.setPendingTitle(null);}
	}
}
