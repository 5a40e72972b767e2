package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Seismic.Echos.EchoData;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The trace header columns that an ECHOS import reads: for each column of the echo data, the gather header it
 * is read from, the value it takes where that header is missing, and whether the gather holds it. When
 * editable, the header names and default values can be changed; each change is told to the property change
 * listeners, as is each load of a survey.
 */
public class EchoSettingsPanel extends LinearLayoutWidget
{
	/**
	 * The echo data whose columns are the table's rows; null shows an empty table.
	 */
	protected EchoData echoes;
	protected boolean editable;
	protected XtParadigmSurvey survey;
	protected int[] indices;
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected ColumnTableModel model = new ColumnTableModel();

	/** the columns of the echo data as rows: header name, default value, present */
	protected class ColumnTableModel extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			// No echo data gives no rows, so the table asks for no cells.
			return echoes == null ? 0 : echoes.getColumnCount();
		}

		@Override
		public int getColumnCount()
		{
			return 3;
		}

		@Override
		public String getColumnName(int column)
		{
			return "";
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			return column == 2 ? Boolean.class : Object.class;
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// Only the header name and default value can be edited, and only when the panel was
			// built editable; the present flag is read-only.
			return editable && column < 2;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			EchoData.EchosTraceColumn c = echoes.getColumn(row);
			switch (column)
			{
			case 0: return c.name;
			case 1: return Double.valueOf(c.defaultValue);
			default: return Boolean.valueOf(c.present);
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			try
			{
				EchoData.EchosTraceColumn c = echoes.getColumn(row);
				// A null value becomes empty text: an empty name, or a default that fails to
				// parse.
				String text = value == null ? "" : value.toString().trim();
				// Column 0 sets the name; the only other editable column must parse as a double.
				// Text that does not parse throws before the row is updated, so the old default
				// stays and listeners are not told.
				if (column == 0)
					c.name = text;
				else
					c.defaultValue = Double.parseDouble(text);
				fireTableRowsUpdated(row, row);
				changed();
			}
			catch (NumberFormatException ex) {}
			catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	}

	public EchoSettingsPanel(EchoData echoes, boolean editable, String title)
	{
		super(Direction.Vertical, 3, title);
		try
		{
			this.echoes = echoes;
			this.editable = editable;
			addComponent(statusLabel, 0);
			addComponent(new JScrollPane(new JTable(model)), 10);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** the survey and the lines of it that the import reads */
	public void load(XtParadigmSurvey survey, int[] indices)
	{
		try
		{
			this.survey = survey;
			this.indices = indices;
			// Red when there is no valid survey or no lines are chosen (null or empty indices);
			// the table still refreshes and listeners are still told.
			boolean ok = survey != null && survey.isValid() && indices != null && indices.length > 0;
			statusLabel.setForeground(ok ? Color.blue : Color.red);
			statusLabel.setText(survey == null ? "" : survey.getPath());
			model.fireTableDataChanged();
			changed();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	protected void changed()
	{
		// Old and new values differ, so the event is always sent; its property name is empty, so
		// listeners cannot tell changes apart by name.
		firePropertyChange("", false, true);
	}
}
