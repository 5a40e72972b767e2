package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_ByteArray;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Writes ensembles to a new SEG-Y file (big-endian, IBM float samples): prepareFile writes the file headers,
// appendEnsemble the traces, their headers placed by the dictionary.
public class Segy_Exporter
{
	/**
	 * The file that prepareFile creates and appendEnsemble appends to; when empty, headerFile is
	 * used as the output instead.
	 */
	public String fileName = "";
	// a file whose first 3200 bytes become the text header, where given
	public String headerFile = "";
	public Segy_Dictionary dictionary = new Segy_Dictionary();
	// sample interval in milliseconds (or depth units)
	public float sampleInterval = 4.0f;
	// samples per trace: sampleCount, else numSamples, else the first trace's length
	public int sampleCount = 0;
	public int numSamples = 0;
	// samples are multiplied by scaleFactor when appendEnsemble is asked to scale
	public float scaleFactor = 1.0f;
	// traces expected: the size of the write buffer
	public int traceCount = 500;
	public boolean unitsFeet = false;

	protected boolean prepared = false;
	protected long tracesWritten = 0;

	public Segy_Exporter()
	{
	}

	public void setUnits(boolean feet)
	{
		unitsFeet = feet;
	}

	protected int samples()
	{
		return (sampleCount > 0) ? sampleCount : numSamples;
	}

	protected String outputPath()
	{
		// With no fileName the output path is headerFile itself.
		return (fileName != null && fileName.length() > 0) ? fileName : headerFile;
	}

	// creates the file and writes the text and binary headers
	public void prepareFile() throws Exception
	{
		try
		{
			prepared = false;
			tracesWritten = 0;
			// Without a sample count the headers are not written yet; the first appendEnsemble
			// takes the count from its first trace and writes them then.
			if (samples() > 0) writeHeaders();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	protected void writeHeaders() throws Exception
	{
		byte[] text = new byte[Segy_FileHeader.TEXT_HEADER_BYTES];
		java.util.Arrays.fill(text, (byte)0x40); // EBCDIC blank
		// Skipped when headerFile is the output itself, since that file is deleted and rewritten
		// below.
		if (headerFile != null && headerFile.length() > 0 && !headerFile.equals(outputPath()) && new File(headerFile).isFile())
		{
			try (RandomAccessFile in = new RandomAccessFile(headerFile, "r"))
			{
				// A shorter file leaves the rest of the text header as EBCDIC blanks.
				in.read(text, 0, (int)Math.min(text.length, in.length()));
			}
		}
		Segy_FileHeader h = new Segy_FileHeader();
		h.byteOrder = ByteOrder.BIG_ENDIAN;
		// Milliseconds to microseconds, e.g. 4.0 gives 4000; the header word holds 2 bytes.
		int interval = Math.round(sampleInterval * 1000.0f);
		h.putValue(Segy_FileHeader.Entry.SampleIntervalMicro, interval);
		h.putValue(Segy_FileHeader.Entry.SampleIntervalMicroOriginal, interval);
		h.putValue(Segy_FileHeader.Entry.SamplesPerTrace, samples());
		h.putValue(Segy_FileHeader.Entry.SamplesPerTraceOriginal, samples());
		// Format 1 is 4-byte IBM float, the form floatToIbm writes in appendEnsemble.
		h.putValue(Segy_FileHeader.Entry.FormatCode, 1);
		h.putValue(Segy_FileHeader.Entry.Units, unitsFeet ? 2 : 1);
		// Revision 1.0: major number in the high byte, minor in the low byte.
		h.putValue(Segy_FileHeader.Entry.RevisionNumber, 0x0100);
		h.putValue(Segy_FileHeader.Entry.FixedLengthTraces, 1);
		File file = new File(outputPath());
		// Any existing file is replaced, so the traces always follow fresh headers.
		if (file.exists()) file.delete();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			out.write(text);
			out.write(h.bytes);
		}
		prepared = true;
	}

	public void appendEnsemble(Ensemble ensemble) throws Exception
	{
		appendEnsemble(ensemble, false);
	}

	// appends the ensemble's traces; scale multiplies the samples by scaleFactor
	public void appendEnsemble(Ensemble ensemble, boolean scale) throws Exception
	{
		try
		{
			// A null or empty ensemble writes nothing, not even the headers.
			if (ensemble == null || ensemble.traceCount() < 1) return;
			// The first trace's length fixes the sample count for every later trace.
			if (samples() < 1) numSamples = ensemble.trace(0).data().length();
			if (!prepared) writeHeaders();
			int n = samples();
			// E.g. 1000 samples give 240 + 4000 = 4240 bytes per trace.
			int recordBytes = Segy_FileHeader.TRACE_HEADER_BYTES + 4 * n;
			ByteBuffer record = ByteBuffer.allocate(recordBytes).order(ByteOrder.BIG_ENDIAN);
			try (RandomAccessFile out = new RandomAccessFile(outputPath(), "rw"))
			{
				// The file is reopened on each call and the traces go after everything already
				// written.
				out.seek(out.length());
				for (int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					// Clears the previous trace's header so words left unset are zero.
					java.util.Arrays.fill(record.array(), (byte)0);
					tracesWritten++;
					// Sequence numbers count from 1 across all ensembles since prepareFile, in
					// both the line and the file words.
					record.putInt(0, (int)tracesWritten);
					record.putInt(4, (int)tracesWritten);
					// Trace identification code: 1 for live data, 2 for a dead trace.
					record.putShort(28, (short)(trace.traceOkay() ? 1 : 2));
					record.putShort(Segy.SAMPLE_COUNT_BYTE, (short)n);
					record.putShort(Segy.SAMPLE_INTERVAL_BYTE, (short)Math.round(sampleInterval * 1000.0f));
					// The dictionary writes after the fixed words, so its entries can overwrite
					// them.
					if (dictionary != null) dictionary.writeTraceHeader(ensemble.dictionary(), trace.header(), record, 0);
					FloatArrayWrapper data = trace.data();
					float factor = scale ? scaleFactor : 1.0f;
					for (int i = 0; i < n; i++)
					{
						// Shorter traces are padded with zeros; longer ones are cut at n samples.
						float v = (i < data.length()) ? data.getSample(i) * factor : 0.0f;
						record.putInt(Segy_FileHeader.TRACE_HEADER_BYTES + 4 * i, Tools_ByteArray.floatToIbm(v));
					}
					out.write(record.array(), 0, recordBytes);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}
}
