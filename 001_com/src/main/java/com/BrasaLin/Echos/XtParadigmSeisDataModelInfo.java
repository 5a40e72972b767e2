/*
 * Wraps one native model-info record whose text and integer fields are read and written straight
 * through to the native object by paired accessors. Only a record created by the no-argument
 * constructor is owned and freed by delete(); wrappers built through the protected constructor may
 * only view theirs.
 */
package com.BrasaLin.Echos;

public class XtParadigmSeisDataModelInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Non-public, for records handed over from native calls; cMemoryOwn decides whether delete() may
   * free them.
   */
  protected XtParadigmSeisDataModelInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XtParadigmSeisDataModelInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Finalization calls delete(), so an owned record is still freed when the wrapper is collected
   * if nobody deleted it first.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The address is zeroed even for a non-owned record, so the wrapper stops reaching the native
   * object without freeing it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EchosInterfaceJNI.delete_XtParadigmSeisDataModelInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Setters hand the Java string to the native field; getters return the value read from the
   * native side at call time, not a cached one.
   */
  public void setInterp(String interp) {
    EchosInterfaceJNI.XtParadigmSeisDataModelInfo_interp_set(swigCPtr, this, interp);
  }

  public String getInterp() {
    return EchosInterfaceJNI.XtParadigmSeisDataModelInfo_interp_get(swigCPtr, this);
  }

  public void setXunit(String xunit) {
    EchosInterfaceJNI.XtParadigmSeisDataModelInfo_xunit_set(swigCPtr, this, xunit);
  }

  public String getXunit() {
    return EchosInterfaceJNI.XtParadigmSeisDataModelInfo_xunit_get(swigCPtr, this);
  }

  public void setDescription(String description) {
    EchosInterfaceJNI.XtParadigmSeisDataModelInfo_description_set(swigCPtr, this, description);
  }

  public String getDescription() {
    return EchosInterfaceJNI.XtParadigmSeisDataModelInfo_description_get(swigCPtr, this);
  }

  public void setInc(int inc) {
    EchosInterfaceJNI.XtParadigmSeisDataModelInfo_inc_set(swigCPtr, this, inc);
  }

  public int getInc() {
    return EchosInterfaceJNI.XtParadigmSeisDataModelInfo_inc_get(swigCPtr, this);
  }

  public void setFirst(int first) {
    EchosInterfaceJNI.XtParadigmSeisDataModelInfo_first_set(swigCPtr, this, first);
  }

  public int getFirst() {
    return EchosInterfaceJNI.XtParadigmSeisDataModelInfo_first_get(swigCPtr, this);
  }

  public void setLast(int last) {
    EchosInterfaceJNI.XtParadigmSeisDataModelInfo_last_set(swigCPtr, this, last);
  }

  public int getLast() {
    return EchosInterfaceJNI.XtParadigmSeisDataModelInfo_last_get(swigCPtr, this);
  }

  public void setNlocs(int nlocs) {
    EchosInterfaceJNI.XtParadigmSeisDataModelInfo_nlocs_set(swigCPtr, this, nlocs);
  }

  public int getNlocs() {
    return EchosInterfaceJNI.XtParadigmSeisDataModelInfo_nlocs_get(swigCPtr, this);
  }

  public void setResult(int result) {
    EchosInterfaceJNI.XtParadigmSeisDataModelInfo_result_set(swigCPtr, this, result);
  }

  public int getResult() {
    return EchosInterfaceJNI.XtParadigmSeisDataModelInfo_result_get(swigCPtr, this);
  }

  /**
   * Creates a fresh native record that this wrapper owns.
   */
  public XtParadigmSeisDataModelInfo() {
    this(EchosInterfaceJNI.new_XtParadigmSeisDataModelInfo(), true);
  }

}
