package com.BrasaLin.Geometry;

/**
 * Control flags of the geometry table scans: null while no stop is requested.
 */
public class ControlFlags
{
	/**
	 * Static; setFlags keeps the caller's array, not a copy.
	 */
	private static int[] flags = null;

	public static int[] getFlags() { return flags; }

	public static void setFlags(int[] value) { flags = value; }
}
