package com.BrasaLin.Data.Sort;

/**
 * Check levels of the sort index files: zero while no check is set.
 */
public class VersionSelectorWidget
{
	/**
	 * Process-wide static state, shared by every caller without synchronization.
	 */
	private static int level = 0;
	private static int status = 0;

	public static int readLevel() { return level; }

	public static int readStatus() { return status; }

	public static void writeLevel(int value) { level = value; }

	public static void writeStatus(int value) { status = value; }
}
