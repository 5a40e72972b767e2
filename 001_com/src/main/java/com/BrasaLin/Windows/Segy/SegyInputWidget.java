/*
 * Edits the trace header entries of a Segy_Dictionary in a seven-column table that reads the
 * dictionary's entry list on every call, so the table always shows the dictionary's current state.
 * The dictionary's listener controller and the buttons trigger a full table refresh after each
 * change. The file widget picks the file to open, and the save button writes to that same path.
 * Cell edits are parsed per column, and bad numbers are dropped without a message.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The trace header entries of a SEG-Y dictionary: which table column each one fills, from which byte of the
 * trace header, as which type and how it is modified, with the value that the test trace header gives. The
 * dictionary is opened from and saved to its file; when editable, the entries can be changed, the default
 * ones added and the chosen one removed.
 */
public class SegyInputWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	protected Segy segy;
	protected Segy_Dictionary dictionary;
	protected boolean editable;
	protected FileChooserWidget fileWidget;
	protected JButton saveButton;
	protected JButton defaultsButton;
	protected JButton removeButton;
	protected EntryTableModel model = new EntryTableModel();
	protected JTable table = new JTable(model);

	/** the entries of the dictionary as rows: table, name, byte (from 1), type, modification, value, test value */
	protected class EntryTableModel extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			// The row count is read live, so each entry change needs a fire call on the model to
			// redraw.
			return dictionary.entries().size();
		}

		@Override
		public int getColumnCount()
		{
			return 7;
		}

		@Override
		public String getColumnName(int column)
		{
			return "";
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// Nothing is editable in read-only mode, and column 6 is never editable because it is
			// computed from the test trace header.
			return editable && column < 6;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			Segy_Dictionary.Entry e = dictionary.entries().get(row);
			switch (column)
			{
			case 0: return e.table;
			case 1: return e.name;
			// The stored index counts from 0 but is shown counting from 1, so index 0 shows as
			// byte 1.
			case 2: return Integer.valueOf(e.index + 1);
			case 3: return e.type.Description;
			case 4: return e.modification.Description;
			case 5: return Double.valueOf(e.value);
			default: return Double.valueOf(dictionary.testValue(e));
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			try
			{
				Segy_Dictionary.Entry e = dictionary.entries().get(row);
				// A null value becomes an empty string, so text columns are cleared rather than
				// failing.
				String text = value == null ? "" : value.toString().trim();
				switch (column)
				{
				case 0: e.table = text; break;
				case 1: e.name = text; break;
				// Turns the 1-based byte back into an index, clamped at 0, so "1", "0" and "-4"
				// all give index 0. Text that is not a number throws NumberFormatException, which
				// is dropped, and the entry stays unchanged.
				case 2: e.index = Math.max(Integer.parseInt(text) - 1, 0); break;
				case 3:
					DataType type = DataType.typeFromDescription(text);
					// An unknown type description keeps the old type.
					if (type != null)
						e.type = type;
					break;
				case 4:
					// The match ignores case; if no modification matches, the old one stays.
					for (Segy_Dictionary.Modification m : Segy_Dictionary.Modification.values())
						if (m.Description.equalsIgnoreCase(text))
							e.modification = m;
					break;
				// Only column 5 reaches this branch, because column 6 is never editable.
				default: e.value = Double.parseDouble(text); break;
				}
				fireTableRowsUpdated(row, row);
			}
			catch (NumberFormatException ex) {}
			catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	}

	public SegyInputWidget(Segy segy, Segy_Dictionary dictionary, boolean editable)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.segy = segy;
			this.dictionary = dictionary;
			this.editable = editable;
			// This widget listens to the file widget, and handleGenericObjectListener tells the
			// two senders apart.
			fileWidget = new FileChooserWidget(false, false, JFileChooser.FILES_ONLY, null, this);
			fileWidget.setPath(dictionary.getFileName());
			addComponent(fileWidget, 0);
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			saveButton = ToolIcons.addButton(buttons, IconType.FileSave, this);
			if (editable)
			{
				defaultsButton = ToolIcons.addButton(buttons, IconType.Add, this);
				removeButton = ToolIcons.addButton(buttons, IconType.Delete, this);
			}
			buttons.addStretch(10);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			addComponent(new JScrollPane(table), 10);
			// Registering with the dictionary lets changes made elsewhere refresh the table.
			dictionary.getListenerController().addListener(this);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public Segy_Dictionary getDictionary() { return dictionary; }

	@Override
	public void handleGenericObjectListener(Object sender, Object value)
	{
		try
		{
			if (sender == fileWidget)
			{
				// Choosing a path only sets the file to open; it does not save.
				dictionary.setOpenFileName(fileWidget.getPath());
				return;
			}
			if (sender == dictionary)
				model.fireTableDataChanged();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == saveButton)
			{
				String path = fileWidget.getPath();
				// Saving is skipped when no path has been chosen.
				if (path != null && !path.isEmpty())
					dictionary.setFileName(path);
			}
			else if (e.getSource() == defaultsButton)
			{
				dictionary.addDefaultEntries();
				model.fireTableDataChanged();
			}
			else if (e.getSource() == removeButton)
			{
				int row = table.getSelectedRow();
				// Guards against no selection (-1) and a stale row left after the list shrank.
				if (row < 0 || row >= dictionary.entries().size())
					return;
				Segy_Dictionary.Entry entry = dictionary.entries().get(row);
				// The entry is removed by its table and name, not by its row position.
				dictionary.removeEntry(entry.table, entry.name);
				model.fireTableDataChanged();
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
