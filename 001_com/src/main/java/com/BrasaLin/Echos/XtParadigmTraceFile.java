/*
 * Wraps a native trace-file object held as a long handle and forwards each public call to a static
 * method on EchosInterfaceJNI, passing the handle and this wrapper. The public constructor builds
 * the native object from an XtParadigmFileRec and takes ownership of it, so delete, or finalize
 * when the collector reaches the wrapper, frees it once. Wrappers built with the protected
 * constructor and false own nothing. After delete the handle is zero and every later call passes 0
 * to native code, so delete belongs after the last use. Besides header lookups by position or name
 * and per-axis range, unit, step and name queries, the class reads trace samples into FloatArray
 * buffers and returns CMP and inline/crossline numbers.
 */
package com.BrasaLin.Echos;

public class XtParadigmTraceFile {
  /**
   * Address of the native object. It becomes zero once delete has run, and getNativeHandle returns
   * it unchanged.
   */
  private long nativeHandle;
  // true when this wrapper is responsible for freeing the native object
  protected boolean ownsNative;

  /**
   * Adopts an existing native pointer without allocating anything. cMemoryOwn decides whether
   * delete will free it, so pass true only for a pointer that no other owner frees.
   */
  protected XtParadigmTraceFile(long cPtr, boolean cMemoryOwn) {
    ownsNative = cMemoryOwn;
    nativeHandle = cPtr;
  }

  /**
   * Turns a null wrapper into a zero pointer instead of throwing.
   */
  protected static long getNativeHandle(XtParadigmTraceFile obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

  /**
   * Calls delete when the collector finalizes the wrapper, so an owned native object that was
   * never deleted is still freed. After an explicit delete the handle is zero and this call does
   * nothing.
   */
  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent. The first call frees the native object only if this wrapper owns
   * it, and every call zeroes the handle, so a second call or the later finalize finds 0 and
   * returns. ownsNative is cleared before the native free, so even if that call throws, no later
   * call tries to free again.
   */
  public synchronized void delete() {
    if (nativeHandle != 0) {
      if (ownsNative) {
        ownsNative = false;
        EchosInterfaceJNI.delete_XtParadigmTraceFile(nativeHandle);
      }
      nativeHandle = 0;
    }
  }

  /**
   * Hands both the record's native pointer and the record object to the native constructor, then
   * keeps ownership of the object it returns.
   */
  public XtParadigmTraceFile(XtParadigmFileRec rec) {
    this(EchosInterfaceJNI.new_XtParadigmTraceFile(XtParadigmFileRec.getCPtr(rec), rec), true);
  }

  /**
   * Returns a non-owning wrapper, so deleting it only clears its own handle and leaves the native
   * record in place. A zero pointer from the native side gives null.
   */
  public XtParadigmFileRec getFileRec() {
    long cPtr = EchosInterfaceJNI.XtParadigmTraceFile_getFileRec( nativeHandle, this );
    return (cPtr == 0) ? null : new XtParadigmFileRec(cPtr, false);
  }

  /**
   * Same pattern as getFileRec: null for a zero pointer, otherwise a TraceFile that does not own
   * its native object.
   */
  public TraceFile getTraceFile() {
    long cPtr = EchosInterfaceJNI.XtParadigmTraceFile_getTraceFile( nativeHandle, this );
    return (cPtr == 0) ? null : new TraceFile(cPtr, false);
  }

  public String getLogicalName() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetLogicalName( nativeHandle, this );
  }

  /**
   * getPkeyCount and getPkey(i) are separate native calls; no key list is kept on the Java side.
   */
  public int getPkeyCount() {
    return EchosInterfaceJNI.XtParadigmTraceFile_getPkeyCount( nativeHandle, this );
  }

