/*
 * Upsamples a real trace by zero-padding its Fourier spectrum, then reads the denser result by
 * linear interpolation to shift a trace by fractional samples, or cuts tapered windows from it to
 * measure their peak spectral amplitude. setInputTrace fills outputBuffer and sets the valid flag,
 * and shift, getValue and prepareCenteredWindow read that buffer, so a trace must be set first.
 * The window, taper and padded buffer depend on both the window size and the upsampling factor, so
 * they are rebuilt whenever either changes. Errors go to ExceptionMonitor instead of being thrown,
 * except in getValue.
 */
package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Arrays;

public class FFT_Interpolator {

	/**
	 * True only after the last setInputTrace reached its inverse transform.
	 */
	protected boolean valid;
	protected float[] inputBuffer;
	protected float[] outputBuffer;

	protected FFT_1D_Wrapper inputFft;
	protected FFT_1D_Wrapper interpolationFft;
	protected FFT_1D_Wrapper windowFft;


	/**
	 * Upsampling factor; window lengths are windowSize times this.
	 */
	protected int numUptick;
	protected float[] window;
	protected float[] taperWindow;
	/**
	 * Window copy zero-padded to the transform length used for the amplitude spectrum.
	 */
	protected float[] bufferedWindow;
	protected int windowSize;
	protected int taperWidth;
	protected boolean useTaper;



	public FFT_Interpolator() {
		valid = false;
		inputBuffer = new float[10];
		outputBuffer = new float[10];
		this.inputFft = new FFT_1D_Wrapper(100);
		this.interpolationFft = new FFT_1D_Wrapper(100);
		this.windowFft = new FFT_1D_Wrapper(10);
		this.numUptick = 4;
		this.windowSize = 32;
		this.taperWidth = 2;
		this.useTaper = true;
		this.prepareWindowAndTaper(windowSize, taperWidth, useTaper);
		this.setNumUptick(4);
	}


	public float[] windowAmplitude() {
		return this.windowFft.amplitude();
	}


	public float[] output() {
		return this.outputBuffer;
	}


	public boolean valid() {
		return this.valid;
	}


	// Rounds the upsampling factor up to a power of two (at least 2).
	public void setNumUptick(int numUptick) {
		this.numUptick = 2;
		while (this.numUptick < numUptick) {
			this.numUptick *= 2;
		}
		// The window length is windowSize * numUptick, so window and taper are rebuilt for the new
		// factor; e.g. 5 goes 2, 4, 8.
		this.prepareWindowAndTaper(windowSize, taperWidth, useTaper);
	}


	public float[] bufferedWindowArray() {
		return this.bufferedWindow;
	}


	public float[] windowArray() {
		return this.window;
	}


