package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

/**
 * The column layout of a fixed-width ASCII file (SPS and the like). Each entry names a column, its type and
 * the 1-based character range that it takes on a line, and for the geometry the trace header byte it is
 * written to. As a table model it is the list of entries that AsciiEditor edits (Name, [Type,] Start, End);
 * it is saved to and loaded from a text file, one entry a line, and it reads text lines into a
 * Table_Abstract, one row a line.
 */
public class AsciiLoader extends AbstractTableModel
{
	/** One column of the ASCII file */
	public static class ColumnSpec
	{
		public String name = "";
		public DataType dataType = DataType.Double;
		public int start = 0;				// first character, 1-based (0: not set)
		public int end = 0;					// last character, 1-based (0: not set)
		public int value = 1;				// trace header byte the column is written to
		public boolean enabled = true;
		public boolean option = false;
		public boolean hidden = false;
		public int index = -1;				// column of the bound table, -1 when not bound

		/**
		 * The index is not copied, so a copy stays unbound until prepareTable or setTable runs.
		 */
		public ColumnSpec copy()
		{
			ColumnSpec c = new ColumnSpec();
			c.name = name;
			c.dataType = dataType;
			c.start = start;
			c.end = end;
			c.value = value;
			c.enabled = enabled;
			c.option = option;
			c.hidden = hidden;
			return c;
		}

		public boolean hasRange()
		{
			// For example, 5..5 is one character, and a start of 0 means no range.
			return start >= 1 && end >= start;
		}
	}

	public boolean typed = false;
	public int selectedRow = -1;
	public boolean modified = false;

	protected ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();
	protected ArrayList<ColumnSpec> savedColumns = new ArrayList<ColumnSpec>();
	protected GenericObjectListener listener = new GenericObjectListener();
	protected Table_Abstract table = null;

	private static int[] sharedState;
	public static int[] getSharedState() { return sharedState; }

	public GenericObjectListener getListener() { return listener; }
	public ArrayList<ColumnSpec> getColumns() { return columns; }

	// ------------------------------------------------------------------------
	// Table model: one row an entry
	// ------------------------------------------------------------------------

	@Override
	public int getRowCount()
	{
		return columns.size();
	}

	@Override
	public int getColumnCount()
	{
		// An untyped layout hides the Type column.
		return typed ? 4 : 3;
	}

