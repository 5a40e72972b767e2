/*
 * Keeps a native address in a long field; a null reference passed to getCPtr reads as address 0.
 */
package com.BrasaLin.Echos;

/*!
 *  Opaque wrapper around a native pointer.
 */
public class OpaquePointer {
  private long cPtr;

  protected OpaquePointer(long cPtr, boolean cMemoryOn) {
    this.cPtr = cPtr;
  }

  protected OpaquePointer() {
    this(0, false);
  }

  protected static long getCPtr(OpaquePointer obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

}
