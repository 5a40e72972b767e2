package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

/**
 * Locations of the application's installation.
 */
public class AppPaths
{
	/**
	 * @return The folder that holds the application's classes or jar (the installation folder),
	 *         or the working directory if it can't be found.
	 */
	public static String getAppPath()
	{
		try
		{
			File location = new File(AppPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// A jar location is a file, so its folder is taken; a classes directory is used as it
			// is.
			File folder = location.isFile() ? location.getParentFile() : location;
			if (folder != null) return folder.getAbsolutePath();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// Also reached when the location has no parent folder.
		return System.getProperty("user.dir");
	}
}
