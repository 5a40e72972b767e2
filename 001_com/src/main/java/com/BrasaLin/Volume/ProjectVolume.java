package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;

import java.io.File;

/**
 * The open volume project: its metadata directory (under the project path), the table store in
 * it, and the queue of actions that run on it one after the other.
 */
public class ProjectVolume
{
	/** File name of the table store in the metadata directory. */
	public static final String DATABASE_FILE = "volume.sqlite";

	protected static ProjectVolume instance = null;

	protected String metadataDirectory = null;
	protected DatabaseConnection database = null;
	protected ActionRegistry pending = new ActionRegistry();
	protected ActionRunner runner = null;

	public static synchronized ProjectVolume getInstance()
	{
		// Synchronized on the class, so concurrent first calls create only one instance.
		if (instance == null) instance = new ProjectVolume();
		return instance;
	}

	public static ProjectVolume get() { return getInstance(); }

	/** Opens the volume project of that metadata directory (closing the current store). */
	public synchronized void open(String directory)
	{
		// Only the store is closed here. The next getDatabase opens the store of the new
		// directory.
		close();
		metadataDirectory = directory;
	}

	public synchronized void close()
	{
		if (database != null) database.close();
		database = null;
	}

	/** The metadata directory; by default the project path. */
	public synchronized String getMetadataDirectory()
	{
		if (metadataDirectory == null) metadataDirectory = SharedApplicationData.staticsProjectPath();
		return metadataDirectory;
	}

	/** The table store of the project, opened on first use. */
	public synchronized DatabaseConnection getDatabase()
	{
		try
		{
			if (database == null || database.isClosed())
			{
				String directory = getMetadataDirectory();
				if (directory == null) return null;
				// Creates the directory, including parents, before the store file is opened in it.
				if (!Tools_FileSystem.exists_path(directory)) new File(directory).mkdirs();
				database = JdbcTools.createDefaultTableStore(false, new File(directory, DATABASE_FILE).getPath());
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// If opening fails, the exception is logged and the previous value (null or a closed
		// connection) is returned.
		return database;
	}

	/** Queues an action; the queue runs in its own thread. */
	public synchronized void addAction(ActionBase action)
	{
		// While the runner is still working, the action joins its registry.
		if (runner != null && runner.isAlive() && !runner.isDone())
		{
			// the running thread takes the actions of its registry in order
			pending.addAction(action);
			return;
		}
		// Otherwise a fresh registry and thread start, so actions of a finished runner are not run
		// again.
		pending = new ActionRegistry();
		pending.addAction(action);
		runner = new ActionRunner();
		runner.setRegistry(pending);
		runner.start();
	}
}
