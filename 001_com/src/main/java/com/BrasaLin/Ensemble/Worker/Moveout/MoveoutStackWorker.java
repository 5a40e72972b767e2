/*
 * Hooks a stacking step into the ensemble worker pipeline. work takes the input ensemble, fetches
 * the stack information from the shared RefractionContext, and picks the settings for its first
 * quality name. It hands the ensemble and those settings to a StackViewModel, with fixed arguments
 * 0.0f and 35.0. The single output is that same ensemble object. The editor is an empty vertical
 * layout, and the listener callbacks do nothing. A static offsets array lives here: the static
 * initializer sets it to null, and other workers read or replace it through the static accessors.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.Settings;
import com.BrasaLin.Stack.StackInfo;
import com.BrasaLin.Stack.StackViewModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class MoveoutStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener {
	protected boolean listensToMessenger;

    
    //Inputs.
    protected Ensemble input = null;
    
    protected float[] velocities = null;
    
    //Widgets.
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget slider; 
    
    /**
     * One StackViewModel per worker instance, created at construction and reused by every work
     * call.
     */
    protected StackViewModel applier = new StackViewModel();

    public MoveoutStackWorker() {
        // An exception while filling the base-class labels is logged, not thrown, so construction
        // still completes.
        try {
            title = STRINGS[2];
            category = STRINGS[3];
            description = STRINGS[0];
            enabled = true;
            listensToMessenger = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public String uniqueID() {
        return STRINGS[1];
    }
    
    
    /*
     * Methods: Listener interface
     */
    
    public void handleMessenger(Messenger.Message message, Object sender, Object data) {
    }
    
    
    /*
     * Methods: IParameterWidgetListener interface
     */
    
    public void handleParameterWidgetChanged(Object sender) { }
    
    
    /*
     * Methods: ActionListener interface
     */
    
    @Override
    public void actionPerformed(ActionEvent e) { }
    
    
    /*
     * Methods: GUI (editorWidget)
     */
    
    @Override
    public void getParametersFromWidget() {
        try {
            // Nothing is read from the layout; the guard only returns early before the editor has
            // been built.
            if (editorLayout == null) return;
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
            // Built lazily on first request and cached, so repeated calls return the same layout
            // object.
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                editorLayout.addStretch(10);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Logged and then rethrown, unlike the constructor and work, so the caller sees the
            // failure.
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
            
            // An empty ensemble returns before stacking with success untouched, but input is
            // already stored, so outputValid reports true.
            if (input.traceCount() < 1) return;
            
            int sampleCount = input.trace(0).data().length();

            StackInfo info = RefractionContext.getInstance().stackInfo();

            // Only the first quality name is used; an empty list makes get(0) throw, which the
            // catch turns into success = false with the exception message.
            String quality = info.qualityNames().get(0);
            Settings settings = info.settingsFor(quality);
            
            // The ensemble is passed directly, so output index 0 returns this same object after
            // apply finishes.
            applier.apply(input, settings, 0.0f, 35.0);
        } catch (Exception e) {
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
        // True once work has stored an ensemble, even if that run failed.
        return input != null;
    }
    
    public String outputName(int index) throws Exception {
        return index == 0 ? STRINGS[4] : STRINGS[5];
    }
    
    @Override
    public Ensemble output(int index) throws Exception {
        return (index == 0) ? input : null;
    }
    

    /**
     * Shared by all instances and by other workers; setOffsets stores the given array reference as
     * is.
     */
    private static int[] offsets;
    
    public static void setOffsets(int[] offsets_) { offsets = offsets_; }
    
    public static int[] getOffsets() { return offsets; }
    
    
    /*
     * Strings
     */
    
    private static final String[] STRINGS;
    
    static {
        String[] strings = new String[6];
        java.util.Arrays.fill(strings, "");
        // Resets the shared offsets when the class is first initialized.
        setOffsets(null);
        // Two passes fill one table: the first returns the next free slot, and the second
        // continues from it with its own first chunk length and key. Slots that neither pass
        // writes keep the value from the fill above.
        int count = decodeStrings(strings, 0, "", 7, 34);
        decodeStrings(strings, count, "", 7, 4);
        STRINGS = strings;
    }
    
    // Decodes length-prefixed chunks of an encoded string table into target, returning the next free index.
    private static int decodeStrings(String[] target, int index, String encoded, int chunkLength, int key) {
        int position = 0;
        // Each chunk is chunkLength characters long; the character after it gives the next chunk's
        // length, so only the first length comes from the argument.
        while (encoded.length() > 0) {
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // Each character is XORed with the key combined with one of seven masks, chosen by
                // its position within the chunk, so the mask cycle restarts at each chunk.
                switch (i % 7) {
                    case 0: mask = 42; break;
                    case 1: mask = 105; break;
                    case 2: mask = 87; break;
                    case 3: mask = 35; break;
                    case 4: mask = 82; break;
                    case 5: mask = 29; break;
                    default: mask = 44; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            // Stops when a chunk ends exactly at the end of the input, with no length character
            // after it.
            if (position >= encoded.length()) return index;
            chunkLength = encoded.charAt(position);
            position++;
        }
        return index;
    }
}
