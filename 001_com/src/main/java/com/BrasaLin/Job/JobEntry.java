/*
 * Pairs a display label with a JobPairHandler target.
 */
package com.BrasaLin.Job;

public class JobEntry {
	public String label = "";

	public JobEntry(String label, JobPairHandler p) {
		this.label = label;
		this.target = p;
	}
	
	JobPairHandler target=null;
}
