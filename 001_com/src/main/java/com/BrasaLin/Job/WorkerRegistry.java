package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Date;

/**
 * Job monitor that keeps the running workers: a worker is registered when it is reported as an
 * event, and is found again by its job's name or id. Progress and messages reported by a worker
 * are stored in its job's record.
 */
public class WorkerRegistry implements JobMonitor {

	protected ArrayList<Worker> workers = new ArrayList<Worker>();

	/**
	 * Finds the worker of the specified job.
	 *
	 * @param jobName	Job name or job id.
	 * @return 			The worker, or null if no live worker runs that job.
	 */
	public synchronized Worker findWorker(String jobName) {
		for (Worker worker : workers) {
			JobRecord record = worker.getRecord();
			if (record == null) continue;
			// Matches either the record name or the job id. jobName must not be null.
			if (jobName.equals(record.getName()) || jobName.equals(record.getJobId())) {
				// NEW counts as live, so a worker registered before start() is found.
				if (worker.isAlive() || worker.getState() == Thread.State.NEW) return worker;
			}
		}
		return null;
	}

	/** @return The registered workers. */
	public synchronized ArrayList<Worker> getWorkers() { return new ArrayList<Worker>(workers); }

	@Override
	public void reportProgressMessage(Object sender, double percent, String description) throws InterruptedException {
		// Progress is stored before the message. Each is recorded separately, so a failure in one
		// does not skip the other.
		reportProgress(sender, percent);
		reportMessage(sender, description);
	}

	@Override
	public void reportProgress(Object sender, double percent) throws InterruptedException {
		// The method itself takes no lock. Only recordOf locks the registry, and the record is
		// updated after that lock is released.
		try {
			JobRecord record = recordOf(sender);
			if (record != null) record.setProgress(percent, new Date());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void reportMessage(Object sender, String messageText) throws InterruptedException {
		try {
			JobRecord record = recordOf(sender);
			if (record != null) record.setMessageAt(messageText, new Date());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public synchronized void reportEvent(Object sender) throws InterruptedException {
		if (!(sender instanceof Worker)) return;
		Worker worker = (Worker) sender;
		// forget workers that have ended
		workers.removeIf(w -> w.getState() == Thread.State.TERMINATED);
		// Each worker is listed once, whatever number of events it reports.
		if (!workers.contains(worker)) workers.add(worker);
	}

	protected synchronized JobRecord recordOf(Object sender) {
		// A Worker sender maps to its own record even before it is registered. Any other sender
		// must be the current job of a registered worker, compared by identity.
		if (sender instanceof Worker) return ((Worker) sender).getRecord();
		for (Worker worker : workers) {
			if (worker.getCurrentJob() == sender) return worker.getRecord();
		}
		return null;
	}
}
