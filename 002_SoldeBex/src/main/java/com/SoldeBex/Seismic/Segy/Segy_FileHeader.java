package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.table.AbstractTableModel;

// The 400-byte binary file header of a SEG-Y file (file bytes 3201-3600), and the values derived from it.
// As a table model: one row per header word, its name and its value.
public class Segy_FileHeader extends AbstractTableModel
{
	// the binary header words: byte offset from the start of the binary header, and size in bytes
	public enum Entry
	{
		/**
		 * Offsets count from 0 within the binary header, so JobID is file byte 3201.
		 */
		JobID(0, 4),
		LineNumber(4, 4),
		ReelNumber(8, 4),
		EnsembleTraceCount(12, 2),
		EnsembleTraceCountAuxiliary(14, 2),
		SampleIntervalMicro(16, 2),
		SampleIntervalMicroOriginal(18, 2),
		SamplesPerTrace(20, 2),
		SamplesPerTraceOriginal(22, 2),
		FormatCode(24, 2),
		TracesPerEnsembleExpected(26, 2),
		SortingCode(28, 2),
		Units(54, 2),
		RevisionNumber(300, 2),
		FixedLengthTraces(302, 2),
		ExtendedTextHeaders(304, 2);

		public final int ByteOffset;
		public final int ByteCount;

		Entry(int byteOffset, int byteCount)
		{
			ByteOffset = byteOffset;
			ByteCount = byteCount;
		}
	}

	/**
	 * 3200 text + 400 binary = 3600 bytes, where the first trace record starts.
	 */
	public static final int TEXT_HEADER_BYTES = 3200;
	public static final int BINARY_HEADER_BYTES = 400;
	public static final int FILE_HEADER_BYTES = 3600;
	public static final int TRACE_HEADER_BYTES = 240;

	public byte[] bytes = new byte[BINARY_HEADER_BYTES];
	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	public int sampleFormat = 1;
	public int sampleIntervalMicro = 0;
	public int samplesPerTrace = 0;
	public int bytesPerSample = 4;
	public int traceBytes = TRACE_HEADER_BYTES;

	public Segy_FileHeader()
	{
	}

	/**
	 * Format 3 is a 2-byte integer and 8 a 1-byte integer; all others take 4 bytes.
	 */
	public static int bytesPerSample(int format)
	{
		switch (format)
		{
		case 3:
			return 2;
		case 8:
			return 1;
		default:
			return 4;
		}
	}

	public static boolean knownFormat(int format)
	{
		// Only these formats let read accept a byte order.
		return format == 1 || format == 2 || format == 3 || format == 5 || format == 8;
	}

	public int getValue(Entry entry)
	{
		ByteBuffer b = ByteBuffer.wrap(bytes).order(byteOrder);
		// 2-byte words come back sign-extended; read masks them with 0xFFFF where it needs them
		// unsigned.
		return (entry.ByteCount == 4) ? b.getInt(entry.ByteOffset) : b.getShort(entry.ByteOffset);
	}

	public void putValue(Entry entry, int value)
	{
		ByteBuffer b = ByteBuffer.wrap(bytes).order(byteOrder);
		// Only the low 16 bits of the value are kept for 2-byte words.
		if (entry.ByteCount == 4) b.putInt(entry.ByteOffset, value);
		else b.putShort(entry.ByteOffset, (short)value);
	}

	// takes the 400 header bytes; the byte order is the one whose format code is a known SEG-Y format
	// (big-endian, the standard, when neither is)
	public void read(byte[] headerBytes)
	{
		// Input shorter than 400 bytes leaves the remaining bytes as they were before.
		System.arraycopy(headerBytes, 0, bytes, 0, Math.min(headerBytes.length, BINARY_HEADER_BYTES));
		byteOrder = ByteOrder.BIG_ENDIAN;
		if (!knownFormat(getValue(Entry.FormatCode)))
		{
			byteOrder = ByteOrder.LITTLE_ENDIAN;
			// When neither order gives a known format, big-endian is used.
			if (!knownFormat(getValue(Entry.FormatCode))) byteOrder = ByteOrder.BIG_ENDIAN;
		}
		sampleFormat = getValue(Entry.FormatCode);
		// An unknown format is treated as format 1.
		if (!knownFormat(sampleFormat)) sampleFormat = 1;
		// Masked so that words above 32767 stay positive, e.g. 40000 rather than -25536.
		sampleIntervalMicro = getValue(Entry.SampleIntervalMicro) & 0xFFFF;
		samplesPerTrace = getValue(Entry.SamplesPerTrace) & 0xFFFF;
		bytesPerSample = bytesPerSample(sampleFormat);
		// E.g. 1000 samples of format 1 give 240 + 4000 = 4240 bytes per trace.
		traceBytes = TRACE_HEADER_BYTES + samplesPerTrace * bytesPerSample;
	}

	@Override
	public int getRowCount()
	{
		return Entry.values().length;
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		Entry entry = Entry.values()[row];
		// Values are shown as signed and in the current byte order.
		return (column == 0) ? entry.name() : Integer.valueOf(getValue(entry));
	}
}
