/*
 * Shows the context's shot and receiver tables in two tabs, with save and close buttons. The
 * constructor builds the dialog and makes it visible itself, so a caller only creates it. Saving
 * pushes every column of both tables to the database, including columns that were not edited.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Editor of the delay time picks of the shots and receivers: their tables side by side in tabs.
 * Saving writes the edited tables back to the project's database.
 */
public class DelayTimeEditorDialog extends JDialog implements ActionListener
{
	protected WindowTypes.TableKind kind;
	protected JTabbedPane tabs = new JTabbedPane();
	protected JButton saveButton;
	protected JButton closeButton;
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;

	public DelayTimeEditorDialog(WindowTypes.Type type, boolean modal)
	{
		// valueOf picks the TableKind constant with the same name as the Type. If no such constant
		// exists it throws before the other constructor's try, so the exception reaches the
		// caller.
		this(WindowTypes.TableKind.valueOf(type.name()), modal);
	}

	public DelayTimeEditorDialog(WindowTypes.TableKind kind, boolean modal)
	{
		try
		{
			this.kind = kind;
			this.setModal(modal);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.getContentPane().setLayout(new BorderLayout());

			RefractionContext context = RefractionContext.getInstance();
			this.shotTable = context.shotTable();
			this.receiverTable = context.receiverTable();

			// The tab titles are the tables' names, and the models get the same table objects that
			// save writes.
			this.tabs.addTab(shotTable.name(), new JScrollPane(new JTable(new DataTableModel(shotTable))));
			this.tabs.addTab(receiverTable.name(), new JScrollPane(new JTable(new DataTableModel(receiverTable))));
			this.getContentPane().add(this.tabs, BorderLayout.CENTER);

			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			this.saveButton = buttons.createButton("", this, 0);
			this.closeButton = buttons.createButton("", this, 0);
			this.getContentPane().add(buttons, BorderLayout.SOUTH);

			this.setSize(800, 600);
			this.setLocationRelativeTo(null);
			// Visibility comes last, after every part is added. With modal true, this call blocks
			// until the dialog closes.
			this.setVisible(true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// writes both tables back to the project's database
	protected void save() throws Exception
	{
		DatabaseConnection db = RefractionContext.getInstance().getDatabase();
		// The shot table is saved before the receiver table. An exception in any column stops the
		// save in actionPerformed's catch, and the remaining columns stay unwritten.
		for (Table_Abstract table : new Table_Abstract[] {shotTable, receiverTable})
		{
			for (String column : table.column_listOfNames())
				db.updateColumn(table, column);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == saveButton)
			{
				save();
				return;
			}
			if (e.getSource() == closeButton)
				dispose();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
