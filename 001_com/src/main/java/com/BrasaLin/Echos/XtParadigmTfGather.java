package com.BrasaLin.Echos;

/**
 * Gather reader backed by an {@link XtParadigmTraceFile}.
 *
 * <p>Call {@link #readGather} before accessing headers or data.</p>
 *
 * <pre>{@code
 * int rc = gather.readGather(0);
 * int nTraces = gather.getNumTraces();
 * int nSamples = gather.getNumSamples();
 * double sampleMs = gather.getSampleIntervalInMilliseconds();
 *
 * for (int t = 0; t < nTraces; t++) {
 *     FloatArray trace = gather.getTraceData(t);
 * }
 * }</pre>
 */
public class XtParadigmTfGather {
  /**
   * Address of the native gather reader; zero after delete().
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected XtParadigmTfGather(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XtParadigmTfGather obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native reader when owned; arrays returned by getTraceData become invalid afterwards.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EchosInterfaceJNI.delete_XtParadigmTfGather(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a gather reader backed by an {@link XtParadigmTraceFile}.
   *
   * @param tf Trace file to read from
   */
  public XtParadigmTfGather(XtParadigmTraceFile tf) {
    // The trace file is passed with its pointer; the caller must keep it alive as long as this
    // gather reads from it.
    this(EchosInterfaceJNI.new_XtParadigmTfGather(XtParadigmTraceFile.getNativeHandle(tf), tf), true);
  }

  /**
   * Loads the traces for the gather at {@code ordinal}.
   *
   * @param ordinal Gather index
   * @return Native result code
   */
  public int readGather(int ordinal) {
    // Replaces the loaded gather; trace counts, headers and data reflect only the most recent
    // call.
    return EchosInterfaceJNI.XtParadigmTfGather_ReadGather(swigCPtr, this, ordinal);
  }

  public XtStringList getHeaderNames() {
    long cPtr = EchosInterfaceJNI.XtParadigmTfGather_getHeaderNames(swigCPtr, this);
    // Borrowed name list, null if the native side returns none.
    return (cPtr == 0) ? null : new XtStringList(cPtr, false);
  }

  /**
   * Returns trace data for trace {@code traceNum} within the loaded gather.
   *
   * @param traceNum Trace index within the current gather
   * @return Trace samples, or {@code null} if the native call returned none
   */
  public FloatArray getTraceData(int traceNum) {
    long cPtr = EchosInterfaceJNI.XtParadigmTfGather_getTraceData__SWIG_0(swigCPtr, this, traceNum);
    // Borrowed view of the loaded trace, not a copy; the next readGather or delete may invalidate
    // it.
    return (cPtr == 0) ? null : new FloatArray(cPtr, false);
  }

  public void getTraceDataInto(int traceNum, FloatArray data, int number) {
    // Fills the caller's array with up to number samples; the array must hold at least that many.
    EchosInterfaceJNI.XtParadigmTfGather_getTraceData__SWIG_1(swigCPtr, this, traceNum, FloatArray.getCPtr(data), number);
  }

  public float getHeaderFloat(int traceNum, int wordNum) {
    return EchosInterfaceJNI.XtParadigmTfGather_getHeaderFloat(swigCPtr, this, traceNum, wordNum);
  }

  public int getHeaderInt(int traceNum, int wordNum) {
    return EchosInterfaceJNI.XtParadigmTfGather_getHeaderInt(swigCPtr, this, traceNum, wordNum);
  }

  public double getHeaderDouble(int traceNum, int wordNum) {
    return EchosInterfaceJNI.XtParadigmTfGather_getHeaderDouble(swigCPtr, this, traceNum, wordNum);
  }

  public int getHeaderType(String headerName) {
    return EchosInterfaceJNI.XtParadigmTfGather_getHeaderType(swigCPtr, this, headerName);
  }

  public XtHeaderType getHeaderXtType(String headerName) {
    // The native integer code is mapped through XtHeaderType.fromInt.
    return XtHeaderType.fromInt(EchosInterfaceJNI.XtParadigmTfGather_getHeaderXtType(swigCPtr, this, headerName));
  }

  public int getNumTraces() {
    return EchosInterfaceJNI.XtParadigmTfGather_getNumTraces(swigCPtr, this);
  }

  public int getNumHeaderWords() {
    return EchosInterfaceJNI.XtParadigmTfGather_getNumHeaderWords(swigCPtr, this);
  }

  public int getNumSamples() {
    return EchosInterfaceJNI.XtParadigmTfGather_getNumSamples(swigCPtr, this);
  }

  public int getHeaderWordIndex(String headerName) {
    return EchosInterfaceJNI.XtParadigmTfGather_getHeaderWordIndex(swigCPtr, this, headerName);
  }

  public double getSampleIntervalInMilliseconds() {
    return EchosInterfaceJNI.XtParadigmTfGather_getSampleIntervalInMilliseconds(swigCPtr, this);
  }

}
