package com.BrasaLin.Refraction;

/**
 * Run and stop flags of the moveout trend loops: the run flag is nonzero while the loops may run,
 * the stop flag is zero while no stop is requested.
 */
public class XtParadigmSurveyParams
{
	/**
	 * No setter exists, so both flags keep these starting values.
	 */
	private static int runFlag = 1;
	private static int stopFlag = 0;

	public static int getRunFlag() { return runFlag; }

	public static int getStopFlag() { return stopFlag; }
}
