/*
 * Shows the shot and receiver tables of the current refraction context, each in its own tab as a
 * scrollable JTable over a DataTableModel. The tabs are built once in the constructor; an
 * exception goes to ExceptionMonitor and leaves only the tabs added before it.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * The result of the VNS tomography at the stations: the shot and receiver tables in tabs.
 */
public class TomographyPanel extends JPanel implements ApplicationTab
{
	/**
	 * The name, description and tooltip are all empty strings.
	 */
	@Override public String getDisplayName() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public String getTooltip() { return ""; }
	@Override public boolean isClosable() { return true; }

	protected JTabbedPane tabs = new JTabbedPane();

	public TomographyPanel()
	{
		super(new BorderLayout());
		try
		{
			this.add(tabs, BorderLayout.CENTER);
			// The singleton context is read once here, so the set of tabs stays fixed after
			// construction.
			RefractionContext context = RefractionContext.getInstance();
			for (Table_Abstract table : new Table_Abstract[] {context.shotTable(), context.receiverTable()})
				tabs.addTab(table.name(), new JScrollPane(new JTable(new DataTableModel(table))));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
