package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;

/**
 * A job engine: the class named when a job is started. It creates the job that a worker thread
 * runs with the job's parameters.
 */
public interface XtParadigmSurveyParams {

	/**
	 * Creates the job to run.
	 *
	 * @param parameters	The job's parameters, as read from its parameter file.
	 * @return 				The job.
	 */
	public AbstractJob createJob(ParameterTree parameters) throws Exception;
}
