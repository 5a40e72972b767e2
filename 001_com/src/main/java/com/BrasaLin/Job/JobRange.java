/*
 * Holds a range as a start and a length, both longs.
 */
package com.BrasaLin.Job;

public class JobRange {

	public long start = 0;
	public long length = 0;
	
	public JobRange(long start, long length) {
		this.start = start;
		this.length = length;
	}

}
