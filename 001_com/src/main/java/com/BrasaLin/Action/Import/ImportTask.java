package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Trace data import of the files of one directory: the TraceImportAction run over every file
 * that the chosen directory holds, in name order, into a dataset named by the user.
 */
public class ImportTask extends TraceImportAction
{
	// parameter keys: dataset name, input directory of the files
	private static final String[] keys = new String[2];

	static
	{
		java.util.Arrays.fill(keys, "");
	}

	/** The directory of the files: the files it holds are the file list */
	@Override
	protected boolean readFileList()
	{
		try
		{
			// A missing directory parameter or directory fails the action.
			if (!parameters.string_exists(keys[1]))
			{
				failed = true;
				return false;
			}
			String directory = parameters.string_get(keys[1]);
			if (!Tools_FileSystem.exists_path(directory))
			{
				failed = true;
				return false;
			}
			fileNames = Tools_FileSystem.files(directory, true);
			if (fileNames == null) fileNames = new ArrayList<String>();
			// Name order makes the import order independent of the order the file system lists the
			// files in.
			Collections.sort(fileNames);
			// An empty directory is a failure, not an empty import.
			if (fileNames.size() < 1)
			{
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}

	/** The dataset name that the user typed is the suffix of the output directory */
	@Override
	protected boolean readOutputSuffix()
	{
		try
		{
			// Without a dataset name parameter the inherited suffix is used.
			if (!parameters.string_exists(keys[0])) return super.readOutputSuffix();
			// Trimmed, so a name of only blanks fails.
			outputSuffix = parameters.string_get(keys[0]).trim();
			if (outputSuffix.length() < 1)
			{
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
}
