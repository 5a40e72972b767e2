/*
 * Java view of a native list of study records, with size, indexed get and add forwarded to
 * EchosInterfaceJNI. The public constructor allocates an owning list that delete or finalization
 * frees. createList returns a non-owning wrapper that must be released with destroyList. Elements
 * are exchanged as XtStudyInfo wrappers built around native element pointers.
 */
package com.BrasaLin.Echos;

public class XtStudyInfoList {
  private long cPtr;
  protected boolean ownsMemory;

  protected XtStudyInfoList(long cPtr, boolean cMemoryOn) {
    ownsMemory = cMemoryOn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(XtStudyInfoList obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent, like XtStudyInfo.delete; only an owning wrapper frees the native
   * list.
   */
  public synchronized void delete() {
    if (cPtr != 0) {
      if (ownsMemory) {
        ownsMemory=false;
        EchosInterfaceJNI.delete_XtStudyInfoList(cPtr);
      }
      cPtr = 0;
    }
  }

  public XtStudyInfoList() {
    this(EchosInterfaceJNI.new_XtStudyInfoList(), true);
  }

  public int size() {
    return EchosInterfaceJNI.XtStudyInfoList_size(cPtr, this);
  }

  public XtStudyInfo get(int index) {
    // The returned wrapper is marked as owning, so deleting it, or its finalization, calls
    // delete_XtStudyInfo on the element pointer the list returned.
    return new XtStudyInfo(EchosInterfaceJNI.XtStudyInfoList_get(cPtr, this, index), true);
  }

  public void add(XtStudyInfo item) {
    // Both the item's pointer and the item itself are passed, which keeps the item reachable
    // during the call; a null item is sent as pointer 0.
    EchosInterfaceJNI.XtStudyInfoList_add(cPtr, this, XtStudyInfo.getCPtr(item), item);
  }

    /**
     * Helper functions to create/delete instances of XtStudyInfoList.
     */

    public static XtStudyInfoList createList() {
        // Uses a separate native factory from the public constructor; a zero result gives null.
        long cPointer = EchosInterfaceJNI.XtStudyInfoList_newXtStudyInfoList();

        // The ownership flag is off, so neither delete nor finalization frees this list;
        // destroyList must be called.
        return ( cPointer == 0 ? null : new XtStudyInfoList( cPointer, false ) );
    }

    public static void destroyList( XtStudyInfoList list ) {
        // Passes the wrapper's pointer without clearing it, so the wrapper must not be used
        // afterwards.
        EchosInterfaceJNI.XtStudyInfoList_deleteXtStudyInfoList( getCPtr( list ), list );
    }
}
