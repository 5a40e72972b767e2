/*
 * Wraps a native user object by its pointer and forwards static user calls to the JNI layer.
 * delete frees the native object only when this wrapper owns it, then zeroes the pointer. Repeated
 * calls, including the one from finalize, therefore do nothing more.
 */
package com.BrasaLin.Echos;

public class EposUser {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected EposUser(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EposUser obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EchosInterfaceJNI.delete_XtParadigmEposUser(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static void setCurrentEposUser(String name) {
    EchosInterfaceJNI.XtParadigmEposUser_setCurrentEposUser(name);
  }

  public static String getCurrentEposUser() {
    return EchosInterfaceJNI.XtParadigmEposUser_getCurrentEposUser();
  }

  /**
   * The list and the result are each passed as a native handle together with the Java object.
   */
  public static void getEposUserList(String configUserPrefs, XtStringList userNames, Result result) {
    EchosInterfaceJNI.XtParadigmEposUser_getEposUserList(configUserPrefs, XtStringList.getNativeHandle(userNames), userNames, Result.getCPtr(result), result);
  }

  public EposUser() {
    this(EchosInterfaceJNI.new_XtParadigmEposUser(), true);
  }

}
