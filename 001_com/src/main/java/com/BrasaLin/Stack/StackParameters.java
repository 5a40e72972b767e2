package com.BrasaLin.Stack;

/**
 * Parameters of a velocity analysis stack: time window, velocity scan, trace count, offset
 * range, dominant frequency, semblance window and sample interval (ms).
 */
public class StackParameters
{
	public boolean autoRefresh = true;
	public double startTime = 0.0;
	public double endTime = 2000.0;
	public double minVelocity = 300.0;
	public double maxVelocity = 6000.0;
	public int traceCount = 0;
	/**
	 * Setters store values as given, with no check that min <= max. With both offsets 0,
	 * VersionSelectorWidget applies no offset limit.
	 */
	public double minOffset = 0.0;
	public double maxOffset = 0.0;
	public double frequency = 30.0;
	public double window = 20.0;
	public double sampleInterval = 4.0;

	public void setTimeRange(double start, double end) { startTime = start; endTime = end; }
	public void setVelocityRange(double min, double max) { minVelocity = min; maxVelocity = max; }
	public void setTraceCount(int count) { traceCount = count; }
	public void setOffsetRange(double min, double max) { minOffset = min; maxOffset = max; }
	public void setFrequency(double frequency) { this.frequency = frequency; }
	public void setWindow(double window) { this.window = window; }
	public void setSampleInterval(double interval) { sampleInterval = interval; }
}
