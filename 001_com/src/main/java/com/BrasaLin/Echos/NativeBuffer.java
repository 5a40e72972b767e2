/*
 * Holds a raw native address as a long; getCPtr turns a null wrapper into address 0.
 */
package com.BrasaLin.Echos;

/*!
 *  Opaque wrapper around a native pointer.
 */
public class NativeBuffer {
  private long cPtr;

  protected NativeBuffer(long cPtr, boolean cMemoryOn) {
    this.cPtr = cPtr;
  }

  protected NativeBuffer() {
    this(0, false);
  }

  protected static long getCPtr(NativeBuffer obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

}
