/*
 * Polls one directory every five seconds, loading job record files changed since the previous scan
 * into a map keyed by job id, and offers that map sorted by start time, filtered by status or not.
 * Each loaded record goes to the matching subscriptions, and a job that has just become
 * FinishedSuccess or FinishedFailure also goes to every result handler, along with its parameter
 * tree. The map and both listener lists are shared between the timer thread and callers, and the
 * synchronized methods keep them from interleaving. Further methods delete a job's files,
 * including stopping a live worker first, and stop ends the polling.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

//--------------------------------------------------------------------------
public 		class JobManager2
{
			String 						directoryPath;
			Timer						timer;
			/**
			 * Time of the previous scan. Files modified at or after it are reloaded, and starting
			 * it at the epoch makes the first refresh load every matching file.
			 */
			Date 						lastScan;
			/**
			 * Number of directory entries at the last scan. A change in it makes refresh prune the
			 * map and broadcast.
			 */
			int							fileCount;
			File						directory;
			HashMap<String,JobRecord> 	jobsByName; 
			/**
			 * Each entry pairs a label with a target. A label equal to "" matches every job name
			 * in notifyListeners.
			 */
			ArrayList<JobEntry>			subscriptions;
			ArrayList<JobHandler>		resultHandlers;	


//--------------------------------------------------------------------------
public 		JobManager2(String directoryPath) {
	try {
		this.directoryPath 				= directoryPath;
		this.directory		 			= new File(directoryPath);
		this.jobsByName					= new HashMap<>();
		this.subscriptions				= new ArrayList<>();
		this.resultHandlers				= new ArrayList<>();
		this.timer						= new Timer();
		this.lastScan					= new Date(0);
		this.fileCount					= 0;

		// The first scan runs synchronously, so getJob already answers once the constructor
		// returns. The timer then repeats refresh on its own thread after a 5000 ms delay and
		// every 5000 ms after that.
		refresh();
	
		this.timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
			    refresh();
			}
		}, 5000, 5000);	
	} 
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
public void 			stop() {
	// Cancelling prevents further scans, but a refresh already running is left to complete.
	this.timer.cancel();
}
//--------------------------------------------------------------------------
public synchronized JobRecord getJob(String jobId) {
    // Null for an id that has not been loaded or has since been pruned.
    return this.jobsByName.get(jobId);
}
//--------------------------------------------------------------------------
public void 			createPlaceholder(String jobId) {
	try {
		// Writes a single '*' byte only when no log exists, so an existing log is never
		// overwritten.
		String logPath = JobManager.getInstance().getLogPath(jobId);
		File logFile = new File(logPath);
		if (!logFile.exists()) {
			FileOutputStream fileOutputStream = new FileOutputStream(logPath);
			fileOutputStream.write('*');
			fileOutputStream.close();
		}
	} 
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
public synchronized void removeJob(String jobId) {
	try {
		String 	jobPath 		= JobManager.getInstance().getJobPath(jobId);
		String 	parameterPath 	= JobManager.getInstance().getParameterPath(jobId);
		File 		jobFile 		= new File(jobPath);
		File 		parameterFile 	= new File(parameterPath);
		
		JobRecord jobRecord = null;
		jobRecord = this.jobsByName.get(jobId);
		// A Working job keeps its record and files and only gets a placeholder log. Any other job,
		// or an unknown id, loses its map entry and its job and parameter files, while its log is
		// left in place.
		if ((jobRecord != null) && (jobRecord.getStatus() == JobStatus.Working)) {
			createPlaceholder(jobId);
		} 
		else {
			this.jobsByName.remove(jobId);
			if (jobFile.exists()) jobFile.delete();
			if (parameterFile.exists()) parameterFile.delete();
			this.jobsByName.remove(jobId);
		}
	} 
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
public synchronized ArrayList<String> getJobNamesByStatus(JobStatus status) {
    ArrayList<String> jobNames = new ArrayList<>();

    ArrayList<JobRecord> jobs = new ArrayList<>();
    for (JobRecord job : this.jobsByName.values()){
    	// Filters on getCurrentStatus, while removeJob and notifyListeners test getStatus.
    	JobStatus jobStatus = job.getCurrentStatus();
    	if (jobStatus == status)
    	    jobs.add(job);
    }
    // The result follows JobStartTimeComparator's order, not the map's.
    Collections.sort(jobs, new JobStartTimeComparator());

    for (JobRecord job : jobs) jobNames.add(job.getJobId());

    return jobNames;
}
//--------------------------------------------------------------------------
public synchronized ArrayList<String> getJobNames() {
    ArrayList<String> jobNames = new ArrayList<>();

    ArrayList<JobRecord> jobs = new ArrayList<>();
    for (JobRecord job : this.jobsByName.values())
      jobs.add(job);
    Collections.sort(jobs, new JobStartTimeComparator());

    for (JobRecord job : jobs) jobNames.add(job.getJobId());

    return jobNames;
}
//--------------------------------------------------------------------------
public synchronized void notifyListeners(String jobName, JobRecord oldJobRecord, JobRecord newJobRecord) {

	try {
		// Each target is called inside its own try, so one that throws does not stop the rest. A
		// broadcast with jobName "" reaches only subscriptions labelled "".
		for(int i = 0; i < this.subscriptions.size(); i++) {
			try {
				JobEntry entry = this.subscriptions.get(i);
				if (entry.label.equals("") || entry.label.equals(jobName)) {
					entry.target.bindJobs(jobName, oldJobRecord, newJobRecord);
				}
			}
			catch(Exception exception) {ExceptionMonitor.add(exception);}
		}
		
		// Handlers run only for a transition into a finished state from a known record that was
		// not finished. For example, old Working and new FinishedFailure runs them, old null (a
		// first sighting) does not, and FinishedHalted is not in the list.
		if (newJobRecord == null) 							return;
		if (newJobRecord.getStatus() != JobStatus.FinishedSuccess &&
			newJobRecord.getStatus() != JobStatus.FinishedFailure &&
			newJobRecord.getStatus() != JobStatus.FinishedSuccess)	return;
	
		if (oldJobRecord == null) 															return;
		if (oldJobRecord.getStatus() == JobStatus.FinishedSuccess ||
			oldJobRecord.getStatus() == JobStatus.FinishedFailure ||
			oldJobRecord.getStatus() == JobStatus.FinishedSuccess) 							return;

		// If reading fails the handlers still run, receiving null or a tree whose read did not
		// complete.
		ParameterTree parameters = null;
		try {
			String 	parameterPath 	= JobManager.getInstance().getParameterPath(newJobRecord.getJobId());
			parameters				= new ParameterTree();
			parameters.read(parameterPath);
		}
		catch(Exception exception) {ExceptionMonitor.add(exception);}
	
		for(int i = 0; i < this.resultHandlers.size(); i++) {
			try {
				JobHandler handler = this.resultHandlers.get(i);
				handler.handle(newJobRecord, parameters);
			}
			catch(Exception exception) {ExceptionMonitor.add(exception);}
		}
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
public synchronized void removeResultHandler(JobHandler resultHandler) {
	try {
		this.resultHandlers.remove(resultHandler);
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
public synchronized void addResultHandler(JobHandler resultHandler) {
	try {
		// Duplicates are judged by equals, so each handler is held once.
		if (!hasResultHandler(resultHandler)) {
			this.resultHandlers.add(resultHandler);
		}
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
public synchronized boolean hasResultHandler(JobHandler resultHandler) {

	try {
		return(this.resultHandlers.contains(resultHandler));
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
	// Also reached when contains throws.
	return(false);
}
//--------------------------------------------------------------------------
public synchronized boolean hasSubscription(String jobFilter, JobPairHandler target) {

	try {
		for(int i = 0; i < this.subscriptions.size(); i++) {
			JobEntry entry = this.subscriptions.get(i);
			// Labels are compared by equals, targets by identity, so one target may hold several
			// labels.
			if (entry.label.equals(jobFilter) && target == entry.target) return(true);
		}
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
	return(false);
}
//--------------------------------------------------------------------------
public synchronized void addSubscription(String jobFilter, JobPairHandler target) {
	try {
		if (hasSubscription(jobFilter, target)) return;
		JobEntry group = new JobEntry(jobFilter, target);
		this.subscriptions.add(group);
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
public synchronized void removeSubscription(JobPairHandler target) {

	try {
		// Matches are collected first and removed afterwards, so removal does not shift the
		// indices being walked. Every label of the target goes.
		ArrayList<JobEntry> jobGroupsToRemove = new ArrayList<>();
		for(int i = 0; i < this.subscriptions.size(); i++) {
			JobEntry entry = this.subscriptions.get(i);
			if (target == entry.target) {
				jobGroupsToRemove.add(entry);
			}
		}
		for(JobEntry jobGroup : jobGroupsToRemove) this.subscriptions.remove(jobGroup);
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
public static void 		deleteRecursively(File rootFile) {

	try {
		if (rootFile == null) return;
	    File[] files = rootFile.listFiles();
	    // listFiles gives null for a plain file or an unreadable path, so that path is deleted
	    // directly.
	    if (files == null) {
	        rootFile.delete();
	        return;
	    }
	    for (File file : files) {
	        if (file.isDirectory()) {
	        	deleteRecursively(file);
	        }
	        else {
	        	file.delete();
	        }
	    }
	    // Children are deleted first because File.delete cannot remove a non-empty directory.
	    rootFile.delete();
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
	
//--------------------------------------------------------------------------
private static final String[] tokens;
// Decodes the string table: two encoded blocks, each made of length-prefixed chunks.
static {
    // Four slots, used by index in reapFinishedJobs (0 and 3), refresh (1) and deleteJobFiles (2).
    String[] results = new String[4];
    java.util.Arrays.fill(results, "");
    int count = 0;
    String temp = "";
    int length = temp.length();
    char chunkLength = 5;
    int i = -1;
    int key = 103;
    boolean secondBlock = false;
    while (length > 0) {
        i++;
        char[] chars = temp.substring(i, i + chunkLength).toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 7) {
                case 0: mask = 99; break;
                case 1: mask = 114; break;
                case 2: mask = 90; break;
                case 3: mask = 98; break;
                case 4: mask = 59; break;
                case 5: mask = 34; break;
                default: mask = 107; break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        }
        results[count++] = new String(chars).intern();
        // Within a block, the character after each chunk gives the next chunk's length. At a
        // block's end the loop moves to the second block with a new key and first length, and it
        // stops after that block.
        if ((i += chunkLength) < length) {
            chunkLength = temp.charAt(i);
            continue;
        }
        if (secondBlock) break;
        temp = "";
        length = temp.length();
        chunkLength = 7;
        i = -1;
        key = 48;
        secondBlock = true;
    }
    tokens = results;
}
//--------------------------------------------------------------------------
void 				deleteJobFiles(String jobName) {
	
	try {
		// Stays empty unless a parameter file exists to supply a path through tokens[2]. Only a
		// value longer than one character is then deleted recursively.
		String  	parameterPathname	= "";
	
		String			parameterPath 	= JobManager.getInstance().getParameterPath(jobName);
		String			logPath 		= JobManager.getInstance().getLogPath(jobName);
		String  		resultPath 		= JobManager.getInstance().getJobPath(jobName);
		File    		logFile 		= new File(logPath);
		File    		parameterFile 	= new File(parameterPath);
		File    		resultFile 		= new File(resultPath);

		// The log is deleted without checking. The parameter file is read before it is deleted
		// because the path to remove comes from inside it.
		logFile.delete();
		if (parameterFile.exists()) {
			ParameterTree parameterTree = new ParameterTree();
			parameterTree.read(parameterPath);
			parameterFile.delete();
			parameterPathname = parameterTree.string_get(tokens[2], "");
		}

		if (parameterPathname.length() > 1) {
			File file = new File(parameterPathname);
			if (file.exists()) deleteRecursively(file);
		}
		if (resultFile.exists()) resultFile.delete();
	} 
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
void 					reapFinishedJobs() {

	try {
		// Acts on each plain file whose path ends with tokens[0], and strips tokens[3] from its
		// name to get the job name.
		File[] files = this.directory.listFiles();
		
		for(int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				String path = files[i].getPath();
				try {
					if (path.endsWith(tokens[0])) {
						File 			resultFile 		= new File(path);
						String  		jobName 		= resultFile.getName();
						String 			baseName		= jobName.replace(tokens[3], "");					
						// The listener must be a WorkerRegistry. A failed cast is caught per file,
						// so the remaining files are still examined.
						WorkerRegistry 	registry	 	= (WorkerRegistry)(JobManager.getInstance().getListener());
						
						Worker worker = registry.findWorker(baseName);
						// With a live worker, its trigger file is deleted, its job asked to stop,
						// and the worker given up to one second to end and interrupted if still
						// alive, before its files are deleted.
						if (worker != null) {
							resultFile.delete();
							AbstractJob job = worker.getCurrentJob();
							if (job != null) job.setStopRequested(true);
		
							try {
								worker.join(1000);
								for(int j = 0; j < 10; j++) {
									boolean isAlive = worker.isAlive();
									if (isAlive) worker.interrupt();		
								}
							} catch(Exception exception) {ExceptionMonitor.add(exception);}
							deleteJobFiles(baseName);
							continue;
						}
						// Without a worker, files are deleted only once the current status is
						// FinishedFailure, FinishedHalted or FinishedSuccess.
						JobRecord jobRecord = getJob(baseName);
						if ((jobRecord != null) &&
							(jobRecord.getCurrentStatus() == JobStatus.FinishedFailure ||
							 jobRecord.getCurrentStatus() == JobStatus.FinishedHalted  ||
							 jobRecord.getCurrentStatus() == JobStatus.FinishedSuccess)) {
							deleteJobFiles(baseName);
						}
					}
				}
				catch(Exception exception) {ExceptionMonitor.add(exception);}
			}
		}
	} 
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
synchronized void		pruneMissingJobs() {

	try {
		// Names are gathered first, because removing from keySet inside the loop would throw
		// ConcurrentModificationException.
		ArrayList<String> toRemove = new ArrayList<>();
		for (String jobName : this.jobsByName.keySet()) {
			String  	  	path 		= JobManager.getInstance().getJobPath(jobName);
			File    		resultFile 	= new File(path);
			if (!resultFile.exists()) toRemove.add(jobName);
		}
		for (String jobName : toRemove) {
			this.jobsByName.remove(jobName);
		}
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}
//--------------------------------------------------------------------------
public synchronized void clear() {
	// With lastScan back at the epoch, the next refresh reloads every record. fileCount is kept,
	// so pruning still depends on a change in the entry count.
	this.lastScan 					= new Date(0);
	this.jobsByName.clear();
}
//--------------------------------------------------------------------------
synchronized void 	refresh() {
	
	try {
		// Captured before lastScan is reset, so it holds the time stamped at the end of the
		// previous scan.
		long 	age 			= this.lastScan.getTime();
		int		lastFileCount	= this.fileCount;

		this.lastScan 	= new Date();
		File[] 	files 	= this.directory.listFiles();
		if (files == null) {
			// A missing directory clears the map and broadcasts once. Later scans that still find
			// nothing see fileCount 0 and stay silent.
			if (this.fileCount != 0) {
				this.jobsByName.clear();
				notifyListeners("", null, null);
			}
			this.fileCount = 0;
			return;
		}

		for(int i = 0; i < files.length; i++) {
			if (!files[i].isFile()) continue;
			
			String path = files[i].getPath();
	
			if (path.endsWith(tokens[1])) {
				File file = new File(path);
	
				long lastModified = file.lastModified();
				// Using >= means a file modified in the same millisecond as the last stamp is
				// loaded again.
				if (lastModified >= age) {
					try {
						JobRecord jobRecord = JobRecord.load(path);
						if (jobRecord != null) {
							String 		jobName 		= jobRecord.getJobId();
							// put returns the replaced record, or null on a first sighting, and
							// that becomes oldJobRecord for the listeners.
							JobRecord 	oldJobRecord 	= this.jobsByName.put(jobName, jobRecord);
							notifyListeners(jobName, oldJobRecord, jobRecord);
						}
					} catch(Exception exception) {ExceptionMonitor.add(exception);}
				}
			}
		}
		// The count includes directories and unrelated files, so pruning runs only when the number
		// of entries changes. For example, 12 entries becoming 11 triggers it.
		if (files.length != this.fileCount) {
			pruneMissingJobs();
			notifyListeners("", null, null);
		}
		this.fileCount 	= files.length;
		this.lastScan 	= new Date();
	}
	catch(Exception exception) {ExceptionMonitor.add(exception);}
}

}