  public int getPkey(int i) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getPkey( nativeHandle, this, i );
  }

  public int getPrimaryKeyType() {
    return EchosInterfaceJNI.XtParadigmTraceFile_getPrimaryKeyType( nativeHandle, this );
  }

  /**
   * Converts the native int through PrimaryKeyOrder.fromValue. getXtType does the same with
   * XtHeaderType.
   */
  public PrimaryKeyOrder getPrimaryKeyOrder() {
    return PrimaryKeyOrder.fromValue(EchosInterfaceJNI.XtParadigmTraceFile_getPrimaryKeyOrder( nativeHandle, this ));
  }

  /**
   * Returns the native result as a boolean, whereas isOpened reports state as an int.
   */
  public boolean open() {
    return EchosInterfaceJNI.XtParadigmTraceFile_Open( nativeHandle, this );
  }

  public boolean openUpdateHeaders() {
    return EchosInterfaceJNI.XtParadigmTraceFile_OpenUpdateHeaders( nativeHandle, this );
  }

  public void close() {
    EchosInterfaceJNI.XtParadigmTraceFile_Close( nativeHandle, this );
  }

  /**
   * Passes type as its int value, so a null type throws NullPointerException before any native
   * call. result is passed both as its native pointer and as the object.
   */
  public boolean addUserDefHdrAttr(XtHeaderType type, String headername, String xstype, Result result) {
    return EchosInterfaceJNI.XtParadigmTraceFile_AddUserDefHdrAttr( nativeHandle, this, type.value(), headername, xstype, Result.getCPtr(result), result );
  }

  public int getShotStaticHeaderWordIndex() {
    return EchosInterfaceJNI.XtParadigmTraceFile_getShotStaticHeaderWordIndex( nativeHandle, this );
  }

  public int getRecStaticHeaderWordIndex() {
    return EchosInterfaceJNI.XtParadigmTraceFile_getRecStaticHeaderWordIndex( nativeHandle, this );
  }

  /**
   * buf contributes only its native pointer, while hdr is passed as both pointer and object. size,
   * reserved and offset go through unchanged, and the int result comes straight from native code.
   */
  public int readTrace( FloatArray buf, int size, int reserved, XtTraceHeader hdr, long offset ) {
    return EchosInterfaceJNI.XtParadigmTraceFile_ReadTrace( nativeHandle, this, FloatArray.getCPtr( buf ), size, reserved, XtTraceHeader.getCPtr( hdr ), hdr, offset );
  }

  /**
   * Both FloatArray arguments are passed as native pointers only. maxTrc, trclen, nSam, reserved
   * and offset are forwarded unchanged.
   */
  public int readTraces( FloatArray trcs, int maxTrc, int trclen, FloatArray toRead, int nSam, int reserved, long offset ) {
    return EchosInterfaceJNI.XtParadigmTraceFile_ReadTraces( nativeHandle, this, FloatArray.getCPtr( trcs ), maxTrc, trclen, FloatArray.getCPtr( toRead ), nSam, reserved, offset );
  }

  public int getCmpNo( int i, int j ) {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetCmpNo( nativeHandle, this, i, j );
  }

  /**
   * il and xl are passed only by native pointer, not as wrapper objects. The int result is the
   * native return value.
   */
  public int getInlXlnNo( int i, IntArray il, IntArray xl ) {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetInlXlnNo( nativeHandle, this, i, IntArray.getCPtr( il ), IntArray.getCPtr( xl ) );
  }

  public int getMaxFold() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetMaxFold( nativeHandle, this );
  }

  public int getTraceLen() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetTraceLen( nativeHandle, this );
  }

  public int getHdrSize() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetHdrSize( nativeHandle, this );
  }

  public int getHdrFields() {
    return EchosInterfaceJNI.XtParadigmTraceFile_getHdrFields( nativeHandle, this );
  }

  /**
   * Returns the native result for i. getNextCmpNumber and getNextInlXlnNo differ by taking
   * IntArray arguments, passed by native pointer only.
   */
  public int getNextCmpNo( int i ) {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetNextCMPno( nativeHandle, this, i );
  }

  public int getNextCmpNumber(IntArray cmpNum) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getNextCMPnumber( nativeHandle, this, IntArray.getCPtr( cmpNum ) );
  }

  public int getNextInlXlnNo(IntArray il, IntArray xl) {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetNextInlXlnNo( nativeHandle, this, IntArray.getCPtr( il ), IntArray.getCPtr( xl ) );
  }

  /**
   * getHdrIndex and getHdrIndexByName reach two native overloads, one keyed by position and one by
   * header name. getHdrType and getHdrTypeByName follow the same split.
   */
  public int getHdrIndex(int i) {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetHdrIndex__SWIG_0( nativeHandle, this, i );
  }

  public int getHdrIndexByName(String hdrname) {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetHdrIndex__SWIG_1( nativeHandle, this, hdrname );
  }

  public int getHdrFieldIndex(String hdrname) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getHdrFieldIndex( nativeHandle, this, hdrname );
  }

  /**
   * The axis-value and axis-number lookups each take a plain int and return the native int
   * unchanged. The Java side does no range check.
   */
  public int getAxisValueHdrIndex( int iH ) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getAxisValueHdrIndex( nativeHandle, this, iH );
  }

  public int getAxisValueHdrFieldIndex(int iF) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getAxisValueHdrFieldIndex( nativeHandle, this, iF );
  }

  public int getAxisNumHdrIndex(int iN) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getAxisNumHdrIndex( nativeHandle, this, iN );
  }

  public int getAxisNumHdrFieldIndex(int iN) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getAxisNumHdrFieldIndex( nativeHandle, this, iN );
  }

  public int getHdrType( int iH ) {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetHdrType__SWIG_0( nativeHandle, this, iH );
  }

  public int getHdrTypeByName(String hdrname) {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetHdrType__SWIG_1( nativeHandle, this, hdrname );
  }

  public XtHeaderType getXtType(String hdrName) {
    return XtHeaderType.fromValue(EchosInterfaceJNI.XtParadigmTraceFile_GetXtType( nativeHandle, this, hdrName ));
  }

  public int getAxisValueHdrType(int iH) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getAxisValueHdrType( nativeHandle, this, iH );
  }

  public int getAxisNumHdrType(int iN) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getAxisNumHdrType( nativeHandle, this, iN );
  }

  public String getHdrName(int i) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getHdrName( nativeHandle, this, i );
  }

  public int getHdrWords( int i ) {
    return EchosInterfaceJNI.XtParadigmTraceFile_getHdrWords( nativeHandle, this, i );
  }

  public long getNumTraces() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetNumTraces( nativeHandle, this );
  }

  /**
   * isOpened and isMerge return the native int as is rather than a boolean, so callers must test
   * the value themselves.
   */
  public int isOpened() {
    return EchosInterfaceJNI.XtParadigmTraceFile_IsOpened( nativeHandle, this );
  }

  public int isMerge() {
    return EchosInterfaceJNI.XtParadigmTraceFile_IsMerge( nativeHandle, this );
  }

  public int getMergeFileCount() {
    return EchosInterfaceJNI.XtParadigmTraceFile_mergeFileCount( nativeHandle, this );
  }

  public int getPreferredDataPathIdx() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetPreferredDataPathIdx( nativeHandle, this );
  }

  public int getBufferOn() {
    return EchosInterfaceJNI.XtParadigmTraceFile_getBufferOn( nativeHandle, this );
  }

  /**
   * Both option setters forward the string with no check on the Java side.
   */
  public void setReadOption(String option) {
    EchosInterfaceJNI.XtParadigmTraceFile_setReadOption( nativeHandle, this, option );
  }

  public void setAccessOption(String option) {
    EchosInterfaceJNI.XtParadigmTraceFile_setAccessOption( nativeHandle, this, option );
  }

  /**
   * Each axis range is read through three separate native calls, First, Num and Incr, for Y, X, Z,
   * G, value axis, inline and crossline alike. Nothing is cached, so every getter crosses into
   * native code.
   */
  public int getAxisNumRangeYFirst() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeY_First( nativeHandle, this );
  }

  public int getAxisNumRangeYNum() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeY_Num( nativeHandle, this );
  }

  public int getAxisNumRangeYIncr() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeY_Incr( nativeHandle, this );
  }

  public int getAxisNumRangeXFirst() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeX_First( nativeHandle, this );
  }

  public int getAxisNumRangeXNum() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeX_Num( nativeHandle, this );
  }

  public int getAxisNumRangeXIncr() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeX_Incr( nativeHandle, this );
  }

  public int getAxisNumRangeZFirst() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeZ_First( nativeHandle, this );
  }

  public int getAxisNumRangeZNum() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeZ_Num( nativeHandle, this );
  }

  public int getAxisNumRangeZIncr() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeZ_Incr( nativeHandle, this );
  }

  public int getAxisNumRangeGFirst() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeG_First( nativeHandle, this );
  }

  public int getAxisNumRangeGNum() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeG_Num( nativeHandle, this );
  }

  public int getAxisNumRangeGIncr() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeG_Incr( nativeHandle, this );
  }

  public int getAxisNumRangeValueAxisFirst() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeValueAxis_First( nativeHandle, this );
  }

  public int getAxisNumRangeValueAxisNum() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeValueAxis_Num( nativeHandle, this );
  }

  public int getAxisNumRangeValueAxisIncr() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeValueAxis_Incr( nativeHandle, this );
  }

  public int getAxisNumRangeInlineFirst() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeInline_First( nativeHandle, this );
  }

  public int getAxisNumRangeInlineNum() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeInline_Num( nativeHandle, this );
  }

  public int getAxisNumRangeInlineIncr() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeInline_Incr( nativeHandle, this );
  }

  public int getAxisNumRangeCrosslineFirst() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeCrossline_First( nativeHandle, this );
  }

  public int getAxisNumRangeCrosslineNum() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeCrossline_Num( nativeHandle, this );
  }

  public int getAxisNumRangeCrosslineIncr() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNumRangeCrossline_Incr( nativeHandle, this );
  }

  /**
   * Sample counts per axis come from one native call each, independent of the range getters above.
   */
  public int getAxisYNumOfSamples() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisY_NumOfSamples( nativeHandle, this );
  }

  public int getAxisXNumOfSamples() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisX_NumOfSamples( nativeHandle, this );
  }

  public int getAxisZNumOfSamples() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisZ_NumOfSamples( nativeHandle, this );
  }

  public int getAxisGNumOfSamples() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisG_NumOfSamples( nativeHandle, this );
  }

  public int getAxisValueAxisNumOfSamples() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisValueAxis_NumOfSamples( nativeHandle, this );
  }

  public int getAxisInlineNumOfSamples() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisInline_NumOfSamples( nativeHandle, this );
  }

  public int getAxisCrosslineNumOfSamples() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisCrossline_NumOfSamples( nativeHandle, this );
  }

  /**
   * Axis units, and further down axis names and the axis order, come back as strings straight from
   * native code.
   */
  public String getAxisUnitX() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisUnitX( nativeHandle, this );
  }

  public String getAxisUnitY() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisUnitY( nativeHandle, this );
  }

  public String getAxisUnitZ() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisUnitZ( nativeHandle, this );
  }

  public String getAxisUnitG() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisUnitG( nativeHandle, this );
  }

  public String getAxisUnitValueAxis() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisUnitValueAxis( nativeHandle, this );
  }

  public String getAxisUnitInline() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisUnitInline( nativeHandle, this );
  }

  public String getAxisUnitCrossline() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisUnitCrossline( nativeHandle, this );
  }

  /**
   * Axis steps are floats, unlike the int range values.
   */
  public float getAxisValueStepX() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisValueStepX( nativeHandle, this );
  }

  public float getAxisValueStepY() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisValueStepY( nativeHandle, this );
  }

  public float getAxisValueStepZ() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisValueStepZ( nativeHandle, this );
  }

  public float getAxisValueStepG() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisValueStepG( nativeHandle, this );
  }

  public float getAxisValueStepValueAxis() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisValueStepValueAxis( nativeHandle, this );
  }

  public float getAxisValueStepInline() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisValueStepInline( nativeHandle, this );
  }

  public float getAxisValueStepCrossline() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisValueStepCrossline( nativeHandle, this );
  }

  public String getAxisOrder() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisOrder( nativeHandle, this );
  }

  public String getAxisNameX() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNameX( nativeHandle, this );
  }

  public String getAxisNameY() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNameY( nativeHandle, this );
  }

  public String getAxisNameZ() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNameZ( nativeHandle, this );
  }

  public String getAxisNameG() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNameG( nativeHandle, this );
  }

  public String getAxisNameValueAxis() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNameValueAxis( nativeHandle, this );
  }

  public String getAxisNameInline() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNameInline( nativeHandle, this );
  }

  public String getAxisNameCrossline() {
    return EchosInterfaceJNI.XtParadigmTraceFile_GetAxisNameCrossline( nativeHandle, this );
  }

  /**
   * The only getter that returns a double. The value is passed through from native code unchanged.
   */
  public double getSampleIntervalInMilliseconds() {
    return EchosInterfaceJNI.XtParadigmTraceFile_getSampleIntervalInMilliseconds( nativeHandle, this );
  }
}
