/*
 * Exports per-project geometry tables and a summary of their row counts to files under outputPath.
 * execute() builds the summary table, then calls openProject() for each subdirectory of the
 * statics project path. openProject() picks a database connection for that project and hands it to
 * exportProjectTables(). exportProjectTables() adds one summary row, exports each non-empty table
 * and ends with exportTraceTable(). exportTraceTable() joins good traces with shot and receiver
 * coordinates taken from the current RefractionContext. The summary file is written only after
 * every project directory has been visited.
 */
package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;

import java.io.File;

/**
 * Action whose name, table-name prefixes and limit are set by the constructor; the summary table
 * and its column indices are rebuilt by each execute() call.
 */
public class GeometryExporter extends ActionBase
{
	/**
	 * Prefix for every exported file; it is joined to the project name and file suffix by plain
	 * string concatenation, with no separator inserted.
	 */
	public String outputPath;

	/**
	 * Prefixes used by exportProjectTables() to build table names; baseName-based names also get
	 * suffix appended, while the recName and traceName names do not.
	 */
	protected String baseName;
	protected String recName;
	protected String traceName;
	protected String suffix;

	/**
	 * Null until execute() runs; exportProjectTables() writes row counts only when this is set.
	 */
	protected Table_Abstract summaryTable;
	protected int projectColumn, shotRowsColumn, recRowsColumn, traceRowsColumn;
	protected int shotGeomColumn, recGeomColumn;

	// Global switch read by the export loops; toggled by execute() after a failure.
	private static boolean suspended;
	/**
	 * Filled once in the static initializer; code elsewhere reads it only by fixed index.
	 */
	private static final String[] STRINGS;

	static {
		// Every slot is prefilled, so a slot the decoding calls never reach holds an empty string
		// rather than null.
		String[] strings = new String[59];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		setSuspended(false);
		// The second call starts at the index the first call returned, so the pieces from both
		// calls sit next to each other in the array.
		count = decodeStrings("", 11, 112, strings, count);
		decodeStrings("", 7, 26, strings, count);
		STRINGS = strings;
	}

