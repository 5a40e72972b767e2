/*
 * Applies automatic gain control to every trace that has data in an ensemble. For each such trace
 * it hands the samples to an ArrayRenormalization along with a percent, a window length in samples
 * and a Center or Bottom method. Settings live in the inherited parameters map under keys taken
 * from a static string table built at class load. A lazily built editor of two sliders and a radio
 * group writes its values into that map and broadcasts a change whenever a control moves. work
 * keeps the ensemble it was given and hands it back, edited in place, as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import javax.swing.JComponent;

/** An AGC (automatic gain control) worker. */
public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener {
	protected boolean updatesWorker;


    /**
     * One renormalizer instance serves every trace and every call to work.
     */
    protected ArrayRenormalization renormalizer;
    /**
     * Last ensemble passed to work; it stays null until then, which is what outputValid checks.
     */
    protected Ensemble ensemble;
    /**
     * Scratch buffer reused across traces and calls, reallocated only when a trace's length
     * differs from its current size.
     */
    protected float[] samples;

    // -- Editor widgets
    protected LinearLayoutWidget layout;
    protected SliderWidget windowSlider, percentSlider;
    protected RadioGroupWidget radioGroup;

    // -- Encoded string table
    private static final String[] STRINGS;

    static {
        // Every slot starts as an empty string so an index the loop does not fill reads as ""
        // rather than null; more than 20 chunks would overrun the array and fail class loading.
        String[] strings = new String[20];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        char chunkLength = '\u0010';
        // pos starts at -1 because each pass first steps past one character, the length prefix of
        // the chunk to come.
        int pos = -1;
        int key = 22;
        boolean lastBlob = false;

        // Each chunk's length comes from the character right after the previous chunk, with the
        // first length given in chunkLength; the loop ends when the blob is empty or when the
        // second blob runs out.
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
            chunkLength = '\t';
            pos = -1;
            key = 100;
            lastBlob = true;
        }

        STRINGS = strings;
    }

    /**
     * Each character is XORed with key XOR a mask chosen by its position modulo 7, so the mask
     * pattern repeats every seven characters; the result is interned so equal strings share one
     * instance.
     */
    private static String decodeString(String chunk, int key) {

        char[] chars = chunk.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            int mask;

            switch (i % 7) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 41;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 13;
                    break;
            }

            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }



    // -- C'tor & Overrides
    public AgcWorker() {

        super();
        this.renormalizer = new ArrayRenormalization();
        this.ensemble = null;
        this.samples = null;

        // Any exception here is logged and swallowed, leaving the worker with whatever fields were
        // already set.
        try {
            name = STRINGS[11];
            category = STRINGS[8];
            description = STRINGS[18];
            updatesWorker = true;

            // These writes replace any earlier value under the same keys, so a new worker starts
            // with a window of 400 and a percent of 0.
            parameters.double_put(STRINGS[9], 400.0);
            parameters.double_put(STRINGS[3], 0.0);

            double window = parameters.double_get(STRINGS[9], 200.0);
            float percent = (float)parameters.double_get(STRINGS[3], 0.0);
        } catch (Exception e) {ExceptionMonitor.add(e);}

        return;
    }

    public String uniqueID() {
        return STRINGS[10];
    }

    public void setWindowLength(double inLen) {

        try {
            // Window lengths below 20 are raised to 20, so setWindowLength(10) stores 20 while 35
            // is stored unchanged.
            if (inLen < 20) {
                inLen = 20;
            }

            parameters.double_put(STRINGS[9], inLen);
        } catch (Exception e) {ExceptionMonitor.add(e);}

        return;
    }



    // -- Widget-related listener management 
    public void handleParameterWidgetChanged(Object trigger) {

        // Reached from either slider, since each was built with this worker as its listener; all
        // three controls are copied into the parameters before listeners are told.
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[4]);
        } catch (Exception e) {ExceptionMonitor.add(e);}

        return;
    }

    public boolean hasEditorWidget()
        {return true;}

    public void handleGenericObjectListener (Object inSender, Object inInfo) {

        // The radio group reaches the worker here instead, through the listener added in
        // editorWidget, and is announced with a different message from the slider one.
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[6]);
        } catch (Exception e) {ExceptionMonitor.add(e);}

        return;
    }



    // -- Operational
    public JComponent editorWidget() throws Exception {

        try {
            // The editor is built once and later calls return the same layout; since
            // reloadEditorWidgetFromParams does nothing, changes made afterwards, such as through
            // setWindowLength, do not show in the controls.
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
           
                double window = parameters.double_get(STRINGS[9], 200.0);
                windowSlider = new SliderWidget(this, null, STRINGS[17], 0, window, 12.0, 2000.0);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
            
                double percent = parameters.double_get(STRINGS[3], 0.0);
                percentSlider = new SliderWidget(this, null, STRINGS[12], 0, percent, 0.0, 100.0);
                percentSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(percentSlider, -1, null, true);
            
                radioGroup = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[15], STRINGS[16], STRINGS[14]);
                int radioIndex = parameters.int_get(STRINGS[7], 0);

                // Any stored index other than 0 shows the second choice, so a stored 2 appears as
                // index 1.
                if (radioIndex == 0)
                     radioGroup.selectIndex(0);
                else 
                     radioGroup.selectIndex(1);
           
                radioGroup.getListeners().addListener(this);
           
                layout.addComponent(windowSlider, 0);
                layout.addComponent(percentSlider, 0);
                layout.addComponent(radioGroup, 0);
                layout.addStretch(10);
            }
        
            return layout;
        } catch (Exception e) {
            // Errors are logged and then rethrown so the caller still sees the failure.
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void getParametersFromWidget() {

        try {
            // Before editorWidget has run the controls do not exist, so nothing is copied and the
            // parameters keep their values.
            if (layout == null) {
                return;
            }
        
            parameters.double_put(STRINGS[3], percentSlider.getDoubleValue());
            parameters.double_put(STRINGS[9], windowSlider.getDoubleValue());
            parameters.int_put(STRINGS[7], radioGroup.getSelectedIndex());
        } catch(Exception e) {ExceptionMonitor.add(e);}

        return;
    }

    public void reloadEditorWidgetFromParams() {return;}

    protected void work(Ensemble inEnsemble) throws Exception {

        try {
            ensemble = inEnsemble;

            double window = parameters.double_get(STRINGS[2], 200.0);
            float percent = (float)parameters.double_get(STRINGS[13], 0.0);

            // A window whose absolute value is under 4 stops the run with an error before any
            // trace is touched; ensemble is already set, so output 0 still returns the input
            // unchanged.
            if (Math.abs(window) < 4) {    // Reject windows shorter than 4.
                success = false;
                errorMessage = STRINGS[0];
                return;
            }

            int radioIndex = parameters.int_get(STRINGS[19], 0);
            ArrayRenormalization.AgcMethod method = ArrayRenormalization.AgcMethod.Center;

            // Only index 1 selects Bottom; 0 and every other value fall back to Center.
            if (radioIndex == 1) {
                method = ArrayRenormalization.AgcMethod.Bottom;
            }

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
    
                // The window is divided by each trace's own sample interval and truncated, e.g. a
                // window of 400 gives 200 samples at interval 2 and 133 at interval 3.
                int Samps = (int)(window / floatWrap.getSampleInterval());
                renormalizer.applyAGC(samples, percent, Samps, method);
                // The processed buffer is written back into the trace's data, so the input
                // ensemble itself carries the result.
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
            return STRINGS[1];

        return STRINGS[5];
    }

    public Ensemble output(int index) throws Exception {

        if (index == 0)
            return ensemble;
 
        return null;
    }
}
