/*
 * Drives four SEG-Y tools against small files written by writeSegy. The header filter and
 * compression dialogs are opened through open, filled in and clicked on the event thread, and
 * their outputs are read back by byte offset. The trace number field and the pick export are
 * driven directly on their widgets, and the pick export test resets the context singleton when
 * done.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Action.Sequence.EnsembleSequenceAction;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PeakPickerWorker;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the SEG-Y tools of the SEG-Y menu, driven as a user does: the header filter, the folder compression and the
//   inspector's trace header and trace views
public class SegyToolDialogsTest
{
	@ClassRule public static TemporaryFolder home = new TemporaryFolder();
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Eight samples fit the single bytes written for the sample counts, and each input trace is
	 * 240 + 4 * 8 = 272 bytes.
	 */
	static final int SAMPLES = 8;

	/**
	 * An assumption failing here skips every test of the class, including the two that open no
	 * window.
	 */
	@BeforeClass
	public static void homeFolder()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	// a big-endian IEEE file (format 5) at 2 ms: trace t holds the int 100 + t at byte 20 and samples (t + 1) * i
	static File writeSegy(File file, int traces) throws Exception
	{
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file)))
		{
			out.write(new byte[3200]);
			byte[] binary = new byte[400];
			// The binary header holds big-endian shorts: the 2000 microsecond interval at bytes
			// 16-17, and only the low byte of the sample count at 21 and of the format code at 25.
			binary[16] = (byte) (2000 >> 8); binary[17] = (byte) (2000 & 0xff);
			binary[21] = SAMPLES;
			binary[25] = 5;
			out.write(binary);
			for (int t = 0; t < traces; t++)
			{
				byte[] header = new byte[240];
				// Low byte of the big-endian int at offset 20, so readInt gives 100 + t while t
				// stays below 156.
				header[23] = (byte) (100 + t);
				// Low byte of the trace's own sample count at offsets 114-115.
				header[115] = SAMPLES;
				out.write(header);
				for (int i = 0; i < SAMPLES; i++) out.writeFloat((t + 1) * i);
			}
		}
		return file;
	}

	// shows the dialog as its menu item does (it blocks while it is open) and returns it once it shows
	static <T extends Window> T open(Runnable create, Class<T> type) throws Exception
	{
		// Queued rather than waited for, so the test thread can keep polling while the dialog
		// blocks. It polls every 100 ms for about ten seconds and returns null if none shows.
		SwingUtilities.invokeLater(create);
		for (int wait = 0; wait < 100; wait++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void headerFilterKeepsTheTracesWhoseHeaderValueIsInRange() throws Exception
	{
		File input = writeSegy(tmp.newFile("in.sgy"), 4);
		File output = new File(tmp.getRoot(), "out.sgy");
		SegyHeaderFilterDialog dialog = open(SegyHeaderFilterDialog::new, SegyHeaderFilterDialog.class);
		assertNotNull(dialog);
		SwingUtilities.invokeAndWait(() -> {
			dialog.inputFile.setPath(input.getPath());
			dialog.outputFile.setPath(output.getPath());
			// the byte position counts from 1
			dialog.startIndexField.setText("21");
			dialog.minValueField.setText("101");
			dialog.maxValueField.setText("102");
			dialog.okButton.doClick();
		});
		// A successful run disposes the dialog.
		assertFalse(dialog.isDisplayable());
		Segy copy = new Segy();
		copy.setFileName(output.getPath());
		assertEquals(2, copy.traceCount());
		try (RandomAccessFile raf = new RandomAccessFile(output, "r"))
		{
			raf.seek(3600 + 20);
			assertEquals(101, raf.readInt());
			// The second output trace starts 272 bytes in, and reading 102 there after 101 shows
			// that traces 1 and 2 of the values 100-103 were kept, with both bounds inclusive.
			raf.seek(3600 + 240 + 4 * SAMPLES + 20);
			assertEquals(102, raf.readInt());
		}

		// an existing output file is refused: the dialog stays open and the file unchanged
		long length = output.length();
		SegyHeaderFilterDialog again = open(SegyHeaderFilterDialog::new, SegyHeaderFilterDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			again.inputFile.setPath(input.getPath());
			again.outputFile.setPath(output.getPath());
			// OK with the output path written above, which now exists.
			again.okButton.doClick();
		});
		assertEquals(length, output.length());
		SwingUtilities.invokeAndWait(again.cancelButton::doClick);
		assertFalse(again.isDisplayable());
	}

	@Test
	public void compressionWritesEachSegyFileOfTheFolderWithItsWindowOfSamples() throws Exception
	{
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		writeSegy(new File(in, "a.sgy"), 2);
		new File(in, "notes.txt").createNewFile();
		SegyCompressDialog dialog = open(SegyCompressDialog::new, SegyCompressDialog.class);
		assertNotNull(dialog);
		SwingUtilities.invokeAndWait(() -> {
			dialog.inputField.setPath(in.getPath());
			dialog.outputField.setPath(out.getPath());
			// A 12-sample window over the 8-sample input leaves 4 extra samples per trace.
			dialog.windowSizeField.setText("12");
			dialog.windowedCompressionBox.setSelected(true);
			dialog.runButton.doClick();
		});
		assertFalse(dialog.isDisplayable());
		File written = new File(out, "a.sgy");
		Segy w = new Segy();
		w.setFileName(written.getPath());
		assertEquals(2, w.traceCount());
		assertEquals(12, w.samplesPerTrace());
		// Files that are not SEG-Y are not copied.
		assertFalse(new File(out, "notes.txt").exists());
		// 16-bit samples scaled to the largest amplitude (2 * 7): trace 1, sample 3 is 6
		try (RandomAccessFile raf = new RandomAccessFile(written, "r"))
		{
			// Output traces are 240 + 2 * 12 = 264 bytes, so this skips trace 0 and trace 1's
			// header to reach its sample 3; the expected short is 6 * 32767 / 14 = 14043.
			raf.seek(3600 + (240 + 2 * 12) + 240 + 2 * 3);
			assertEquals(Math.round(6 * 32767f / 14), raf.readShort());
			// past the 8 samples of the input the window is zero
			raf.seek(3600 + (240 + 2 * 12) + 240 + 2 * 9);
			assertEquals(0, raf.readShort());
		}
	}

	@Test
	public void traceNumberFieldStillMovesTheSliderAfterAnEntryThatIsNoNumber() throws Exception
	{
		Segy segy = new Segy();
		SegyFileWidget widget = new SegyFileWidget(segy);
		segy.setFileName(writeSegy(tmp.newFile("in.sgy"), 12).getPath());
		widget.traceNumberField.setText("x");
		widget.traceNumberField.postActionEvent();
		widget.traceNumberField.setText("3");
		widget.traceNumberField.postActionEvent();
		// The field counts traces from 1 and the slider from 0, so entry 3 gives 2; the earlier
		// entry x must not stop this.
		assertEquals(2, widget.traceSlider.getValue());
	}

	@Test
	public void pickExportQueuesTheSequenceThatReadsTheFileAndWritesThePicks() throws Exception
	{
		Segy segy = new Segy();
		segy.setFileName(writeSegy(tmp.newFile("in.sgy"), 4).getPath());
		SegyEnsembleSplitPane pane = new SegyEnsembleSplitPane(segy, new Segy_Dictionary());
		PeakPickerWorker picker = new PeakPickerWorker();
		pane.sequenceWidget.getSequence().add(picker);
		// The picker is both added to the sequence and set as its last event's worker before the
		// export.
		pane.sequenceWidget.getSequence().lastEvent.worker = picker;
		try
		{
			pane.exportPicks(null);
			// The export leaves its action in the context's registry, where the first one is read
			// back.
			EnsembleSequenceAction action = (EnsembleSequenceAction) RefractionContext.getInstance().getActionRegistry().getAction(0);
			assertTrue(action.sequence.worker(0) instanceof SegyImportWorker);
		}
		finally {RefractionContext.setInstance(null);}
	}
}
