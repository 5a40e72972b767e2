package com.BrasaLin.Refraction.Uphole;

/********************************************************************************
 * Describes a single data point along an uphole model curve.
 *
 ********************************************************************************/
public class UpholeSample {

    /** source offset */
    public double offset;
    
    /** time for source (milliseconds) */
    public double time;
    
    /** travel time for source (milliseconds) */
    public double travelTime;
    
    /** source apparent velocity  */
    public double velocity;
    
    /**
     * Stores the four values as given; time and travelTime are separate fields even though the
     * model's add methods pass the same value for both.
     */
    public UpholeSample(double offset, double time, double travelTime, double velocity) {
        this.offset = offset;
        this.time = time;
        this.travelTime = travelTime;
        this.velocity = velocity;
    }
}