	// Splits a length-prefixed chunk into pieces and stores each decoded piece.
	private static int decodeStrings(String data, int firstLength, int seed, String[] out, int count) {
		int length = firstLength;
		int pos = 0;
		while (data.length() > 0) {
			out[count++] = decodeString(data.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * XORs each char with seed combined with a key value chosen by its position modulo 7, then
	 * interns the result so equal pieces share one String instance.
	 */
	private static String decodeString(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			chars[k] = (char) (chars[k] ^ (seed ^ keyAt(k % 7)));
		}
		return new String(chars).intern();
	}

	/**
	 * Called only with values from 0 to 6, so the default branch serves index 6.
	 */
	private static int keyAt(int index) {
		switch (index) {
			case 0:
				return 99;
			case 1:
				return 31;
			case 2:
				return 56;
			case 3:
				return 47;
			case 4:
				return 49;
			case 5:
				return 8;
			default:
				return 93;
		}
	}

	public static void setSuspended(boolean value) { suspended = value; }

	public static boolean isSuspended() { return suspended; }

	/**
	 * Returns the opposite of isSuspended(); exportTraceTable() reads it once at entry.
	 */
	public static boolean isActive() {
		if (isSuspended() == false ) return true;
		return false;
	}

	/**
	 * The RefractionContext counter is raised only when the suspended flag is already set as the
	 * instance is created; execute() reads that counter in its failure path.
	 */
	public GeometryExporter() {
		boolean countInstance = isSuspended();
		outputPath = "";
		this.baseName = STRINGS[38];
		recName = STRINGS[28];
		traceName = STRINGS[22];
		suffix = STRINGS[6];
		actionName = STRINGS[41];
		limit = 1024;
		if (countInstance) {
			int counter = RefractionContext.getCounter();
			counter++;
			RefractionContext.setCounter(counter);
		}
	}

	@Override
	protected void onParametersLoaded() {
	}

	/**
	 * Adds at most one summary row per call. Any exception stops the remaining exports, including
	 * the trace export, and is passed to ExceptionMonitor instead of reaching the caller.
	 */
	public void exportProjectTables(String runPath, String projectName, DatabaseConnection dbConnection, IProgressMonitor progressMonitor) {
		try {
			Table_Abstract shotTable = dbConnection.loadTable(STRINGS[42], STRINGS[19], Pecos.NO_ROW_LIMIT);
			Table_Abstract recTable = dbConnection.loadTable(STRINGS[9], STRINGS[29], Pecos.NO_ROW_LIMIT);
			// Sentinel for no summary table; each putInt below is guarded by row >= 0, so nothing
			// is written to the summary when summaryTable is null.
			int row = -9999;
			if (summaryTable != null ) {
				row = summaryTable.row_increment();
				summaryTable.putString(row, projectColumn, projectName);
			}
			String exportPath = runPath + "";
			try {
				if (progressMonitor != null ) {
					progressMonitor.setMessage_Level2(STRINGS[52]);
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			// Each of the two loaded tables goes through prepareTable before it is saved under a
			// new name.
			RefractionUtil.prepareTable(recTable);
			dbConnection.saveTable(recTable, STRINGS[39]);
			RefractionUtil.prepareTable(shotTable);
			dbConnection.saveTable(shotTable, STRINGS[34]);
			// One table-name variable is reused for five load, count and export rounds, each with
			// its own name and file suffix.
			String nshotName = baseName + STRINGS[3] + suffix;
			Table_Abstract nshotTable = dbConnection.loadTable(STRINGS[56], nshotName, Pecos.NO_ROW_LIMIT);
			try {
				if (row >= 0 ) {
					summaryTable.putInt(row, shotRowsColumn, nshotTable.row_count());
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			try {
				// An empty table still records 0 in the summary, but no file is written for it.
				if (nshotTable.row_count() > 0 ) {
					nshotTable.exportColumn(exportPath + projectName + STRINGS[11]);
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			nshotName = recName + STRINGS[20];
			nshotTable = dbConnection.loadTable(STRINGS[56], nshotName, Pecos.NO_ROW_LIMIT);
			try {
				if (row >= 0 ) {
					summaryTable.putInt(row, recRowsColumn, nshotTable.row_count());
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			try {
				if (nshotTable.row_count() > 0 ) {
					nshotTable.exportColumn(exportPath + projectName + STRINGS[32]);
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			nshotName = traceName + STRINGS[14];
			nshotTable = dbConnection.loadTable(STRINGS[56], nshotName, Pecos.NO_ROW_LIMIT);
			try {
				if (row >= 0 ) {
					summaryTable.putInt(row, traceRowsColumn, nshotTable.row_count());
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			try {
				if (nshotTable.row_count() > 0 ) {
					nshotTable.exportColumn(exportPath + projectName + STRINGS[13]);
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			// The last two geometry loads pass a different first argument to loadTable than the
			// three loads before them.
			nshotName = baseName + STRINGS[43] + suffix;
			nshotTable = dbConnection.loadTable(STRINGS[26], nshotName, Pecos.NO_ROW_LIMIT);
			try {
				if (row >= 0 ) {
					summaryTable.putInt(row, shotGeomColumn, nshotTable.row_count());
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			try {
				if (nshotTable.row_count() > 0 ) {
					nshotTable.exportColumn(exportPath + projectName + STRINGS[27]);
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			nshotName = recName + STRINGS[45];
			nshotTable = dbConnection.loadTable(STRINGS[26], nshotName, Pecos.NO_ROW_LIMIT);
			try {
				if (row >= 0 ) {
					summaryTable.putInt(row, recGeomColumn, nshotTable.row_count());
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			try {
				if (nshotTable.row_count() > 0 ) {
					nshotTable.exportColumn(exportPath + projectName + STRINGS[24]);
				}
			}
			catch (Exception ex) {
				throw ex;
			}
			// Runs only if every earlier load and export succeeded, since any exception jumps to
			// the catch below.
			exportTraceTable(exportPath, projectName);
		}
		catch (Exception ex2) {
			ExceptionMonitor.add(ex2);
		}
	}

	/**
	 * Skips one reserved project name. The connection already held by RefractionContext is reused
	 * only when its project name matches case-insensitively and the exporter was not suspended on
	 * entry. Otherwise the project's parameter file is read to find the table-store name and a new
	 * store is opened. progressMonitor is used here without a null check, so callers must supply
	 * one.
	 */
	protected void openProject(IProgressMonitor progressMonitor, String projectName) {
		boolean suspendedAtStart = isSuspended();
		try {
			if (projectName.equalsIgnoreCase(STRINGS[8]) ) {
				return;
			}
			progressMonitor.setMessage_Level1(STRINGS[10] + projectName);
			progressMonitor.setMessage_Level2(STRINGS[18]);
			System.out.println(STRINGS[2] + projectName);
			String currentProjectName = RefractionContext.getCurrent().getProjectName();
			DatabaseConnection connection = null;
			boolean useCurrent = false;
			if (currentProjectName.equalsIgnoreCase(projectName) ) {
				connection = RefractionContext.getCurrent().getConnection();
				useCurrent = !suspendedAtStart;
			}
			if (!useCurrent ) {
				final String projectsPath = SharedApplicationData.staticsProjectPath();
				final String projectPath = projectsPath + "" + projectName;
				final String projectFile = projectPath + "" + STRINGS[12];
				ParameterTree parameterTree = new ParameterTree();
				parameterTree.read(projectFile);
				final String tablestoreName = parameterTree.string_get(STRINGS[50], STRINGS[23]);
				final String jdbcPath = projectPath + "" + STRINGS[55];
				final String sqlitePath = jdbcPath + "" + tablestoreName;
				final String sqliteAddress = sqlitePath + "" + STRINGS[15];
				connection = JdbcTools.createDefaultTableStore(false, sqliteAddress);
			}
			// Each project that reaches this call adds one summary row.
			this.exportProjectTables(this.outputPath, projectName, connection, progressMonitor);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Builds an eight-column in-memory table holding one row per good trace, with the shot ID,
	 * channel, offset and the shot and receiver coordinates found through ID maps. It reads the
	 * current RefractionContext tables, not those of projectName. Exceptions are discarded without
	 * being reported.
	 */
	protected void exportTraceTable(String exportPath, String projectName) {
		boolean active = isActive();
		try {
			final Table_Memory traceTable = new Table_Memory();
			final int s_IDColumn = traceTable.column_append(STRINGS[17], DataType.Int);
			final int channelColumn = traceTable.column_append(STRINGS[1], DataType.Int);
			final int goodColumn = traceTable.column_append(STRINGS[4], DataType.Bool);
			final int s_offColumn = traceTable.column_append(STRINGS[35], DataType.Int);
			final int s_eastColumn = traceTable.column_append(STRINGS[5], DataType.Double);
			final int s_northColumn = traceTable.column_append(STRINGS[37], DataType.Double);
			final int r_eastColumn = traceTable.column_append(STRINGS[21], DataType.Double);
			final int r_northColumn = traceTable.column_append(STRINGS[47], DataType.Double);
			final Table_Abstract shotTable = RefractionContext.getCurrent().getShotTable();
			final HashMap_Integer shotIDMap = shotTable.createMapID();
			final int shotID_shotColumn = shotTable.column_indexOfColumn(STRINGS[25]);
			final int shotEastColumn = shotTable.column_indexOfColumn(STRINGS[36]);
			final int shotNorthColumn = shotTable.column_indexOfColumn(STRINGS[54]);
			final Table_Abstract recTable = RefractionContext.getCurrent().getRecTable();
			final HashMap_Integer recIDMap = recTable.createMapID();
			final int recEastColumn = recTable.column_indexOfColumn(STRINGS[40]);
			final int recNorthColumn = recTable.column_indexOfColumn(STRINGS[31]);
			final ITraceTable traceTable2 = RefractionContext.getCurrent().getTraceTable();
			final int trace_shotColumn = traceTable2.column_indexOfColumn(STRINGS[7]);
			final int trace_recColumn = traceTable2.column_indexOfColumn(STRINGS[53]);
			final int trace_channelColumn = traceTable2.column_indexOfColumn(STRINGS[57]);
			final int trace_goodColumn = traceTable2.column_indexOfColumn(STRINGS[44]);
			final int s_offsetColumn = traceTable2.column_indexOfColumn(STRINGS[48]);
			// traceRow matches the output row count, because exactly one row is appended per good
			// trace.
			int traceRow = 0;
			long traceIndex = 0L;
			int ntrace;
			while (true) {
				if (traceIndex < traceTable2.rowCount()) {
					final int goodTrace = traceTable2.getInt(traceIndex, trace_goodColumn);
					if (!active) {
						ntrace = goodTrace;
						break;
					}
					// Only a good flag equal to 1 keeps a trace; any other value is skipped.
					if (goodTrace == 1) {
						traceTable.row_increment();
						final int traceShotID = traceTable2.getInt(traceIndex, trace_shotColumn);
						final int traceRecID = traceTable2.getInt(traceIndex, trace_recColumn);
						final int traceChannel = traceTable2.getInt(traceIndex, trace_channelColumn);
						final int traceOffset = traceTable2.getInt(traceIndex, s_offsetColumn);
						// Maps the trace's shot ID to a row of the shot table; receiver IDs are
						// mapped the same way below.
						final int shotRow = shotIDMap.get(traceShotID);
						final int s_sID = shotTable.getInt(shotRow, shotID_shotColumn);
						final double s_Easting = shotTable.getDouble(shotRow, shotEastColumn);
						final double s_Northing = shotTable.getDouble(shotRow, shotNorthColumn);
						final int recRow = recIDMap.get(traceRecID);
						final double r_Easting = recTable.getDouble(recRow, recEastColumn);
						final double r_Northing = recTable.getDouble(recRow, recNorthColumn);
						traceTable.putInt(traceRow, s_IDColumn, s_sID);
						traceTable.putInt(traceRow, channelColumn, traceChannel);
						traceTable.putBool(traceRow, goodColumn, true);
						traceTable.putInt(traceRow, s_offColumn, traceOffset);
						traceTable.putDouble(traceRow, s_eastColumn, s_Easting);
						traceTable.putDouble(traceRow, s_northColumn, s_Northing);
						traceTable.putDouble(traceRow, r_eastColumn, r_Easting);
						traceTable.putDouble(traceRow, r_northColumn, r_Northing);
						++traceRow;
					}
					traceIndex += 1L;
					continue;
				}
				// Number of traces kept; 0 means no trace file is written.
				ntrace = traceTable.row_count();
				break;
			}
			try {
				if (ntrace > 0) {
					traceTable.exportColumn(exportPath + projectName + STRINGS[58]);
				}
			}
			catch (Exception ex2) {
				throw ex2;
			}
		}
		catch (Exception ex3) {}
	}

	/**
	 * Creates a fresh summary table with six columns and visits each subdirectory of the project
	 * path in listing order. The summary is exported only when the loop finishes without an
	 * exception. If the path is not a readable directory, listFiles returns null, and the
	 * resulting exception is handled by the catch block.
	 */
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		boolean suspendedAtStart = isSuspended();
		try {
			this.summaryTable = new Table_Memory();
			this.projectColumn = this.summaryTable.column_append(STRINGS[30], DataType.Text);
			this.shotRowsColumn = this.summaryTable.column_append(STRINGS[51], DataType.Int);
			this.recRowsColumn = this.summaryTable.column_append(STRINGS[16], DataType.Int);
			this.traceRowsColumn = this.summaryTable.column_append(STRINGS[46], DataType.Int);
			this.shotGeomColumn = this.summaryTable.column_append(STRINGS[33], DataType.Int);
			this.recGeomColumn = this.summaryTable.column_append(STRINGS[49], DataType.Int);
			final String path = SharedApplicationData.staticsProjectPath();
			final File dir = new File(path);
			final File[] files = dir.listFiles();
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isDirectory()) {
					final String projectName = files[i].getName();
					this.openProject(progressMonitor, projectName);
				}
				if (this.cancelRequested) {
					// Pushes the index past any real file count so the loop ends after this pass,
					// once cancellation has been requested.
					i = 10000000;
				}
				if (suspendedAtStart) {
					break;
				}
			}
			final String summaryName = this.outputPath + "" + STRINGS[0];
			this.summaryTable.exportColumn(summaryName);
			return true;
		}
		catch (Exception ex2) {
			// Records the exception and its message and marks the action as failed, so the summary
			// file is not written.
			try {
				ExceptionMonitor.add(ex2);
				this.failureReason = ex2.getMessage();
				this.failed = true;
				if (RefractionContext.getCounter() == 0) {
					return false;
				}
			}
			catch (Exception ex3) {
				throw ex3;
			}
			setSuspended(!suspendedAtStart);
			return false;
		}
	}
}
