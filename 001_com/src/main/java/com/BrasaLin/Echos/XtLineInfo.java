/*
 * Holds a native line description (a numeric id, a name and a short name) and exposes it as Java
 * getters and setters that forward through EchosInterfaceJNI. Only an owning wrapper frees its
 * native struct in delete, and finalize calls delete when the object is collected.
 */
package com.BrasaLin.Echos;

public class XtLineInfo {
	private long nativePointer;
	protected boolean owned;

	protected XtLineInfo(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtLineInfo other) {
		return (other == null) ? 0 : other.nativePointer;
	}

	@Override
	protected void finalize() {
		this.delete();
	}

	/**
	 * After this returns, nativePointer is 0, so any later accessor passes 0 to the native side.
	 */
	public synchronized void delete() {
		if (this.nativePointer != 0) {
			if (this.owned) {
				this.owned = false;
				EchosInterfaceJNI.delete_XtLineInfo(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	/**
	 * The id is a Java long on both set and get.
	 */
	public void setId(long value) {
		EchosInterfaceJNI.XtLineInfo_id_set(this.nativePointer, this, value);
	}

	public long getId() {
		return EchosInterfaceJNI.XtLineInfo_id_get(this.nativePointer, this);
	}

	public void setName(String value) {
		EchosInterfaceJNI.XtLineInfo_Name_set(this.nativePointer, this, value);
	}

	public String getName() {
		return EchosInterfaceJNI.XtLineInfo_Name_get(this.nativePointer, this);
	}

	public void setShortName(String value) {
		EchosInterfaceJNI.XtLineInfo_ShortName_set(this.nativePointer, this, value);
	}

	public String getShortName() {
		return EchosInterfaceJNI.XtLineInfo_ShortName_get(this.nativePointer, this);
	}

	public XtLineInfo() {
		this(EchosInterfaceJNI.new_XtLineInfo(), true);
	}

}
