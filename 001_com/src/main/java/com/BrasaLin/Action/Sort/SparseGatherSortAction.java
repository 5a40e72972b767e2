package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

public class SparseGatherSortAction extends ActionBase
{
// Instance fields
    public double sortInterval = 5000;
    public double sortStride = 200;
    public double minOffset = 0;
    public double maxOffset = 20000;
    
    private static final String[] strings;
    static
    {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // Encoded block of length-prefixed entries; the first entry's length is given here
        String encoded = "";
        int length = '\u000e';
        int position = 0;
        while (encoded.length() > 0)
        {
            decoded[count++] = decodeString(encoded.substring(position, position + length));
            position += length;
            if (position >= encoded.length())
            {
                break;
            }
            length = encoded.charAt(position);
            position++;
        }
        strings = decoded;
    }

    private static String decodeString(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 7)
            {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 30;
                    break;
                case 4:
                    key = 87;
                    break;
                case 5:
                    key = 12;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (127 ^ key));
        }
        return new String(chars).intern();
    }
    
    public SparseGatherSortAction()
    {
        this.busy = true;
        this.actionName = strings[1];
        this.paused = false;
        this.limit = 512;
    }
    
    @Override
    protected void onParametersLoaded() {}

// Overriden methods
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        // Prepare data buffer for activity
        Ensemble e = null;
        try
        {
            maxOffset = Math.max(maxOffset, minOffset + 1000);
        
            // Prepare the ensemble buffer and the gather manager
            e = new Ensemble();
            long row = 0;
            RefractionContext context = RefractionContext.getInstance();
            ITraceTable iJtt = context.getTraceSource().traceTable();
            long rows = iJtt.rowCount();
            SparseCmpGatherManager gather = context.getGatherManager();
            gather.prepare(this.sortInterval, this.sortStride);
            gather.minOffset = minOffset;
            gather.maxOffset = maxOffset;
            context.beginTraceAccess();
            
            // Scan through all rows to create a basic sparse grid         
            while (row < rows && !this.cancelRequested)
            {
                // Update progress
                this.percentDone = (double)  100 * row / rows;
                monitor.setPercentDone(this.percentDone);
                monitor.setMessage_Level1(String.format(strings[0], row, rows));
                
                // Read the next block of traces and add them to the gather
                context.readTraces(e, row, 1000, true);
                gather.append(e);
                row += 1000;
            }
            
            // Finish
            gather.finishAppending();
            context.endTraceAccess();
            
        
            // This was cancelled, thus don't save the section
            if (this.cancelRequested) return true;
            
            // Save the current section
            iJtt.saveCurrentSection();
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            this.failureReason = ex.getMessage();
            this.failed = true;
            RefractionContext.getInstance().endTraceAccess();
            return false;
        }
    }
}
