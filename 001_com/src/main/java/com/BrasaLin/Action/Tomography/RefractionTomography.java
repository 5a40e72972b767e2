package com.BrasaLin.Action.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.TomographyInput;

import java.util.ArrayList;

/** Refraction tomography action.
 */
public class RefractionTomography extends ActionBase
{
	protected int bufferSize;
	protected String cacheName;
	protected boolean forceRefresh;
	protected boolean useCache;
	protected boolean writeOutput;

    /** Minimum x-bin size.
     */
    public int binSizeX = 2;
    
    /** Minimum y-bin size.
     */
    public int binSizeY = 10;
    
    /** Fixed velocity.
     */
    public double fixedVelocity = 12000.0;
    
    /** Velocity offset.
     */
    public double velocityOffset = 0.0;
    
    /** Distance used to soften the ray weights.
     */
    public double softeningDistance = 1000.0;
    
    /** Number of iterations.
     */
    public int iterationCount = 3;
    
    /** Verbose.
     */
    public boolean verbose = false;
        
    /**-------------------------------------------------------------------------------------------------
     * This internal class holds the samples of one job and traces them through its own path model.
     */
    protected class SolverJob
    {
        /** Copy of the path model.
         */
        public TomographyInput pathModel;

        /** Ray used for the numerical tracing.
         */
        public TomographyGrid ray;
                
        /** Index of this job.
         */
        public int shotIndex;

        /** Internal counter accessible outside this class for progress.
         */
        public long iterations = 0;

        /** Source table.
         */
        public Table_Abstract shotTable;

        /** Sources table column index.
         */
        public int shotFieldIndex;
        
        /** Sources table column index.
         */
        public int shotIdIndex;

        /** Sources table column index.
         */
        public int shotDepthIndex;

        /** Sources table column index.
         */
        public int shotElevationIndex = -9999;

        /** Receivers table.
         */
        public Table_Abstract receiverTable;

        /** Receivers table column index.
         */
        public int receiverXIndex;

        /** Receivers table column index.
         */
        public int receiverYIndex;

        /** Receivers table column index.
         */
        public int receiverZIndex;
        
        /** Sample times.
         */
        public long[] sampleTimes;

        /** Computed arrival times.
         */
        public short[] sampleFlags;

        /** Sample shot rows.
         */
        public int[] sampleShots;

        /** Sample receiver rows.
         */
        public int[] sampleReceivers;

        /** Sample values.
         */
        public float[] sampleWeights;

        /** Number of samples actually contained in the tables above.
         */
        public int count = 0;
        
        /** Residual bins by shot.
         */
        public HashMap_Integers<TomographyInput.TraceEntry> shotBins = new HashMap_Integers<TomographyInput.TraceEntry>();

        /** Residual bins by receiver.
         */
        public HashMap_Integers<TomographyInput.TraceEntry> receiverBins = new HashMap_Integers<TomographyInput.TraceEntry>();

        /** Current iteration number.
         */
        public int iteration;

        /** Number of iterations to perform.
         */
        public int maxIterations;

        /** Sum of the absolute residuals.
         */
        public double totalResidual;

        /** Mean absolute residual.
         */
        public double meanResidual;

        /** Number of residuals summed.
         */
        public double weightSum;

        private static final String[] strings;

        // Decodes the string table.
        static
        {
            String[] decoded = new String[10];
            java.util.Arrays.fill(decoded, "");
            int stored = 0;
            String[] sources = { "", "" };
            int[] firstLengths = { 9, 10 };
            int[] keys = { 64, 18 };
            int[] mask = { 102, 24, 121, 107, 101, 10, 117 };
            for (int part = 0; part < sources.length; part++) {
                String source = sources[part];
                int segmentLength = firstLengths[part];
                int position = 0;
                while (source.length() > 0) {
                    char[] chars = source.substring(position, position + segmentLength).toCharArray();
                    for (int index = 0; index < chars.length; index++) {
                        chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
                    }
                    decoded[stored++] = new String(chars).intern();
                    position += segmentLength;
                    if (position >= source.length()) { break; }
                    segmentLength = source.charAt(position);
                    position++;
                }
            }
            strings = decoded;
        }

