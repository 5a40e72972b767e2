/*
 * Runs one DirectoryExporter per project subdirectory under the statics project path, or per name
 * in selectedNames when that list is non-empty. For each name whose path exists, it strips a fixed
 * suffix, opens a RefractionContext on the base name, and writes to a subdirectory of
 * outputDirectory with that name. Exceptions are recorded and return false.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.Iterator;

public class SubdirectoryExporter extends ActionBase {
	public String outputDirectory;
	
	/**
	 * When non-empty, replaces the scanned subdirectory list; each entry is kept as is if it ends
	 * with strings[0], otherwise strings[1] is appended.
	 */
	public ArrayList<String> selectedNames;
	
	public SubdirectoryExporter() {
		busy = false;
		actionName = strings[2];
		paused = false;
		limit = 512;
	}
	
	@Override
	public boolean execute(IProgressMonitor iProgressMonitor) {
		boolean hasProjectPath = ShotExporter.getProjectPath() != null;
		try {
			String projectDir = SharedApplicationData.staticsProjectPath();
			var names = Tools_FileSystem.subdirectories(projectDir, false);
			Iterator<String> iterator = null;
			boolean proceed = false;
			boolean scanNames = true;
			if (selectedNames != null && selectedNames.size() > 0) {
				// Clearing drops the scanned names so only the selection is exported.
				names.clear();
				iterator = selectedNames.iterator();
				while (iterator.hasNext()) {
					String part = iterator.next();
					proceed = part.endsWith(strings[0]);
					if (!hasProjectPath) {
						// go straight to the export loop on the selection itself
						scanNames = false;
						break;
					}
					if (proceed) {
						names.add(part);
					} else {
						names.add(part + strings[1]);
					}
					if (!hasProjectPath) {
						break;
					}
				}
			}
			if (scanNames) {
				iterator = names.iterator();
				proceed = iterator.hasNext();
			}
			// proceed is reused as the has-next flag of whichever iterator is active.
			while (proceed) {
				String name = iterator.next();
				System.out.println(strings[3] + name);
				// No separator is inserted between projectDir and name.
				String file = projectDir + "" + name;
				boolean exists = Tools_FileSystem.exists_path(file);
				if (!hasProjectPath) {
					return exists;
				}
				if (exists) {
					String baseName = name;
					// Removes the suffix by length, e.g. a 12-character name with a 4-character
					// suffix keeps its first 8 characters.
					if (name.endsWith(strings[1])) {
						int baseLength = name.length() - strings[1].length();
						baseName = name.substring(0, baseLength);
					}
					var refractionContext = new RefractionContext(baseName, true);
					// A new exporter and context per directory keep each export's state separate;
					// useFilter is off so every shot in that project is exported.
					var javaSeisViewer = new DirectoryExporter();
					javaSeisViewer.refraction = refractionContext;
					javaSeisViewer.useFilter = false;
					// The subdirectory for the output is made to exist first, and its path becomes
					// the exporter's output path.
					javaSeisViewer.outputPath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, baseName);
					javaSeisViewer.run(iProgressMonitor);
				}
				if (!hasProjectPath) {
					return true;
				}
				proceed = iterator.hasNext();
			}
			return true;
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return false;
		}
	}
	
	private static final String[] strings;
	static {
		// decode the string table
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 6;
		int position = -1;
		int key = 62;
		boolean secondPart = false;
		// Same chunked XOR decoding as in ShotExporter, with its own key, salts and chunk lengths.
		while (encodedLength > 0) {
			position++;
			char[] chunk = encoded.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chunk.length; i++) {
				int salt;
				switch (i % 7) {
				case 0:
					salt = 119;
					break;
				case 1:
					salt = 100;
					break;
				case 2:
					salt = 2;
					break;
				case 3:
					salt = 80;
					break;
				case 4:
					salt = 89;
					break;
				case 5:
					salt = 116;
					break;
				default:
					salt = 59;
					break;
				}
				chunk[i] = (char) (chunk[i] ^ (key ^ salt));
			}
			decoded[count++] = new String(chunk).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 26;
			position = -1;
			key = 55;
			secondPart = true;
		}
		strings = decoded;
	}
}
