package com.BrasaLin.Echos;

/**
 * Represents a Paradigm seismic survey (C++ {@code XtParadigmSurvey} class).
 *
 * <pre>{@code
 * XtParadigmSurveyInfo info = survey.readSurveyData();
 * XtParadigmLineList lines = survey.getLineList();
 * }</pre>
 *
 * @see XtParadigmSurveyInfo
 */
public class XtParadigmSurvey {
  /**
   * Address of the native survey; zero after delete(), which makes later calls pass a null
   * pointer.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected XtParadigmSurvey(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XtParadigmSurvey obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native survey when owned; wrappers returned by this survey's getters are borrowed
   * and must not be used afterwards.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EchosInterfaceJNI.delete_XtParadigmSurvey(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a survey for the given path.
   *
   * @param path The survey path
   * @param surveyLineNumber Line number passed to the native survey
   */
  public XtParadigmSurvey(String path, int surveyLineNumber) {
    this(EchosInterfaceJNI.new_XtParadigmSurvey(path, surveyLineNumber), true);
  }

  /**
   * Returns the number of line info entries.
   *
   * @return number of line info entries
   */
  public int getNumLineInfo() {
    return EchosInterfaceJNI.XtParadigmSurvey_getNumLineInfo(swigCPtr, this);
  }

  /**
   * Returns information for the specified line info entry.
   *
   * @param i The entry index
   * @return {@link XtLineInfo} for the entry
   */
  public XtLineInfo getLineInfo(int i) {
    // Each line info entry is wrapped as owning, so the caller's wrapper frees it when deleted or
    // finalized.
    return new XtLineInfo(EchosInterfaceJNI.XtParadigmSurvey_getLineInfo(swigCPtr, this, i), true);
  }

  /**
   * Call this method to initialize the information about the contents
   * of the surveys.
   */
  public void initializeLineInfo() {
    EchosInterfaceJNI.XtParadigmSurvey_initializeLineInfo(swigCPtr, this);
  }

  public String getHost() {
    return EchosInterfaceJNI.XtParadigmSurvey_GetHost(swigCPtr, this);
  }

  public String getPath() {
    return EchosInterfaceJNI.XtParadigmSurvey_GetPath(swigCPtr, this);
  }

  public String getAlternateName() {
    return EchosInterfaceJNI.XtParadigmSurvey_getAlternateName(swigCPtr, this);
  }

  public XtParadigmSurveyInfo readSurveyData() {
    // The info is borrowed from this survey and wrapped without ownership; it must not outlive the
    // survey.
    long cPtr = EchosInterfaceJNI.XtParadigmSurvey_ReadSurveyData(swigCPtr, this);
    return (cPtr == 0) ? null : new XtParadigmSurveyInfo(cPtr, false);
  }

  public int getSurveyType() {
    return EchosInterfaceJNI.XtParadigmSurvey_getSurveyType(swigCPtr, this);
  }

  public boolean isValid() {
    return EchosInterfaceJNI.XtParadigmSurvey_getIsValid(swigCPtr, this);
  }

  public String getLastError() {
    return EchosInterfaceJNI.XtParadigmSurvey_getLastError(swigCPtr, this);
  }

  public XtParadigmLineList getLineList() {
    // Borrowed list: null when the native side has none, and invalid once this survey is deleted.
    long cPtr = EchosInterfaceJNI.XtParadigmSurvey_getLineList(swigCPtr, this);
    return (cPtr == 0) ? null : new XtParadigmLineList(cPtr, false);
  }

  public XtParadigmFileRecList getFileRecList() {
    long cPtr = EchosInterfaceJNI.XtParadigmSurvey_getFileRecList(swigCPtr, this);
    return (cPtr == 0) ? null : new XtParadigmFileRecList(cPtr, false);
  }

  public static boolean isReadable(String hostName, String path) {
    return EchosInterfaceJNI.XtParadigmSurvey_IsReadable(hostName, path);
  }

}
