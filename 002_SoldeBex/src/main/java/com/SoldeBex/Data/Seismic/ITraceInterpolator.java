/*
 * Contract for resampling a trace: load input with prepareInput, then read single values by time
 * or fill a regularly sampled array; copyToOther transfers state.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Ensemble.EnsembleTrace;

public interface ITraceInterpolator
{
    void prepareInput(EnsembleTrace trin);
    void prepareInput(float[] data, float t0, float dt);
    float interpolate(float time) throws Exception;
    void interpolate(float[] data, float t0, float dt);
    float inputTime0();
    float inputDigi();
    void copyToOther(ITraceInterpolator iTI) throws Exception;

}
