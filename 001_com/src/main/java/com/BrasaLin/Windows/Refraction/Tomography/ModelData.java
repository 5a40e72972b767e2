package com.BrasaLin.Windows.Refraction.Tomography;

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
 * The data of the tomography model at the stations: the shot and receiver tables in tabs.
 */
public class ModelData extends JPanel implements ApplicationTab
{
	/**
	 * All three texts are empty and the tab can always be closed.
	 */
	@Override public String getDisplayName() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public String getTooltip() { return ""; }
	@Override public boolean isClosable() { return true; }

	protected JTabbedPane tabs = new JTabbedPane();

	public ModelData()
	{
		super(new BorderLayout());
		try
		{
			this.add(tabs, BorderLayout.CENTER);
			// Adds one shot tab and one receiver tab per context. getContexts gives only the
			// current context, so there are two tabs.
			for (RefractionContext context : getContexts())
			{
				for (Table_Abstract table : new Table_Abstract[] {context.shotTable(), context.receiverTable()})
					tabs.addTab(table.name(), new JScrollPane(new JTable(new DataTableModel(table))));
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// the refraction contexts whose model data is shown: the current one
	public static RefractionContext[] getContexts()
	{
		return new RefractionContext[] {RefractionContext.getInstance()};
	}
}
