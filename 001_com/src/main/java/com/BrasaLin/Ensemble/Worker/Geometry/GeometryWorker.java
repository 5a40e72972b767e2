/*
 * Estimates a position for an ensemble by trying candidate X/Y coordinates. Each candidate is
 * written into every trace header, the derived header values are recomputed, and the candidate is
 * scored by summing each usable trace's energy entry, weighted by how close the candidate lies to
 * that trace's second coordinate pair. work() runs a six-pass, coarse-to-fine grid search that
 * starts at trace 0's coordinates. It then writes those coordinates back and stores the best
 * point, offset and azimuth on the ensemble. The header indexes chosen in work() are shared with
 * computeScore(), so scoring must only run after work() has set them.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class GeometryWorker extends EnsembleWorker_Base implements IParameterWidgetListener 
{
    /**
     * Private and only read through depthFlag() within this class.
     */
    private static int depthFlagValue = 1;
    public static int depthFlag() { return depthFlagValue; }


    protected Ensemble ensemble = null;
    /**
     * Header entries that each trial overwrites with the candidate X/Y; set in work() from the
     * ensemble type.
     */
    protected int xIndex;
    protected int yIndex;
    /**
     * Header entries holding each trace's fixed coordinates, which computeScore() measures
     * distances from.
     */
    protected int offsetXIndex;
    protected int offsetYIndex;
    /**
     * Trace 0's X/Y before the search, the starting center and the values written back at the end.
     */
    protected double originX;
    protected double originY;
    protected double centerX;
    protected double centerY;
    /**
     * Highest score found so far; it starts as the score at the origin, so a search that finds
     * nothing better leaves the center unchanged.
     */
    protected double bestScore;
    protected double initialScore;
    /**
     * Falloff constant for the distance weight distanceScale / (distanceScale + offset); work()
     * resets it from the unit setting.
     */
    protected double distanceScale = 100;
    protected double gridStep = 1000;
    protected String entryName = STRINGS[8];
    protected float searchRadius = 30F;
    protected double minOffset = 0;
    protected double maxOffset = 3000;

    // Encoded text table, decoded once when the class loads
    private static final String[] STRINGS;

    static
    {
        String[] decoded = new String[29];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int position = -1;
        int key = 36;
        boolean lastPart = false;
        // Each chunk's characters are XORed with the current key combined with one of seven masks
        // chosen by position modulo 7. Each decoded chunk is interned into the next table slot.
        while (packedLength > 0)
        {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int ix = 0; ix < chars.length; ix++)
            {
                int mask;
                switch (ix % 7)
                {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[ix] = (char) (chars[ix] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // The character just after a chunk gives the next chunk's length. When the input runs
            // out, the loop switches once to a second packed string with its own key and chunk
            // length, then stops.
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0017';
            position = -1;
            key = 72;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Fills in the inherited name, category and description; a failure is logged rather than
     * thrown, so construction never fails.
     */
    public GeometryWorker()
    {      
        try
        {
            name = STRINGS[9];
            category = STRINGS[4];
            description = STRINGS[22];
            enabled = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public String uniqueID() {return STRINGS[2];}

    /**
     * work() catches its own exceptions and records them in success, so the catch here only covers
     * anything that escapes it.
     */
    public boolean computeEnsemble(Ensemble inputEnsemble)
    {
        try
        {
            work(inputEnsemble);
            return success;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
    
   public void handleParameterWidgetChanged(Object sender)
   {
       
   }    
   
   @Override
   public void getParametersFromWidget()
   {
       // none
   }
   @Override
   public boolean hasEditorWidget()
    {
        return false;
    }
    /**
     * Always logs and throws, matching hasEditorWidget() returning false.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try {

            throw new Exception(STRINGS[27]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }   

    protected void work(Ensemble inputEnsemble) throws Exception
    {
        try 
        {
            // Clearing success and estimateValid first means every early return leaves the
            // ensemble without an estimate.
            success = false;
            inputEnsemble.estimateValid = false;
            // The ensemble is stored before any check, so output() returns it even when work()
            // fails.
            ensemble = inputEnsemble;        
            if(ensemble.traceCount() < 1)
            {
                success = false;
                errorMessage = STRINGS[7];
                return;
            }
        
            boolean isCMP = Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            if(!isCMP)
            {
                success = false;
                errorMessage = STRINGS[1];
                return;
            }
        
            float defaultWindow = 200.0f;
            Tools_Ensemble.computeEnergy(ensemble, STRINGS[14], defaultWindow);


            int shot = Tools_Ensemble.isShotEnsemble(ensemble);
            int receiver = Tools_Ensemble.isReceiverEnsemble(ensemble);
            // Receiver is tested before shot, so an ensemble that passes both checks uses the
            // receiver mapping. The two branches swap which coordinate pair is searched and which
            // is held fixed.
            if(receiver >= 0)
            {
                xIndex = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[13]);
                yIndex = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[11]);
                offsetXIndex = ensemble.dictionary().getEntryIndex(STRINGS[15], STRINGS[19]);
                offsetYIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[20]);
            }
            else if(shot >= 0)
            {
                offsetXIndex = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[19]);
                offsetYIndex = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[20]);
                xIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[19]);
                yIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[20]);
            }
            else
            {
                success = false;
                errorMessage = STRINGS[16];
                return;
            }
            // Only trace 0 is read, so its coordinates become the origin for the whole ensemble.
            originX = ensemble.trace(0).header().getDouble(xIndex);
            originY = ensemble.trace(0).header().getDouble(yIndex);
            centerX = originX;
            centerY = originY;

            bestScore = initialScore = computeScore(ensemble, originX, originY);
            System.out.println(STRINGS[25] + Double.toString(bestScore));
                
            RefractionContext context = RefractionContext.instance();
            double spanXY;
            if(context.units_feet())
            {
                spanXY = 6000;
                distanceScale = 200;
                gridStep = 400;
            }
            else
            {
                spanXY = 2000;
                distanceScale = 10;
                gridStep = 100;
            }
            // Adding 0.5 rounds the half-width. In feet it is 6000/400 = 15, a 31x31 grid of 961
            // trials per pass. In metres it is 2000/100 = 20, a 41x41 grid of 1681 trials per
            // pass.
            int totalCount = (int)((spanXY / gridStep) + 0.5);


            // Grid search around the current center, shrinking the step each pass
            double bestOffsetX = centerX, bestOffsetY = centerY;
            // totalCount stays fixed while gridStep shrinks by 0.6 each pass, so the searched
            // square narrows with it. In metres the steps are 100, 60, 36, 21.6, 12.96 and 7.776,
            // and the first half-width of 2000 falls to 1200 on the second pass.
            for(int pass = 0; pass < 6; pass++)
            {
                for(int ix = -totalCount; ix <= totalCount; ix++)
                    for(int iy = -totalCount; iy <= totalCount; iy++)
                    {
                        double trialX = centerX + (ix * gridStep);
                        double trialY = centerY + (iy * gridStep);
                        double score = computeScore(ensemble, trialX, trialY);
                        // The strict comparison keeps the earlier point on a tie. The center moves
                        // only after a whole pass, so one pass always searches around a fixed
                        // center.
                        if(score > bestScore)
                        {
                            bestScore = score;
                            bestOffsetX = trialX;
                            bestOffsetY = trialY;
                        }
                    }
                System.out.println(String.format(STRINGS[5], pass, (float)gridStep, (float)bestScore));
                centerX = bestOffsetX;
                centerY = bestOffsetY;
                gridStep *= 0.6;
            }

            double dX = centerX - originX;
            double dY = centerY - originY;
            // The tiny constant keeps the root above zero; if the best point is the origin, offset
            // is 0.001 and atan2 gives an azimuth of 0.
            double offset = Math.sqrt((dX * dX) + (dY * dY) + 0.000001);
            double azimuth = Math.atan2(dY, dX);
            System.err.println(String.format(STRINGS[3], (float)offset));
                    
            // Restore the original positions in the trace headers
            for(int ix = 0; ix < inputEnsemble.traceCount(); ix++)
            {
                EnsembleTrace trace = inputEnsemble.trace(ix);
                trace.header().putDouble(xIndex, originX);
                trace.header().putDouble(yIndex, originY);
            }
            Tools_Ensemble.computeAzimuthAndOffset(inputEnsemble);

            inputEnsemble.estimateValid = true;
            inputEnsemble.estimatedAzimuth = azimuth;
            inputEnsemble.estimatedOffset = offset;
            inputEnsemble.estimatedX = centerX;
            inputEnsemble.estimatedY = centerY;    

            success = true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    /**
     * Has side effects: it leaves the trial X/Y in every header, along with whatever the
     * recomputation writes. A failure is logged and scores 0, which cannot replace a best score of
     * 0 or more.
     */
    protected double computeScore(Ensemble ensemble, double trialX, double trialY)
    {
        try
        {
            for(int ix = 0; ix < ensemble.traceCount(); ix++)
            {
                EnsembleTrace trace = ensemble.trace(ix);
                trace.header().putDouble(xIndex, trialX);
                trace.header().putDouble(yIndex, trialY);
            }

            // Derived header values depend on the trial position, so they must be refreshed before
            // the energy entry is read.
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            RefractionContext.instance().headerCalculator().compute(ensemble, entryName, false);
            
            double score = 0;
            
            // The index of this double entry is where each trace's energy is read from in the loop
            // below.
            int computedEntryIndex = ensemble.dictionary().addEntry(STRINGS[10], 
                    STRINGS[24], DataType.Double);
            ensemble.dictionary().getEntryIndex(STRINGS[28], entryName);
            ensemble.dictionary().getEntryIndex(STRINGS[28], STRINGS[17]);
            int skipIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[12]);
            int excludeIndex = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[18]);
            
            int badIndex = -9999;
            if(ensemble.dictionary().containsEntry(STRINGS[28], STRINGS[18]))
                badIndex = ensemble.dictionary().getEntryIndex(STRINGS[28], STRINGS[18]);
            for(int ix = 0; ix < ensemble.traceCount(); ix++)
            {
                EnsembleTrace trace = ensemble.trace(ix);
                // Dead, muted and rejected traces are ignored, as are traces whose two flag
                // entries are set.
                if(!(trace.isDeadTrace || trace.isMuted || trace.isRejected
                        || trace.header().getBool(skipIndex) || trace.header().getBool(excludeIndex)))
                {
                    double dx = trialX - trace.header().getDouble(offsetXIndex);
                    double dy = trialY - trace.header().getDouble(offsetYIndex);
                    // The 0.0001 floor keeps the offset at 0.01 or more. For example, with
                    // distanceScale 10 and an offset of 90, the weight is 10/100 = 0.1, so an
                    // energy of 5 adds 0.5.
                    double offset = Math.sqrt(0.0001 + (dx * dx) + (dy * dy));

                    double offsetScale = distanceScale / (distanceScale + offset);
                    double energy = trace.header().getDouble(computedEntryIndex);
                    score += (energy * offsetScale);
                }
            }   
            return score;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return 0;
        }
    }

    public int outputCount() 
    {return 1;}    

    /**
     * True once work() has stored an ensemble, whether or not it succeeded.
     */
    public boolean outputValid(int index) throws Exception
    {
        try 
        {
            if (index == 0) 
            {
                return ensemble != null;
            }
            return false;
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Any index other than 0 gets a different table entry instead of an exception.
     */
    public String outputName(int index) throws Exception
    {
        try   {
            if (index == 0) 
            {
                return STRINGS[26];
            }
            return STRINGS[21];
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    @Override
    public Ensemble output(int index) throws Exception
    {
        try 
        {
            if (index == 0)
            {
                return ensemble;
            }
            return null;
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

 
    public void reloadEditorWidgetFromParams()
    {
       
    }

    /**
     * Returns the exception unchanged, so callers rethrow the original.
     */
    private static Exception wrapException(Exception ex)
    {
        return ex;
    }

}
