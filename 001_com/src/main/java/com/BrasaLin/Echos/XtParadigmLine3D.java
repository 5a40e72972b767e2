/*
 * Wraps a native 3D line attached through setLine, exposing its long id, its name and its creating
 * user. It also offers two conversions between an int line id and a long database id. Both
 * conversions go through this instance's native address even though the value they map is passed
 * as an argument.
 */
package com.BrasaLin.Echos;

public class XtParadigmLine3D {
	private long nativePointer;
	protected boolean owned;

	protected XtParadigmLine3D(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtParadigmLine3D other) {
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
				EchosInterfaceJNI.delete_XtParadigmLine3D(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	public XtParadigmLine3D() {
		this(EchosInterfaceJNI.new_XtParadigmLine3D(), true);
	}

	public void setLine(OpaquePointer line) {
		EchosInterfaceJNI.XtParadigmLine3D_setLine(this.nativePointer, this, OpaquePointer.getCPtr(line));
	}

	public long getLineId() {
		return EchosInterfaceJNI.XtParadigmLine3D_getLineId(this.nativePointer, this);
	}

	public String getLineName() {
		return EchosInterfaceJNI.XtParadigmLine3D_getLineName(this.nativePointer, this);
	}

	public String getCreateUser() {
		return EchosInterfaceJNI.XtParadigmLine3D_getCreateUser(this.nativePointer, this);
	}

	/**
	 * Takes an int line id and returns a long database id from native code; dbIdToLineId takes a
	 * long and returns an int.
	 */
	public long lineIdToDbId(int lineId) {
		return EchosInterfaceJNI.XtParadigmLine3D_s_lineIdToDbId(this.nativePointer, this, lineId);
	}

	public int dbIdToLineId(long dbObjID) {
		return EchosInterfaceJNI.XtParadigmLine3D_s_dbIdTolineId(this.nativePointer, this, dbObjID);
	}

}
