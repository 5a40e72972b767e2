package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Viewer of a project table: the one that the menu named in the application's viewer type
 * when it opened the window.
 */
public class ViewerWindow extends JPanel implements ApplicationTab
{
	@Override public String getDisplayName() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public String getTooltip() { return ""; }
	@Override public boolean isClosable() { return true; }

	protected String viewerType;
	protected JTable table = new JTable();

	public ViewerWindow()
	{
		super(new BorderLayout());
		try
		{
			this.viewerType = SharedApplicationData.singleton().viewerType;
			this.add(new JScrollPane(table), BorderLayout.CENTER);
			Table_Abstract data = Table_Memory.readTable(RefractionContext.getInstance().projectPath(), viewerType);
			if (data != null)
				table.setModel(new DataTableModel(data));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
