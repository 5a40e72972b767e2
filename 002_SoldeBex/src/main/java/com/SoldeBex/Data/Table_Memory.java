/*
 * Keeps a table as a list of column objects, a parallel list of their DataTypes, a row count held
 * apart from the columns, and an optional trace index per row. Every cell access checks the row
 * against rowCount and the column index against the list before handing the call to the column.
 * Writes set the modified flag, and saveBinary and readBinary clear it. Columns can be parked in
 * unused storage and taken back by column_append when both name and type match. The binary file
 * holds a header, then each column's type ordinal followed by that column's own data, then the
 * trace indices.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

// A table held in memory: named, typed columns of equal row count. Saved as one binary file
// (named after the table) in a folder.
public class Table_Memory extends Table_Abstract
{
	/**
	 * Written first and checked on read, together with fileVersion, so a file of another format or
	 * version is refused.
	 */
	protected static final int fileMagic = 92876465;
	protected static final int fileVersion = 1000;

	protected String tableName = "";
	protected int rowCount = 0;
	protected ArrayList<Column_Abstract> columns = new ArrayList<Column_Abstract>();
	/**
	 * Kept the same length and order as columns: entry i here is the type of column i. Every add,
	 * remove and clear changes both lists together.
	 */
	protected ArrayList<DataType> columnTypes = new ArrayList<DataType>();
	/**
	 * Parked columns and their types, also kept as parallel lists.
	 */
	protected ArrayList<Column_Abstract> unusedColumns = new ArrayList<Column_Abstract>();
	protected ArrayList<DataType> unusedTypes = new ArrayList<DataType>();
	/**
	 * May be shorter than rowCount. Rows beyond its end have no stored trace index, and
	 * traceHeader_getIndex gives -9999 for them.
	 */
	protected int[] traceIndices = new int[0];

	public Table_Memory()
	{
	}

	public Table_Memory(String name)
	{
		setName(name);
	}

	// reads the table of that name saved in folder
	public static Table_Memory readTable(String folder, String name) throws Exception
	{
		try
		{
			Table_Memory table = new Table_Memory(name);
			table.readBinary(folder);
			return table;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	/**
	 * Short and Int share the int column class, and FloatIBM shares the float column class.
	 * columnTypes still keeps the exact type, so a saved Short column reads back as Short. Double
	 * falls to the default branch.
	 */
	protected static Column_Abstract createColumn(String name, DataType type) throws Exception
	{
		switch (type)
		{
		case Short:
		case Int:
			return new Column_Int(name);
		case Long:
			return new Column_Long(name);
		case Float:
		case FloatIBM:
			return new Column_Float(name);
		case Bool:
			return new Column_Bool(name);
		case Text:
			return new Column_Text(name);
		default:
			return new Column_Double(name);
		}
	}

	/**
	 * Same mapping as createColumn, but without a name. readBinary uses it for columns that it
	 * then fills from the file.
	 */
	protected static Column_Abstract createEmptyColumn(DataType type)
	{
		switch (type)
		{
		case Short:
		case Int:
			return new Column_Int();
		case Long:
			return new Column_Long();
		case Float:
		case FloatIBM:
			return new Column_Float();
		case Bool:
			return new Column_Bool();
		case Text:
			return new Column_Text();
		default:
			return new Column_Double();
		}
	}

	/**
	 * Throws with the index as the message instead of letting the list throw.
	 */
	protected Column_Abstract column(int index) throws Exception
	{
		if (index < 0 || index >= columns.size()) throw new Exception(Integer.toString(index));
		return columns.get(index);
	}

	protected void checkRow(int row) throws Exception
	{
		if (row < 0 || row >= rowCount) throw new Exception(Integer.toString(row));
	}

	// --- file

	protected File tableFile(String folderName) throws Exception
	{
		// The file is named after the table, so two tables with the same name in one folder share
		// one file.
		return new File(folderName, name());
	}

	@Override
	public synchronized void saveBinary(String folderName) throws Exception
	{
		try
		{
			File file = tableFile(folderName);
			// The old file is deleted first because RandomAccessFile in "rw" mode does not
			// truncate, and a shorter table would otherwise leave old bytes after the new end.
			if (file.exists()) file.delete();
			try (RandomAccessFile raFile = new RandomAccessFile(file, "rw"))
			{
				raFile.writeInt(fileMagic);
				raFile.writeInt(fileVersion);
				raFile.writeUTF(tableName);
				raFile.writeInt(rowCount);
				raFile.writeInt(columns.size());
				for (int i = 0; i < columns.size(); i++)
				{
					// Each column is preceded by its DataType ordinal, so the order of the
					// DataType constants is part of the file format.
					raFile.writeInt(columnTypes.get(i).ordinal());
					columns.get(i).save(raFile);
				}
				raFile.writeInt(traceIndices.length);
				for (int i = 0; i < traceIndices.length; i++) raFile.writeInt(traceIndices[i]);
			}
			// modified is cleared only after the file has been written and closed without an
			// exception.
			modified = false;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	@Override
	public synchronized void readBinary(String folderName) throws Exception
	{
		try
		{
			try (RandomAccessFile raFile = new RandomAccessFile(tableFile(folderName), "r"))
			{
				// A wrong magic number or version throws, with the file path as the message,
				// before any part of the table is changed.
				if (raFile.readInt() != fileMagic) throw new Exception(tableFile(folderName).getPath());
				if (raFile.readInt() != fileVersion) throw new Exception(tableFile(folderName).getPath());
				tableName = raFile.readUTF();
				int rows = raFile.readInt();
				int columnCount = raFile.readInt();
				// Columns are replaced as they are read, and rowCount is set only after every
				// column is in.
				columns.clear();
				columnTypes.clear();
				for (int i = 0; i < columnCount; i++)
				{
					// The stored ordinal selects the DataType, which in turn selects the column
					// class through createEmptyColumn.
					DataType type = DataType.values()[raFile.readInt()];
					Column_Abstract c = createEmptyColumn(type);
					c.read(raFile);
					columns.add(c);
					columnTypes.add(type);
				}
				rowCount = rows;
				int traceCount = raFile.readInt();
				traceIndices = new int[traceCount];
				for (int i = 0; i < traceCount; i++) traceIndices[i] = raFile.readInt();
			}
			modified = false;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// --- maps

	// maps the value of the first column (the id) to its row
	@Override
	public synchronized HashMap_Integer createMapID() throws Exception
	{
		try
		{
			HashMap_Integer map = new HashMap_Integer();
			// With no columns an empty map is returned, because getInt(row, 0) would throw.
			if (columns.size() < 1) return map;
			// Reads the first column through getInt whatever its type, visiting the rows in order.
			for (int row = 0; row < rowCount; row++) map.put(getInt(row, 0), row);
			return map;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// maps each value of the first column to the value of the second column in the same row
	@Override
	public synchronized HashMap_Integer createMapTwoColumn(String firstColumn, String secondColumn) throws Exception
	{
		try
		{
			// Both names are resolved before the map is built, so an unknown name throws before
			// any row is read.
			int first = column_indexOfColumn(firstColumn);
			int second = column_indexOfColumn(secondColumn);
			HashMap_Integer map = new HashMap_Integer();
			for (int row = 0; row < rowCount; row++) map.put(getInt(row, first), getInt(row, second));
			return map;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// --- name

	@Override
	public String name() throws Exception
	{
		return tableName;
	}

	@Override
	public void setName(String newValue)
	{
		tableName = (newValue == null) ? "" : newValue;
	}

	// --- unused storage: columns put aside are taken back by column_append of the same name and type

	@Override
	public synchronized void moveColumnsToUnusedStorage()
	{
		// The columns leave the table but rowCount stays, so the rows remain with no columns until
		// column_append brings columns back.
		unusedColumns.addAll(columns);
		unusedTypes.addAll(columnTypes);
		columns.clear();
		columnTypes.clear();
	}

	@Override
	public synchronized void deleteColumnsInUnusedStorage()
	{
		unusedColumns.clear();
		unusedTypes.clear();
	}

	// --- trace index of each row

	@Override
	public synchronized int traceHeader_getIndex(int row) throws Exception
	{
		checkRow(row);
		// Rows past the end of the stored indices have none yet and give -9999, the same value
		// traceHeader_setIndex fills gaps with.
		if (row >= traceIndices.length) return -9999;
		return traceIndices[row];
	}

	@Override
	public synchronized void traceHeader_setIndex(int row, int newValue) throws Exception
	{
		checkRow(row);
		if (row >= traceIndices.length)
		{
			int oldLength = traceIndices.length;
			// Grows the array to at least rowCount and fills the new slots with -9999. Example:
			// with length 2, rowCount 5 and row 3, the array becomes length 5, slots 2 to 4 are
			// set to -9999, and then slot 3 takes the new value.
			traceIndices = java.util.Arrays.copyOf(traceIndices, Math.max(rowCount, row + 1));
			java.util.Arrays.fill(traceIndices, oldLength, traceIndices.length, -9999);
		}
		traceIndices[row] = newValue;
	}

	// --- values

	@Override
	public synchronized void putBool(int row, int index, boolean value) throws Exception
	{
		checkRow(row);
		// Only the row is checked against rowCount here. How a value is converted and stored is
		// left to the column.
		column(index).putBool(row, value);
		modified = true;
	}

	@Override
	public synchronized boolean getBool(int row, int index) throws Exception
	{
		checkRow(row);
		return column(index).getBool(row);
	}

	@Override
	public synchronized void putInt(int row, int index, int value) throws Exception
	{
		checkRow(row);
		column(index).putInt(row, value);
		modified = true;
	}

	@Override
	public synchronized int getInt(int row, int index) throws Exception
	{
		checkRow(row);
		return column(index).getInt(row);
	}

	@Override
	public synchronized void putLong(int row, int index, long value) throws Exception
	{
		checkRow(row);
		column(index).putLong(row, value);
		modified = true;
	}

	@Override
	public synchronized long getLong(int row, int index) throws Exception
	{
		checkRow(row);
		return column(index).getLong(row);
	}

	@Override
	public synchronized void putFloat(int row, int index, float value) throws Exception
	{
		checkRow(row);
		column(index).putFloat(row, value);
		modified = true;
	}

	@Override
	public synchronized float getFloat(int row, int index) throws Exception
	{
		checkRow(row);
		return column(index).getFloat(row);
	}

	@Override
	public synchronized void putDouble(int row, int index, double value) throws Exception
	{
		checkRow(row);
		column(index).putDouble(row, value);
		modified = true;
	}

	@Override
	public synchronized double getDouble(int row, int index) throws Exception
	{
		checkRow(row);
		return column(index).getDouble(row);
	}

	@Override
	public synchronized void putString(int row, int index, String value) throws Exception
	{
		checkRow(row);
		column(index).putString(row, value);
		modified = true;
	}

	@Override
	public synchronized String getString(int row, int index) throws Exception
	{
		checkRow(row);
		return column(index).getString(row);
	}

	@Override
	public synchronized String getString(int row, int index, int charactersPerLine) throws Exception
	{
		checkRow(row);
		return column(index).getString(row, charactersPerLine);
	}

	// --- columns

	@Override
	public synchronized void column_copy_double(String fromName, String toName) throws Exception
	{
		try
		{
			int from = column_indexOfColumn(fromName);
			// A missing target is created as a Double column, while an existing target keeps its
			// own type. Values pass through getDouble and putDouble, so each column decides the
			// conversion.
			int to = column_exists(toName) ? column_indexOfColumn(toName) : column_append(toName, DataType.Double);
			for (int row = 0; row < rowCount; row++) putDouble(row, to, getDouble(row, from));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	@Override
	public synchronized int column_count()
	{
		return columns.size();
	}

	@Override
	public synchronized boolean column_exists(String name) throws Exception
	{
		for (Column_Abstract c : columns)
		{
			// Names are matched case-insensitively throughout, so "Depth" and "depth" name the
			// same column.
			if (c.name().equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	// adds a column (rows set to the column's initial value); an existing column of that name is kept
	@Override
	public synchronized int column_append(String name, DataType type) throws Exception
	{
		try
		{
			for (int i = 0; i < columns.size(); i++)
			{
				// An existing name returns its index without checking the type, so that column may
				// differ from the type asked for.
				if (columns.get(i).name().equalsIgnoreCase(name)) return i;
			}
			for (int i = 0; i < unusedColumns.size(); i++)
			{
				// A parked column comes back only when both name and type match. It returns with
				// the values it had and is placed at the end of the list.
				if (unusedColumns.get(i).name().equalsIgnoreCase(name) && unusedTypes.get(i) == type)
				{
					columns.add(unusedColumns.remove(i));
					columnTypes.add(unusedTypes.remove(i));
					return columns.size() - 1;
				}
			}
			Column_Abstract c = createColumn(name, type);
			columns.add(c);
			columnTypes.add(type);
			int index = columns.size() - 1;
			if (type == DataType.Text)
			{
				for (int row = 0; row < rowCount; row++) c.putString(row, "");
			}
			else
			{
				// Every non-text column, bool included, is filled through putDouble with 0.0.
				for (int row = 0; row < rowCount; row++) c.putDouble(row, 0.0);
			}
			modified = true;
			return index;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	@Override
	public synchronized ArrayList<String> column_listOfNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Column_Abstract c : columns) names.add(c.name());
		return names;
	}

	@Override
	public synchronized String column_name(int index) throws Exception
	{
		return column(index).name();
	}

	@Override
	public synchronized DataType column_type(int index) throws Exception
	{
		// Called only for its index check.
		column(index);
		return columnTypes.get(index);
	}

	@Override
	public synchronized int column_indexOfColumn(String name) throws Exception
	{
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.get(i).name().equalsIgnoreCase(name)) return i;
		}
		throw new Exception(String.valueOf(name));
	}

	@Override
	public synchronized void column_setToValue(int columnIndex, double valueTo) throws Exception
	{
		Column_Abstract c = column(columnIndex);
		// Goes through putDouble whatever the column's type.
		for (int row = 0; row < rowCount; row++) c.putDouble(row, valueTo);
		modified = true;
	}

	@Override
	public synchronized void column_removeAll() throws Exception
	{
		columns.clear();
		columnTypes.clear();
		modified = true;
	}

	// the range of the column's values
	@Override
	public synchronized void column_range(String name, Range_Double range) throws Exception
	{
		try
		{
			int index = column_indexOfColumn(name);
			// The range is cleared first so that it reflects only this column. With zero rows it
			// stays cleared.
			range.clearRange();
			for (int row = 0; row < rowCount; row++) range.expandRange(getDouble(row, index));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// --- rows

	@Override
	public synchronized void row_countset(int val) throws Exception
	{
		int newCount = Math.max(0, val);
		// Shrinking trims traceIndices but leaves the column data as it is. When growing, rowCount
		// is raised one row at a time before each clear so that checkRow accepts the new row.
		// Example: going from 3 to 5 rows clears row 3 with rowCount 4, then row 4 with rowCount
		// 5.
		if (traceIndices.length > newCount) traceIndices = java.util.Arrays.copyOf(traceIndices, newCount);
		for (int row = rowCount; row < newCount; row++)
		{
			rowCount = row + 1;
			row_clearRowValues(row);
		}
		rowCount = newCount;
		modified = true;
	}

	@Override
	public synchronized int row_count()
	{
		return rowCount;
	}

	@Override
	public synchronized void row_delete(int row) throws Exception
	{
		checkRow(row);
		// Removes the row from every column, then shifts the later trace indices down by one so
		// they stay aligned with their rows.
		for (Column_Abstract c : columns) c.remove(row);
		if (row < traceIndices.length)
		{
			System.arraycopy(traceIndices, row + 1, traceIndices, row, traceIndices.length - row - 1);
			traceIndices = java.util.Arrays.copyOf(traceIndices, traceIndices.length - 1);
		}
		rowCount--;
		modified = true;
	}

	// sets the row's values to zero (blank text)
	@Override
	public synchronized void row_clearRowValues(int row) throws Exception
	{
		checkRow(row);
		for (int i = 0; i < columns.size(); i++)
		{
			if (columnTypes.get(i) == DataType.Text) columns.get(i).putString(row, "");
			else columns.get(i).putDouble(row, 0.0);
		}
	}

	// appends a cleared row and returns its index
	@Override
	public synchronized int row_increment() throws Exception
	{
		// rowCount grows before the clear so that checkRow accepts the new row.
		rowCount++;
		row_clearRowValues(rowCount - 1);
		modified = true;
		return rowCount - 1;
	}

	@Override
	public synchronized void row_clear(boolean columnsAlso) throws Exception
	{
		rowCount = 0;
		// Columns stay unless columnsAlso is set. column_removeAll drops them without parking them
		// in unused storage.
		traceIndices = new int[0];
		if (columnsAlso) column_removeAll();
		modified = true;
	}
}
