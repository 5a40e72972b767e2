package com.BrasaLin.Seismic.Echos;

/**
 * Flags shared by the header field lists of this package.
 */
public class EchoFlags
{
	private static int[] flags = new int[5];

	public static int[] getFlags()
	{
		return flags;
	}

	public static void setFlags(int[] value)
	{
		// Keeps the caller's array itself, so later changes to it show through getFlags.
		flags = value;
	}
}
