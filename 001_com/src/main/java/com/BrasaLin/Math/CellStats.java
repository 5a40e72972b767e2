/*
 * Holds a count and five float sums that partial results merge into via add, plus helpers that
 * pack two ints into one long key and split it again.
 */
package com.BrasaLin.Math;

import java.io.Serializable;

public class
CellStats
	implements Serializable
	{
	public int count = 0;
	public float sumA = 0;
	public float sumB = 0;
	public float sumC = 0;
	public float sumD = 0;
	public float sumE = 0;

	/**
	 * The round trip holds only for r from 0 to 99,999,999: pack(3, 42) is 300000042, and
	 * unpacking gives back 3 and 42.
	 */
	public static long pack(int c, int r) { return ((long) c) * 100_000_000L + (long) r; }
	public static int unpackFirst(long result) { return (int) (result / 100_000_000L); }
	public static int unpackSecond(long result) { return (int) (result % 100_000_000L); }

	public void add(CellStats rhs) {
		count += rhs.count;
		sumA += rhs.sumA;
		sumB += rhs.sumB;
		sumC += rhs.sumC;
		sumD += rhs.sumD;
		sumE += rhs.sumE;
		}
	}
