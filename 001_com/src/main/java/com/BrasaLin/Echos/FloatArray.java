/*
 * Wraps a native float array pointer; the ownership flag is ignored, so ArrayHelpers must free it.
 */
package com.BrasaLin.Echos;

public class FloatArray {
  private long cPtr;

  protected FloatArray(long cPtr, boolean cMemoryOn) {
    this.cPtr = cPtr;
  }

  protected FloatArray() {
    this(0, false);
  }

  protected static long getCPtr(FloatArray obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

}
