/*
 * Applies the shared moveout trend from RefractionContext to each incoming ensemble and passes
 * that same ensemble on as its only output. It also relays changes. A MoveoutTrendModified message
 * from the Messenger is rebroadcast from this worker. A checkbox event stores the checkbox state
 * in parameters and then broadcasts. After every work call, when the context's offset mode is
 * nonzero, it replaces MoveoutStackWorker's static offsets with a new two-element array, so later
 * getOffsets callers see that array.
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener {
	protected boolean listensToMessenger;

    
    //Inputs.
    protected Ensemble input = null;
    
    protected float[] velocities = null;
    
    //Widgets.
    protected LinearLayoutWidget editorLayout;
    /**
     * editorWidget does not create this checkbox; both readers compare it with the event source or
     * check it for null first.
     */
    protected JCheckBox enableBox;
    protected SliderWidget slider; 

    public MoveoutTrendWorker2() {
        try {
            title = STRINGS[6];
            category = STRINGS[1];
            description = STRINGS[5];
            enabled = true;
            listensToMessenger = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public String uniqueID() {
        return STRINGS[2];
    }
    
    
    /*
     * Methods: Listener interface
     */
    
    public void handleMessenger(Messenger.Message message, Object sender, Object data) {
        try {
            // Every other message type is ignored; only a trend change produces a broadcast from
            // this worker.
            if (message == Messenger.Message.MoveoutTrendModified) broadcast(this, STRINGS[7]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /*
     * Methods: IParameterWidgetListener interface
     */
    
    public void handleParameterWidgetChanged(Object sender) { }
    
    
    /*
     * Methods: ActionListener interface
     */
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Events from other sources are ignored; parameters are stored before the broadcast so
            // listeners read the new state.
            if (e.getSource() == enableBox) {
                getParametersFromWidget();
                broadcast(this, STRINGS[0]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    
    /*
     * Methods: GUI (editorWidget)
     */
    
    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) return;
            // Saves the checkbox state as a boolean parameter; nothing is saved until the editor
            // layout exists.
            if (enableBox != null) parameters.bool_put(STRINGS[3], enableBox.isSelected());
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
        MoveoutStackWorker.getOffsets();
        try {
            input = inputEnsemble;
            
            boolean enable = parameters.bool_get(STRINGS[4], false);
            
            // Applies the context's current trend to the ensemble passed in; output index 0
            // returns this same object.
            RefractionContext.getInstance().moveoutTrend().apply(input, false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // The failure is recorded on the worker, and the offsets step after the try block
            // still runs.
            success = false;
            errorMessage = e.getMessage();
        }
        
        // Runs whether or not the trend step succeeded; with offset mode 0 the shared offsets keep
        // their previous value.
        if (RefractionContext.offsetMode() != 0) MoveoutStackWorker.setOffsets(new int[2]);
    }
    

    /*
     * Methods: Output
     */
    
    public int outputCount() {
        return 1;
    }
    
    public boolean outputValid(int index) throws Exception { 
        if (index != 0) return false;
        // True once work has stored an ensemble, whatever the outcome of that run.
        return input != null;
    }
    
    public String outputName(int index) throws Exception {
        return index == 0 ? STRINGS[8] : STRINGS[9];
    }
    
    @Override
    public Ensemble output(int index) throws Exception {
        return (index == 0) ? input : null;
    }
    
    
    /*
     * Strings
     */
    
    private static final String[] STRINGS;
    
    static {
        String[] strings = new String[10];
        java.util.Arrays.fill(strings, "");
        // The second pass starts at the slot the first pass returned, using its own first chunk
        // length and key.
        int count = decodeStrings(strings, 0, "", 8, 6);
        decodeStrings(strings, count, "", 7, 31);
        STRINGS = strings;
    }
    
    // Decodes length-prefixed chunks of an encoded string table into target, returning the next free index.
    private static int decodeStrings(String[] target, int index, String encoded, int chunkLength, int key) {
        int position = 0;
        // Input is read as length-prefixed chunks: the argument gives the first length, and one
        // character after each chunk gives the next.
        while (encoded.length() > 0) {
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask comes from the character's position within the chunk and is combined
                // with the key before the XOR.
                switch (i % 7) {
                    case 0: mask = 106; break;
                    case 1: mask = 99; break;
                    case 2: mask = 77; break;
                    case 3: mask = 85; break;
                    case 4: mask = 4; break;
                    case 5: mask = 9; break;
                    default: mask = 50; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            // Ends cleanly when a chunk finishes exactly at the end of the input.
            if (position >= encoded.length()) return index;
            chunkLength = encoded.charAt(position);
            position++;
        }
        return index;
    }
}
