package com.BrasaLin.Refraction;

// the count shared by the import settings
public class FlagCounter
{
	/**
	 * A plain static field with no locking: one value for the whole JVM.
	 */
	protected static int count = 0;

	public static int getCount() {return count;}
	public static void setCount(int value) {count = value;}
}
