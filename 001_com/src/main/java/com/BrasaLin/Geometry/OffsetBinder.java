package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Binds receiver numbers to the rows of a receiver table: the receivers are indexed by their key
 * column; with a group column in both tables, a receiver binds only to a shot group whose related
 * (file header) rows share its group value. The result table lists the receivers indexed
 * (key, row, group).
 */
public class OffsetBinder
{
	/** Column names: receiver key and group (receiver table), group (related table). */
	public static String keyColumnName = "";
	/**
	 * Group matching needs both group column names present, one in each table. Otherwise a
	 * receiver binds by key alone.
	 */
	public static String groupColumnName = "";
	public static String relatedGroupColumnName = "";

	/**
	 * Read again by bind, so both tables must stay unchanged while the binder is in use.
	 */
	protected Table_Abstract receiverTable;
	protected Table_Abstract relatedTable;
	protected HashMap_Integers<String> names;
	protected Table_Abstract resultTable = new Table_Memory();
	protected HashMap_Integers<ArrayList<Integer>> rowsByKey = new HashMap_Integers<ArrayList<Integer>>();
	protected int keyColumn = -1;
	protected int groupColumn = -1;
	protected int relatedGroupColumn = -1;
	protected boolean valid = false;
	protected String errorMessage = "";

	public OffsetBinder(Table_Abstract receiverTable, Table_Abstract relatedTable, HashMap_Integers<String> names)
	{
		this.receiverTable = receiverTable;
		this.relatedTable = relatedTable;
		this.names = names;
		try
		{
			// The result columns are appended before any check. An invalid binder still has key,
			// row and group columns, with no rows.
			int keyOut = resultTable.column_append("key", DataType.Int);
			int rowOut = resultTable.column_append("row", DataType.Int);
			int groupOut = resultTable.column_append("group", DataType.Int);
			if (receiverTable == null || !receiverTable.column_exists(keyColumnName))
			{
				// Holds the missing column name. valid stays false, so callers must check isValid
				// before using the result.
				errorMessage = keyColumnName;
				return;
			}
			keyColumn = receiverTable.column_indexOfColumn(keyColumnName);
			// Both group indexes are set together or not at all. groupColumn stays -1 when either
			// column is absent.
			if (receiverTable.column_exists(groupColumnName) && relatedTable != null && relatedTable.column_exists(relatedGroupColumnName))
			{
				groupColumn = receiverTable.column_indexOfColumn(groupColumnName);
				relatedGroupColumn = relatedTable.column_indexOfColumn(relatedGroupColumnName);
			}
			for (int r = 0; r < receiverTable.row_count(); r++)
			{
				int key = receiverTable.getInt(r, keyColumn);
				// Duplicate keys are all kept, in receiver table order.
				ArrayList<Integer> rows = rowsByKey.get(key);
				if (rows == null)
				{
					rows = new ArrayList<Integer>();
					rowsByKey.put(rows, key);
				}
				rows.add(r);
				int out = resultTable.row_increment();
				resultTable.putInt(out, keyOut, key);
				resultTable.putInt(out, rowOut, r);
				// Group is written as 0 when no group column is in use.
				resultTable.putInt(out, groupOut, groupColumn >= 0 ? receiverTable.getInt(r, groupColumn) : 0);
			}
			valid = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); errorMessage = ex.toString();}
	}

	public boolean isValid() { return valid; }

	public String getErrorMessage() { return errorMessage; }

	public Table_Abstract getResultTable() { return resultTable; }

	/**
	 * @param relatedRows	Rows of the related table of the shot group.
	 * @param receiver		Receiver number.
	 * @return The receiver table row of the receiver, -1 if none binds.
	 */
	public int bind(ArrayList<Integer> relatedRows, int receiver)
	{
		try
		{
			ArrayList<Integer> rows = rowsByKey.get(receiver);
			if (rows == null || rows.isEmpty()) return -1;
			// Without group matching, the first row of the key wins. Later rows with that key are
			// never returned.
			if (groupColumn < 0 || relatedRows == null) return rows.get(0);
			// Returns the first receiver row, in table order, whose group equals the group of any
			// of the related rows.
			for (int row : rows)
			{
				int group = receiverTable.getInt(row, groupColumn);
				for (int related : relatedRows)
					if (relatedTable.getInt(related, relatedGroupColumn) == group) return row;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		// Reached when no row matches, and also after an exception.
		return -1;
	}
}
