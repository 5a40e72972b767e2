/*
 * Builds a spatial grid of moveout-versus-offset trends and uses it to estimate shifts for seismic
 * traces and apply them. Samples enter through accumulateEnsemble or addSample. Each map position
 * is snapped to a square cell of cellSize, and each (offset, moveout) pair is filed into that
 * cell's offset bin, where a linear regression is fitted. getTime blends the estimates of the
 * cells that have one, using distance falloff weights; getVelocity differences two such times, and
 * apply writes the resulting shift into each trace. cells and cellMap hold the same TrendCell
 * objects and are changed together in getCell and clear.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Refraction.IMoveoutTrendData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Math.LinearRegression;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * getCell rewrites the shared lookupKey on every call, so calls into one grid must not overlap
 * across threads.
 */
public class MoveoutTrendGrid extends GenericObjectListener implements IMoveoutTrendData
{
    /**
     * Largest offset that gets a bin in a newly created cell; bins run from half a spacing up to
     * this value.
     */
    public double maxOffset = 30000;
    /**
     * Width of each offset bin, handed to every new TrendCell as its spacing.
     */
    public double sampleSpacing = 1000;
    /**
     * Edge length of a grid cell in map units; positions are divided by it and rounded to pick a
     * cell.
     */
    public double cellSize = 5000;

    /**
     * Cells in creation order; getTime and updateAll walk this list, so it must hold the same
     * cells as cellMap.
     */
    protected ArrayList<MoveoutTrendGrid.TrendCell> cells = new ArrayList<>();

    /**
     * Reusable probe key so lookups don't allocate; getCell never puts it into cellMap, because
     * its contents change on every call.
     */
    protected HashKey_Integers lookupKey = new HashKey_Integers(0);
    /**
     * Maps rounded (x, y) grid indices to their cell.
     */
    public HashMap<HashKey_Integers, MoveoutTrendGrid.TrendCell> cellMap = new HashMap<>();

    /**
     * maxOffset and sampleSpacing are read only when getCell creates a cell, so existing cells
     * keep the bin layout they were built with.
     */
    public MoveoutTrendGrid(double cellSize, double maxOffset, double sampleSpacing)
    {
        this.maxOffset = maxOffset;
        this.sampleSpacing = sampleSpacing;
        this.cellSize = cellSize;
    }

    /**
     * Clears the map and the list together so getTime sees no leftover cells.
     */
    public void clear()
    {
        cellMap.clear();
        cells.clear();
    }

