package com.BrasaLin.Job;

public interface JobPairHandler {
	
	/*
	 * Handles the binding of a pair of jobs depending on the current job type.
	 */
    public void bindJobs(String jobType, JobRecord first, JobRecord second);
}
