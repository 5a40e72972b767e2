/*
 * Runs an iterative delay-time inversion over the shared trace table and updates the source and
 * receiver speed models. The constructor sets default parameters and per-source control-point
 * tables. execute makes a clamped number of passes. Each pass scans every row, adds weighted speed
 * corrections into the two models' per-bin sums, then for each source grids, smooths, optionally
 * tapers and constrains those corrections and applies them back. The mean misfit of one pass sets
 * the weighting scale of the next, and the models, grid and trace table come from the
 * DelayTimeRunData singleton, so their state persists across passes.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.DelayTime.DataSources;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.Hashtable;

/**
 * Action to perform delay-time inversion
 */
public class DelayTimeInversion extends ActionBase
{
    /** Use smoothing */
    public boolean useSmoothing = true;

    /** Trace table, grid and models of the run */
    protected DelayTimeRunData runData = DelayTimeRunData.getInstance();

    /** Number of smoothing passes */
    public int smoothingPasses;

    /** Maximum distance */
    public double maxDistance;

    /** Smoothing width */
    public float smoothingWidth;

    /** Use Taper */
    public boolean useTaper;

    /** Taper width */
    public double taperWidth;

    /** Use fixed speed */
    public boolean useFixedSpeed;

    /** Fixed speed */
    public double fixedSpeed;

    /**
     * Enabled flag for each source
     */
    public Hashtable<Integer, Boolean> enabledByIndex;

    /**
     * Value for each source
     */
    public Hashtable<Integer, Double> valueByIndex;

    /**
     * Limit value for each source
     */
    public Hashtable<Integer, Double> limitByIndex;

    /**
     * Initializes a new instance
     */
    public DelayTimeInversion()
    {
        super();

        // Initialize properties
        smoothingPasses = 1;
        // maxDistance only sets the non-smoothing pass count in execute; with a crossline bin size
        // of 9.9 the step is 10.0, so 1000 gives 100 passes.
        maxDistance = 1000;
        smoothingWidth = 15;
        useTaper = false;
        taperWidth = 2;
        useFixedSpeed = false;
        fixedSpeed = 200;

        // Initialize hash tables
        enabledByIndex = new Hashtable<Integer, Boolean>();
        valueByIndex = new Hashtable<Integer, Double>();
        limitByIndex = new Hashtable<Integer, Double>();

        // Initialize action properties
        actionName = stringTable[6];
        paused = true;
        limit = 512;
        visible = true;
        modal = false;
        busy = true;

        // Initialize per source per hashtable properties
        for (int source = 1; source < 10; source++)
        {
            // Only keys 1 to 9 are filled, yet execute unboxes enabledByIndex.get(source) for
            // every source up to runData.sourceCount, so a larger count raises a
            // NullPointerException that the catch block turns into a failed result.
            enabledByIndex.put(source, false);
            // Value and limit are read only for sources whose enabled flag is true, where they
            // become the grid control point.
            valueByIndex.put(source, 11.0);
            limitByIndex.put(source, 111111.0);
        }
    }