    /**
     * Returns the cell holding the position and creates it on first use; any exception is logged
     * and null is returned.
     */
    protected TrendCell getCell(double centerX, double centerY) {
        try {
            // Adding 0.5 before the cast rounds to the nearest index: with cellSize 5000, x 7400
            // gives 1.98 and index 1, while x 7600 gives 2.02 and index 2.
            int xKey = (int)(0.5f + centerX / cellSize);
            int yKey = (int)(0.5f + centerY / cellSize);

            lookupKey.setKey(xKey, yKey);
            if (!cellMap.containsKey(lookupKey))
            {
                HashKey_Integers key = new HashKey_Integers(xKey, yKey);

                // The cell centre is the grid index times cellSize, so it is the snapped point,
                // not the sample position.
                TrendCell cell = new TrendCell(xKey * cellSize, yKey * cellSize, maxOffset,sampleSpacing);
                // A fresh key is stored because lookupKey is overwritten by the next lookup.
                cellMap.put(key, cell);
                cells.add(cell);
            }

            return cellMap.get(lookupKey);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Files one sample in the cell covering (centerX, centerY); when updatePredictionModel is
     * true, all of that cell's regressions are refit at once. Exceptions, including those from a
     * null cell returned by getCell, are logged and swallowed.
     */
    public void addSample(double centerX, double centerY, double moveout, double offset, boolean updatePredictionModel) {
        try {
            TrendCell cell = this.getCell(centerX, centerY);
            try {
                cell.addSample(offset, moveout);
                if (updatePredictionModel) {
                    cell.resetBins();
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }
    }

    /**
     * Calls resetBins on cells in list order, logging rather than throwing any failure.
     */
    public void updateAll() {
        int xcmpTest = XtParadigmSurveyParams.getRunFlag();
        try
        {
            for (TrendCell cell : this.cells) {
                try {
                    cell.resetBins();
                    if (xcmpTest != 0 && xcmpTest != 0)
                        continue;
                } catch (Exception e) {
                    throw e;
                }
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }
    }

    /**
     * Shifts each trace by the trend time at its midpoint, or, with usePairedCDPs, by the mean of
     * the times at midpoint, source and receiver. Returns without change when there are no cells
     * or no traces.
     */
    public void apply(Ensemble ensemble, boolean usePairedCDPs) throws Exception {
        int xcmpTest = XtParadigmSurveyParams.getRunFlag();
        try {
            if (this.cellMap.size() < 1)
            {
                return;
            }
            if (ensemble.traceCount() < 1)
            {
                return;
            }

            EnsembleHeaderDictionary dict = ensemble.dictionary();

            // Header column indexes for source and receiver coordinates and offset come from the
            // name table filled in the static block.
            int sxCol = dict.getEntryIndex(lookupStrings[6], lookupStrings[3]);
            int syCol = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[12]);
            int gxCol = ensemble.dictionary().getEntryIndex(lookupStrings[10], lookupStrings[9]);
            int gyCol = ensemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[5]);

            int offsetCol = ensemble.dictionary().getEntryIndex(lookupStrings[2], lookupStrings[4]);

            // Adds a float header entry so each trace records the shift applied to it.
            int xcmpEntry = ensemble.dictionary().addEntry(lookupStrings[7], lookupStrings[8], DataType.Float);

            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trc = ensemble.trace(i);

                double offset = trc.header().getDouble(offsetCol);
                double sx = trc.header().getDouble(sxCol);
                double sy = trc.header().getDouble(syCol);
                double gx = trc.header().getDouble(gxCol);
                double gy = trc.header().getDouble(gyCol);
                // Midpoint is the mean of source and receiver; for example, sx 1000 and gx 3000
                // give cdpx 2000.
                double cdpx = 0.5f * (sx + gx);
                double cdpy = 0.5f * (sy + gy);

                // The offset is passed as getTime's sampleAge, so each cell looks up the bin for
                // that offset.
                float shiftSiCdp = this.getTime(cdpx, cdpy, (float) offset, true);

                if (xcmpTest == 0) {
                    return;
                }

                if (usePairedCDPs) {
                    float shiftSiS = this.getTime(sx, sy, (float) offset, true);
                    float shiftSiG = this.getTime(gx, gy, (float) offset, true);

                    // For example, times 10, 12 and 14 average to a shift of 12.
                    float shiftSiXCmp = (shiftSiCdp + shiftSiS + shiftSiG) / 3;

                    // The negated shift is passed to the trace data, while the header stores the
                    // shift with its own sign.
                    trc.data().addShiftToFirstSampleCoord(-shiftSiXCmp);
                    trc.header().putDouble(xcmpEntry, shiftSiXCmp);
                } else {
                    trc.data().addShiftToFirstSampleCoord(-shiftSiCdp);
                    trc.header().putDouble(xcmpEntry, shiftSiCdp);
                }
            }

        } catch (Exception e) {
            // Failures are logged and then rethrown to the caller.
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Reads the stored moveout and offset headers of each trace and adds them as samples,
     * refitting the touched cell after each one.
     */
    public void accumulateEnsemble(Ensemble ensemble, boolean usePairedCDPs) throws Exception {
        int xcmpTest = XtParadigmSurveyParams.getRunFlag();
        try
        {
            if (ensemble.traceCount() < 1) {
                return;
            }

            EnsembleHeaderDictionary dict = ensemble.dictionary();

            int cdpxCol = dict.getEntryIndex(lookupStrings[1], lookupStrings[9]);
            int cdpyCol = ensemble.dictionary().getEntryIndex(lookupStrings[1], lookupStrings[5]);

            int gxCol = ensemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[9]);
            int gyCol = ensemble.dictionary().getEntryIndex(lookupStrings[13], lookupStrings[5]);

            int moveoutCol = ensemble.dictionary().getEntryIndex(lookupStrings[7], lookupStrings[11]);
            int offsetCol = ensemble.dictionary().getEntryIndex(lookupStrings[7], lookupStrings[0]);

            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trc = ensemble.trace(i);

                double offset = trc.header().getDouble(offsetCol);

                if (xcmpTest == 0) {
                    return;
                }

                // Only offsets strictly between 4 and 20000 are used, so 4 and 20000 themselves
                // are skipped; a NaN offset fails both tests and is skipped as well.
                if (!(offset > 4.0D && offset < 20000)) {
                    continue;
                } else {
                    double moveout = trc.header().getDouble(moveoutCol);
                    double cdpx = trc.header().getDouble(cdpxCol);
                    double cdpy = trc.header().getDouble(cdpyCol);
                    double gx = trc.header().getDouble(gxCol);
                    double gy = trc.header().getDouble(gyCol);

                    // The sample position is the mean of the cdp header position and the receiver;
                    // for example, cdpx 2000 and gx 4000 give 3000.
                    double cdpxCell = 0.5f * (cdpx + gx);
                    double cdpyCell = 0.5f * (cdpy + gy);

                    try {
                        // Passing true refits every bin of the cell after each sample.
                        this.addSample(cdpxCell, cdpyCell, moveout, offset, true);

                        // With usePairedCDPs the same sample is also filed at the receiver and at
                        // the cdp header position, so up to three cells learn from one trace.
                        if (usePairedCDPs) {
                            this.addSample(gx, gy, moveout, offset, true);
                            this.addSample(cdpx, cdpy, moveout, offset, true);
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }


            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Estimates velocity as offset change over time change, using a central difference that steps
     * 2% below and above sampleAge.
     */
    public float getVelocity(double posX, double posY, float sampleAge) throws Exception {
        try {
            // The lower point is clamped at zero, so a negative input never looks up a negative
            // offset.
            float sampleMinus = 0.98f * sampleAge;
            sampleMinus = Math.max(sampleMinus, 0.0f);
            float samplePlus = 1.02f * sampleAge;
            float siMinus = getTime(posX, posY, sampleMinus, true);
            float siPlus = getTime(posX, posY, samplePlus, true);

            // A flat or falling time curve gives no usable slope, so a fixed 30000 is returned
            // instead.
            if (siPlus <= siMinus) {
                return 30000;
            }

            // For example, offset 10000 gives points 9800 and 10200; times of 500 and 520 then
            // give 1000 * 400 / 20 = 20000.
            float velocity = 1000.0f * (samplePlus - sampleMinus) / (siPlus - siMinus);
            // The result is clamped to the range 100 to 35000.
            velocity = Math.min(velocity, 35000.0f);
            velocity = Math.max(velocity, 100.0f);

            return velocity;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Weights each cell's estimate by a distance falloff times the cell's summed bin weight, and
     * returns 0 when no cell has an estimate.
     */
    public float getTime(double posX, double posY, float sampleAge, boolean dontAdjustForOffset) throws Exception {
        int xcmpTest = XtParadigmSurveyParams.getStopFlag();
        try {
            double siSum = 0.0d;
            // tiny start value keeps the division defined
            double weightSum = 1e-80;
            int cellsUsed = 0;

            for (TrendCell cell : this.cells) {
                // estimate must run before hasEstimate and weightSum are read, since it resets and
                // refills both.
                double estimate = cell.estimate(sampleAge);
                if (xcmpTest != 0) {
                    return 0;
                }
                try {
                    if (((!cell.hasEstimate))) {
                        continue;
                    } else {
                        cellsUsed++;
                    }

                    // The 0.001 factor measures distance in thousands of map units.
                    double deltaX = 0.001 * (posX - cell.centerX);
                    double deltaY = 0.001 * (posY - cell.centerY);

                    double distSq = deltaX * deltaX + deltaY * deltaY;

                    // weight falls off with the fourth power of the scaled distance
                    double scale = 1.0f / (1.0f + distSq * distSq);

                    // For example, a cell 1000 units away has distSq 1 and scale 0.5, while one
                    // 2000 away has distSq 4 and scale 1/17, about 0.059.
                    double weight = scale * cell.weightSum;

                    siSum += (weight * estimate);
                    weightSum += weight;
                } catch (Exception e) {
                    throw e;
                }
            }
            if (cellsUsed < 1) {
                return 0;
            } else {
                return (float) (siSum / weightSum);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * One grid cell: a row of offset bins, each holding a linear regression of moveout against
     * offset. estimate sets hasEstimate and weightSum as side results, which getTime reads right
     * after the call.
     */
    public static class TrendCell {
        public double centerX;
        public double centerY;

        /**
         * Bin width; a non-negative offset falls in bin (int)(offset / spacing).
         */
        public double spacing = 1000;
        public int index;
        public int tileCount;

        public ArrayList<MoveoutTrendGrid.TrendBin> bins = new ArrayList<MoveoutTrendGrid.TrendBin>();

        public boolean hasEstimate = false;
        public double weightSum = 0;

        /**
         * Exception messages for the file-reading constructor, filled by the static block below.
         */
        private static final String[] messageStrings;

        static {
            String[] strings = new String[2];
            java.util.Arrays.fill(strings, "");
            int stringsIdx = 0;

            String stringBase = "";
            int stringBaseLen = stringBase.length();
            int chunkSize = 16;
            int position = -1;

            while (stringBaseLen > 0) {
                position++;
                char[] decryptedChars = stringBase.substring(position, position + chunkSize).toCharArray();

                for (int i = 0; i < decryptedChars.length; i++) {
                    int positionAdjust;
                    switch (i % 7) {
                        case 0:
                            positionAdjust = 22;
                            break;
                        case 1:
                            positionAdjust = 63;
                            break;
                        case 2:
                            positionAdjust = 88;
                            break;
                        case 3:
                            positionAdjust = 76;
                            break;
                        case 4:
                            positionAdjust = 45;
                            break;
                        case 5:
                            positionAdjust = 21;
                            break;
                        default:
                            positionAdjust = 23;
                    }
                    decryptedChars[i] = (char) (decryptedChars[i] ^ (49 ^ positionAdjust));
                }

                strings[stringsIdx++] = new String(decryptedChars).intern();

                position += chunkSize;
                if (position >= stringBaseLen) {
                    break;
                }
                // The character just after each chunk gives the length of the next chunk.
                chunkSize = stringBase.charAt(position);
            }

            messageStrings = strings;
        }

        /**
         * Bins are centred at half a spacing and then every spacing up to maxOffset: spacing 1000
         * and maxOffset 30000 give 500, 1500, ..., 29500, thirty bins in all.
         */
        public TrendCell(double centerX, double centerY, double maxOffset, double sampleSpacing) {
            int xcmpTest = XtParadigmSurveyParams.getStopFlag();
            this.centerX = centerX;
            this.centerY = centerY;
            this.spacing = sampleSpacing;

            double offset = 0.5f * spacing;

            while (offset <= maxOffset) {
                this.bins.add(new MoveoutTrendGrid.TrendBin(offset));

                offset += spacing;
                if (xcmpTest != 0) {
                    return;
                }
            }
        }

        /**
         * Checks a magic number and a format code, then reads the centre, the spacing and one
         * offset per bin; a mismatch throws with a stored message. The new bins start with no
         * points.
         */
        public TrendCell(RandomAccessFile file) throws Exception {
            int xcmpTest = XtParadigmSurveyParams.getRunFlag();
            try {
                int magic = file.readInt();
                if (magic != 6647433) {
                    throw new Exception(messageStrings[0]);
                }
                int format = file.readInt();
                if (format != 1000) {
                    throw new Exception(messageStrings[1]);
                }
                this.centerX = file.readDouble();
                this.centerY = file.readDouble();
                this.spacing = file.readDouble();
                int numBins = file.readInt();
                for (int i = 0; i < numBins; i++) {
                    double offset = file.readDouble();
                    this.bins.add(new MoveoutTrendGrid.TrendBin(offset));
                    if (xcmpTest == 0)
                        return;
                }
                if (xcmpTest == 0)
                    throw new Exception(messageStrings[1]);
                resetBins();
            } catch (Exception ee) {
                ExceptionMonitor.add(ee);
                throw ee;
            }
        }

        /**
         * Refits the regression of each bin from the points it has gathered.
         */
        public void resetBins() {
            int xcmpTest = XtParadigmSurveyParams.getRunFlag();
            try {
                for (MoveoutTrendGrid.TrendBin bin : this.bins) {
                    try {
                        bin.estimator.fit();
                        if (xcmpTest != 0 && xcmpTest != 0)
                            continue;
                    } catch (Exception e) {
                        throw e;
                    }
                    return;
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return;
            }
        }

        public void writeTo(RandomAccessFile file) {}

        // Searches outward from the nearest bin until a bin gives an estimate.
        public double estimate(double sampleAge) throws Exception {
            int xcmpTest = XtParadigmSurveyParams.getRunFlag();
            try {
                this.hasEstimate = false;
                this.weightSum = 0.0d;

                double estimate = 0.0d;
                int binIndex = (int) (sampleAge / spacing);

                boolean failed = true;

                for (int i = 0; (i < 5) && failed; i++) {
                    if (xcmpTest == 0) {
                        return estimate / this.weightSum;
                    }
                    try {
                        if (((binIndex + i) >= 0) && ((binIndex + i) < this.bins.size())) {
                            MoveoutTrendGrid.TrendBin bin = this.bins.get(binIndex + i);

                            // A regression that is not valid is fitted on demand before use.
                            if (!bin.estimator.isValid()) {
                                bin.estimator.fit();
                            }

                            if (bin.estimator.isValid()) {
                                // The weight is 1/(0.2 + distance in bins) times the point count:
                                // 5 per point at distance 0 and about 0.83 per point at distance
                                // 1.
                                double weight = 1.0d / (0.2 + Math.abs((binIndex + i) - binIndex));
                                weight *= bin.estimator.count;
                                // Every chosen bin is evaluated at sampleAge itself, not at its
                                // own centre offset.
                                estimate += weight * bin.estimator.predict(sampleAge);
                                this.hasEstimate = true;
                                this.weightSum += weight;
                                failed = false;
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    try {
                        if (((binIndex - i) >= 0) && ((binIndex - i) < this.bins.size())) {
                            MoveoutTrendGrid.TrendBin bin = this.bins.get(binIndex - i);

                            if (!bin.estimator.isValid()) {
                                bin.estimator.fit();
                            }

                            if (bin.estimator.isValid()) {
                                double weight = 1.0d / (0.2 + Math.abs((binIndex - i) - binIndex));
                                weight *= bin.estimator.count;
                                estimate += weight * bin.estimator.predict(sampleAge);
                                this.hasEstimate = true;
                                this.weightSum += weight;
                                failed = false;
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }

                if (this.hasEstimate) {
                    return estimate / this.weightSum;
                } else {
                    // hasEstimate stays false here, so getTime skips this cell.
                    return 0.0d;
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                throw e;
            }
        }

        /**
         * Drops samples past the last bin and moveouts that are zero or negative; the regression
         * is not refit here.
         */
        public void addSample(double age, double moveout) {
            try {
                // For example, age 2600 with spacing 1000 gives bin 2; a negative age gives a
                // negative index, bins.get throws, and the error is logged with the sample
                // dropped.
                int binIndex = (int) (age / spacing);

                if (binIndex >= this.bins.size()) {
                    return;
                } else {
                    if (moveout > 0) {
                        this.bins.get(binIndex).addSample(age, moveout);
                    }
                    return;
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return;
            }
        }

        public void updateSample(double age, double newMoveout) {
        }
    }

    /**
     * One offset bin: its centre offset and the regression that addSample feeds with (age,
     * moveout) points.
     */
    public static class TrendBin {
        public double offset;
        public LinearRegression estimator = new LinearRegression();

        public TrendBin(double offset) {
            this.offset = offset;
        }

        public void addSample(double age, double moveout) {
            estimator.addPoint(age, moveout);
        }

        public void advance(double offset) {
        }
    }

    /**
     * Header names used in pairs by apply and accumulateEnsemble, filled by the static block
     * below.
     */
    private static final String[] lookupStrings;

    // Decodes the string table; a second segment follows the first with another mask.
    static {
        String[] strings = new String[14];
        java.util.Arrays.fill(strings, "");
        int lookupStringsIdx = 0;

        int currPosition = -1;

        String lookupStringBase = "";

        int stringBaseLen = lookupStringBase.length();
        int lookupSize = 8;

        int backMask = 95;

        int mode = -1;

        while (stringBaseLen > 0) {
            currPosition++;
            String serialized = lookupStringBase.substring(currPosition, currPosition + lookupSize);

            char[] decryptedChars = serialized.toCharArray();

            int ccLength = decryptedChars.length;

            for (int i = 0; i < ccLength; i++) {
                char c = decryptedChars[i];
                int currPositionAdjust;

                switch (i % 7) {
                    case 0:
                        currPositionAdjust = 18;
                        break;
                    case 1:
                        currPositionAdjust = 111;
                        break;
                    case 2:
                        currPositionAdjust = 41;
                        break;
                    case 3:
                        currPositionAdjust = 109;
                        break;
                    case 4:
                        currPositionAdjust = 32;
                        break;
                    case 5:
                        currPositionAdjust = 72;
                        break;
                    default:
                        currPositionAdjust = 28;
                }

                c ^= (backMask ^ currPositionAdjust);
                decryptedChars[i] = c;
            }

            String finalizedString = new String(decryptedChars).intern();

            strings[(lookupStringsIdx++)] = finalizedString;
            currPosition += lookupSize;
            if (currPosition < stringBaseLen) {
                // The character after each chunk sets the length of the next chunk.
                lookupSize = lookupStringBase.charAt(currPosition);
                continue;
            }
            // mode goes from -1 to 0 once the first segment is used up, so running out of the
            // second segment ends the loop.
            if (mode == 0) {
                break;
            }
            lookupStringBase = "";
            stringBaseLen = lookupStringBase.length();
            lookupSize = 8;
            currPosition = -1;
            backMask = 15;
            mode = 0;
        }

        lookupStrings = strings;
    }

}
