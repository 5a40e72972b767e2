/*
 * Wraps a native list of strings. The public constructor allocates and owns an empty list, and
 * size, get and add each forward to EchosInterfaceJNI with the handle. Owned lists are freed once,
 * by delete or finalize.
 */
package com.BrasaLin.Echos;

public class XtStringList {
  private long nativeHandle;
  // true when this wrapper is responsible for freeing the native object
  protected boolean ownsNative;

  protected XtStringList(long cPtr, boolean cMemoryOwn) {
    ownsNative = cMemoryOwn;
    nativeHandle = cPtr;
  }

  protected static long getNativeHandle(XtStringList obj) {
    return (obj == null) ? 0 : obj.nativeHandle;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativeHandle != 0) {
      if (ownsNative) {
        ownsNative = false;
        EchosInterfaceJNI.delete_XtStringList(nativeHandle);
      }
      nativeHandle = 0;
    }
  }

  public XtStringList() {
    this(EchosInterfaceJNI.new_XtStringList(), true);
  }

  public int size() {
    return EchosInterfaceJNI.XtStringList_size( nativeHandle, this );
  }

  /**
   * The index goes to native code unchecked; the Java side does no bounds test against size.
   */
  public String get(int i) {
    return EchosInterfaceJNI.XtStringList_get( nativeHandle, this, i );
  }

  public void add(String value) {
    EchosInterfaceJNI.XtStringList_add( nativeHandle, this, value );
  }

  /**
   * Returns a wrapper that does not own the native list, so its delete only zeroes the handle. A
   * zero pointer from native code yields null.
   */
  public static XtStringList createParadigmEnvironment() {
    long cPtr = EchosInterfaceJNI.XtStringList_newXtParadigmEnvironment();
    return (cPtr == 0) ? null : new XtStringList(cPtr, false);
  }

  public static void deleteStringList(XtStudyInfoList list) {
    EchosInterfaceJNI.XtStringList_deleteXtStringList( XtStudyInfoList.getCPtr( list ), list );
  }
}
