/*
 * Upsamples a trace by FFT interpolation and then computes a short-window spectrum around each
 * input sample. The calls must run in order: insertTraceData stores the input, forward-transforms
 * it and sets inputValid; computeResampledTrace needs inputValid, copies that spectrum into a
 * larger zero-filled one, inverse-transforms it and sets resampledValid; computeAllData needs
 * resampledValid and fills the real, imaginary, amplitude and phase tables, one row per input
 * sample. insertTraceData clears all three flags, computeResampledTrace clears the later two, and
 * setNumUptick clears resampledValid. Arrays and FFT wrappers persist between calls and are
 * replaced only when a required size changes.
 */
package com.SoldeBex.FFT;

/**
* FFT_ShortWindowAnalysis takes an input trace, upsamples it by a power of two
* through FFT interpolation, and then extracts a zero-padded, optionally
* tapered window centred on each input sample.
*
* Each window is transformed, and its frequency domain values are kept both
* as real/imaginary and as amplitude/phase coordinates.
*/

public class FFT_ShortWindowAnalysis
{


   /**
   * Constructor for the short window analysis object
   * */

   public FFT_ShortWindowAnalysis()
   {

      // Starts with no valid data and small arrays; the length checks in the later methods replace
      // these arrays with correctly sized ones.
      numUptick = 4;
      inputValid = false;
      inputTrace = new float[10];
      inputStartTime = (float) (0.000);
      inputSampleInterval = (float)(0.000);
      inputTransform = new FFT_1D_Wrapper(100);

      resampledValid = false;
      resampledTrace = new float[10];
      resampledStartTime = (float) (0.0);
      resampledSampleInterval = (float)(0.0);
      resampledTransform = new FFT_1D_Wrapper(100);

      computedValid = false;
      // Default window of 32 ms with an 8 ms taper at each end, taper on.
      windowDuration = (float)(32.0);
      taperDuration = (float)(8.0);
      applyTaper = true;
      taperWindow = new float[10];
      numWindowSamples = 0;
      paddedWindowSamples = 0;
      windowedData = new float[2][2];
      maxAmplitude = (float)(0.0);
      frequencyIncrement = 0;
      fftReal = new float[2][2];
      fftImag = new float[2][2];
      fftAmp = new float[2][2];
      fftPhase = new float[2][2];
      windowTransform = new FFT_1D_Wrapper(100);
   }


   /**
    * The array getters return the live internal arrays, not copies; later computations reuse and
    * overwrite them in place, so callers that keep results must copy them.
    */
   public int numUptick() { return numUptick; }
   public boolean inputValid() { return inputValid; }
   public boolean resampledValid() { return resampledValid; }
   public float[] resampledTrace() { return resampledTrace; }
   public float resampledStartTime() { return resampledStartTime; }
   public float resampledSampleInterval() { return resampledSampleInterval; }
   public boolean computedValid() { return computedValid; }
   public int numWindowSamples() { return numWindowSamples; }
   public int paddedWindowSamples() { return paddedWindowSamples; }
   public float[][] windowedData() { return windowedData; }
   public float maxAmplitude() { return maxAmplitude; }
   public float frequencyIncrement() { return frequencyIncrement; }
   public float[][] fftReal() { return fftReal; }
   public float[][] fftImag() { return fftImag; }
   public float[][] fftAmp() { return fftAmp; }
   public float[][] fftPhase() { return fftPhase; }
   public float[] inputTrace() { return inputTrace; }
   public float inputStartTime() { return inputStartTime; }
   public float inputSampleInterval() { return inputSampleInterval; }


   public void setNumUptick(int value)
   {

      // Clamps the request to 4..16, then rounds it up to a power of two starting from 2, so the
      // result is only ever 4, 8 or 16; for example 5 becomes 8 and 20 becomes 16.
      value = Math.min(16, value);
      value = Math.max(4, value);
      // The resampled trace depends on numUptick, so it must be recomputed after this call.
      resampledValid = false;
      numUptick = 2;

      while (numUptick < value)
          numUptick = numUptick * 2;
   }


   /**
   * Compute the windowed FFT analysis of the resampled trace, with one
   * window centred on each input sample.
   *
   *  desiredWindow: duration of the windows used for the FFT in ms.
   *  desiredTaper: duration of the time-taper in ms for the FFT window.
   *  taperOn: determines whether the data will be tapered or not.
   */

