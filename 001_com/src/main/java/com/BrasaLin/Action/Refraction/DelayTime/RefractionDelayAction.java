/*
 * Runs an iterative delay-time refraction statics solution over a large trace table. Each pass
 * reads every pick, compares its time with the modeled source and receiver delays plus offset
 * travel time, and adds weighted residual sums per bin and layer into the source and receiver
 * models. After each pass both models are solved, pushed through the shared grid one layer at a
 * time, and read back. The weighting threshold is then re-derived from the pass's mean error. All
 * run state lives in the DelayTimeRunData singleton, so its table, grid, column indices and models
 * must be ready before execute runs.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.Hashtable;

/**
 * Public fields hold the tunable settings read by execute; the polygon tables are keyed by layer
 * number.
 */
public class RefractionDelayAction extends ActionBase
{

    /**
     * When true, each layer's bin count comes from its layer width and the grid gets two inline
     * bins; otherwise binCount is used with one inline bin.
     */
    public boolean    useInlineBins = true;
    /**
     * Recomputed from maxOffset at the start of execute, so any value set beforehand is
     * overwritten.
     */
    public int        binCount = 1;
    /**
     * Divided by the crossline bin size to give binCount; e.g. 1000 over a bin size of 25 gives
     * 1000/25.1 = 39.8, truncated to 39.
     */
    public double     maxOffset = 1000.0;
    public float      maxAngle = 30;
    public boolean    useFixedThreshold = false;
    /**
     * When useFixedThreshold is set, this replaces the threshold at the start of every pass;
     * otherwise the first pass uses 100 and later passes use a value derived from the previous
     * pass's mean error.
     */
    public double     fixedThreshold = 200;
    public Hashtable<Integer,Boolean> polygonEnabled = new Hashtable<Integer,Boolean> ();
    public Hashtable<Integer, Double> polygonX = new Hashtable<Integer,Double> ();
    public Hashtable<Integer, Double> polygonY = new Hashtable<Integer,Double> ();
    /**
     * Filled by the static initializer; execute indexes it for the action name, parameter keys,
     * progress formats and history lines.
     */
    private static final String[] messages;
    // trace table, grid and models of the run
    protected DelayTimeRunData monitor = DelayTimeRunData.getInstance();

    
    /**
     * Seeds layers 1 through 9 with polygons off. Execute unboxes polygonEnabled for every layer
     * up to layerCount, so each of those layers needs a key.
     */
    public RefractionDelayAction ()
    {
        int i;
        
        busy = true;
        actionName = messages [3];
        paused = true;
        limit = 512;
        enabled = false;
        visible = true;
        
        for (i=1; i<10; i++)
        {
            polygonEnabled.put (i, false);
            polygonX.put (i, 11.0);
            polygonY.put (i, 111111.0);
        }
    }
    
