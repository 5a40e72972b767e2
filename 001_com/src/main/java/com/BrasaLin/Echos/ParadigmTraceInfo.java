package com.BrasaLin.Echos;

/**
 * Location of one trace in the seismic processing system: survey, line, file and trace, as read
 * from a trace reference document.
 */
public class ParadigmTraceInfo {
	public String surveyName = "";
	public String lineName = "";
	public String fileName = "";
	public int traceNumber = 0;
	public long fileId = 0;
	/**
	 * Starts at -1, unlike the other numbers, which start at 0.
	 */
	public int recordIndex = -1;
}
