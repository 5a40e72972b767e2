/*
 * Writes one ensemble holding a single three-sample trace to a file in a temporary folder, then
 * calls writeHeader, and reads the raw bytes back to check that two ints at fixed byte offsets
 * still hold the values the test expects.
 */
package com.BrasaLin.Seismic.XtGeo;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Ensemble.Ensemble;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnsembleFileWriterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the dictionary lacks the ensemble key, so no header table is reserved: writeHeader leaves the first trace alone
	@Test
	public void headerTableWithoutKeyEntryLeavesTraceData() throws Exception
	{
		File file = new File(folder.getRoot(), "ens.bin");
		Ensemble ens = new Ensemble();
		ens.addTrace().data().insertArray(new float[] {1f, 2f, 3f});
		EnsembleFileWriter writer = new EnsembleFileWriter(file.getPath(), 3);
		writer.openEnsemble("", "", 2);
		writer.writeEnsemble(ens, 1, -9999, -9999);
		writer.writeHeader();
		// Reads the whole file back in the platform's native byte order, so the two ints below are
		// decoded in that order.
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.nativeOrder());
		assertEquals(0, bytes.getInt(24));
		// The value 3 is the same count the writer was built with and the trace holds.
		assertEquals(3, bytes.getInt(304));
	}
}
