package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Paintables.BinGrid;

/** Scans the input trace table into the provided BinGrid accumulator. */
public class PaintableTraceTable extends TraceTableScanner
{
    protected BinGrid paintable;

    /**
     * Initialize with the paintable that receives each row.
     *
     * @param paintable          Paintable receiving the row values.
     */
    public PaintableTraceTable(BinGrid paintable)
    {
        try
        {
            this.paintable = paintable;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /** Finishes the paintable after the table scan. */
    @Override
    public void finish() throws Exception
    {
        try
        {
            paintable.compactBins();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /** Passes the current row's values to the paintable, skipping negative amplitudes. */
    @Override
    public void processRow() throws Exception
    {
        try
        {
            if (amplitudeValue < 0.0f) return;
            paintable.accumulate(midX, midY, shotId, receiverId, amplitudeValue, (float)offset);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

}