    @Override
    public boolean execute (IProgressMonitor progress)
    {
        try
        {
            final RefractionContext ctx = RefractionContext.getInstance ();
            final TraceTable_Huge th = monitor.traceTable;

            // The pass count defaults to 1 when the parameter is absent and is clamped to the
            // range 1 to 10.
            int iters = parameters.int_get (messages [6], 1);
            iters = Math.max (iters, 1);
            iters = Math.min (iters, 10);
            
            boolean smooth = parameters.bool_get (messages [1], false);
            boolean irleac = parameters.bool_get (messages [7], false);
            parameters.bool_get (messages [0], false);
            
            
            // Adding 0.1 keeps the divisor above zero when the bin size is zero; the result is
            // clamped to 1 to 300.
            binCount = (int) (maxOffset / (0.1 + monitor.grid.crosslineBinSize()));
            binCount = Math.max (binCount, 1);
            binCount = Math.min (binCount, 300);
            
            
            final float maxpane = 20.0f;
            final float minpane = 5.0f;
            final float paninc  = (maxpane - minpane) / (1 - iters);
            float pane = maxpane - paninc;

            double scl;
            double rows;
            double delta;
            double error = 0.0;
            
            float threshold = 100;
            float file_err = 0;
             
            float err, fix;
            long j;
            int si;
            int liter;
            DelayTimeMethods.DelayTimeMode mode;
            
            
            // scl counts rows over all passes, and rows is never reset, so progress rises across
            // passes; e.g. with 2 passes of 100000 rows, row 50000 of pass 2 gives 150001/200000 =
            // 75%.
            scl = 1.0 * iters * th.rowCount ();
            rows = 0.0;
            
            
            monitor.receiver.setActive (false);
            monitor.source.setActive (false);

            
            for (liter=1; liter <= iters; liter++)
            {
                
                
                // Mode and options are re-read from the context each pass, so changes made between
                // passes take effect.
                mode = ctx.getDelayTimeMode ();
                
                monitor.source.setMode (mode);
                monitor.source.setOptions (ctx.getOptions ());
                monitor.receiver.setOptions (ctx.getOptions ());
                
                
                progress.setMessage_Level1 (String.format (
                    messages [2],
                    liter,
                    iters));


                
                // delta starts at 1e-10 rather than 0, so error/delta stays finite when no pick
                // qualifies.
                error = 0.0;
                
                delta = 1e-10;

                
                monitor.receiver.setActive (false);
                monitor.source.setActive (false);
                
                if (useFixedThreshold)
                    threshold = (float) fixedThreshold;

                for (j=0; j<th.rowCount(); j++)
                {
                    rows ++;

                    float fc, sc, rc;
                    int gn;
                    int tfold;

                    // Holds offset, position and pick time, followed by layer number and a fold
                    // flag.
                    fc  = th.getFloat (j, monitor.offsetColumn);
                    sc  = th.getFloat (j, monitor.positionColumn);
                    rc  = th.getFloat (j, monitor.pickTimeColumn);
                    gn  = th.getInt (j, monitor.layerColumn);
                    tfold = th.getInt (j, monitor.foldColumn);
                                

                    // only unflagged picks of a known layer inside the time window are used
                    if  (
                            (tfold == 0)
                            && (gn >= 1) && (gn <= monitor.layerCount)
                            && (rc < 6000)
                            && (rc >= 1)
                        )
                    {

                        // These bin indices address the first dimension of each model's per-bin
                        // arrays, and the layer number addresses the second.
                        int ggxb = th.getInt (j, monitor.sourceBinColumn);
                        int ssxb = th.getInt (j, monitor.receiverBinColumn);

                        // The velocity used is the mean of the source-side and receiver-side
                        // velocities for this layer.
                        float pickvel = monitor.source.getVelocity (
                            gn,
                            ggxb);
                                
                        pickvel  += monitor.receiver.getVelocity (
                            gn,
                            ssxb);
                
                        pickvel *= 0.5f;

                        // Offset travel time; e.g. an offset of 2000 at velocity 2000 gives 1000.
                        float xavgSrc = 1000.0f*fc / pickvel;

                        float pupSrc = monitor.source.getDelay (
                                gn, 
                                ggxb,
                                sc,
                                smooth,
                                irleac);
                        
                        // Negative modeled delays are clipped to zero before they enter the error.
                        pupSrc = Math.max (pupSrc, 0.0f);
                       
                        float pupRec = monitor.receiver.getDelay (
                                gn,
                                ssxb,
                                sc,
                                smooth,
                                irleac);
                        
                        pupRec = Math.max (pupRec, 0.0f);
                        
                        // Statics are added to the pick time before it is compared with the model.
                        float statSrc = monitor.source.statics [ggxb][gn];
                        float statSrcApply = monitor.source.appliedStatics [ggxb][gn];
                        float statRecApply = monitor.receiver.appliedStatics [ssxb][gn]; 

                        rc = rc + statSrc;
                        rc = rc + statSrcApply;
                        rc = rc + statRecApply;

                        
                        /*
                         *  Error 
                         */
                        
                        err  = Math.abs (rc - pupRec - pupSrc - xavgSrc);
            
                        
                        /*
                         *  Regularization
                         */
                   
                        fix  = threshold / (threshold + err);
                        // The weight is (threshold/(threshold+err)) squared: err 0 gives 1, err
                        // equal to threshold gives 0.25, and err three times threshold gives 1/16.
                        fix *= fix;

                        // Only picks whose time minus both delays exceeds 20 feed the sums; dr is
                        // the residual scaled by 0.001, e.g. 1000 against 990 gives 0.01.
                        float offMinusPick;
                        
                        
                        offMinusPick = (rc - pupSrc - pupRec);
                        if (offMinusPick > 20)
                        {
                            float dr;
                            dr = xavgSrc - offMinusPick;
                            dr *= 0.001f;
                            
                            // These accumulate weighted sums of residual, offset times residual,
                            // offset squared, offset and weight; error and pick count are
                            // accumulated without weights.
                            monitor.source.residualSum [ggxb][gn] += fix*dr;
                            monitor.source.offsetResidualSum [ggxb][gn] += fix*fc*dr;
                            monitor.source.offsetSquareSum [ggxb][gn] += fix*fc*fc;
                            monitor.source.offsetSum [ggxb][gn] += fix*fc;
                            monitor.source.weightSum [ggxb][gn] += fix;
                            monitor.source.errorSum [ggxb][gn] += err;
                            monitor.source.pickCount [ggxb][gn] += 1;
                            
                       
                            // The same pick is added to the receiver bin as well, so each pick
                            // informs both ends of its ray.
                            monitor.receiver.residualSum [ssxb][gn] += fix*dr;
                            monitor.receiver.offsetResidualSum [ssxb][gn] += fix*fc*dr;
                            monitor.receiver.offsetSquareSum [ssxb][gn] += fix*fc*fc;
                            monitor.receiver.offsetSum [ssxb][gn] += fix*fc;
                            monitor.receiver.weightSum [ssxb][gn] += fix;
                            monitor.receiver.errorSum [ssxb][gn] += err;
                            monitor.receiver.pickCount [ssxb][gn] += 1;
                        }

                        // Every qualifying pick counts toward the mean error, even one that
                        // skipped the sums.
                        error += err;
                        delta++;
                    }

                    // Progress is reported every 50000 rows, starting at row 0.
                    if (j % 50000 == 0)
                    {
                        String message = String.format (
                            messages [5],
                            j,
                            th.rowCount(),
                            (float) (error / delta));

                        progress.setMessage_Level2 (message);
                        progress.setPercentDone ((100.0) * rows / scl);
                    }
                }

                // Both models are solved only after every row of the pass has been accumulated.
                monitor.source.solve ();
                monitor.receiver.solve ();
                
                
                // The single shared grid is reused for each layer from 1 to layerCount.
                for (si=1; si <= monitor.layerCount; si++)
                {  
                    
                    
                    Grid gt = monitor.grid;
                    
                    // Resetting and clearing first keeps the previous layer's values out of this
                    // one.
                    gt.reset ();
                    gt.clear ();
                    
                    monitor.source.toGrid (gt, si);
                    monitor.receiver.toGrid (gt, si);

                    
                    int bc = binCount;
                    
                    if (useInlineBins)
                    {
                        // The width-based count is 2 + 2*floor(width/inline bin size), clamped to
                        // 4 to 40; e.g. width 250 with bin size 25 gives 22, and width 10 gives 2,
                        // raised to 4.
                        int inlineBinSize = 
                                2 + 2 * (int) ((monitor.layerWidths [si] / gt.inlineBinSize()));
       
                        inlineBinSize = Math.max (4, inlineBinSize);
                        inlineBinSize = Math.min (40, inlineBinSize);

                        bc = inlineBinSize;
                        gt.setBinCountInline (2);
                    }
                    else
                    {
                        gt.setBinCountInline (1);
                    }
                    

                    // An enabled layer adds its stored point to the grid as an interior.
                    if (polygonEnabled.get (si).booleanValue ())
                    {
                        Double xval = polygonX.get (si);
                        Double yval = polygonY.get (si);

                        gt.addInterior (
                                (float) xval.doubleValue(),
                                (float) yval.doubleValue(),
                                PolygonUsage.NotUsed,
                                null);

                    }

                    
                    gt.setMaxAngle (maxAngle);
                    System.out.println (messages [9] + Integer.toString (bc));
                    gt.setBinCount (bc);
                    
                    // The models read back this layer's values from the grid after the bin
                    // settings are applied.
                    monitor.source.fromGrid (gt, si);
                    monitor.receiver.fromGrid (gt, si);

                }

                /*
                 *  Update File Errors
                 */
                
                file_err = (float) (error / delta);
                // The next pass's threshold is three times the mean error, clamped to 10 to 150: a
                // mean of 20 gives 60, 2 gives 10 and 80 gives 150.
                threshold = 3;
                threshold *= file_err;
                threshold = Math.max (threshold, 10);
                threshold = Math.min (threshold, 150);
                
                // endIteration runs after the grid round trip for every layer.
                monitor.source.endIteration ();
                monitor.receiver.endIteration ();
                
            }
            
            /*
             *  Indicate Data Update
             */
            
            monitor.source.updated = true;
            // Both models are flagged as updated, modified and unsaved only after all passes
            // finish.
            monitor.receiver.updated = true;
            monitor.source.modified = true;
            monitor.receiver.modified = true;
            monitor.source.unsaved = true;
            monitor.receiver.unsaved = true;
               
            // The history records a timestamped entry and the last pass's mean error, then it is
            // saved.
            History h = ctx.getProject ().getHistory ();
            h.addWithTime (messages [8]);
            h.add (String.format (messages [4], file_err));
            h.save ();

            
            return true;
        }
        catch (Exception e)
        {
            // Any exception ends the run, keeps its message in failureReason and returns false.
            ExceptionMonitor.add (e);
            failureReason = e.getMessage ();
            failed = true;
            return false;
        }
    }

