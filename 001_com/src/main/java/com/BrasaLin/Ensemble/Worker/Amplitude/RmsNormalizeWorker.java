/*
 * Normalizes each data-bearing trace of an ensemble with an RMS renormalizer, writes the result
 * back into the trace's data, and exposes that ensemble as its single output. A static mode gates
 * the work. It is set to 0 when the class initializes and is read by other workers, such as the
 * log-amplitude worker, through getMode. Traces are processed only while getWorkFlag reports a
 * non-zero flag. The worker has no parameters or editor widget, so the widget hooks do nothing.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

public class RmsNormalizeWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble ensemble = null;
    /**
     * Scratch buffer reused across traces and runs, reallocated whenever a trace's length differs
     * from it.
     */
    protected float[] samples = null;
    /**
     * Static, so one value is shared by every instance and by any worker that calls getMode.
     */
    private static int mode;
    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] stringArray = new String[6];
        java.util.Arrays.fill(stringArray, "");
        int stringIndex = 0;
        // Set before the table is filled so the mode starts at 0, which lets work process traces
        // by default.
        setMode(0);
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0011';
        int position = -1;
        int seed = 89;
        boolean lastPart = false;
        // Each pass takes a chunk whose length comes from the character before it, unmasks it and
        // stores it as the next table entry. After the first packed string runs out, the loop
        // switches once to the second before stopping.
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
            }
            stringArray[stringIndex++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\t';
            position = -1;
            seed = 30;
            lastPart = true;
        }
        strings = stringArray;
    }


    public RmsNormalizeWorker() {
        try {
            title = strings[2];
            category = strings[0];
            description = strings[4];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return (strings[1]);
    }

    @Override
    public void handleParameterWidgetChanged(Object sender) {
    }

    @Override
    public void getParametersFromWidget() {

    }

    @Override
    public boolean hasEditorWidget() {
        return false;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        return null;
    }

    @Override
    protected void work(Ensemble inputEnsemble) throws Exception {
        // Read once before the loop, so a mode change during the run does not affect the traces of
        // this call.
        int workParam = getWorkFlag();
        try {
            ensemble = inputEnsemble;

            for (int t = 0; t < inputEnsemble.traceCount(); t++) {
                EnsembleTrace trace = inputEnsemble.trace(t);
                // A zero flag ends work at the first trace without touching any data or marking
                // failure. With zero traces the loop body never runs.
                if (workParam == 0) {
                    return;
                }
                if (trace.hasData() == true) {
                    FloatArrayWrapper fd = trace.data();
                    // For example, traces of 1000 and then 1500 samples cause one reallocation, at
                    // the second trace.
                    if (samples == null) {
                        samples = new float[fd.length()];
                    }
                    if (samples.length != fd.length()) {
                        samples = new float[fd.length()];
                    }
                    fd.copyToArray(samples);

                    renormalizer.rms(samples); // This actually applies the normalization

                    // Copies the normalized buffer back over the trace's samples.
                    fd.insertArray(samples, samples.length);
                }
            }
            return;
        } catch (Exception e) {
            // Errors are logged and reported through success and errorMessage instead of being
            // rethrown.
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();

        }
    }

    @Override
    public int outputCount() {
        return (1);
    }

    @Override
    public boolean outputValid(int output_index) throws Exception {
        try {
            if (output_index != 0) {
                return (false);
            }
            // False until work has stored an ensemble.
            return (ensemble != null);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public String outputName(int output_index) throws Exception {
        try {
            if (output_index == 0) {
                return (strings[3]);
            }

        } catch (Exception e) {
            throw e;
        }
        // Name given for any index other than 0.
        return (strings[5]);
    }

    @Override
    public Ensemble output(int output_index) throws Exception {
        try {
            if (output_index == 0) {
                return (ensemble);
            }
        } catch (Exception e) {
            throw e;
        }
        return (null);
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Affects every instance. A run already in progress keeps the flag it read at its start.
     */
    public static void setMode(int modeIn) {
        mode = modeIn;
    }

    public static int getMode() {
        return (mode);
    }

    public static int getWorkFlag() {// non-zero only while mode is 0
        return (getMode() == 0 ? 0x1f : 0);
    }
}
