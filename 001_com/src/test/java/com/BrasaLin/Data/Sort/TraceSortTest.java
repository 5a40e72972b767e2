/*
 * Sets a trace header with a trace index and three sample values, writes it into a byte buffer at
 * offset zero and reads it into a fresh header, checking that the trace index survives.
 */
package com.BrasaLin.Data.Sort;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.ByteBuffer;

import org.junit.Test;

// Sorting traces by inline and crossline: the records of the sort runs.
public class TraceSortTest
{
	@Test
	public void recordReadBackKeepsTheTraceIndex() throws Exception
	{
		FloatArrayWrapper values = new Ensemble().addTrace().data();
		values.insertArray(new float[] {1, -2, 3});
		TraceHeader header = new TraceHeader(3);
		header.set(10, 20, 1234, values);
		ByteBuffer buffer = ByteBuffer.allocate(TraceHeader.HEADER_SIZE + 6);
		header.write(buffer, 0);
		// The header that reads is built for the same three samples as the one written.
		TraceHeader back = new TraceHeader(3);
		back.read(buffer, 0);
		assertEquals(1234L, back.traceIndex);
	}
}
