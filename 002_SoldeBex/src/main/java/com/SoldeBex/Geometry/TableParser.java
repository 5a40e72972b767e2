package com.SoldeBex.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

// Builds a geometry table (shots or receivers) from the headers of the ensembles it is handed: the headers
// of the table's name become its columns, one row per station, keyed by the first column. A station seen
// again with a value differing by more than the tolerance is a conflict.
public class TableParser
{
	/**
	 * When false, handleEnsemble adds nothing to the table.
	 */
	public boolean enabled = true;
	// marine mode: positions compare to within marineInterval
	public boolean marineMode = false;
	public double marineInterval = 1.0;
	public double tolerance = 0.5;

	protected Table_Abstract table;
	protected TableParserConflict conflicts = new TableParserConflict();
	/**
	 * Station id (the first column's header) to its row in the table. Only handleEnsemble fills
	 * it, so rows the table held before are not keys.
	 */
	protected HashMap<Integer, Integer> rows = new HashMap<Integer, Integer>();
	/**
	 * Counts traces over every ensemble handled. Each conflict carries the count at which it was
	 * found.
	 */
	protected long stamp = 0;

	public TableParser(Table_Abstract tableIn)
	{
		this(tableIn, true);
	}

	public TableParser(Table_Abstract tableIn, boolean enabledIn)
	{
		table = tableIn;
		enabled = enabledIn;
	}

	public Table_Abstract table()
	{
		return table;
	}

	public TableParserConflict conflicts()
	{
		return conflicts;
	}

	public long totalConflicts()
	{
		long total = 0;
		for (TableParserConflict.ConflictColumn c : conflicts.columns) total += c.entries.size();
		return total;
	}

	// adds the ensemble's stations to the table and notes the conflicts
	public void handleEnsemble(Ensemble ens) throws Exception
	{
		try
		{
			if (!enabled || table == null || ens == null) return;
			String tableName = table.name();
			ArrayList<EnsembleHeaderDictionary.Entry> entries = ens.dictionary().getListOfColumns(tableName);
			// Without headers under the table's name, the ensemble has no stations for this table.
			if (entries.isEmpty()) return;
			int[] columns = new int[entries.size()];
			for (int c = 0; c < columns.length; c++)
			{
				DataType type = entries.get(c).dataType;
				// Every value goes in through putDouble, so text or untyped headers get a Double
				// column.
				if (type == null || type == DataType.Text) type = DataType.Double;
				columns[c] = table.column_append(entries.get(c).columnName, type);
			}
			// Marine mode takes the larger of the two; for example, tolerance 0.5 and
			// marineInterval 1.0 allow a difference of 1.0.
			double allowed = marineMode ? Math.max(tolerance, marineInterval) : tolerance;
			for (int t = 0; t < ens.traceCount(); t++)
			{
				stamp++;
				// The first header column is the station key.
				int id = ens.trace(t).header().getInt(entries.get(0).index);
				Integer row = rows.get(id);
				if (row == null)
				{
					// A new station takes a row and all its values, the key included. These first
					// values are what later traces compare against, and they are never updated.
					row = table.row_increment();
					rows.put(id, row);
					for (int c = 0; c < columns.length; c++) table.putDouble(row, columns[c], ens.trace(t).header().getDouble(entries.get(c).index));
					continue;
				}
				// Column 0 is the key, equal by construction, so the comparison starts at 1.
				for (int c = 1; c < columns.length; c++)
				{
					double value = ens.trace(t).header().getDouble(entries.get(c).index);
					if (Math.abs(value - table.getDouble(row, columns[c])) > allowed)
					{
						// Only a conflict that addConflict records moves the span and the count.
						if (conflicts.addConflict(entries.get(c).columnName, allowed, value, row, stamp))
						{
							// the rows and columns the conflicts span
							conflicts.startRow = conflicts.entryTotal == 0 ? row : Math.min(conflicts.startRow, row);
							conflicts.endRow = Math.max(conflicts.endRow, row);
							conflicts.columnCount = conflicts.columns.size();
							conflicts.entryTotal++;
						}
					}
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// a table of the conflicts: column, row of the station, conflicting value
	public Table_Abstract createSimpleTable() throws Exception
	{
		try
		{
			// One row per conflict entry, in column order, then entry order. The columns are named
			// after the classes ConflictColumn, Integer and Double.
			Table_Memory result = new Table_Memory(table.name());
			int column = result.column_append(TableParserConflict.ConflictColumn.class.getSimpleName(), DataType.Text);
			// row and value hold column indices, not data.
			int row = result.column_append(Integer.class.getSimpleName(), DataType.Int);
			int value = result.column_append(Double.class.getSimpleName(), DataType.Double);
			for (TableParserConflict.ConflictColumn c : conflicts.columns)
			{
				for (TableParserConflict.ConflictEntry e : c.entries)
				{
					int r = result.row_increment();
					result.putString(r, column, c.name);
					result.putInt(r, row, e.index);
					result.putDouble(r, value, e.value);
				}
			}
			return result;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// writes the conflicts as comma separated lines: column, row, conflicting value, table value
	public void saveConflicts(String fileName) throws Exception
	{
		// FileWriter replaces an existing file, and no heading line is written.
		try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName)))
		{
			for (TableParserConflict.ConflictColumn c : conflicts.columns)
			{
				// A column no longer in the table gives -1. Together with a row past the table's
				// end, this writes a table value of 0.0.
				int column = table.column_exists(c.name) ? table.column_indexOfColumn(c.name) : -1;
				for (TableParserConflict.ConflictEntry e : c.entries)
				{
					double current = (column >= 0 && e.index < table.row_count()) ? table.getDouble(e.index, column) : 0.0;
					out.write(c.name + "," + e.index + "," + e.value + "," + current);
					out.newLine();
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}
}
