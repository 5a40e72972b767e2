/*
 * Shows one shot's row of the project shot table as a two-column grid of column names and values,
 * and writes the user's edits back. loadShot finds the shot's row through the context's shot map
 * and copies every column's name and text into three parallel lists, which the inner model reads
 * and setValueAt updates. commitSelection parses each edited text by its column's type, stores it
 * in the table and updates that column in the database, so loadShot must run first.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The shot table's values of one shot, one column of the table a row, editable.
 * commitSelection() writes the edited values back into the table and the database.
 */
public class ShotTablePanel extends JPanel
{
	protected Table_Abstract shotTable;
	/**
	 * Stays -1 until a shot is loaded, and commitSelection writes nothing while it is negative.
	 */
	protected int row = -1;
	/**
	 * Parallel lists that share one index per column: name, current text, and whether the user
	 * changed it since the last load or commit.
	 */
	protected ArrayList<String> names = new ArrayList<String>();
	protected ArrayList<String> values = new ArrayList<String>();
	protected ArrayList<Boolean> edited = new ArrayList<Boolean>();
	protected ShotModel model = new ShotModel();
	protected JTable table = new JTable(model);

	public ShotTablePanel()
	{
		super(new BorderLayout());
		this.add(new JScrollPane(table), BorderLayout.CENTER);
	}

	// shows the values of the shot with the given number
	public void loadShot(int shot)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			HashMap_Integer map = context.getShotMap();
			this.shotTable = context.shotTable();
			this.row = map.get(shot);
			names.clear();
			values.clear();
			edited.clear();
			for (int c = 0; c < shotTable.column_count(); c++)
			{
				names.add(shotTable.column_name(c));
				values.add(shotTable.getString(row, c));
				edited.add(false);
			}
			model.fireTableDataChanged();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// writes the edited values of the shot
	public void commitSelection()
	{
		try
		{
			// Ends an edit still open in a cell, so its text reaches setValueAt and is flagged
			// before the loop reads the lists.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			if ((shotTable == null) || (row < 0)) return;
			DatabaseConnection db = RefractionContext.getInstance().getDatabase();
			for (int i = 0; i < names.size(); i++)
			{
				if (!edited.get(i)) continue;
				int c = shotTable.column_indexOfColumn(names.get(i));
				String text = values.get(i).trim();
				DataType type = shotTable.column_type(c);
				// Parses the trimmed text by the column's type, e.g. " 12 " in an Int column
				// becomes 12. A parse failure ends the loop in the catch, which leaves later
				// edited columns unwritten.
				if (type == DataType.Double) shotTable.putDouble(row, c, Double.parseDouble(text));
				else if (type == DataType.Float) shotTable.putFloat(row, c, Float.parseFloat(text));
				else if (type == DataType.Int) shotTable.putInt(row, c, Integer.parseInt(text));
				else if (type == DataType.Long) shotTable.putLong(row, c, Long.parseLong(text));
				else if (type == DataType.Bool) shotTable.putBool(row, c, Boolean.parseBoolean(text));
				else shotTable.putString(row, c, text);
				db.updateColumn(shotTable, names.get(i));
				// Cleared only after the database update, so a column that failed stays flagged
				// for the next commit.
				edited.set(i, false);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected class ShotModel extends AbstractTableModel
	{
		@Override
		public int getRowCount() {return names.size();}

		@Override
		public int getColumnCount() {return 2;}

		@Override
		public String getColumnName(int column) {return "";}

		@Override
		public Object getValueAt(int r, int c) {return (c == 0) ? names.get(r) : values.get(r);}

		@Override
		public boolean isCellEditable(int r, int c) {return c == 1;}

		@Override
		public void setValueAt(Object value, int r, int c)
		{
			if (c != 1) return;
			// A null value is stored as an empty string.
			values.set(r, (value == null) ? "" : value.toString());
			edited.set(r, true);
		}
	}
}
