package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;

public interface JobHandler {

	/**
	 * Handles the event after the specified job has completed.
	 * 
	 * @param job		Job that was completed.
	 * @param params	Configuration parameters for the job.
	 */
	public void handle(JobRecord job, ParameterTree params);
}
