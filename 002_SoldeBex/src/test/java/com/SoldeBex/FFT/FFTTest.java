/*
 * Tests the FFT classes against analytic signals. sine() gives n samples of a sinusoid with a set
 * number of whole cycles over the trace and a start phase. Each test compares the processed trace
 * with the sinusoid, spectrum peak or residual that it should produce, within a tolerance.
 */
package com.SoldeBex.FFT;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

// FFT processing: sub-sample shifts, the spectrogram's frequencies, and the trace operations of
// the workers (phase rotation, spike detection and removal).
public class FFTTest
{
	static float[] sine(int n, double cycles, double phase)
	{
		float[] x = new float[n];
		for (int i = 0; i < n; i++) x[i] = (float)Math.sin(2 * Math.PI * cycles * i / n + phase);
		return x;
	}

	@Test
	public void interpolatorShiftsATraceByAFractionOfASample() throws Exception
	{
		int n = 128;
		float[] x = sine(n, 3, 0);
		new FFT_Interpolator().shift(x, 2.3f);
		// A delay of 2.3 samples of a 3-cycle, 128-sample sine is a phase change of -2π·3·2.3/128.
		float[] expected = sine(n, 3, -2 * Math.PI * 3 * 2.3 / n);
		// Comparison starts at sample 3, the first whole sample past the 2.3-sample shift.
		for (int i = 3; i < n; i++) assertEquals("sample " + i, expected[i], x[i], 2e-3f);
	}

	static float peakFrequency(FFT_ShortWindowAnalysis a, int sample)
	{
		float[] amp = a.fftAmp()[sample];
		int peak = 0;
		// Only the first half of the amplitudes is searched. The peak bin index times the
		// frequency step gives Hz.
		for (int i = 0; i < amp.length / 2; i++) if (amp[i] > amp[peak]) peak = i;
		return peak * a.frequencyIncrement();
	}

	@Test
	public void spectrogramShowsEachSamplesFrequency() throws Exception
	{
		// sampled every 2 ms: 50 Hz in the first half, 125 Hz in the second
		float[] x = new float[256];
		// At 2 ms, 50 Hz is one cycle every 10 samples and 125 Hz one every 4.
		for (int i = 0; i < x.length; i++) x[i] = (float)Math.sin(2 * Math.PI * (i < 128 ? 50 : 125) * i * 0.002);
		FFT_ShortWindowAnalysis a = new FFT_ShortWindowAnalysis();
		a.insertTraceData(x, 0.0f, 2.0f);
		a.computeResampledTrace();
		assertEquals(0.5f, a.resampledSampleInterval(), 0.0f);
		// The interval drops from 2 ms to 0.5 ms, a factor of 4. Input sample 3 (6 ms) therefore
		// lands at resampled index 6/0.5 = 12.
		assertEquals(x[3], a.resampledTrace()[12], 1e-3f);
		a.computeAllData(64.0f, 8.0f, true);
		// Samples 64 and 192 lie in the middle of each 128-sample half. The peak may miss by at
		// most one frequency bin.
		assertEquals(50.0f, peakFrequency(a, 64), a.frequencyIncrement());
		assertEquals(125.0f, peakFrequency(a, 192), a.frequencyIncrement());

		FFT_ShortWindowAnalysis tooShort = new FFT_ShortWindowAnalysis();
		tooShort.insertTraceData(new float[5], 0.0f, 2.0f);
		assertFalse(tooShort.inputValid());
		// Five samples make the input invalid, and resampling it throws rather than returning.
		try {tooShort.computeResampledTrace(); fail();} catch (Exception expected) {}
	}

	@Test
	public void quarterTurnGivesTheQuadratureTrace() throws Exception
	{
		int n = 256;
		float[] x = sine(n, 8, Math.PI / 2); // a cosine
		FFT_1D_Wrapper fft = new FFT_1D_Wrapper(n);
		// A quarter turn takes sin(θ+π/2), the cosine, to sin(θ).
		fft.rotatePhase(0.5f * (float)Math.PI, x);
		float[] s = sine(n, 8, 0);
		for (int i = 0; i < n; i++) assertEquals(s[i], x[i], 1e-4f);

	}

	@Test
	public void spikeInTheSpectrumIsMeasuredAndRemoved() throws Exception
	{
		int n = 512;
		// A fixed seed makes the noise, and so the measured spike, the same on every run.
		Random random = new Random(1);
		float[] noise = new float[n];
		for (int i = 0; i < n; i++) noise[i] = (float)random.nextGaussian();
		float[] x = sine(n, 60, 0);
		for (int i = 0; i < n; i++) x[i] = 5 * x[i] + noise[i];
		FFT_1D_Wrapper fft = new FFT_1D_Wrapper(32);
		float before = fft.computeFrequencySpike(x);
		assertTrue(before > 20);
		fft.removeFrequencySpikes(x, 4.0f);
		assertTrue(fft.computeFrequencySpike(x) < 4.5f);
		double residual = 0;
		for (int i = 0; i < n; i++) residual += (x[i] - noise[i]) * (x[i] - noise[i]);
		// The sine alone would leave an RMS of 5/√2 ≈ 3.5, so below 0.5 means the 60-cycle line
		// was removed while most of the noise stayed.
		assertTrue(Math.sqrt(residual / n) < 0.5);
	}
}
