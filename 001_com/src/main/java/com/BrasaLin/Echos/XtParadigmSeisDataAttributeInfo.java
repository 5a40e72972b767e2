/*
 * Holds a native attribute-info record with string fields for line, model, event, attribute,
 * interp, xunit and mdate, and int fields for inc, first, last, nlocs and nvals. Each getter and
 * setter forwards the stored native address and this object through EchosInterfaceJNI. Nothing is
 * cached on the Java side, so every read returns the native struct's current value. The public
 * constructor creates and owns a new struct; delete frees it once, and finalize calls delete when
 * the object is collected.
 */
package com.BrasaLin.Echos;

public class XtParadigmSeisDataAttributeInfo {
	private long nativePointer;
	protected boolean owned;

	protected XtParadigmSeisDataAttributeInfo(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(XtParadigmSeisDataAttributeInfo other) {
		return (other == null) ? 0 : other.nativePointer;
	}

	@Override
	protected void finalize() {
		this.delete();
	}

	/**
	 * Clears owned before freeing and zeroes the pointer afterwards, so a later call or finalize
	 * frees nothing more.
	 */
	public synchronized void delete() {
		if (this.nativePointer != 0) {
			if (this.owned) {
				this.owned = false;
				EchosInterfaceJNI.delete_XtParadigmSeisDataAttributeInfo(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	/**
	 * Strings are handed to native code as given; no null or length check is made here.
	 */
	public void setLine(String value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_line_set(this.nativePointer, this, value);
	}

	public String getLine() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_line_get(this.nativePointer, this);
	}

	public void setModel(String value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_model_set(this.nativePointer, this, value);
	}

	public String getModel() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_model_get(this.nativePointer, this);
	}

	public void setEvent(String value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_event_set(this.nativePointer, this, value);
	}

	public String getEvent() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_event_get(this.nativePointer, this);
	}

	public void setAttribute(String value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_attribute_set(this.nativePointer, this, value);
	}

	public String getAttribute() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_attribute_get(this.nativePointer, this);
	}

	public void setInterp(String value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_interp_set(this.nativePointer, this, value);
	}

	public String getInterp() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_interp_get(this.nativePointer, this);
	}

	public void setXunit(String value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_xunit_set(this.nativePointer, this, value);
	}

	public String getXunit() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_xunit_get(this.nativePointer, this);
	}

	/**
	 * mdate is kept as a String and is not parsed into a date here.
	 */
	public void setMdate(String value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_mdate_set(this.nativePointer, this, value);
	}

	public String getMdate() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_mdate_get(this.nativePointer, this);
	}

	/**
	 * inc, first, last, nlocs and nvals are set and read independently; nothing here checks that
	 * first, last and inc agree or that the counts are non-negative.
	 */
	public void setInc(int value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_inc_set(this.nativePointer, this, value);
	}

	public int getInc() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_inc_get(this.nativePointer, this);
	}

	public void setFirst(int value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_first_set(this.nativePointer, this, value);
	}

	public int getFirst() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_first_get(this.nativePointer, this);
	}

	public void setLast(int value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_last_set(this.nativePointer, this, value);
	}

	public int getLast() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_last_get(this.nativePointer, this);
	}

	/**
	 * nlocs and nvals are plain ints passed straight through, with no link to the first and last
	 * range enforced.
	 */
	public void setNlocs(int value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_nlocs_set(this.nativePointer, this, value);
	}

	public int getNlocs() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_nlocs_get(this.nativePointer, this);
	}

	public void setNvals(int value) {
		EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_nvals_set(this.nativePointer, this, value);
	}

	public int getNvals() {
		return EchosInterfaceJNI.XtParadigmSeisDataAttributeInfo_nvals_get(this.nativePointer, this);
	}

	/**
	 * Owning wrapper: the native struct created here is freed by delete or finalize.
	 */
	public XtParadigmSeisDataAttributeInfo() {
		this(EchosInterfaceJNI.new_XtParadigmSeisDataAttributeInfo(), true);
	}

}
