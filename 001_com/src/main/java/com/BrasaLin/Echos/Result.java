/*
 * Wraps a native result record that holds an error code and an error message, and reaches it
 * through EchosInterfaceJNI by a stored native address. Each accessor forwards that address
 * together with this object. delete frees the native record at most once, and only when this
 * wrapper owns it; finalize calls delete when the object is garbage collected.
 */
package com.BrasaLin.Echos;

public class Result {
	private long nativePointer;
	/**
	 * True only when this wrapper must free the native record; it is cleared before the free so a
	 * second delete cannot free it again.
	 */
	protected boolean owned;

	protected Result(long nativePointer, boolean owned) {
		this.owned = owned;
		this.nativePointer = nativePointer;
	}

	protected static long getCPtr(Result other) {
		return (other == null) ? 0 : other.nativePointer;
	}

	@Override
	protected void finalize() {
		this.delete();
	}

	/**
	 * Synchronized so a call from finalize and a call from user code see a consistent pointer;
	 * afterwards the pointer is 0 whether or not the record was owned.
	 */
	public synchronized void delete() {
		if (this.nativePointer != 0) {
			if (this.owned) {
				this.owned = false;
				EchosInterfaceJNI.delete_Result(this.nativePointer);
			}
			this.nativePointer = 0;
		}
	}

	public final static int SUCCESS = 0;
	public final static int FAILURE = 1;

	/**
	 * Owning wrapper: the native record created here is freed by delete or finalize.
	 */
	public Result() {
		this(EchosInterfaceJNI.new_Result(), true);
	}

	public void setErrorCode(int value) {
		EchosInterfaceJNI.Result_ErrorCode_set(this.nativePointer, this, value);
	}

	public int getErrorCode() {
		return EchosInterfaceJNI.Result_ErrorCode_get(this.nativePointer, this);
	}

	public void setErrorMessage(String value) {
		EchosInterfaceJNI.Result_ErrorMessage_set(this.nativePointer, this, value);
	}

	public String getErrorMessage() {
		return EchosInterfaceJNI.Result_ErrorMessage_get(this.nativePointer, this);
	}

}
