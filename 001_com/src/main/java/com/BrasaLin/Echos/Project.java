/*
 * Owns a pointer to a native project object, with the same once-only delete as the other wrappers.
 * It also has static calls that set the active survey or project and start a batch survey run
 * through the JNI layer.
 */
package com.BrasaLin.Echos;

public class Project {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Project(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Project obj) {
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
        EchosInterfaceJNI.delete_XtParadigmProject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Project() {
    this(EchosInterfaceJNI.new_XtParadigmProject(), true);
  }

  public static void setActiveSurvey(String projDir, String surveyName) {
    EchosInterfaceJNI.XtParadigmProject_setActiveSurvey(projDir, surveyName);
  }

  public static void setActiveProject(String projDir, String surveyName) {
    EchosInterfaceJNI.XtParadigmProject_setActiveProject(projDir, surveyName);
  }

  /**
   * Returns the native integer result unchanged; the Java name differs from the native entry point
   * it calls.
   */
  public static int initSurveyBatch(String args, String surveyName) {
    return EchosInterfaceJNI.XtParadigmProject_InitSurveyBatchApp(args, surveyName);
  }

}
