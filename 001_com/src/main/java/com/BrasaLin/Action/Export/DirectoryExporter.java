package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.File;

/**
 * Exports the shot and receiver tables of a refraction project as CSV files into a directory.
 * With the filter, only the rows whose location (columns xColumn, yColumn) lies inside the
 * selection polygon are written.
 */
public class DirectoryExporter extends ActionBase {

	/** The project to export; the current project when null. */
	public RefractionContext refraction = null;
	/** Directory of the files (outputPath, or outputDirectory when outputPath is null). */
	public String outputPath = null;
	public String outputDirectory = null;
	public boolean filterEnabled = false;
	public boolean useFilter = false;
	public PolygonPaintable filter = null;
	/** Location columns used by the filter. */
	public String xColumn = "";
	public String yColumn = "";
	/** File names of the tables in the directory. */
	public String shotFileName = "shots.csv";
	public String receiverFileName = "receivers.csv";

	public DirectoryExporter() {
		busy = false;
		paused = false;
		limit = 512;
	}

	@Override
	public boolean execute(IProgressMonitor progress) {
		// Either flag turns the filter on, and useFilter is never reset, so it stays on for later
		// runs.
		useFilter = useFilter || filterEnabled;
		return run(progress);
	}

	/** Writes the tables. */
	public boolean run(IProgressMonitor progress) {
		try {
			RefractionContext context = refraction != null ? refraction : RefractionContext.getInstance();
			String directory = outputPath != null ? outputPath : outputDirectory;
			// Without a project or a directory nothing is written.
			if (context == null || directory == null) {
				failed = true;
				return false;
			}
			// mkdirs also creates missing parent directories.
			if (!Tools_FileSystem.exists_path(directory)) new File(directory).mkdirs();
			if (progress != null) progress.setPercentDone(0.0);
			export(context.shotTable(), new File(directory, shotFileName).getPath());
			if (progress != null) progress.setPercentDone(50.0);
			// Cancel is checked only between the two tables, so the shot file can exist without
			// the receiver file.
			if (cancelRequested) return false;
			export(context.receiverTable(), new File(directory, receiverFileName).getPath());
			if (progress != null) progress.setPercentDone(100.0);
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			failed = true;
			failureReason = ex.getMessage();
			return false;
		}
	}

	protected void export(Table_Abstract table, String fileName) throws Exception {
		if (table == null) return;
		int xIndex = table.column_indexOfColumn(xColumn);
		int yIndex = table.column_indexOfColumn(yColumn);
		// Without the filter, a polygon or either location column, the whole table is written.
		if (!useFilter || filter == null || xIndex < 0 || yIndex < 0) {
			table.exportCSV(fileName);
			return;
		}
		Table_Abstract selected = new Table_Memory();
		selected.setName(table.name());
		// Same column names and types, so the filtered CSV has the header of the full table.
		for (int c = 0; c < table.column_count(); c++) selected.column_append(table.column_name(c), table.column_type(c));
		for (int r = 0; r < table.row_count(); r++) {
			if (!filter.contains(table.getDouble(r, xIndex), table.getDouble(r, yIndex))) continue;
			int row = selected.row_increment();
			// Every value is copied through its string form.
			for (int c = 0; c < table.column_count(); c++) selected.putString(row, c, table.getString(r, c, 8));
		}
		selected.exportCSV(fileName);
	}
}
