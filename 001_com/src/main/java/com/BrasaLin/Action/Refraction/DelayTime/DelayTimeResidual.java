/*
 * Computes per-trace delay-time residuals and feeds them to the data sources' delay computation.
 * execute activates the sources and makes a clamped number of passes. Each pass reinitializes the
 * models, scans every usable trace row, corrects its traveltime, subtracts the modeled source and
 * receiver times, and hands the residual with bin coordinates to computeDelay. After the scan it
 * sets a range, optionally a damping option, and calls finish for each source. The trace table and
 * models are shared with the inversion action through the DelayTimeRunData singleton.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;
import com.BrasaLin.Refraction.DelayTime.DataSources;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Action to calculate travel time residuals using the delay-time method.
 */
public class DelayTimeResidual extends ActionBase
{
    /** Use smoothing */
    public boolean useSmoothing = true;

    /** Trace table, grid and models of the run */
    protected DelayTimeRunData runData = DelayTimeRunData.getInstance();

    /** Number of passes */
    public int passCount = 1;

    /** Apply damping */
    public boolean useDamping = false;

    /** Damping scale factor */
    public double scaleFactor = 2.0;

    /** Use offset */
    public boolean useOffset = false;

    /** Time limit */
    public double timeLimit = 30.0;

    /** Maximum offset */
    public double maxOffset = 30000.0;

    /**
     * Initializes a new instance
     */
    public DelayTimeResidual()
    {
        // The name comes from the string table, and the remaining flags match those set by the
        // inversion action.
        actionName = stringTable[4];
        paused = true;
        limit = 512;
        visible = true;
        modal = false;
        busy = true;
    }