   public void computeAllData(float desiredWindow, float desiredTaper, boolean taperOn)
                              throws Exception
   {
   try {

      int i;
      computedValid = false;
      // The windows are cut from the resampled trace, so computeResampledTrace must have succeeded
      // since the last input or uptick change.
      if (!resampledValid) throw new Exception(messages[0]);
      windowDuration = desiredWindow;
      applyTaper = taperOn;

      // Rounds the window length to whole resampled samples, at least 8, then snaps windowDuration
      // to that length; for example 32 ms at 0.5 ms gives 64 samples.
      numWindowSamples = (int)( windowDuration / resampledSampleInterval + 0.5F);
      numWindowSamples = Math.max(8, numWindowSamples);
      windowDuration = numWindowSamples * resampledSampleInterval;
      // The FFT length is at least 512 and at least twice the window, doubling as needed; 64
      // samples gives 512, while 300 samples gives 1024.
      paddedWindowSamples = 512;
      while (paddedWindowSamples < 2 * numWindowSamples)
        paddedWindowSamples = paddedWindowSamples * 2;
      // Intervals are in ms, so the 0.001 factor converts to seconds and the increment is in Hz
      // per bin; 512 bins at 1 ms gives about 1.953 Hz.
      frequencyIncrement = 1.0F / (float)(0.001 * paddedWindowSamples * resampledSampleInterval);

      // The taper is rebuilt only when its duration changes by more than 0.01 ms or the window
      // length changes.
      if (Math.abs(taperDuration - desiredTaper) > 0.01F || taperWindow.length != numWindowSamples)
         {
         taperDuration = desiredTaper;
         if (taperWindow.length != numWindowSamples) taperWindow = new float[numWindowSamples];
         // The taper length is capped at a quarter of the window; 8 ms at 0.5 ms gives 16 samples,
         // which fits a 64-sample window.
         int numTaperSamples = (int) (taperDuration / (resampledSampleInterval) + 0.5F);
         numTaperSamples = Math.max(0, numTaperSamples);
         numTaperSamples = Math.min(numTaperSamples, numWindowSamples / 4);
         for (i = 0; i < numWindowSamples; i++) taperWindow[i] = (float)(1.0);
         for (i = 0; i < numTaperSamples; i++)
             {
             // A linear ramp that never reaches 0 or 1: with 16 taper samples the weights run 1/17
             // to 16/17, mirrored onto the end of the window.
             taperWindow[i] = ((float) (i+1)) / ((float) (numTaperSamples + 1));
             taperWindow[numWindowSamples-1-i] = taperWindow[i];
         }
      }

      extractWindows();

      // Each window transform needs exactly paddedWindowSamples points, so the wrapper is replaced
      // when that size changes.
      if (windowTransform.getPowerOfTwo() != paddedWindowSamples)
         windowTransform = new FFT_1D_Wrapper(paddedWindowSamples);

      fftReal = getTwoDimArray(fftReal);
      fftImag = getTwoDimArray(fftImag);
      fftAmp = getTwoDimArray(fftAmp);
      fftPhase = getTwoDimArray(fftPhase);
      maxAmplitude = (float)(0.0);

      // One window and spectrum per input sample, so each table has inputTrace.length rows.
      for (int trace = 0; trace < inputTrace.length; trace++)
         {

         windowTransform.forward(windowedData[trace]);
         float real[] = windowTransform.real();
         float imag[] = windowTransform.imag();

         for (i = 0; i < paddedWindowSamples; i++)
             {

             fftReal[trace][i] = real[i];
             fftImag[trace][i] = imag[i];
             // Amplitude is the complex magnitude; maxAmplitude holds the largest over all rows
             // and bins.
             fftAmp[trace][i] = (float) Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
             maxAmplitude = Math.max(maxAmplitude, fftAmp[trace][i]);
             // atan2 is undefined in meaning for a zero bin, so a zero amplitude gets phase 0.
             if (fftAmp[trace][i] > 0)
                   fftPhase[trace][i] = (float) Math.atan2(imag[i], real[i]);
             else fftPhase[trace][i] = (float)(0.00);
         }
      }

      computedValid = true;
    } catch (Exception err) { com.SoldeBex.Shared.ExceptionMonitor.add(err); throw err; }
   }


