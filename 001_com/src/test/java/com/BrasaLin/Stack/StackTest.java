/*
 * Two separate tests. The first builds a trace with a Gaussian pulse on a 0.1 baseline, moves it
 * out to zero offset, and checks where the peak lands and where the mute begins. The second writes
 * a three-trace ensemble to a temporary file, reads it back and checks its samples and sampling,
 * then expects a 64-byte file of zeros to be rejected.
 */
package com.BrasaLin.Stack;

import static org.junit.Assert.*;

import com.SoldeBex.Ensemble.Ensemble;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Stacking: moveout of a trace to zero offset with its stretch mute, and the stack's ensemble files.
public class StackTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void moveoutFlattensTheReflectionAndMutesWhatStretchesTooMuch() throws Exception
	{
		// a reflection at 300 ms zero-offset time under 2000 m/s, recorded 1200 m away: at sqrt(300^2 + 600^2) ms
		float dt = 2.0f;
		float[] trace = new float[500];
		// The pulse is centred at hypot(300, 600) ≈ 670.8 ms with an 8 ms width, and the 0.1
		// baseline keeps muted zeros apart from kept samples.
		for (int i = 0; i < trace.length; i++) trace[i] = 0.1f + (float)Math.exp(-Math.pow((i * dt - Math.hypot(300, 600)) / 8, 2));
		NmoStretch nmo = new NmoStretch();
		nmo.initialize(400, 0.0f, dt);
		// 150 % stretch allowed: mute above t0 = 1000 * 1200 / (2000 * sqrt(2.5^2 - 1)) ms
		nmo.stretchTrace(2000.0f, trace, 0.0f, dt, 1200.0f, 150.0f);
		float[] out = nmo.getValues();
		int peak = 0;
		for (int i = 0; i < out.length; i++) if (out[i] > out[peak]) peak = i;
		// 300 ms at 2 ms per sample is index 150.
		assertEquals(150, peak, 1);
		// The pulse height of 1 plus the 0.1 baseline.
		assertEquals(1.1f, out[150], 0.02f);
		// sqrt(5.25) ≈ 2.291, so 1200000 / 4582.6 ≈ 261.9 ms; at 2 ms that is sample 130.9.
		double mute = 1000 * 1200 / (2000 * Math.sqrt(2.5 * 2.5 - 1));
		assertEquals(mute, nmo.shiftTime, 1e-3);
		// Sample 129, just before the mute time, is zeroed.
		assertEquals(0.0f, out[(int)(mute / dt) - 1], 0.0f);
		// Sample 132, past the mute, keeps the baseline.
		assertTrue(out[(int)(mute / dt) + 2] > 0.1f);
	}

	@Test
	public void ensembleFileKeepsTracesAndSampling() throws Exception
	{
		Ensemble e = new Ensemble();
		// Trace t holds {t, t + 0.5, -t, 7}, so trace 2 gives 2.5 and -2 at samples 1 and 2.
		for (int t = 0; t < 3; t++) e.addTrace().data().insertArray(new float[] {t, t + 0.5f, -t, 7});
		String path = new File(tmp.getRoot(), "e.bin").getPath();
		EnsembleFile file = new EnsembleFile();
		file.writeEnsemble(path, e, 100.0f, 4.0f, 4);
		Ensemble back = file.readEnsemble(path);
		assertEquals(3, back.traceCount());
		assertEquals(2.5f, back.trace(2).data().getSample(1), 0.0f);
		assertEquals(-2.0f, back.trace(2).data().getSample(2), 0.0f);
		assertEquals(4.0f, back.trace(0).data().getSampleInterval(), 0.0f);
		assertEquals(100.0f, back.trace(0).data().getFirstSampleCoord_Initial(), 0.0f);

		File other = tmp.newFile("other.bin");
		// Zeros that writeEnsemble never wrote, so reading them must throw.
		try (FileOutputStream o = new FileOutputStream(other)) {o.write(new byte[64]);}
		try
		{
			file.readEnsemble(other.getPath());
			fail();
		}
		catch (Exception expected) {}
	}
}
