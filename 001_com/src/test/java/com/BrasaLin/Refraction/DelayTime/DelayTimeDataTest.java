/*
 * Writes one delay-time record of three values through a random access file and reads it into a
 * second record, expecting the same values.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimeDataTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a record written in the version that write produces is read back into a fresh record
	@Test
	public void recordWrittenIsReadBackIntoAFreshRecord() throws Exception
	{
		DelayTimeData data = new DelayTimeData();
		// Both inner records belong to this data object, and its value count of 3 matches the
		// three values written.
		data.valueCount = 3;
		DelayTimeData.DelayTimeRecord written = data.new DelayTimeRecord();
		written.values = new float[] {1.5f, 2.5f, 3.5f};
		File file = folder.newFile();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			written.write(out);
		}
		DelayTimeData.DelayTimeRecord read = data.new DelayTimeRecord();
		try (RandomAccessFile in = new RandomAccessFile(file, "r"))
		{
			read.read(in);
		}
		assertArrayEquals(written.values, read.values, 0.0f);
	}
}
