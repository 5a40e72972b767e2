/*
 * Builds, once at construction, one tab per table of the shared refraction context, the shot table
 * and then the receiver table. Each tab is a JTable over a DataTableModel inside a scroll pane,
 * titled with the table's name.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The picks of the shots and receivers: their tables in tabs.
 */
public class PickListWindow extends JPanel implements ApplicationTab
{
	@Override public String getDisplayName() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public String getTooltip() { return ""; }
	@Override public boolean isClosable() { return true; }

	protected JTabbedPane tabs = new JTabbedPane();

	public PickListWindow()
	{
		super(new BorderLayout());
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			Table_Abstract shots = context.shotTable();
			Table_Abstract receivers = context.receiverTable();
			tabs.addTab(shots.name(), new JScrollPane(new JTable(new DataTableModel(shots))));
			tabs.addTab(receivers.name(), new JScrollPane(new JTable(new DataTableModel(receivers))));
			// The tab pane is added only after both tabs are built, so if either table fails the
			// exception is reported and the panel shows nothing.
			this.add(tabs, BorderLayout.CENTER);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