        /**-------------------------------------------------------------------------------------------------
         * Creates a job with its own copy of the path model.
         *
         *  @param index Index of this job
         *  @param input Modeling setup
         *  @param capacity Requested number of samples.
         */
        public SolverJob(int index, TomographyInput input, int capacity)
        {
            try {
                shotIndex = index;
                pathModel = new TomographyInput(input);

                ray = pathModel.createRay();

                capacity = 100 + java.lang.Math.max(capacity, 1000);

                sampleShots = new int[capacity];

                sampleReceivers = new int[capacity];

                sampleTimes = new long[capacity];

                sampleFlags = new short[capacity];

                sampleWeights = new float[capacity];

                RefractionContext context = RefractionContext.current();

                try {

                    receiverTable = context.receiverTable();

                    receiverXIndex = receiverTable.column_indexOfColumn(strings[2]);

                    receiverYIndex = receiverTable.column_indexOfColumn(strings[4]);

                    receiverZIndex = receiverTable.column_indexOfColumn(strings[0]);
                    
                    shotTable = context.shotTable();

                    shotFieldIndex = shotTable.column_indexOfColumn(strings[3]);

                    shotIdIndex = shotTable.column_indexOfColumn(strings[5]);

                    shotDepthIndex = shotTable.column_indexOfColumn(strings[7]);
                    
                    if (shotTable.column_exists(strings[8])) {

                        shotElevationIndex = shotTable.column_indexOfColumn(strings[6]);
                    }

                } catch (Exception ex) { throw wrapException(ex); }
            } catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
            
        /**-------------------------------------------------------------------------------------------------
         * Add a sample to be processed by this job; samples beyond the capacity are ignored.
         *
         * @param weight Sample value.
         * @param shot Shot index.
         * @param receiver Receiver index.
         * @param time Trace time.
         */
        public void addSample(float weight, int shot, int receiver, long time)
        {
            try {
                if (count >= sampleShots.length) { return; }

                sampleTimes[count] = time;

                sampleWeights[count] = weight;

                sampleReceivers[count] = receiver;
                
                sampleShots[count] = shot;

                count++;
            } catch (Exception ex) { ExceptionMonitor.add(ex); }
        }

        /** Add the residual statistics to the bins provided.
         * 
         * @param bins Bin table to accumulate.
         * @param key Bin index value.
         * @param value Analysis value.
         */
        protected void accumulateBin(HashMap_Integers<TomographyInput.TraceEntry> bins, int key, float value)
        {
            try {
                try {

                    if (!bins.containsKey(key)) { bins.put(new TomographyInput.TraceEntry(key), key); }
                } catch (Exception ex) { throw wrapException(ex); }

                TomographyInput.TraceEntry entry = bins.get(key);

                entry.add(value);
            } catch (Exception ex) { ExceptionMonitor.add(ex); }
        }

        /**
         * This method merges the threaded bin tables together.
         * 
         * @param target Target table.
         * @param source Source table.
         */
        public void mergeBins(HashMap_Integers<TomographyInput.TraceEntry> target,
                    HashMap_Integers<TomographyInput.TraceEntry> source)
        {
            try {

                for (TomographyInput.TraceEntry sourceEntry : (ArrayList<TomographyInput.TraceEntry>) (ArrayList) source.getValues()) {
                    int key = sourceEntry.id;

                try {

                    if (!target.containsKey(key)) { target.put(new TomographyInput.TraceEntry(key), key); }
                } catch (Exception ex) { throw wrapException(ex); }

                TomographyInput.TraceEntry targetEntry = target.get(key);

                targetEntry.hits += sourceEntry.hits;

                targetEntry.sumTime += sourceEntry.sumTime;

                targetEntry.sumResidual += sourceEntry.sumResidual;
                }
            } catch (Exception ex) { ExceptionMonitor.add(ex); }
        }

        /**-------------------------------------------------------------------------------------------------
         * Trace all samples of this job and update the residual statistics.
         */
        public void process()
        {
            try {

                shotBins.clear();

                receiverBins.clear();

                System.out.println(strings[1] + shotIndex);

                int innerIterations = 3;
                if (iteration >= 4) { innerIterations = 2; }

                float damping = 0.5f;
                if (iteration >= 4) { damping = 0.3f; }

                meanResidual = 0.0; totalResidual = 0.0; weightSum = 1.0e-10;

                double maxDist = 5.0 * Math.max(pathModel.gridWidth(), pathModel.gridHeight());

                for (int sample = 0; sample < count; sample++) {

                    if (cancelRequested) { break; }
                    iterations++;

                    int shot = sampleShots[sample], receiver = sampleReceivers[sample];
                    
                    float weight = sampleWeights[sample];

                    double sx = shotTable.getDouble(shot, shotFieldIndex), sy = shotTable.getDouble(shot, shotIdIndex);

                    double sz = shotTable.getDouble(shot, shotDepthIndex);
                    
                    double elev = 0.0;

                    if (shotElevationIndex >= 0) { elev = shotTable.getDouble(shot, shotElevationIndex); }

                    double rx = receiverTable.getDouble(receiver, receiverXIndex),
                        ry = receiverTable.getDouble(receiver, receiverYIndex);

                    double rz = receiverTable.getDouble(receiver, receiverZIndex),
                        dx = sx - rx, dy = sy - ry, dist = Math.sqrt(dx * dx + dy * dy + 0.01);

                    double soft = softeningDistance / (softeningDistance + dist);
                    soft = 100.0 * soft * soft; soft = Math.max(soft, 0.01);

                    try {

                        try {

                            if (dist < maxDist) {

                                pathModel.addRay(sx, sy, sz - elev, rx, ry, rz);
                                
                                if (iteration < maxIterations) {

                                    pathModel.addWeight(weight, (float) soft);
                                }

                            } else {
                                // use numerical method
                                pathModel.traceRay(ray, sx, sy, rx, ry);
                                
                                // reset starting depth to the shot depth
                                ray.setStartDepth((float) (sz - elev));

                                // get time response for this ray path
                                ray.record((float) rz, weight);
                                
                                if (iteration < maxIterations) {

                                    if (ray.hitCount > 0) { pathModel.updateGrid(ray, weight, (float) soft, innerIterations, damping); }
                                }
                            }
                        } catch (Exception ex) { throw wrapException(ex); }
                        
                        // average residual for error checking
                        double resid = ray.travelTime - weight;
                        
                        try {

                            if (iteration == maxIterations) {

                                accumulateBin(shotBins, shot, (float) resid);

                                accumulateBin(receiverBins, receiver, (float) resid);
                            }
                        } catch (Exception ex) { throw wrapException(ex); }
                        
                        if (recordTimes) {

                            double arrival = timeOffset + 1000.0 * dist / velocityScale + resid;
 
                            sampleFlags[sample] = (short) arrival;
                        }

                        resid = Math.abs(resid);

                        totalResidual += resid;
                        weightSum += 1.0;
                        meanResidual = totalResidual / weightSum;
                    } catch (Exception ex) { throw wrapException(ex); }
                }

            } catch (Exception ex) { ExceptionMonitor.add(ex); }
            
            System.out.println(strings[9] + shotIndex);
        }

        private static Exception wrapException(Exception ex)
        {
            return ex;
        }
    }

