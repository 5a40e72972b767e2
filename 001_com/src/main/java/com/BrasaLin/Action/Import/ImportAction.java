package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Imports projects: copies each project directory of a source folder into the project folder,
 * with the offsets chosen for it. The projects are the entries of the table model, or the names
 * parameter. Parameters: destination folder (default the project path), source folder, names,
 * and whether the source directories are removed after the copy (move).
 */
public class ImportAction extends ActionBase {

	public static final String KEY_DESTINATION = "";
	public static final String KEY_SOURCE = "";
	public static final String KEY_NAMES = "";
	public static final String KEY_MOVE = "";

	/** One project to import, with its offsets. */
	public static class ImportEntry {
		public String name = "";
		public int sizeOffset = 0;
		public int moveOffset = 0;
		public int copyOffset = 0;
		public int sourceFolderOffset = 0;
		public int sourceOptionOffset = 0;
	}

	/** The projects to import, one a row (name and offsets). */
	public static class ImportTableModel extends AbstractTableModel {
		public ArrayList<ImportEntry> entries = new ArrayList<ImportEntry>();

		@Override
		public int getRowCount() { return entries.size(); }

		@Override
		public int getColumnCount() { return 6; }

		@Override
		public Object getValueAt(int row, int column) {
			ImportEntry e = entries.get(row);
			switch (column) {
				case 0: return e.name;
				case 1: return e.sizeOffset;
				case 2: return e.moveOffset;
				case 3: return e.copyOffset;
				case 4: return e.sourceFolderOffset;
				default: return e.sourceOptionOffset;
			}
		}
	}

	public ImportTableModel tableModel = null;

	public ImportAction() {
		busy = false;
		paused = false;
		limit = 512;
	}

	@Override
	public boolean execute(IProgressMonitor progress) {
		try {
			String destination = parameters.string_get(KEY_DESTINATION, SharedApplicationData.staticsProjectPath());
			String source = parameters.string_get(KEY_SOURCE, "");
			boolean move = parameters.bool_get(KEY_MOVE, false);
			ArrayList<String> names = new ArrayList<String>();
			// A table model takes precedence over the names parameter even when it is empty, and
			// an empty name list fails the run.
			if (tableModel != null) {
				for (ImportEntry e : tableModel.entries) names.add(e.name);
			} else if (parameters.stringList_exists(KEY_NAMES)) {
				names.addAll(parameters.stringList_get(KEY_NAMES));
			}
			if (destination == null || source.length() < 1 || names.isEmpty()) {
				failed = true;
				return false;
			}
			for (int i = 0; i < names.size(); i++) {
				if (cancelRequested) return false;
				String name = names.get(i);
				if (progress != null) {
					progress.setMessage_Level1(name);
					// Percent done is set before each copy, e.g. 4 names give 0, 25, 50 and 75;
					// 100 is not set here.
					progress.setPercentDone(100.0 * i / names.size());
				}
				// A failed copy marks the run failed, but the remaining projects are still copied;
				// failureReason holds the last failed name.
				if (!Tools_FileSystem.copySubdirectory(source, destination, name)) {
					failed = true;
					failureReason = name;
					continue;
				}
				// The source is removed only after its copy succeeded, so a failed copy never
				// loses a project.
				if (move) Tools_FileSystem.deletePathIfExists(new File(source, name).getPath());
			}
			// Any failed copy makes the result false.
			return !failed;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			failed = true;
			failureReason = ex.getMessage();
			return false;
		}
	}
}
