package com.BrasaLin.Ensemble.Worker.Import;

/**
 * Abort reason of the import workers: null while no abort is set.
 */
public class ImportWorkerA
{
	/**
	 * Static, so it is shared by all import workers in the process.
	 */
	private static String reason = null;

	public static String abortReason() { return reason; }

	public static void setAbortReason(String value) { reason = value; }
}
