/*
 * Wraps a native file manager bound to a study id, a survey id and a numeric file type, and reads
 * those back along with a line id. The public constructors own their native object and free it in
 * delete. create returns a non-owning wrapper whose delete leaves the native object alone; destroy
 * is the call that takes it.
 */
package com.BrasaLin.Echos;

public class XtParadigmFileMan {
	private long nativePointer;
	protected boolean owned;

	protected XtParadigmFileMan(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtParadigmFileMan other) {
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
				EchosInterfaceJNI.delete_XtParadigmFileMan(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	public XtParadigmFileMan() {
		this(EchosInterfaceJNI.new_XtParadigmFileMan__SWIG_0(), true);
	}

	/**
	 * Owning wrapper over a manager built from the three arguments, which are passed unchanged.
	 */
	public XtParadigmFileMan(String studyID, String surveyID, int fileType) {
		this(EchosInterfaceJNI.new_XtParadigmFileMan__SWIG_1(studyID, surveyID, fileType), true);
	}

	public String getStudyID() {
		return EchosInterfaceJNI.XtParadigmFileMan_GetStudyID(this.nativePointer, this);
	}

	public int getLineID() {
		return EchosInterfaceJNI.XtParadigmFileMan_getLineID(this.nativePointer, this);
	}

	public int getFileType() {
		return EchosInterfaceJNI.XtParadigmFileMan_GetFileType(this.nativePointer, this);
	}

	/**
	 * result is passed both by address (0 when null) and as the Java object. A zero return yields
	 * null rather than a wrapper, and a non-zero one yields a wrapper with owned false.
	 */
	public static XtParadigmFileMan create(String studyID, String surveyID, int fileType, Result result) {
		long cPtr = EchosInterfaceJNI.XtParadigmFileMan_newXtParadigmFileMan(studyID, surveyID, fileType, Result.getCPtr(result), result);
		return (cPtr == 0) ? null : new XtParadigmFileMan(cPtr, false);
	}

	/**
	 * A null fileMan sends address 0; the wrapper's stored address is left as it was.
	 */
	public static void destroy(XtParadigmFileMan fileMan) {
		EchosInterfaceJNI.XtParadigmFileMan_deleteXtParadigmFileMan(XtParadigmFileMan.getCPtr(fileMan), fileMan);
	}

}