   /**
    * Returns the given table if it is already inputTrace.length rows of paddedWindowSamples each,
    * otherwise a new zeroed table of that shape.
    */
   protected float[][] getTwoDimArray(float array[][]) throws Exception
   {
   try {

      if (array == null)
         return new float[inputTrace.length][paddedWindowSamples];
      else if (array.length != inputTrace.length)
         return new float[inputTrace.length][paddedWindowSamples];
      else if (array[0].length != paddedWindowSamples)
         return new float[inputTrace.length][paddedWindowSamples];

      return array;
    } catch (Exception err) { com.SoldeBex.Shared.ExceptionMonitor.add(err); throw err; }
   }


   protected void extractWindows() throws Exception
   {
   try {

      windowedData = getTwoDimArray(windowedData);

      for (int trace = 0; trace < inputTrace.length; trace++)
         {

         // Input sample n sits at resampled index numUptick times n, and its window starts half a
         // window before that; with uptick 4, n = 10 and 64 samples it covers indices 8 to 71.
         int centerStart = numUptick * trace;
         float data[] = windowedData[trace];
         int timeStart = centerStart - numWindowSamples / 2;
         int time;

         for (time = 0; time < numWindowSamples; time ++)
            {

            // Positions that fall before the start or past the end of the resampled trace stay
            // zero.
            data[time] = 0;
            int input = timeStart + time;
            if (input >= 0 && input < resampledTrace.length)
               data[time] = resampledTrace[input];
         }

         // Clears the padding each time, because the reused row may still hold data from an
         // earlier, longer window.
         for (time = numWindowSamples; time < paddedWindowSamples; time++) data[time] = 0;
         // The taper covers only the numWindowSamples data part, not the zero padding.
         if (applyTaper)
            for (time = 0; time < numWindowSamples; time++)
                data[time] = data[time] * taperWindow[time];

      }
    } catch (Exception err) { com.SoldeBex.Shared.ExceptionMonitor.add(err); throw err; }
   }


   /**
   * Accept a new trace of data considered for analysis and/or resampling.
   * Traces that are null or shorter than 10 samples are ignored; the sample
   * interval is kept at 0.1 or more.
   * */

   public void insertTraceData (float data[], float desiredStartTime, float desiredInterval)
   {
   try {

      // Flags are cleared before validation, so a rejected trace leaves the object with no valid
      // input.
      computedValid = false;
      resampledValid = false;
      inputValid = false;
      inputStartTime = desiredStartTime;
      // The interval is floored at 0.1 so the resampled interval and later divisions by it stay
      // above zero.
      inputSampleInterval = Math.max(desiredInterval, (float)(0.10));

      if (data == null) return;
      if (data.length < 10) return;
      if (data.length != inputTrace.length)
          inputTrace = new float[data.length];
      System.arraycopy(data, 0, inputTrace, 0, data.length);

      // The input wrapper is replaced only when the trace is longer than its current size; its
      // spectrum stays in the wrapper for computeResampledTrace.
      if (inputTrace.length > inputTransform.getPowerOfTwo())
         inputTransform = new FFT_1D_Wrapper(inputTrace.length);
      inputTransform.forward(inputTrace);

      inputValid = true;
    } catch (Exception err) { com.SoldeBex.Shared.ExceptionMonitor.add(err); }
   }



   /**
   * Uptick the signal using a time-domain interpolation operation.
   *
   * Interpolation is done by padding the time domain series with zeros in the
   * frequency domain, after conversion to the frequency domain using an fft.
   * Then an inverse transform yields expanded resolution in the time series.
   * The spectrum is scaled by the square root of the uptick factor.
   */

