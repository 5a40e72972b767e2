package com.BrasaLin.Refraction;

// the counter and stage shared by the ensemble panels
public class ControlFlow
{
	/**
	 * Static, so every panel reads and writes the same counter and stage.
	 */
	protected static int counter = 0;
	protected static int stage = 0;

	public static int getCounter() {return counter;}
	public static void setCounter(int value) {counter = value;}
	public static int getStage() {return stage;}
	public static void setStage(int value) {stage = value;}
}
