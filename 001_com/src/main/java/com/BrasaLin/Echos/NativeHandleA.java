/*
 * Holds a native pointer with no cleanup of its own; getCPtr turns a null wrapper into pointer 0.
 */
package com.BrasaLin.Echos;

/*!
 *  Opaque wrapper around a native pointer.
 */
public class NativeHandleA {
  private long cPtr;

  protected NativeHandleA(long cPtr, boolean cMemoryOn) {
    this.cPtr = cPtr;
  }

  protected NativeHandleA() {
    this(0, false);
  }

  protected static long getCPtr(NativeHandleA obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

}
