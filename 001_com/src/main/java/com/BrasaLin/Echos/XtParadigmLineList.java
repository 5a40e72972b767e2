/*
 * Wraps a native list of lines that is built with an ownsMembers flag, grown with add, and read
 * with size and get. The elements returned by get are non-owning XtParadigmLine wrappers.
 */
package com.BrasaLin.Echos;

public class XtParadigmLineList {
	private long nativePointer;
	protected boolean owned;

	protected XtParadigmLineList(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtParadigmLineList other) {
		return (other == null) ? 0 : other.nativePointer;
	}

	@Override
	protected void finalize() {
		this.delete();
	}

	public synchronized void delete() {
		if (this.nativePointer != 0) {
			if (this.owned) {
				this.owned = false;
				EchosInterfaceJNI.delete_XtParadigmLineList(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	/**
	 * ownsMembers goes only to the native constructor; the Java wrapper always owns the native
	 * list itself.
	 */
	public XtParadigmLineList(boolean ownsMembers) {
		this(EchosInterfaceJNI.new_XtParadigmLineList(ownsMembers), true);
	}

	public int size() {
		return EchosInterfaceJNI.XtParadigmLineList_size(this.nativePointer, this);
	}

	public XtParadigmLine get(int index) {
		long cPtr = EchosInterfaceJNI.XtParadigmLineList_get(this.nativePointer, this, index);
		return (cPtr == 0) ? null : new XtParadigmLine(cPtr, false);
	}

	/**
	 * Passes pStudy's address (0 when null) along with the Java object. The owned flag of pStudy
	 * is not changed, so an owning wrapper still calls the native delete on its line later.
	 */
	public void add(XtParadigmLine pStudy) {
		EchosInterfaceJNI.XtParadigmLineList_add(this.nativePointer, this, XtParadigmLine.getCPtr(pStudy), pStudy);
	}

}
