/*
 * For each trace of an ensemble, loads that trace and its neighbours within traceRadius into
 * padded buffers, holding the samples and a 90-degree phase-rotated copy. For every sample it then
 * searches the trial shifts for the highest summed score from per-neighbour slots, refines the
 * peak parabolically and averages the neighbours along the chosen moveout. analyze sets the
 * parameters and calls prepare, which sizes the shift range, window and padding and allocates all
 * buffers, then calls pickRow once per trace. Results go to the public amplitudes and shifts
 * arrays, indexed [trace][sample], and applyFraction copies shifts back into the ensemble's
 * traces. Exceptions are reported to ExceptionMonitor rather than rethrown.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class VelocityScan
{
    protected int traceRadius;
    protected float windowTime;
    protected float maxShiftTime;
    /**
     * Trial shift range in samples across the outermost neighbour, already multiplied by
     * traceRadius in prepare.
     */
    protected int maxShiftSamples;
    protected int windowSamples;
    protected int halfWindowSamples;
    protected int sampleCount;
    protected int traceCount;

    /**
     * Both lists hold 2·traceRadius+1 entries indexed by r + traceRadius, so index traceRadius is
     * the centre trace.
     */
    protected ArrayList<TraceWindow>   traceBuffers = new ArrayList<TraceWindow>();
    protected ArrayList<StackSlot>     stackSlots = new ArrayList<StackSlot>();
    protected float firstSampleTime;
    protected float sampleInterval;
    /**
     * Zero samples on each side of the trace data, so that shifted and windowed reads stay inside
     * the buffers.
     */
    protected int   padding;
    /**
     * Lowest and highest buffer index filled for the current trace, reset for each trace in
     * analyze.
     */
    protected int   minOffset;
    protected int   maxOffset;
    protected int   paddedLength;
    /**
     * Score for each trial shift, indexed by shift + maxShiftSamples, kept for the parabolic
     * refinement.
     */
    protected float[] semblances;

    protected Ensemble ensemble;
    public    float[][] amplitudes;
    public    float[][] shifts;
    protected boolean   cancelled = false;
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * One per neighbour position: both arrays are paddedLength long, and filled tells whether the
     * position received a trace for the current centre.
     */
    protected class TraceWindow
    {
        public float[] realPart;
        public float[] imagPart;
        public boolean filled;
    }

    /**
     * values holds one score per trial shift, indexed by shift + maxShiftSamples; only valid slots
     * count in computeSemblance.
     */
    protected class StackSlot
    {
        public float[] values;
        public boolean valid;
    }
    
    /**
     * Builds 10 synthetic traces of 200 samples, each a sine with a period of 10 samples delayed
     * 1.66 samples more than the previous trace, at interval 4. It then scans them with radius 2,
     * a 40-unit window and a 12-unit maximum shift.
     */
    public static void runSyntheticTest()
    {
        EnsembleTrace trace;
        Ensemble ensemble;
        float[] data;
        double phase, sample;
        float interval;
        float traceCount, sampleCount;
        int tr, s;

        try
        {
            ensemble = new Ensemble();
            traceCount = 10;
            sampleCount = 200;
            phase = 2d * Math.PI / 10d;
            data = new float[(int)sampleCount];
            interval = 4.0f;
            for (tr = 0; tr < (int)traceCount; tr++)
            {
                trace = ensemble.addTrace();

                sample = 1.66d * (double)tr;

                // The one data array is refilled for each trace before insertArray is called.
                for (s = 0; s < data.length; s++)
                {
                    data[s] = (float)Math.sin(phase * ((double)s - sample));
                }

                trace.data().insertArray(data, data.length);

                trace.data().setSampleInterval(interval);
            }

            VelocityScan vscan = new VelocityScan();

            vscan.analyze(ensemble, 2, 10.0f * interval, 3.0f * interval);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void analyze(Ensemble ens, int stackRadius, float winTime, float maxShift)
    {
        EnsembleTrace trace;
        TraceWindow window;
        FloatArrayWrapper data;
        FFT_1D_Wrapper fft;
        float[] row, phase;
        int r, slotIndex, t, s;

        try
        {
            cancelled = false;
            ensemble = ens;
            traceRadius = stackRadius;
            windowTime  = winTime;
            maxShiftTime = maxShift;

            // Radius is held to 1..10, so stackRadius 0 becomes 1 and 15 becomes 10. It must be
            // set before prepare, which sizes buffers from it.
            traceRadius = Math.max(1, stackRadius);
            traceRadius = Math.min(10, traceRadius);

            // prepare fails with fewer than 3 traces, leaving amplitudes and shifts from any
            // earlier run.
            if (!prepare()) return;

            row    = new float[this.sampleCount];
            phase  = new float[this.sampleCount];
            fft    = new FFT_1D_Wrapper(this.sampleCount);

            for (int traceNum = 0; traceNum < ensemble.traceCount(); traceNum++)
            {
                maxOffset = 0;
                // The sentinel 100000 lets the first filled buffer index replace it.
                minOffset = 100000;

                for (r = -traceRadius; r <= traceRadius; r++)
                {
                    slotIndex = r + traceRadius;
                    t = traceNum + r;
                    window = traceBuffers.get(slotIndex);

                    // Buffers are reused for every centre trace, so the full padded length is
                    // cleared to keep the padding zero and to blank neighbours that fall off the
                    // ensemble.
                    for (s = 0; s < window.realPart.length; s++)
                    {
                        window.realPart[s] = 0.0f;
                        window.imagPart[s] = 0.0f;
                    }

                    window.filled = false;

                    // Near the edges some neighbours do not exist: for traceNum 0 with radius 2, r
                    // = -2 and -1 give t < 0, so buffers 0 and 1 stay unfilled and minOffset
                    // becomes 2.
                    if ((t >= 0) && (t < this.traceCount))
                    {
                        trace = ensemble.trace(t);

                        data  = trace.data();

                        data.copyToArray(row);

                        // phase receives a copy of row, and only phase is passed to rotatePhase,
                        // so row keeps the original samples.
                        System.arraycopy(row, 0, phase, 0, this.sampleCount);

                        // quadrature trace: 90 degree phase rotation
                        fft.rotatePhase(0.5f * (float)Math.PI, phase);

                        for (s = 0; s < this.sampleCount; s++)
                        {
                            // Data starts at index padding, so sample s of the trace sits at
                            // padding + s in both arrays.
                            window.realPart[this.padding + s] = row[s];
                            window.imagPart[this.padding + s] = phase[s];
                        }

                        window.filled = true;

                        this.maxOffset = Math.max(this.maxOffset, slotIndex);
                        this.minOffset = Math.min(this.minOffset, slotIndex);
                    }
                }

                pickRow(traceNum);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static final String debugFormat;
    static
    {
        char[] chars = "".toCharArray();
        for (int k = 0; k < chars.length; k++)
        {
            int key;
            switch (k % 7)
            {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 93;
                    break;
                case 4:
                    key = 15;
                    break;
                case 5:
                    key = 32;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[k] = (char)(chars[k] ^ (1 ^ key));
        }
        debugFormat = new String(chars).intern();
    }

    protected void pickRow(int traceNum)
    {
        TraceWindow center, window;
        StackSlot   slot;
        int   s, s0, w, r, ix, slotIndex, bestShift, voteCount;
        float bestSemblance, semblance, factor, interpolant;
        double t, n, d, derivativeA, derivativeB;

        try
        {
            // The centre trace is always the buffer at index traceRadius.
            center = traceBuffers.get(traceRadius);

            for (s = 0; s < this.sampleCount; s++)
            {
                // Defaults hold when fewer than two slots are valid: the shift stays 0.
                shifts[traceNum][s] = 0.0f;
                amplitudes[traceNum][s] = center.realPart[this.padding + s];

                voteCount = 0;
                for (r = -traceRadius; r <= traceRadius; r++)
                {
                    slotIndex = r + traceRadius;
                    slot = stackSlots.get(slotIndex);
                    window = traceBuffers.get(slotIndex);

                    // Validity is reset for each sample so that only this sample's correlations
                    // are counted.
                    slot.valid = false;

                    if (window.filled)
                    {
                        correlateTraces(center, window, s, slot);
                    }

                    if (slot.valid) voteCount++;
                }

                if (voteCount >= 2)
                {
                    // Starting at 0 means only a positive score is picked; with none, bestShift
                    // stays 0. The strict comparison keeps the first, most negative, shift on
                    // ties.
                    bestSemblance = 0f;
                    bestShift = 0;
                    for (s0 = -this.maxShiftSamples; s0 <= this.maxShiftSamples; s0++)
                    {
                        semblance = computeSemblance(s0);

                        if (semblance > bestSemblance)
                        {
                            bestSemblance = semblance;
                            bestShift = s0;
                        }

                        semblances[s0 + maxShiftSamples] = semblance;
                    }

                    shifts[traceNum][s] = bestShift;

                    // parabolic refinement around the peak
                    if ((bestShift > -this.maxShiftSamples) && (bestShift < this.maxShiftSamples))
                    {

                        n = semblances[bestShift + maxShiftSamples - 1];
                        d = semblances[bestShift + this.maxShiftSamples];
                        t = semblances[bestShift + this.maxShiftSamples + 1];
                        // A parabola through the scores at -1, 0 and +1 has its vertex at
                        // -derivativeB/(2·derivativeA). For n=1, d=3, t=2 this gives
                        // derivativeA=-1.5 and derivativeB=0.5, so the shift moves by +0.167.
                        derivativeA = 0.5 * (t + n) - d;
                        derivativeB = 0.5 * (t - n);

                        shifts[traceNum][s] = (float)bestShift - (float)(derivativeB / (2.0 * derivativeA));
                    }
                }

                // Converts the shift across the outermost neighbour into a shift per trace step:
                // with radius 2, a best shift of 4 becomes 2 samples per trace.
                shifts[traceNum][s] /= (float)this.traceRadius;

                // A tiny start value keeps the division defined when no neighbour lands inside its
                // buffer; n is then 0 and the amplitude 0. With k contributions the result is
                // their mean.
                d = 1.0e-20;
                n = 0.0;
                w = 0;
                for (r = -traceRadius; r <= traceRadius; r++)
                {
                    slotIndex = r + traceRadius;
                    window = traceBuffers.get(slotIndex);
                    if (window.filled)
                    {
                        // Neighbour r is read along the moveout at s + padding + shift·r and
                        // linearly interpolated between ix and ix + 1.
                        interpolant = s + this.padding + shifts[traceNum][s] * (float)r;
                        ix = (int)interpolant;
                        factor = interpolant - (float)ix;
                        // The upper bound keeps ix + 1 inside the buffer; the lower bound also
                        // excludes index 0.
                        if ((ix > 0) && (ix < window.realPart.length - 1))
                        {
                            n += (double)((1.0f - factor) * window.realPart[ix]);
                            n += (double)(factor * window.realPart[(ix + 1)]);
                            d += 1.0;
                        }
                        else
                        {
                            // sample falls outside the buffer
                            w++;
                        }
                    }
                }

                n = n / d;

                amplitudes[traceNum][s] = (float)n;

                if (traceNum == 5) { System.out.println(String.format(
                                debugFormat,
                                s, center.realPart[s + this.padding],
                                shifts[traceNum][s], amplitudes[traceNum][s])); }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Sums, over the valid slots, each slot's score interpolated at shiftSamples·r/traceRadius, so
     * one trial shift gives a linear moveout across the neighbours. On an exception it returns 0.
     */
    protected float computeSemblance(int shiftSamples)
    {
        StackSlot slot;
        float samplePosition, shift, semblance, alpha;
        int r, sampleIndex;
        try
        {
            semblance = 0.0f;
            for (r = -this.traceRadius; r <= this.traceRadius; r++)
            {
                slot = stackSlots.get(r + traceRadius);
                if (!slot.valid) continue;
                shift = (float)shiftSamples * (float)r / (float)this.traceRadius;

                // Offsetting by maxShiftSamples turns a signed shift into an array position. With
                // maxShiftSamples 6 and radius 2, shiftSamples 4 reads position 8 for r = 1 and
                // position 4 for r = -1.
                samplePosition = shift + (float)this.maxShiftSamples;

                sampleIndex = (int)samplePosition;
                alpha = samplePosition - (float)sampleIndex;

                // Since |shift| never exceeds maxShiftSamples, positions lie in
                // 0..2·maxShiftSamples. At the top end alpha is 0 and the guard on sampleIndex + 1
                // skips the read past the end.
                if (sampleIndex >= 0)
                {
                    semblance += (1.0f - alpha) * slot.values[sampleIndex];
                }

                if (sampleIndex + 1 < slot.values.length)
                {
                    semblance += alpha * slot.values[(sampleIndex + 1)];
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            semblance = 0.0f;
        }
        
        return semblance;
    }

    protected void accumulateCorrelation(TraceWindow center, int sampleIndex, StackSlot slot)
    {
        try
        {
            for (int shift = -this.maxShiftSamples; shift <= this.maxShiftSamples; shift++)
            {
                for (int r = this.traceRadius; r <= this.traceRadius; r++)
                {
                }

                double sumOfFSquared = 0.0D;
                double sumOfGSquared = 0.0D;
                double sumOfFG = 0.0D;
                double sumOfFFactors = 0.0D;
                for (int i = -this.halfWindowSamples; i <= this.halfWindowSamples; i++)
                {
                    int f = this.padding + sampleIndex + i;
                    int g = f + shift;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void correlateTraces(TraceWindow center, TraceWindow window,
                                   int sampleIndex, StackSlot slot)

    {
        double sumOfFSquared, sumOfGSquared, sumOfFG, sumOfFFactors;

        try
        {
            sumOfFSquared  = 0.0;
            sumOfGSquared  = 0.0;
            sumOfFG        = 0.0;
            sumOfFFactors  = 0.0;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Sample count, interval and start time are taken from trace 0 alone and applied to every
     * trace. Example: maxShiftTime 12 and interval 4 round to 3 samples, and radius 2 makes 6, so
     * semblances has 13 entries. A 40-unit window gives 10 samples, which is raised to 12, giving
     * a half of 6 and a final width of 13. Padding is then 50 + 26 + 6 = 82 and paddedLength is
     * 200 + 164 = 364.
     */
    protected boolean prepare()
    {
        boolean result;
        EnsembleTrace trace;
        FloatArrayWrapper data;
        TraceWindow buffer;
        StackSlot slot;
        int t, tr;

        try
        {
            cancelled = false;

            if (ensemble.traceCount() < 3) return false;

            trace = ensemble.trace(0);

            data = trace.data();

            traceCount        = ensemble.traceCount();
            sampleCount       = data.length();
            sampleInterval    = data.getSampleInterval();
            firstSampleTime   = data.getFirstSampleCoord_WithShifts();

            // Adding 0.5 before the int cast rounds the positive quotient to the nearest sample.
            maxShiftSamples = (int)(0.5f + maxShiftTime / sampleInterval);
            maxShiftSamples = traceRadius * maxShiftSamples;

            maxShiftSamples = Math.max(maxShiftSamples, 2);
            maxShiftSamples = Math.min(maxShiftSamples, 1000);

            semblances = new float[1 + maxShiftSamples + maxShiftSamples];

            windowSamples = (int)(0.5f + windowTime / sampleInterval);
            windowSamples = Math.max(windowSamples, 12);
            windowSamples = Math.min(windowSamples, 200);

            halfWindowSamples = windowSamples / 2;
            // Rebuilding the width from its half makes it odd and centred, so 12 becomes 13.
            windowSamples     = 1 + halfWindowSamples + halfWindowSamples;

            padding           = 50 + 2 * windowSamples + maxShiftSamples;
            paddedLength      = sampleCount + padding + padding;

            this.amplitudes         = new float[traceCount][sampleCount];
            this.shifts             = new float[traceCount][sampleCount];

            // Both lists are cleared and reallocated on every call, so the sizes always match the
            // current parameters.
            traceBuffers.clear();

            for (tr = -traceRadius; tr <= traceRadius; tr++)
            {
                buffer = new TraceWindow();

                buffer.realPart    = new float[paddedLength];
                buffer.imagPart    = new float[paddedLength];

                traceBuffers.add(buffer);
            }

            stackSlots.clear();

            for (t = -traceRadius; t <= this.traceRadius; t++)
            {
                slot   = new StackSlot();

                slot.values = new float[maxShiftSamples + maxShiftSamples + 1];

                stackSlots.add(slot);
            }

            result = true;

            return result;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }
    
    /**
     * Replaces the samples of every ensemble trace with that trace's row of shifts. It needs a
     * completed analyze, with shifts holding a row for each trace and sampleCount set.
     */
    public void applyFraction(double percent)
    {
        float[] values;
        EnsembleTrace trace;
        float frac;
        int tr, s;
        
        try
        {
            frac = 0.01f * (float)percent;
            frac = Math.max(0.0f, frac);
            frac = Math.min(1.0f, frac);
            
            values = new float[this.sampleCount];
            
            for (tr = 0; tr < ensemble.traceCount(); tr++)
            {
                trace = ensemble.trace(tr);
                
                trace.data().copyToArray(values);

                for (s = 0; s < this.sampleCount; s++)
                {
                    values[s] = this.shifts[tr][s];
                }
                
                trace.data().insertArray(values, this.sampleCount);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
