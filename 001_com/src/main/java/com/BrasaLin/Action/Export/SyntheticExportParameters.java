package com.BrasaLin.Action.Export;

/**
 * Parameters of a synthetic export: the near, mid and far offsets of the synthetic traces, the
 * offset range, and the output path.
 */
public class SyntheticExportParameters {
	/**
	 * Defaults only; nothing here requires near < mid < far.
	 */
	public double offsetNear = 3000.0;
	public double offsetMid = 6000.0;
	public double offsetFar = 8000.0;
	public double offsetStart = -2000.0;
	public double offsetEnd = -4000.0;
	public String outputPath = "";
}
