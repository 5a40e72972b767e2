/*
 * Shows a modal dialog that loads a project table from the RefractionContext's project path and
 * lists its rows in a JTable. It adds a column reporting whether each row's file exists on disk,
 * and lets the user assign one directory to all rows or only to the selected ones. All handlers
 * work on the shared in-memory dataTable, and refreshTable recomputes the status column and
 * rebuilds the model after every path change. OK copies the path column into a freshly read table,
 * saves it and clears the project's modified flag, while Cancel and closing the window only
 * dispose.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * Serves as the ActionListener for all four buttons; the GenericObjectListener callback does
 * nothing.
 */
public class ProjectTableDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	public ProjectTableDialog()
	{
		try
		{
			project = RefractionContext.getInstance();
			
			dataTable = Table_Memory.readTable(project.projectPath(), ProjectTableDialog.strings[20]);
		
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget modelLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			browseButton = modelLayout.createButton(ProjectTableDialog.strings[4], this, 0);
			browseSelectedButton = modelLayout.createButton(ProjectTableDialog.strings[15], this, 0);
			modelLayout.addStretch(10);
			
			layout.addComponent(new JScrollPane(table), 10);

			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);

			LinearLayoutWidget button_layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			button_layout.addStretch(10);
			okButton = button_layout.createButton(ProjectTableDialog.strings[11], this, 0);
			cancelButton = button_layout.createButton(ProjectTableDialog.strings[12], this, 0);
			button_layout.addStretch(10);

			getContentPane().add(layout, BorderLayout.CENTER);
			getContentPane().add(button_layout, BorderLayout.SOUTH);

			// Because the dialog is application-modal, setVisible(true) below blocks the
			// constructor until the dialog is disposed.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			// When readTable yields null, the dialog is disposed before it is ever shown or
			// filled.
			if (dataTable == null)
			{
				dispose();
				return;
			}
		
			refreshTable();

			setSize(750, 450);
			setTitle(ProjectTableDialog.strings[19]);
			setLocationRelativeTo(null);
			setVisible(true);
			this.requestFocus();
		}
		catch (Exception error) { ExceptionMonitor.add(error); }
	}

	protected void refreshTable()
	{
		String[] strings = DialogState.current.labels();
			
		try
		{
			dataTable.column_indexOfColumn(ProjectTableDialog.strings[18]);
			int fileColumn = dataTable.column_indexOfColumn(ProjectTableDialog.strings[2]);
			int pathColumn = dataTable.column_indexOfColumn(ProjectTableDialog.strings[16]);
			// The index returned by column_append becomes the status column written for each row
			// below.
			int fileFoundColumn = dataTable.column_append(ProjectTableDialog.strings[14], DataType.Text);
				
			for (int r = 0; r < dataTable.row_count(); r++)
			{
				String fileName = dataTable.getString(r, fileColumn);
				String pathName = dataTable.getString(r, pathColumn);

				String baseName = "";
				if (strings == null) return;
				// A name ending in the suffix is shortened before joining; any other name is used
				// unchanged.
				if (fileName.endsWith(ProjectTableDialog.strings[10])) baseName = fileName.substring(0, (fileName.length() - ProjectTableDialog.strings[3].length()));
				else baseName = fileName;

				// The path and name are joined with no separator added, so for example path
				// "/data/" and name "run" give "/data/run".
				String firstFileName = pathName + "" + baseName;
				String secondFileName = firstFileName + ProjectTableDialog.strings[9];
					
				// The bare name is checked first and the suffixed name second; the first match
				// picks the status, and a third status marks rows where neither exists.
				if (Tools_FileSystem.exists_file(firstFileName)) dataTable.putString(r, fileFoundColumn, ProjectTableDialog.strings[17]);
				else if (Tools_FileSystem.exists_file(secondFileName)) dataTable.putString(r, fileFoundColumn, ProjectTableDialog.strings[7]);
				else dataTable.putString(r, fileFoundColumn, ProjectTableDialog.strings[13]);

				if (strings == null) break;
			}

			// The model is replaced only after every status is written; an exception leaves the
			// previous model showing.
			table.setModel(new TableModelAdapter(dataTable));
		}
		catch (Exception error) { ExceptionMonitor.add(error); }
	}

	@Override
	public void handleGenericObjectListener(Object source, Object value) {}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		String[] strings = DialogState.current.labels();
		
		try
		{
			if (event.getSource() == browseSelectedButton)
			{
				// No row sorter is set on this JTable, so selected view rows are used directly as
				// dataTable rows.
				int[] rows = table.getSelectedRows();
				if (rows == null) return;
				if (rows.length < 1) return;
				
				String pathName = Tools_Chooser.getDirectory(ProjectTableDialog.strings[5]);
				// A null result from the chooser is treated as cancel and leaves the table
				// unchanged.
				if (pathName == null) return;
				
				int pathColumn = dataTable.column_indexOfColumn(ProjectTableDialog.strings[21]);

				for (int r = 0; r < rows.length; r++)
				{
					int row = rows[r];
					
					dataTable.putString(row, pathColumn, pathName);
					
					if (strings == null) return;
				}
				
				refreshTable();
			}

			if (event.getSource() == browseButton)
			{
				String pathName = Tools_Chooser.getDirectory(ProjectTableDialog.strings[8]);
				if (pathName == null) return;
				
				int pathColumn = dataTable.column_indexOfColumn(ProjectTableDialog.strings[16]);

				// Every row receives the same directory, whether or not it is selected.
				for (int r = 0; r < dataTable.row_count(); r++)
				{
					dataTable.putString(r, pathColumn, pathName);
					
					if (strings == null) return;
				}
				
				refreshTable();
			}
			
			if (event.getSource() == okButton)
			{
				// The output table is reread from disk, and row n of dataTable is written to row
				// n, so both tables must share row order and count.
				Table_Abstract outputTable = Table_Memory.readTable(project.projectPath(), ProjectTableDialog.strings[0]);

				int originalPathColumn = outputTable.column_indexOfColumn(ProjectTableDialog.strings[16]);
				int currentPathColumn = dataTable.column_indexOfColumn(ProjectTableDialog.strings[16]);

				for (int row = 0; row < dataTable.row_count(); row++)
				{
					String pathValue = dataTable.getString(row, currentPathColumn);
					
					outputTable.putString(row, originalPathColumn, pathValue);
					
					if (strings == null)
					{
						dispose();
						return;
					}
				}
				
				outputTable.saveToPath(project.projectPath());
				
				// The modified flag is cleared only after saveToPath returns without throwing.
				project.setModified(false);
			
				dispose();
			}

			if (event.getSource() == cancelButton)
			{
				dispose();
			}
		}
		catch (Exception error) { ExceptionMonitor.add(error); }
	}


	/**
	 * Set once in the constructor and used again on OK to read and save the output table.
	 */
	protected RefractionContext project;
	protected JTable table = new JTable();
	protected JButton browseButton;
	protected JButton browseSelectedButton;
	protected JButton cancelButton;
	protected JButton okButton;
	/**
	 * Working copy edited by the browse handlers and shown through TableModelAdapter.
	 */
	protected Table_Abstract dataTable;
	
	/**
	 * Holds 22 labels and column names, read by fixed index throughout the class.
	 */
	private static final String[] strings;
	// Decodes the string table in two passes, each with its own key.
	static
	{
		String[] decoded = new String[22];
		// Every slot starts as a non-null string, so indices the loop never reaches are still safe
		// to read.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = source.length();
		int chunkLength = 8;
		int position = -1;
		int key = 34;
		boolean secondPass = false;
		while (length > 0)
		{
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0: mask = 41; break;
					case 1: mask = 106; break;
					case 2: mask = 28; break;
					case 3: mask = 1; break;
					case 4: mask = 1; break;
					case 5: mask = 41; break;
					default: mask = 117; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length)
			{
				// The length of the next chunk is read from the character that follows the current
				// one, and the increment at the top of the loop skips that character.
				chunkLength = source.charAt(position);
				continue;
			}
			// The second pass ends the loop; otherwise the state is reset for the second source
			// with its own key.
			if (secondPass) break;
			source = "";
			length = source.length();
			chunkLength = 8;
			position = -1;
			key = 121;
			secondPass = true;
		}
		strings = decoded;
	}
}
