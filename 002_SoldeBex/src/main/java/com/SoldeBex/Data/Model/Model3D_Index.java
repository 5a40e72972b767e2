/*
 * Splits a coordinate into two neighbouring bin indices with linear weights that sum to 1, clamped
 * to the range 0 to max-1.
 */
package com.SoldeBex.Data.Model;

public class Model3D_Index {
    public int lowerIndex=0; 
    public float lowerWeight=0;
    public int upperIndex=0;
    public float upperWeight=0;
        
    public void set(double alpha, double lowerBound, double inverseOfBinSize, int max)
    {
        if(alpha<0.0)
        {
            lowerIndex=0; upperIndex=0; upperWeight=1; lowerWeight=0; return;
        }
        // Example with inverseOfBinSize 0.04 and max 10: alpha 60 gives 2.4, so indices 2 and 3
        // with weights 0.6 and 0.4. Alpha 400 gives 16, which is clamped to 9 with all weight on
        // the lower index.
        double indexDBL= alpha*inverseOfBinSize;
        lowerIndex=(int)indexDBL; upperIndex=lowerIndex+1; upperWeight=(float)(indexDBL-lowerIndex); lowerWeight=1-upperWeight;
        if(lowerIndex>=max-1) {lowerIndex=max-1; upperIndex=max-1; upperWeight=0; lowerWeight=1;}
    }
}
