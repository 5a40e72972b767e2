package com.BrasaLin.Ensemble.Worker.Synthetic;

/**
 * Run state of the synthetic workers: not zero while they may run.
 */
public class SyntheticGuard
{
	/**
	 * Starts at 1; value and flag both return this same state.
	 */
	private static int state = 1;

	public static int value() { return state; }

	public static int flag() { return state; }

	public static void set(int value) { state = value; }
}
