package com.BrasaLin.Math;

/**
 * Stop flags of the grid loops: null while no stop is requested.
 */
public class LoopGuard
{
	private static String[] flags = null;

	public static String[] stopFlags() { return flags; }

	/**
	 * A null value clears the stop request; the array itself is kept, not copied.
	 */
	public static void setStopFlags(String[] value) { flags = value; }
}
