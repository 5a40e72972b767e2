package com.BrasaLin.Job;

public interface JobMonitor {

	/**
	 * Reports a new event at the specified level of progress with the
	 * specified description. Usually used to report the progression of
	 * a job through the job manager.
	 * 
	 * @param sender		Event sender.
	 * @param percent		Progress as a percent.
	 * @param description 	Human readable progress.
	 * @throws InterruptedException Thrown if the progress tracker is aborted.
	 */
	public void reportProgressMessage(Object sender, double percent, String description) throws InterruptedException;
	/**
	 * Reports a new event at the specified level of progress. Usually
	 * used to report the progression of a job through the job manager.
	 * 
	 * @param sender		Event sender.
	 * @param percent 		Progress as a percentage.
	 * @throws InterruptedException Thrown if the progress tracker is aborted.
	 */
	public void reportProgress(Object sender, double percent) throws InterruptedException;
	
	/**
	 * Reports a message from the specified sender.
	 * 
	 * @param sender		Event sender.
	 * @param messageText	Message text.
	 * @throws InterruptedException Thrown if the progress tracker is aborted.
	 */
	public void reportMessage(Object sender, String messageText) throws InterruptedException;
	
	/**
	 * Reports an event from the specified sender.
	 * 
	 * @param sender		Event sender.
	 * @throws InterruptedException Thrown if the progress tracker is aborted.
	 */
	public void reportEvent(Object sender)throws InterruptedException;
}
