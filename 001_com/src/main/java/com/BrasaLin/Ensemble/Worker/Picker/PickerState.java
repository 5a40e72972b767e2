package com.BrasaLin.Ensemble.Worker.Picker;

/**
 * Halt reason of the picking workers: null while no halt is requested.
 */
public class PickerState
{
	/**
	 * Static, so it is shared by all picking workers in the process.
	 */
	private static String reason = null;

	public static String haltReason() { return reason; }

	public static void setHaltReason(String value) { reason = value; }
}