    /**
     * Runs the action
     */
    @SuppressWarnings("unused")
    @Override
    public boolean execute(IProgressMonitor progress)
    {
        try
        {
            // Boilerplate
            final RefractionContext context = RefractionContext.getInstance();
            final TraceTable_Huge tt = runData.traceTable;
            final DataSources sources = context.getSources();
            // Unlike the inversion, this action leaves the sources active so computeDelay can
            // collect rays.
            sources.setActive(true);

            // Get thread count
            int threads = parameters.int_get(stringTable[2], 2);
            // The pass count defaults to 2 and is clamped to 1..5, so 0 gives 1 and 8 gives 5.
            threads = Math.max(threads, 1);
            threads = Math.min(threads, 5);

            // Initialize progress bar
            double total = 1.0 * threads * tt.rowCount();
            // Progress counts one step per row per pass, matching the total of passes times rows.
            double done = 0;

            // Begin inversion
            for (int t = 1; t <= threads; t++)
            {
                // Select each source
                for (int source = 1; source <= runData.sourceCount; source++)
                {
                    // Each source index is set in turn and none is used inside the loop, so the
                    // last one set, runData.sourceCount, stays selected whenever that count is at
                    // least 1.
                    sources.setSourceIndex(source);
                }

                // Initialize accumulation grids
                double sumDelay = 0;
                // The tiny starting fold keeps the progress mean at 0 rather than NaN before any
                // row contributes.
                double sumFold = 1E-10;
                DelayTimeMethods.DelayTimeMode mode = context.createMode();
                // Mode and initial values are recreated each pass, as in the inversion, before
                // modeled times are read.
                runData.sourceModel.setMode(mode);
                runData.sourceModel.setInitial(context.createInitial());
                runData.receiverModel.setInitial(context.createInitial());

                // Loop through trace table
                for (long row = 0; row < tt.rowCount(); row++)
                {
                    // Update progress
                    done++;

                    // Gather input values
                    float traveltime = tt.getFloat(row, runData.traveltime);
                    int sourceIndex = tt.getInt(row, runData.sourceIndex);
                    // The row filter is the same as the inversion's: valid flag 0, source index
                    // 1..sourceCount, and traveltime in [0.1, 4000).
                    int valid = tt.getInt(row, runData.validFlag);

                    // Check constraints
                    if (valid == 0 && sourceIndex >= 1 && sourceIndex <= runData.sourceCount
                            && traveltime < 4000 && traveltime >= 0.1f)
                    {
                        // Gather bin indices
                        int sourceBin = tt.getInt(row, runData.sourceBin);
                        int receiverBin = tt.getInt(row, runData.receiverBin);
                        // Bin coordinates come from the models' binX and binY arrays, indexed by
                        // the row's bin numbers.
                        double sourceX = runData.sourceModel.binX[sourceBin];
                        double sourceY = runData.sourceModel.binY[sourceBin];
                        double receiverX = runData.receiverModel.binX[receiverBin];
                        double receiverY = runData.receiverModel.binY[receiverBin];

                        // Get modeled source and receiver times
                        double distance1 = 0;
                        // getTime gets zero and two false flags here, whereas the inversion passes
                        // elevation and its global smoothing and taper flags.
                        boolean useMean = false;
                        boolean foo = false;
                        float sourceTime = runData.sourceModel.getTime(sourceIndex, sourceBin, distance1, useMean, foo);
                        // Negative modeled times are clamped to zero before the residual is
                        // formed.
                        sourceTime = Math.max(sourceTime, 0);
                        float receiverTime = runData.receiverModel.getTime(sourceIndex, receiverBin, distance1, useMean, foo);
                        receiverTime = Math.max(receiverTime, 0);
                        float bulkA = runData.sourceModel.correctionA[sourceBin][sourceIndex];
                        float bulkS = runData.sourceModel.correctionB[sourceBin][sourceIndex];
                        float bulkR = runData.receiverModel.correctionB[receiverBin][sourceIndex];

                        // Compute residual traveltime
                        traveltime = traveltime + bulkA + bulkS + bulkR;
                        // The residual is the bulk-corrected time minus both modeled times; 300 +
                        // 5 - 100 - 120 gives 85.
                        float residual = traveltime - sourceTime - receiverTime;

                        // Add ray to computation
                        float errran = sources.computeDelay(sourceIndex, sourceX, sourceY, receiverX, receiverY, residual, 50);
                        // computeDelay takes the residual, both coordinate pairs and the constant
                        // 50, and its return value is summed for the progress mean.
                        sumFold += 1.0;
                        sumDelay += errran;
                    }

                    // Update progress
                    if (row % 50000 == 0)
                    {
                        // Progress is reported at row 0 and then every 50000 rows.
                        float delay = (float) (sumDelay / sumFold);
                        String text = String.format(stringTable[0], row, tt.rowCount(), delay);
                        progress.setMessage_Level2(text);
                        double p = 100.0 * done / total;
                        progress.setPercentDone(p);
                    }
                }

                // Extract results
                for (int source = 1; source <= runData.sourceCount; source++)
                {
                    // After each scan, every source gets setRange(source, 40, 20), then an
                    // optional damping value, then a finish call.
                    sources.setRange(source, 40, 20);

                    if (useDamping)
                    {
                        double value = scaleFactor;
                        // Damping writes scaleFactor into the source's named option before finish
                        // runs.
                        sources.getOption(source, stringTable[1]).setValue(value);
                    }

                    // finish is called once per source within each pass, not once per pass.
                    sources.finish();
                }
            }

            // Write history entry
            History history = context.getSources().getHistory();
            // A single timestamped history entry is written and saved only after all passes
            // complete.
            history.addWithTime(stringTable[3]);
            history.save();

            return true;
        }
        catch (Exception ex)
        {
            // Failures are logged, the message is kept as the failure reason, and the method
            // returns false.
            ExceptionMonitor.add(ex);
            failureReason = ex.getMessage();
            failed = true;
            return false;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="String Table">
    private static final String[] stringTable;
    static
    {
        // The five-entry table uses the same chunk decoding as the inversion action, but with keys
        // 29 and then 12 and different masks.
        String[] values = new String[5];
        java.util.Arrays.fill(values, "");
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '"';
        int position = -1;
        outer:
        while (length > 0)
        {
            int key = 29;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true)
            {
                // Decode the current chunk
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 9;
                            break;
                        case 1:
                            mask = 47;
                            break;
                        case 2:
                            mask = 115;
                            break;
                        case 3:
                            mask = 14;
                            break;
                        case 4:
                            mask = 10;
                            break;
                        case 5:
                            mask = 47;
                            break;
                        default:
                            mask = 116;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                // Each decoded chunk is interned and stored in the next slot.
                String decoded = new String(chars).intern();
                // Mode -1 loads the second segment when the first runs out; mode 0 ends decoding
                // when the second runs out.
                switch (mode)
                {
                    case 0:
                        values[count++] = decoded;
                        if ((position += chunkLength) < length)
                        {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        values[count++] = decoded;
                        if ((position += chunkLength) < length)
                        {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = ""
                                .length();
                        chunkLength = '+';
                        position = -1;
                        break;
                }
                key = 12;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                mode = 0;
            }
        }
        stringTable = values;
    }
    // </editor-fold>
}
