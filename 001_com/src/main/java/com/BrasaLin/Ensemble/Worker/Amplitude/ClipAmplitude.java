/*
 * Clips each trace of an ensemble to a band set by that trace's own mean absolute amplitude times
 * a threshold, and writes the result back into the trace. work walks every trace that has data,
 * copies its samples into a reused buffer, computes the band, clamps the samples and reinserts
 * them, then keeps the ensemble as its single output. The threshold is read from the parameter
 * store, with 3.0 when none is stored, and can be set through setThreshold. editorWidget lazily
 * builds a slider seeded from the same stored value.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class ClipAmplitude
       extends
        EnsembleWorker_Base
       implements
        IParameterWidgetListener {

    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Set by work to the ensemble it processed; output and outputValid report it, so nothing is
     * available before the first run.
     */
    protected Ensemble currentEnsemble = null;
    /**
     * Scratch space for samples, shared by all traces and runs; work reallocates it only when a
     * trace's length differs from the current size.
     */
    protected float [] buffer = null;

    public ClipAmplitude() {
        try {
            // Labels come from the static strings table, which the static initializer fills before
            // any instance is constructed.
            shortLabel = strings[8];
            description = strings[3];
            category = strings[7];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public String uniqueID() {
        return strings[4];
    }



    /**
     The thresholds are automatically limited to a minimum of 1; cannot use an
     argument of zero or negative.
     */
    public void setThreshold(double threshold) {
        try {
            // For example 0.5 is stored as 1.0, while 2.5 is stored unchanged.
            threshold = Math.max(1.0, threshold);
            parameters.double_put(strings[2], threshold);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            // Parameters are pulled from the slider before broadcasting, so anything reacting to
            // the broadcast sees the updated value.
            getParametersFromWidget();
            broadcast(this, strings[0]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void getParametersFromWidget() {
        try {
            // Until editorWidget has run, thresholdSlider is null, so returning early avoids
            // reading it and leaves parameters unchanged.
            if (editorLayout == null) {
                return;
            }
            parameters.double_put(strings[6], thresholdSlider.getDoubleValue());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    protected LinearLayoutWidget editorLayout;
    protected SliderWidget       thresholdSlider;


    public boolean hasEditorWidget() {
        return true;
    }


    public JComponent editorWidget() throws Exception {
        try {
            // The layout and slider are built once and reused on later calls; the slider starts at
            // the stored threshold, or 3.0 when none is stored.
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double threshold = parameters.double_get(strings[2], 3.0);
                thresholdSlider = new SliderWidget(this, null, strings[2],
                        0, threshold, 1.0, 10.0);
                thresholdSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
                editorLayout.addComponent(thresholdSlider, 0);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }




    protected void work(Ensemble masterEnsemble) throws Exception {
        try {
            // Stored first, so output returns this ensemble even if a later step throws; traces
            // already clipped by then stay clipped.
            currentEnsemble = masterEnsemble;

            // Same key and default as setThreshold and the slider's initial value.
            double threshold = parameters.double_get(strings[2], 3.0);
			for (int traceCounter = 0; traceCounter<masterEnsemble.traceCount(); traceCounter++) {
                EnsembleTrace currentTrace = masterEnsemble.trace(traceCounter);

                // Traces without data are skipped and left untouched.
                if (!currentTrace.hasData()) {
                    continue;
                }
                FloatArrayWrapper fa = currentTrace.data();

                if (buffer == null) {
                    buffer = new float[fa.length()];
                }
                if (buffer.length != fa.length()) {
                    buffer = new float[fa.length()];
                }
                fa.copyToArray(buffer);

                double amplitude = 0.0;
                for (int i=0; i<buffer.length; i++) {
                    amplitude += Math.abs(buffer[i]);
                }

                // Mean absolute amplitude; the 0.01 added to the count keeps an empty trace from
                // dividing by zero (0 / 0.01 gives 0). Example: samples 2, -4, 6, -8 sum to 20 in
                // absolute value, and 20 / 4.01 is about 4.99; with threshold 1.5 the band is
                // about ±7.48, so -8 is raised to -7.48 and the other samples pass unchanged.
                amplitude = amplitude / (0.01 + buffer.length);
                double max = amplitude * threshold;
                double min = 0 - amplitude * threshold;

                for (int i=0; i<buffer.length; i++) {
                    // Bounds are cast to float to match the samples; a NaN sample fails both
                    // comparisons and passes through unchanged.
                    if (buffer[i] > (float) max)
                        buffer[i] = (float) max;
                    if (buffer[i] < (float) min)
                        buffer[i] = (float) min;
                }
                // Writes the clipped samples back into the trace's data, so the input ensemble
                // itself carries the result.
                fa.insertArray(buffer, buffer.length);
            }


        } catch (Exception e) {
            // Exceptions do not escape work; they are logged and reported through success and
            // errorMessage instead.
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }


    public int outputCount() {
        return 1;
    }


    public boolean outputValid(int whichOutput) throws Exception {
        if (whichOutput == 0) {
            // Valid only once work has stored an ensemble; every other index is invalid.
            return currentEnsemble != null;
        }
        return false;
    }


    public String outputName(int whichOutput) throws Exception {
        if (whichOutput == 0) {
            return strings[5];
        }
        return strings[1];
    }


    public Ensemble output(int whichOutput) throws Exception {
        if (whichOutput == 0) {
            return currentEnsemble;
        }
        return null;
    }

    private static final String [] strings;
    static {
        // Two packed parts of length-prefixed segments, each segment decoded by XOR.
        String [] decoded = new String[9];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String edString = "";
        int delta = edString.length();
        int offSet = 8;
        int index = -1;
        int key = 97;
        boolean lastPart = false;
        while (delta > 0) {
            index += 1;
            // index first steps past the length character, then a segment of offSet characters is
            // sliced out.
            char [] chars = edString.substring(index, index + offSet).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask depends on the character's position within the segment, cycles every
                // seven characters, and is XORed together with the current part's key.
                switch (i % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 24;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            index += offSet;
            // While characters remain, the one just past the segment gives the next segment's
            // length.
            if (index < delta) {
                offSet = edString.charAt(index);
                continue;
            }
            // When the first part is used up, the second part is loaded with its own key and
            // starting length; once that part is used up, decoding ends.
            if (lastPart) {
                break;
            }
            edString = "";
            delta = edString.length();
            offSet = 9;
            index = -1;
            key = 30;
            lastPart = true;
        }
        strings = decoded;
    }
}
