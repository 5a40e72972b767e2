/*
 * Drives the ensemble split viewer against an in-memory seismic file stub with 1000 traces of 100
 * samples. The stub reads no data and only records which trace indices the viewer requested. One
 * test types a start trace and fires the field's action, then checks that the slider follows. The
 * other checks that resetting for the file requests the first 100 traces in order.
 */
package com.BrasaLin.Windows.Plugins;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.SeismicFileType;
import com.SoldeBex.Shared.GenericObjectListener;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnsembleSplitViewerTest
{
	@ClassRule public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder()
	{
		// The whole class is skipped without a display, because the viewer is a Swing component.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	// an open file of 1000 traces that records which traces were read
	static class TraceFile implements ISeismicFile
	{
		final GenericObjectListener listeners = new GenericObjectListener();
		/**
		 * Copy of the index array from the last populateEnsemble call, cloned so that later
		 * changes by the caller leave it as it was; null until that call.
		 */
		long[] readTraces;
		/**
		 * Trace count passed with that same call.
		 */
		int readCount;

		public void populateEnsembleWithData(Ensemble ensemble, int traceNumber) {}
		public void populateEnsembleWithData(Ensemble ensemble, int traceNumber, boolean attribHdrOnly, boolean liveMuteOnly) {}
		/**
		 * Only this overload records anything; the per-trace reads leave the ensemble untouched.
		 */
		public void populateEnsemble(Ensemble ensemble, long ndxArr[], int numberOfTracesIntoEnsemble, boolean attribHdrOnly, boolean liveMuteOnly)
		{
			readTraces = ndxArr.clone();
			readCount = numberOfTracesIntoEnsemble;
		}
		public int samplesPerTrace() {return 100;}
		public float sampleInterval() {return 1;}
		public long traceCount() {return 1000;}
		public boolean isFileOK() {return true;}
		public void openPecosRAF() {}
		public void closePecosRAF() {}
		public String getName() {return "";}
		public String getDirectory() {return "";}
		public void setDictionary(Object dictionary) {}
		public SeismicFileType getFileType() {return null;}
		public void addImportLimit(ImportLimit l) {}
		public void clearImportLimitList() {}
		public GenericObjectListener getListenerController() {return listeners;}
	}

	@Test
	public void typedStartTraceMovesTheSlider()
	{
		EnsembleSplitViewer viewer = new EnsembleSplitViewer(new TraceFile());
		viewer.resetForFile();
		viewer.traceStartField.setText("500");
		// Sends an action event whose source is the text field, the way a text field reports that
		// Enter was pressed.
		viewer.actionPerformed(new ActionEvent(viewer.traceStartField, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals("500", viewer.traceStartField.getText());
		assertEquals(500, viewer.traceSlider.getValue());
	}

	@Test
	public void loadedFileShowsTheFirstTraces()
	{
		TraceFile file = new TraceFile();
		EnsembleSplitViewer viewer = new EnsembleSplitViewer(file);
		viewer.resetForFile();
		assertEquals(100, file.readCount);
		// Indices 0 and 99 are the first and last of the 100 requested, so the request begins at
		// the first trace.
		assertEquals(0, file.readTraces[0]);
		assertEquals(99, file.readTraces[99]);
	}
}
