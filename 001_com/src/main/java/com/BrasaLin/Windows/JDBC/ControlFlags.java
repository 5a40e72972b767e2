package com.BrasaLin.Windows.JDBC;

/**
 * The flag token that AddColumnDialog reads: it stays unset (null), so isSet is false.
 */
public class ControlFlags
{
	/**
	 * Private and never assigned in this class, so it stays null and isSet always returns false.
	 */
	private static int[] flags;

	public static boolean isSet() { return flags != null; }
}
