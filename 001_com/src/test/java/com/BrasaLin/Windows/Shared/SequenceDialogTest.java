/*
 * Writes a small SEG-Y file and adds a SEG-Y import worker for it, then a collecting worker, to
 * the sequence of a SequenceDialog opened beside a visible main window, and confirms. The dialog
 * must then be disposed, and the collector must receive the file's five traces as one ensemble.
 * The test needs a display, and both the dialog and the collector's result are waited for by
 * polling.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Windows.Refraction.MainWindow;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the worker sequence dialog of the Extra menu: its sequence runs as an action of the main window
public class SequenceDialogTest
{
	@ClassRule public static TemporaryFolder home = new TemporaryFolder();
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	// keeps the trace count of every ensemble that reaches it
	static class Collector extends EnsembleWorker_Base
	{
		ArrayList<Integer> counts = new ArrayList<Integer>();
		/**
		 * Records one trace count for each ensemble passed to work, in order of arrival.
		 */
		@Override protected void work(Ensemble e) throws Exception {counts.add(e.traceCount());}
	}

	// a SEG-Y file of the given number of traces, written with its dictionary file
	SegyImportWorker source(int traces) throws Exception
	{
		Segy_Dictionary d = new Segy_Dictionary();
		d.addEntry("t", "cdp", DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
		String dictionary = new File(tmp.getRoot(), "d.xml").getPath();
		// The same path is later handed to the exporter and to the import worker, so all of them
		// use one dictionary file.
		d.setFileName(dictionary);
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.dictionary.setOpenFileName(dictionary);
		exporter.headerFile = new File(tmp.getRoot(), "a.sgy").getPath();
		exporter.sampleInterval = 2.0f;
		// The file is prepared before any ensemble is appended to it.
		exporter.prepareFile();
		Ensemble e = new Ensemble();
		int cdp = e.dictionary().addEntry("t", "cdp", DataType.Int);
		for (int t = 0; t < traces; t++)
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt(cdp, t);
			// Each trace holds four samples, and the cdp header numbers the traces from 0 up to
			// traces minus one.
			trace.data().insertArray(new float[] {1, 2, 3, 4});
		}
		exporter.appendEnsemble(e);
		SegyImportWorker w = new SegyImportWorker();
		w.addFileName(exporter.headerFile);
		w.setFileNameParameter(dictionary);
		return w;
	}

	@Test
	public void confirmedSequenceRunsItsSourceThroughItsWorkers() throws Exception
	{
		MainWindow[] main = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> {main[0] = new MainWindow(); main[0].setVisible(true);});
		try
		{
			// invokeLater leaves the test thread free to search the open windows for the dialog
			// while it is built on the event thread.
			SwingUtilities.invokeLater(SequenceDialog::new);
			SequenceDialog dialog = null;
			for (int wait = 0; wait < 100 && dialog == null; wait++)
			{
				for (Window w : Window.getWindows())
					if (w instanceof SequenceDialog && w.isShowing()) dialog = (SequenceDialog) w;
				Thread.sleep(100);
			}
			assertNotNull(dialog);
			SegyImportWorker source = source(5);
			Collector collector = new Collector();
			SequenceDialog shown = dialog;
			SwingUtilities.invokeAndWait(() -> {
				shown.sequenceWidget.getSequence().add(source);
				shown.sequenceWidget.getSequence().add(collector);
				// Both workers are added and confirm is clicked in one event-thread task, so the
				// sequence is complete when it is confirmed.
				shown.confirmButton.doClick();
			});
			assertFalse(dialog.isDisplayable());
			// Waits up to about ten seconds for the first count before the counts are checked.
			for (int wait = 0; wait < 100 && collector.counts.isEmpty(); wait++) Thread.sleep(100);
			assertEquals(java.util.Arrays.asList(5), collector.counts);
		}
		finally {SwingUtilities.invokeAndWait(main[0]::dispose);}
	}
}
