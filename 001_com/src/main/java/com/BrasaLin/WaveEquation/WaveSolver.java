/*
 * Advances a 3D scalar wave field stored on a WaveGrid by explicit time stepping, with a point
 * source and damping near the grid edges. setSource maps a world position to a clamped source cell
 * and sets the step size, and initWeights sizes and fills the per-axis edge weights. simulate
 * checks those weight lengths against the grid, then calls stepLeapfrog repeatedly while advancing
 * simTime. Each step shifts three grid fields (previous, current, next), scales them by the
 * product of the axis weights, injects the source pulse and applies a finite-difference stencil to
 * interior cells. Grid fields are fetched by names held in lookupTable, which the static
 * initializer fills once.
 */
package com.BrasaLin.WaveEquation;

/**
 * Field arrays are indexed [x][z][y] throughout, so the middle index runs over the grid's Z size
 * and the last over its Y size.
 */
public class WaveSolver {

    protected double timeStep;
    /**
     * Elapsed simulated time: setSource resets it to zero, simulate adds timeStep after each
     * completed step, and it is the argument passed to rickerWavelet.
     */
    public double simTime;

    protected double dampingFactor;
    protected double pulseDelay;

    protected int pad;
    protected int frameCount;

    /**
     * Per-axis edge weights whose product scales every cell on each step; they start with length 2
     * and must be resized by initWeights to match the grid, or simulate throws.
     */
    protected float[] xWeights;
    protected float[] yWeights;
    protected float[] zWeights;

    protected int lastIndex;

    /**
     * Source cell indices, clamped into the grid by setSource.
     */
    protected int sourceX, sourceY, sourceZ;

    /**
     * timeStep keeps its default of 0.00025 until setSource replaces it with 0.001 * dt.
     */
    public WaveSolver() {
        xWeights = new float[2];
        yWeights = new float[2];
        zWeights = new float[2];
        dampingFactor = 0.9;
        pulseDelay = 0.02;
        timeStep = 0.00025;
    }

