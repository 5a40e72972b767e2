/*
 * Wraps a native double array pointer; the ownership flag is ignored, so ArrayHelpers must free
 * it.
 */
package com.BrasaLin.Echos;

public class DoubleArray {
  private long cPtr;

  protected DoubleArray(long cPtr, boolean cMemoryOn) {
    this.cPtr = cPtr;
  }

  protected DoubleArray() {
    this(0, false);
  }

  protected static long getCPtr(DoubleArray obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

}
