package com.BrasaLin.Refraction;

/**
 * Run mode of the ensemble iterators: with 0 an ensemble passes only the first downstream worker,
 * with any other value the whole worker sequence.
 */
public class RunMode
{
	/**
	 * Starts at 1, the whole worker sequence. This class offers no setter.
	 */
	private static int mode = 1;

	public static int value() { return mode; }
}
