package com.BrasaLin.Ensemble.Worker.Import;

/**
 * Hook state of the import workers: the last path reported, null while none is.
 */
public class ImportContext
{
	/**
	 * Static, so it is shared by all import workers in the process.
	 */
	private static String lastPath = null;

	public static String getLastPath() { return lastPath; }

	public static void setLastPath(String path) { lastPath = path; }
}
