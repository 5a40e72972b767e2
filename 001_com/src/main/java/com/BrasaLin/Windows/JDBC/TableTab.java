/*
 * Browses a database. The left list holds the table names the connection reports. Choosing one
 * queries all of that table's rows and shows them on the right through a TableModelAdapter. The
 * list is filled when the tab is built and again on each refresh; with no connection it stays
 * empty and selections do nothing.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ProjectContext;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The tables tab of DatabaseTabPane: the names of the tables of the database on the left, and the rows of the
 * chosen one on the right.
 */
public class TableTab extends JSplitPane implements ListSelectionListener
{
	protected DatabaseConnection session;
	protected String schemaName;
	protected ProjectContext context;
	protected DefaultListModel<String> names = new DefaultListModel<String>();
	protected JList<String> nameList = new JList<String>(names);
	protected ScrollableTable tableView = new ScrollableTable();

	public TableTab(DatabaseConnection session, String schemaName, ProjectContext context)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			this.session = session;
			this.schemaName = schemaName;
			this.context = context;
			nameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			nameList.addListSelectionListener(this);
			setLeftComponent(new JScrollPane(nameList));
			setRightComponent(tableView);
			refresh();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** lists the tables of the database again */
	public void refresh()
	{
		try
		{
			// The list is emptied first so a reload shows only the names the connection reports
			// now. Clearing also drops the selection, which valueChanged sees as a null name and
			// ignores.
			names.clear();
			if (session == null)
				return;
			for (String name : session.getTableNames())
				names.addElement(name);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	protected void showTable(String tableName)
	{
		try
		{
			// The name is wrapped in double quotes with each inner double quote doubled, so a name
			// such as a"b becomes "a""b" and stays one identifier in the SQL.
			String quoted = "\"" + tableName.replace("\"", "\"\"") + "\"";
			Table_Abstract table = session.queryTable(tableName, "SELECT * FROM " + quoted, Pecos.NO_ROW_LIMIT);
			tableView.getTable().setModel(new TableModelAdapter(table));
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			// Events fired while the selection is still moving are skipped, so a drag across the
			// list queries only once, when it ends.
			if (e.getValueIsAdjusting() || session == null)
				return;
			String name = nameList.getSelectedValue();
			if (name != null)
				showTable(name);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
