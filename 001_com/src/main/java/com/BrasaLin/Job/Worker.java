package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Date;

/**
 * Thread that runs one job: it creates the job from its engine, runs it, and keeps the job's
 * record (status, times, progress, message) saved in the job file.
 */
public class Worker extends Thread {

	protected XtParadigmSurveyParams engine;
	protected ParameterTree parameters;
	protected JobRecord record;
	protected String jobPath;
	protected AbstractJob currentJob = null;

	public Worker(XtParadigmSurveyParams engine, ParameterTree parameters, JobRecord record, String jobPath) {
		this.engine = engine;
		this.parameters = parameters;
		this.record = record;
		this.jobPath = jobPath;
	}

	/** @return The job being run, or null before it is created. */
	public synchronized AbstractJob getCurrentJob() { return currentJob; }

	/** @return The job's record. */
	public JobRecord getRecord() { return record; }

	/** @return The job's name (the name of its record). */
	public String getJobName() { return record.getName(); }

	@Override
	public void run() {
		try {
			AbstractJob job = engine.createJob(parameters);
			// Published under the lock so that other threads calling getCurrentJob see it. It
			// stays null if createJob throws.
			synchronized (this) { currentJob = job; }
			job.setParameters(parameters);
			// Saved as Working before run, so the job file shows the start while the job runs.
			record.setStartTime(new Date());
			record.setCurrentStatus(JobStatus.Working);
			record.setStatus(JobStatus.Working);
			JobRecord.save(jobPath, record);

			job.run();

			// A stop request is checked only after run returns normally. A halted job that throws
			// ends as FinishedFailure instead.
			JobStatus status = job.isStopRequested() ? JobStatus.FinishedHalted : JobStatus.FinishedSuccess;
			record.setCurrentStatus(status);
			record.setStatus(status);
		}
		catch (Exception ex) {
			// Any exception from creation, setup, the first save or the run ends the job as
			// FinishedFailure.
			ExceptionMonitor.add(ex);
			record.setError(ex);
			record.setCurrentStatus(JobStatus.FinishedFailure);
			record.setStatus(JobStatus.FinishedFailure);
		}
		// This runs after both outcomes. Progress is set to 100 and done to true even on failure
		// or halt.
		try {
			Date now = new Date();
			record.setEndTime(now);
			record.setProgress(100.0, now);
			record.setDone(true);
			JobRecord.save(jobPath, record);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
