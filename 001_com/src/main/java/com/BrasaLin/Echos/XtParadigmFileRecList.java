/*
 * Wraps a native list of file records that is filled from an opaque native address and a
 * caller-given size, then read by index. get returns non-owning XtParadigmFileRec wrappers, so
 * deleting one frees nothing.
 */
package com.BrasaLin.Echos;

public class XtParadigmFileRecList {
	private long nativePointer;
	protected boolean owned;

	protected XtParadigmFileRecList(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtParadigmFileRecList other) {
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
				EchosInterfaceJNI.delete_XtParadigmFileRecList(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	public XtParadigmFileRecList() {
		this(EchosInterfaceJNI.new_XtParadigmFileRecList(), true);
	}

	/**
	 * Passes the address of fileRecord (0 when null) and listSize unchanged.
	 */
	public void initialize(OpaquePointer fileRecord, int listSize) {
		EchosInterfaceJNI.XtParadigmFileRecList_initialize(this.nativePointer, this, OpaquePointer.getCPtr(fileRecord), listSize);
	}

	public int size() {
		return EchosInterfaceJNI.XtParadigmFileRecList_size(this.nativePointer, this);
	}

	/**
	 * index is sent without a check; a zero native result becomes null.
	 */
	public XtParadigmFileRec get(int index) {
		long cPtr = EchosInterfaceJNI.XtParadigmFileRecList_get(this.nativePointer, this, index);
		return (cPtr == 0) ? null : new XtParadigmFileRec(cPtr, false);
	}

}