    /**
     * Runs the action
     */
    @SuppressWarnings("Unreachable")
    @Override
    public boolean execute(IProgressMonitor progress)
    {
        try
        {
            // Boilerplate
            final RefractionContext context = RefractionContext.getInstance();
            final TraceTable_Huge tt = runData.traceTable;
            final DataSources owner = context.getSources();
            // Sources are deactivated for the run, and nothing in this action reactivates them.
            owner.setActive(false);

            // Get action parameters
            boolean globalSmoothing = parameters.bool_get(stringTable[0], false);
            // Both global flags default to false and are passed unchanged to every getTime call in
            // the scan.
            boolean globalTaper = parameters.bool_get(stringTable[4], false);

            // Get thread count
            int threads = parameters.int_get(stringTable[3], 6);
            // The thread count is really the number of inversion passes, defaulting to 6 and
            // clamped to 3..10, so a request of 1 gives 3 and 12 gives 10.
            threads = Math.max(threads, 3);
            threads = Math.min(threads, 10);

            // Numeric variables
            float meanError = 0;
            float globalError = 100;
            // done grows by one per row per pass, so dividing by passes times rows makes the
            // percentage reach 100 only at the end of the last pass.
            double total = 1.0 * threads * tt.rowCount();
            double done = 0;

            // Set passes from max distance
            double offsetStep = 0.1 + runData.grid.crosslineBinSize();
            // Adding 0.1 to the bin size keeps the divisor positive; with a zero bin size, 1000 /
            // 0.1 = 10000 is clamped to 300.
            smoothingPasses = (int) (maxDistance / offsetStep);
            smoothingPasses = Math.max(smoothingPasses, 1);
            smoothingPasses = Math.min(smoothingPasses, 300);

            // Both models stay disabled while the inversion runs, and each pass disables them
            // again before scanning.
            runData.receiverModel.setEnabled(false);
            runData.sourceModel.setEnabled(false);

            // Loop through inversion passes
            for (int thread = 1; thread <= threads; thread++)
            {
                // Initialize accumulation grids
                DelayTimeMethods.DelayTimeMode mode = context.createMode();
                // Every pass starts from a fresh mode and fresh initial values for both models
                // before accumulating.
                runData.sourceModel.setMode(mode);
                runData.sourceModel.setInitial(context.createInitial());
                runData.receiverModel.setInitial(context.createInitial());

                // Report pass
                String format = stringTable[1];
                String text = String.format(format, thread, threads);
                progress.setMessage_Level1(text);

                // Initialize error sums
                double sumDelay = 0;
                // The tiny starting fold keeps sumDelay / sumFold at 0 rather than NaN when no row
                // passes the filter.
                double sumFold = 1E-10;
                runData.receiverModel.setEnabled(false);
                runData.sourceModel.setEnabled(false);
                // A fixed speed overrides the error scale at the start of every pass, replacing
                // the value derived from the previous pass.
                if (useFixedSpeed)
                {
                    globalError = (float) fixedSpeed;
                }

                // Loop through trace table
                for (long row = 0; row < tt.rowCount(); row++)
                {
                    // Update progress
                    done++;

                    // Gather input values
                    float distance = tt.getFloat(row, runData.distance);
                    float elevation = tt.getFloat(row, runData.elevation);
                    float traveltime = tt.getFloat(row, runData.traveltime);
                    int sourceIndex = tt.getInt(row, runData.sourceIndex);
                    // A row is used only when its valid flag is 0, its source index lies in
                    // 1..sourceCount, and its traveltime is at least 0.1 and below 4000.
                    int valid = tt.getInt(row, runData.validFlag);

                    // Check constraints
                    if (valid == 0 && sourceIndex >= 1 && sourceIndex <= runData.sourceCount
                            && traveltime < 4000 && traveltime >= 0.1f)
                    {
                        // Gather bin indices
                        int sourceBin = tt.getInt(row, runData.sourceBin);
                        int receiverBin = tt.getInt(row, runData.receiverBin);

                        // Get modeled source and receiver speeds
                        float src = runData.sourceModel.getSpeed(sourceIndex, sourceBin);
                        float rec = runData.receiverModel.getSpeed(sourceIndex, receiverBin);
                        // The apparent speed is the mean of the two modeled speeds; distance 500
                        // at speed 2000 gives an offset time of 1000 * 500 / 2000 = 250.
                        float apparentSpeed = 0.5f * (src + rec);
                        float offsetTime = 1000 * distance / apparentSpeed;

                        // Get modeled source and receiver times
                        float sourceTime = runData.sourceModel.getTime(sourceIndex, sourceBin, elevation, globalSmoothing, globalTaper);
                        // Negative modeled times are clamped to zero so they cannot raise the
                        // residual.
                        sourceTime = Math.max(sourceTime, 0);
                        float receiverTime = runData.receiverModel.getTime(sourceIndex, receiverBin, elevation, globalSmoothing, globalTaper);
                        receiverTime = Math.max(receiverTime, 0);
                        // The source model supplies two bulk corrections and the receiver model
                        // one, all indexed by bin then source, and they are added to the observed
                        // time.
                        float bulkA = runData.sourceModel.correctionA[sourceBin][sourceIndex];
                        float bulkS = runData.sourceModel.correctionB[sourceBin][sourceIndex];
                        float bulkR = runData.receiverModel.correctionB[receiverBin][sourceIndex];

                        // Compute residual traveltime
                        traveltime = traveltime + bulkA + bulkS + bulkR;
                        // The misfit compares the corrected time with source, receiver and offset
                        // times together, and it is always non-negative.
                        float misfit = Math.abs(traveltime - receiverTime - sourceTime - offsetTime);
                        // The weight is (E / (E + misfit)) squared: with E = 100, a misfit of 0
                        // gives 1 and a misfit of 100 gives 0.25.
                        float weight = globalError / (globalError + misfit);
                        weight = weight * weight;
                        // Only residuals above 20 update the models, and smaller ones still count
                        // in the pass error sums.
                        float residual = traveltime - sourceTime - receiverTime;

                        // Add corrections to accumulation grids
                        if (residual > 20)
                        {
                            // Compute ray tube speed
                            float denominator = residual;
                            // With distance 500 and residual 250, the ray tube speed term is 2000
                            // * 500 / 250 = 4000.
                            float rayTubeSpeed2000 = 2000f * distance / denominator;

                            // Compute source and receiver corrections
                            float sourceCorrection = rayTubeSpeed2000 - rec - src;
                            // Each speed moves 20 percent of the gap between the ray tube term and
                            // the sum of both speeds; src = rec = 1500 and 4000 give 1500 + 0.2 *
                            // 1000 = 1700.
                            sourceCorrection = src + 0.2f * sourceCorrection;
                            float receiverCorrection = rayTubeSpeed2000 - src - rec;
                            receiverCorrection = rec + 0.2f * receiverCorrection;

                            // Accumulate source
                            runData.sourceModel.sumWeighted[sourceBin][sourceIndex] += weight * sourceCorrection;
                            // Sums hold the weighted correction and the total weight per bin and
                            // source, with unweighted misfit and hit counts beside them for the
                            // later gridding.
                            runData.sourceModel.sumWeight[sourceBin][sourceIndex] += weight;
                            runData.sourceModel.sumDelay[sourceBin][sourceIndex] += misfit;
                            runData.sourceModel.count[sourceBin][sourceIndex] += 1;

                            // Accumulate receiver
                            runData.receiverModel.sumWeighted[receiverBin][sourceIndex] += weight * receiverCorrection;
                            runData.receiverModel.sumWeight[receiverBin][sourceIndex] += weight;
                            runData.receiverModel.sumDelay[receiverBin][sourceIndex] += misfit;
                            runData.receiverModel.count[receiverBin][sourceIndex] += 1;
                        }

                        // Accumulate errors
                        sumDelay += misfit;
                        // Error sums cover every row that passed the filter, and they feed both
                        // the progress mean and the next pass's error scale.
                        sumFold += 1.0;
                    }

                    // Update progress
                    if (row % 50000 == 0)
                    {
                        // Progress is reported at row 0 and then every 50000 rows, showing the
                        // running mean misfit of this pass.
                        String format1 = stringTable[5];
                        float mean = (float) (sumDelay / sumFold);
                        String text1 = String.format(format1, row, tt.rowCount(), mean);
                        progress.setMessage_Level2(text1);
                        double done2 = 100.0 * done / total;
                        progress.setPercentDone(done2);
                    }
                }

                // Reset models for this pass
                runData.sourceModel.reset(thread);
                // Both models are reset with the 1-based pass number after the scan and before the
                // per-source gridding reads their sums.
                runData.receiverModel.reset(thread);

                // Grid and apply results for each source
                for (int source = 1; source <= runData.sourceCount; source++)
                {
                    // Fill the grid from the accumulated models
                    Grid grid = runData.grid;
                    // The single shared grid is reset and cleared for each source, so nothing from
                    // the previous source carries over.
                    grid.reset();
                    grid.clear();
                    runData.sourceModel.accumulate(grid, source);
                    runData.receiverModel.accumulate(grid, source);

                    // With smoothing on, the grid uses kind 5 with a fixed 4 passes; otherwise it
                    // uses kind 1 with the pass count derived from maxDistance.
                    if (useSmoothing)
                    {
                        grid.setKind(5);
                        grid.setSmoothing(smoothingWidth);
                        grid.setPasses(4);
                    }
                    else
                    {
                        grid.setKind(1);
                        grid.setSmoothing(smoothingWidth);
                        grid.setPasses(smoothingPasses);
                    }

                    // Taper the grid
                    if (useTaper)
                    {
                        // The taper uses taperWidth only when enabled; otherwise no taper call is
                        // made for this grid.
                        grid.setTaper(taperWidth);
                    }

                    // Add control point
                    if (enabledByIndex.get(source))
                    {
                        // An enabled source adds one control point built from its value and limit,
                        // narrowed to float.
                        double v = valueByIndex.get(source);
                        double t = limitByIndex.get(source);
                        grid.addPoint((float) v, (float) t, PolygonUsage.NotUsed, null);
                    }

                    // Apply grided corrections to the run data
                    runData.sourceModel.apply(grid, source);
                    // The same gridded result is applied to the source model on the line above and
                    // to the receiver model here, per source.
                    runData.receiverModel.apply(grid, source);
                }

                // Finish pass
                runData.sourceModel.finishPass();
                runData.receiverModel.finishPass();

                // Configure error gauges for next pass
                meanError = (float) (sumDelay / sumFold);
                // The next pass's scale is three times the mean misfit, clamped to 10..150, so a
                // mean of 20 gives 60, 2 gives 10 and 80 gives 150.
                globalError = 3 * meanError;
                globalError = Math.max(globalError, 10);
                globalError = Math.min(globalError, 150);
            }

            // Set model flags
            runData.sourceModel.finalized = true;
            // Flags are set only after all passes succeed, and an exception earlier leaves them
            // unchanged.
            runData.receiverModel.finalized = true;
            runData.sourceModel.dirtyU = true;
            runData.receiverModel.dirtyU = true;
            runData.sourceModel.dirtyV = true;
            runData.receiverModel.dirtyV = true;

            // Create history entry
            History history = context.getSources().getHistory();
            // The history records a timestamped entry, maxDistance, and the mean misfit of the
            // last pass, then saves.
            history.addWithTime(stringTable[7]);
            history.add(stringTable[8] + Double.toString(maxDistance));
            history.add(String.format(stringTable[2], meanError));
            history.save();

            return true;
        }
        catch (Exception ex)
        {
            // Failures are logged and the message is kept as the failure reason; updates from
            // completed passes remain in the shared models.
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
        // The nine-entry table is filled by XOR-decoding chunks of encoded text, where each
        // chunk's length comes from the character just before it.
        String[] values = new String[9];
        java.util.Arrays.fill(values, "");
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0011';
        int position = -1;
        outer:
        while (length > 0)
        {
            // The first segment uses key 89; each character is XORed with the key combined with
            // one of seven masks chosen by index modulo 7.
            int key = 89;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            // Mode -1 marks the first encoded segment; when it runs out, the code switches to a
            // second segment with key 15 and mode 0.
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
                            mask = 92;
                            break;
                        case 1:
                            mask = 70;
                            break;
                        case 2:
                            mask = 91;
                            break;
                        case 3:
                            mask = 121;
                            break;
                        case 4:
                            mask = 10;
                            break;
                        case 5:
                            mask = 47;
                            break;
                        default:
                            mask = 42;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                // Decoded entries are interned before being stored in the next free slot.
                String decoded = new String(chars).intern();
                // In mode -1, exhausting the text loads the second segment and resets the
                // position; in mode 0, exhausting it ends the outer loop.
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
                        chunkLength = '3';
                        position = -1;
                        break;
                }
                key = 15;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                mode = 0;
            }
        }
        // Slots the decoding never reached keep the fill value set at the start.
        stringTable = values;
    }
    // </editor-fold>
}
