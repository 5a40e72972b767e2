/*
 * A plain holder of four public int counters, each starting at zero.
 */
package com.BrasaLin.Echos;

public class CounterFields {
    public int firstValue = 0;
    public int secondValue = 0;
    public int thirdValue = 0;
    public int fourthValue = 0;
}