	@Override
	public String getColumnName(int column)
	{
		return "";
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		try
		{
			ColumnSpec spec = columns.get(row);
			// Without the Type column, view columns 1 and 2 are shifted to Start and End.
			if (!typed && column > 0)
				column++;
			switch (column)
			{
			case 0: return spec.name;
			case 1: return spec.dataType.Description;
			case 2: return Integer.valueOf(spec.start);
			default: return Integer.valueOf(spec.end);
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			ColumnSpec spec = columns.get(row);
			String text = value == null ? "" : value.toString().trim();
			if (!typed && column > 0)
				column++;
			switch (column)
			{
			case 0:
				spec.name = text;
				break;
			case 1:
				DataType type = DataType.typeFromDescription(text);
				if (type != null)
					spec.dataType = type;
				break;
			case 2:
				// A negative number becomes 0 (not set). Text that does not parse leaves the entry
				// unchanged and skips changed().
				spec.start = Math.max(Integer.parseInt(text), 0);
				break;
			default:
				spec.end = Math.max(Integer.parseInt(text), 0);
				break;
			}
			// Only edits made through the table broadcast. The other edits just set modified.
			changed();
		}
		catch (NumberFormatException e) {}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	// ------------------------------------------------------------------------
	// Editing the entries
	// ------------------------------------------------------------------------

	public void addEntry()
	{
		ColumnSpec spec = new ColumnSpec();
		if (!typed)
			spec.dataType = DataType.Double;
		columns.add(spec);
		selectedRow = columns.size() - 1;
		modified = true;
	}

	public void deleteEntry(int row)
	{
		if (row < 0 || row >= columns.size())
			return;
		columns.remove(row);
		// This keeps the selection within the list, and an empty list gives -1.
		selectedRow = Math.min(selectedRow, columns.size() - 1);
		modified = true;
	}

	public void deleteAllEntries()
	{
		columns.clear();
		selectedRow = -1;
		modified = true;
	}

	/** clears the character ranges, keeping the entries */
	public void clearEntries()
	{
		for (ColumnSpec spec : columns)
		{
			spec.start = 0;
			spec.end = 0;
		}
		modified = true;
	}

	/** removes the entries that have no character range */
	public void removeEntries()
	{
		// The loop runs backwards so that a removal does not shift the entries still to be
		// visited.
		for (int i = columns.size() - 1; i >= 0; i--)
		{
			if (!columns.get(i).hasRange())
				columns.remove(i);
		}
		selectedRow = Math.min(selectedRow, columns.size() - 1);
		modified = true;
	}

	/** sorts the entries by their first character */
	public void sortEntries()
	{
		Collections.sort(columns, new Comparator<ColumnSpec>()
		{
			@Override
			public int compare(ColumnSpec a, ColumnSpec b)
			{
				// Collections.sort is stable, so entries with the same start keep their order, and
				// unset entries (0) come first.
				return Integer.compare(a.start, b.start);
			}
		});
		modified = true;
	}

	/** goes back to the entries as last loaded or saved */
	public void resetEntries()
	{
		columns.clear();
		// Entries are copied, so later edits do not change the saved ones.
		for (ColumnSpec spec : savedColumns)
			columns.add(spec.copy());
		selectedRow = Math.min(selectedRow, columns.size() - 1);
		modified = false;
	}

	// ------------------------------------------------------------------------
	// Standard layouts of the SPS files: a point file (sources, receivers) and the relation file
	// (Last); Default is SPS revision 2.1, Alternate the original revision 0
	// ------------------------------------------------------------------------

	/** point record, SPS 2.1: line, point, index, code, static, depth, datum, uphole, water depth, x, y, z, day, time */
	public void applyDefault()
	{
		// Ranges are 1-based and inclusive. Character 1, the record identifier, is not read.
		applyLayout(new int[][] {{2, 11}, {12, 21}, {24, 24}, {25, 26}, {27, 30}, {31, 34}, {35, 38}, {39, 40},
			{41, 46}, {47, 55}, {56, 65}, {66, 71}, {72, 74}, {75, 80}});
	}

	/** relation record, SPS 2.1: tape, record, increment, instrument, source line, point, index,
	 *  from channel, to channel, channel increment, receiver line, from receiver, to receiver, receiver index */
	public void applyDefaultLast()
	{
		applyLayout(new int[][] {{2, 7}, {8, 15}, {16, 16}, {17, 17}, {18, 27}, {28, 37}, {38, 38}, {39, 43},
			{44, 48}, {49, 49}, {50, 59}, {60, 69}, {70, 79}, {80, 80}});
	}

	/** point record, SPS revision 0 (same fields as applyDefault) */
	public void applyAlternate()
	{
		applyLayout(new int[][] {{2, 17}, {18, 25}, {26, 26}, {27, 28}, {29, 32}, {33, 36}, {37, 40}, {41, 42},
			{43, 46}, {47, 55}, {56, 65}, {66, 71}, {72, 74}, {75, 80}});
	}

	/** relation record, SPS revision 0 (same fields as applyDefaultLast) */
	public void applyAlternateLast()
	{
		applyLayout(new int[][] {{2, 7}, {8, 11}, {12, 12}, {13, 13}, {14, 29}, {30, 37}, {38, 38}, {39, 42},
			{43, 46}, {47, 47}, {48, 63}, {64, 71}, {72, 79}, {80, 80}});
	}

	/** replaces the entries by one a character range, in order */
	protected void applyLayout(int[][] ranges)
	{
		// The new entries have empty names and are Double, enabled and mapped to header byte 1.
		columns.clear();
		for (int[] range : ranges)
		{
			ColumnSpec spec = new ColumnSpec();
			spec.start = range[0];
			spec.end = range[1];
			columns.add(spec);
		}
		selectedRow = -1;
		modified = true;
	}

	public void setEntryRange(int row, int start, int end)
	{
		if (row < 0 || row >= columns.size())
			return;
		ColumnSpec spec = columns.get(row);
		// A reversed range is swapped, so (20, 11) becomes 11..20.
		spec.start = Math.min(start, end);
		spec.end = Math.max(start, end);
		selectedRow = row;
		modified = true;
	}

	protected void changed()
	{
		modified = true;
		listener.broadcast(this, null);
	}

	// ------------------------------------------------------------------------
	// File: one entry a line, its fields separated by tabs
	// ------------------------------------------------------------------------

	public void load(String path) throws Exception
	{
		// If reading fails partway, the entries read so far stay, and the saved entries are left
		// unchanged.
		columns.clear();
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.trim().isEmpty())
					continue;
				// The -1 limit keeps trailing empty fields, so field positions hold. Missing
				// fields keep their defaults.
				String[] parts = line.split("\t", -1);
				ColumnSpec spec = new ColumnSpec();
				spec.name = parts[0];
				if (parts.length > 1)
				{
					DataType type = DataType.typeFromDescription(parts[1]);
					if (type != null)
						spec.dataType = type;
				}
				// A start, end or value that is not an integer throws out of load.
				if (parts.length > 2) spec.start = Integer.parseInt(parts[2].trim());
				if (parts.length > 3) spec.end = Integer.parseInt(parts[3].trim());
				if (parts.length > 4) spec.value = Integer.parseInt(parts[4].trim());
				// parseBoolean gives true only for "true", in any case.
				if (parts.length > 5) spec.enabled = Boolean.parseBoolean(parts[5].trim());
				if (parts.length > 6) spec.option = Boolean.parseBoolean(parts[6].trim());
				if (parts.length > 7) spec.hidden = Boolean.parseBoolean(parts[7].trim());
				columns.add(spec);
			}
		}
		finally
		{
			reader.close();
		}
		keepSaved();
		selectedRow = -1;
		modified = false;
	}

	public void save(String path) throws Exception
	{
		// A null or empty path does nothing and leaves modified as it was.
		if (path == null || path.isEmpty())
			return;
		PrintWriter writer = new PrintWriter(new FileWriter(path));
		try
		{
			for (ColumnSpec spec : columns)
			{
				// Fields are written in the order load reads them, so a tab inside a name would
				// shift them on reload.
				writer.println(spec.name + "\t" + spec.dataType.Description + "\t" + spec.start + "\t" + spec.end
						+ "\t" + spec.value + "\t" + spec.enabled + "\t" + spec.option + "\t" + spec.hidden);
			}
		}
		finally
		{
			writer.close();
		}
		// resetEntries goes back to this point.
		keepSaved();
		modified = false;
	}

	protected void keepSaved()
	{
		savedColumns.clear();
		for (ColumnSpec spec : columns)
			savedColumns.add(spec.copy());
	}

	// ------------------------------------------------------------------------
	// Reading lines into a table
	// ------------------------------------------------------------------------

	/** adds a column to the table for each entry that has a range; false when there is none */
	public boolean prepareTable(Table_Abstract target) throws Exception
	{
		int count = 0;
		for (ColumnSpec spec : columns)
		{
			// Every index is reset first, so entries without a range end up unbound.
			spec.index = -1;
			if (!spec.hasRange())
				continue;
			DataType type = typed ? spec.dataType : DataType.Double;
			// An existing column is reused and keeps its own type.
			if (target.column_exists(spec.name))
				spec.index = target.column_indexOfColumn(spec.name);
			else
				spec.index = target.column_append(spec.name, type);
			count++;
		}
		table = target;
		return count > 0;
	}

	/** binds the entries to the columns of the same name in the table (-1 for the ones not enabled or not there) */
	public void setTable(Table_Abstract target) throws Exception
	{
		table = target;
		for (ColumnSpec spec : columns)
		{
			spec.index = -1;
			// Unlike prepareTable, this leaves disabled entries unbound.
			if (target != null && spec.enabled && target.column_exists(spec.name))
				spec.index = target.column_indexOfColumn(spec.name);
		}
	}

	/** adds a row to the table, read from the line; a number that does not read takes nullValue */
	public void appendRow(Table_Abstract target, String line, int nullValue) throws Exception
	{
		int row = target.row_increment();
		for (ColumnSpec spec : columns)
		{
			if (spec.index < 0 || !spec.hasRange())
				continue;
			String text = "";
			// A start past the end of the line gives empty text, which sets numbers to nullValue.
			// The end is clipped to the line length.
			if (spec.start <= line.length())
				text = line.substring(spec.start - 1, Math.min(spec.end, line.length())).trim();
			// The type comes from the table column, not from the entry.
			DataType type = target.column_type(spec.index);
			try
			{
				switch (type)
				{
				case Text:
					target.putString(row, spec.index, text);
					break;
				case Int:
				case Short:
				case Long:
					// Text is parsed as a double and rounded, so "12.6" reads as 13 and "1e3"
					// reads as 1000.
					target.putInt(row, spec.index, (int) Math.round(Double.parseDouble(text)));
					break;
				case Bool:
					// "1" or "true" in any case reads as true, and anything else as false.
					target.putBool(row, spec.index, text.equals("1") || Boolean.parseBoolean(text));
					break;
				case Float:
				case FloatIBM:
					target.putFloat(row, spec.index, Float.parseFloat(text));
					break;
				default:
					target.putDouble(row, spec.index, Double.parseDouble(text));
					break;
				}
			}
			catch (NumberFormatException e)
			{
				// nullValue is written as a double whatever the column type. Text columns never
				// reach this line.
				target.putDouble(row, spec.index, nullValue);
			}
		}
	}
}
