/*
 * Shows a refraction path's points as a two-column table: offset, then either time or apparent
 * velocity, by the mode set in the constructor. The model keeps no copy: each cell reads the
 * path's xs and ys arrays directly. Calling refresh, or showing the panel, makes the table read
 * them again.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionPath;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The points of a refraction path as a table: offset against time, or against the
 * apparent velocity (offset over time). The table is read again each time it is shown.
 */
public class RefractionTablePanel extends JPanel
{
	public enum ViewMode
	{
		Velocity, Time
	}

	protected RefractionPath path;
	protected ViewMode mode;
	protected PathTableModel tableModel = new PathTableModel();
	protected JTable table = new JTable(tableModel);

	public RefractionTablePanel(RefractionPath path, ViewMode mode)
	{
		super(new BorderLayout());
		try
		{
			this.path = path;
			this.mode = mode;
			this.add(new JScrollPane(this.table), BorderLayout.CENTER);
			this.addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentShown(ComponentEvent e)
				{
					refresh();
				}
			});
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void refresh()
	{
		tableModel.fireTableDataChanged();
	}

	protected class PathTableModel extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			// Rows stop at the shorter of the two arrays, and a missing path or array gives an
			// empty table.
			if ((path == null) || (path.xs == null) || (path.ys == null)) return 0;
			return Math.min(path.xs.length, path.ys.length);
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return "";
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			return Double.class;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			double offset = path.xs[row];
			if (column == 0) return offset;
			double time = path.ys[row];
			if (mode == ViewMode.Time) return time;
			// apparent velocity, time in milliseconds
			if (time == 0.0) return Double.NaN;
			// The absolute offset is used, so offset -300 and time 150 give 1000 × 300 / 150 =
			// 2000.
			return 1000.0 * Math.abs(offset) / time;
		}
	}
}
