/*
 * Resamples an input trace onto this object's own regular time grid along a hyperbolic moveout
 * curve, t' = sqrt(t² + (1000·offset/velocity)²), and mutes output samples whose moveout time
 * falls below a stretch limit set by a percentage. initialize must run first, because it allocates
 * values and fixes the grid start and step. stretchTrace then overwrites values and leaves
 * shiftTime and limitTime in public fields.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;

public class NmoStretch
{
    protected float startSample;
    protected float sampleStep;
    protected float[] values;

    public float getSampleStep() {
        return sampleStep;
    }

    public float getStartSample() {
        return startSample;
    }

    public float[] getValues() {
        return values;
    }
    public void initialize(int length, float start, float step)
            throws Exception
    {
        try
        {
            // Length is at least 10 and step at least 0.1, so initialize(4, 0f, 0.05f) gives 10
            // samples spaced 0.1 apart.
            length = Math.max(10, length);
            values = new float[length];

            startSample = start;

            sampleStep = Math.max(0.1f, step);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    public double shiftTime;
    public double limitTime;
    public void stretchTrace(float velocity, float[] trace, float traceStart,
                             float traceStep, float offset, float percent)
            throws Exception
    {
        float t, value;
        double factor, root, offsetTerm, inverseStep, time, resampledS;
        int i, index, lastIndex;

        try
        {
            factor = 1.0 + 0.01 * percent;

            // For percent 20, factor is 1.2 and root is sqrt(0.44), about 0.663. shiftTime is then
            // the grid time whose moveout time is exactly factor times larger, and limitTime is
            // that moveout time.
            root = Math.sqrt(factor * factor - 1.0);

            shiftTime = 1000.0 * offset / (velocity * root);

            offsetTerm = 1.0E6 * (offset * offset) / (velocity * velocity);

            limitTime = Math.sqrt(shiftTime * shiftTime + offsetTerm);

            inverseStep = 1.0 / traceStep;

            // Stopping two before the end keeps index + 1 inside the trace for interpolation.
            lastIndex = trace.length - 2;

            t = startSample;

            for (i = 0; i < this.values.length; ++i)
            {
                // Zeroing first leaves muted and out-of-range samples at zero.
                values[i] = 0.0f;

                root = Math.sqrt(t * t + offsetTerm);

                // samples before the stretch limit stay muted
                if (root >= this.limitTime)
                {
                    time = (root - traceStart) * inverseStep;

                    index = (int)time;
                    if ((index >= 0) && (index <= lastIndex))
                    {
                        // Linear interpolation between neighbours: a time of 3.25 gives
                        // 0.75·trace[3] + 0.25·trace[4].
                        resampledS = time - index;
                        value = (float)((1.0 - resampledS) * trace[index] + resampledS * trace[(index + 1)]);

                        values[i] = value;
                    }
                }
                t += sampleStep;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
