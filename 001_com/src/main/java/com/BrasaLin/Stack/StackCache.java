package com.BrasaLin.Stack;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Holder class that only generates the samples for a grid cell once, then it stores them.
 */
public class StackCache {
    /**
     * The distance that the X and Y axis are rounded to.  If values within this square are considered to have
     * the same parameters.
     */
    protected double gridStep = 2000.0;
    /**
     * The spacing between sampling gages
     */
    protected float spacing = 4.0F;
    /**
     * The depth at which the first gage should be considered to be at.
     */
    protected float offset = 0.0F;
    /**
     * The number of samples to include within this profile stack.
     */
    protected int pointCount = 10;

    /**
     * The defining object for generting profile stacks. (THIS IS NOT THE ARRAYLIST OF PROFILESTACKS
     */
    protected Settings source;
    /**
     * Storage object.
     */
    protected HashMap_Integers<float[]> cache;

    /**
     * Main constructor.
     * @param source The object that generates the samples.
     * @param gridStep The precision by which two coordinates are considered the same.
     * @param offset The depth at which the first gage should be considered to be at.
     * @param spacing The spacing between sampling gages.
     * @param pointCount The number of samples to include within this profile stack.
     */
    public StackCache(Settings source, double gridStep, float offset, float spacing, int pointCount){
        try {
            this.cache = new HashMap_Integers<>();
            this.source = source;
            this.gridStep = gridStep;
            this.pointCount = pointCount;
            this.spacing = spacing;
            this.offset = offset;
        } catch (Exception exc){
            ExceptionMonitor.add(exc);
        }
    }

    /**
     * Retrieves or generates the samples at the given point.
     * @param X The centroid X coordinate of the samples being requested
     * @param Y <p>The centroid Y coordinate of the samples being requested</p>
     * @return The sample values that are generated at the given point.
     * @throws Exception Error Encountered
     */
    public float[] sampleAt(double X, double Y) throws Exception {
        try {
            int x = (int) Math.round(X / gridStep);
            int y = (int) Math.round(Y / gridStep);

            X = x * gridStep;
            Y = y * gridStep;

            if (!cache.containsKey(x,y)){
                source.configure(offset, spacing, pointCount);
                float[] values = source.sampleAt(X, Y);

                cache.put(values, x, y);
            }

            return cache.get(x,y);
        } catch (Exception exc){
            ExceptionMonitor.add(exc);
            throw exc;
        }
    }
}
