package com.BrasaLin.Job;

/** States of a job record, from creation to its end. */
public enum JobStatus {
	/**
	 * Worker sets Working at start and exactly one of the three Finished states at the end.
	 */
	Created, Working, FinishedSuccess, FinishedFailure, FinishedHalted
}
