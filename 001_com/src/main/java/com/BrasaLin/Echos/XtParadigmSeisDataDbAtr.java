/*
 * Holds one native data-attribute record and exposes each field through a get/set pair that reads
 * or writes the native object directly, so Java keeps no copy of any value. A wrapper either owns
 * its record, when built by the public constructor, or only views one it was given, and delete()
 * frees the record only in the owning case. After delete() the stored address is zero, and later
 * accessors pass zero to the native layer.
 */
package com.BrasaLin.Echos;

/**
 * Data attribute description.
 */
public class XtParadigmSeisDataDbAtr {
  /**
   * Address of the native record; zero means there is none or it was already deleted.
   */
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native record in delete().
   */
  protected boolean swigCMemOwn;

  protected XtParadigmSeisDataDbAtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers pass this record to native calls; a null wrapper maps to address zero.
   */
  protected static long getCPtr(XtParadigmSeisDataDbAtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and safe to repeat: the ownership flag is cleared before the native free and the
   * address is zeroed after it, so a second call or a later finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EchosInterfaceJNI.delete_XtParadigmSeisDataDbAtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

/**
 * Every accessor passes this along with the address, which keeps the wrapper reachable, and so not
 * finalized, while the native call runs.
 */
public void setXunits(String xunits) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_xunits_set(swigCPtr, this, xunits);
  }

  public String getXunits() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_xunits_get(swigCPtr, this);
  }

  public void setInterp(String interp) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_interp_set(swigCPtr, this, interp);
  }

  public String getInterp() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_interp_get(swigCPtr, this);
  }

  public void setInc(int inc) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_inc_set(swigCPtr, this, inc);
  }

  public int getInc() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_inc_get(swigCPtr, this);
  }

  public void setFirst(int first) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_first_set(swigCPtr, this, first);
  }

  public int getFirst() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_first_get(swigCPtr, this);
  }

  public void setLast(int last) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_last_set(swigCPtr, this, last);
  }

  public int getLast() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_last_get(swigCPtr, this);
  }

  public void setNlocs(int nlocs) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_nlocs_set(swigCPtr, this, nlocs);
  }

  public int getNlocs() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_nlocs_get(swigCPtr, this);
  }

  public void setNvals(int nvals) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_nvals_set(swigCPtr, this, nvals);
  }

  public int getNvals() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_nvals_get(swigCPtr, this);
  }

  public void setIxval(int ixval) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_ixval_set(swigCPtr, this, ixval);
  }

  public int getIxval() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_ixval_get(swigCPtr, this);
  }

  public void setIxcode(int ixcode) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_ixcode_set(swigCPtr, this, ixcode);
  }

  public int getIxcode() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_ixcode_get(swigCPtr, this);
  }

  public void setResult(int result) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_result_set(swigCPtr, this, result);
  }

  public int getResult() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_result_get(swigCPtr, this);
  }

  public void setError(String error) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_error_set(swigCPtr, this, error);
  }

  public String getError() {
    return EchosInterfaceJNI.XtParadigmSeisDataDbAtr_error_get(swigCPtr, this);
  }

  public void setBuffer(NativeBuffer buffer) {
    EchosInterfaceJNI.XtParadigmSeisDataDbAtr_buffer_set(swigCPtr, this, NativeBuffer.getCPtr(buffer));
  }

  /**
   * The returned buffer is a non-owning view, so deleting it never frees the native buffer; a zero
   * address from the native side gives null.
   */
  public NativeBuffer getBuffer() {
    long cPtr = EchosInterfaceJNI.XtParadigmSeisDataDbAtr_buffer_get(swigCPtr, this);
    return (cPtr == 0) ? null : new NativeBuffer(cPtr, false);
  }

  /**
   * Allocates a new native record that this wrapper owns and frees on delete().
   */
  public XtParadigmSeisDataDbAtr() {
    this(EchosInterfaceJNI.new_XtParadigmSeisDataDbAtr(), true);
  }

}
