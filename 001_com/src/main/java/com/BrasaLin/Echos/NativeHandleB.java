/*
 * Holds a native pointer with no cleanup of its own; getCPtr turns a null wrapper into pointer 0.
 */
package com.BrasaLin.Echos;

/*!
 *  Opaque wrapper around a native pointer.
 */
public class NativeHandleB {
  private long cPtr;

  protected NativeHandleB(long cPtr, boolean cMemoryOn) {
    this.cPtr = cPtr;
  }

  protected NativeHandleB() {
    this(0, false);
  }

  protected static long getCPtr(NativeHandleB obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

}
