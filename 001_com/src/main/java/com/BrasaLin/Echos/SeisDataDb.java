/*
 * Wraps a native seismic database object. Its static calls open a database file, fetch model and
 * attribute descriptions, fill an attribute info list, turn error codes into messages, and get or
 * put float attribute samples. Each call forwards to the JNI layer. Objects passed in go across as
 * native pointers alongside the Java object, and getCPtr turns null into pointer 0.
 */
package com.BrasaLin.Echos;

public class SeisDataDb {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected SeisDataDb(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SeisDataDb obj) {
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
        EchosInterfaceJNI.delete_XtParadigmSeisDataDB(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SeisDataDb() {
    this(EchosInterfaceJNI.new_XtParadigmSeisDataDB(), true);
  }

  public static int openDb(String filenm) {
    return EchosInterfaceJNI.XtParadigmSeisDataDB_echos_sdb_open(filenm);
  }

  public static XtParadigmSeisDataModelInfo getModelInfo(String modlnm, String modptr) {
    // Passes true as the new wrapper's memory-own flag, the same flag the no-argument constructor
    // sets for this class.
    return new XtParadigmSeisDataModelInfo(EchosInterfaceJNI.XtParadigmSeisDataDB_echos_sdb_mdlget(modlnm, modptr), true);
  }

  public static XtParadigmSeisDataDbAtr getAttributeInfo(String attrnm, String atrptr, String typnm, String owner, String type, int index) {
    return new XtParadigmSeisDataDbAtr(EchosInterfaceJNI.XtParadigmSeisDataDB_echos_sdb_atrget(attrnm, atrptr, typnm, owner, type, index), true);
  }

  public static void getAttributeInfoList(XtParadigmSeisDataAttributeInfoList infoList, Result result) {
    EchosInterfaceJNI.XtParadigmSeisDataDB_getXtParadigmSeisDataAttributeInfoList(XtParadigmSeisDataAttributeInfoList.getCPtr(infoList), infoList, Result.getCPtr(result), result);
  }

  public static String getErrorMessage(int errorCode) {
    return EchosInterfaceJNI.XtParadigmSeisDataDB_getErrorMessage(errorCode);
  }

  /**
   * The get and put variants take the same arguments: attribute info, float array, sample count
   * and result. All but the count are forwarded as native pointers.
   */
  public static void getAttributeFloat(XtParadigmSeisDataAttributeInfo info, FloatArray data, int sampleCount, Result result) {
    EchosInterfaceJNI.XtParadigmSeisDataDB_echos_sdb_atrget_float(XtParadigmSeisDataAttributeInfo.getCPtr(info), info, FloatArray.getCPtr(data), sampleCount, Result.getCPtr(result), result);
  }

  public static void putAttributeFloat(XtParadigmSeisDataAttributeInfo info, FloatArray data, int sampleCount, Result result) {
    EchosInterfaceJNI.XtParadigmSeisDataDB_sdb_atrput_float(XtParadigmSeisDataAttributeInfo.getCPtr(info), info, FloatArray.getCPtr(data), sampleCount, Result.getCPtr(result), result);
  }

}
