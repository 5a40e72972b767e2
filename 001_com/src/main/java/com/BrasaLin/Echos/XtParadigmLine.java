/*
 * Wraps a native line that is attached to an opaque native address through setLine and then
 * queried for its id, name and short name. The id comes back as an int here, unlike the long id of
 * XtParadigmLine3D. Only wrappers from the public constructor free their native object.
 */
package com.BrasaLin.Echos;

public class XtParadigmLine {
	private long nativePointer;
	protected boolean owned;

	protected XtParadigmLine(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtParadigmLine other) {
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
				EchosInterfaceJNI.delete_XtParadigmLine(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	public XtParadigmLine() {
		this(EchosInterfaceJNI.new_XtParadigmLine(), true);
	}

	/**
	 * Only the raw address crosses to native code, 0 for a null line.
	 */
	public void setLine(OpaquePointer line) {
		EchosInterfaceJNI.XtParadigmLine_setLine(this.nativePointer, this, OpaquePointer.getCPtr(line));
	}

	public int getLineId() {
		return EchosInterfaceJNI.XtParadigmLine_getLineId(this.nativePointer, this);
	}

	public String getLineName() {
		return EchosInterfaceJNI.XtParadigmLine_getLineName(this.nativePointer, this);
	}

	public String getShortName() {
		return EchosInterfaceJNI.XtParadigmLine_getShortName(this.nativePointer, this);
	}

}
