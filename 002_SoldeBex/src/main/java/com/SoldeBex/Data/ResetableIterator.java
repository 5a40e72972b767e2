/*
 * Iterator whose steps may throw and that can restart with reset; it also exposes a halt flag, a
 * status message and a progress value.
 */
package com.SoldeBex.Data;

public interface ResetableIterator<E> {
    boolean hasNext() throws Exception;
    E next() throws Exception;
	void reset() throws Exception;
	boolean getHalt();
	void setHalt(boolean halt);
	
	String getMessageLevel2();
	double getPercentDone();
}
