package com.BrasaLin.Echos;

/**
 * Typed list wrapper for {@link XtParadigmSeisDataAttributeInfo} entries.
 *
 * <pre>{@code
 * for (int i = 0; i < attrs.size(); i++) {
 *     XtParadigmSeisDataAttributeInfo info = attrs.get(i);
 * }
 * }</pre>
 */
public class XtParadigmSeisDataAttributeInfoList {
  /**
   * Address of the native object; zero means deleted or never bound, and every accessor passes it
   * straight to the native side.
   */
  private long swigCPtr;
  /**
   * When true, delete() frees the native object; when false the native side owns it and this
   * wrapper only borrows it.
   */
  protected boolean swigCMemOwn;

  protected XtParadigmSeisDataAttributeInfoList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XtParadigmSeisDataAttributeInfoList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Idempotent: the pointer is zeroed after the first call, so later calls and the finalizer do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Cleared before the native delete so a second call on this object cannot free the same
        // memory twice.
        swigCMemOwn = false;
        EchosInterfaceJNI.delete_XtParadigmSeisDataAttributeInfoList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates an empty attribute info list.
   */
  public XtParadigmSeisDataAttributeInfoList() {
    this(EchosInterfaceJNI.new_XtParadigmSeisDataAttributeInfoList(), true);
  }

  /**
   * Returns the number of attribute entries in this list.
   *
   * @return Number of {@link XtParadigmSeisDataAttributeInfo} entries
   */
  public int size() {
    return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfoList_size(swigCPtr, this);
  }

  /**
   * Returns the attribute info at the given index.
   *
   * @param index Index of the entry
   * @return Attribute info entry
   */
  public XtParadigmSeisDataAttributeInfo get(int index) {
    // The returned entry is marked as owning its native object, so each call yields a separately
    // freed wrapper.
    return new XtParadigmSeisDataAttributeInfo(EchosInterfaceJNI.XtParadigmSeisDataAttributeInfoList_get(swigCPtr, this, index), true);
  }

  /**
   * Adds an attribute info entry to this list.
   *
   * @param value Attribute info to add
   */
  public void add(XtParadigmSeisDataAttributeInfo value) {
    // The wrapper is passed alongside its pointer so it stays reachable for the duration of the
    // native call.
    EchosInterfaceJNI.XtParadigmSeisDataAttributeInfoList_add__SWIG_0(swigCPtr, this, XtParadigmSeisDataAttributeInfo.getCPtr(value), value);
  }

  /**
   * Adds an attribute built from individual fields (convenience overload).
   */
  public void addAttribute(String line, String model, String event, String attribute, String interp, String xunit, int first, int last, int nlocs, int nvals, int inc) {
    EchosInterfaceJNI.XtParadigmSeisDataAttributeInfoList_add__SWIG_1(swigCPtr, this, line, model, event, attribute, interp, xunit, first, last, nlocs, nvals, inc);
  }

}
