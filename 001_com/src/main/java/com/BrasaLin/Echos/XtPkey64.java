/*
 * Holds a native record of an int pKey and two long values, nTrace and traceOffset. Each is read
 * and written through its own EchosInterfaceJNI getter and setter, and no copy is kept on the Java
 * side. The no-argument constructor allocates and owns the native record, and delete or finalize
 * frees it once.
 */
package com.BrasaLin.Echos;

public class XtPkey64 {
  private long nativeHandle;
  // true when this wrapper is responsible for freeing the native object
  protected boolean ownsNative;

  protected XtPkey64(long cPtr, boolean cMemoryOwn) {
    ownsNative = cMemoryOwn;
    nativeHandle = cPtr;
  }

  protected static long getNativeHandle(XtPkey64 obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native free and zeroes the handle, so repeat calls and the later
   * finalize do nothing.
   */
  public synchronized void delete() {
    if (nativeHandle != 0) {
      if (ownsNative) {
        ownsNative = false;
        EchosInterfaceJNI.delete_XtPkey64(nativeHandle);
      }
      nativeHandle = 0;
    }
  }

  public void setPKey(int value) {
    EchosInterfaceJNI.XtPkey64_pKey_set( nativeHandle, this, value );
  }

  public int getPKey() {
    return EchosInterfaceJNI.XtPkey64_pKey_get( nativeHandle, this );
  }

  public void setNTrace(long value) {
    EchosInterfaceJNI.XtPkey64_nTrace_set( nativeHandle, this, value );
  }

  public long getNTrace() {
    return EchosInterfaceJNI.XtPkey64_nTrace_get( nativeHandle, this );
  }

  public void setTraceOffset(long value) {
    EchosInterfaceJNI.XtPkey64_traceOffset_set( nativeHandle, this, value );
  }

  public long getTraceOffset() {
    return EchosInterfaceJNI.XtPkey64_traceOffset_get( nativeHandle, this );
  }

  public XtPkey64() {
    this(EchosInterfaceJNI.new_XtPkey64(), true);
  }
}
