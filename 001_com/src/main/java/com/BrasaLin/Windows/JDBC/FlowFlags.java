package com.BrasaLin.Windows.JDBC;

/**
 * The flag tokens that QueryChartPane reads: the token stays unset (null), so the chart runs in full
 * (isPrimarySet is true, isSecondarySet is false).
 */
public class FlowFlags
{
	/**
	 * Never assigned here, so it stays null: isPrimarySet is always true and isSecondarySet always
	 * false.
	 */
	private static int[] flags;

	public static boolean isPrimarySet() { return flags == null; }
	public static boolean isSecondarySet() { return flags != null; }
}
