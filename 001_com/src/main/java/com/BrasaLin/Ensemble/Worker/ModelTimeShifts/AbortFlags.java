package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/**
 * Abort flags of the model time shift workers: null while no abort is set.
 */
public class AbortFlags
{
	/**
	 * Static; set keeps the caller's array, not a copy.
	 */
	private static int[] flags = null;

	public static int[] current() { return flags; }

	public static void set(int[] value) { flags = value; }
}
