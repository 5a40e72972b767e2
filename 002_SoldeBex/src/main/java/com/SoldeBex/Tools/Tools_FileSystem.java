package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

// files and folders: tests, listings, creating, copying and deleting; folder paths that this class
//   hands out end with the name separator, so that a file name can be appended to them
public class Tools_FileSystem
{
	/**
	 * True only for an existing regular file; a folder, a null or an empty path gives false.
	 */
	public static boolean exists_file(String path)
	{
		if(path == null || path.isEmpty()) return false;
		File f = new File(path);
		return f.exists() && f.isFile();
	}

	/**
	 * True only for an existing folder; a file, a null or an empty path gives false.
	 */
	public static boolean exists_path(String path)
	{
		if(path == null || path.isEmpty()) return false;
		File f = new File(path);
		return f.exists() && f.isDirectory();
	}

	// the folder 'name' inside 'root', made where it is missing; its path, ending with the separator
	//   (null where it can't be made)
	public static String confirmSubDirectoryExists(String root, String name)
	{
		try
		{
			File dir = (root == null || root.isEmpty()) ? new File(name) : new File(root, name);
			// mkdirs returns false where the folder was made by someone else in the meantime, so a
			// second isDirectory check counts that as success.
			if(!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) return null;
			return withSeparator(dir.getPath());
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	// the names (or full paths) of the files in the folder, sorted
	public static ArrayList<String> files(String path, boolean fullPath)
	{
		return files(path, fullPath, false);
	}

	// recursive: the files of the sub folders too, named by their path below 'path'
	public static ArrayList<String> files(String path, boolean fullPath, boolean recursive)
	{
		ArrayList<String> result = new ArrayList<String>();
		try
		{
			// A missing folder gives an empty list, never null.
			if(!exists_path(path)) return result;
			listFiles(new File(path), "", fullPath, recursive, result);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
		return result;
	}

	// the names (or full paths, ending with the separator) of the folders in the folder, sorted
	public static ArrayList<String> subdirectories(String path, boolean fullPath)
	{
		ArrayList<String> result = new ArrayList<String>();
		try
		{
			if(!exists_path(path)) return result;
			File[] entries = new File(path).listFiles();
			// listFiles returns null where the folder can't be read.
			if(entries == null) return result;
			// Sorted by File's path order, so the result does not depend on the order the file
			// system returns.
			Arrays.sort(entries);
			for(File f : entries)
			{
				if(!f.isDirectory()) continue;
				result.add(fullPath ? withSeparator(f.getPath()) : f.getName());
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
		return result;
	}

	// the last name of the path: the file or folder that it points at
	public static String getObjectName(String path)
	{
		if(path == null) return null;
		String p = path;
		while(p.length() > 1 && (p.endsWith("/") || p.endsWith("\\"))) p = p.substring(0, p.length() - 1);
		int cut = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
		return (cut >= 0) ? p.substring(cut + 1) : p;
	}

	public static String convertToUnixFileName(String path)
	{
		if(path == null) return null;
		return path.replace('\\', '/');
	}

	public static boolean deleteFile(String path)
	{
		try
		{
			if(path == null) return false;
			File f = new File(path);
			// Only regular files are deleted; a folder is left and false is returned.
			if(!f.isFile()) return false;
			return f.delete();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	// deletes the file or the folder with all it holds
	public static boolean deletePathIfExists(String path)
	{
		try
		{
			if(path == null || path.isEmpty()) return false;
			File f = new File(path);
			if(!f.exists()) return false;
			return deleteRecursively(f);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	public static boolean copyFile(String source, String destination)
	{
		try
		{
			// An existing destination is overwritten; its folder must already exist.
			Files.copy(new File(source).toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	// copies the folder 'name' of 'sourceRoot', with all it holds, into 'destinationRoot'
	public static boolean copySubdirectory(String sourceRoot, String destinationRoot, String name)
	{
		try
		{
			File source = new File(sourceRoot, name);
			File destination = new File(destinationRoot, name);
			// A source that is neither file nor folder copies nothing and raises nothing.
			copyRecursively(source, destination);
			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	// writes a resource of the program out to a temporary file (same name ending) and returns that
	//   file, or null where there is no such resource
	public static File createTempFileFromResource(String resourceName)
	{
		try
		{
			if(resourceName == null) return null;
			// A name without a leading slash would be looked up in this class's package; the slash
			// makes it absolute.
			String name = resourceName.startsWith("/") ? resourceName : "/" + resourceName;
			try(InputStream in = Tools_FileSystem.class.getResourceAsStream(name))
			{
				if(in == null) return null;
				String objectName = getObjectName(resourceName);
				int dot = objectName.lastIndexOf('.');
				String suffix = (dot >= 0) ? objectName.substring(dot) : null;
				// A name starting with a dot keeps its whole name as the prefix.
				String prefix = (dot > 0) ? objectName.substring(0, dot) : objectName;
				while(prefix.length() < 3) prefix = prefix + "_";
				File temp = File.createTempFile(prefix, suffix);
				// The file is removed when the JVM exits normally.
				temp.deleteOnExit();
				Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return temp;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected static String withSeparator(String path)
	{
		// A path already ending in "/" gets no second separator, also where the platform separator
		// is "\".
		if(path.endsWith("/") || path.endsWith(File.separator)) return path;
		return path + File.separator;
	}

	protected static void listFiles(File dir, String relative, boolean fullPath, boolean recursive, ArrayList<String> result)
	{
		File[] entries = dir.listFiles();
		if(entries == null) return;
		Arrays.sort(entries);
		for(File f : entries)
		{
			// Files of a folder are listed before those of its sub folders.
			if(f.isFile())
			{
				result.add(fullPath ? f.getPath() : relative + f.getName());
			}
		}
		if(!recursive) return;
		for(File f : entries)
		{
			if(f.isDirectory())
			{
				// The relative prefix grows with each level, e.g. "sub" + separator + "a.txt".
				listFiles(f, relative + f.getName() + File.separator, fullPath, true, result);
			}
		}
	}

	protected static boolean deleteRecursively(File f)
	{
		// A link to a folder is deleted as a link, not followed, so nothing outside the tree is
		// removed.
		if(f.isDirectory() && !Files.isSymbolicLink(f.toPath()))
		{
			File[] entries = f.listFiles();
			if(entries != null)
			{
				// The children's results are not checked; a folder that still holds something
				// fails its own delete, and that is what is returned.
				for(File e : entries) deleteRecursively(e);
			}
		}
		return f.delete();
	}

	protected static void copyRecursively(File source, File destination) throws Exception
	{
		if(source.isDirectory())
		{
			// An existing destination folder is reused: contents are merged and files of the same
			// name overwritten.
			if(!destination.isDirectory() && !destination.mkdirs()) throw new java.io.IOException(destination.getPath());
			File[] entries = source.listFiles();
			if(entries == null) return;
			for(File e : entries) copyRecursively(e, new File(destination, e.getName()));
		}
		else if(source.isFile())
		{
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
