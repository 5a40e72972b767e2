package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ClassNameResolver;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class JobManager {

	static JobManager 		instance	= null;	/** Singleton instance. */
	
	String 			sourceDirectory 	= ""; 	/** Source data directory. */
	public static final String	DEFAULT_SUFFIX; 	/** Default file suffix. */
	String 			jobName 			= "";	/** Name of the current job. */
	String 			jobPath				= ""; 	/** Path of the current job. */
	boolean 		jobFound			= false;		/** TRUE if the requested job was located. */
	Exception 		lastException		= null;		/** Last exception encountered. */
	String 			homeDirectory 		= ""; 		/** Location of the home directory for the work files. */
	String 			workingDirectory	= ""; 	/** Location of the work files directory. */
	WorkerRegistry 	listener 			= new WorkerRegistry(); /** Listener for the job manager. */
	JobManager2				engine				= null; 	/** Job engine for the super job manager. */
	private static final String[] STRINGS;
	
	/* Decodes the string table. */
	static {
		String[] decoded = new String[19];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\b';
		int pos = -1;
		outer: while (dataLength > 0) {
			int key = 32;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0004';
								pos = -1;
								break;
						}
						key = 124;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 55;
							break;
						case 1:
							mask = 122;
							break;
						case 2:
							mask = 59;
							break;
						case 3:
							mask = 16;
							break;
						case 4:
							mask = 118;
							break;
						case 5:
							mask = 3;
							break;
						default:
							mask = 86;
							break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
		DEFAULT_SUFFIX = STRINGS[18];
	}
	
	/**
	 * Creates an empty job manager
	 */
	JobManager() { }
	
	/**
	 * Retrieves a singleton instance of the super job manager.
	 * 
	 * @return Singleton instance.
	 */
	public static JobManager getInstance() {

		if (instance == null)
			 instance = new JobManager();
		
		return instance;
	}
	
	/**
	 * Registers a new job result handler to be executed after any job completes.
	 * 
	 * @param regHandler 	Job handler to register.
	 */
	public void registerHandler(JobHandler regHandler) {
		
		try {
			
			JobManager2 eng = getEngine();
			eng.addResultHandler(regHandler);
		}
		catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Unregisters the specified job handler.
	 * 
	 * @param handler	Job handler to unregister.
	 */
	public void unregisterHandler(JobHandler handler) {

		try {
			
			JobManager2 eng = getEngine();
			eng.removeResultHandler(handler);
		}
		catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Adds a new job pair relation.
	 * 
	 * @param regType			Type of job pair relation.
	 * @param regHandler 	Handler to be executed.
	 */
	public void registerRelation(String regType, JobPairHandler regHandler) {
		
		try {

			JobManager2 eng = getEngine();
			eng.addSubscription(regType, regHandler);
		}
		catch (Exception ex) {
	
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Tests to see if the specified job handler is currently registered to the job processing
	 * engine.
	 * 
	 * @param regHandler 	Handler to check.
	 * @return TRUE if the handler is registered.
	 */
	public boolean hasHandler(JobHandler regHandler) {
		
		try {
			
			JobManager2 eng = getEngine();
			return eng.hasResultHandler(regHandler);
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	/**
	 * Tests to see if the specified job pair handler is currently registered with the
	 * job manager engine.
	 * 
	 * @param regType			Registration type of the job pair handler.
	 * @param regHandler 	Handler to check.
	 * @return TRUE if the specified handler is registered.
	 */
	public boolean hasRelation(String regType, JobPairHandler regHandler) {
		
		try {
			
			JobManager2 eng = getEngine();
			return eng.hasSubscription(regType, regHandler);
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	/**
	 * Removes the specified job pair handler from active registry.
	 * 
	 * @param handler	Handler to remove.
	 */
	public void submitRelation(JobPairHandler handler) {
		
		try {

			JobManager2 eng = getEngine();
			eng.removeSubscription(handler);
		}
		catch (Exception ex) {
	
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Retrieves the current listener for the job monitor.
	 * 
	 * @return Monitor listener.
	 */
	public JobMonitor getListener() { return this.listener; }

	/**
	 * Retrieves the super job manager's job engine.
	 * 
	 * @return Job engine.
	 */
	public JobManager2 getEngine() throws Exception {
		
		try {
			
			if (this.engine == null) {
				
				String path = getBaseDirectory();
				this.engine = new JobManager2(path);
			}
		}
		catch (Exception ex) {
			
			throw wrapException(ex);
		}
		
		return this.engine;
	}
	
	/**
	 * Removes job entries from the specified file list.
	 * 
	 * @param tempFiles 	List of temporary job files to remove.
	 */
	public void removeEntries(ArrayList<String> tempFiles) {

		String uri = JobRecord.getBaseDir();
		
		try {
			
			if (tempFiles == null)
				return;
			
			int count = tempFiles.size();
			for (int i = 0; i < count; i++) {

				String tmpFile = tempFiles.get(i);
				
				try { removeEntry(tmpFile); } 
				catch (Exception ex) { throw wrapException(ex); }
				
				if (uri == null) return;
			}
		}
		catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Removes the specified job from the historical archive.
	 * 
	 * @param file	Job file to remove.
	 */
	public void removeEntry(String file) {
		
		try {
			
			JobManager2 eng = getEngine();
			eng.removeJob(file);
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Retrieves a job record from the historical job archive.
	 * 
	 * @param file		Job file to retrieve.
	 * @return	Job record for the requested job.
	 */
	public JobRecord getJob(String file) {
		
		try {
			
			JobManager2 eng = getEngine();
			return eng.getJob(file);
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/**
	 * Retrieves a list of job names for a specific type of viewer.
	 * 
	 * @param view	Viewer to reference.
	 * @return 		List of all jobs created for the specified viewer.
	 */
	public ArrayList<String> listNamesFor(JobStatus view) {
		
		ArrayList<String> output = null;
		
		try {
			
			JobManager2 eng = getEngine();
			output = eng.getJobNamesByStatus(view);
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			output = new ArrayList<String>();
		}
		
		return output;
	}
	
	/**
	 * Retrieves a list of all existing job names.
	 * 
	 * @return 	List of all job names on file.
	 */
	public ArrayList<String> listNames() {
	
		ArrayList<String> output = new ArrayList<String>();
		
		try {
			
			JobManager2 eng = getEngine();
			output = eng.getJobNames();
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			output = new ArrayList<String>();
		}
		
		return output;
	}
	
	/**
	 * Starts the specified job using the provided engine class. This launches the job
	 * using calculated job parameters using a multi-thread process.
	 * 
	 * @param job			Job name **without extension**. The extension is
	 * 						added automatically.
	 * @param engineClass	Name of the job type using the full package
	 * 						format.
	 * @throws Exception 	If an error is encountered during processing.
	 */
	public void startJob(String job, String engineClass) throws Exception {
		
		String jobPath = getJobPath(job);
		String paramPath = getParameterPath(job);
		File jobFile = new File(jobPath);
		File paramFile = new File(paramPath);
		
		/** Verify that the required job file exists. */
		try { if (!jobFile.exists()) throw new Exception(STRINGS[12] + job); }
		catch (Exception ex) { throw wrapException(ex); }
		
		/** Verify that the required parameter files exist. */
		try { if (!paramFile.exists()) throw new Exception(STRINGS[7] + job); }
		catch (Exception ex) { throw wrapException(ex); }
		
		/** Read the job file. */
		JobRecord output = JobRecord.load(jobPath);
		
		ParameterTree inputParams 	= new ParameterTree();
		inputParams.read(paramPath);
	
		/** Create the requested engine. */
		Object test = Class.forName(ClassNameResolver.resolve(engineClass)).newInstance();
		
		/** Confirm that the worker is of the expected type. */
		try {if (!(test instanceof XtParadigmSurveyParams)) throw new Exception(STRINGS[2] + engineClass + ""); }
		catch (Exception ex) { throw wrapException(ex); }
		
		XtParadigmSurveyParams worker = (XtParadigmSurveyParams) test;
		Worker toRun = new Worker(worker, inputParams, output, jobPath);
	
		/** Launch the worker in a separate thread. */
		listener.reportEvent(toRun);
		toRun.start();
	}

	public String getStatePath(String job) throws Exception {
		
		String local 	= getBaseDirectory();
		String output 	= local + File.separator + job + STRINGS[11];
		
		return output;
	}

	/**
	 * Retrieves the full path for the specified job name.
	 * 
	 * @param job	Job name.
	 * @return 		Full path to the specified job.
	 * @throws Exception Thrown if the base directory could not be located.
	 */
	public String getJobPath(String job) throws Exception {
		
		String local	= getBaseDirectory();
		String output 	= local + File.separator + job + STRINGS[8];
		
		return output;
	}
	
	public String getParameterPath(String job) throws Exception {
		
		String local 	= getBaseDirectory();
		String output 	= local + File.separator + job + STRINGS[15];
		
		return output;
	}
	
	public String getLogPath(String job) throws Exception {
		
		String local 	= getBaseDirectory();
		String output 	= local + File.separator + job + STRINGS[3];
		
		return output;
	}
	
	public void setWorkingDirectory(String path) throws Exception{
		
		/** Create the new working directory if required. */
		File dir = new File(path);
		
		try {
			
			if (!dir.exists()) 
				if (!dir.mkdirs()) throw new Exception(STRINGS[4] + path);
		}
		catch (Exception ex) { throw wrapException(ex); }
		
		/** The directory has successfully been confirmed to exist. */
		this.workingDirectory = path;
	}
	
	public String getWorkingDirectory() throws Exception {
		
		/** If there is already a working directory defined return it... */
		if (!workingDirectory.equals("")) {
			
			File dir = new File(this.workingDirectory);
			try {
				
				if (!dir.exists()) 
					if (!dir.mkdirs()) throw new Exception(STRINGS[14] + workingDirectory);
			}
			catch (Exception ex) { throw wrapException(ex); }
			
			return this.workingDirectory;
		}
		
		/** Otherwise setup and return a standard directory. */
		String root = SharedApplicationData.singleton().homeDirectory();
		String path = root + File.separator + STRINGS[16];
		
		File dir = new File(path);
		
		try {
			
			if (!dir.exists()) 
				if (!dir.mkdirs()) throw new Exception(STRINGS[14] + path);
		}
		catch (Exception ex) { throw wrapException(ex); }
		
		return path;
	}
	
	/**
	 * Retrieves the base directory for the job files.
	 * 
	 * @return Base directory below the home directory of the application.
	 * @throws Exception Thrown if the specified directory cannot be created.
	 */
	String getBaseDirectory() throws Exception {
		
		/** Retrieve the local working directory. */
		String local = SharedApplicationData.singleton().homeDirectory();
		
		if (this.homeDirectory.equals("") == false) local = homeDirectory;
		String path = local + File.separator + STRINGS[17];
		
		File dir = new File(path);
		
		try {
			
			if (!dir.exists()) 
				if (!dir.mkdirs()) throw new Exception(STRINGS[14] + path);
		}
		catch (Exception ex) { throw wrapException(ex); }
		
		return path;
	}

	/**
	 * Retrieves the primary argument from the specified argument list. This
	 * argument references the path of the main application log file.
	 * 
	 * @param args	Command line arguments.
	 * @return 		Path of the main application log file.
	 */
	public String getPrimaryArgument(String[] args) {
		
		String uri = JobRecord.getBaseDir();
		String path = "";
		
		if (args == null) return "";
		
		/** Scans the arguments for the matching flag. */
		String argument, next;
		for (int i = 0; i < args.length -1; i++ ) {
			
			argument 	= args[i];
			next	 	= args[i +1];
			
			if (uri == null) return argument;
			
			if (argument.equals(STRINGS[0])) 
				{ path = next; break; }
		}
		
		return path;
	}
	
	/**
	 * Scans the command line arguments and retrieves the job name. If this argument is
	 * not found it returns an empty string.
	 * 
	 * @param args	Command line arguments.
	 * @return 		Job name defined by the command line arguments.
	 */
	public String getSecondaryArgument(String[] args) {
		
		String uri = JobRecord.getBaseDir();
		String workingDir = "";
		
		if (args == null) return "";
		
		/** Scans the arguments for the matching flag. */
		String argument, next;
		for (int i = 0; i < args.length -1; i++ ) {
			
			argument 	= args[i];
			next	 	= args[i +1];
			
			if (uri == null) return argument;
			
			if (argument.equals(STRINGS[10])) 
				{ workingDir = next; break; }
		}
		
		return workingDir;
	}
	
	/**
	 * Scans the command line arguments and retrieves the engine class name. If this
	 * argument is not found it returns an empty string.
	 * 
	 * @param args	Command line arguments.
	 * @return 	Engine class name.
	 */
	public String getTertiaryArgument(String[] args) {
		
		String uri = JobRecord.getBaseDir();
		String jobName = "";
		
		if (args == null) return "";
		
		/** Scans the arguments for the matching flag. */
		String argument, next;
		for (int i = 0; i < args.length -1; i++ ) {
			
			argument 	= args[i];
			next	 	= args[i +1];
			
			if (uri == null) return argument;
			
			if (argument.equals(STRINGS[1])) 
				{ jobName = next; break; }
		}
		
		return jobName;
	}
	
	/**
	 * Validates the command line arguments.
	 * 
	 * @param args	Command line arguments.
	 * @return	TRUE if the command line arguments are valid.
	 */
	public boolean hasRequiredArguments(String[] args) {

		try {
			
			String job 			= getTertiaryArgument(args);
			String workingDir 	= getSecondaryArgument(args);
		
			try { if (job.equals("") || workingDir.equals("")) {
					
					return false;
				}

				return true; }
			catch (Exception ex) { throw wrapException(ex); }
		}
		catch (Exception ex) { ex.printStackTrace(); }
		
		return false;
	}
	
	/**
	 * Processes the command line arguments and begins the requested job.
	 * 
	 * @param args	Command line arguments passed from the command line.
	 */
	public void startFromArguments(String[] args) {
		
		try {
			
			String engineName 	= getTertiaryArgument(args);
			String job 			= getSecondaryArgument(args);
			String errorPath	= getPrimaryArgument(args);
			/**
			 * Set up the error log path if provided.
			 */
			try { if (errorPath.length() > 1) {
				
					ExceptionMonitor.instance().setRedirect(new FileExceptionRedirect(errorPath));
				}
			
			}
			catch (Exception ex) { throw wrapException(ex); }
			
			startJob(job, engineName);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	public void setHomeDirectory(String path) { homeDirectory = path; }
	public String getHomeDirectory() { return homeDirectory; }
	
	public void locateJob(String directory, String job) {
		
		Exception output;
		
		try {
			
			this.jobFound = false;
			String path = directory + File.separator + job;
			
			File dir = new File(directory);
			File jobFile = new File(path);
			
			if (jobFile.exists()) {
				
				this.jobName 		= job;
				this.sourceDirectory	= directory;
				this.jobPath			= path;
				this.jobFound		= true;
				
				return;
			}
			
			/** Check the alternate location two levels up. */
			File supDir = dir.getParentFile();
			supDir 		= supDir.getParentFile();
			
			String suppPath = supDir.getPath() + File.separator + STRINGS[6];
			path 			= suppPath + File.separator + job;
			
			jobFile = new File(path);
			
			if (jobFile.exists()) {
				
				this.jobName 		= job;
				this.sourceDirectory	= directory;
				this.jobPath			= path;
				this.jobFound		= true;
				
				return;
			}
			
			output = new Exception(STRINGS[5] + job + STRINGS[9] + directory);
			this.lastException = output;
			
			return;
		}
		catch (Exception ex) { 
			
			this.lastException = ex;
			throw ex;
		}
	}
	
	public String createTempDirectory() {
		
		String homeDir = ""; 
		try {
			/* 
			 * Create a uniquely named temporary directory below the working directory.
			 */

			String localDir = getWorkingDirectory();
			UUID guid = UUID.randomUUID();

			/* Add the directory if required. */
			homeDir = Tools_FileSystem.confirmSubDirectoryExists(localDir, guid.toString());
		}
		catch (Exception ex) { 
			
			ExceptionMonitor.add(ex); 
			return STRINGS[13];
		}
		
		return homeDir;
	}

	private static Exception wrapException(Exception ex) { return ex; }
}