    /**-------------------------------------------------------------------------------------------------
     * This class runs a job on its own thread.
     */
    protected class Worker extends Thread {

        /** Information about the job to process.
         */
        protected SolverJob job;

        /**---------------------------------------------------------------------------------------------
         * Creates the thread for a job.
         *
         * @param job Job to process.
         */
        public Worker(SolverJob job)
        {
            this.job = job;
        }

        /**---------------------------------------------------------------------------------------------
         * Process the job.
         */
        @Override
        public void run()
        {
            try {
                
                job.process();
                
            } catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
    }
    
    /** Minimum value.
     */
    public double lowerBound = 0.0;
    
    /** Maximum allowed slope angle.
     */
    public double maxAngle = Math.PI / 4.0;
    
    /** Flag to store the computed arrival times.
     */
    public boolean recordTimes = false;
    
    /** Velocity scalar used for the computed arrival times.
     */
    public double velocityScale = 20000.0;
    
    /** Time offset added to the computed arrival times.
     */
    public double timeOffset = 200.0;
    
    /** Current table name.
     */
    public String tableName = labels[0];

    /** Total accumulated time.
     */
    public double accumulatedTime = 0.0;

    /** Model manager.
     */
    public TomographyInput model;
                    
    /** Flag for using weights.
     */
    public boolean useWeights = false;

    /**-------------------------------------------------------------------------------------------------
     * Sets the inherited defaults of this action.
     */
    public RefractionTomography()
    {
        enabled = true;
        cacheName = labels[1];
        forceRefresh = false;
        bufferSize = 512;
        useCache = true;
        writeOutput = false;
    }
        
    /** Normalize the accumulated bins and key them by the given column.
     * 
     * @param table Table to use.
     * @param columnName Index field name.
     * @param bins Bins to use.
     * 
     * @return New bin table.
     */
    protected HashMap_Integers<TomographyInput.TraceEntry> normalize(Table_Abstract table,
        String columnName, HashMap_Integers<TomographyInput.TraceEntry> bins)
    {
        try {
            HashMap_Integers<TomographyInput.TraceEntry> result = new HashMap_Integers<TomographyInput.TraceEntry>();

            int column = table.column_indexOfColumn(columnName);

            for (TomographyInput.TraceEntry entry : (ArrayList<TomographyInput.TraceEntry>) (ArrayList) bins.getValues()) {
                entry.id = table.getInt(entry.id, column);

                entry.sumResidual /= entry.hits;

                entry.sumTime /= entry.hits;

                entry.residual = entry.sumResidual;

                result.put(entry, entry.id);
            }

            return result;
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
        
        return null;
    }

    /** Flag to stop on errors.
     */
    public boolean stopOnError = false;
    
    /** Mode number.
     */
    public int mode = 1;

    /** Flag to show console messages
     */
    public boolean debug = false;

    /** Input path.
     */
    public String inputPath = "";

    /** Base path.
     */
    public String basePath = "";

    /** Output path.
     */
    public String outputPath = "";
    
    /** Log path.
     */
    public String logPath = "";
    
    /** Tag.
     */
    public String tag = "";

    /**-------------------------------------------------------------------------------------------------
     * Runs the action; this implementation does no work.
     *
     * @param monitor Progress monitor.
     *
     * @return Always false.
     */
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        return false;
    }

    private static Exception wrapException(Exception ex)
    {
        return ex;
    }

    private static final String[] labels;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int stored = 0;
        String source = "";
        int segmentLength = 8;
        int position = 0;
        int[] mask = { 43, 123, 3, 54, 76, 81, 78 };
        while (source.length() > 0) {
            char[] chars = source.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (90 ^ mask[index % 7]));
            }
            decoded[stored++] = new String(chars).intern();
            position += segmentLength;
            if (position >= source.length()) { break; }
            segmentLength = source.charAt(position);
            position++;
        }
        labels = decoded;
    }
}
