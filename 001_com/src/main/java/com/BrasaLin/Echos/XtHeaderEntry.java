/*
 * Exposes a native header entry to Java: a name, an index, a numeric type and an XtHeaderType
 * value. Each getter and setter forwards the stored native address through EchosInterfaceJNI.
 * Wrappers built by the public constructor own their native entry; those built through the
 * protected constructor with owned false never free it.
 */
package com.BrasaLin.Echos;

public class XtHeaderEntry {
	private long nativePointer;
	protected boolean owned;

	protected XtHeaderEntry(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtHeaderEntry other) {
		return (other == null) ? 0 : other.nativePointer;
	}

	@Override
	protected void finalize() {
		this.delete();
	}

	/**
	 * Clears owned before the native free and zeroes the pointer afterwards, so repeated calls,
	 * including the one from finalize, do nothing.
	 */
	public synchronized void delete() {
		if (this.nativePointer != 0) {
			if (this.owned) {
				this.owned = false;
				EchosInterfaceJNI.delete_XtHeaderEntry(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	public void setHeaderName(String value) {
		EchosInterfaceJNI.XtHeaderEntry_HeaderName_set(this.nativePointer, this, value);
	}

	public String getHeaderName() {
		return EchosInterfaceJNI.XtHeaderEntry_HeaderName_get(this.nativePointer, this);
	}

	public void setHeaderIndex(int value) {
		EchosInterfaceJNI.XtHeaderEntry_HeaderIndex_set(this.nativePointer, this, value);
	}

	public int getHeaderIndex() {
		return EchosInterfaceJNI.XtHeaderEntry_HeaderIndex_get(this.nativePointer, this);
	}

	public void setHeaderType(int value) {
		EchosInterfaceJNI.XtHeaderEntry_HeaderType_set(this.nativePointer, this, value);
	}

	public int getHeaderType() {
		return EchosInterfaceJNI.XtHeaderEntry_HeaderType_get(this.nativePointer, this);
	}

	/**
	 * value must not be null: value.swigValue() runs before the native call, so a null throws
	 * NullPointerException and nothing is stored.
	 */
	public void setXtHeaderType(XtHeaderType value) {
		EchosInterfaceJNI.XtHeaderEntry_XtHeaderType_set(this.nativePointer, this, value.swigValue());
	}

	/**
	 * The stored native integer is turned back into an XtHeaderType by swigToEnum.
	 */
	public XtHeaderType getXtHeaderType() {
		return XtHeaderType.swigToEnum(EchosInterfaceJNI.XtHeaderEntry_XtHeaderType_get(this.nativePointer, this));
	}

	public XtHeaderEntry() {
		this(EchosInterfaceJNI.new_XtHeaderEntry(), true);
	}

}
