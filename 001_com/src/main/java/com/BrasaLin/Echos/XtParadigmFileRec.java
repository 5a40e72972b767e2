/*
 * Wraps a native file record and exposes its metadata: identifiers, names and paths, sizes, times,
 * type codes, users, a format version and an axis count. A record is attached to existing native
 * data through initialize with an OpaquePointer, and every getter then forwards the stored address
 * through EchosInterfaceJNI. The descriptor and record-pointer getters return non-owning wrappers,
 * so deleting those frees nothing. Records taken from XtParadigmFileRecList are non-owning too.
 */
package com.BrasaLin.Echos;

public class XtParadigmFileRec {
	private long nativePointer;
	protected boolean owned;

	protected XtParadigmFileRec(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtParadigmFileRec other) {
		return (other == null) ? 0 : other.nativePointer;
	}

	@Override
	protected void finalize() {
		this.delete();
	}

	/**
	 * Frees the native record only when owned is true, then zeroes the pointer so later calls and
	 * finalize are no-ops here.
	 */
	public synchronized void delete() {
		if (this.nativePointer != 0) {
			if (this.owned) {
				this.owned = false;
				EchosInterfaceJNI.delete_XtParadigmFileRec(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	public XtParadigmFileRec() {
		this(EchosInterfaceJNI.new_XtParadigmFileRec(), true);
	}

	/**
	 * Only the raw address of fileRecord crosses to native code, 0 when fileRecord is null; the
	 * OpaquePointer object itself is not passed.
	 */
	public void initialize(OpaquePointer fileRecord) {
		EchosInterfaceJNI.XtParadigmFileRec_initialize(this.nativePointer, this, OpaquePointer.getCPtr(fileRecord));
	}

	/**
	 * The returned OpaquePointer has owned false; a zero address becomes null.
	 */
	public OpaquePointer getFileRecord() {
		long cPtr = EchosInterfaceJNI.XtParadigmFileRec_getFileRecord(this.nativePointer, this);
		return (cPtr == 0) ? null : new OpaquePointer(cPtr, false);
	}

	/**
	 * readFileDescr and getFileDescr call different native functions. Both return a non-owning
	 * XtParadigmFileDescr, or null when the native side returns 0.
	 */
	public XtParadigmFileDescr readFileDescr() {
		long cPtr = EchosInterfaceJNI.XtParadigmFileRec_ReadFileDescr(this.nativePointer, this);
		return (cPtr == 0) ? null : new XtParadigmFileDescr(cPtr, false);
	}

	public XtParadigmFileDescr getFileDescr() {
		long cPtr = EchosInterfaceJNI.XtParadigmFileRec_GetFileDescr(this.nativePointer, this);
		return (cPtr == 0) ? null : new XtParadigmFileDescr(cPtr, false);
	}

	public String getStoreStr() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetStoreStr(this.nativePointer, this);
	}

	/**
	 * The file id and the source and input file ids are longs, while getLineID, getRecNo and
	 * getRecordSize return ints.
	 */
	public long getFileID() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetFileID(this.nativePointer, this);
	}

	public String getLname() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetLname(this.nativePointer, this);
	}

	public String getFileName() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetFileName(this.nativePointer, this);
	}

	public String getFullPath() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetFullPath(this.nativePointer, this);
	}

	public int getRecNo() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetRecNo(this.nativePointer, this);
	}

	public long getSize() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetSize(this.nativePointer, this);
	}

	/**
	 * getTime and getCreationDate return raw native ints with no unit conversion here.
	 */
	public int getTime() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetTime(this.nativePointer, this);
	}

	public int getCreationDate() {
		return EchosInterfaceJNI.XtParadigmFileRec_getCreationDate(this.nativePointer, this);
	}

	public int getLineID() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetLineID(this.nativePointer, this);
	}

	public int getRecordSize() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetRecordSize(this.nativePointer, this);
	}

	public String getSurveyName() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetSurveyName(this.nativePointer, this);
	}

	/**
	 * Converts the native integer to a FileType with swigToEnum.
	 */
	public FileType getFileType() {
		return FileType.swigToEnum(EchosInterfaceJNI.XtParadigmFileRec_GetFileType(this.nativePointer, this));
	}

	public int getRecType() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetRecType(this.nativePointer, this);
	}

	public String getRecClass() {
		return EchosInterfaceJNI.XtParadigmFileRec_getRecClass(this.nativePointer, this);
	}

	/**
	 * fileRec is passed both by address (0 when null) and as the Java object; the int result comes
	 * straight from native code.
	 */
	public int compareRec(XtParadigmFileRec fileRec) {
		return EchosInterfaceJNI.XtParadigmFileRec_CompareRec(this.nativePointer, this, XtParadigmFileRec.getCPtr(fileRec), fileRec);
	}

	/**
	 * isPrefixed and isEncoded return native ints, unlike isInMemory and isVirtual, which return
	 * booleans.
	 */
	public int isPrefixed() {
		return EchosInterfaceJNI.XtParadigmFileRec_IsPrefixed(this.nativePointer, this);
	}

	public int isEncoded() {
		return EchosInterfaceJNI.XtParadigmFileRec_IsEncoded(this.nativePointer, this);
	}

	public boolean isInMemory() {
		return EchosInterfaceJNI.XtParadigmFileRec_isInMemory(this.nativePointer, this);
	}

	public boolean isVirtual() {
		return EchosInterfaceJNI.XtParadigmFileRec_isVirtual(this.nativePointer, this);
	}

	public long getSourceFileID() {
		return EchosInterfaceJNI.XtParadigmFileRec_GetSourceFileID(this.nativePointer, this);
	}

	public long getInputFileID() {
		return EchosInterfaceJNI.XtParadigmFileRec_getInputFileID(this.nativePointer, this);
	}

	public String getCreateUser() {
		return EchosInterfaceJNI.XtParadigmFileRec_getCreateUser(this.nativePointer, this);
	}

	public String getEposUser() {
		return EchosInterfaceJNI.XtParadigmFileRec_getEposUser(this.nativePointer, this);
	}

	public String getComment() {
		return EchosInterfaceJNI.XtParadigmFileRec_getComment(this.nativePointer, this);
	}

	/**
	 * The format version comes back as a long.
	 */
	public long getFormatVersion() {
		return EchosInterfaceJNI.XtParadigmFileRec_getFormatVersion(this.nativePointer, this);
	}

	public int getNumOfAxis() {
		return EchosInterfaceJNI.XtParadigmFileRec_getNumOfAxis(this.nativePointer, this);
	}

	public boolean isOptimizedForDisplay() {
		return EchosInterfaceJNI.XtParadigmFileRec_isOptimizedForDisplay(this.nativePointer, this);
	}

}