   public void computeResampledTrace() throws Exception
   {
   try {

         computedValid = false;
         resampledValid = false;
         if (!inputValid) throw new Exception(messages[1]);
         // Uptick 4 on a 2 ms input gives a 0.5 ms resampled interval with the same start time.
         resampledSampleInterval = inputSampleInterval / numUptick;
         resampledStartTime = inputStartTime;

         int inputSize = inputTransform.getPowerOfTwo();
         // The output covers the whole power-of-two input size times the uptick; a 128-point input
         // with uptick 4 gives 512 samples.
         int upTickedSize = inputSize * numUptick;
         if (resampledTrace.length != upTickedSize)
             resampledTrace = new float[upTickedSize];
         if (upTickedSize != resampledTransform.getPowerOfTwo())
             resampledTransform = new FFT_1D_Wrapper(upTickedSize);
         resampledTransform.clearArrays();

         // With inputSize 128, bins 0 to 63 go to the front and bins 127 down to 64 go to 511 down
         // to 448, leaving the middle at zero.
         int nyquist = inputSize / 2;
         float resampledImag[] = resampledTransform.imag();
         float resampledReal[] = resampledTransform.real();
         float origImag[] = inputTransform.imag();
         float origReal[] = inputTransform.real();
         int uptickedEnd = upTickedSize - 1;
         int origEnd = inputSize - 1;
         // Each copied bin is multiplied by the square root of the uptick factor, 2 for an uptick
         // of 4.
         float orderedNoDC = (float) Math.sqrt(numUptick);
         int freq;

         for (freq = 0; freq < resampledReal.length; freq++)
             resampledReal[freq] = resampledImag[freq] = 0;

         // copy the positive frequencies to the front and the negative ones to the end
         for (freq = 0; freq < nyquist; freq++)
                 {
                 resampledReal[freq] = origReal[freq] * orderedNoDC;
                 resampledImag[freq] = origImag[freq] * orderedNoDC;
                 
                resampledReal[uptickedEnd-freq] = origReal[origEnd-freq] * orderedNoDC;
                resampledImag[uptickedEnd-freq] = origImag[origEnd-freq] * orderedNoDC;
                   

         }

      // The inverse runs over the full upticked length, with resampledTrace passed in to receive
      // the interpolated series.
      resampledTransform.setForwardInputDataLength(resampledTrace.length);
      resampledTransform.inverse(resampledTrace);
      resampledValid = true;

    } catch (Exception err) { com.SoldeBex.Shared.ExceptionMonitor.add(err); throw err; }
   

   }


   /**
    * Uptick factor between input and resampled sampling; the constructor sets 4 and setNumUptick
    * keeps it at 4, 8 or 16.
    */
   protected int numUptick;
   protected boolean inputValid;
   protected float inputTrace[];
   protected float inputStartTime;
   protected float inputSampleInterval;
   protected FFT_1D_Wrapper inputTransform;
   protected boolean resampledValid;
   protected float resampledTrace[];
   protected float resampledStartTime;
   protected float resampledSampleInterval;
   protected FFT_1D_Wrapper resampledTransform;
   /**
    * True only after computeAllData completes; every other computation clears it first.
    */
   protected boolean computedValid;
   protected float windowDuration;
   protected float taperDuration;
   protected boolean applyTaper;
   /**
    * Per-sample weights for one window, sized numWindowSamples and reused while duration and
    * length stay the same.
    */
   protected float taperWindow[];
   protected int numWindowSamples;
   protected int paddedWindowSamples;
   /**
    * One row per input sample, each paddedWindowSamples long: the windowed data followed by zeros.
    */
   protected float windowedData[][];
   protected float maxAmplitude;
   protected float frequencyIncrement;
   protected float fftReal[][];
   protected float fftImag[][];
   protected float fftAmp[][];
   protected float fftPhase[][];
   protected FFT_1D_Wrapper windowTransform;

/**
 * The two exception texts thrown when input or resampled data is not ready.
 */
private static final String messages[];

   /**
    * Runs once when the class loads, so messages is set before any method can throw with it.
    */
   static
   {
      String[] decoded = new String[2];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      int chunkLength = '\u0019';
      int position = -1;
      while (encodedLength > 0)
         {
         position++;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         for (int index = 0; index < chars.length; index++)
            {
            int mask;
            switch (index % 7)
               {
               case 0: mask = 107; break;
               case 1: mask = 92; break;
               case 2: mask = 34; break;
               case 3: mask = 90; break;
               case 4: mask = 56; break;
               case 5: mask = 114; break;
               default: mask = 50; break;
            }
            chars[index] = (char) (chars[index] ^ (123 ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         if ((position += chunkLength) < encodedLength)
            {
            chunkLength = encoded.charAt(position);
            continue;
         }
         break;
      }
      messages = decoded;
   }
}
