/*
 * Wraps a native trace file address held as a long; getCPtr yields 0 for null.
 */
package com.BrasaLin.Echos;

/*!
 *  Opaque wrapper around a native pointer.
 */
public class TraceFile {
  private long cPtr;

  protected TraceFile(long cPtr, boolean cMemoryOn) {
    this.cPtr = cPtr;
  }

  protected TraceFile() {
    this(0, false);
  }

  protected static long getCPtr(TraceFile obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

}
