/*
 * Keeps a rotated 3D model of slowness (1000 / velocity) per cell, together with per-cell hit
 * weights and weighted values and per-column reference time, reference layer index and surface
 * elevation. It sizes the grid from the station tables, fills an initial profile, smooths it, and
 * reads or writes it as binary files in a model folder. locateCell and locateDepth write every
 * result into public fields, and computeCellPosition does the same for positions; traceRay,
 * clampVelocities, computeResidual and the grid loaders read those fields right after the call, so
 * lookups on one instance must not overlap. Geometry must be set and updateTransforms run before
 * allocateArrays and before any lookup, and allocateArrays must run before any grid is read or
 * filled. smoothVelocityModel builds coarse block averages that updateWeightedModel blends back
 * into the fine grid, and each file holds an integer id and format number followed by x-major
 * float slices.
 */
package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.SurfaceGrid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeWriter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.AirVelocity;
import com.BrasaLin.Windows.Java2D.Paintables.PaintablePoints;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * 3 dimensional velocity grid, stored as 1000 / velocity per cell
 **/
public class VelocityGrid {
    // per-cell statistics for receivers and shots
    public HashMap_Integers<CellStatistics> receiverCells = new HashMap_Integers<>();
    public HashMap_Integers<CellStatistics> shotCells = new HashMap_Integers<>();
    /**
     * Paths of the receiver and shot cell files; loadModel and saveModel set them, and
     * saveReceiverCells and saveShotCells write to whatever they hold at the time of the call.
     */
    protected String receiverPath, shotPath;

    // grid origin
    protected double originX = 0.0;
    protected double originY = 0.0;
    /**
     * Depth of layer index 0; layer z lies at depthOffset + z * binHeight, as computeCellPosition
     * computes, and locateDepth inverts this to get a fractional layer index.
     */
    protected double depthOffset = 0.0;

    // grid size
    protected double binWidth = 25.0;
    /**
     * binWidth serves both lateral axes, since locateCell scales X and Y by invBinWidth, and
     * binHeight is the layer thickness; updateTransforms raises either one to at least 1.
     */
    protected double binHeight = 25.0;
    /**
     * Rotation of the grid's X axis from world X in radians, applied only through cosAngle and
     * sinAngle.
     */
    protected double inlineAngle = 0.0;
    /**
     * Cell counts along rotated X, rotated Y and depth; every array is sized from them when
     * allocateArrays runs, and the file readers and writers use them to size each slice.
     */
    protected int binCountX = 0;
    protected int binCountY = 0;
    protected int binCountZ = 0;

    // cosine and sine of grid angle
    protected double cosAngle = 0.0;
    /**
     * Both stay 0 until updateTransforms runs, so a lookup made before then maps every point to
     * rotated 0,0; updateTransforms must follow any change to inlineAngle.
     */
    protected double sinAngle = 0.0;

    // inverse bin size
    protected double invBinWidth = 1.0;
    /**
     * Reciprocals of the bin sizes, refreshed by updateTransforms after it clamps the sizes to at
     * least 1, so neither exceeds 1.
     */
    protected double invBinHeight = 1.0;

    /**
     * When true, grid sizing uses the highest station elevation instead of station depths,
     * loadReferenceTimes forces reference times to 0, and fillAirVelocities assigns the slowness
     * of referenceVelocity to layers past each column's surface index.
     */
    protected boolean elevationEnabled;
    protected double referenceVelocity;
    /**
     * Surface elevation per column [x][y], sampled at each cell corner by loadSurfaceElevation or
     * read from the surface file.
     */
    protected float[][] surfaceElevation;

    // model name
    protected String modelName = "";

    // opened file paths
    protected String gridFilePath;
    /**
     * Paths of the current model's grid, reference-time and surface files, set by loadModel and
     * saveModel.
     */
    protected String timeFilePath;
    protected String surfaceFilePath;

    // file suffix
    public static final String gridFileSuffix;
    /**
     * Each suffix is copied from a fixed slot of stringTable at the end of the static initializer.
     */
    public static final String timeFileSuffix;
    public static final String surfaceFileSuffix;
    public static final String shotFileSuffix;
    public static final String receiverFileSuffix;
    public static final String auxiliaryFileSuffix;

    // slowness (1000 / velocity), hit weights and weighted slowness
    protected float[][][] travelTimes;
    /**
     * Per-cell hit weight [x][y][z], indexed like travelTimes, whose slowness values are 1000 /
     * velocity (a velocity of 2000 is stored as 0.5); the weight scales each cell's slowness in
     * smoothing, and updateWeightedModel replaces it with the blended weight.
     */
    protected float[][][] hitWeights;
    /**
     * Per-cell weighted slowness; updateWeightedModel writes the blend of fine and coarse values
     * here before smoothing them back into travelTimes.
     */
    protected float[][][] weightedTimes;

    // layer smoothing scratch space
    protected float[][] sliceTimes;
    /**
     * Copies of one layer's slowness and weight, filled by smoothLayer before it averages, so
     * every average reads unmodified values.
     */
    protected float[][] sliceWeights;
    protected float[][] scratchGrid;

    // reference time
    protected float[][] referenceTime;
    /**
     * Fractional layer index of the reference time in each column, (time - depthOffset) /
     * binHeight; several loops treat layers past its integer part separately, and
     * extendBelowSurface rewrites them.
     */
    protected float[][] lastSampleIndex;

    // smoothing
    protected float[][][] cellMean;
    /**
     * Coarse block grids [blockX][blockY][z]: cellMean holds block mean slowness and cellWeight
     * its weight, while smoothedMean and smoothedWeight hold per-pass snapshots and smoothing
     * results.
     */
    protected float[][][] cellWeight;
    protected float[][][] smoothedMean;
    protected float[][][] smoothedWeight;
    /**
     * True for a block and layer in which no fine sample at or above the reference index
     * contributed; such blocks are never refilled and are skipped as neighbours.
     */
    protected boolean[][][] cellKnown;
    protected float[][] coarseScratchA;
    protected float[][] coarseScratchB;
    /**
     * Coarse sizes 1 + binCountX / 5 and 1 + binCountY / 5, set in allocateArrays for the smallest
     * block size of 5 that smoothVelocityModel allows; 23 columns give 5 rows.
     */
    protected int coarseRows;
    protected int coarseCols;

    // History
    protected String historyPath;
    /**
     * History of this model, opened from the model folder by loadModel or created by saveModel
     * when none exists; saveResults appends to it.
     */
    protected History history;

    // results of the last cell / depth lookup
    public double pointX;
    public double pointY;
    public double pointZ;
    public double rotatedX;
    public double rotatedY;
    public double rotatedZ;
    public double cellCoordX;
    public double cellCoordY;
    public double sampleDepth;
    public int cellIndexX;
    public int cellIndexY;
    public int depthIndexLow;
    /**
     * Bilinear weights of the lower neighbour on each axis, 1 - fracX and 1 - fracY; when
     * locateCell clamps an outside point they become 1 and the fractions 0.
     */
    public float weightX0;
    public float weightY0;
    public float depthWeightLow;
    public float fracX;
    public float fracY;
    public float depthFrac;
    /**
     * inBoundsX and inBoundsY mean the cell index is not negative, and hasNextX and hasNextY mean
     * a neighbour at index + 1 exists; all four must hold for a point to count as inside.
     */
    public boolean inBoundsX;
    public boolean inBoundsY;
    public boolean depthInBounds;
    public boolean hasNextX;
    public boolean hasNextY;
    public boolean depthValid;
    /**
     * Bilinear estimates of reference layer index, reference time and surface elevation at the
     * last located point, filled only when sample times are requested.
     */
    public float interpolatedSampleIndex;
    public float interpolatedReference;
    public float interpolatedSurface;
    /**
     * Per-layer bilinear slowness and hit weight at the last located point; allocateArrays
     * replaces these 20-entry arrays with binCountZ entries.
     */
    public float[] pathTimes = new float[20];
    public float[] pathWeights = new float[20];
    public float interpolatedTime;
    /**
     * Set by locateCell to true when the point's cell or its +1 neighbour on either axis lies
     * outside the grid.
     */
    public boolean outOfBounds = false;
    /**
     * Cell indexes limited to 0 through count - 1; they replace the lookup cell only when
     * locateCell is asked to compute weights.
     */
    public int clampedCellX;
    public int clampedCellY;
    /**
     * Upper neighbours for bilinear interpolation: cellIndexX + 1 and cellIndexY + 1 inside the
     * grid, or the clamped cell itself at an edge; they keep their previous values when an outside
     * point is located without weights.
     */
    public int cellX1;
    public int cellY1;
    /**
     * Upper layer index for depth interpolation; locateDepth sets it equal to depthIndexLow at
     * either end of the depth range.
     */
    public int depthIndexHigh = 0;
    /**
     * Block size and block counts of the last smoothVelocityModel call; updateWeightedModel maps
     * each fine cell to its block with blockSize.
     */
    protected int blockSize;
    protected int blockCountX;
    protected int blockCountY;
    public boolean dirty = false;
    public boolean debugOutput = false;
    /**
     * meanValue is the mean of the square-rooted block weights from smoothVelocityModel and
     * meanWeight the mean fine hit weight from updateWeightedModel; their ratio rescales coarse
     * weights in the blend.
     */
    protected float meanValue;
    protected float meanWeight;
    public float smoothingScale = 1f;
    public float smoothingThreshold = 0.1f;
    /**
     * Slowness samples down one vertical line for computeResidual; its length of 50 sets the
     * number of samples and the step size.
     */
    protected double[] integratedProfile = new double[50];
    /**
     * Outputs of computeResidual: the trapezoidal slowness integral, the expected time and their
     * difference.
     */
    public double partialSum = 0;
    public double expectedTime = 0;
    public double residual;

    /**
     * Static flag that the static initializer sets to 0; getFlagCode returns 110 while it stays 0.
     */
    private static int flagState;

    /**
     * Table of 41 strings built once in the static initializer; its slots serve as table column
     * names, exception messages, file suffixes, debug formats and history texts.
     */
    private static final String[] stringTable;

    static {
        // Builds stringTable by XOR-transforming segments of packed character data with a
        // seven-value key cycle combined with a seed, interning each result, then copies fixed
        // slots into the suffix constants; slots that receive no segment keep the fill value, so
        // none is null.
        String[] decoded = new String[41];
        java.util.Arrays.fill(decoded, "");
        // count is the next free slot; after a first segment of 40 characters, the character just
        // before each later segment gives that segment's length.
        int count = 0;
        String data = "";
        int dataLength = "".length();
        setFlagState(0);
        int segmentLength = 40;
        int position = -1;
        outer:
        while (dataLength > 0) {
            int seed = 78;
            position++;
            String segment = data.substring(position, position + segmentLength);
            int mode = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    // The key depends on the character's position modulo 7 and is XORed with the
                    // seed, 78 while reading the first packed string and 15 afterwards.
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 68;
                            break;
                        case 1:
                            key = 48;
                            break;
                        case 2:
                            key = 83;
                            break;
                        case 3:
                            key = 124;
                            break;
                        case 4:
                            key = 17;
                            break;
                        case 5:
                            key = 107;
                            break;
                        default:
                            key = 37;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                position += segmentLength;
                // In mode 0 decoding stays in the inner loop until the data ends; otherwise the
                // next length is read and the outer loop starts the next segment, and when the
                // first string runs out a second string is installed with a segment length of 8.
                if (mode == 0) {
                    if (position >= dataLength)
                        break outer;
                    segmentLength = data.charAt(position);
                } else {
                    if (position < dataLength) {
                        segmentLength = data.charAt(position);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    segmentLength = 8;
                    position = -1;
                }
                seed = 15;
                position++;
                segment = data.substring(position, position + segmentLength);
                mode = 0;
            }
        }
        stringTable = decoded;
        // The constants are read from the finished table, so they depend on the slot order
        // produced above.
        shotFileSuffix = stringTable[17];
        gridFileSuffix = stringTable[6];
        receiverFileSuffix = stringTable[38];
        auxiliaryFileSuffix = stringTable[18];
        surfaceFileSuffix = stringTable[12];
        timeFileSuffix = stringTable[21];
    }

