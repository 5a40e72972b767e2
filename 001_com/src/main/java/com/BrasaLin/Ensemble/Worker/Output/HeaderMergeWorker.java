/*
 * Hands each incoming ensemble to the trace table of the active dataset in the shared refraction
 * context, which merges the values of one header. The same ensemble is then offered as the
 * worker's only output. The header name is read from the worker parameters on each work call. Work
 * does nothing when the ensemble is null or the context is not ready, and it never changes the
 * ensemble itself.
 */
package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class HeaderMergeWorker extends EnsembleWorker_Base {
	protected boolean active;
	protected boolean interactive;


    /**
     * Set by work before the context check, so the output exists even when no merge took place.
     */
    protected Ensemble ensemble = null;
    public HeaderMergeWorker() {
    try {
    	active = true;
        name =      lookupStrings[4];    
        description =        lookupStrings[3];
        category =        lookupStrings[2];
        interactive = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    }

    @Override
    public String uniqueID() {
        return lookupStrings[1];
    }
    
    /**
     * Stores the given header name in the worker parameters.
     * @param headerName value to store
     */
    public void setHeaderValue(String headerName) {
        try {
          // Stored under the key at index 6 of the lookup table.
          parameters.string_put(lookupStrings[6], headerName);
        } catch (Exception e) {
          ExceptionMonitor.add(e);
        }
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
    protected void work(Ensemble ensemble) throws Exception {
      try {
        // Returns before storing, so a null input leaves the previous ensemble as the output.
        if (ensemble == null) return;
        this.ensemble = ensemble;
        // Defaults to an empty name when the parameter was never set.
        String headerName = parameters.string_get(lookupStrings[0], "");        
        RefractionContext context = RefractionContext.getInstance();
        // A context that is not ready ends the run without setting success to false, so callers
        // see no error.
        if (!context.isReady()) return;
        ITraceTable traceTable = context.activeDataset().traceTable();      
        // The merge itself is done by the trace table. This worker supplies only the ensemble and
        // the header name.
        traceTable.mergeHeaderValue(ensemble, headerName);
    } catch (Exception e) { 
        // Errors are recorded and mark the run failed, with the exception message kept for
        // display.
        ExceptionMonitor.add(e);
        success = false;
        errorMessage = e.getMessage();
    }
    }
    
    @Override
    public int outputCount() {
        return 1;
    }
    
    @Override
    public boolean outputValid(int index) throws Exception {
        // Valid only once work has stored a non-null ensemble.
        switch (index) { case 0:    return ensemble != null;
        default:  return false; }
    }
    
    @Override
    public String outputName(int index) throws Exception {
        switch (index) { case 0:    return lookupStrings[5]; }
        return lookupStrings[7];
    }
    
    @Override
    public Ensemble output(int index) throws Exception {
        switch (index) { case 0:    return ensemble; }
        return null;
    }

    @Override
    public void reloadEditorWidgetFromParams() { }
    
    // Decodes the length-prefixed lookup strings from two encoded blocks.
    static {
        String[] decoded = new String[8];
        // Filled with placeholders so indexes the blocks do not reach still hold a non-null
        // string.
        java.util.Arrays.fill(decoded, "");
        String[] blocks = { "", "" };
        int[] firstLengths = { 10, 10 };
        int[] keys = { 15, 34 };
        int count = 0;
        for (int part = 0; part < blocks.length; part++) {
            String block = blocks[part];
            int length = firstLengths[part];
            int pos = 0;
            // Segments are read in sequence: each is followed by one char giving the next
            // segment's length, and firstLengths gives the first.
            while (block.length() > 0) {
                decoded[count++] = decodeString(block.substring(pos, pos + length), keys[part]);
                pos += length;
                if (pos >= block.length()) break;
                length = block.charAt(pos);
                pos++;
            }
        }
        lookupStrings = decoded;
    }

    private static String decodeString(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0: mask = 40; break;
                case 1: mask = 14; break;
                case 2: mask = 97; break;
                case 3: mask = 31; break;
                case 4: mask = 23; break;
                case 5: mask = 8; break;
                default: mask = 68; break;
            }
            // XOR with key ^ mask is its own inverse. The mask repeats every 7 chars, so chars 1
            // and 8 both use 14.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interned so equal lookup strings share one instance.
        return new String(chars).intern();
    }
    
    private static final String[] lookupStrings;
}