    // decodes the packed message table
    static
    {
        // Unused slots start as empty strings rather than null, and the second segment fills the
        // table from the index returned by the first.
        String[] table = new String[10];
        java.util.Arrays.fill(table, "");
        int count = 0;
        count = decodeSegment ("", '\r', 102, table, count);
        decodeSegment ("", '/', 12, table, count);
        messages = table;
    }

    /**
     * Splits packed into runs: the first has length firstLength, and each later run's length is
     * the character that follows the previous run. Each character is XORed with key ^ mask, where
     * the mask cycles through seven values by position in the run. The runs are stored as interned
     * strings from index count on. The method returns the next free index, or count unchanged when
     * packed is empty.
     */
    private static int decodeSegment (String packed, int firstLength, int key, String[] table, int count)
    {
        int pos = -1;
        int len = firstLength;
        while (packed.length() > 0)
        {
            // pos starts at -1 so this increment lands on the first character, and on later loops
            // it steps over the length character.
            pos++;
            char[] chars = packed.substring (pos, pos + len).toCharArray ();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 28;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            table[count++] = new String (chars).intern ();
            pos += len;
            // The segment ends when a run reaches or passes the end of packed.
            if (pos >= packed.length ())
                return count;
            len = packed.charAt (pos);
        }
        return count;
    }

}
