/*
 * Holds a message text together with its time as a long.
 */
package com.BrasaLin.Job;

public class JobMessage {
	public String text = "";
	public long time = 0;

	public JobMessage(String text, long time) {
		this.text = text;
		this.time = time;
	}
}
