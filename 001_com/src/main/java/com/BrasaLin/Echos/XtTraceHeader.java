/*
 * Java view of a native trace header created from a trace file. It reads typed values by tag and
 * header names and types by index, and exposes the raw header words as a borrowed IntArray. Each
 * call forwards the held pointer to EchosInterfaceJNI. The wrapper owns its native header and
 * frees it on delete or finalization.
 */
package com.BrasaLin.Echos;

public class XtTraceHeader {
  private long cPtr;
  protected boolean ownsMemory;

  protected XtTraceHeader(long cPtr, boolean cMemoryOn) {
    ownsMemory = cMemoryOn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(XtTraceHeader obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (cPtr != 0) {
      if (ownsMemory) {
        ownsMemory=false;
        EchosInterfaceJNI.delete_XtTraceHeader(cPtr);
      }
      cPtr = 0;
    }
  }

  public XtTraceHeader(XtParadigmTraceFile traceFile) {
    // The trace file's native handle and the file object are both passed, and the new header is
    // owned by this wrapper.
    this(EchosInterfaceJNI.new_XtTraceHeader(XtParadigmTraceFile.getNativeHandle(traceFile), traceFile), true);
  }

  /**
   * Each typed getter reads the header value for the given tag, converted natively to the
   * requested type.
   */
  public int getIntValue(int tag) {
    return EchosInterfaceJNI.XtTraceHeader_getIntValue(cPtr, this, tag);
  }

  public float getFloatValue(int tag) {
    return EchosInterfaceJNI.XtTraceHeader_getFloatValue(cPtr, this, tag);
  }

  public double getDoubleValue(int tag) {
    return EchosInterfaceJNI.XtTraceHeader_getDoubleValue(cPtr, this, tag);
  }

  public long getLongValue(int tag) {
    return EchosInterfaceJNI.XtTraceHeader_getLongValue(cPtr, this, tag);
  }

  public String getHeaderName(int index) {
    return EchosInterfaceJNI.XtTraceHeader_getHeaderName(cPtr, this, index);
  }

  public int getHeaderType(int headerIndex) {
    return EchosInterfaceJNI.XtTraceHeader_getHeaderType(cPtr, this, headerIndex);
  }

  public XtHeaderType getXtHeaderType(int headerIndex) {
    // The native int type code is mapped to the XtHeaderType enum through fromValue.
    return XtHeaderType.fromValue(EchosInterfaceJNI.XtTraceHeader_getXtHeaderType(cPtr, this, headerIndex));
  }

  public IntArray getHeaderData() {
    long cPointer = EchosInterfaceJNI.XtTraceHeader_getHeaderData( cPtr, this );

    // Returns a non-owning view of the header words, or null on a zero pointer. Its length is
    // given by getNumHeaderWords, and it must not be freed through ArrayHelpers.
    return ( cPointer == 0 ? null : new IntArray( cPointer, false ) );
  }

  public int getNumHeaderWords() {
    return EchosInterfaceJNI.XtTraceHeader_getNumHeaderWords(cPtr, this);
  }

  public int getNumHeaders() {
    return EchosInterfaceJNI.XtTraceHeader_getNumHeaders(cPtr, this);
  }

}
