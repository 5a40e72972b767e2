package com.BrasaLin.Windows.JDBC;

/**
 * The flag tokens that the loops of the JDBC windows read: the token stays unset (null), so the loops run
 * through (isEnabled, isActive and stopLoops are false, continueLoops is true).
 */
public class RenderFlags
{
	/**
	 * Never assigned here, so it stays null: getFlags returns null, isEnabled, isActive and
	 * stopLoops return false, and continueLoops returns true.
	 */
	private static int[] flags;

	public static int[] getFlags() { return flags; }
	public static boolean isEnabled() { return flags != null; }
	public static boolean isActive() { return flags != null; }
	public static boolean stopLoops() { return flags != null; }
	public static boolean continueLoops() { return flags == null; }
}