    public void setSource(WaveGrid grid, double srcX, double srcY, double srcZ, double dt) {
        try {
        int nx = grid.getSizeX();
        int ny = grid.getSizeY();
        int nz = grid.getSizeZ();

        // Positions are shifted into grid-relative coordinates before being divided by the
        // spacing.
        srcX = srcX - grid.originX();
        srcY = srcY - grid.originY();
        srcZ = srcZ - grid.originZ();

        simTime = 0;

        // dt is scaled by 0.001, so dt = 0.25 gives a timeStep of 0.00025, the same as the
        // constructor default.
        timeStep = 0.001 * dt;

        // Adding 0.5 before the int cast rounds to the nearest cell for non-negative offsets: an
        // offset of 12.6 with spacing 5 gives (int)3.02 = 3, which is then clamped into [0, nx-1].
        sourceX = (int)(0.5 + srcX / grid.getSpacing());
        sourceX = Math.max(0, sourceX);
        sourceX = Math.min(nx - 1, sourceX);

        // sourceY comes from srcZ and sourceZ from srcY, so world Y and Z are swapped relative to
        // the grid's Y and Z size getters.
        sourceY = (int)(0.5 + srcZ / grid.getSpacing());
        sourceY = Math.max(0, sourceY);
        sourceY = Math.min(ny - 1, sourceY);

        sourceZ = (int)(0.5 + srcY / grid.getSpacing());
        sourceZ = Math.max(0, sourceZ);
        sourceZ = Math.min(nz - 1, sourceZ);

        // An exception here is printed and swallowed, so any source indices and timeStep already
        // set stay in place.
        grid.setValue(lookupTable[14], 0.0f);
        grid.setValue(lookupTable[6], 0.0f);
        grid.setValue(lookupTable[7], 0.0f);
        grid.getField(lookupTable[11]);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs whole leapfrog steps for the given duration, which is scaled by 0.001 like dt. With
     * timeStep 0.00025, a duration of 100 gives about 0.1 / 0.00025 = 400 steps, and the int cast
     * drops any fractional step.
     */
    public void simulate(WaveGrid grid, double duration) throws Exception {
        WaveGrid.getNames(); 
        try {
        int nx = grid.getSizeX();
        int ny = grid.getSizeY();
        int nz = grid.getSizeZ();

        grid.getField(lookupTable[16]);
        grid.getField(lookupTable[18]);
        grid.getField(lookupTable[0]);

        try {
            // The weight arrays must match the grid sizes, and only initWeights resizes them; the
            // default length-2 arrays fail this check on any larger grid.
            if (nx != xWeights.length) {
                throw new Exception(lookupTable[9]);
            }
        }
        catch (Exception e) {
            // passThrough returns the same exception, so it is rethrown unchanged to the outer
            // catch, which prints it and rethrows it.
            throw passThrough(e);
        }

        try {
            if (ny != yWeights.length) {
                throw new Exception(lookupTable[10]);
            }
        }
        catch (Exception e) {
            throw passThrough(e);
        }

        try {
            if (nz != zWeights.length) {
                throw new Exception(lookupTable[10]);
            }
        }
        catch (Exception e) {
            throw passThrough(e);
        }

        int t = (int)(0.001 * duration / timeStep);
        for (int i = 0; i < t; i++) {
            try {
                stepLeapfrog(grid);
                // simTime advances only after a step completes, so each step's pulse is computed
                // at the time the step starts.
                simTime += timeStep;
            }
            catch (Exception e) {
                throw passThrough(e);
            }
        }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns cos(w·|t − 0.02|)·exp(−decay·(t − 0.02)²) with w = 2π·25 ≈ 157.1 and decay = −ln 0.2
     * / 0.0016 ≈ 1005.9. The result peaks at 1 when t = 0.02, and the envelope falls to 0.2 when
     * |t − 0.02| = 0.04. At t = 0.04 the value is cos(π)·exp(−0.402) ≈ −0.669.
     */
    public static float rickerWavelet(double val) {
        try {
        double w = 2 * Math.PI * 25;
        double decay = -Math.log(0.2) / 0.0016;
        double delay = 0.02;

        double el = val - delay;
        el = Math.abs(el);
        double out = Math.cos(w * el) * Math.exp(-decay * el * el);
        // callCount is static, so it counts calls across all instances.
        callCount++;
        return (float)out;
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0f;
        }
    }

    /**
     * Performs one explicit second-order time step. The first pass shifts fields over every cell
     * (previous takes current, current takes the weighted next), so edge cells shrink by their
     * weight product on each step. The second pass rewrites next only for interior cells, leaving
     * index 0 and n−1 of next unchanged.
     */
    public void stepLeapfrog(WaveGrid grid) {
        WaveGrid.getNames(); 
        try {
        int nx = grid.getSizeX();
        int ny = grid.getSizeY();
        int nz = grid.getSizeZ();
        double h = grid.getSpacing();

        float[][][] nextField = grid.getField(lookupTable[15]);
        float[][][] currField = grid.getField(lookupTable[18]);
        float[][][] prevField = grid.getField(lookupTable[5]);
        grid.getField(lookupTable[4]);
        float[][][] velField = grid.getField(lookupTable[8]);
        grid.getField(lookupTable[1]);
        grid.getField(lookupTable[17]);

        float maxVal1 = 0f;
        for (int ix = 0; ix < nx; ix++) {
            for (int iz = 0; iz < nz; iz++) {
                float maxVal2 = 0;
                for (int iy = 0; iy < ny; iy++) {
                    // The weight product is 1 in the interior and below 1 inside any padded edge;
                    // for example, with pad 20 and decay 0.015 it is 0.914 × 1 × 1 in the first x
                    // layer.
                    float w = xWeights[ix] * yWeights[iy] * zWeights[iz];
                    prevField[ix][iz][iy] = currField[ix][iz][iy];
                    currField[ix][iz][iy] = w * nextField[ix][iz][iy];
                    maxVal1 = Math.max(maxVal1, Math.abs(currField[ix][iz][iy]));
                    maxVal2 = Math.max(maxVal2, Math.abs(currField[ix][iz][iy]));
                }
            }
        }

        // Inject the source pulse at the source cell
        prevField[sourceX][sourceZ][sourceY] = 1000.0f * rickerWavelet(simTime);
        // Because the same pulse is written into previous and current, 2·curr − prev equals the
        // pulse at the source cell, so the pulse carries into next before the spatial term is
        // added.
        currField[sourceX][sourceZ][sourceY] = 1000.0f * rickerWavelet(simTime);

        // cVel below is (v·timeStep/h)², the squared Courant number; for example, v = 2000,
        // timeStep = 0.00025 and h = 5 give 0.1, squared to 0.01.
        double cx = timeStep / h;
        int pass = 0;
        // The loops stop one cell short of each edge because the stencil reads ix±1, iz±1 and
        // iy±1.
        for (int ix = 1; ix < nx - 1; ix++) {
            for (int iz = 1; iz < nz - 1; iz++) {
                for (int iy = 1; iy < ny - 1; iy++) {
                    float vel = velField[ix][iz][iy];
                    float cVel = (float)(vel * vel * cx * cx);

                    // lapXY is the time-extrapolation term 2·curr − prev, not a spatial
                    // difference.
                    float lapXY = 2.0f * currField[ix][iz][iy] - prevField[ix][iz][iy];
                    float lapX = currField[ix + 1][iz][iy] - 2 * currField[ix][iz][iy] + currField[ix - 1][iz][iy];
                    float lapZ = currField[ix][iz + 1][iy] - 2 * currField[ix][iz][iy] + currField[ix][iz - 1][iy];
                    float lapY = currField[ix][iz][iy + 1] - 2 * currField[ix][iz][iy] + currField[ix][iz][iy - 1];

                    nextField[ix][iz][iy] = lapXY + cVel * (lapX + lapZ + lapY);

                    if (ix == sourceX && iz == sourceZ) {
                        pass = 0;
                    }
                }
            }
        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An alternative step that simulate does not call. It shifts fields the same way but loops iy
     * before iz, then updates only cells at least two away from every edge. The update uses second
     * differences of both currField and gradField along the first and last indices, with no term
     * along the middle index.
     */
    public void stepHighOrder(WaveGrid grid) {
        WaveGrid.getNames(); 
        try {
        int nx = grid.getSizeX();
        int ny = grid.getSizeY();
        int nz = grid.getSizeZ();
        double h = grid.getSpacing();

        float[][][] nextField = grid.getField(lookupTable[13]);
        float[][][] currField = grid.getField(lookupTable[4]);
        float[][][] prevField = grid.getField(lookupTable[2]);
        float[][][] gradField = grid.getField(lookupTable[18]);
        float[][][] velField = grid.getField(lookupTable[8]);
        grid.getField(lookupTable[3]);
        grid.getField(lookupTable[12]);

        float maxVal = 0f;
        for (int ix = 0; ix < nx; ix++) {
            for (int iy = 0; iy < ny; iy++) {
                for (int iz = 0; iz < nz; iz++) {
                    float w = xWeights[ix] * yWeights[iy] * zWeights[iz];
                    prevField[ix][iz][iy] = currField[ix][iz][iy];
                    currField[ix][iz][iy] = w * nextField[ix][iz][iy];
                    maxVal = Math.max(maxVal, Math.abs(currField[ix][iz][iy]));
                }
            }
        }

        double cx = timeStep / h;
        for (int ix = 2; ix < nx - 2; ix++) {
            for (int iy = 2; iy < ny - 2; iy++) {
                for (int iz = 2; iz < nz - 2; iz++) {
                    float vel = velField[ix][iz][iy];
                    // 2·(beta − alpha) = 0.5 multiplies the whole difference sum, so with these
                    // constants the sum is weighted by half of (v·timeStep/h)².
                    float alpha = 0.0f;
                    float beta = 0.25f;

                    // Second differences of gradField and currField along the first and last axes
                    nextField[ix][iz][iy] = (float)(2.0f * currField[ix][iz][iy] - prevField[ix][iz][iy]
                            + vel * vel * cx * cx * (2.0f * (beta - alpha) * (gradField[ix
                            + 1][iz][iy] - 2.0f * gradField[ix][iz][iy] + gradField[ix - 1][iz][iy]
                            + currField[ix + 1][iz][iy] - 2.0f * currField[ix][iz][iy]
                            + currField[ix - 1][iz][iy] + gradField[ix][iz][iy + 1]
                            - 2.0f * gradField[ix][iz][iy] + gradField[ix][iz][iy - 1]
                            + currField[ix][iz][iy + 1] - 2.0f * currField[ix][iz][iy]
                            + currField[ix][iz][iy - 1])));
                }
            }
        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the weight arrays to the grid and sets them to 1, then replaces cells within pad of an
     * edge with exp(−(distance·decay)²). X and Z are tapered at both ends, Y only at its low end.
     * The pad parameter hides the field of the same name, which this method does not set.
     */
    public void initWeights(WaveGrid grid, int pad, double decay) {
        WaveGrid.getNames(); 
        try {
        int nx = grid.getSizeX();
        int ny = grid.getSizeY();
        int nz = grid.getSizeZ();

        try {
            if (xWeights.length != nx) {
                xWeights = new float[nx];
            }
        }
        catch (Exception e) {
            throw passThrough(e);
        }

        try {
            if (yWeights.length != ny) {
                yWeights = new float[ny];
            }
        }
        catch (Exception e) {
            throw passThrough(e);
        }

        try {
            if (zWeights.length != nz) {
                zWeights = new float[nz];
            }
        }
        catch (Exception e) {
            throw passThrough(e);
        }

        float damp = 0.9995f;

        for (int ix = 0; ix < nx; ix++) {
            try {
                xWeights[ix] = 1.0f;
                // Low edge: the distance is pad − ix, so with pad 20 and decay 0.015, index 0 gets
                // exp(−0.09) ≈ 0.914 and index 19 gets exp(−0.000225) ≈ 0.9998.
                if (ix < pad) {
                    double diff = pad - ix;
                    diff *= decay;
                    diff *= diff;
                    xWeights[ix] = (float)Math.exp(-diff);
                }
                // The high edge mirrors the low one: index nx−1 has distance pad and index nx−pad
                // has distance 1. If pad exceeds nx/2, both branches match and this one wins.
                if (ix >= nx - pad) {
                    double diff = ix - (nx - pad - 1);
                    diff *= decay;
                    diff *= diff;
                    xWeights[ix] = (float)Math.exp(-diff);
                }
            }
            catch (Exception e) {
                throw passThrough(e);
            }
        }

        // Y has no high-edge branch, so the weights at the top Y indices stay 1.
        for (int iy = 0; iy < ny; iy++) {
            try {
                yWeights[iy] = 1.0f;
                if (iy < pad) {
                    double diff = pad - iy;
                    diff *= decay;
                    diff *= diff;
                    yWeights[iy] = (float)Math.exp(-diff);
                }
            }
            catch (Exception e) {
                throw passThrough(e);
            }
        }

        for (int iz = 0; iz < nz; iz++) {
            try {
                zWeights[iz] = 1.0f;
                if (iz < pad) {
                    double diff = pad - iz;
                    diff *= decay;
                    diff *= diff;
                    zWeights[iz] = (float)Math.exp(-diff);
                }
                if (iz >= nz - pad) {
                    double diff = iz - (nz - pad - 1);
                    diff *= decay;
                    diff *= diff;
                    zWeights[iz] = (float)Math.exp(-diff);
                }
            }
            catch (Exception e) {
                throw passThrough(e);
            }
        }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Encoded name table, XOR-decoded in two parts at class load
    private static final String[] lookupTable;
    static {
        // Slots are pre-filled with empty strings, so any index the loop does not write is still
        // non-null.
        String[] table = new String[19];
        java.util.Arrays.fill(table, "");
        int k = 0;
        String raw = "";
        int rawLen = "".length();
        int idx = -1;
        int chunkLen = 11;
        int key = 79;
        boolean secondPart = false;
        String tmp;
        // The loop runs only while rawLen is positive. Each pass transforms one chunk of chunkLen
        // characters starting just after idx, then reads the next chunk's length from the
        // character that follows it.
        while (rawLen > 0) {
            idx++;
            tmp = raw.substring(idx, idx + chunkLen);
            char[] ch = tmp.toCharArray();
            for (int m = 0; m < ch.length; m++)
            {
                int xor;
                // Each character is XORed with key ^ one of seven constants, chosen by its
                // position modulo 7.
                switch (m % 7)
                {
                    case 0:     xor = 75;     break;
                    case 1:     xor = 36;     break;
                    case 2:     xor = 7;     break;
                    case 3:     xor = 92;     break;
                    case 4:     xor = 68;     break;
                    case 5:     xor = 52;     break;
                    default:    xor = 113;     break;
                }
                ch[m] = (char)(ch[m] ^ (key ^ xor));
            }
            // Interning makes equal names share a single String instance.
            tmp = new String(ch).intern(); 
            table[k++] = tmp;
            idx += chunkLen;
            if (idx < rawLen) 
            {
                chunkLen = (int)raw.charAt(idx);
            }
            else if (!secondPart)
            {
                // When the first string is used up, the loop restarts on the second with key 42
                // and a first chunk length of 7; after the second string, it breaks.
                raw = "";
                rawLen = "".length();
                chunkLen = 7;
                idx = -1;
                key = 42;
                secondPart = true;
            }
            else
            {
                break;
            }
        }
        lookupTable = table;
        callCount = 0;
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows e as is.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * Reset to zero by the static initializer and incremented by rickerWavelet.
     */
    protected static long callCount = 0;
}