	public void prepareWindowAndTaper(int windowSize, int taperWidth, boolean isTapered) {
		try {
			// With the defaults 32 and factor 4 the window holds 128 points and the padded buffer
			// 256.
			this.windowSize = Math.max(windowSize, 8);
			this.taperWidth = Math.max(taperWidth, 0);
			this.taperWidth = Math.min(taperWidth, this.windowSize / 4);
			// A taper narrower than two samples is switched off.
			this.useTaper = isTapered && (this.taperWidth >= 2);
			this.window = new float[this.windowSize * numUptick];
			this.taperWindow = new float[this.windowSize * numUptick];
			for (int i = 0; i < taperWindow.length; i++) {
				taperWindow[i] = 1.0f;
			}
			// FFT buffer: smallest power of two (at least 256) that holds the window
			int windowFftSize = 256;
			while (windowFftSize < window.length) {
				windowFftSize *= 2;
			}
			this.bufferedWindow = new float[windowFftSize];
			// Without a taper, taperWindow stays all ones, so applying it later changes nothing.
			if (!this.useTaper) return;
			// linear ramp at both ends of the window
			for (int i = 0; i < this.taperWidth; i++) {
				// Example: width 2 gives 1/3 and 2/3 at the first two and last two positions.
				taperWindow[i] = (i + 1.0f) / (this.taperWidth + 1);
				taperWindow[taperWindow.length - i - 1] = taperWindow[i];
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	// Cuts a window around centerIndex out of the interpolated output and returns its peak spectral amplitude.
	public float prepareCenteredWindow(int centerIndex, boolean applyTaper) {
		try {
			// Positions outside outputBuffer give zero; e.g. centerIndex 10 with a 128-point
			// window starts at -54, so the first 54 entries are zero.
			int startIndex = centerIndex - this.window.length / 2;
			for (int i = 0; i < window.length; i++) {
				window[i] = 0.0f;
				if ((startIndex >= 0) && (startIndex < this.outputBuffer.length)) {
					window[i] = this.outputBuffer[startIndex];
				}
				startIndex++;
				if (applyTaper) {
					window[i] = window[i] * taperWindow[i];
				}
			}
			for (int i = 0; i < this.window.length; i++) {
				bufferedWindow[i] = window[i];
			}
			for (int i = this.window.length; i < bufferedWindow.length; i++) {
				bufferedWindow[i] = 0.0f;
			}
			// The window transform is replaced only when too small; windowAmplitude returns the
			// spectrum of the most recent window.
			if (bufferedWindow.length > this.windowFft.getPowerOfTwo()) {
				this.windowFft = new FFT_1D_Wrapper(this.bufferedWindow.length);
			}
			this.windowFft.forward(this.bufferedWindow);
			float maxAmp = 0.0f;
			float[] amp = this.windowFft.amplitude();
			for (int i = 0; i < amp.length; i++) {
				maxAmp = Math.max(maxAmp, amp[i]);
			}
			return maxAmp;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0.0f;
		}
	}


	public void shift(float[] allTraces, float shift) {
		try {
			this.setInputTrace(allTraces);
			// Null or too-short input leaves the array untouched.
			if (!valid) return;

			for (int i = 0; i < allTraces.length; i++) {
				// Overwrites in place: sample i takes the interpolated value at position i -
				// shift, so a positive shift moves content later; setInputTrace already copied the
				// input.
				allTraces[i] = this.getValue(i - shift);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	// Linear interpolation between neighbouring samples of the upsampled output.
	protected float getValue(float pos) throws Exception
	{
		try {
			// Example: pos 2.3 with factor 4 gives 9.2, so upsampled samples 9 and 10 are blended
			// with weights 0.8 and 0.2.
			float scaledPos = pos * this.numUptick;
			// Positions before the trace give zero, the first upsampled step gives the first
			// sample, and positions at or past the end hold the last sample.
			if (scaledPos < 0f) return 0;
			int pointLeft = (int) scaledPos;
			if (pointLeft <= 0f) return this.outputBuffer[0];
			int pointRight = pointLeft + 1;
			if (pointRight >= this.outputBuffer.length) return this.outputBuffer[this.outputBuffer.length - 1];
			float wghtRight = scaledPos - pointLeft;
			float wghtLeft = 1 - wghtRight;
			return wghtLeft * this.outputBuffer[pointLeft] + wghtRight * this.outputBuffer[pointRight];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// Rethrown after logging, so shift's catch ends its loop.
			throw e;
		}
	}


	// Upsamples the trace by zero-padding its spectrum and transforming back.
	public void setInputTrace(float[] x) {
		try {
			// Cleared first so an early return or exception leaves the object invalid.
			this.valid = false;
			if (x == null) return;
			if (x.length < 4) return;
			// The buffer only grows; when it is longer than x, the tail is zeroed before the
			// transform.
			if (this.inputBuffer.length < x.length) this.inputBuffer = new float[x.length];

			System.arraycopy(x, 0, this.inputBuffer, 0, x.length);
			Arrays.fill(this.inputBuffer, x.length, this.inputBuffer.length, 0.0f);
			if (inputBuffer.length > this.inputFft.getPowerOfTwo()) {
				this.inputFft = new FFT_1D_Wrapper(inputBuffer.length);
			}
			this.inputFft.forward(inputBuffer);
			int n = this.inputFft.getPowerOfTwo();

			// Example: n 256 and factor 4 give 1024 output samples.
			int nUp = n * numUptick;
			if (outputBuffer.length != nUp) {
				outputBuffer = new float[nUp];
			}

			if (nUp != this.interpolationFft.getPowerOfTwo()) {
				this.interpolationFft = new FFT_1D_Wrapper(nUp);
			}
			this.interpolationFft.clearArrays();
			int s = n / 2;
			int t = nUp - 1;
			int r = n - 1;
			float g = (float) Math.sqrt(numUptick);
			float[] mR = this.interpolationFft.real();
			float[] mI = this.interpolationFft.imag();
			float[] jR = this.inputFft.real();
			float[] jI = this.inputFft.imag();
			for (int i = 0; i < mR.length; i++) {
				mR[i] = 0.0f;
				mI[i] = 0.0f;
			}
			// copy the low positive and negative frequencies to both ends of the larger spectrum
			for (int i = 0; i < s; i++) {
				mR[i] = g * jR[i];
				mI[i] = g * jI[i];
				// Example: n 256 and nUp 1024 copy bins 0..127 to 0..127 and bins 255..128 to
				// 1023..896, leaving the middle, including bin n/2, zero.
				mR[t - i] = g * jR[r - i];
				mI[t - i] = g * jI[r - i];
			}
			this.interpolationFft.setForwardInputDataLength((outputBuffer.length));
			this.interpolationFft.inverse(outputBuffer);
			// Set only after the inverse transform has written outputBuffer.
			this.valid = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
