/*
 * Builds per-sample statistics over many traces and fits each sample's amplitude as a straight
 * line against the squared velocity error. resize sizes every array, reset clears them, accumulate
 * folds in one trace at a time, and computeFit turns the sums into envelopes, line fits and
 * corrected ratios. All arrays share one length, which accumulate checks against the velocity
 * errors and the trace. resize and reset log failures to ExceptionMonitor and swallow them; the
 * other methods log and rethrow.
 */
package com.BrasaLin.AVO;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Velocity.VelocityTableModel;

public class EnvelopeFitter {

    public void resize(int capacity) {
        try {
            boolean rebuild = true;

            // Arrays are rebuilt only when the length changes, so calling resize again with the
            // same capacity keeps the accumulated sums.
            if (counts != null) {
                rebuild = counts.length != capacity;
            }

            // New arrays start at zero, not at the offset that reset gives counts.
            if (rebuild) {
                lowerEnvelope =  new float[capacity];
                upperEnvelope =  new float[capacity];
                smoothed =   new float[capacity];
                intercepts =    new float[capacity];
                slopes =  new float[capacity];

                counts =            new double[capacity];
                sumWeights =        new double[capacity];
                sumWeightedValues = new double[capacity];
                sumWeightsSquared = new double[capacity];
                sumWeightedProducts = new double[capacity];

                samples =           new float[capacity];
                ratios =            new float[capacity];

                corrections =       new float[capacity];
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void reset() {
        try {
            sampleTotal = 0;
            maxTime = 0.0;
            totalIntercept = 0.0;
            totalSlope = 0.0;
            slopeRatio = 0.0;
            for (int s = 0; s < counts.length; s++) {
                lowerEnvelope[s] = 0.0f;
                upperEnvelope[s] = 0.0f;
                smoothed[s] = 0.0f;
                // Counts start slightly above zero, so for a sample no trace reached, solveAt's
                // mean is 0 divided by a tiny count, giving zero rather than NaN.
                counts[s] = 9.99994610111476e-41;
                sumWeights[s] = 0.0f;
                sumWeightedValues[s] = 0.0f;
                sumWeightsSquared[s] = 0.0f;
                sumWeightedProducts[s] = 0.0f;
                ratios[s] = 0.0f;
                corrections[s] = 0.0f;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Each trace must match the fitter's length and the velocity error length, or it is rejected
     * before any sum changes.
     */
    public void accumulate(FloatArrayWrapper tracesamples, int firstLiveSample, VelocityTableModel velocity, double traveltime) throws Exception {
        try {
            velocity.computeErrors(traveltime);

            if (velocity.errors.length != counts.length) {
                throw new Exception(errorMessages[1]);
            }
            if (velocity.errors.length != tracesamples.length()) {
                throw new Exception(errorMessages[0]);
            }
            // samples is only scratch space; computeFit later overwrites it with smoothed peaks.
            tracesamples.copyToArray(samples);

            int f = 0;
            // Clamps the start into range: firstLiveSample -3 starts at 0, and 5000 on a
            // 1000-sample trace touches only sample 999.
            f = Math.max(firstLiveSample, 0);
            f = Math.min(f, samples.length - 1);

            for (int i = f; i < samples.length; i++) {
                // After reset both envelopes start at zero, so upper never drops below 0 and lower
                // never rises above 0.
                upperEnvelope[i] = Math.max(upperEnvelope[i], samples[i]);
                lowerEnvelope[i] = Math.min(lowerEnvelope[i], samples[i]);

                counts[i]++;

                double w = velocity.errors[i];
                // The squared error w is the regressor: sumWeights holds Σw, sumWeightedValues the
                // plain sum of samples Σx, sumWeightedProducts Σwx and sumWeightsSquared Σw².
                w = w*w;

                sumWeightedValues[i] += samples[i];

                sumWeights[i] += w;

                sumWeightedProducts[i] += w*samples[i];

                sumWeightsSquared[i] += w*w;

            }
            // sampleTotal counts accepted traces; maxTime keeps the largest travel time seen.
            sampleTotal++;
            maxTime = Math.max(maxTime, traveltime);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * With a correction of 0 this gives the plain mean: counts 4 and a sample sum of 8 give 2; a
     * nonzero correction c adds c·Σwx above and widens the denominator by 2r+r², where r is c·Σw.
     */
    protected void solveAt(int n, float smooth) throws Exception {
        try {
            // Zero or one trace takes the mean without the correction.
            if (counts[n] < 1.5) {
                ratios[n] = (float)(sumWeightedValues[n]/counts[n]);
                return;
            }
            float reg = (float)(smooth*sumWeights[n]);

            double den = counts[n] + 2.0*reg + reg*reg;

            double num = sumWeightedValues[n] + smooth*sumWeightedProducts[n];
            ratios[n] = (float)(num/den);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Finds a correction for one tick by four damped updates over its neighbours, re-solving their
     * ratios with the current correction each time; ratios of neighbours are left as the last pass
     * solved them.
     */
    protected void smoothAt(int tick) throws Exception {
        try {
            if (counts[tick] < 1.5) {
                //no data at this tick
                corrections[tick] = 0.0f;
                return;
            }

            int windRad = halfWindow / 2;
            windRad = 1;

            // The window is clipped to the array, so tick 0 uses only itself and later ticks.
            int left = tick - windRad;
            left = Math.max(0, left);
            int right = tick + windRad;
            right = Math.min(right, counts.length - 1);

            float corr = 0.0f;
            for (int i = 0; i < 4; i++) {
                for (int t = left; t <= right; t++) {
                    solveAt(t, corr);
                }

                double numer = 0.0;
                double denom = 1e-20;
                double diff = 0.0;
                //accumulate gradient values of residue for each neighbor
                for (int t = left; t <= right; t++) {
                    if (counts[t] > 1.5) {
                        numer += ratios[t]*ratios[t]*sumWeights[t];
                        denom += ratios[t]*ratios[t]*sumWeightsSquared[t];
                        diff += ratios[t]*sumWeightedProducts[t];
                    }
                }


                try {
                    double newCorr = (diff - numer)/denom;
                    // Moves half way to the new estimate: from 0 towards 2 gives 1, then 1.5 on
                    // the next pass if the estimate holds.
                    corr = corr + (float)(0.5*(newCorr - corr));
                } catch (Exception e) {

                }

                // The correction is kept within -6 to 6.
                corr = Math.max(corr, -6.0f);
                corr = Math.min(corr, 6.0f);


            }
            corrections[tick] = corr;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void smoothAll() throws Exception {
        try {
            // All corrections are found first because each smoothAt overwrites neighbours' ratios;
            // the second loop then solves each tick with its own correction so ratios end
            // consistent.
            for (int i = 0; i < counts.length; i++) {
                smoothAt(i);
            }
            for (int i = 0; i < counts.length; i++) {
                solveAt(i, corrections[i]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public double totalIntercept = 0.0;
    public double totalSlope = 0.0;

    public double slopeRatio = 0.0;

    /**
     * Requires accumulate to have run; it reads the sums and overwrites samples, smoothed,
     * intercepts, slopes, ratios and corrections.
     */
    public void computeFit() throws Exception {
        try {
            // Each sample's peak is the largest upper envelope or negated lower envelope within 6
            // samples either side, a 13-sample window cut short at the ends.
            for (int i = 0; i < counts.length; i++) {
                float max = 0.0f;
                for (int j = i - 6; j <= i + 6; j++) {
                    if (j < 0 || j >= counts.length) {
                        continue;
                    }
                    max = Math.max(upperEnvelope[j], max);
                    max = Math.max(-lowerEnvelope[j], max);
                }


                samples[i] = max;
            }
            for (int i = 0; i < counts.length; i++) {
                float n = 0.0f;
                float den = 1e-20f;
                for (int j = i - 6; j <= i + 6; j++) {
                    if (j < 0 || j >= counts.length) {
                        continue;
                    }
                    // Weights fall with distance: 1/2 at the centre, 1/3 one sample away, down to
                    // 1/8 six away; den starts at 1e-20 so the division is never by zero.
                    float eps = 1.0f/(2.0f+(float)Math.abs(i - j));
                    n += eps * samples[j];
                    den += eps;
                }
                smoothed[i] = (n/den);
            }

            totalIntercept = 0;
            totalSlope = 0;
            slopeRatio = 0;

            boolean pastLimit = false;

            //least-squares line fit at each sample
            for (int i = 0; i < counts.length; i++) {
                intercepts[i] = 0.0f;
                slopes[i] = 0.0f;

                if (counts[i] > 1.5) {
                    // Ordinary least squares of sample against w: slope = (NΣwx − ΣwΣx)/(NΣw² −
                    // (Σw)²), intercept = (Σx − slope·Σw)/N.
                    double num = counts[i] * sumWeightedProducts[i] - sumWeights[i] * sumWeightedValues[i];
                    double den = counts[i] * sumWeightsSquared[i] - sumWeights[i] * sumWeights[i];

                    if (i > 1300) {
                        pastLimit = true;
                    }

                    // When every trace has nearly the same error the denominator vanishes and the
                    // fit is set to zero.
                    if (Math.abs(den) > 1e-13) {
                        slopes[i] = (float)(num/den);
                        intercepts[i] = (float)((sumWeightedValues[i] - slopes[i] * sumWeights[i])/counts[i]);

                    } else {
                        slopes[i] = 0.0f;
                        intercepts[i] = 0.0f;
                    }
                }
                // Samples with fewer than two traces add zero, but still count in the averages
                // below.
                totalIntercept += (double)Math.abs(intercepts[i]);
                totalSlope += (double)Math.abs(slopes[i]);
            }



            // Totals become mean absolute intercept and slope over all samples; the 1e-20 terms
            // keep empty arrays and a zero intercept from dividing by zero.
            totalIntercept = totalIntercept/(counts.length+1e-20);
            totalSlope = totalSlope/(counts.length+1e-20);
            slopeRatio = totalSlope/(totalIntercept+1e-20);

            smoothAll();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public float[] smoothed;
    public float[] lowerEnvelope;
    public float[] upperEnvelope;
    public float[] intercepts;
    public float[] slopes;
    public double[] counts;
    public double  sumWeights[];
    public double sumWeightedValues[];

    public double sumWeightsSquared[];
    public double sumWeightedProducts[];

    //temp
    public float[] samples;
    public float[] ratios;

    public float[] corrections;

    /**
     * Read only by smoothAt.
     */
    public int halfWindow = 5;

    public double maxTime = 0.0;
    public double sampleTotal = 0.0;

    /**
     * Holds the two messages accumulate throws: entry 1 for a velocity-length mismatch, entry 0
     * for a trace-length mismatch.
     */
    private static final String[] errorMessages;
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '*';
        int pos = -1;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int key;
                switch (n % 7) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 79;
                        break;
                    case 4:
                        key = 92;
                        break;
                    case 5:
                        key = 39;
                        break;
                    default:
                        key = 68;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (22 ^ key));
            }
            decoded[index++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        errorMessages = decoded;
    }

}
