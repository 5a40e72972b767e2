/*
 * Wraps a native int array pointer; the ownership flag is ignored, so ArrayHelpers must free it.
 */
package com.BrasaLin.Echos;

public class IntArray {
  private long cPtr;

  protected IntArray(long cPtr, boolean cMemoryOn) {
    this.cPtr = cPtr;
  }

  protected IntArray() {
    this(0, false);
  }

  protected static long getCPtr(IntArray obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

}
