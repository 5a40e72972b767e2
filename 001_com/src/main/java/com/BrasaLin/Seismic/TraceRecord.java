/*
 * Plain holder for one trace: its range, ensemble key, amplitude scale and raw samples.
 */
package com.BrasaLin.Seismic;

public class TraceRecord {

    public int traceStart;
    public int traceEnd;
    
    public int ensembleKey;
    
    public float amplitudeScale;
    
    public short[] samples;
    
    public TraceRecord() {
        ensembleKey = -9999;
    }
}
