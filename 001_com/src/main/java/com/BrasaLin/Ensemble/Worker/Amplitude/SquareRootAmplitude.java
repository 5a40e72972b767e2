/*
 * Replaces each sample of every trace that has data with its signed square root, writing the
 * results back into the trace. work copies the samples into a reused buffer, transforms them,
 * reinserts them, and keeps the ensemble as its single output. There are no parameters: the editor
 * is reported absent, a widget change only triggers a broadcast, and the methods that would read
 * or reload parameters from a widget do nothing.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class SquareRootAmplitude
        extends EnsembleWorker_Base
        implements IParameterWidgetListener {

    /**
     * Set by work to the ensemble it processed; output and outputValid report it, so nothing is
     * available before the first run.
     */
    protected Ensemble currentEnsemble = null;
    /**
     * Scratch space for samples, shared by all traces and runs; it is reallocated only when a
     * trace's length differs from the current size.
     */
    protected float [] buffer = null;

    public SquareRootAmplitude() {
        try {
            shortLabel = strings[2];
            description = strings[5];
            category = strings[1];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    public String uniqueID() {
        return strings[0];
    }


    public void handleParameterWidgetChanged(Object source) {
        try {
            // With no parameters to read, a widget change is simply forwarded as a broadcast.
            broadcast(this, strings[3]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected LinearLayoutWidget editorLayout;


    public boolean hasEditorWidget() {
        // Reports no editor, although editorWidget can still build an empty layout on request.
        return false;
    }


    public JComponent editorWidget() throws Exception {
        try {
            // Built once, left empty, and returned again on later calls.
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(
                        LinearLayoutWidget.Direction.Vertical, 0, null);

            }
            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    public void reloadEditorWidgetFromParams() {
    }

    public void getParametersFromWidget() {
    }


    protected void work(Ensemble masterEnsemble) throws Exception {
        try {
            // Stored first, so output returns this ensemble even if a later trace throws; traces
            // already transformed stay transformed.
            currentEnsemble = masterEnsemble;
			for (int traceCounter = 0; traceCounter<masterEnsemble.traceCount(); traceCounter++) {
                EnsembleTrace currentTrace = masterEnsemble.trace(traceCounter);

                // Traces without data are skipped and left untouched.
                if (currentTrace.hasData()) {
                    FloatArrayWrapper fa = currentTrace.data();

                    if (buffer == null) {
                        buffer = new float[fa.length()];
                    }
                    if (buffer.length != fa.length()) {
                        buffer = new float[fa.length()];
                    }
                    fa.copyToArray(buffer);

                    // The signed square root keeps each sample's sign and compresses its
                    // magnitude: 9 becomes 3, -0.25 becomes -0.5, and 0 stays 0. A sample made
                    // positive by the first branch stays positive, so the second test cannot also
                    // fire on it; a NaN sample fails both tests and passes through.
                    for (int i=0; i<buffer.length; i++) {
                        if (buffer[i] > 0) {
                            buffer[i] = (float) Math.sqrt(buffer[i]);
                        }
                        if (buffer[i] < 0) {
                            buffer[i] = -(float) Math.sqrt(-buffer[i]);
                        }
                    }
                    // Writes the transformed samples back into the trace's data, so the input
                    // ensemble itself carries the result.
                    fa.insertArray(buffer, buffer.length);
                }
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
            return strings[6];
        }
        return strings[4];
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
        String [] decoded = new String[7];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String edString = "";
        int delta = edString.length();
        int offSet = ' ';
        int index = -1;
        int key = 110;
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
                        mask = 26;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 15;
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
            offSet = 27;
            index = -1;
            key = 14;
            lastPart = true;
        }
        strings = decoded;
    }
}
