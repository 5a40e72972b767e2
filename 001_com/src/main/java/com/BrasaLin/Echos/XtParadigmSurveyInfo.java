/*
 * Wraps a native survey-metadata record and reads each value from it on demand. Scalars come back
 * directly, while the bounding box, axis ranges and creation date are written by the native call
 * into caller-supplied FloatArray or IntArray holders, since one call yields several values.
 * Wrappers returned by readSurveyData do not own their record, so delete() on them only drops the
 * address.
 */
package com.BrasaLin.Echos;

/**
 * Survey metadata record for a Paradigm survey.
 *
 * <p>Obtained via {@link XtParadigmSurvey#readSurveyData()}.</p>
 *
 * <pre>{@code
 * XtParadigmSurveyInfo info = survey.readSurveyData();
 * int type = info.getSurveyType();
 * }</pre>
 */
public class XtParadigmSurveyInfo {
  /**
   * Native record address; zero after delete().
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected XtParadigmSurveyInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XtParadigmSurveyInfo obj) {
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
        EchosInterfaceJNI.delete_XtParadigmSurveyInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a fresh record owned by this wrapper; setParadigmSurveyInfo can then point it at
   * native survey data.
   */
  public XtParadigmSurveyInfo() {
    this(EchosInterfaceJNI.new_XtParadigmSurveyInfo(), true);
  }

  /**
   * Passes only the address of the NativeSurveyData to the native side.
   */
  public void setParadigmSurveyInfo(NativeSurveyData surveyInfo) {
    EchosInterfaceJNI.XtParadigmSurveyInfo_setParadigmSurveyInfo(swigCPtr, this, NativeSurveyData.getCPtr(surveyInfo));
  }

  public int getSurveyType() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetSurveyType(swigCPtr, this);
  }

  public String getSurveyUser() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetSurveyUser(swigCPtr, this);
  }

  public String getSurveyArea() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetSurveyArea(swigCPtr, this);
  }

  public float getSurveySRD() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetSurveySRD(swigCPtr, this);
  }

  public float getSurveyReplVel() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetSurveyReplVel(swigCPtr, this);
  }

  public float getSurveyRefOffset() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetSurveyRefOffset(swigCPtr, this);
  }

  public float getSurveyAzimuth() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetSurveyAzimuth(swigCPtr, this);
  }

  public int getActiveLineID() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_getActiveLineID(swigCPtr, this);
  }

  /**
   * Out-parameter call: the four holders receive the box values, and the int return carries the
   * native result code, which tells whether they were filled.
   */
  public int getSurveyBoundingBox(FloatArray x, FloatArray y, FloatArray xLen, FloatArray yLen) {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetSurveyBoundingBox(swigCPtr, this, FloatArray.getCPtr(x), FloatArray.getCPtr(y), FloatArray.getCPtr(xLen), FloatArray.getCPtr(yLen));
  }

  /**
   * dim and axis select which range is written into min, max and inc; the return value is the
   * native result code.
   */
  public int getSurveyRange(int dim, int axis, FloatArray min, FloatArray max, FloatArray inc) {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetSurveyRange(swigCPtr, this, dim, axis, FloatArray.getCPtr(min), FloatArray.getCPtr(max), FloatArray.getCPtr(inc));
  }

  /**
   * Returns nothing itself; the three holders receive the date parts.
   */
  public void getCreationTime(IntArray year, IntArray month, IntArray day) {
    EchosInterfaceJNI.XtParadigmSurveyInfo_GetCreationTime(swigCPtr, this, IntArray.getCPtr(year), IntArray.getCPtr(month), IntArray.getCPtr(day));
  }

  public String getModelVersion() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetModelVersion(swigCPtr, this);
  }

  public String getLinkedSurvey() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetLinkedSurvey(swigCPtr, this);
  }

  public int getViewingConvention() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetViewingConvention(swigCPtr, this);
  }

  public int getRefLine() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetRefLine(swigCPtr, this);
  }

  /**
   * Unlike the float getters above, these coordinates and angles come back as double.
   */
  public double getFirstICX() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetFirstIC_X(swigCPtr, this);
  }

  public double getFirstICY() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetFirstIC_Y(swigCPtr, this);
  }

  public double getShotDirAngle() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetShotDirAngle(swigCPtr, this);
  }

  public double getCrossDirAngle() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_GetCrossDirAngle(swigCPtr, this);
  }

  /**
   * Read from the native record on each call, like every other getter here.
   */
  public boolean has3DGeometry() {
    return EchosInterfaceJNI.XtParadigmSurveyInfo_has3DGeometry(swigCPtr, this);
  }

}
