package com.BrasaLin.Windows.Segy;

/**
 * The flag token that SegyFileWidget reads: it stays unset (null).
 */
public class SegyFlags
{
	/**
	 * Never assigned here, so current() returns null.
	 */
	private static String[] flags;

	public static String[] current() { return flags; }
}
