/*
 * Holds a table of per-trace header values in memory and saves the whole table as one binary file
 * at path/name. Columns are kept in four parallel lists indexed by column. Each column holds
 * either a double array or a string list, never both. Appending a table or an ensemble grows the
 * row count, and appended traces record their row in sourceIndex. The populate methods then build
 * traces from rows chosen by key, range or index list. fillEnsembleHeaders and mergeHeaderValue
 * use sourceIndex to move header values between traces and their rows. Errors are reported to
 * ExceptionMonitor, and most methods then rethrow them.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

// The trace table of a project: one row per trace, a column per trace header, rows addressed by long.
// Held in memory and kept in one file (named after the table) in the table's folder. Rows are appended
// ensemble by ensemble; ensembles are filled from selected rows (trace.sourceIndex keeps the row).
public class TraceTable_Huge implements ITraceTable
{
	/**
	 * Written first on save and checked first on read; a mismatch makes readHeaderFile throw with
	 * the file path as message.
	 */
	protected static final int fileMagic = 92876466;

	protected String path;
	protected String name;
	/**
	 * Logical row count; double arrays may be longer than this (spare capacity), so loops are
	 * bounded by rows, not by array length.
	 */
	protected long rows = 0;
	/**
	 * names, types, values and texts are parallel: entry c of each describes column c, and a
	 * column has either a double array (values) or a string list (texts), the other being null.
	 */
	protected ArrayList<String> names = new ArrayList<String>();
	protected ArrayList<DataType> types = new ArrayList<DataType>();
	protected ArrayList<double[]> values = new ArrayList<double[]>();
	protected ArrayList<ArrayList<String>> texts = new ArrayList<ArrayList<String>>();
	/**
	 * Saved, read back and reported by sectionRowCount; storage itself is not split by it.
	 */
	protected int sectionRows = 1000000;
	protected boolean loadKilledTraces = true;
	/**
	 * Set by createAppender and seekToEnd, cleared by finishedAppending.
	 */
	protected boolean appending = false;

	public TraceTable_Huge(String pathIn, String nameIn)
	{
		// Null path or name become "", so file() never receives null.
		path = (pathIn == null) ? "" : pathIn;
		name = (nameIn == null) ? "" : nameIn;
		try
		{
			// A read failure here is reported, not thrown, so the object may keep whatever was
			// read before the failure.
			if (file().isFile()) readHeaderFile();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// a new table with a column for every header of table nameIn in the ensemble's dictionary;
	// sectionPower: a section holds 10^sectionPower rows
	public TraceTable_Huge(String pathIn, String nameIn, Ensemble template, int sectionPower) throws Exception
	{
		path = (pathIn == null) ? "" : pathIn;
		name = (nameIn == null) ? "" : nameIn;
		setSectionPower(sectionPower);
		try
		{
			// column_append skips names already present (compared ignoring case), so duplicate
			// dictionary entries give one column.
			for (EnsembleHeaderDictionary.Entry e : template.dictionary().getListOfColumns(name)) column_append(e.columnName, e.dataType);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// a new table with the columns of the source table
	public TraceTable_Huge(String pathIn, String nameIn, Table_Abstract source, int sectionPower) throws Exception
	{
		path = (pathIn == null) ? "" : pathIn;
		name = (nameIn == null) ? "" : nameIn;
		setSectionPower(sectionPower);
		try
		{
			for (int c = 0; c < source.column_count(); c++) column_append(source.column_name(c), source.column_type(c));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	protected void setSectionPower(int power)
	{
		// Example: power 6 gives 1,000,000 rows; power 2 is raised to 3 and gives 1,000; power 9
		// gives 10^9, capped at 100,000,000.
		sectionRows = (int)Math.min(100000000L, Math.max(1000L, (long)Math.pow(10.0, Math.max(3, power))));
	}

	protected File file()
	{
		return new File(path, name);
	}

	@Override
	public String path()
	{
		return path;
	}

	// --- appending

	// starts appending rows (to the rows read from the file, if any)
	public void createAppender() throws Exception
	{
		// Reads the file only while no rows are held, so rows already appended in memory are not
		// replaced by the file's contents.
		if (file().isFile() && rows == 0) readHeaderFile();
		appending = true;
	}

	public void seekToEnd()
	{
		// Rows are always appended after the last one, so nothing needs to move here.
		appending = true;
	}

	@Override
	public void finishedAppending(Logger log) throws Exception
	{
		appending = false;
		// Writes the whole table, values included, not only a header.
		saveHeaderFile(log);
	}

	@Override
	public void saveCurrentSection() throws Exception
	{
		// Same file write as finishedAppending, but without logging and leaving appending set.
		saveHeaderFile(null);
	}

	@Override
	public int sectionRowCount()
	{
		return sectionRows;
	}

	// --- file

	@Override
	public synchronized void readHeaderFile() throws Exception
	{
		// Layout: int magic, long row count, int section rows, int column count, then column by
		// column a UTF name, an int type ordinal and one value per row (UTF strings for Text,
		// doubles otherwise).
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file()))))
		{
			if (in.readInt() != fileMagic) throw new Exception(file().getPath());
			rows = in.readLong();
			sectionRows = in.readInt();
			int columns = in.readInt();
			// The lists are cleared only after the magic and counts were read, so a file with the
			// wrong magic leaves the current columns untouched.
			names.clear();
			types.clear();
			values.clear();
			texts.clear();
			for (int c = 0; c < columns; c++)
			{
				String columnName = in.readUTF();
				// Types are stored by enum ordinal, so reordering the DataType constants changes
				// the meaning of saved files.
				DataType type = DataType.values()[in.readInt()];
				names.add(columnName);
				types.add(type);
				if (type == DataType.Text)
				{
					ArrayList<String> list = new ArrayList<String>();
					for (long r = 0; r < rows; r++) list.add(in.readUTF());
					texts.add(list);
					values.add(null);
				}
				else
				{
					// Capacity is at least 16, so the first addRows calls on a small table fit
					// without copying.
					double[] v = new double[(int)Math.max(16, rows)];
					for (int r = 0; r < rows; r++) v[r] = in.readDouble();
					values.add(v);
					texts.add(null);
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	@Override
	public synchronized void saveHeaderFile(Logger log) throws Exception
	{
		try
		{
			File f = file();
			// Creates missing folders before the write.
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			// FileOutputStream truncates the file; every save rewrites the whole table.
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f))))
			{
				out.writeInt(fileMagic);
				out.writeLong(rows);
				out.writeInt(sectionRows);
				out.writeInt(names.size());
				for (int c = 0; c < names.size(); c++)
				{
					out.writeUTF(names.get(c));
					out.writeInt(types.get(c).ordinal());
					if (types.get(c) == DataType.Text)
					{
						// Each text list holds exactly rows entries, because column_append and
						// addRows add one "" per row.
						for (String s : texts.get(c)) out.writeUTF(s);
					}
					else
					{
						double[] v = values.get(c);
						// Only the first rows values are written; spare capacity is dropped and
						// rebuilt on read.
						for (int r = 0; r < rows; r++) out.writeDouble(v[r]);
					}
				}
			}
			// Logged after try-with-resources has closed and flushed the stream.
			if (log != null) log.info(f.getPath());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// --- columns

	@Override
	public int column_count()
	{
		return names.size();
	}

	@Override
	public boolean column_exists(String columnName)
	{
		return column_indexOfColumn(columnName) >= 0;
	}

	// the column's index, -1 where there is none
	@Override
	public int column_indexOfColumn(String columnName)
	{
		for (int c = 0; c < names.size(); c++)
		{
			// Case-insensitive and first match wins: "offset" finds a column named "OFFSET".
			if (names.get(c).equalsIgnoreCase(columnName)) return c;
		}
		return -1;
	}

	@Override
	public DataType column_type(int column)
	{
		return types.get(column);
	}

	@Override
	public String column_name(int column)
	{
		return names.get(column);
	}

	@Override
	public synchronized int column_append(String columnName, DataType dataType) throws Exception
	{
		int index = column_indexOfColumn(columnName);
		// An existing column is returned as is; its type stays even if dataType differs.
		if (index >= 0) return index;
		// OutOfMemoryError is an Error, not an Exception, so the catch (Exception) blocks of
		// callers let it pass.
		if (needToExpandTableMemory(dataType)) throw new OutOfMemoryError(columnName);
		names.add(columnName);
		// A null type makes a Double column.
		DataType type = (dataType == null) ? DataType.Double : dataType;
		types.add(type);
		if (type == DataType.Text)
		{
			ArrayList<String> list = new ArrayList<String>();
			// The new text column gets "" for every existing row, keeping its length equal to
			// rows.
			for (long r = 0; r < rows; r++) list.add("");
			texts.add(list);
			values.add(null);
		}
		else
		{
			// Existing rows of a new numeric column read as 0.0, the array default.
			values.add(new double[(int)Math.max(16, rows)]);
			texts.add(null);
		}
		return names.size() - 1;
	}

	@Override
	public ArrayList<String> columns()
	{
		// A copy, so callers cannot change the column names.
		return new ArrayList<String>(names);
	}

	// the columns whose name starts with part
	@Override
	public ArrayList<String> columns(String part)
	{
		ArrayList<String> list = new ArrayList<String>();
		// Prefix match ignoring case; a null part matches every column.
		String p = (part == null) ? "" : part.toUpperCase();
		for (String n : names)
		{
			if (n.toUpperCase().startsWith(p)) list.add(n);
		}
		return list;
	}

	// whether a column of that type would not fit in the free memory
	@Override
	public boolean needToExpandTableMemory(DataType type)
	{
		Runtime rt = Runtime.getRuntime();
		long free = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
		// The estimate is 8 bytes per row. Example: 100,000,000 rows need 800,000,000 bytes, which
		// fits when 3 GB of the maximum heap are unused.
		return rows * 8L > free;
	}

	// --- rows

	@Override
	public long rowCount()
	{
		return rows;
	}

	@Override
	public synchronized void addRows(long count)
	{
		// A negative count adds no rows.
		long newRows = rows + Math.max(0, count);
		for (int c = 0; c < names.size(); c++)
		{
			if (types.get(c) == DataType.Text)
			{
				for (long r = rows; r < newRows; r++) texts.get(c).add("");
			}
			else if (values.get(c).length < newRows)
			{
				// Grows by half at least: length 16 and newRows 20 give max(20, 24) = 24. 3L keeps
				// the product in long arithmetic.
				values.set(c, java.util.Arrays.copyOf(values.get(c), (int)Math.max(newRows, values.get(c).length * 3L / 2)));
			}
		}
		// Set last, so every column already has room when the new rows become addressable.
		rows = newRows;
	}

	protected void check(long row, int column) throws Exception
	{
		if (row < 0 || row >= rows || column < 0 || column >= names.size()) throw new Exception(row + ":" + column);
	}

	protected double get(long row, int column) throws Exception
	{
		check(row, column);
		if (types.get(column) == DataType.Text)
		{
			// Text is parsed after trimming: "12.5 " reads as 12.5, "abc" as 0.0.
			try {return Double.parseDouble(texts.get(column).get((int)row).trim());} catch (NumberFormatException ex) {return 0.0;}
		}
		return values.get(column)[(int)row];
	}

	protected void put(long row, int column, double value) throws Exception
	{
		check(row, column);
		// Numbers go into text columns as Double.toString, so 3 is stored as "3.0".
		if (types.get(column) == DataType.Text) texts.get(column).set((int)row, Double.toString(value));
		else values.get(column)[(int)row] = value;
	}

	@Override
	public String getString(long row, int column)
	{
		try
		{
			check(row, column);
			if (types.get(column) == DataType.Text) return texts.get(column).get((int)row);
			DataType t = types.get(column);
			double v = values.get(column)[(int)row];
			// Integer-like types print rounded: 2.6 in an Int column gives "3"; other types give
			// Double.toString.
			if (t == DataType.Int || t == DataType.Short || t == DataType.Long || t == DataType.Bool) return Long.toString(Math.round(v));
			return Double.toString(v);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); return "";}
	}

	@Override
	public int getInt(long row, int column) throws Exception {return (int)Math.round(get(row, column));}

	@Override
	public float getFloat(long row, int column) throws Exception {return (float)get(row, column);}

	@Override
	public long getLong(long row, int column) throws Exception {return Math.round(get(row, column));}

	@Override
	public void putInt(long row, int column, int val) throws Exception {put(row, column, val);}

	@Override
	public void putFloat(long row, int column, float val) throws Exception {put(row, column, val);}

	@Override
	public void putLong(long row, int column, long val) throws Exception {put(row, column, val);}

	@Override
	public boolean getFlag(long row, int column, int flagValue) throws Exception
	{
		// Bit test: value 5 with flag 4 gives true, with flag 2 false.
		return (getInt(row, column) & flagValue) != 0;
	}

	@Override
	public void setFlag(long row, int column, int flagValue, boolean val) throws Exception
	{
		int v = getInt(row, column);
		// Example: v 5, flag 4, val false stores 1; val true with flag 2 stores 7.
		putInt(row, column, val ? (v | flagValue) : (v & ~flagValue));
	}

	@Override
	public boolean toggleFlag(long row, int column, int flagValue) throws Exception
	{
		boolean now = !getFlag(row, column, flagValue);
		setFlag(row, column, flagValue, now);
		return now;
	}

	@Override
	public void setColumnValue(int column, float val)
	{
		try
		{
			// The first failing put stops the loop; rows written before it keep the new value.
			for (long r = 0; r < rows; r++) put(r, column, val);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// copies source into target where target holds no valid value (-9999 or below); where the source has none
	// either, target gets newVal
	@Override
	public void copyColumnFloat_JustInvalid(String target, String source, float newVal)
	{
		try
		{
			// A target created here starts at 0.0, which counts as valid, so its rows are left at
			// 0.
			int t = column_append(target, DataType.Float);
			int s = column_indexOfColumn(source);
			for (long r = 0; r < rows; r++)
			{
				// -9998.5 splits -9999 from larger values. Example: target -9999 and source 12
				// store 12; target -9999 and source -9999 store newVal; target 5 is kept.
				if (get(r, t) > -9998.5) continue;
				double v = (s >= 0) ? get(r, s) : newVal;
				put(r, t, (v > -9998.5) ? v : newVal);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void copyColumnFloat_All(String target, String source)
	{
		try
		{
			int t = column_append(target, DataType.Float);
			int s = column_indexOfColumn(source);
			// Without a source column the target, possibly just created, is left as it is.
			if (s < 0) return;
			// The float cast rounds each value to float precision before it is stored.
			for (long r = 0; r < rows; r++) put(r, t, (float)get(r, s));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void setLoadKilledTraces(boolean val)
	{
		loadKilledTraces = val;
	}

	// --- tables and ensembles

	// appends the source table's rows, matching the columns by name
	@Override
	public synchronized void appendTable(Table_Abstract source) throws Exception
	{
		try
		{
			int[] map = new int[source.column_count()];
			// map[c] is this table's column for source column c; columns already present are
			// reused by name.
			for (int c = 0; c < map.length; c++) map[c] = column_append(source.column_name(c), source.column_type(c));
			// The source rows land after the current last row, from index first on.
			long first = rows;
			addRows(source.row_count());
			for (int r = 0; r < source.row_count(); r++)
			{
				for (int c = 0; c < map.length; c++)
				{
					// Text targets take the source string directly, so it is not converted through
					// a double.
					if (types.get(map[c]) == DataType.Text) texts.get(map[c]).set((int)(first + r), source.getString(r, c));
					else put(first + r, map[c], source.getDouble(r, c));
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// appends a row per trace with the trace's headers of this table; returns the number of rows appended
	@Override
	public synchronized int appendEnsemble(Ensemble ens) throws Exception
	{
		try
		{
			int[] header = new int[names.size()];
			// A negative index marks a column the ensemble has no header for; those cells keep 0.0
			// or "".
			for (int c = 0; c < header.length; c++) header[c] = ens.dictionary().getEntryIndex_ReturnInvalid(name, names.get(c));
			long first = rows;
			addRows(ens.traceCount());
			for (int t = 0; t < ens.traceCount(); t++)
			{
				EnsembleTrace trace = ens.trace(t);
				for (int c = 0; c < header.length; c++)
				{
					if (header[c] >= 0) put(first + t, c, trace.header().getDouble(header[c]));
				}
				// Records the row so that mergeHeaderValue and fillEnsembleHeaders can find it
				// later.
				trace.sourceIndex = (int)(first + t);
			}
			return ens.traceCount();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// writes the ensemble's header column back to the rows its traces came from
	@Override
	public synchronized void mergeHeaderValue(Ensemble ens, String columnName)
	{
		try
		{
			int index = ens.dictionary().getEntryIndex(name, columnName);
			// Creates the column with the dictionary's preferred type where it is missing.
			int column = column_append(columnName, ens.dictionary().getPreferredType(name, columnName));
			for (int t = 0; t < ens.traceCount(); t++)
			{
				EnsembleTrace trace = ens.trace(t);
				// Traces whose sourceIndex lies outside the table are skipped.
				if (trace.sourceIndex >= 0 && trace.sourceIndex < rows) put(trace.sourceIndex, column, trace.header().getDouble(index));
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected int[] prepareHeaders(Ensemble out) throws Exception
	{
		int[] header = new int[names.size()];
		for (int c = 0; c < header.length; c++)
		{
			// Trace headers are written as doubles, so text columns are registered as Double.
			// Their values come through get, where unparseable text gives 0.0.
			DataType type = (types.get(c) == DataType.Text) ? DataType.Double : types.get(c);
			// header[c] is the trace header row that receives column c.
			header[c] = out.dictionary().addEntry(name, names.get(c), type);
		}
		return header;
	}

	protected void fillTrace(EnsembleTrace trace, long row, int[] header) throws Exception
	{
		for (int c = 0; c < header.length; c++) trace.header().putDouble(header[c], get(row, c));
		// Records the row, so header changes can later be merged back into it.
		trace.sourceIndex = (int)row;
	}

	protected void addRow(Ensemble out, long row, int[] header) throws Exception
	{
		// Rows outside the table are skipped, so row lists may hold invalid indices.
		if (row < 0 || row >= rows) return;
		// Every populate method calls prepareHeaders before addRow, so the dictionary already
		// holds this table's entries when addTrace sizes the new header.
		fillTrace(out.addTrace(), row, header);
	}

	// fills the headers of the ensemble's traces from their rows
	@Override
	public synchronized void fillEnsembleHeaders(Ensemble out) throws Exception
	{
		try
		{
			int[] header = prepareHeaders(out);
			for (int t = 0; t < out.traceCount(); t++)
			{
				EnsembleTrace trace = out.trace(t);
				if (trace.sourceIndex >= 0 && trace.sourceIndex < rows) fillTrace(trace, trace.sourceIndex, header);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	@Override
	public void populateEnsembleUsingTraceIndex(Ensemble out) throws Exception
	{
		fillEnsembleHeaders(out);
	}

	// the rows whose sortKey equals ensembleId and whose sortId lies in [firstOffset, lastOffset]
	// (traceCMPId, where not negative, must equal sortId)
	@Override
	public synchronized void populateEnsemble(Ensemble out, String sortKey, int ensembleId, int traceCMPId, String sortId, int firstOffset, int lastOffset) throws Exception
	{
		try
		{
			int[] header = prepareHeaders(out);
			int key = column_indexOfColumn(sortKey);
			int id = column_indexOfColumn(sortId);
			// Without the key column no trace is added, but prepareHeaders has already added the
			// dictionary entries.
			if (key < 0) return;
			for (long r = 0; r < rows; r++)
			{
				if (getInt(r, key) != ensembleId) continue;
				// Without a sortId column, every row whose key matches is taken.
				if (id >= 0)
				{
					int v = getInt(r, id);
					if (traceCMPId >= 0 && v != traceCMPId) continue;
					// Example: ensembleId 100, traceCMPId -1, offsets 0 to 500. A row with key 100
					// and id 250 is added; one with id 600 is skipped. With traceCMPId 7, only
					// rows with id 7 are taken.
					if (traceCMPId < 0 && (v < firstOffset || v > lastOffset)) continue;
				}
				addRow(out, r, header);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// the rows whose sortKey lies in [first, last]
	@Override
	public synchronized void populateEnsemble(Ensemble out, String sortKey, int first, int last) throws Exception
	{
		try
		{
			int[] header = prepareHeaders(out);
			int key = column_indexOfColumn(sortKey);
			if (key < 0) return;
			for (long r = 0; r < rows; r++)
			{
				int v = getInt(r, key);
				// Both ends are included: first 10 and last 12 take the keys 10, 11 and 12.
				if (v >= first && v <= last) addRow(out, r, header);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// the rows whose sortKey is one of the values
	public synchronized void populateEnsemble(Ensemble out, String sortKey, List<Integer> keys) throws Exception
	{
		try
		{
			int[] header = prepareHeaders(out);
			int key = column_indexOfColumn(sortKey);
			if (key < 0 || keys == null) return;
			// A set gives constant-time lookups; repeated keys do not add a row twice.
			java.util.HashSet<Integer> set = new java.util.HashSet<Integer>(keys);
			for (long r = 0; r < rows; r++)
			{
				if (set.contains(getInt(r, key))) addRow(out, r, header);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// count rows from rowStartIndex on
	@Override
	public synchronized void populateEnsemble(Ensemble out, long rowStartIndex, int count) throws Exception
	{
		try
		{
			int[] header = prepareHeaders(out);
			// Clipped at the table end: 100 rows, start 90 and count 20 take rows 90 to 99.
			for (long r = rowStartIndex; r < Math.min(rows, rowStartIndex + count); r++) addRow(out, r, header);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// the rows listed (the first count of them)
	@Override
	public synchronized void populateEnsemble(Ensemble out, long[] rowIndices, int count) throws Exception
	{
		try
		{
			int[] header = prepareHeaders(out);
			// At most count rows and never more than the array holds.
			for (int i = 0; i < Math.min(count, rowIndices.length); i++) addRow(out, rowIndices[i], header);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	@Override
	public synchronized void populateEnsemble(Ensemble out, Column_Long rowIndex, int count) throws Exception
	{
		try
		{
			int[] header = prepareHeaders(out);
			for (int i = 0; i < count; i++) addRow(out, rowIndex.getLong(i), header);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// count rows from rowStartIndex on into the table (columns added by name)
	@Override
	public synchronized void populateTable(Table_Abstract out, long rowStartIndex, int count) throws Exception
	{
		try
		{
			int[] map = new int[names.size()];
			// map[c] is the output column that receives column c.
			for (int c = 0; c < map.length; c++) map[c] = out.column_append(names.get(c), types.get(c));
			for (long r = rowStartIndex; r < Math.min(rows, rowStartIndex + count); r++)
			{
				// The new row's index in out, used for every column of this row.
				int row = out.row_increment();
				for (int c = 0; c < map.length; c++)
				{
					if (types.get(c) == DataType.Text) out.putString(row, map[c], texts.get(c).get((int)r));
					else out.putDouble(row, map[c], get(r, c));
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}
}
