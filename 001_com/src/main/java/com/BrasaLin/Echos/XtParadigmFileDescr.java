/*
 * Wraps a native file descriptor that is attached to an opaque native descriptor and then queried
 * for parameter values and their names. getParameter and getParameterName take a ParameterKey and
 * send its integer value. The DsIgAxisType and DsIprimaryKey methods query two fixed parameters
 * without a key. Only instances made by the public constructor free native memory.
 */
package com.BrasaLin.Echos;

public class XtParadigmFileDescr {
	private long nativePointer;
	protected boolean owned;

	protected XtParadigmFileDescr(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtParadigmFileDescr other) {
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
				EchosInterfaceJNI.delete_XtParadigmFileDescr(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	public XtParadigmFileDescr() {
		this(EchosInterfaceJNI.new_XtParadigmFileDescr(), true);
	}

	/**
	 * Only the raw address of fileDescriptor crosses to native code; a null argument becomes
	 * address 0.
	 */
	public void setFileDescr(OpaquePointer fileDescriptor) {
		EchosInterfaceJNI.XtParadigmFileDescr_setFileDescr(this.nativePointer, this, OpaquePointer.getCPtr(fileDescriptor));
	}

	/**
	 * The returned OpaquePointer is built with owned false; a zero address maps to null.
	 */
	public OpaquePointer getFileDescr() {
		long cPtr = EchosInterfaceJNI.XtParadigmFileDescr_getFileDescr(this.nativePointer, this);
		return (cPtr == 0) ? null : new OpaquePointer(cPtr, false);
	}

	/**
	 * key must be non-null, because swigValue is called on it before the native call.
	 */
	public int getParameter(ParameterKey key) {
		return EchosInterfaceJNI.XtParadigmFileDescr_GetParameter(this.nativePointer, this, key.swigValue());
	}

	/**
	 * Uses the same key conversion as getParameter but returns the parameter's name instead of its
	 * value.
	 */
	public String getParameterName(ParameterKey key) {
		return EchosInterfaceJNI.XtParadigmFileDescr_GetParameterName(this.nativePointer, this, key.swigValue());
	}

	public int getParameterDsIgAxisType() {
		return EchosInterfaceJNI.XtParadigmFileDescr_GetParameterDsIgAxisType(this.nativePointer, this);
	}

	public String getParameterNameDsIgAxisType() {
		return EchosInterfaceJNI.XtParadigmFileDescr_GetParameterNameDsIgAxisType(this.nativePointer, this);
	}

	public int getParameterDsIprimaryKey() {
		return EchosInterfaceJNI.XtParadigmFileDescr_GetParameterDsIprimaryKey(this.nativePointer, this);
	}

	public String getParameterNameDsIprimaryKey() {
		return EchosInterfaceJNI.XtParadigmFileDescr_GetParameterNameDsIprimaryKey(this.nativePointer, this);
	}

}
