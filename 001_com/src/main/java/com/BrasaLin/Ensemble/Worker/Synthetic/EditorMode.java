package com.BrasaLin.Ensemble.Worker.Synthetic;

/**
 * Check mode of the synthetic worker editors: zero while no check is set.
 */
public class EditorMode
{
	/**
	 * Static, so it is shared by all synthetic worker editors.
	 */
	private static int mode = 0;

	public static int current() { return mode; }

	public static void set(int value) { mode = value; }
}
