/*
 * Holds a pointer to a native geometry object made by the no-argument constructor. delete frees it
 * once when it is owned and resets the pointer to 0, and finalize calls delete as well.
 */
package com.BrasaLin.Echos;

public class FileGeometry {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FileGeometry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FileGeometry obj) {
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
        EchosInterfaceJNI.delete_XtParadigmFileGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FileGeometry() {
    this(EchosInterfaceJNI.new_XtParadigmFileGeometry(), true);
  }

}
