/*
 * Reads a SEG-Y file's text and binary headers when setFileName is called, works out the trace
 * count from the file length, then reads trace records into ensembles or writes changed copies.
 * The reads and writes do nothing unless setFileName has set fileOK. Reads get their file from
 * file(), which hands back the handle kept open by openPecosRAF or else opens a fresh one that
 * release closes. readTraces fills the caller's sequential buffer or a new one in the binary
 * header's byte order, and fillTrace turns each record into an ensemble trace through the
 * Segy_Dictionary and sample(). The output methods scan the whole file again and then write a new
 * file or patch this one in place.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.SeismicFileType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

// A SEG-Y file: the 3200-byte text header, the 400-byte binary header, then traces of a 240-byte header
// and samples (IBM or IEEE float, 32/16/8-bit integers). Reads traces into ensembles and writes changed copies.
public class Segy implements ISeismicFile
{
	public static final int TEXT_BYTES = Segy_FileHeader.TEXT_HEADER_BYTES;
	public static final int FILE_HEADER_BYTES = Segy_FileHeader.FILE_HEADER_BYTES;
	public static final int TRACE_HEADER_BYTES = Segy_FileHeader.TRACE_HEADER_BYTES;
	// trace header: delay recording time (ms), samples in this trace, sample interval (us); byte index from 0
	public static final int DELAY_BYTE = 108;
	public static final int SAMPLE_COUNT_BYTE = 114;
	public static final int SAMPLE_INTERVAL_BYTE = 116;

	protected String fileName = "";
	protected boolean fileOK = false;
	protected byte[] ebcdic = new byte[TEXT_BYTES];
	protected Segy_FileHeader header = new Segy_FileHeader();
	/**
	 * Derived in setFileName from the file length; it stays 0 while fileOK is false.
	 */
	protected long traceCount = 0;
	protected long fileByteCount = 0;
	// the sample interval in microseconds
	public int sampleInterval = 0;
	// when set, the reads into an ensemble's existing traces skip the traces that are not live (EnsembleTrace.traceOkay)
	public boolean liveTracesOnly = false;

	/**
	 * Without a dictionary, traces still get their raw header bytes but no header values.
	 */
	protected Segy_Dictionary dictionary = null;
	protected ArrayList<ImportLimit> importLimits = new ArrayList<ImportLimit>();
	protected GenericObjectListener listenerController = new GenericObjectListener();
	protected RandomAccessFile openFile = null;
	/**
	 * Reads hand back this same buffer each time, so one read's bytes must be used before the next
	 * read starts.
	 */
	protected ByteBuffer sequentialBuffer = null;

	public Segy()
	{
	}

	// --- opening

	public void setFileName(String name)
	{
		setFileName(name, true);
	}

	// opens the file and reads its headers; notify tells the listeners
	public void setFileName(String name, boolean notify)
	{
		// Closes any handle kept open for the previous file, so later reads cannot go to the old
		// file under the new name.
		closePecosRAF();
		fileName = (name == null) ? "" : name;
		fileOK = false;
		traceCount = 0;
		fileByteCount = 0;
		try
		{
			File file = new File(fileName);
			// A missing file, or one shorter than the file headers, leaves fileOK false and
			// traceCount at 0.
			if (file.isFile() && file.length() >= FILE_HEADER_BYTES)
			{
				try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
				{
					raf.readFully(ebcdic, 0, TEXT_BYTES);
					byte[] binary = new byte[Segy_FileHeader.BINARY_HEADER_BYTES];
					raf.readFully(binary);
					header.read(binary);
					fileByteCount = raf.length();
				}
				// The interval is taken even when the header gives no samples per trace.
				sampleInterval = header.sampleIntervalMicro;
				if (header.samplesPerTrace > 0)
				{
					// Integer division drops a partial trace at the end: with traceBytes 4240, a
					// file of FILE_HEADER_BYTES + 10 * 4240 + 100 bytes gives 10 traces.
					traceCount = (fileByteCount - FILE_HEADER_BYTES) / header.traceBytes;
					fileOK = true;
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); fileOK = false;}
		// Listeners hear of failures too, so they should check isFileOK.
		if (notify) listenerController.broadcast(this, null);
	}

	public void setSegyDictionary(Segy_Dictionary d)
	{
		dictionary = d;
	}

	@Override
	public void setDictionary(Object d)
	{
		if (d instanceof Segy_Dictionary) dictionary = (Segy_Dictionary)d;
	}

	// --- what the headers say

	public String fileName() {return fileName;}

	@Override
	public boolean isFileOK() {return fileOK;}

	@Override
	public long traceCount() {return traceCount;}

	public long fileByteCount() {return fileByteCount;}

	public int bytesPerTrace() {return header.traceBytes;}

	@Override
	public int samplesPerTrace() {return header.samplesPerTrace;}

	// the sample interval in milliseconds
	@Override
	public float sampleInterval() {return sampleInterval * 0.001f;}

	public Segy_FileHeader binaryHeader() {return header;}

	public byte[] ebcdicBytes() {return ebcdic;}

	public byte[] headerBytes() {return header.bytes;}

	@Override
	public String getName() {return new File(fileName).getName();}

	@Override
	public String getDirectory()
	{
		String parent = new File(fileName).getAbsoluteFile().getParent();
		return (parent == null) ? "" : parent;
	}

	@Override
	public SeismicFileType getFileType() {return SeismicFileType.Segy;}

	@Override
	public GenericObjectListener getListenerController() {return listenerController;}

	@Override
	public void addImportLimit(ImportLimit l) {if (l != null) importLimits.add(l);}

	@Override
	public void clearImportLimitList() {importLimits.clear();}

	// --- reading

	@Override
	public void openPecosRAF()
	{
		try
		{
			// Opens once; every read then shares this handle until closePecosRAF.
			if (openFile == null && fileOK) openFile = new RandomAccessFile(fileName, "r");
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void closePecosRAF()
	{
		try
		{
			if (openFile != null) openFile.close();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		openFile = null;
	}

	// a buffer, at least one trace long, that reads of consecutive traces go through
	public void setBufferForSequentialRead(ByteBuffer buffer)
	{
		sequentialBuffer = buffer;
	}

	protected ByteBuffer readBuffer(int byteCount)
	{
		// The caller's buffer is used only if it holds the whole read; clear resets position and
		// limit, and the order is set again on every call.
		if (sequentialBuffer != null && sequentialBuffer.capacity() >= byteCount)
		{
			sequentialBuffer.clear();
			return sequentialBuffer.order(header.byteOrder);
		}
		return ByteBuffer.allocate(byteCount).order(header.byteOrder);
	}

	// reads count consecutive traces from firstTrace as raw bytes
	protected ByteBuffer readTraces(RandomAccessFile raf, long firstTrace, int count) throws Exception
	{
		// The byte count is an int, so a single block read is limited to what fits in an int.
		int byteCount = count * header.traceBytes;
		ByteBuffer buffer = readBuffer(byteCount);
		raf.seek(FILE_HEADER_BYTES + firstTrace * header.traceBytes);
		raf.readFully(buffer.array(), 0, byteCount);
		return buffer;
	}

	public float sample(ByteBuffer buffer, int position)
	{
		// SEG-Y format codes: 2 is 32-bit integer, 3 is 16-bit integer, 5 is IEEE float, 8 is
		// 8-bit integer; code 1 and any unlisted code are read as IBM float.
		switch (header.sampleFormat)
		{
		case 2:
			return buffer.getInt(position);
		case 3:
			return buffer.getShort(position);
		case 5:
			return buffer.getFloat(position);
		case 8:
			return buffer.get(position);
		default:
			return Tools_ByteArray.ibmToFloat(buffer.getInt(position));
		}
	}

	// fills the trace from the trace record at offset in buffer: raw header bytes, dictionary headers, samples
	protected void fillTrace(EnsembleTrace trace, ByteBuffer buffer, int offset, boolean loadHeaders, boolean loadData) throws Exception
	{
		// The raw 240 header bytes are copied even when loadHeaders is false.
		byte[] raw = new byte[TRACE_HEADER_BYTES];
		System.arraycopy(buffer.array(), offset, raw, 0, TRACE_HEADER_BYTES);
		trace.insertRawSegyHeaderBytes(raw);
		if (loadHeaders && dictionary != null) dictionary.fillTraceHeader(buffer, offset, trace.header());
		if (loadData)
		{
			int n = header.samplesPerTrace;
			float[] samples = new float[n];
			int position = offset + TRACE_HEADER_BYTES;
			for (int i = 0; i < n; i++, position += header.bytesPerSample) samples[i] = sample(buffer, position);
			FloatArrayWrapper data = trace.data();
			data.insertArray(samples, n);
			data.setSampleInterval(sampleInterval());
			// The delay (byte 108, a short in milliseconds) becomes the time of the first sample.
			data.setFirstSampleCoord(buffer.getShort(offset + DELAY_BYTE));
		}
	}

	protected RandomAccessFile file() throws Exception
	{
		return (openFile != null) ? openFile : new RandomAccessFile(fileName, "r");
	}

	protected void release(RandomAccessFile raf) throws Exception
	{
		// Closes only handles that file() opened, never the shared one.
		if (raf != openFile) raf.close();
	}

	// appends count traces from firstTrace to the ensemble (headers through the dictionary when loadHeaders)
	public void populateEnsemble(Ensemble ensemble, int firstTrace, int count, boolean loadHeaders, boolean loadData) throws Exception
	{
		try
		{
			if (!fileOK) return;
			// Preparing first gives each entry its headerIndex in this ensemble's dictionary;
			// entries without one are skipped by fillTraceHeader.
			if (loadHeaders && dictionary != null) dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			// Clamps to the file: with 100 traces, firstTrace 95 and count 10 give first 95 and n
			// 5; a negative firstTrace starts at 0.
			int first = (int)Math.max(0, Math.min(firstTrace, traceCount));
			int n = (int)Math.max(0, Math.min(count, traceCount - first));
			if (n < 1) return;
			RandomAccessFile raf = file();
			try
			{
				// All n records come in one seek and one read, then are cut apart at t *
				// traceBytes.
				ByteBuffer buffer = readTraces(raf, first, n);
				for (int t = 0; t < n; t++)
				{
					EnsembleTrace trace = ensemble.addTrace();
					trace.sourceIndex = first + t;
					fillTrace(trace, buffer, t * header.traceBytes, loadHeaders, loadData);
				}
			}
			finally {release(raf);}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// appends the traces of the given indices (the first count of them) to the ensemble
	@Override
	public void populateEnsemble(Ensemble ensemble, long[] traceIndices, int count, boolean loadHeaders, boolean loadData) throws Exception
	{
		try
		{
			if (!fileOK || traceIndices == null) return;
			if (loadHeaders && dictionary != null) dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			RandomAccessFile raf = file();
			try
			{
				for (int t = 0; t < Math.min(count, traceIndices.length); t++)
				{
					// Indices outside the file are skipped, so the ensemble can gain fewer than
					// count traces.
					if (traceIndices[t] < 0 || traceIndices[t] >= traceCount) continue;
					// Each index gets its own seek and read, so traces keep the order of the
					// array.
					ByteBuffer buffer = readTraces(raf, traceIndices[t], 1);
					EnsembleTrace trace = ensemble.addTrace();
					trace.sourceIndex = (int)traceIndices[t];
					fillTrace(trace, buffer, 0, loadHeaders, loadData);
				}
			}
			finally {release(raf);}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// reads the samples of the traces from traceNumber on into the ensemble's traces, which already hold their headers
	@Override
	public void populateEnsembleWithData(Ensemble ensemble, int traceNumber) throws Exception
	{
		populateEnsembleWithData(ensemble, traceNumber, false, liveTracesOnly);
	}

	@Override
	public void populateEnsembleWithData(Ensemble ensemble, int traceNumber, boolean loadHeaders, boolean liveOnly) throws Exception
	{
		try
		{
			if (!fileOK) return;
			if (loadHeaders && dictionary != null) dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			// Limited by both the ensemble and the file: 48 ensemble traces, 100 file traces and
			// traceNumber 80 give n 20, so only the first 20 ensemble traces are filled.
			int n = (int)Math.max(0, Math.min(ensemble.traceCount(), traceCount - traceNumber));
			if (n < 1 || traceNumber < 0) return;
			RandomAccessFile raf = file();
			try
			{
				ByteBuffer buffer = readTraces(raf, traceNumber, n);
				for (int t = 0; t < n; t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					// A skipped trace keeps its old samples and sourceIndex.
					if (liveOnly && !trace.traceOkay()) continue;
					trace.sourceIndex = traceNumber + t;
					fillTrace(trace, buffer, t * header.traceBytes, loadHeaders, true);
				}
			}
			finally {release(raf);}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// --- writing changed copies

	protected void writeFileHeader(RandomAccessFile out, int samplesPerTrace, int format) throws Exception
	{
		Segy_FileHeader h = new Segy_FileHeader();
		h.byteOrder = header.byteOrder;
		// Starts from a copy of this file's binary header so that its other fields carry over
		// unchanged.
		System.arraycopy(header.bytes, 0, h.bytes, 0, h.bytes.length);
		h.putValue(Segy_FileHeader.Entry.SamplesPerTrace, samplesPerTrace);
		h.putValue(Segy_FileHeader.Entry.FormatCode, format);
		out.write(ebcdic, 0, TEXT_BYTES);
		out.write(h.bytes, 0, h.bytes.length);
	}

	// writes each trace resampled (cubic) to sampleCount samples over the same time span, 16-bit integer samples
	// scaled to the file's largest amplitude
	public void outputCompressedVersion(String outputFile, int sampleCount) throws Exception
	{
		outputResampled(outputFile, sampleCount, false);
	}

	// writes the first sampleCount samples of each trace, 16-bit integer samples
	public void outputWindowedCompression(String outputFile, int sampleCount) throws Exception
	{
		outputResampled(outputFile, sampleCount, true);
	}

	protected void outputResampled(String outputFile, int sampleCount, boolean window) throws Exception
	{
		try
		{
			if (!fileOK || sampleCount < 1) return;
			int n = header.samplesPerTrace;
			// Starting just above zero keeps the scale finite when every sample is zero.
			float max = 1.0e-20f;
			try (RandomAccessFile raf = new RandomAccessFile(fileName, "r"))
			{
				// First pass: the largest absolute amplitude over every sample of every trace.
				for (long t = 0; t < traceCount; t++)
				{
					ByteBuffer in = readTraces(raf, t, 1);
					for (int i = 0; i < n; i++) max = Math.max(max, Math.abs(sample(in, TRACE_HEADER_BYTES + i * header.bytesPerSample)));
				}
				// Maps that amplitude to 32767; for example, a maximum of 2.5 gives a scale of
				// 13106.8.
				float scale = 32767.0f / max;
				float span = sampleInterval * Math.max(1, n - 1);
				// Resampling keeps the time span: 1001 samples at 2000 us span 2,000,000 us, so
				// 501 output samples get 4000 us; the window form keeps the input interval.
				int outInterval = window ? sampleInterval : Math.round(span / Math.max(1, sampleCount - 1));
				// Deleted first because opening in "rw" mode does not cut off the tail of an
				// older, longer file.
				new File(outputFile).delete();
				try (RandomAccessFile out = new RandomAccessFile(outputFile, "rw"))
				{
					// Format 3 is 16-bit integer samples.
					writeFileHeader(out, sampleCount, 3);
					// The binary header's interval is overwritten with the output interval after
					// the header is written.
					out.seek(TEXT_BYTES + Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset);
					out.write(shortBytes(outInterval));
					out.seek(FILE_HEADER_BYTES);
					CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
					float[] samples = new float[n];
					ByteBuffer record = ByteBuffer.allocate(TRACE_HEADER_BYTES + 2 * sampleCount).order(header.byteOrder);
					for (long t = 0; t < traceCount; t++)
					{
						ByteBuffer in = readTraces(raf, t, 1);
						for (int i = 0; i < n; i++) samples[i] = sample(in, TRACE_HEADER_BYTES + i * header.bytesPerSample);
						// Input times start at 0 and step by the interval in microseconds, the
						// same units as the i * outInterval times asked for below.
						interpolator.prepareInput(samples, 0.0f, sampleInterval);
						record.clear();
						// Each output trace keeps its input trace header except the sample count
						// and interval, which are set at bytes 114 and 116.
						record.put(in.array(), 0, TRACE_HEADER_BYTES);
						record.putShort(SAMPLE_COUNT_BYTE, (short)sampleCount);
						record.putShort(SAMPLE_INTERVAL_BYTE, (short)outInterval);
						for (int i = 0; i < sampleCount; i++)
						{
							// A window longer than the trace is padded with zeros.
							float v = window ? ((i < n) ? samples[i] : 0.0f) : interpolator.interpolate(i * (float)outInterval);
							record.putShort(TRACE_HEADER_BYTES + 2 * i, (short)Math.round(v * scale));
						}
						out.write(record.array(), 0, record.capacity());
					}
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	protected byte[] shortBytes(int value)
	{
		// Written in the file's byte order; only the low 16 bits of value are kept.
		return ByteBuffer.allocate(2).order(header.byteOrder).putShort((short)value).array();
	}

	// copies the traces whose 4-byte trace header integer at byteIndex (from 0) lies in [minValue, maxValue]
	public void outputHeaderFilteredVersion(String outputFile, int byteIndex, int minValue, int maxValue) throws Exception
	{
		try
		{
			if (!fileOK) return;
			new File(outputFile).delete();
			try (RandomAccessFile raf = new RandomAccessFile(fileName, "r"); RandomAccessFile out = new RandomAccessFile(outputFile, "rw"))
			{
				out.write(ebcdic, 0, TEXT_BYTES);
				// Headers are copied unchanged; a reader works out the new trace count from the
				// file length.
				out.write(header.bytes, 0, header.bytes.length);
				for (long t = 0; t < traceCount; t++)
				{
					ByteBuffer in = readTraces(raf, t, 1);
					// byteIndex counts from the start of the trace record, read in the file's byte
					// order.
					int v = in.getInt(byteIndex);
					// Matching traces are copied whole, header and samples.
					if (v >= minValue && v <= maxValue) out.write(in.array(), 0, header.traceBytes);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// rewrites the sample interval (microseconds) in the binary header and in every trace header, in place
	public void changeSampleInterval(int microseconds) throws Exception
	{
		try
		{
			if (!fileOK) return;
			try (RandomAccessFile raf = new RandomAccessFile(fileName, "rw"))
			{
				byte[] value = shortBytes(microseconds);
				// Both the current and the original sample interval fields in the binary header
				// get the new value.
				raf.seek(TEXT_BYTES + Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset);
				raf.write(value);
				raf.seek(TEXT_BYTES + Segy_FileHeader.Entry.SampleIntervalMicroOriginal.ByteOffset);
				raf.write(value);
				for (long t = 0; t < traceCount; t++)
				{
					// Then byte 116 of each trace header.
					raf.seek(FILE_HEADER_BYTES + t * header.traceBytes + SAMPLE_INTERVAL_BYTE);
					raf.write(value);
				}
			}
			// Reading the file again refreshes header and sampleInterval and notifies listeners;
			// it also closes any handle kept open by openPecosRAF.
			setFileName(fileName, true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}
}