    /**
     * Returns the statistics for cellKey, creating and storing an empty entry on first use; this
     * map's put takes the value before the key. It returns null only when the map access throws,
     * after the monitor has recorded the exception.
     */
    public CellStatistics getReceiverCell(int cellKey) {
        try {
            if (!receiverCells.containsKey(cellKey))
                receiverCells.put(new CellStatistics(cellKey), cellKey);
            return receiverCells.get(cellKey);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Same get-or-create lookup as getReceiverCell, on the shot map.
     */
    public CellStatistics getShotCell(int cellKey) {
        try {
            if (!shotCells.containsKey(cellKey))
                shotCells.put(new CellStatistics(cellKey), cellKey);
            return shotCells.get(cellKey);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Writes the shot map to shotPath, which loadModel or saveModel must have set; failures are
     * only recorded by the monitor.
     */
    public void saveShotCells() {
        try {
            saveCells(shotCells, shotPath);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void saveReceiverCells() {
        try {
            saveCells(receiverCells, receiverPath);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /* access modifiers */
    public double getDepthOffset() {return depthOffset;}
    public double getOriginX() {
        return originX;
    }
    public double getOriginY() {
        return originY;
    }
    public double getBinWidth() {
        return binWidth;
    }
    public double getBinHeight() {
        return binHeight;
    }
    public double getInlineAngle() {
        return inlineAngle;
    }
    public int getBinCountX() {
        return binCountX;
    }
    public int getBinCountY() {
        return binCountY;
    }
    public int getBinCountZ() {
        return binCountZ;
    }
    public boolean isElevationEnabled() {return elevationEnabled;}
    public double getReferenceVelocity() {return referenceVelocity;}
    public float[][] getSurfaceElevation() {return surfaceElevation;}
    public String getModelName() {
        return modelName;
    }
    /**
     * The array getters return the fields themselves, not copies, so a caller writing into them
     * changes this grid; the copy constructor and accumulateWeightsFrom read another grid's arrays
     * through them.
     */
    public float[][][] getTravelTimes() {
        return travelTimes;
    }
    public float[][][] getHitWeights() {
        return hitWeights;
    }
    public float[][][] getWeightedTimes() {
        return weightedTimes;
    }
    public float[][] getReferenceTime() {
        return referenceTime;
    }
    public float[][] getLastSampleIndex() {
        return lastSampleIndex;
    }

    /**
     * create a velocity grid from saved grid
     **/
    public VelocityGrid(String modelName) throws Exception {
        // loadModel catches and records its own exceptions, so a failed load does not reach this
        // handler and leaves fields at their defaults or partly read.
        try {
            loadModel(modelName);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public VelocityGrid(VelocityGrid velocityGrid) throws Exception {
        // Copies geometry and the reference-time, reference-index and elevation grids, but leaves
        // travelTimes, hitWeights and weightedTimes at zero until copyTravelTimesFrom or
        // accumulateWeightsFrom fill them.
        try {
            // get grid parameters
            binWidth = velocityGrid.getBinWidth();
            binHeight = velocityGrid.getBinHeight();
            inlineAngle = velocityGrid.getInlineAngle();
            // Recomputes rotation and inverse bin sizes from the copied values, raising bin sizes
            // below 1 to 1; since travelTimes is still null in a new instance, the allocateArrays
            // call below allocates every grid at the copied counts.
            updateTransforms();
            originX = velocityGrid.getOriginX();
            originY = velocityGrid.getOriginY();
            depthOffset = velocityGrid.getDepthOffset();
            binCountX = velocityGrid.getBinCountX();
            binCountY = velocityGrid.getBinCountY();
            binCountZ = velocityGrid.getBinCountZ();
            elevationEnabled = velocityGrid.isElevationEnabled();
            referenceVelocity = velocityGrid.getReferenceVelocity();

            // allocate grids
            allocateArrays();

            // grab the other grids from input grid
            float[][] referenceTimes = velocityGrid.getReferenceTime();
            float[][] sampleIndexes = velocityGrid.getLastSampleIndex();
            float[][] surfaceElevations = velocityGrid.getSurfaceElevation();

            // copy values
            for (int x = 0; x < binCountX; x++) {
                // Assumes the source's 2D arrays are at least binCountX by binCountY, as they are
                // when both grids share geometry.
                for (int y = 0; y < binCountY; y++) {
                    referenceTime[x][y] = referenceTimes[x][y];
                    lastSampleIndex[x][y] = sampleIndexes[x][y];
                    surfaceElevation[x][y] = surfaceElevations[x][y];
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    public void copyTravelTimesFrom(VelocityGrid velocityGrid) throws Exception {
        // Element-by-element copy of slowness into this grid's own arrays, so later edits to
        // either grid leave the other alone; both grids must have the same counts.
        try {
            float[][][] inputTimes = velocityGrid.getTravelTimes();
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    for (int z = 0; z < binCountZ; z++) {
                        travelTimes[x][y][z] = inputTimes[x][y][z];
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    public void accumulateWeightsFrom(VelocityGrid velocityGrid) throws Exception {
        // Adds the other grid's hit weights and weighted values to this grid's, so accumulations
        // made in several grids of equal geometry can be summed; the locals shadow the fields,
        // which is why the targets are written with this.
        try {
            float[][][] hitWeights = velocityGrid.getHitWeights();
            float[][][] weightedTimes = velocityGrid.getWeightedTimes();

            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    for (int z = 0; z < binCountZ; z++) {
                        this.hitWeights[x][y][z] += hitWeights[x][y][z];
                        this.weightedTimes[x][y][z] += weightedTimes[x][y][z];
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /**
     * create a velocity grid from receiver and shot locations
     *
     * @param inlineAngle    inline angle in radians
     * @param depthMargin    margin subtracted from the shallowest depth (or highest elevation)
     * @param binSize        horizontal bin size
     * @param layerThickness vertical bin size
     * @param createModel    if true, allocate the grids and create an initial velocity model
     * @param useElevation   true if depths are measured against surface elevation
     * @param refractionVel  reference velocity
     **/
    public VelocityGrid(double inlineAngle, double depthMargin, double binSize, double layerThickness,
                        boolean createModel, boolean useElevation, double refractionVel) throws Exception {
        // Sizing takes two passes over the receiver and shot tables, skipping rows whose flag
        // column is true: the first finds the minimum rotated X, Y and depth, or the highest
        // elevation, to place the origin and depthOffset; the second locates each station in the
        // new grid to find cell and layer counts.
        try {
            // set the various bins
            elevationEnabled = useElevation;
            referenceVelocity = refractionVel;
            binWidth = binSize;
            binHeight = layerThickness;
            this.inlineAngle = inlineAngle;
            updateTransforms();

            // find model boundaries in X,Y,Z
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxElevation = Double.MIN_VALUE;
            // loop over relevant tables
            for (int type = 0; type <= 1; type++) {
                // Pass 0 reads the receiver table and pass 1 the shot table.
                Table_Abstract table = RefractionContext.getInstance().receiverTable();
                if (type == 1)
                    table = RefractionContext.getInstance().shotTable();

                // get column indexes
                int xIndex = table.column_indexOfColumn(stringTable[40]);
                int yIndex = table.column_indexOfColumn(stringTable[29]);
                int depthIndex = table.column_indexOfColumn(stringTable[9]);
                int flagIndex = table.column_indexOfColumn(stringTable[27]);
                // Placeholder column index, replaced and read only when elevation is enabled.
                int elevationIndex = -9999;
                if (elevationEnabled)
                    elevationIndex = table.column_indexOfColumn(stringTable[10]);

                // get global min/max
                for (int row = 0; row < table.row_count(); row++) {
                    if (!table.getBool(row, flagIndex)) {
                        double sampleX = table.getDouble(row, xIndex);
                        double sampleY = table.getDouble(row, yIndex);
                        double depth = table.getDouble(row, depthIndex);
                        double elevation = 0;

                        // with elevation, depth is taken as zero and the highest elevation is tracked
                        if (elevationEnabled) {
                            depth = 0;
                            elevation = table.getDouble(row, elevationIndex);
                            maxElevation = Math.max(maxElevation, elevation);
                        } else {
                            // Without elevation, 10 is subtracted so the shallowest depth bound
                            // lies 10 above the shallowest station.
                            depth -= 10.0;
                        }
                        // The origin is still 0,0 here, so rotatedX and rotatedY become the
                        // station's coordinates in the rotated frame; neither weights nor sample
                        // times are requested, which matters because no arrays exist yet.
                        this.locateDepth(sampleX, sampleY, depth, false, false);

                        // update global min/max x,y,z
                        minX = Math.min(minX, rotatedX - 10);
                        // A margin of 10 rotated units is kept on the low X and Y sides.
                        minY = Math.min(minY, rotatedY - 10);
                        minZ = Math.min(minZ, depth);
                    }
                }
            }

            // Rotates the rotated-frame minimum back to world coordinates, the inverse of
            // locateCell's rotation, so the new origin maps to rotated 0,0; with angle 0 it is
            // simply (minX, minY).
            originX = cosAngle * minX - sinAngle * minY;
            originY = cosAngle * minY + sinAngle * minX;

            // compute the number of layers we need above zero depth
            int nZ = 0;
            if (elevationEnabled) {
                // Elevation mode snaps depthOffset to whole layers so that layer nZ - 1 lies at
                // depth 0; with highest elevation 120, margin 30 and thickness 25, depthOffset is
                // -150, nZ is 7 and layer 6 sits at -150 + 6 * 25 = 0.
                depthOffset = -maxElevation - depthMargin;
                nZ = (int) (Math.abs(depthOffset) / layerThickness) + 1;
                depthOffset = 0.0 - layerThickness * (nZ - 1);
            } else {
                // Otherwise the shallowest depth minus the margin is truncated to a layer multiple
                // and two more layers are added above it; with minZ -10, margin 5 and thickness
                // 25, -15 / 25 truncates to 0 and depthOffset becomes -50.
                depthOffset = minZ - depthMargin;
                int nZ0 = (int) (depthOffset / layerThickness);
                depthOffset = (nZ0 - 2) * layerThickness;
            }


            // compute min/max cell indexes, initialize max depth
            int minCellX = Integer.MAX_VALUE, minCellY = Integer.MAX_VALUE;
            int maxCellX = Integer.MIN_VALUE, maxCellY = Integer.MIN_VALUE, maxDZ = Integer.MIN_VALUE;

            // loop over relevant tables
            for (int type = 0; type <= 1; type++) {
                Table_Abstract table = RefractionContext.getInstance().receiverTable();
                if (type == 1)
                    table = RefractionContext.getInstance().shotTable();

                // indexes
                int xIndex = table.column_indexOfColumn(stringTable[40]);
                int yIndex = table.column_indexOfColumn(stringTable[29]);
                int depthIndex = table.column_indexOfColumn(stringTable[9]);
                int flagIndex = table.column_indexOfColumn(stringTable[27]);
                int elevationIndex = -9999;
                if (elevationEnabled)
                    elevationIndex = table.column_indexOfColumn(stringTable[3]);

                // get global min/max
                for (int row = 0; row < table.row_count(); row++) {
                    // Now that the origin is set, each unflagged station is located in the new
                    // grid; a negative cell index on either axis aborts construction with a table
                    // message.
                    if (!table.getBool(row, flagIndex)) {
                        // locate this node in the grid
                        double sampleX = table.getDouble(row, xIndex);
                        double sampleY = table.getDouble(row, yIndex);
                        double depth = table.getDouble(row, depthIndex);

                        // locate this node
                        this.locateCell(sampleX, sampleY, false, false);

                        // valid xy?
                        if (!inBoundsX)
                            throw new Exception(stringTable[13]);
                        if (!inBoundsY)
                            throw new Exception(stringTable[32]);

                        // update values
                        minCellX = Math.min(minCellX, cellIndexX);
                        minCellY = Math.min(minCellY, cellIndexY);
                        // Two extra cells are kept past the last station in X and one in Y.
                        maxCellX = Math.max(maxCellX, cellIndexX + 2);
                        maxCellY = Math.max(maxCellY, cellIndexY + 1);

                        // compute max depth index
                        int zIndex = (int) ((depth - depthOffset) / binHeight);
                        // The layer just below the station's depth; with depth 40, depthOffset -50
                        // and thickness 25, zIndex is 3 and nextZ 4, which would make binCountZ 5.
                        int nextZ = zIndex + 1;
                        maxDZ = Math.max(maxDZ, nextZ);
                    }
                }
            }

            // compute x,y grid counts
            binCountX = 1 + maxCellX - minCellX;
            // Counts span from the lowest to the highest cell index found, inclusive.
            binCountY = 1 + maxCellY - minCellY;
            binCountZ = 1 + maxDZ;
            // Elevation mode replaces the depth-based count with nZ. After this, createModel false
            // returns with geometry only and no arrays; otherwise the order below matters, since
            // initVelocityProfile divides by lastSampleIndex from loadReferenceTimes and ends with
            // fillAirVelocities, which reads the surface elevation loaded first.
            if (elevationEnabled)
                this.binCountZ = nZ;

            // if no new velocities, return now
            if (!createModel)
                return;

            // allocate grids
            allocateArrays();

            // load reference time grid
            loadReferenceTimes();

            // load surface elevation grid
            if (elevationEnabled)
                loadSurfaceElevation();

            // create simple velocity model
            initVelocityProfile(3000.0, 9000.0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    public History getHistory() {return history;}


    /**
     * fill in velocity field above the surface elevation grid
     **/
    public void fillAirVelocities() throws Exception {
        // Does nothing without elevation. For each column it finds the layer of the surface, at
        // least 1, and sets every deeper-index layer to the slowness of referenceVelocity; with
        // elevation 100, depthOffset -150 and thickness 25 the surface index is 2, so layers 3 and
        // up get 1000 / referenceVelocity, 0.5 for 2000.
        try {
            if (!isElevationEnabled())
                return;
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    float elevation = surfaceElevation[x][y];

                    // depth index of the surface
                    float depth = (float) (-elevation - depthOffset);
                    int zIndex0 = (int) (depth / binHeight);
                    if (zIndex0 < 1)
                        zIndex0 = 1;
                    for (int z = zIndex0 + 1; z < binCountZ; z++) {
                        travelTimes[x][y][z] = 1000f / (float) referenceVelocity;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /**
     * load surface elevation grid
     **/
    public void loadSurfaceElevation() throws Exception {
        // Loads the surface grid named by a table entry at this grid's lateral bin size on both
        // axes, then samples it at each cell corner, whose world position computeCellPosition
        // leaves in pointX and pointY.
        try {
            // load grid
            SurfaceGrid demFolder = RefractionUtil.loadGrid(binWidth, binWidth, stringTable[3], true);

            // load grid data
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    // compute X and Y at this cell
                    this.computeCellPosition(x, y, 0);

                    // get height
                    float height = demFolder.valueAt(pointX, pointY, true);
                    surfaceElevation[x][y] = height;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /**
     * load reference time grid
     **/
    public void loadReferenceTimes() throws Exception {
        // Samples the reference grid at each cell corner and turns the time into a fractional
        // layer index; time 100, depthOffset -50 and thickness 25 give index 6. In elevation mode
        // the time is forced to 0, so the index is -depthOffset / binHeight, 6 for depthOffset
        // -150.
        try {
            // load grid
            SurfaceGrid refsFolder = RefractionUtil.loadGrid(binWidth, binWidth, stringTable[9], true);

            // load grid data
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    // compute X and Y for this cell
                    computeCellPosition(x, y, 0);

                    // get time at this position
                    float time = refsFolder.valueAt(pointX, pointY, true);
                    if (elevationEnabled)
                        time = 0f;

                    // get z index of reference time
                    float lastZ = (time - (float) depthOffset) * (float) this.invBinHeight;

                    // store values
                    referenceTime[x][y] = time;
                    lastSampleIndex[x][y] = lastZ;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * create a ray path matching this grid's layers
     *
     * @return a tool for computing travel times between point pairs
     */
    public RayPath createRayPath() throws Exception {
        try {
            // The path gets this grid's layer thickness, depthOffset and layer count, so its
            // per-node layer arrays line up with pathTimes.
            return new RayPath(binHeight, depthOffset, binCountZ);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * trace a path through the grid
     *
     * @return true if the specified pair is valid, false otherwise
     */
    public boolean traceRay(RayPath rayPath, double sourceX, double sourceY,
                            double receiverX, double receiverY) throws Exception {
        try {
            // set ray path end points
            rayPath.setEndpoints(sourceX, sourceY, receiverX, receiverY);
            // With lastNode below 1 the path has a single node and no segment, so the pair is
            // rejected.
            if (rayPath.lastNode < 1)
                return false;

            // Each node below is located with clamping, so nodes outside the grid take the nearest
            // edge cell's values instead of throwing, and every field copied afterwards comes from
            // that call.
            rayPath.elevationEnabled = isElevationEnabled();

            // get values along node
            for (int p = 0; p <= rayPath.lastNode; p++) {
                // get time and weight at this location
                this.locateCell(rayPath.nodeX[p], rayPath.nodeY[p], true, true);

                // store elevation, reference time, and last sample index
                rayPath.nodeElevation[p] = -interpolatedSurface;
                // Elevation was stored negated, as a depth.
                rayPath.nodeSampleIndex[p] = interpolatedSampleIndex;
                rayPath.nodeReference[p] = interpolatedReference;

                // put times and weights in arrays
                for (int z = 0; z < binCountZ; z++) {
                    // Copies binCountZ layer values; the path's node rows must hold at least that
                    // many.
                    rayPath.nodeTimes[p][z] = pathTimes[z];
                    rayPath.nodeWeights[p][z] = pathWeights[z];
                }

                // store bounds flags
                rayPath.inBoundsX[p] = inBoundsX;
                rayPath.inBoundsY[p] = inBoundsY;
                rayPath.hasNextX[p] = hasNextX;
                rayPath.hasNextY[p] = hasNextY;

                // store weights and indexes
                rayPath.weightX0[p] = weightX0;
                rayPath.weightY0[p] = weightY0;
                rayPath.fracX[p] = fracX;
                rayPath.fracY[p] = fracY;
                rayPath.cellX0[p] = cellIndexX;
                rayPath.cellY0[p] = cellIndexY;
                rayPath.cellX1[p] = cellX1;
                rayPath.cellY1[p] = cellY1;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /**
     * build a coarse, smoothed copy of the model
     *
     * @param cellWidth          coarse block size in bins (at least 5)
     * @param windowHalfLength   half-length of the depth window
     * @param ignoreModification unused
     * @param Unused             unused
     */
    public void smoothVelocityModel(int cellWidth, int windowHalfLength,
                                    boolean ignoreModification, boolean Unused) {
        // Builds a coarse model of square blocks: it averages each block's slowness inside a depth
        // window, refills blocks of low weight from widening neighbourhoods, smooths each layer
        // over nearby blocks, then stores the mean in cellMean and the square-rooted weight in
        // cellWeight for updateWeightedModel. Exceptions are only recorded.
        try {
            int binCountX = this.binCountX;
            int binCountY = this.binCountY;
            int binCountZ = this.binCountZ;

            // get block width
            blockSize = Math.max(5, cellWidth);
            // Block size is at least 5, keeping block counts within the coarse arrays; counts
            // round up, so 23 columns in blocks of 5 give 5 blocks, the last one 3 wide.
            blockCountX = binCountX / blockSize;
            if (binCountX % blockSize != 0)
                blockCountX++;
            blockCountY = binCountY / blockSize;
            if (binCountY % blockSize != 0)
                blockCountY++;

            // initialize weights for each Z
            float[] scaleFactors = new float[binCountZ];
            for (int z0 = 0; z0 < binCountZ; z0++) {
                scaleFactors[z0] = 0f;
            }

            // initialize mean values
            float maxWeight = 0;
            for (int blockX = 0; blockX < blockCountX; blockX++) {
                for (int blockY = 0; blockY < blockCountY; blockY++) {
                    for (int z = 0; z < binCountZ; z++) {

                        // Weights start at 1e-20 so the mean never divides by zero; a block with
                        // no samples gets mean 0.
                        float minWeight = 1.0e-20f;
                        float weight = minWeight;
                        float weightedTimeSum = 0;
                        int neighbourCount = 0;
                        if (blockX == blockCountX - 1 && blockY == blockCountY / 2)
                            neighbourCount = 0;

                        // compute weight and mean in this cell
                        cellMean[blockX][blockY][z] = 0;
                        cellWeight[blockX][blockY][z] = minWeight;
                        int x0 = blockX * blockSize;
                        int x1 = x0 + blockSize - 1;
                        x1 = Math.min(x1, binCountX - 1);
                        int y0 = blockY * blockSize;
                        int y1 = y0 + blockSize - 1;
                        y1 = Math.min(y1, binCountY - 1);
                        // Depth window of windowHalfLength layers on each side, cut at the first
                        // and last layer.
                        int z0 = Math.max(z - windowHalfLength, 0);
                        int z1 = Math.min(z + windowHalfLength, binCountZ - 1);

                        // weigh grid values in this cell down to the reference time
                        for (int x = x0; x <= x1; x++) {
                            for (int y = y0; y <= y1; y++) {
                                // Layers deeper than the column's reference index are left out of
                                // the block average.
                                for (int z1mod = z0; z1mod <= z1; z1mod++) {
                                    // only use nodes down to the reference time
                                    if (z1mod > lastSampleIndex[x][y]) {
                                        continue;
                                    }

                                    // update statistics
                                    neighbourCount++;

                                    // reduce weight if this node is far away from query cell
                                    float velocityWeight = hitWeights[x][y][z1mod];
                                    // Weight falls with layer distance: full at the same layer,
                                    // one third one layer away, one fifth two layers away.
                                    velocityWeight = velocityWeight * 0.5f / (0.5f + Math.abs(z1mod - z));
                                    float velocity = travelTimes[x][y][z1mod];
                                    weightedTimeSum += velocity * velocityWeight;
                                    weight += velocityWeight;
                                }
                            }
                        }

                        // flag cells without any node down to the reference time
                        cellKnown[blockX][blockY][z] = (neighbourCount == 0);

                        // update mean velocity in this cell
                        cellMean[blockX][blockY][z] = weightedTimeSum / weight;
                        // cellKnown was set true just above when no sample contributed; such a
                        // block stays out of every later fill and smoothing step, both as target
                        // and as neighbour.
                        cellWeight[blockX][blockY][z] = weight;

                        // update weights in this layer
                        scaleFactors[z] = Math.max(scaleFactors[z], weight);
                        maxWeight = Math.max(maxWeight, weight);
                    }
                }
            }

            // print mean weights
            if (debugOutput) {
                // Debug output prints blocks 0 to 3 on each axis at layer 0, giving the reciprocal
                // of the mean slowness and the weight.
                System.out.println(stringTable[28]);
                System.out.println(stringTable[15]);
                for (int iX = 0; iX < 4; iX++) {
                    for (int iY = 0; iY < 4; iY++) {
                        String stats = String.format(stringTable[14], iX, iY,
                                (1f / cellMean[iX][iY][0]), cellWeight[iX][iY][0]);
                        System.out.println(stats);
                    }
                }
            }

            // fill low-weight cells, widening the search radius each pass
            float weightThreshold = 0.001f * maxWeight;
            // Fill loop: a block that has samples but a weight under 0.1 percent of the largest
            // block weight takes a distance-weighted mean of neighbouring blocks within rX blocks
            // laterally and rZ layers vertically. The loop repeats while the last pass found any
            // such block.
            boolean newPassNeeded = true;
            int rX = 5;
            int rZ = 0;
            int maxRadius = Math.max(blockCountX, blockCountY);
            while (newPassNeeded) {
                newPassNeeded = false;

                // copy current weights and times
                for (int blockX = 0; blockX < blockCountX; blockX++) {
                    // Snapshot of means and weights; neighbours are read from it, so the order in
                    // which blocks are refilled within one pass does not change the result.
                    for (int blockY = 0; blockY < blockCountY; blockY++) {
                        for (int z = 0; z < binCountZ; z++) {
                            smoothedMean[blockX][blockY][z] = cellMean[blockX][blockY][z];
                            smoothedWeight[blockX][blockY][z] = cellWeight[blockX][blockY][z];
                        }
                    }
                }

                for (int z = 0; z < binCountZ; z++) {
                    // for each grid cell
                    for (int blockX = 0; blockX < blockCountX; blockX++) {
                        for (int blockY = 0; blockY < blockCountY; blockY++) {
                            // if weight is below threshold
                            if (!cellKnown[blockX][blockY][z] &&
                                    cellWeight[blockX][blockY][z] < weightThreshold) {
                                newPassNeeded = true;

                                int blockX0 = Math.max(blockX - rX, 0);
                                int blockX1 = Math.min(blockX + rX, blockCountX - 1);
                                int blockY0 = Math.max(blockY - rX, 0);
                                int blockY1 = Math.min(blockY + rX, blockCountY - 1);
                                int blockZ0 = Math.max(z - rZ, 0);
                                int blockZ1 = Math.min(z + rZ, binCountZ - 1);

                                float tempWeight = 1.0e-20f;
                                float tempValue = 0f;
                                int neighbourCount = 0;

                                for (int x = blockX0; x <= blockX1; x++) {
                                    // Neighbour weight per axis is 1.5 / (0.5 + distance): 3 at
                                    // distance 0, 1 at distance 1 and 0.6 at distance 2,
                                    // multiplied by the neighbour's own weight.
                                    float xWeight = 1.5f / (0.5f + Math.abs(x - blockX));
                                    for (int y = blockY0; y <= blockY1; y++) {
                                        float yWeight = 1.5f / (0.5f + Math.abs(y - blockY));
                                        for (int zmod = blockZ0; zmod <= blockZ1; zmod++) {
                                            float zWeight = 1.5f / (0.5f + Math.abs(zmod - z));
                                            // skip flagged cells
                                            if (cellKnown[x][y][zmod]) {
                                                continue;
                                            }

                                            // ignore cells without data
                                            if (smoothedWeight[x][y][zmod] > 0.5f * weightThreshold) {
                                                // Only neighbours whose snapshot weight exceeds half
                                                // the threshold count, so blocks still unfilled or
                                                // zeroed add nothing.
                                                float cellWeight = xWeight * yWeight * zWeight * smoothedWeight[x][y][zmod];
                                                float cellValue = smoothedMean[x][y][zmod];
                                                tempValue += cellWeight * cellValue;
                                                tempWeight += cellWeight;
                                                neighbourCount++;
                                            }
                                        }
                                    }
                                }

                                // update cell
                                if (neighbourCount >= 1) {
                                    cellMean[blockX][blockY][z] = tempValue / tempWeight;
                                    // A filled block gets a weight just above the threshold and
                                    // stops triggering passes; a block with no usable neighbour
                                    // gets weight 0 and stays below it for the next, wider pass.
                                    cellWeight[blockX][blockY][z] = 1.01f * weightThreshold;
                                } else {
                                    cellWeight[blockX][blockY][z] = 0;
                                }
                            }
                        }
                    }
                }

                // increase smoothing radius in X
                rX += 5;

                // increase radius in Z
                if (rX >= maxRadius) {
                    // The lateral radius grows by 5 blocks per pass; once it reaches the larger
                    // block count it drops to 10 and the depth radius grows by one layer, so later
                    // passes can reach other layers.
                    rX = 10;
                    rZ++;
                }
            }

            // print mean weights
            if (debugOutput) {
                System.out.println(stringTable[36]);
                System.out.println(stringTable[23]);
                for (int iX = 0; iX < 4; iX++) {
                    for (int iY = 0; iY < 4; iY++) {
                        String stats = String.format(stringTable[19], iX, iY,
                                (1f / cellMean[iX][iY][0]), cellWeight[iX][iY][0]);
                        System.out.println(stats);
                    }
                }
            }

            // smooth for holes, one Z layer at a time
            for (int id = 0; id < binCountZ; id++) {
                // Lateral smoothing of each layer over a 5 by 5 block neighbourhood of unflagged
                // blocks, weighted per axis by 0.5 / (0.5 + distance), that is 1, one third and
                // one fifth, times block weight; results go to smoothedMean and smoothedWeight,
                // while flagged blocks keep the snapshot from the last fill pass.
                for (int blockX = 0; blockX < blockCountX; blockX++) {
                    for (int blockY = 0; blockY < blockCountY; blockY++) {
                        // if not a flagged cell
                        if (!cellKnown[blockX][blockY][id]) {
                            int blockX0 = Math.max(blockX - 2, 0);
                            int blockX1 = Math.min(blockX + 2, blockCountX - 1);
                            int blockY0 = Math.max(blockY - 2, 0);
                            int blockY1 = Math.min(blockY + 2, blockCountY - 1);
                            int blockZ0 = Math.max(id - 0, 0);
                            int blockZ1 = Math.min(id + 0, binCountZ - 1);

                            float tempWeight = 1.0e-20f;
                            float tempValue = 0f;
                            for (int x = blockX0; x <= blockX1; x++) {
                                float xWeight = 0.5f / (0.5f + Math.abs(x - blockX));
                                for (int y = blockY0; y <= blockY1; y++) {
                                    float yWeight = 0.5f / (0.5f + Math.abs(y - blockY));
                                    for (int z = blockZ0; z <= blockZ1; z++) {
                                        float zWeight = 0.5f / (0.5f + Math.abs(z - id));

                                        // ignore flagged cells
                                        if (!cellKnown[x][y][z]) {
                                            float cellWeight = xWeight * yWeight * zWeight * this.cellWeight[x][y][z];
                                            float cellValue = cellMean[x][y][z];
                                            tempValue += cellWeight * cellValue;
                                            tempWeight += cellWeight;
                                        }
                                    }
                                }
                            }

                            // update model cell
                            smoothedMean[blockX][blockY][id] = tempValue / tempWeight;
                            smoothedWeight[blockX][blockY][id] = tempWeight;
                        }
                    }
                }
            }

            // replace grid in each Z
            double weightSum = 0;
            for (int z = 0; z < binCountZ; z++) {
                for (int blockX = 0; blockX < blockCountX; blockX++) {
                    for (int blockY = 0; blockY < blockCountY; blockY++) {
                        // The smoothed weight is square-rooted, so weights 4 and 16 become 2 and
                        // 4, narrowing their spread before updateWeightedModel rescales them.
                        float weight = (float) Math.sqrt(smoothedWeight[blockX][blockY][z]);
                        weightSum += weight;
                        cellMean[blockX][blockY][z] = smoothedMean[blockX][blockY][z];
                        cellWeight[blockX][blockY][z] = weight;
                    }
                }
            }

            // compute mean weights
            meanValue = (float) (weightSum / (binCountZ * blockCountX * blockCountY));
            // meanValue, set just above, averages the square-rooted weights over every block and
            // layer; updateWeightedModel divides the mean fine weight by it.
            if (debugOutput) {
                System.out.println(stringTable[36]);
                System.out.println(stringTable[25]);
                for (int iX = 0; iX < 4; iX++) {
                    for (int iY = 0; iY < 4; iY++) {
                        String stats = String.format(stringTable[19], iX, iY,
                                (1f / cellMean[iX][iY][0]), cellWeight[iX][iY][0]);
                        System.out.println(stats);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * blend the smoothed coarse model into the velocity grid
     *
     * @param cellWidth          coarse block size, also the lateral smoothing radius
     * @param windowHalfLength   half-length of the depth window of the coarse model
     * @param ignoreModification passed to smoothVelocityModel
     * @param useGoodBends       passed to smoothVelocityModel
     */
    public void updateWeightedModel(int cellWidth, int windowHalfLength,
                                    boolean ignoreModification, boolean useGoodBends) {
        try {
            // The coarse model comes first, because smoothVelocityModel sets blockSize, cellMean,
            // cellWeight and meanValue, all read below.
            smoothVelocityModel(cellWidth, windowHalfLength, ignoreModification, useGoodBends);

            // compute mean weights
            double weightSum = 0;
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    for (int z = 0; z < binCountZ; z++) {
                        weightSum += hitWeights[x][y][z];
                    }
                }
            }

            meanWeight = (float) (weightSum / (binCountX * binCountY * binCountZ));
            // Rescales coarse weights to the size of the fine hit weights, so the two sides carry
            // comparable weight in the blend.
            float weightScale = meanWeight / meanValue;
            // Each side of the blend keeps half its weight.
            float oldWeight = 0.5f;

            // put weighted time into each i,j grid
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    for (int z = 0; z < binCountZ; z++) {
                        // Integer division maps a fine cell to the same block that
                        // smoothVelocityModel assigned it.
                        int blockX = x / blockSize;
                        int blockY = y / blockSize;
                        float weightBW = weightScale * cellWeight[blockX][blockY][z];
                        float velocityBW = cellMean[blockX][blockY][z];
                        float weightGrid = hitWeights[x][y][z];
                        float velocityGrid = travelTimes[x][y][z];

                        // compute new weighted time
                        weightBW = oldWeight * weightBW;
                        weightGrid = (1.0f - oldWeight) * weightGrid;
                        // Weight-blended slowness; with scaled coarse weight 2 and mean 0.5
                        // against fine weight 2 and slowness 0.4, both halves weigh 1, the result
                        // is 0.45 and the new hit weight is 2.
                        float weightedTime = (weightBW * velocityBW + weightGrid * velocityGrid) / (weightBW + weightGrid);
                        hitWeights[x][y][z] = weightBW + weightGrid;
                        weightedTimes[x][y][z] = weightedTime;
                    }
                }
            }

            // for each grid cell
            for (int x = 0; x < binCountX; x++) {
                // Second step: each fine cell's slowness becomes the mean of weightedTimes within
                // cellWidth columns in the same layer, weighted per axis by 0.5 / (0.5 + distance)
                // times the new hit weight; the sum starts at 1e-20 to avoid dividing by zero.
                for (int y = 0; y < binCountY; y++) {
                    for (int z = 0; z < binCountZ; z++) {
                        float weightedTime = 0f;
                        float weightSum2 = 1e-20f;

                        // add up weighted times near this cell
                        int x0 = Math.max(x - cellWidth, 0);
                        int x1 = Math.min(x + cellWidth, binCountX - 1);
                        int y0 = Math.max(y - cellWidth, 0);
                        int y1 = Math.min(y + cellWidth, binCountY - 1);
                        int z0 = Math.max(z - 0, 0);
                        int z1 = Math.min(z + 0, binCountZ - 1);

                        // weigh grid values in this cell
                        for (int gridX = x0; gridX <= x1; gridX++) {
                            float xWeight = 0.5f / (0.5f + Math.abs(gridX - x));
                            for (int gridY = y0; gridY <= y1; gridY++) {
                                float yWeight = 0.5f / (0.5f + Math.abs(gridY - y));
                                for (int gridZ = z0; gridZ <= z1; gridZ++) {
                                    float zWeight = 0.5f / (0.5f + Math.abs(gridZ - z));
                                    float cellWeight = xWeight * yWeight * zWeight * this.hitWeights[gridX][gridY][gridZ];
                                    float cellValue = weightedTimes[gridX][gridY][gridZ];
                                    weightedTime += cellValue * cellWeight;
                                    weightSum2 += cellWeight;
                                }
                            }
                        }

                        // update grid cell
                        travelTimes[x][y][z] = weightedTime / weightSum2;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * smooth a single layer of the model
     *
     * @param id            z-index to be smoothed
     * @param radius        smoothing window radius
     * @param iWeight2      if true, weight by hit weights
     * @param byTapeDiscard if true, reduce weight with distance
     */
    public void smoothLayer(int id, int radius,
                            boolean iWeight2, boolean byTapeDiscard) {
        // Averages one layer laterally within radius cells, weighting neighbours equally or by hit
        // weight plus 1e-7, optionally divided by 1 plus the Manhattan distance; with radius 1 and
        // distance weighting the centre counts 1, side neighbours 1/2 and corners 1/3. Exceptions
        // are only recorded.
        try {
            // initialize time and weight grids
            for (int i = 0; i < binCountX; i++) {
                // The layer is copied first so every average reads original values, not ones
                // already replaced in this pass.
                for (int j = 0; j < binCountY; j++) {
                    sliceTimes[i][j] = travelTimes[i][j][id];
                    sliceWeights[i][j] = 1.0e-7f + hitWeights[i][j][id];
                }
            }

            // for each grid cell
            for (int i = 0; i < binCountX; i++) {
                for (int j = 0; j < binCountY; j++) {
                    // add up weighted times near this cell
                    int i0 = Math.max(i - radius, 0);
                    int i1 = Math.min(i + radius, binCountX - 1);
                    int j0 = Math.max(j - radius, 0);
                    int j1 = Math.min(j + radius, binCountY - 1);
                    boolean debugging = (i == 30 && j == 30);
                    double time = 0;
                    // weightSum starts at 1e-10 so a window whose weights are all zero yields 0
                    // instead of dividing by zero.
                    double weightSum = 1.0e-10;

                    // weigh grid values in this cell
                    for (int iX = i0; iX <= i1; iX++) {
                        for (int jX = j0; jX <= j1; jX++) {
                            double weight = 1.0;
                            if (iWeight2)
                                weight = sliceWeights[iX][jX];

                            // partition weight based on distance
                            if (byTapeDiscard) {
                                float distX = Math.abs(i - iX);
                                float distY = Math.abs(j - jX);
                                weight /= (double) (1.0f + distX + distY);
                            }
                            time += weight * sliceTimes[iX][jX];
                            weightSum += weight;
                        }
                    }

                    travelTimes[i][j][id] = (float) (time / weightSum);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /* create a 2D grid matching this model */
    public SurfaceGrid createGrid() throws Exception {
        try {
            // The 2D grid takes this model's origin, angle, square bin size and column counts, so
            // its cells line up with the model's columns.
            Grid3D_Conversion gridConversion = new Grid3D_Conversion();
            gridConversion.setBinSize(binWidth, binWidth);
            gridConversion.setInlineAngle(inlineAngle);
            gridConversion.setOrigin(originX, originY);
            gridConversion.setBinCounts(binCountX, binCountY);

            // make a grid
            return new SurfaceGrid(gridConversion);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /** get surface elevation grid */
    public SurfaceGrid getSurfaceElevationGrid() throws Exception {
        try {
            // create output grid
            SurfaceGrid outputGrid = createGrid();
            float[][] outputValues = outputGrid.getValues();

            // set output values
            for (int x = 0; x < this.binCountX; x++) {
                for (int y = 0; y < this.binCountY; y++) {
                    outputValues[x][y] = surfaceElevation[x][y];
                }
            }
            return outputGrid;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    public SurfaceGrid getReferenceTimeGrid() throws Exception {
        try {
            // create output grid
            SurfaceGrid outputGrid = createGrid();
            float[][] outputValues = outputGrid.getValues();

            // set output values
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    outputValues[x][y] = referenceTime[x][y];
                }
            }
            return outputGrid;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /**
     * interpolate velocity at this depth
     **/
    protected float interpolateVelocity(float depth, int xIndex, int yIndex) {
        // Returns velocity at a depth measured from the column's reference time, at fractional
        // layer index (referenceTime - depth - depthOffset) / binHeight: at or past the reference
        // index the reference layer's velocity, at or above layer 0 the first layer's, and between
        // them a linear mix of velocities rather than slowness. With reference time 100, depth 20,
        // depthOffset -50 and thickness 25 the index is 5.2, giving 0.8 of layer 5 plus 0.2 of
        // layer 6. Errors return 0.
        try {
            // convert depth to sample index
            int sampleIndex2 = (int) lastSampleIndex[xIndex][yIndex];
            float modelDepth = referenceTime[xIndex][yIndex] - depth;
            modelDepth -= (float) depthOffset;
            float zIndex = modelDepth * (float) this.invBinHeight;
            int zIndex0 = (int) zIndex;
            float[] times = travelTimes[xIndex][yIndex];

            // if depth is below reference time, return reference velocity
            if (zIndex0 >= sampleIndex2) {
                return 1000f / times[sampleIndex2];
            }

            // if depth is above the surface, return surface velocity
            if (zIndex <= 0.0f) {
                return 1000f / times[0];
            }

            // if outside of bounds
            if (zIndex0 < 0 || zIndex0 >= sampleIndex2)
                return -9999f;

            float weight1 = zIndex - zIndex0;
            float velocity0 = 1000f / times[zIndex0];
            float velocity1 = 1000f / times[zIndex0 + 1];
            float interpolatedVelocity = weight1 * velocity1 + (1f - weight1) * velocity0;
            return interpolatedVelocity;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }


    /** clamp velocities and save results */
    public void saveResults(float referenceDepth, boolean isRefractionQc) throws Exception {
        // Turns the model into station velocities in both tables, stores them, logs history and,
        // for the QC case, updates delay times; a failure while writing this model's own history
        // is printed and does not stop the method.
        try {
            RefractionContext context = RefractionContext.getInstance();
            // clamp velocity in shot and receiver tables
            int nVelChanged = 0;
            // Counts flagged rows from both tables; any flagged row leads to interpolateVelocities
            // on the velocity column with the values 100 and 20000.
            nVelChanged += clampVelocities(context.shotTable(), referenceDepth);
            nVelChanged += clampVelocities(context.receiverTable(), referenceDepth);

            // if any stations were disabled
            if (nVelChanged > 0) {
                // interpolate these velocities
                RefractionUtil refractionUtil = new RefractionUtil();
                refractionUtil.interpolateVelocities(Pecos.getColNameVel(0), 100.0, 20000.0);
            }

            // save output velocities
            context.getVelocityStore().store(context.receiverTable(), Pecos.getColNameVel(0));
            context.getVelocityStore().store(context.shotTable(), Pecos.getColNameVel(0));
            RefractionContext.getProject().getHistory().addWithTime(stringTable[0]);
            RefractionContext.getProject().getHistory().save();

            // update travel times
            if (isRefractionQc) {
                // Travel times are updated only for the QC case, after velocities have been
                // stored.
                DelayTimeWriter.getInstance().updateTimes(context.receiverTable());
                DelayTimeWriter.getInstance().updateTimes(context.shotTable());
                RefractionContext.getProject().getHistory().addWithTime(stringTable[8]);
                RefractionContext.getProject().getHistory().save();
            }

            // save history
            try {
                History h = getHistory();
                h.addWithTime(stringTable[37]);
                h.add(stringTable[1] + Double.toString(referenceDepth));
                h.add(stringTable[7] + Boolean.toString(isRefractionQc));
                h.save();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /**
     * set table velocity from the model at each station, clamped between 15% and 80%
     * of the station's reference velocity; disabled stations get -9999
     *
     * @return number of disabled stations
     **/
    public int clampVelocities(Table_Abstract table, float referenceDepth) {
        // Flagged rows get -9999 and are counted; every other row is located at its depth minus
        // referenceDepth and given 1000 / interpolated slowness, kept between 15 and 80 percent of
        // the row's reference velocity. Returns the flagged count, or 0 after an error.
        try {
            int flagIndex = table.column_indexOfColumn(stringTable[11]);
            int velocityIndex = table.column_indexOfColumn(Pecos.getColNameVel(0));
            int referenceIndex = table.column_indexOfColumn(Pecos.getColNameVel(1));
            int xIndex, yIndex, zIndex;
            xIndex = table.column_indexOfColumn(stringTable[24]);
            yIndex = table.column_indexOfColumn(stringTable[39]);
            zIndex = table.column_indexOfColumn(stringTable[4]);
            int returnCode = 0;

            // read & update each table row
            for (int row = 0; row < table.row_count(); row++) {
                // disabled, assign -9999
                if (table.getBool(row, flagIndex)) {
                    table.putDouble(row, velocityIndex, -9999.0);
                    returnCode++;
                    continue;
                }

                // locate this depth in the grid
                double X = table.getDouble(row, xIndex);
                double Y = table.getDouble(row, yIndex);
                double Z = table.getDouble(row, zIndex);

                // subtract reference depth from Z
                Z -= referenceDepth;

                // get velocity from interpolated slowness
                this.locateDepth(X, Y, Z, true, true);
                // locateDepth above ran with both flags true, so the point is clamped and
                // interpolatedTime is set; flooring slowness at 0.0001 caps the velocity at
                // 10,000,000 for zero or negative slowness.
                double mean = 1000.0 / Math.max(interpolatedTime, 0.0001f);

                // get reference velocity
                double refVelocity = table.getDouble(row, referenceIndex);

                // update and clamp velocity
                mean = Math.min(mean, 0.80 * refVelocity);
                // Slowness 0.4 gives 2500; with reference 4000 the limits are 600 and 3200 so 2500
                // stays, while reference 2000 caps it at 1600.
                mean = Math.max(mean, 0.15 * refVelocity);
                table.putDouble(row, velocityIndex, mean);
            }
            return returnCode;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return 0;
    }


    /** get a velocity grid at a single depth */
    public SurfaceGrid getVelocityGrid(float depth) throws Exception {
        try {
            // create output grid
            SurfaceGrid outputGrid = createGrid();
            float[][] outputValues = outputGrid.getValues();

            // interpolate velocity at each XY
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    // Depth is taken from each column's reference time, so one depth falls in
                    // different layers in different columns.
                    outputValues[x][y] = interpolateVelocity(depth, x, y);
                }
            }

            outputGrid.updateRange(2);
            return outputGrid;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /** get a velocity grid at z index */
    public SurfaceGrid getVelocityGridAtLayer(int z1) throws Exception {
        try {
            // create output grid
            SurfaceGrid outputGrid = createGrid();
            float[][] outputvalues = outputGrid.getValues();

            // clip z1
            z1 = Math.max(z1, 0);
            // Out-of-range layers are clamped, so -3 reads layer 0; each value is 1000 / slowness,
            // 2000 for 0.5.
            z1 = Math.min(z1, binCountZ - 1);

            // get velocity at each XY
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    float time = travelTimes[x][y][z1];
                    float velocity = 1000f / time;
                    outputvalues[x][y] = velocity;
                }
            }

            outputGrid.updateRange(2);
            return outputGrid;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /** get a weight grid at z index */
    public SurfaceGrid getWeightGridAtLayer(int z1) throws Exception {
        try {
            // create output grid
            SurfaceGrid outputGrid = createGrid();
            float[][] outputvalues = outputGrid.getValues();

            // clip z1
            z1 = Math.max(z1, 0);
            // The layer is clamped as in getVelocityGridAtLayer, and values are raw hit weights.
            z1 = Math.min(z1, binCountZ - 1);

            // get weight at each XY
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    outputvalues[x][y] = hitWeights[x][y][z1];
                }
            }

            outputGrid.updateRange(2);
            return outputGrid;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    /**
     * load velocity grid from disk
     *
     * @param modelName  name of model to open
     */
    public void loadModel(String modelName) {
        // Reads the grid file, the optional surface file, then the reference file, then cell lists
        // and history; a wrong id in a file returns early and leaves everything after it unread.
        // Errors are recorded, not thrown.
        try {
            this.modelName = modelName;
            // get model folder pathname
            String modelFolder = RefractionContext.getInstance().getModelFolder() + "" + modelName;
            gridFilePath = modelFolder + "" + stringTable[20];
            timeFilePath = modelFolder + "" + stringTable[2];
            surfaceFilePath = modelFolder + "" + stringTable[35];
            int version;

            // open grid file
            RandomAccessFile file = new RandomAccessFile(gridFilePath, "r");

            // read box file version
            int id = file.readInt();
            // The first int identifies a grid file; on mismatch nothing is read and geometry keeps
            // its defaults.
            int boxVersion = file.readInt();

            // skip grid if the file id does not match
            if (id != 8300129) {
                file.close();
                return;
            }

            // read elevation flag and reference velocity
            if (boxVersion == 1001) {
                // Format 1001 stores the elevation flag and reference velocity before the
                // geometry; format 1000 files lack them and leave the defaults.
                elevationEnabled = file.readBoolean();
                referenceVelocity = file.readDouble();
            }

            if (boxVersion == 1000 || boxVersion == 1001) {
                // read grid dimensions
                originX = file.readDouble();
                originY = file.readDouble();
                depthOffset = file.readDouble();
                binWidth = file.readDouble();
                binHeight = file.readDouble();
                inlineAngle = file.readDouble();
                binCountX = file.readInt();
                binCountY = file.readInt();
                binCountZ = file.readInt();

                // allocate grids
                allocateArrays();

                // update grid transformation matrices
                updateTransforms();

                // allocate buffer
                int capacity = 4 * binCountX * binCountY;
                // allocateArrays above only allocates while travelTimes is null, so this relies on
                // a fresh instance as in the constructor, and updateTransforms must follow the
                // geometry read. One slice holds binCountX * binCountY floats of 4 bytes, x-major
                // with y fastest; a 10 by 8 grid gives 320 bytes.
                ByteBuffer buffer = ByteBuffer_Shared.buffer(0, capacity);

                // read grid
                for (int z = 0; z < binCountZ; z++) {
                    // Three blocks of binCountZ slices follow: slowness, hit weights, then
                    // weighted values.
                    file.read(buffer.array(), 0, capacity);
                    int nDepth = 0;
                    for (int x = 0; x < binCountX; x++) {
                        for (int y = 0; y < binCountY; y++) {
                            travelTimes[x][y][z] = buffer.getFloat(nDepth);
                            nDepth += 4;
                        }
                    }
                }

                // read hit weight grid
                for (int z = 0; z < binCountZ; z++) {
                    file.read(buffer.array(), 0, capacity);
                    int nDepth = 0;
                    for (int x = 0; x < binCountX; x++) {
                        for (int y = 0; y < binCountY; y++) {
                            hitWeights[x][y][z] = buffer.getFloat(nDepth);
                            nDepth += 4;
                        }
                    }
                }

                // read weighted time grid
                for (int z = 0; z < binCountZ; z++) {
                    file.read(buffer.array(), 0, capacity);
                    int nDepth = 0;
                    for (int nX = 0; nX < binCountX; nX++) {
                        for (int y = 0; y < binCountY; y++) {
                            weightedTimes[nX][y][z] = buffer.getFloat(nDepth);
                            nDepth += 4;
                        }
                    }
                }
            }

            // close file
            file.close();

            // open surface file
            boolean surfaceExists = Tools_FileSystem.exists_file(surfaceFilePath);
            // The surface file is optional; a wrong id returns before the reference file and cell
            // lists are read.
            if (surfaceExists) {
                file = new RandomAccessFile(surfaceFilePath, "r");
                id = file.readInt();
                version = file.readInt();
                if (id != 5537222) {
                    file.close();
                    return;
                }

                // read surface elevation grid
                if (version == 1000) {
                    readGrid(file, surfaceElevation);
                }

                // close surface grid
                file.close();
            }

            // open reference file
            file = new RandomAccessFile(timeFilePath, "r");
            // The reference file must exist; it holds reference time then reference layer index,
            // one slice each.
            int referenceTimeID = 334534534;

            // read reference file version
            id = file.readInt();
            version = file.readInt();
            if (id != referenceTimeID) {
                file.close();
                return;
            }

            // read reference time
            if (version == 1000) {
                readGrid(file, referenceTime);
                readGrid(file, lastSampleIndex);
            }

            // close reference file
            file.close();

            // load cell statistic lists
            receiverPath = modelFolder + "" + stringTable[33];
            shotPath = modelFolder + "" + stringTable[5];
            // Cell lists and history load only when every earlier step succeeded, since each
            // failure returns or throws before here.
            loadCells(shotCells, shotPath);
            loadCells(receiverCells, receiverPath);

            // open history file
            historyPath = modelFolder + "" + stringTable[34];
            history = new History(historyPath);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * save velocity grid to disk
     *
     * @param modelName  name of model being saved
     */
    public void saveModel(String modelName) {
        // Deletes the model folder and rewrites each file, format 1001 for the grid and 1000 for
        // the others, in the layout loadModel reads; header fields must keep the same order as the
        // reads there.
        try {
            this.modelName = modelName;
            // get model folder pathname
            String modelFolderRoot = RefractionContext.getInstance().getModelFolder();
            String modelFolder = modelFolderRoot + "" + modelName;

            // delete previous model
            Tools_FileSystem.deletePathIfExists(modelFolder);

            // create new model folder
            modelFolder = Tools_FileSystem.confirmSubDirectoryExists(modelFolderRoot, modelName);
            // The folder was deleted and recreated first, so no stale files remain beside the new
            // ones.
            gridFilePath = modelFolder + "" + stringTable[6];
            timeFilePath = modelFolder + "" + stringTable[21];
            surfaceFilePath = modelFolder + "" + stringTable[12];
            int boxVersion = 1001;
            int streamVersion;

            // create grid file
            RandomAccessFile file = new RandomAccessFile(gridFilePath, "rw");

            // write box file version
            int graphVersion = 8300129;
            file.writeInt(graphVersion);
            file.writeInt(boxVersion);

            // write elevation flag and reference velocity
            if (boxVersion == 1001) {
                file.writeBoolean(elevationEnabled);
                file.writeDouble(referenceVelocity);
            }

            if (boxVersion == 1000 || boxVersion == 1001) {
                // write grid dimensions
                file.writeDouble(originX);
                file.writeDouble(originY);
                file.writeDouble(depthOffset);
                file.writeDouble(binWidth);
                file.writeDouble(binHeight);
                file.writeDouble(inlineAngle);
                file.writeInt(binCountX);
                file.writeInt(binCountY);
                file.writeInt(binCountZ);

                // allocate buffer
                int capacity = 4 * binCountX * binCountY;
                ByteBuffer buffer = ByteBuffer_Shared.buffer(0, capacity);

                // write grid
                int depth;
                for (int z = 0; z < binCountZ; z++) {
                    depth = 0;
                    for (int x = 0; x < binCountX; x++) {
                        for (int y = 0; y < binCountY; y++) {
                            float time = travelTimes[x][y][z];
                            buffer.putFloat(depth, time);
                            depth += 4;
                        }
                    }

                    // write this depth slice
                    file.write(buffer.array(), 0, capacity);
                }

                // write hit weight grid
                for (int z = 0; z < binCountZ; z++) {
                    depth = 0;
                    for (int x = 0; x < binCountX; x++) {
                        for (int y = 0; y < binCountY; y++) {
                            float time = hitWeights[x][y][z];
                            buffer.putFloat(depth, time);
                            depth += 4;
                        }
                    }

                    // write this depth slice
                    file.write(buffer.array(), 0, capacity);
                }

                // write weighted time grid
                for (int z = 0; z < binCountZ; z++) {
                    depth = 0;
                    for (int x = 0; x < binCountX; x++) {
                        for (int y = 0; y < binCountY; y++) {
                            float time = weightedTimes[x][y][z];
                            buffer.putFloat(depth, time);
                            depth += 4;
                        }
                    }

                    // write this depth slice
                    file.write(buffer.array(), 0, capacity);
                }
            }

            // close file
            file.close();

            // create surface file
            file = new RandomAccessFile(surfaceFilePath, "rw");
            streamVersion = 1000;
            file.writeInt(5537222);
            file.writeInt(streamVersion);

            // write surface elevation grid
            if (streamVersion == 1000) {
                writeGrid(file, surfaceElevation);
            }

            // close surface grid
            file.close();

            // create reference file
            file = new RandomAccessFile(timeFilePath, "rw");
            graphVersion = 334534534;
            streamVersion = 1000;

            // write reference file version
            file.writeInt(graphVersion);
            file.writeInt(streamVersion);

            // write reference time
            if (streamVersion == 1000) {
                writeGrid(file, referenceTime);
                writeGrid(file, lastSampleIndex);
            }

            // close reference file
            file.close();

            // write cell statistic lists
            receiverPath = modelFolder + "" + stringTable[38];
            // The cell paths move to the new folder, so later saveShotCells and saveReceiverCells
            // calls write there.
            shotPath = modelFolder + "" + stringTable[17];
            saveCells(shotCells, shotPath);
            saveCells(receiverCells, receiverPath);

            // create or save history file
            historyPath = modelFolder + "" + stringTable[31];
            // historyPath is used only when no history exists yet; an existing history object is
            // simply saved.
            if (getHistory() == null) {
                history = new History(historyPath);
                getHistory().addWithTime(stringTable[22]);
                getHistory().save();
            } else {
                getHistory().save();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void loadCells(HashMap_Integers<CellStatistics> cells, String pathName) {
        // Clears the map first, so a missing file or wrong id leaves it empty; records are read
        // with the version from the header, and CellStatistics reads fields only for version 1000.
        try {
            // clear cells
            cells.clear();

            // open cell file
            if (!Tools_FileSystem.exists_file(pathName))
                return;
            RandomAccessFile file = new RandomAccessFile(pathName, "r");

            // read cell file id and version
            int id = file.readInt();
            if (id != 244)
                return;
            int cellVersion = file.readInt();

            // read cell count
            int count = file.readInt();

            // read cells
            for (int i = 0; i < count; i++) {
                CellStatistics cell = new CellStatistics(file, cellVersion);
                cells.put(cell, cell.cellKey);
            }

            // close cell file
            file.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    protected void saveCells(HashMap_Integers<CellStatistics> cells, String pathName) {
        try {
            // open cell file
            RandomAccessFile file = new RandomAccessFile(pathName, "rw");
            // Header is id 244, version 1000 and count, then 36 bytes per cell, an int key and
            // four doubles; mode rw does not shorten an existing file, so readers rely on the
            // count rather than the file length.
            int graphVersion = 244;
            int cellVersion = 1000;

            // write cell file version
            file.writeInt(graphVersion);
            file.writeInt(cellVersion);

            // write cell count
            file.writeInt(cells.size());

            // write cells
            for (CellStatistics cell : cells.getValues()) {
                cell.writeTo(file, cellVersion);
            }

            // close cell file
            file.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * write a grid to file stream
     **/
    protected void writeGrid(RandomAccessFile file, float[][] grid) {
        // Writes one x-major slice of 4-byte floats, the layout readGrid expects; both size the
        // slice from the current counts, which must match the file's.
        try {
            int capacity = 4 * binCountX * binCountY;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, capacity);
            int depth = 0;
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    buffer.putFloat(depth, grid[x][y]);
                    depth += 4;
                }
            }

            file.write(buffer.array(), 0, capacity);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    /**
     * read a grid from file stream
     **/
    protected void readGrid(RandomAccessFile file, float[][] grid) {
        // Reads one slice in the layout writeGrid produces, into a grid at least binCountX by
        // binCountY.
        try {
            int capacity = 4 * binCountX * binCountY;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, capacity);
            file.read(buffer.array(), 0, capacity);
            int recordIndex = 0;
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    grid[x][y] = buffer.getFloat(recordIndex);
                    recordIndex += 4;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * allocate velocity grids
     */
    public void allocateArrays() {
        try {
            // Allocates only while travelTimes is null, so a second call keeps the existing arrays
            // and their sizes even if the counts changed.
            if (travelTimes == null) {
                travelTimes = new float[binCountX][binCountY][binCountZ];
                hitWeights = new float[binCountX][binCountY][binCountZ];
                weightedTimes = new float[binCountX][binCountY][binCountZ];
                surfaceElevation = new float[binCountX][binCountY];
                referenceTime = new float[binCountX][binCountY];
                lastSampleIndex = new float[binCountX][binCountY];
                pathTimes = new float[binCountZ];
                pathWeights = new float[binCountZ];
                sliceTimes = new float[binCountX][binCountY];
                sliceWeights = new float[binCountX][binCountY];
                scratchGrid = new float[binCountX][binCountY];

                // Coarse arrays are sized for blocks of 5, the minimum smoothVelocityModel uses;
                // larger blocks need fewer rows, so every block index fits.
                coarseRows = 1 + binCountX / 5;
                coarseCols = 1 + binCountY / 5;
                cellMean = new float[coarseRows][coarseCols][binCountZ];
                cellWeight = new float[coarseRows][coarseCols][binCountZ];
                smoothedMean = new float[coarseRows][coarseCols][binCountZ];
                smoothedWeight = new float[coarseRows][coarseCols][binCountZ];
                cellKnown = new boolean[coarseRows][coarseCols][binCountZ];
                coarseScratchA = new float[coarseRows][coarseCols];
                coarseScratchB = new float[coarseRows][coarseCols];
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * limit each value above the reference index to at most the value below it divided by velocityRatio
     **/
    public void enforceMonotonic(float velocityRatio) {
        // Walks each column upward from its reference layer, capping layer z - 1's slowness at
        // layer z's divided by velocityRatio, so each shallower-index layer is at least
        // velocityRatio times faster; with ratio 1.1 and slowness 0.5 at layer z, layer z - 1 is
        // capped at about 0.4545. Walking upward lets each cap build on the one below.
        try {
            velocityRatio = 1f / velocityRatio;
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    int lastI = (int) lastSampleIndex[x][y];
                    lastI = Math.min(lastI, binCountZ - 1);

                    for (int z = lastI; z >= 1; z--) {
                        travelTimes[x][y][z - 1] = Math.min(travelTimes[x][y][z - 1], velocityRatio * travelTimes[x][y][z]);
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * extend values below the reference time
     **/
    public void extendBelowSurface() {
        try {
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    // lastI is limited to the last layer so every write below stays in range.
                    int lastI = (int) lastSampleIndex[x][y];
                    lastI = Math.min(lastI, binCountZ - 1);

                    // copy value at reference index to the next layer
                    if (lastI + 1 < binCountZ)
                        travelTimes[x][y][lastI + 1] = travelTimes[x][y][lastI];

                    // set deeper values to 1.1 times the value at the reference index
                    for (int z = lastI + 2; z < binCountZ; z++) {
                        // With lastI 6 and slowness 0.4, layer 7 gets 0.4 and layers 8 and up get
                        // 0.44, which is the velocity divided by 1.1.
                        travelTimes[x][y][z] = 1.1f * travelTimes[x][y][lastI];
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * load initial velocity model from the acoustic velocity model
     *
     * @param option 1 to sample the acoustic model at each layer, 0 to use its integrated 1D profile
     */
    public void computeTravelTimes(int option) throws Exception {
        try {
            // allocate time grids
            allocateArrays();
            // The acoustic model is sampled every quarter layer down to the depth of the last
            // layer.
            AirVelocity airModel = RefractionContext.getInstance().getAirVelocity();
            double maxDepth = binHeight * (binCountZ - 1);
            double depthStep = 0.25 * binHeight;
            airModel.setDepthSampling(maxDepth, depthStep);

            double[] velocities = new double[binCountZ];
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    // compute position of cell x,y
                    this.computeCellPosition(x, y, 0);

                    // sample the acoustic velocity model at each layer
                    if (option == 1) {
                        // Option 1 fills each layer directly from velocities sampled from
                        // depthOffset downward in binHeight steps.
                        float[] times = travelTimes[x][y];
                        airModel.sampleVelocities(pointX, pointY, depthOffset, binHeight, velocities);
                        for (int z = 0; z < binCountZ; z++) {
                            times[z] = (float) (1000.0 / velocities[z]);
                        }
                    }

                    // integrate acoustic velocity model into a 1D model
                    if (option == 0) {
                        // Option 0 indexes the integrated profile by (lastSampleIndex - z) *
                        // binHeight / step; with index 6, thickness 25 and z 2 that is 100 / 6.25
                        // = 16. Layers at or past the reference index use entry 0, and indexes
                        // past the end use the last entry.
                        airModel.integrate(pointX, pointY);
                        double[] velocities2 = airModel.grid;
                        airModel.reset();

                        // apply to all depths at x,y
                        float[] times = travelTimes[x][y];
                        for (int z = 0; z < binCountZ; z++) {
                            // depth below the reference index
                            double depth = (lastSampleIndex[x][y] - z) * binHeight;

                            // at or above the reference index use the first value
                            if (depth <= 0.0) {
                                times[z] = (float) (1000.0 / velocities2[0]);
                                continue;
                            }

                            int index = (int) (depth / depthStep);
                            if (index < velocities2.length)
                                times[z] = (float) (1000.0 / velocities2[index]);
                            else
                                times[z] = (float) (1000.0 / velocities2[velocities2.length - 1]);
                        }
                    }
                }
            }
            // Layers past each reference index are then overwritten for both options; exceptions
            // in this method are only recorded.
            extendBelowSurface();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * load initial velocity model by interpolating linearly between two velocities
     *
     * @param topVelocity  velocity at the reference index
     * @param baseVelocity velocity at the top of the model
     */
    public void initVelocityProfile(double topVelocity, double baseVelocity) throws Exception {
        // Velocity runs linearly from baseVelocity at layer 0 to topVelocity at the reference
        // index, v(k) = base + (top - base) * k / lastSampleIndex; with 3000, 9000 and index 6,
        // layer 3 gets 6000, slowness about 0.1667. Layers past the reference are later
        // overwritten by extendBelowSurface.
        try {
            // allocate velocity grids
            allocateArrays();

            // In elevation mode the top velocity is raised to at least 1.2 times
            // referenceVelocity, and the base is then raised to at least 1.2 times the top.
            if (elevationEnabled)
                topVelocity = Math.max(topVelocity, 1.2 * (referenceVelocity));

            baseVelocity = Math.max(baseVelocity, 1.2 * topVelocity);

            for (int i = 0; i < binCountX; i++) {
                for (int j = 0; j < binCountY; j++) {
                    float[] times = travelTimes[i][j];

                    int lastZ = (int) lastSampleIndex[i][j];
                    lastZ = Math.min(lastZ, binCountZ - 1);

                    // linear interpolation
                    double velocity, velocity0 = topVelocity;
                    double velocity1 = baseVelocity;
                    double velocityGradient = velocity0 - velocity1;
                    velocityGradient /= lastSampleIndex[i][j];

                    for (int k = 0; k < binCountZ; k++) {
                        double depth = k;
                        velocity = (velocityGradient * depth) + velocity1;
                        times[k] = (float) (1000 / velocity);
                    }
                }
            }

            // smooth each layer
            for (int k = 0; k < binCountZ; k++) {
                // Each layer gets an unweighted 11 by 11 box average before the deeper layers are
                // rewritten.
                smoothLayer(k, 5, false, false);
            }

            // extend values below the surface
            extendBelowSurface();

            // fill velocities above the surface
            fillAirVelocities();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }


    /**
     * update transformation (rotation) matrices
     */
    public void updateTransforms() {
        // Bin sizes below 1 are raised to 1 before inverting, so a zero or unset size cannot
        // divide by zero; a size of 0.5 becomes 1.
        try {
            cosAngle = Math.cos(inlineAngle);
            sinAngle = Math.sin(inlineAngle);
            binWidth = Math.max(1.0, binWidth);
            binHeight = Math.max(1.0, binHeight);
            invBinWidth = 1.0 / binWidth;
            invBinHeight = 1.0 / binHeight;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * get paintable points for the grid cells
     *
     * @return paintable points
     */
    public PaintablePoints createPaintablePoints() {
        // One point per column at its cell corner, in x-major order, drawn as round translucent
        // red markers of size 3.
        try {
            // create points
            int count = binCountX * binCountY;
            PaintablePoints points = new PaintablePoints();
            points.allocate(count);

            // set cell positions
            int c = 0;
            for (int x = 0; x < binCountX; x++) {
                for (int y = 0; y < binCountY; y++) {
                    computeCellPosition(x, y, 0);
                    points.setX(c, pointX);
                    points.setY(c, pointY);
                    c++;
                }
            }

            points.squareMarkers = false;
            points.color = new Color(255, 111, 111, 128);
            points.symbolSize = 3;
            return points;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * rotate and translate to position
     */
    public void computeCellPosition(int x, int y, int z) {
        // World position of cell corner (x, y) at layer z, the inverse of locateCell's rotation;
        // with angle 90 degrees and bin 25, cell (2, 0) maps to (originX, originY + 50).
        try {
            this.rotatedX = x * binWidth;
            this.rotatedY = y * binWidth;
            this.rotatedZ = z * binHeight;
            this.pointX = originX + cosAngle * rotatedX - sinAngle * rotatedY;
            this.pointY = originY + cosAngle * rotatedY + sinAngle * rotatedX;
            this.pointZ = depthOffset + rotatedZ;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    /* compute fit residual at a point */
    public void computeResidual(double X, double Y, double depth,
                                double sourceDepth, double receiverDepth, double residualDepth) {
        // Compares the expected time 1000 * (receiverDepth - sourceDepth) / residualDepth with the
        // integral of slowness sampled at 50 points from depth toward sourceDepth, using the
        // clamped cell and bilinear weights from locateCell; depth 100 and sourceDepth 0 give step
        // 2 and samples at 100, 98, 96 and so on.
        try {
            // expected time
            this.expectedTime = 1000.0 * (receiverDepth - sourceDepth);
            expectedTime /= residualDepth;

            // get weight avoiding out of bounds
            this.locateCell(X, Y, true, true);

            // integrate trapezoidally from depth up to sourceDepth
            partialSum = 0.0;
            // When depth is not below sourceDepth the integral stays 0 and the residual equals the
            // expected time.
            if (depth > sourceDepth) {
                // one sample per profile entry
                int N = this.integratedProfile.length;
                double dZ = (depth - sourceDepth) / N;

                for (int i = 0; i < N; i++) {
                    // compute sample depth
                    double z = depth - dZ * i;
                    double z1 = z - depthOffset, index = z1 * this.invBinHeight;

                    // clip by maximum model depth
                    index = Math.max(index, 0.000001);
                    // The fractional index is kept inside 0.000001 and binCountZ - 0.00001, so i0
                    // falls between 0 and binCountZ - 1.
                    index = Math.min(index, this.binCountZ - 0.00001);
                    int i0 = (int) index;
                    double f0 = index - i0;
                    double f1 = 1.0 - f0;
                    // v0 gathers weighted slowness and v1 the weights, starting at 1e-20, so their
                    // ratio is the normalised bilinear-lateral and linear-vertical interpolation.
                    double v0 = 0, v1 = 1e-20;

                    // weight at i0
                    v0 += travelTimes[cellIndexX][cellIndexY][i0] * weightX0 * weightY0 * f1;
                    v0 += travelTimes[cellIndexX][cellY1][i0] * weightX0 * fracY * f1;
                    v0 += travelTimes[cellX1][cellY1][i0] * fracX * fracY * f1;
                    v0 += travelTimes[cellX1][cellIndexY][i0] * fracX * weightY0 * f1;
                    v1 += weightX0 * weightY0 * f1;
                    v1 += weightX0 * fracY * f1;
                    v1 += fracX * fracY * f1;
                    v1 += fracX * weightY0 * f1;

                    // add weight at i0 + 1
                    if (i0 < binCountZ - 1) {
                        // The layer below i0 is added only when it exists.
                        v0 += travelTimes[cellIndexX][cellIndexY][i0 + 1] * weightX0 * weightY0 * f0;
                        v0 += travelTimes[cellIndexX][cellY1][i0 + 1] * weightX0 * fracY * f0;
                        v0 += travelTimes[cellX1][cellY1][i0 + 1] * fracX * fracY * f0;
                        v0 += travelTimes[cellX1][cellIndexY][i0 + 1] * fracX * weightY0 * f0;
                        v1 += weightX0 * weightY0 * f0;
                        v1 += weightX0 * fracY * f0;
                        v1 += fracX * fracY * f0;
                        v1 += fracX * weightY0 * f0;
                    }

                    // sample value averaged at this depth
                    integratedProfile[i] = v0 / v1;
                }

                // area under curve
                for (int i = 1; i < N; i++) {
                    // Trapezoid rule over the 49 intervals between the 50 samples.
                    double average = 0.5 * (integratedProfile[i - 1] + integratedProfile[i]);
                    partialSum += average * dZ;
                }
            }

            // fit residual in ms
            residual = expectedTime - partialSum;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /* locate point in cell and depth */
    public void locateDepth(double X, double Y, double Z, boolean computeWeights, boolean querySampleTimes)
        throws
        Exception {
        // Locates the column, then turns depth into fractional layer index (Z - depthOffset) /
        // binHeight, snapping to the end layer without interpolation above layer 0 or past the
        // last layer. When sample times are requested interpolatedTime mixes pathTimes at the two
        // layers; Z 30, depthOffset -50 and thickness 25 give 3.2, so 0.8 of layer 3 plus 0.2 of
        // layer 4.
        try {
            // find which block contains this XY
            locateCell(X, Y, computeWeights, querySampleTimes);

            // compute weight at Z
            pointZ = Z;
            rotatedZ = (Z - depthOffset);
            sampleDepth = rotatedZ * invBinHeight;

            // handle ends
            if (sampleDepth <= 0) {
                sampleDepth = 0;
                depthIndexLow = 0;
                depthIndexHigh = 0;
                depthWeightLow = 1.0f;
                depthFrac = 0.0f;
            }
            if (sampleDepth >= binCountZ - 1) {
                sampleDepth = binCountZ - 1;
                depthIndexLow = binCountZ - 1;
                depthIndexHigh = binCountZ - 1;
                depthWeightLow = 1.0f;
                depthFrac = 0.0f;
            }

            if (sampleDepth > 0 && sampleDepth < binCountZ - 1) {
                depthIndexLow = (int) sampleDepth;
                depthIndexHigh = depthIndexLow + 1;
                depthFrac = (float) (sampleDepth - depthIndexLow);
                depthWeightLow = 1.0f - depthFrac;
            }

            depthValid = true;
            depthInBounds = true;
            if (!querySampleTimes) return;
            if (depthIndexLow < 0) return;
            interpolatedTime = depthWeightLow * pathTimes[depthIndexLow]
                + depthFrac * pathTimes[depthIndexHigh];
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /* locate point in cell */
    public void locateCell(double X, double Y, boolean computeWeights, boolean querySampleTimes)
        throws
        Exception {
        // Turns a world point into rotated grid coordinates and cell indexes, flags whether the
        // cell and its +1 neighbours lie inside, and on request interpolates every per-column and
        // per-layer grid bilinearly into the public fields.
        try {
            pointX = X;
            pointY = Y;

            // find which grid block contains this XY
            double offsetX = X - originX;
            double offsetY = Y - originY;
            // Rotates the offset from the origin by minus inlineAngle, the inverse of
            // computeCellPosition.
            rotatedY = cosAngle * offsetY - sinAngle * offsetX;
            rotatedX = cosAngle * offsetX + sinAngle * offsetY;
            cellCoordX = rotatedX * invBinWidth;
            cellCoordY = rotatedY * invBinWidth;
            // The cast truncates toward zero.
            cellIndexX = (int) cellCoordX;
            cellIndexY = (int) cellCoordY;
            while (cellIndexX > (int) cellCoordX) cellIndexX--;
            while (cellIndexY > (int) cellCoordY) cellIndexY--;

            // compute xy weight
            fracX = (float) (cellCoordX - cellIndexX);
            fracY = (float) (cellCoordY - cellIndexY);
            weightX0 = 1.0f - fracX;
            weightY0 = 1.0f - fracY;

            // detect bounds
            hasNextX = cellIndexX + 1 < binCountX;
            hasNextY = cellIndexY + 1 < binCountY;
            inBoundsX = cellIndexX >= 0;
            inBoundsY = cellIndexY >= 0;

            // if fully inside the grid
            if (inBoundsX && inBoundsY && hasNextX && hasNextY) {
                // The last row or column counts as outside because its +1 neighbour is missing;
                // with 10 columns, coordinate 9.4 gives index 9 and takes the clamping branch.
                this.outOfBounds = false;
                cellX1 = cellIndexX + 1;
                cellY1 = cellIndexY + 1;
            } else {
                // clamp to the nearest cell
                this.outOfBounds = true;
                clampedCellX = cellIndexX;
                clampedCellX = Math.max(clampedCellX, 0);
                clampedCellX = Math.min(clampedCellX, binCountX - 1);
                clampedCellY = cellIndexY;
                clampedCellY = Math.max(clampedCellY, 0);
                clampedCellY = Math.min(clampedCellY, binCountY - 1);

                // With computeWeights an outside point uses the clamped cell with full weight,
                // keeping the reads below in range; without it, a request for sample times on an
                // outside point throws before any array is read.
                if (computeWeights) {
                    cellIndexX = clampedCellX;
                    cellX1 = cellIndexX;
                    cellIndexY = clampedCellY;
                    cellY1 = cellIndexY;
                    weightX0 = 1.0f;
                    weightY0 = 1.0f;
                    fracX = 0.0f;
                    fracY = 0.0f;
                }
            }

            // skip reading sample times
            if (!querySampleTimes) return;

            // if out of bounds
            if (outOfBounds && !computeWeights)
                throw new Exception(stringTable[26]);

            // estimate elevation
            interpolatedSurface = weightX0 * weightY0 * surfaceElevation[cellIndexX][cellIndexY]
                + fracX * weightY0 * surfaceElevation[cellX1][cellIndexY]
                + fracX * fracY * surfaceElevation[cellX1][cellY1]
                + weightX0 * fracY * surfaceElevation[cellIndexX][cellY1];

            // estimate reference time
            interpolatedReference = weightX0 * weightY0 * referenceTime[cellIndexX][cellIndexY]
                + fracX * weightY0 * referenceTime[cellX1][cellIndexY]
                + fracX * fracY * referenceTime[cellX1][cellY1]
                + weightX0 * fracY * referenceTime[cellIndexX][cellY1];

            // estimate last sample index
            interpolatedSampleIndex = weightX0 * weightY0 * lastSampleIndex[cellIndexX][cellIndexY]
                + fracX * weightY0 * lastSampleIndex[cellX1][cellIndexY]
                + fracX * fracY * lastSampleIndex[cellX1][cellY1]
                + weightX0 * fracY * lastSampleIndex[cellIndexX][cellY1];

            // estimate time for each depth
            for (int z = 0; z < binCountZ; z++) {
                // Bilinear weights sum to 1; fracX 0.25 and fracY 0.5 give the four corners 0.375,
                // 0.125, 0.125 and 0.375. pathTimes and pathWeights need binCountZ entries, as
                // allocateArrays provides.
                pathTimes[z] = weightX0 * weightY0 * travelTimes[cellIndexX][cellIndexY][z]
                    + fracX * weightY0 * travelTimes[cellX1][cellIndexY][z]
                    + fracX * fracY * travelTimes[cellX1][cellY1][z]
                    + weightX0 * fracY * travelTimes[cellIndexX][cellY1][z];

                // estimate weight for path depth
                pathWeights[z] = weightX0 * weightY0 * hitWeights[cellIndexX][cellIndexY][z]
                    + fracX * weightY0 * hitWeights[cellX1][cellIndexY][z]
                    + fracX * fracY * hitWeights[cellX1][cellY1][z]
                    + weightX0 * fracY * hitWeights[cellIndexX][cellY1][z];
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public static void setFlagState(int state) {
        flagState = state;
    }

    public static int getFlagState() {
        return flagState;
    }

    /**
     * Returns 110 while the flag is 0 and 0 otherwise.
     */
    public static int getFlagCode() {
        return getFlagState() == 0 ? 110 : 0;
    }

    /**
     * Running statistics for one cell key, a count, the sums of absolute and signed velocities and
     * a weight, stored on disk as one 36-byte record.
     */
    public static class CellStatistics {
        public int cellKey;
        /**
         * count starts at 0.00001 rather than 0, so it is never zero even before accumulate runs.
         */
        public double count = 0.00001;
        public double absoluteSum = 0.0;
        public double signedSum = 0.0;
        public double weight = 0.0;


        public CellStatistics(int cellKey) {
            this.cellKey = cellKey;
        }

        /**
         * Reads a record only for version 1000; any other version leaves the defaults.
         */
        public CellStatistics(RandomAccessFile file, int version) {
            try {
                if (version == 1000) {
                    cellKey = file.readInt();
                    count = file.readDouble();
                    absoluteSum = file.readDouble();
                    signedSum = file.readDouble();
                    weight = file.readDouble();
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Writes fields in the order the reading constructor expects, for version 1000 only.
         */
        public void writeTo(RandomAccessFile
                                 file, int version) {
            try {
                if (version == 1000) {
                    file.writeInt(cellKey);
                    file.writeDouble(count);
                    file.writeDouble(absoluteSum);
                    file.writeDouble(signedSum);
                    file.writeDouble(weight);
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }


        /**
         * Adds one sample to the count and both sums; weight is not changed here.
         */
        public void accumulate(float velocity) {
            count += 1.0;
            absoluteSum += (double) Math.abs(velocity);
            signedSum += (double) velocity;
        }
    }
}
