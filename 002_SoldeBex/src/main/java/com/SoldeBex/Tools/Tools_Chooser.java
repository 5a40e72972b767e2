/*
 * Every public chooser builds its dialog through createChooser, which opens in the shared static
 * lastDirectory, and after the user approves it passes the chosen folder to remember, so the next
 * chooser of any kind opens there. A failure is handed to ExceptionMonitor and gives the same
 * result as a cancel.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

// file and folder choosers that open in the folder where the user last chose something;
//   each returns the chosen path, or null (an empty list) where the user cancelled
public class Tools_Chooser
{
	/**
	 * Null until a choice succeeds; remember only ever sets it to an existing folder.
	 */
	protected static File lastDirectory = null;

	public static String getFileName()
	{
		return getFileName(null, null);
	}

	public static String getFileName(String title, FileNameExtensionFilter filter)
	{
		try
		{
			JFileChooser chooser = createChooser(title);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			if(filter != null) chooser.setFileFilter(filter);
			// Cancel, closing the dialog or an error all return something other than
			// APPROVE_OPTION.
			if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
			File file = chooser.getSelectedFile();
			if(file == null) return null;
			// The parent folder, so the next chooser opens beside this file.
			remember(file.getParentFile());
			return file.getPath();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	// several files at once
	public static ArrayList<String> getFileNames(FileNameExtensionFilter filter)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			JFileChooser chooser = createChooser(null);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// With more than one file chosen, each parent is remembered in turn, so the last one
			// wins.
			chooser.setMultiSelectionEnabled(true);
			if(filter != null) chooser.setFileFilter(filter);
			if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return names;
			File[] files = chooser.getSelectedFiles();
			if(files == null) return names;
			for(File f : files)
			{
				names.add(f.getPath());
				remember(f.getParentFile());
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
		return names;
	}

	// a file name to save to; the chooser shows the files that end with the suffix (where one is given)
	public static String getSaveFileName(String suffix)
	{
		try
		{
			JFileChooser chooser = createChooser(null);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			if(suffix != null && !suffix.isEmpty())
			{
				// Lowercased once so the filter ignores case: ".SGY" accepts "line1.sgy". Folders
				// are always accepted so the user can still move between them.
				final String ending = suffix.toLowerCase(Locale.ROOT);
				chooser.setFileFilter(new FileFilter()
				{
					public boolean accept(File f) {return f.isDirectory() || f.getName().toLowerCase(Locale.ROOT).endsWith(ending);}
					public String getDescription() {return ending;}
				});
			}
			// The name comes back as typed; the suffix is not appended.
			if(chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return null;
			File file = chooser.getSelectedFile();
			if(file == null) return null;
			remember(file.getParentFile());
			return file.getPath();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	// a folder; its path ends with the separator
	public static String getDirectory(String title)
	{
		try
		{
			JFileChooser chooser = createChooser(title);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return null;
			File dir = chooser.getSelectedFile();
			if(dir == null) return null;
			// The folder itself, not its parent.
			remember(dir);
			String path = dir.getPath();
			// "/data/line" becomes "/data/line/"; "C:\" already ends with the separator and stays
			// as it is.
			return path.endsWith(File.separator) ? path : path + File.separator;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected static JFileChooser createChooser(String title)
	{
		// Falls back to the chooser's default folder where lastDirectory has since been deleted.
		JFileChooser chooser = (lastDirectory != null && lastDirectory.isDirectory()) ? new JFileChooser(lastDirectory) : new JFileChooser();
		if(title != null && !title.isEmpty()) chooser.setDialogTitle(title);
		return chooser;
	}

	protected static void remember(File dir)
	{
		if(dir != null && dir.isDirectory()) lastDirectory = dir;
	}
}
