/*
 * Tests SegyImportWorker by writing small SEG-Y files with Segy_Exporter, using a dictionary that
 * puts the CDP header as an int at byte 20, and then reading them back. The first test puts the
 * importer at the head of a processing sequence with ClipAmplitude and a Collector. It checks one
 * ensemble per file, the headers, the sample interval, the clipped samples and percent done. The
 * second reads blocks directly through prepareSource, hasMoreEnsembles and nextEnsemble, and the
 * third prepares the same source twice.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import static org.junit.Assert.*;

import com.BrasaLin.Ensemble.Worker.Amplitude.ClipAmplitude;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// SEG-Y import as the program runs it: the import worker heads a processing sequence, reads its files
// one after another in blocks of traces, and every block goes through the workers behind it.
public class SegyImportWorkerTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The two keys of the one dictionary entry, used alike by the dictionary file, the exported
	 * ensemble and the cdp lookup.
	 */
	static final String T = "t", CDP = "cdp";

	// the dictionary file: the CDP an int at byte 20
	String dictionaryFile() throws Exception
	{
		Segy_Dictionary d = new Segy_Dictionary();
		d.addEntry(T, CDP, DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
		String file = new File(tmp.getRoot(), "d.xml").getPath();
		d.setFileName(file);
		return file;
	}

	// a file of traces whose CDP is firstCdp, firstCdp + 1, ... and whose samples are cdp * (i - 2)
	String segyFile(String name, int firstCdp, int traces) throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.dictionary.setOpenFileName(dictionaryFile());
		exporter.headerFile = new File(tmp.getRoot(), name).getPath();
		exporter.sampleInterval = 2.0f;
		exporter.prepareFile();
		Ensemble e = new Ensemble();
		int cdp = e.dictionary().addEntry(T, CDP, DataType.Int);
		for (int t = 0; t < traces; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt(cdp, firstCdp + t);
			float[] s = new float[6];
			// For CDP 21 the six samples are -42, -21, 0, 21, 42, 63.
			for (int i = 0; i < s.length; i++) s[i] = (firstCdp + t) * (i - 2);
			trace.data().insertArray(s);
		}
		exporter.appendEnsemble(e);
		return exporter.headerFile;
	}

	// keeps a copy of every ensemble that reaches it
	static class Collector extends EnsembleWorker_Base
	{
		ArrayList<Ensemble> seen = new ArrayList<Ensemble>();
		/**
		 * Each call appends one entry, so seen.size() counts the ensembles passed on by the
		 * sequence.
		 */
		@Override protected void work(Ensemble e) throws Exception {seen.add(e.createExactCopy());}
	}

	static int cdp(Ensemble e, int trace) throws Exception
	{
		return e.trace(trace).header().getInt(e.dictionary().getEntryIndex(T, CDP));
	}

	SegyImportWorker importWorker(String... files) throws Exception
	{
		SegyImportWorker w = new SegyImportWorker();
		for (String f : files) w.addFileName(f);
		w.setFileNameParameter(dictionaryFile());
		return w;
	}

	@Test
	public void importSequenceReadsEachFileThroughTheFollowingWorkers() throws Exception
	{
		SegyImportWorker source = importWorker(segyFile("a.sgy", 10, 3), segyFile("b.sgy", 20, 2));
		EnsembleWorker_Sequence seq = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		seq.add(source);
		ClipAmplitude clip = new ClipAmplitude();
		clip.setThreshold(1.0);
		seq.add(clip);
		Collector out = new Collector();
		seq.add(out);
		source.work_OverrideSequence(null);

		// a.sgy gives 3 traces with CDP 10 to 12, and b.sgy gives 2 traces with CDP 20 and 21.
		assertEquals(2, out.seen.size());
		Ensemble a = out.seen.get(0), b = out.seen.get(1);
		assertEquals(3, a.traceCount());
		assertEquals(2, b.traceCount());
		// Trace 2 of a has CDP 10 + 2 = 12, and trace 1 of b has CDP 20 + 1 = 21.
		assertEquals(12, cdp(a, 2));
		assertEquals(21, cdp(b, 1));
		assertEquals(2.0f, b.trace(1).data().getSampleInterval(), 1e-6f);
		// clipped at the mean absolute amplitude: 21 * 9 / (6.01)
		float clipLevel = (float)(21 * 9 / 6.01);
		// The level is 189 / 6.01 ≈ 31.45: sample 0 (-42) is clipped to -31.45, sample 3 (21) is
		// below the level and stays exact, and sample 5 (63) is clipped to +31.45.
		assertEquals(-clipLevel, b.trace(1).data().getSample(0), 1e-3f);
		assertEquals(21.0f, b.trace(1).data().getSample(3), 0.0f);
		assertEquals(clipLevel, b.trace(1).data().getSample(5), 1e-3f);
		// Both files have been read, so the source reports 100 percent.
		assertEquals(100.0, source.percentDone(), 1e-9);
	}

	@Test
	public void longFilesComeInBlocksAndUnreadableFilesAreSkipped() throws Exception
	{
		File junk = tmp.newFile("junk.sgy");
		// The file of 500 zero bytes is listed first, so the import must move past it to reach the
		// real file.
		try (FileOutputStream o = new FileOutputStream(junk)) {o.write(new byte[500]);}
		SegyImportWorker source = importWorker(junk.getPath(), segyFile("long.sgy", 0, 1001));
		assertTrue(source.prepareSource());
		ArrayList<Integer> counts = new ArrayList<Integer>();
		int lastCdp = -1;
		while (source.hasMoreEnsembles())
		{
			Ensemble e = source.nextEnsemble();
			counts.add(e.traceCount());
			lastCdp = cdp(e, e.traceCount() - 1);
		}
		// The 1001 traces arrive as a block of 1000 followed by one of 1, and the junk file yields
		// no block; CDPs run from 0 to 1000, so the last trace read has CDP 1000.
		assertEquals(java.util.Arrays.asList(1000, 1), counts);
		assertEquals(1000, lastCdp);
	}

	@Test
	public void preparedAgainTheSourceStartsOverWithoutRepeatingFiles() throws Exception
	{
		SegyImportWorker source = importWorker(segyFile("a.sgy", 10, 3));
		int runs = 0;
		for (int pass = 0; pass < 2; pass++)
		{
			assertTrue(source.prepareSource());
			// The count is reset each pass, so the assertions below check only the second pass.
			runs = 0;
			while (source.hasMoreEnsembles()) runs++;
		}
		assertEquals(1, runs);
		assertEquals(100.0, source.percentDone(), 1e-9);
	}

}
