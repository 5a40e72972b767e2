/*
 * Applies normal moveout to an ensemble, using a velocity and a threshold from the worker's
 * parameters, and passes the same ensemble on as the single output. The editor builds two sliders
 * once, seeded from stored parameters. Any slider change copies both slider values into parameters
 * and then broadcasts. work rejects a near-zero velocity before calling
 * Tools_Ensemble.applyNormalMoveout. It turns a false result or an exception into success = false
 * with an error message.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    
    //Inputs.
    protected Ensemble input = null;
    
    protected float[] velocities = null;
    
    //Widgets.
    protected LinearLayoutWidget editorLayout;
    /**
     * Created by editorWidget with a range of 100.0 to 30000.0; null until then.
     */
    protected SliderWidget velocitySlider;
    /**
     * Created by editorWidget with a range of 0.0 to 10000.0; null until then.
     */
    protected SliderWidget thresholdSlider;

    public NormalMoveoutWorker() {
        try {
            title = STRINGS[2];
            category = STRINGS[9];
            description = STRINGS[4];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public String uniqueID() {
        return STRINGS[8];
    }

    
    /*
     * Methods: IParameterWidgetListener interface
     */
    
    public void handleParameterWidgetChanged(Object sender) { 
        try {
            // Parameters are updated before the broadcast, so anything reacting to it reads the
            // new slider values.
            getParametersFromWidget();
            broadcast(this, STRINGS[12]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /*
     * Methods: GUI (editorWidget)
     */
    
    @Override
    public void getParametersFromWidget() {
        try {
            // Before the editor exists both sliders are null, so this early return also keeps them
            // from being dereferenced.
            if (editorLayout == null) return;
            parameters.double_put(STRINGS[2], velocitySlider.getDoubleValue());
            parameters.double_put(STRINGS[0], thresholdSlider.getDoubleValue());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public boolean hasEditorWidget() {
        return true;
    }
    
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                // Stored values take precedence; 2000.0 is used only when no value is stored.
                double velocity = parameters.double_get(STRINGS[2], 2000.0);
                double threshold = parameters.double_get(STRINGS[0], 2000.0);
                velocitySlider = new SliderWidget(this, null, STRINGS[5], 0, velocity, 100.0, 30000.0);
                thresholdSlider = new SliderWidget(this, null, STRINGS[1], 0, threshold, 0.0, 10000.0);
                // Only the velocity slider has its range unlocked; the threshold slider keeps its
                // default locking.
                velocitySlider.setRangeLocked(false);
                // Both sliders are shrunk by one font size step.
                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
                Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
                editorLayout.addComponent(velocitySlider, 0);
                editorLayout.addComponent(thresholdSlider, 0);
                editorLayout.addStretch(10);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        return editorLayout;
    }
    
    public void reloadEditorWidgetFromParams() {
        
    }
    
    
    /*
     * Methods: Work
     */
    
    protected void work(Ensemble inputEnsemble) throws Exception {
        try {
            input = inputEnsemble;
            
            // Velocity defaults to 0.0, so with no stored value the check below fails the run.
            double velocity = parameters.double_get(STRINGS[7], 0.0);
            double threshold = parameters.double_get(STRINGS[13], 2000.0);
            // Only the magnitude is checked. For example, 0.0005 fails here and the ensemble is
            // never passed to the moveout call, while -1500.0 passes.
            if (Math.abs(velocity) < 0.001) { success = false; errorMessage = STRINGS[6]; return; }
            boolean result = Tools_Ensemble.applyNormalMoveout(input, velocity, threshold);
            // A false return is reported with its own message, separate from the exception path
            // below.
            if (!result) { 
                success = false; errorMessage = STRINGS[11];
            }
        } catch (Exception e) {
            // Exceptions are logged and recorded on the worker instead of propagating out of work.
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }
    

    /*
     * Methods: Output
     */
    
    public int outputCount() {
        return 1;
    }
    
    public boolean outputValid(int index) throws Exception { 
        if (index != 0) return false;
        // True once work has stored an ensemble, even if that run failed or stopped at the
        // velocity check.
        return input != null;
    }
    
    public String outputName(int index) throws Exception {
        return index == 0 ? STRINGS[3] : STRINGS[10];
    }
    
    @Override
    public Ensemble output(int index) throws Exception {
        // Returns the same ensemble object work received; no new ensemble is built here.
        return (index == 0) ? input : null;
    }
    
    
    /*
     * Strings
     */
    
    private static final String[] STRINGS;
    
    static {
        String[] strings = new String[14];
        java.util.Arrays.fill(strings, "");
        // Two passes fill one table; the second continues at the index the first returns, with its
        // own first chunk length and key.
        int count = decodeStrings(strings, 0, "", 4, 104);
        decodeStrings(strings, count, "", 8, 42);
        STRINGS = strings;
    }
    
    // Decodes length-prefixed chunks of an encoded string table into target, returning the next free index.
    private static int decodeStrings(String[] target, int index, String encoded, int chunkLength, int key) {
        int position = 0;
        // An input is consumed as length-prefixed chunks; the argument gives only the first
        // chunk's length.
        while (encoded.length() > 0) {
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // Seven masks cycle by character position within each chunk, and each mask is
                // combined with the key before the XOR.
                switch (i % 7) {
                    case 0: mask = 52; break;
                    case 1: mask = 56; break;
                    case 2: mask = 97; break;
                    case 3: mask = 33; break;
                    case 4: mask = 11; break;
                    case 5: mask = 36; break;
                    default: mask = 7; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            // Returns when a chunk ends exactly at the end of the input; otherwise the next
            // character is read as the following chunk's length.
            if (position >= encoded.length()) return index;
            chunkLength = encoded.charAt(position);
            position++;
        }
        return index;
    }
}
