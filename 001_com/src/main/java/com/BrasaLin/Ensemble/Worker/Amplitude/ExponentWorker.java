/*
 * Raises the magnitude of every sample in each trace that has data to a power read from the
 * parameters map, keeps each sample's sign, and writes the result back into the trace. A
 * one-slider editor, built on first request, copies its value into the map and broadcasts a
 * change. Parameter keys, names and messages come from a static string table built at class load,
 * the same way as in AgcWorker. The ensemble given to work is kept and returned as the single
 * output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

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

/** An exponent worker: raises each sample's magnitude to a power, keeping its sign. */
public class ExponentWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
	protected boolean updatesWorker;


    /**
     * Last ensemble passed to work; null until then, which is what outputValid checks.
     */
    protected Ensemble ensemble;
    /**
     * Scratch buffer shared by all traces and calls, replaced only when a trace's length differs.
     */
    protected float[] samples;

    // -- Editor widgets
    protected LinearLayoutWidget layout;
    protected SliderWidget exponentSlider;

    // -- Encoded string table
    private static final String[] STRINGS;

    static {
        // Nine slots, each starting empty so unfilled indexes are never null; a tenth chunk would
        // overrun the array.
        String[] strings = new String[9];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u001d';
        int pos = -1;
        int key = 75;
        boolean lastBlob = false;

        // Same chunk walk as in AgcWorker: each chunk's length is the character after the previous
        // chunk, and after the first blob the loop moves once to a second blob with its own length
        // and key.
        while (blobLength > 0) {
            pos++;
            strings[count++] = decodeString(blob.substring(pos, pos + chunkLength), key);
            pos += chunkLength;

            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }

            if (lastBlob) {
                break;
            }

            // Switch over to the second encoded blob.
            blob = "";
            blobLength = blob.length();
            chunkLength = '\b';
            pos = -1;
            key = 60;
            lastBlob = true;
        }

        STRINGS = strings;
    }

    /**
     * Same XOR scheme as AgcWorker's, with this class's own seven position masks.
     */
    private static String decodeString(String chunk, int key) {

        char[] chars = chunk.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            int mask;

            switch (i % 7) {
                case 0:
                    mask = 56;
                    break;
                case 1:
                    mask = 51;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 81;
                    break;
                case 5:
                    mask = 8;
                    break;
                default:
                    mask = 53;
                    break;
            }

            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }



    // -- C'tor & Overrides
    public ExponentWorker() {

        super();
        this.ensemble = null;
        this.samples = null;

        try {
            name = STRINGS[3];
            category = STRINGS[5];
            description = STRINGS[8];
            updatesWorker = true;
        } catch (Exception e) {ExceptionMonitor.add(e);}

        return;
    }

    public String uniqueID() {
        return STRINGS[0];
    }

    public void setExponent(double val) {

        try {
            // Exponents below 0.1 are raised to 0.1, so 0 or a negative value is stored as 0.1.
            if (val < 0.1 ) {
                val = 0.1;
            }

            parameters.double_put(STRINGS[2], val);
        } catch (Exception e) {ExceptionMonitor.add(e);}

        return;
    }



    // -- Widget-related listener management 
    public void handleParameterWidgetChanged(Object trigger) {

        try {
        // The slider value is copied into the parameters before listeners are told, so they see
        // the new exponent.
        getParametersFromWidget();
        broadcast(this, STRINGS[7]);
        } catch (Exception e) {ExceptionMonitor.add(e);}

        return;
    }

    public boolean hasEditorWidget()
        {return true;}



    // -- Operational
    public JComponent editorWidget() throws Exception {

        try {
            // Built once and reused; reloadEditorWidgetFromParams does nothing, so later parameter
            // changes do not move the slider.
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double expon = parameters.double_get(STRINGS[1], 1.0);
                exponentSlider = new SliderWidget(this, null, STRINGS[1], 0, expon, 0.1, 10.0);
                exponentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(exponentSlider, -1, null, true);

                layout.addComponent(exponentSlider, 0);
                layout.addStretch(10);
            }

        return layout;
        } catch (Exception e) {
            // Errors are logged and rethrown so the caller still sees the failure.
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void getParametersFromWidget() {

        try {
            // Before the editor exists there is no slider to read, so the stored value stays.
            if (layout == null) {
                return;
            }
        
            parameters.double_put(STRINGS[1], exponentSlider.getDoubleValue());
    
        } catch(Exception e) {ExceptionMonitor.add(e);}

        return;
    }

    public void reloadEditorWidgetFromParams() {return;}

    protected void work(Ensemble inEnsemble) throws Exception {

        try {
            ensemble = inEnsemble;
            // The default of 1.0 leaves samples unchanged apart from float rounding.
            double expon = parameters.double_get(STRINGS[1], 1.0);

            for (int i = 0; i < inEnsemble.traceCount(); ++i) {
                EnsembleTrace currentTrace = inEnsemble.trace(i);

                // Traces without data are skipped and left as they are.
                if (currentTrace.hasData() == false)
                    continue;

                FloatArrayWrapper floatWrap = currentTrace.data();

                if (samples == null)
                    samples = new float[floatWrap.length()];

                if (samples.length != floatWrap.length())
                    samples = new float[floatWrap.length()];

                floatWrap.copyToArray(samples);
    
                for (int k = 0; k < samples.length; ++k) {
                    float val = samples[k];

                    // For x > 0 the power is computed as exp(p·ln x), e.g. x = 4 and p = 0.5 give
                    // 2; the result is never negative, so the next test cannot fire for it.
                    if (val > 0) {
                        val = (float)Math.exp(expon * Math.log(val));
                    }

                    // Negative samples take the power of their magnitude and get the sign back, so
                    // -3 with p = 2 becomes -9, not 9; zero and NaN fail both tests and pass
                    // through unchanged.
                    if (val < 0)
                        val = 0 - (float)Math.exp(expon * Math.log(0 - val));

                    samples[k] = val;
                }
    
                // The buffer is written back into the trace's data, so the input ensemble carries
                // the result.
                floatWrap.insertArray(samples, samples.length);
            }
    
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // A failure partway leaves earlier traces already processed and later ones untouched,
            // and the exception message becomes the error.
            success = false;
            errorMessage = e.getMessage();
        }

        return;
    }



    // Output methods:  ----------------------------------------------
    public int outputCount()
        {return 1;}

    public boolean outputValid(int index) throws Exception {

         if (index != 0)
             return false;
        // Output 0 is valid only once work has stored an ensemble; every other index is invalid.
        return (ensemble != null);
    }

    public String outputName(int index) throws Exception {

        // Index 0 and all other indexes get different names from the table, though only index 0
        // yields an ensemble.
        if (index == 0)
            return STRINGS[6];

       return STRINGS[4];
    }

    public Ensemble output(int index) throws Exception {

        if (index == 0)
            return ensemble;

        return null;
    }
}
