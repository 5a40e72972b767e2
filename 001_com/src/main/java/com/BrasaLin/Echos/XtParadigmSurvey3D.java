/*
 * Wraps a native 3D survey object and hands out views of its survey info, line list and active
 * line. Instances come either from the public constructor, which owns its native object, or from
 * the static factory, whose wrapper does not own it, so delete() on such a wrapper frees nothing.
 * The static delete method instead passes the survey's address to the native layer.
 */
package com.BrasaLin.Echos;

public class XtParadigmSurvey3D {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected XtParadigmSurvey3D(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XtParadigmSurvey3D obj) {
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
        EchosInterfaceJNI.delete_XtParadigmSurvey3D(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public XtParadigmSurvey3D() {
    this(EchosInterfaceJNI.new_XtParadigmSurvey3D(), true);
  }

  /**
   * Only the NativeSurveyData address is passed on; this wrapper keeps no Java reference to the
   * argument.
   */
  public void setParadigmSurvey3D(NativeSurveyData survey) {
    EchosInterfaceJNI.XtParadigmSurvey3D_setParadigmSurvey3D(swigCPtr, this, NativeSurveyData.getCPtr(survey));
  }

  public String getHost() {
    return EchosInterfaceJNI.XtParadigmSurvey3D_GetHost(swigCPtr, this);
  }

  public String getPath() {
    return EchosInterfaceJNI.XtParadigmSurvey3D_GetPath(swigCPtr, this);
  }

  public String getAlternateName() {
    return EchosInterfaceJNI.XtParadigmSurvey3D_getAlternateName(swigCPtr, this);
  }

  /**
   * These getters return null for a zero address and otherwise a non-owning wrapper, so deleting
   * the result never frees the native object.
   */
  public XtParadigmSurveyInfo readSurveyData() {
    long cPtr = EchosInterfaceJNI.XtParadigmSurvey3D_ReadSurveyData(swigCPtr, this);
    return (cPtr == 0) ? null : new XtParadigmSurveyInfo(cPtr, false);
  }

  public XtParadigmLineList getLineList() {
    long cPtr = EchosInterfaceJNI.XtParadigmSurvey3D_getLineList(swigCPtr, this);
    return (cPtr == 0) ? null : new XtParadigmLineList(cPtr, false);
  }

  public XtParadigmLine3D getActiveLine3D() {
    long cPtr = EchosInterfaceJNI.XtParadigmSurvey3D_getActiveLine3D(swigCPtr, this);
    return (cPtr == 0) ? null : new XtParadigmLine3D(cPtr, false);
  }

  /**
   * Returns null when the native side yields no object.
   */
  public static XtParadigmSurvey3D newXtParadigmSurvey3D(String path, Result result) {
    long cPtr = EchosInterfaceJNI.XtParadigmSurvey3D_newXtParadigmSurvey3D(path, Result.getCPtr(result), result);
    return (cPtr == 0) ? null : new XtParadigmSurvey3D(cPtr, false);
  }

  /**
   * A null survey passes address zero; the wrapper's own stored address is not reset here.
   */
  public static void deleteXtParadigmSurvey3D(XtParadigmSurvey3D survey) {
    EchosInterfaceJNI.XtParadigmSurvey3D_deleteXtParadigmSurvey3D(getCPtr(survey), survey);
  }

  public int getNumOfLines() {
    return EchosInterfaceJNI.XtParadigmSurvey3D_GetNumOfLines(swigCPtr, this);
  }

}
