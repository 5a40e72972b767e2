package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Editor of a model's layers: the layer table of the layer set, for the delay time settings
 * being edited.
 */
public class DelayModelPanel extends JPanel
{
	protected DelayTimeSettings settings;
	protected CallGuard models;
	protected LayerTableModel tableModel;
	protected JTable table;

	public DelayModelPanel(DelayTimeSettings settings, CallGuard models)
	{
		try
		{
			this.settings = settings;
			this.models = models;
			this.setLayout(new BorderLayout());
			this.tableModel = new LayerTableModel(models);
			this.table = new JTable(this.tableModel);
			this.add(new JScrollPane(this.table), BorderLayout.CENTER);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// takes over the edits of the table into the layer set
	public void applyChanges()
	{
		try
		{
			// stops a running cell edit, so its value reaches the model before the listeners hear
			// of the change.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			// only notifies the listeners of the set.
			models.refresh();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
