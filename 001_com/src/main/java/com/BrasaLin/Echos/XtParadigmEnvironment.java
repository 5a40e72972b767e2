/*
 * Wraps a native environment that is initialized with a list of string arguments and then hands
 * out its study information list. There are two ways to get one. The public constructor makes an
 * owning wrapper that delete frees. create returns a non-owning wrapper whose delete frees
 * nothing; its native object is released by passing it to destroy.
 */
package com.BrasaLin.Echos;

public class XtParadigmEnvironment {
	private long nativePointer;
	protected boolean owned;

	protected XtParadigmEnvironment(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtParadigmEnvironment other) {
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
				EchosInterfaceJNI.delete_XtParadigmEnvironment(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	public XtParadigmEnvironment() {
		this(EchosInterfaceJNI.new_XtParadigmEnvironment(), true);
	}

	/**
	 * The returned Result is owning, so its native record is freed when that Result is deleted or
	 * collected.
	 */
	public Result initialize(XtStringList listArgs) {
		return new Result(EchosInterfaceJNI.XtParadigmEnvironment_initialize(this.nativePointer, this, XtStringList.getNativeHandle(listArgs), listArgs), true);
	}

	/**
	 * Returns a non-owning view, so deleting the returned wrapper frees nothing; a zero address
	 * from native code becomes null.
	 */
	public XtStudyInfoList getStudyInfoList() {
		long cPtr = EchosInterfaceJNI.XtParadigmEnvironment_getStudyInfoList(this.nativePointer, this);
		return (cPtr == 0) ? null : new XtStudyInfoList(cPtr, false);
	}

	/**
	 * Returns null when the native call gives 0.
	 */
	public static XtParadigmEnvironment create() {
		long cPtr = EchosInterfaceJNI.XtParadigmEnvironment_newXtParadigmEnvironment();
		return (cPtr == 0) ? null : new XtParadigmEnvironment(cPtr, false);
	}

	/**
	 * A null argument passes address 0. The wrapper keeps its stored address after this call, but
	 * a wrapper from create has owned false, so its own delete never frees again.
	 */
	public static void destroy(XtParadigmEnvironment paradigmEnv) {
		EchosInterfaceJNI.XtParadigmEnvironment_deleteXtParadigmEnvironment(XtParadigmEnvironment.getCPtr(paradigmEnv), paradigmEnv);
	}

}
