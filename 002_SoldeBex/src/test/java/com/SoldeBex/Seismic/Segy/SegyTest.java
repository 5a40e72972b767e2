/*
 * Round-trips SEG-Y files through Segy_Exporter and Segy. exportFile writes traces with known CDP,
 * static and sample values, using a dictionary saved to and reopened from XML, and open() reads a
 * file back with that same reopened dictionary. Tests compare file sizes, trace counts, intervals,
 * headers and samples. Others build a little-endian IEEE file by hand, check IBM float byte
 * patterns, and check the filtering, interval-changing and 16-bit compressing copies that Segy
 * writes.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.Assert.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Tools.Tools_ByteArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// SEG-Y import and export: headers placed by the dictionary, IBM / IEEE samples, both byte orders,
// the trace count taken from the file size, and the rewriting tools of the SEG-Y windows.
public class SegyTest
{
	/**
	 * Each test gets a fresh folder, deleted after the test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static final String T = "t", CDP = "cdp", STATIC = "static", QUARTER = "quarter", FLAG = "flag";
	static final int SAMPLES = 8;

	// a dictionary kept in its XML file: CDP an int at byte 20, a static a short at byte 98; read only:
	// the CDP divided by 4, and a flag set where the CDP is 101
	Segy_Dictionary savedDictionary() throws Exception
	{
		Segy_Dictionary d = new Segy_Dictionary();
		// CDP, quarter and flag all read byte 20, so one stored value yields three headers. The
		// quarter's value 4 is its divisor.
		d.addEntry(T, CDP, DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
		d.addEntry(T, STATIC, DataType.Int, DataType.Short, 98, Segy_Dictionary.Modification.None, 1);
		d.addEntry(T, QUARTER, DataType.Double, DataType.Int, 20, Segy_Dictionary.Modification.Divide, 1).value = 4;
		Segy_Dictionary.Entry flag = d.addEntry(T, FLAG, DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
		flag.flag = true;
		flag.value = 101;
		// Saving with setFileName and reopening with setOpenFileName means the tests use the
		// dictionary as read back from XML.
		String file = new File(tmp.getRoot(), "d.xml").getPath();
		d.setFileName(file);
		Segy_Dictionary opened = new Segy_Dictionary();
		opened.setOpenFileName(file);
		assertTrue(opened.isFileNameValid());
		return opened;
	}

	/**
	 * Zero at sample 3 and scaled by trace+1. For example, trace 1 runs from -3 to 4 and trace 0
	 * from -1.5 to 2.
	 */
	static float sampleValue(int trace, int i) {return (trace + 1) * (i - 3) * 0.5f;}

	// exports traces the way the export worker does (two ensembles) and returns the file
	File exportFile(int traces) throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.dictionary = savedDictionary();
		exporter.headerFile = new File(tmp.getRoot(), "out.sgy").getPath();
		exporter.sampleInterval = 2.0f;
		// prepareFile comes before any appendEnsemble.
		exporter.prepareFile();
		// Traces go two per ensemble, so three traces make ensembles of 2 and 1.
		for (int first = 0; first < traces; first += 2)
		{
			Ensemble e = new Ensemble();
			int cdp = e.dictionary().addEntry(T, CDP, DataType.Int);
			int stat = e.dictionary().addEntry(T, STATIC, DataType.Int);
			for (int t = first; t < Math.min(traces, first + 2); t++)
			{
				EnsembleTrace trace = e.addTrace();
				trace.header().putInt(cdp, 100 + t);
				trace.header().putInt(stat, -5 - t);
				float[] s = new float[SAMPLES];
				for (int i = 0; i < SAMPLES; i++) s[i] = sampleValue(t, i);
				trace.data().insertArray(s);
			}
			exporter.appendEnsemble(e);
		}
		return new File(exporter.headerFile);
	}

	Segy open(File f) throws Exception
	{
		Segy segy = new Segy();
		segy.setFileName(f.getPath());
		segy.setSegyDictionary(savedDictionary());
		return segy;
	}

	static Ensemble read(Segy segy, int first, int count) throws Exception
	{
		Ensemble e = new Ensemble();
		segy.populateEnsemble(e, first, count, true, true);
		return e;
	}

	static int header(Ensemble e, int trace, String column) throws Exception
	{
		return e.trace(trace).header().getInt(e.dictionary().getEntryIndex(T, column));
	}

	@Test
	public void exportedFileImportsWithItsHeadersAndSamples() throws Exception
	{
		File f = exportFile(3);
		// 3600 bytes of text and binary header, then 240 header bytes plus 4 bytes per sample for
		// each trace: 3600 + 3·272 = 4416.
		assertEquals(3600 + 3 * (240 + 4 * SAMPLES), f.length());
		Segy segy = open(f);
		assertTrue(segy.isFileOK());
		assertEquals(3, segy.traceCount());
		assertEquals(SAMPLES, segy.samplesPerTrace());
		assertEquals(2.0f, segy.sampleInterval(), 1e-6f);

		// the import worker reads a fixed-size block of indices, past the end on the last one
		Ensemble e = new Ensemble();
		segy.populateEnsemble(e, new long[] {1, 2, 3, 4}, 4, true, true);
		// Of indices 1 to 4, only 1 and 2 exist. Ensemble trace 1 is file trace 2: CDP 102, static
		// -5-2 = -7, quarter 102/4 = 25.5, and flag 0 because 102 ≠ 101. File trace 1 has CDP 101,
		// so its flag is 1.
		assertEquals(2, e.traceCount());
		assertEquals(102, header(e, 1, CDP));
		assertEquals(-7, header(e, 1, STATIC));
		assertEquals(25.5, e.trace(1).header().getDouble(e.dictionary().getEntryIndex(T, QUARTER)), 0.0);
		assertEquals(1, header(e, 0, FLAG));
		assertEquals(0, header(e, 1, FLAG));
		assertEquals(2, e.trace(1).sourceIndex);
		// Samples come back exactly; for example, sampleValue(2, i) = 1.5·(i-3).
		for (int i = 0; i < SAMPLES; i++) assertEquals(sampleValue(2, i), e.trace(1).data().getSample(i), 0.0f);
		assertEquals(2.0f, e.trace(1).data().getSampleInterval(), 1e-6f);
	}

	@Test
	public void reExportWritesBackTheRawValuesOfModifiedAndFlagHeaders() throws Exception
	{
		// an imported ensemble holds the CDP also as its quarter (divided by 4) and as a flag; exported with
		// the same dictionary, byte 20 keeps the CDP
		Ensemble e = read(open(exportFile(3)), 0, 3);
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.dictionary = savedDictionary();
		exporter.headerFile = new File(tmp.getRoot(), "again.sgy").getPath();
		exporter.sampleInterval = 2.0f;
		exporter.prepareFile();
		exporter.appendEnsemble(e);
		// If the quarter (25) or the flag (1) had been written to byte 20, the CDP read back would
		// not be 100+t.
		Ensemble again = read(open(new File(exporter.headerFile)), 0, 3);
		for (int t = 0; t < 3; t++)
		{
			assertEquals(100 + t, header(again, t, CDP));
			// (100+t)/4 gives 25, 25.25 and 25.5.
			assertEquals(25.0 + 0.25 * t, again.trace(t).header().getDouble(again.dictionary().getEntryIndex(T, QUARTER)), 0.0);
		}
	}

	@Test
	public void ibmSamplesHaveTheirStandardBitPatterns()
	{
		// -118.625 is C276A000 and 1.0 is 41100000; the second is read back from its offset
		byte[] bytes = new byte[8];
		Tools_ByteArray.convertFloatToIBM(bytes, new float[] {-118.625f, 1.0f}, 2);
		// IBM floats are a sign bit, a base-16 exponent biased by 64, and a 24-bit fraction. 0x41
		// gives 16¹, and 0x100000/2²⁴ = 1/16, so the value is 1.0.
		assertArrayEquals(new byte[] {(byte)0xC2, 0x76, (byte)0xA0, 0, 0x41, 0x10, 0, 0}, bytes);
		assertEquals(1.0f, Tools_ByteArray.extractFloatUsingIBM(bytes, 4), 0.0f);
		assertEquals(-118.625f, Tools_ByteArray.extractFloatUsingIBM(bytes, 0), 0.0f);
	}

	@Test
	public void readsLittleEndianIeeeFile() throws Exception
	{
		int n = 4, traceBytes = 240 + 4 * n;
		ByteBuffer b = ByteBuffer.allocate(3600 + 2 * traceBytes).order(ByteOrder.LITTLE_ENDIAN);
		// SEG-Y binary header fields: sample interval 1000 µs at byte 3216, samples per trace at
		// 3220, and format code 5 (IEEE float) at 3224.
		b.putShort(3200 + 16, (short)1000).putShort(3200 + 20, (short)n).putShort(3200 + 24, (short)5);
		for (int t = 0; t < 2; t++)
		{
			int base = 3600 + t * traceBytes;
			b.putInt(base + 20, 300 + t).putShort(base + 98, (short)-9).putShort(base + 108, (short)12);
			for (int i = 0; i < n; i++) b.putFloat(base + 240 + 4 * i, t + 0.1f * i);
		}
		File f = tmp.newFile("le.sgy");
		try (FileOutputStream out = new FileOutputStream(f)) {out.write(b.array());}

		Segy segy = open(f);
		assertEquals(ByteOrder.LITTLE_ENDIAN, segy.binaryHeader().byteOrder);
		assertEquals(2, segy.traceCount());
		// 1000 µs is read as 1.0 ms.
		assertEquals(1.0f, segy.sampleInterval(), 1e-6f);
		Ensemble e = read(segy, 0, 2);
		assertEquals(301, header(e, 1, CDP));
		assertEquals(-9, header(e, 1, STATIC));
		assertEquals(1.3f, e.trace(1).data().getSample(3), 0.0f);
		assertEquals(12.0f, e.trace(1).data().getFirstSampleCoord_Initial(), 0.0f);
	}

	@Test
	public void traceCountComesFromFileSizeAndReadsStopAtTheLastWholeTrace() throws Exception
	{
		File f = exportFile(3);
		// 100 extra bytes are less than one 272-byte trace, so the count stays (size-3600)/272
		// rounded down, which is 3.
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {raf.setLength(f.length() + 100);}
		Segy segy = open(f);
		assertEquals(3, segy.traceCount());
		// Asking for 10 traces from index 2 returns only the last one, CDP 102.
		Ensemble e = read(segy, 2, 10);
		assertEquals(1, e.traceCount());
		assertEquals(102, header(e, 0, CDP));
	}

	@Test
	public void headerFilterAndSampleIntervalChangeRewriteTheFile() throws Exception
	{
		Segy segy = open(exportFile(4));
		File filtered = new File(tmp.getRoot(), "filtered.sgy");
		// Of CDPs 100 to 103, only those from 101 to 102 at byte 20 are kept.
		segy.outputHeaderFilteredVersion(filtered.getPath(), 20, 101, 102);
		Segy copy = open(filtered);
		assertEquals(2, copy.traceCount());
		Ensemble e = read(copy, 0, 2);
		assertEquals(101, header(e, 0, CDP));
		assertEquals(102, header(e, 1, CDP));

		copy.changeSampleInterval(4000);
		Segy reopened = open(filtered);
		assertEquals(4.0f, reopened.sampleInterval(), 1e-6f);
		try (RandomAccessFile raf = new RandomAccessFile(filtered, "r"))
		{
			raf.seek(3600 + (240 + 4 * SAMPLES) + Segy.SAMPLE_INTERVAL_BYTE);
			assertEquals(4000, raf.readShort());
		}
	}

	@Test
	public void compressedCopiesHold16BitSamplesScaledToTheLargestAmplitude() throws Exception
	{
		Segy segy = open(exportFile(2));
		// 4.0 is the largest absolute value over both traces.
		float max = sampleValue(1, SAMPLES - 1);
		File windowed = new File(tmp.getRoot(), "w.sgy");
		// Keeps 4 samples per trace at the same interval.
		segy.outputWindowedCompression(windowed.getPath(), 4);
		Segy w = open(windowed);
		assertEquals(4, w.samplesPerTrace());
		assertEquals(2, w.traceCount());
		assertEquals(2.0f, w.sampleInterval(), 1e-6f);
		Ensemble e = read(w, 0, 2);
		// sampleValue(0,1) = -1, which scales to -1·32767/4 = -8191.75 and rounds to -8192.
		assertEquals(Math.round(sampleValue(0, 1) * 32767 / max), e.trace(0).data().getSample(1), 0.0f);

		// resampled over the same time span: 8 samples at 2 ms become 3 at 7 ms
		File resampled = new File(tmp.getRoot(), "r.sgy");
		segy.outputCompressedVersion(resampled.getPath(), 3);
		Segy r = open(resampled);
		assertEquals(3, r.samplesPerTrace());
		assertEquals(7.0f, r.sampleInterval(), 1e-6f);
		Ensemble e2 = read(r, 0, 2);
		// -3·32767/4 rounds to -24575. The last of the 3 samples, at 14 ms, is input sample 7, the
		// maximum 4, which scales to 32767.
		assertEquals(Math.round(sampleValue(1, 0) * 32767 / max), e2.trace(1).data().getSample(0), 1.0f);
		assertEquals(32767.0f, e2.trace(1).data().getSample(2), 1.0f);
	}
}
