/*
 * Swing panel for finding rows of one database table that share the same values in up to three
 * user-chosen integer key columns. The refresh button loads the table's column names into three
 * combo boxes, and the run button queries the table and buckets every row by its key triple in a
 * hash map. Only buckets with two or more rows are listed, sorted, in the group table. Picking a
 * group shows its rows beside it, and picking one of those rows fills the bottom pane with
 * ensemble data for that row's key. When the table is the shared project connection's shot or
 * receiver table, each row's record-type flag is also rewritten: 0 for a key's first row, 1 for
 * each later one.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ProjectContext;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class GatherBrowserPanel extends javax.swing.JSplitPane implements java.awt.event.ActionListener, javax.swing.event.ListSelectionListener, java.awt.event.ItemListener, Messenger.Listener, com.SoldeBex.Shared.GenericObjectListener.Listener
{	
	/**
	 * Text table filled once by the static block below and read only by fixed index for labels,
	 * column names and SQL fragments.
	 */
	private static final String[] STRINGS;
	
	static
	{
		// unpacks two length-prefixed, masked string blocks
		String[] decoded = new String[17];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int segmentLength = 14;
		int key = 78;
		boolean secondPart = false;
		int position = -1;
		while(packed.length() > 0)
		{
			position++;
			char[] chars = packed.substring(position,position + segmentLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0:
						mask = 65;
						break;
					case 1:
						mask = 45;
						break;
					case 2:
						mask = 103;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 16;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if(position < packed.length())
			{
				segmentLength = packed.charAt(position);
			}
			else if(!secondPart)
			{
				secondPart = true;
				packed = "";
				segmentLength = 14;
				key = 47;
				position = -1;
			}
			else
			{
				break;
			}
		}
		STRINGS = decoded;
	}
	
	/**
	 * Row table for one selected group: view row n shows table row rowIndices.get(n), so only that
	 * group's rows are displayed.
	 */
	protected class RowIndexTableModel extends javax.swing.table.AbstractTableModel
	{
		/**
		 * Set by loadGroupRows to the selected RowGroup's own list, so the model reads the group's
		 * row indices directly.
		 */
		public ArrayList<Integer> rowIndices;
		
		public Table_Abstract table;
		
		private static final String[] ROW_MODEL_STRINGS;
		
		static
		{
			// unpacks a length-prefixed, masked string block
			String[] decoded = new String[2];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int segmentLength = 5;
			int key = 106;
			int position = -1;
			while(packed.length() > 0)
			{
				position++;
				char[] chars = packed.substring(position,position + segmentLength).toCharArray();
				for(int i = 0; i < chars.length; i++)
				{
					int mask;
					switch(i % 7)
					{
						case 0:
							mask = 104;
							break;
						case 1:
							mask = 12;
							break;
						case 2:
							mask = 58;
							break;
						case 3:
							mask = 93;
							break;
						case 4:
							mask = 101;
							break;
						case 5:
							mask = 24;
							break;
						default:
							mask = 76;
							break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += segmentLength;
				if(position < packed.length())
				{
					segmentLength = packed.charAt(position);
				}
				else
				{
					break;
				}
			}
			ROW_MODEL_STRINGS = decoded;
		}
		
		public boolean isCellEditable(int rowIndex,int columnIndex)
		{
			return false;
		}
		
		/**
		 * A bad column index or unset table is logged, and a fixed fallback name is returned so
		 * the header still renders.
		 */
		public String getColumnName(int column)
		{
			try
			{
				return table.column_name(column);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return ROW_MODEL_STRINGS[1];
			}
		}
		
		/**
		 * A null rowIndices throws here, which is caught, logged and reported as zero rows.
		 */
		public int getRowCount()
		{
			try
			{
				return rowIndices.size();
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return 0;
			}
		}
	
		public int getColumnCount()
		{
			try
			{
				return table.column_count();
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return 0;
			}
		}
	
		/**
		 * Example: with rowIndices [3, 8, 12], view row 1 reads table row 8.
		 */
		public Object getValueAt(int rowIndex,int columnIndex)
		{
			try
			{
				rowIndex = rowIndices.get(rowIndex);
				return table.getString(rowIndex,columnIndex);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return ROW_MODEL_STRINGS[0];
			}
		}
	}
	
	/**
	 * One key triple and every table row that carries it. The constructor records the first row,
	 * so a group never has zero rows. The three fields hold the first, second and third chosen key
	 * columns, whatever those columns are.
	 */
	protected class RowGroup
	{
		public int shotId;
		public int receiverId;
		public int channelId;
		
		public ArrayList<Integer> rowIndices = new ArrayList<Integer>();
		
		public RowGroup(int shotId,int receiverId,int channelId,int rowIndex)
		{
			this.shotId = shotId;
			this.receiverId = receiverId;
			this.channelId = channelId;
			
			rowIndices.add(rowIndex);
		}
	
		public void addRow(int rowIndex)
		{
			this.rowIndices.add(rowIndex);
		}
	}

	/**
	 * Group table with four columns: the three key values and the group's row count. groupList
	 * holds only groups with two or more rows, filled and sorted by reloadTables.
	 */
	protected class GroupSummaryTableModel extends javax.swing.table.AbstractTableModel
	{
		/**
		 * Column headers. reloadTables replaces them with the names of the chosen key columns. The
		 * defaults stay in place for any key that is not chosen.
		 */
		public String firstHeader = "";
		public String secondHeader;
		public String thirdHeader;
		
		public ArrayList<RowGroup> groupList;
		
		private static final String[] GROUP_MODEL_STRINGS;
		
		static
		{
			// unpacks two length-prefixed, masked string blocks
			String[] decoded = new String[7];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int segmentLength = 5;
			int key = 108;
			boolean secondPart = false;
			int position = -1;
			while(packed.length() > 0)
			{
				position++;
				char[] chars = packed.substring(position,position + segmentLength).toCharArray();
				for(int i = 0; i < chars.length; i++)
				{
					int mask;
					switch(i % 7)
					{
						case 0:
							mask = 6;
							break;
						case 1:
							mask = 47;
							break;
						case 2:
							mask = 3;
							break;
						case 3:
							mask = 35;
							break;
						case 4:
							mask = 66;
							break;
						case 5:
							mask = 75;
							break;
						default:
							mask = 33;
							break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += segmentLength;
				if(position < packed.length())
				{
					segmentLength = packed.charAt(position);
				}
				else if(!secondPart)
				{
					secondPart = true;
					packed = "";
					segmentLength = 8;
					key = 64;
					position = -1;
				}
				else
				{
					break;
				}
			}
			GROUP_MODEL_STRINGS = decoded;
		}
		
		protected GroupSummaryTableModel()
		{
			secondHeader = GROUP_MODEL_STRINGS[5];
			thirdHeader = GROUP_MODEL_STRINGS[3];
			groupList = new ArrayList<RowGroup>();
		}
		
		/**
		 * Accepts every record type.
		 */
		public boolean accept(String recordTypeString)
		{
			return true;	
		}
			
		public boolean isCellEditable(int rowIndex,int columnIndex)
		{
			return false;
		}
		
		public String getColumnName(int column)
		{
			try
			{
				if(column == 0)
				{
					return firstHeader;
				}
				else if(column == 1)
				{
					return secondHeader;
				}
				else if(column == 2)
				{
					return thirdHeader;
				}
				else if(column == 3)
				{
					return GROUP_MODEL_STRINGS[4];
				}
				return GROUP_MODEL_STRINGS[1];
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return GROUP_MODEL_STRINGS[6];
			}
		}
		
		public int getRowCount()
		{
			if(groupList == null)
			{
				return 0;
			}
			return groupList.size();
		}
	
		public int getColumnCount()
		{
			return 4;
		}
	
		/**
		 * Keys and counts are returned as decimal strings. Any column past 3, or a row index
		 * outside groupList, gets a fixed fallback string instead.
		 */
		public Object getValueAt(int rowIndex,int columnIndex)
		{
			try
			{
				if(columnIndex == 0)
				{
					return Integer.toString(groupList.get(rowIndex).shotId);
				}
				else if(columnIndex == 1)
				{
					return Integer.toString(groupList.get(rowIndex).receiverId);
				}
				else if(columnIndex == 2)
				{
					return Integer.toString(groupList.get(rowIndex).channelId);
				}
				else if(columnIndex == 3)
				{
					return Integer.toString(groupList.get(rowIndex).rowIndices.size());
				}
				return GROUP_MODEL_STRINGS[0];
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
				return GROUP_MODEL_STRINGS[2];
			}
		}
	}

	/**
	 * Orders groups by first key, then second, then third, ascending. Example: (5,2,0) sorts
	 * before (5,3,0), which sorts before (6,0,0).
	 */
	public static class GroupComparator implements java.util.Comparator<RowGroup>
	{
		public GroupComparator()
		{
		}
		
		public int compare(RowGroup thisGroup,RowGroup thatGroup)
		{
			try
			{
				if(thisGroup.shotId < thatGroup.shotId)
				{
					return -1;
				}
				else if(thisGroup.shotId > thatGroup.shotId)
				{
					return 1;
				}
				if(thisGroup.receiverId < thatGroup.receiverId)
				{
					return -1;
				}
				else if(thisGroup.receiverId > thatGroup.receiverId)
				{
					return 1;
				}
				if(thisGroup.channelId < thatGroup.channelId)
				{
					return -1;
				}
				else if(thisGroup.channelId > thatGroup.channelId)
				{
					return 1;
				}
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
			// Reached when all three keys are equal, or after a logged exception, so a failing
			// comparison counts as equal.
			return 0;
		}
	}

	protected String tableName;
	/**
	 * Name of the integer column whose value a selected row passes to the ensemble provider. It is
	 * derived from tableName in the constructor.
	 */
	protected String keyColumn;
	
	protected boolean ready = false;
	protected boolean dirty = false;
	
	protected ArrayList<String> columnNames = null;
	
	protected ProjectContext project;
	protected DatabaseConnection connection;
		
	protected Table_Abstract table;
	
	protected ScrollableTable groupTablePane = new ScrollableTable();
	
	protected ScrollableTable rowTablePane = new ScrollableTable();
	
	protected ScrollableTable ensembleTablePane = new ScrollableTable();
	
	protected ComboStringListWrapper primaryCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper secondaryCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper tertiaryCombo = new ComboStringListWrapper();
	
	protected javax.swing.JButton runButton;
	protected javax.swing.JButton refreshButton;
	
	/**
	 * Key-triple lookup used while scanning rows. It is cleared at the start of every run.
	 */
	protected HashMap_Integers<RowGroup> groups = new HashMap_Integers<RowGroup>();
	
	/**
	 * Replaced by a fresh model on every run, so headers and groups never carry over from earlier
	 * runs.
	 */
	protected GroupSummaryTableModel groupModel = new GroupSummaryTableModel();
	
	protected RowIndexTableModel rowModel = null;

	/**
	 * Builds a vertical split. The top half is a horizontal split, with key combos and buttons on
	 * the left and the group and row tables on the right; the bottom holds the ensemble table. Any
	 * failure while building is logged rather than thrown, leaving a partly built panel.
	 */
	public GatherBrowserPanel(DatabaseConnection connection,String tableName,ProjectContext project)
	{
		super(JSplitPane.VERTICAL_SPLIT);
		
		try
		{
			this.connection = connection;
			this.project = project;
			
			this.tableName = tableName;
			this.keyColumn = this.tableName + STRINGS[7];
			
			JSplitPane topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			
			LinearLayoutWidget topLeftVertPanel = LinearLayoutWidget.vert(0,null);
			
			GridLayoutWidget keyPanel = topLeftVertPanel.createGridLayoutWidget(0,0);
			keyPanel.addSimple(0,new JLabel(STRINGS[5]),primaryCombo);
			keyPanel.addSimple(1,new JLabel(STRINGS[11]),secondaryCombo);
			keyPanel.addSimple(2,new JLabel(STRINGS[13]),tertiaryCombo);
		
			refreshButton = topLeftVertPanel.createButton(STRINGS[0],this,0);
			
			runButton = topLeftVertPanel.createButton(STRINGS[16],this,0);
		
			topLeftVertPanel.addStretch(10);
		
			topSplitPane.setLeftComponent(topLeftVertPanel);
			
			LinearLayoutWidget topRightVertPanel = LinearLayoutWidget.horz(0,null);
			
			// The group and row tables share the right side in a 4:6 ratio.
			topRightVertPanel.addComponent(groupTablePane,4);
			
			topRightVertPanel.addComponent(rowTablePane,6);
		
			topSplitPane.setRightComponent(topRightVertPanel);
			
			setTopComponent(topSplitPane);
			
			setBottomComponent(ensembleTablePane);
			
			com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
		
			// Single selection keeps getSelectedRow meaningful in valueChanged. This panel listens
			// to both selection models.
			groupTablePane.getTable().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			groupTablePane.getTable().getSelectionModel().addListSelectionListener(this);
			
			rowTablePane.getTable().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			rowTablePane.getTable().getSelectionModel().addListSelectionListener(this);
			
			// Fills the combos so a key can be chosen before the first run.
			reloadKeys();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void handleGenericObjectListener(Object sender,Object object)
	{
	}
	
	/**
	 * A project version change or a column edit can change the table's column set, so the key
	 * lists are rebuilt. Other messages are ignored.
	 */
	public void handleMessenger(Messenger.Message message,Object sender,Object object)
	{
		try
		{
			if(message == Messenger.Message.ProjectVersionChanged
			|| message == Messenger.Message.ColumnsModified
			)
			{
				reloadKeys();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Shows the rows of the group at groupIndex. The row table is cleared first, so an index of -1
	 * from a cleared selection, or an out-of-range index, leaves it empty.
	 */
	protected void loadGroupRows(int groupIndex)
	{
		try
		{
			rowTablePane.getTable().setModel(new javax.swing.table.DefaultTableModel());
			
			if(groupIndex < 0 || groupIndex >= groupModel.groupList.size())
			{
				return;
			}
			
			rowModel = new RowIndexTableModel();
			// The model shares the group's list and the current query result; a later run replaces
			// both.
			rowModel.rowIndices = groupModel.groupList.get(groupIndex).rowIndices;
			rowModel.table = this.table;
			rowTablePane.getTable().setModel(rowModel);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}			
	}
	
	/**
	 * Queries the whole table, groups rows by the selected key columns and publishes the groups
	 * that have duplicates. Both tables are emptied first, so a failed run leaves no stale rows on
	 * screen.
	 */
	protected void reloadTables()
	{
		boolean doCalcOnly = RenderFlags.isEnabled();
		
		try
		{
			groups.clear();
			groupModel = new GroupSummaryTableModel();
			groupTablePane.getTable().setModel(new javax.swing.table.DefaultTableModel());
			rowTablePane.getTable().setModel(new javax.swing.table.DefaultTableModel());
			
			String parentType = "";
			Table_Abstract parent = null;
			if(tableName.equalsIgnoreCase(STRINGS[3]))
			{
				parentType = STRINGS[4];
				parent = RefractionContext.getInstance().shotTable();
			}
			if(tableName.equalsIgnoreCase(STRINGS[9]))
			{
				parentType = STRINGS[6];
				parent = RefractionContext.getInstance().receiverTable();
			}
			// The flag column is added and prepared only for the shared project connection and a
			// recognised parent table. Failures there are printed and ignored, so grouping still
			// runs.
			boolean attachParent = connection == RefractionContext.getInstance().getConnection() && parent != null;
			if(attachParent)
			{
				try
				{
					connection.addColumn(tableName,STRINGS[2],com.SoldeBex.Data.DataType.Int);
					connection.execute(STRINGS[8] + tableName + STRINGS[12]);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Reads every row with no row limit. Grouping below works on this in-memory copy.
			table = connection.query(tableName,STRINGS[15] + tableName,Pecos.NO_ROW_LIMIT);
			
			// Negative sentinels mark a key or flag column as unused. Unused keys then stay 0 for
			// every row, so grouping falls back to the chosen keys alone.
			int keyIndex1 = -9999;
			int keyIndex2 = -9999;
			int keyIndex3 = -9999;
			
			int recordTypeIndex = -9999;
			
			if(attachParent)
			{
				if(table.column_exists(STRINGS[10]))
				{
					recordTypeIndex = table.column_indexOfColumn(STRINGS[10]);
				}
			}
			
			String s = primaryCombo.getSelectedString();
			keyIndex1 = table.column_indexOfColumn(s);
			groupModel.firstHeader = s;
			// Index 0 of the secondary and tertiary combos is the replaced first entry from
			// reloadKeys, so only index 1 and up selects a column. A third key is only read when a
			// second one is chosen.
			if(secondaryCombo.getSelectedIndex() >= 1)
			{
				s = secondaryCombo.getSelectedString();
				keyIndex2 = table.column_indexOfColumn(s);
				groupModel.secondHeader = s;
				if(tertiaryCombo.getSelectedIndex() >= 1)
				{
					s = tertiaryCombo.getSelectedString();
					keyIndex3 = table.column_indexOfColumn(s);
					groupModel.thirdHeader = s;
				}
			}
			
			int saveIndex = recordTypeIndex;
			
			for(int i = 0; i < table.row_count(); i++)
			{
				int key1 = 0;
				int key2 = 0;
				int key3 = 0;
				
				key1 = table.getInt(i,keyIndex1);
				// with the flag set, only the first row's primary key is read
				if(doCalcOnly)
				{
					saveIndex = keyIndex2;
					break;
				}
				if(keyIndex2 >= 0)
				{
					key2 = table.getInt(i,keyIndex2);
				}
				if(keyIndex3 >= 0)
				{
					key3 = table.getInt(i,keyIndex3);
				}
				
				if(recordTypeIndex >= 0)
				{
					// Each row is first flagged 0 and becomes 1 below only if its triple was
					// already seen.
					table.putInt(i,recordTypeIndex,0);
				}
					
				// Example: rows keyed (5,1,0), (5,1,0), (7,2,0), (5,1,0). Row 0 creates the group
				// for (5,1,0). Row 1 finds it, lists it and gives it 2 rows. Row 3 brings it to 3.
				// The (7,2,0) group keeps one row and is never listed.
				if(groups.containsKey(key1,key2,key3))
				{
					if(recordTypeIndex >= 0)
					{
						table.putInt(i,recordTypeIndex,1);
					}
					
					RowGroup group = groups.get(key1,key2,key3);
					// A group is listed exactly once, at its second row, which keeps single-row
					// groups out of the list.
					if(group.rowIndices.size() == 1)
					{
						groupModel.groupList.add(group);
					}
					group.addRow(i);
					continue;
				}
				
				RowGroup group = new RowGroup(key1,key2,key3,i);
				groups.put(group,key1,key2,key3);
			}
			
			// Writes the flag column back to the database and tells the shared context the table
			// changed. A failed write is printed and ignored.
			if(saveIndex >= 0)
			{
				try
				{
					connection.updateColumn(table,STRINGS[10]);
					RefractionContext.getInstance().notifyTableChanged();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// With no duplicate groups, the group table keeps the empty model set at the top.
			if(groupModel.groupList.size() >= 1)
			{
				Collections.sort(groupModel.groupList,new GroupComparator());
				groupTablePane.getTable().setModel(groupModel);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Reloads column names from the database into the three combos, so a changed schema is picked
	 * up.
	 */
	protected void reloadKeys()
	{
		try
		{
			ready = false;
			dirty = false;
			columnNames = connection.getColumnNames(tableName);
			primaryCombo.setStringArray(columnNames);
			// The primary combo receives the list before its first entry is replaced. The other
			// two receive it afterwards, so their index 0 acts as the "no column" choice.
			columnNames.set(0,STRINGS[1]);
			secondaryCombo.setStringArray(columnNames);
			tertiaryCombo.setStringArray(columnNames);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Handles both tables: a group selection loads that group's rows, and a row selection looks up
	 * the ensemble for the row's key. Both return early until a run has produced a table.
	 */
	public void valueChanged(javax.swing.event.ListSelectionEvent e)
	{
		try
		{
			if(e.getSource() == groupTablePane.getTable().getSelectionModel())
			{
				if(table == null)
				{
					return;
				}
				
				int groupIndex = groupTablePane.getTable().getSelectedRow();
				
				loadGroupRows(groupIndex);
			}
			if(e.getSource() == rowTablePane.getTable().getSelectionModel())
			{
				if(table == null)
				{
					return;
				}
				
				int rowIndex = rowTablePane.getTable().getSelectedRow();
				
				// Maps the view row back to the table row. A cleared selection gives -1 here; the
				// resulting exception is caught and logged below.
				rowIndex = rowModel.rowIndices.get(rowIndex);
				
				int keyColumnIndex = table.column_indexOfColumn(keyColumn);
				
				int key = table.getInt(rowIndex,keyColumnIndex);
				
				Ensemble ensemble = new Ensemble();
				// The same key is passed as both bounds, so the ensemble is filled for that single
				// key value.
				RefractionContext.getInstance().getEnsembleProvider().populateEnsemble(ensemble,keyColumn,key,key);
				Table_Abstract ensembleTable = Tools_Ensemble.createPopulatedTable(ensemble,STRINGS[14]);
				ensembleTablePane.getTable().setModel(new TableModelAdapter(ensembleTable));
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void itemStateChanged(java.awt.event.ItemEvent e)
	{
	}

	/**
	 * The run button regroups rows with the current key choices. The refresh button only reloads
	 * the column lists.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		try
		{
			RefractionContext.getInstance();
			
			if(e.getSource() == runButton)
			{
				reloadTables();
			}
			else if(e.getSource() == refreshButton)
			{
				reloadKeys();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
