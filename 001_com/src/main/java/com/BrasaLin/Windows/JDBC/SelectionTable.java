package com.BrasaLin.Windows.JDBC;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The rows that TableSelectionDialog offers for choosing, and their table model. The model shows the rows
 * newest first: its first row is the last of the list (the dialog turns the chosen row back into the index
 * of the list).
 */
public class SelectionTable
{
	/** one row: its text values, one a column */
	public static class Row
	{
		public ArrayList<String> values = new ArrayList<String>();

		public Row(ArrayList<String> values)
		{
			// A Row built with null starts with an empty list.
			if (values != null)
				this.values = values;
		}
	}

	public static class Model extends AbstractTableModel
	{
		protected ArrayList<String> columnNames;
		protected ArrayList<Row> rows;

		public Model(ArrayList<String> columnNames, ArrayList<Row> rows)
		{
			this.columnNames = columnNames == null ? new ArrayList<String>() : columnNames;
			// The given lists are kept, not copied, so later changes to them show in the model.
			this.rows = rows == null ? new ArrayList<Row>() : rows;
		}

		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return columnNames.size();
		}

		@Override
		public String getColumnName(int column)
		{
			return columnNames.get(column);
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			// Newest first: view row 0 is the last list entry; with 5 rows, view row 1 is list
			// index 3.
			Row r = rows.get(rows.size() - 1 - row);
			// Rows shorter than the header show empty cells instead of throwing.
			return column < r.values.size() ? r.values.get(column) : "";
		}
	}
}
