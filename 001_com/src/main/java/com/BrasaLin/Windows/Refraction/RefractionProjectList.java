/*
 * Shows each subdirectory of the shared statics project path as one row of an in-memory table
 * displayed through a ScrollableTable. The constructor appends fourteen text columns, wraps the
 * table in a TableModelAdapter, sets minimum column widths and then calls reloadProjects.
 * reloadProjects clears the rows, reads a metadata file from each existing folder into a
 * ParameterTree and copies its entries into a new row. The selection methods map the JTable's
 * selected row numbers straight to data rows and read the name column, so they depend on the view
 * rows matching dataTable rows one to one. Failures are reported to ExceptionMonitor and turned
 * into empty or false results.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Table listing the project folders found in the statics project path. 
 */

public class RefractionProjectList extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
	
	//##########################
	//# Protected Data Members #
	//##########################
	
	//UI
	protected ScrollableTable projectTable;
	
	//options
	protected String title;
	protected String subtitle;
	protected String tooltip;
	protected String emptyText;
	
	//data
	protected Table_Abstract dataTable;
	/**
	 * Adapter between dataTable and the JTable; reloadProjects notifies it once after all rows are
	 * written.
	 */
	protected TableModelAdapter tableModel;
	/**
	 * Column indexes returned by column_append in the constructor; each is used both for dataTable
	 * writes and as the JTable column index.
	 */
	protected int nameColumn;
	protected int descriptionColumn;
	protected int statusColumn;
	protected int typeColumn;
	protected int pathColumn;
	protected int dateColumn;
	protected int versionColumn;
	protected int authorColumn;
	protected int fileColumn;
	protected int sourceColumn;
	protected int frequencyColumn;
	protected int widthColumn;
	protected int heightColumn;
	protected int formatColumn;
	
	//#####################
	//# Protected Methods #
	//#####################
	
	protected void reloadProjects()  {
		try {
			
			// Clearing first makes a reload replace the list instead of appending duplicates of
			// every folder.
			dataTable.row_clear(true);
			
			String projectPath = SharedApplicationData.staticsProjectPath();
			ArrayList <String> projectFolders = Tools_FileSystem.subdirectories(projectPath,false);
			for (String folderName : projectFolders) {
				
				// The folder name is appended with no separator, so the configured project path
				// must already end with one.
				String folderPath = projectPath + folderName;
				// Names that do not resolve to an existing path are skipped, so no row is created
				// for them.
				if (Tools_FileSystem.exists_path(folderPath) == false) {
					continue;
				}
				
				// The display name starts out as the raw folder name.
				String displayName = folderName;
				if (folderName.endsWith(strings[8])) {
					int nameLength = folderName.length() - strings[20].length();
					displayName = folderName.substring(0, nameLength);
				}
				
				String metadataPath = folderPath + "" + strings[7];
				ParameterTree meta = new ParameterTree();
				// A fresh ParameterTree per folder keeps entries from one project out of the next
				// project's row.
				meta.read(metadataPath);
				
				// row_increment returns the index of the newly added row, which every following
				// put writes to.
				int i = dataTable.row_increment();
				dataTable.putString(i,nameColumn,displayName);
				// Each lookup passes a key and a second string to string_get; several columns
				// share the same second string.
				dataTable.putString(i,formatColumn,meta.string_get(strings[1], strings[22]));
				dataTable.putString(i, typeColumn,meta.string_get(strings[39], strings[18]));
				dataTable.putString(i, pathColumn,meta.string_get(strings[34], strings[23]));
				dataTable.putString(i, dateColumn,meta.string_get(strings[41], strings[25]));
				dataTable.putString(i, versionColumn,meta.string_get(strings[13], strings[18]));
				dataTable.putString(i, authorColumn,meta.string_get(strings[16], strings[18]));
				dataTable.putString(i, fileColumn,meta.string_get(strings[14], strings[18]));
				dataTable.putString(i, sourceColumn,meta.string_get(strings[15], strings[18]));
				dataTable.putString(i, descriptionColumn,meta.string_get(strings[2], strings[18]));
				dataTable.putString(i, statusColumn,meta.string_get(strings[4], strings[18]));
				dataTable.putString(i,frequencyColumn,meta.string_get(strings[0], strings[29]));
				dataTable.putString(i,widthColumn,meta.string_get(strings[32], strings[35]));
				dataTable.putString(i,heightColumn,meta.string_get(strings[24], strings[35]));
			}
			
			// Fired once after the loop so the JTable redraws the whole list in one step,
			// including when no folders were found.
			tableModel.fireTableDataChanged();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//####################
	//# Public Instances #
	//####################
	
	public boolean hasSelection() {
		// getSelectedRow gives -1 when nothing is selected; the upper bound also rejects a row
		// that no longer exists after a reload shrank the table.
		try {
			int row = projectTable.getTable().getSelectedRow();
			if ((row < 0) || (row >= dataTable.row_count())) {
				return false;
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}
	
	public ArrayList <String> getSelectedNames() {
		ArrayList <String> dataNames = new ArrayList <String> ();
		try {
			// A JTable returns an empty array when nothing is selected, so the loop then adds
			// nothing and the list comes back empty.
			int[] rows = projectTable.getTable().getSelectedRows();
			if (rows == null) {
				return dataNames;
			}
			
			for (int i = 0; i < rows.length; i++) {
				String name = dataTable.getString(rows[i], nameColumn);
				dataNames.add(name);
				// Each selected name is also printed to standard output with a prefix.
				System.out.println(strings[5] + name);
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			// A new empty list is returned on failure, so callers never get a partly filled
			// result.
			return new ArrayList <String> ();
		}
		return dataNames;
	}
	
	/**
	 * With several rows selected, only the first selected row's name is returned; an empty string
	 * means no selection or an error.
	 */
	public String getSelectedName() {
		try {
			if (hasSelection() == false) {
				return "";
			}
			
			int row = projectTable.getTable().getSelectedRow();
			String name = dataTable.getString(row, nameColumn);
			return name;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}
	}
	
	//######################
	//# Interface Adapters #
	//######################
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object parameters) {
		
	}
	
	//###############
	//# Constructor #
	//###############
	
	public RefractionProjectList() {
		// Options and dataTable are set before the try, so dataTable is non-null even if building
		// the view throws.
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		title = strings[12];
		subtitle = strings[3];
		tooltip = strings[33];
		emptyText = strings[28];
		dataTable = new Table_Memory();
		
		try {
			// The table gets layout weight 10 so it fills the widget.
			projectTable = new ScrollableTable();
			addComponent(projectTable,10);
			
			//create table to hold data for displaying in table view
			dataTable.setName(strings[11]);
			// The append order fixes the column numbers: name becomes the first column,
			// description the next, and so on through height.
			nameColumn = dataTable.column_append(strings[10], DataType.Text);
			descriptionColumn = dataTable.column_append(strings[37], DataType.Text);
			formatColumn = dataTable.column_append(strings[31], DataType.Text);
			typeColumn = dataTable.column_append(strings[27], DataType.Text);
			pathColumn = dataTable.column_append(strings[6], DataType.Text);
			dateColumn = dataTable.column_append(strings[38], DataType.Text);
			versionColumn = dataTable.column_append(strings[30], DataType.Text);
			authorColumn = dataTable.column_append(strings[36], DataType.Text);
			fileColumn = dataTable.column_append(strings[17], DataType.Text);
			sourceColumn = dataTable.column_append(strings[19], DataType.Text);
			statusColumn = dataTable.column_append(strings[40], DataType.Text);
			frequencyColumn = dataTable.column_append(strings[21], DataType.Text);
			widthColumn = dataTable.column_append(strings[9], DataType.Text);
			heightColumn = dataTable.column_append(strings[26], DataType.Text);
			
			//setup table
			tableModel = new TableModelAdapter(dataTable);
			projectTable.getTable().setModel(tableModel);
			// Minimum widths are in pixels; the type and path columns get the most room at 210
			// each.
			projectTable.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			projectTable.getTable().getColumnModel().getColumn(formatColumn).setMinWidth(100);
			projectTable.getTable().getColumnModel().getColumn(typeColumn).setMinWidth(210);
			projectTable.getTable().getColumnModel().getColumn(pathColumn).setMinWidth(210);
			projectTable.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(100);
			projectTable.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(80);
			projectTable.getTable().getColumnModel().getColumn(authorColumn).setMinWidth(80);
			projectTable.getTable().getColumnModel().getColumn(fileColumn).setMinWidth(100);
			projectTable.getTable().getColumnModel().getColumn(sourceColumn).setMinWidth(100);
			projectTable.getTable().getColumnModel().getColumn(statusColumn).setMinWidth(100);
			projectTable.getTable().getColumnModel().getColumn(frequencyColumn).setMinWidth(100);
			projectTable.getTable().getColumnModel().getColumn(widthColumn).setMinWidth(90);
			projectTable.getTable().getColumnModel().getColumn(heightColumn).setMinWidth(90);
			
			// Called last, after the model is in place, so the initial load is shown straight
			// away.
			reloadProjects();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

/**
 * Forty-two texts used for column names, metadata keys, the second lookup strings and labels;
 * filled once by the static block below.
 */
private static final String[] strings;
static {
	// Every slot is prefilled with an empty string so unfilled slots are never null when used as
	// keys or names.
	String[] decoded = new String[42];
	java.util.Arrays.fill(decoded, "");
	int index = 0;
	String encoded = "";
	int length = encoded.length();
	char decodeKey = 10;
	int j = -1;
	notdone:
	while (length > 0) {
		int state = 18;
		j ++;
		// Each pass takes decodeKey characters starting just after the current length character.
		String workingSet = encoded.substring (j , j + decodeKey);
		int decodeMode = -1;
		while (true) {
			char [] ascii = workingSet.toCharArray ();
			int i = 0;
			while (i < ascii.length) {
				// XORs each character with the state and one of seven constants picked by position
				// modulo 7.
				ascii [i] = (char)((int)ascii[i] ^ state ^ (i % 7 == 0 ?45 : i % 7 == 1 ?92 : i % 7 == 2 ?39 : i % 7 == 3 ?58 : i % 7 == 4 ?87: i % 7 == 5 ?(153-33): 111));
				i++;
			}
			String result = new String (ascii);
			result = result.intern ();
			switch (decodeMode) {
				case 0:
					decoded [index++] = result;
					j += decodeKey;
					if (j < length) {
						decodeKey = encoded.charAt (j);
						break;
					}
					break notdone;
				default:
					decoded [index++] = result;
					j += decodeKey;
					// The character after a chunk gives the next chunk's length; reaching the end
					// ends the loop.
					if (j < length) {
						decodeKey = encoded.charAt (j);
						continue notdone;
					}
					encoded = "";
					length = encoded.length ();
					decodeKey = 11;
					j = -1;
					break;
			}
			// second block of strings is decoded with a different state
			state = 117;
			j ++;
			workingSet = encoded.substring (j , j + decodeKey);
			decodeMode = 0;
		}
	}
	strings = decoded;
}
}
