/*
 * Holds public, mutable import bounds: a trace range with trace and sample steps, plus a header
 * name, format, units and index.
 */
package com.SoldeBex.Seismic;

public class ImportLimit {
	public int firstTrace, lastTrace, traceStep, sampleStep;
	public String headerName, headerFormat, headerUnits;
	public int headerIndex;
	
	public ImportLimit() {
		super();
		
		firstTrace = 1;
		lastTrace = 1;
		traceStep = 1;
		sampleStep = 1;
		
		headerIndex = -1;
	}
}
