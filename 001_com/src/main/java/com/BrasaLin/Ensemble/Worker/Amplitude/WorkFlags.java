package com.BrasaLin.Ensemble.Worker.Amplitude;

/**
 * Run state of the amplitude workers: runFlag is not zero while they may run; haltFlag is zero
 * while no halt is requested.
 */
public class WorkFlags
{
	/**
	 * Starts at 1, so workers may run until setRunFlag(0). This is static state shared by all
	 * workers.
	 */
	private static int run = 1;
	private static int halt = 0;

	public static int runFlag() { return run; }

	public static int haltFlag() { return halt; }

	public static void setRunFlag(int value) { run = value; }

	public static void setHaltFlag(int value) { halt = value; }
}
