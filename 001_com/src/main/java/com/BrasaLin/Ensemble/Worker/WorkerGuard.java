package com.BrasaLin.Ensemble.Worker;

/**
 * Check state of one worker: check returns the message reported, null while none is.
 */
public class WorkerGuard
{
	protected String message = null;

	public String check() { return message; }

	/**
	 * Only the last reported message is kept.
	 */
	public void report(String message) { this.message = message; }

	public void clear() { message = null; }
}
