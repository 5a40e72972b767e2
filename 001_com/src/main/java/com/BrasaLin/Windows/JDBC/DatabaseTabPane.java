/*
 * Holds the tabbed view for one database connection: a table tab, a view tab and a procedure tab.
 * For a matching schema in geometry mode it adds a tab with a tree of table parser conflicts. Tab
 * titles, format patterns and the schema names that enable the conflict tab come from a string
 * table filled by the static initializer. A static switch, read through isGeometryDisabled and
 * shared with DatabaseButton, cuts both the conflict tree and the button menu down to their first
 * entry. rebuildTableTab replaces the component at index 0, which relies on each constructor
 * adding the table tab first.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ProjectContext;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class DatabaseTabPane extends JTabbedPane
{
	public String schemaName;
	protected JdbcSelectionPane viewTab;
	protected boolean hasGeometry = false;
	protected TableTab tableTab = null;
	protected ProjectContext mode;
	protected GatherBrowserPanel procedureTab;
	protected DatabaseConnection session = null;
	private static boolean useGeometry = true;
	/**
	 * Fourteen strings from the static initializer. Indexes 3, 7 and 10 are compared with schema
	 * names; the others serve as tab titles, label texts or format patterns.
	 */
	private static final String[] labels;
	/**
	 * Returns a pane built by the protected constructor, or null after recording an exception if
	 * construction throws.
	 */
	public static DatabaseTabPane create(ProjectContext context)
	{
		try {
		
			DatabaseTabPane instance = new DatabaseTabPane();
			
			return instance;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	/**
	 * Builds a pane with no connection whose three tabs hold null components. The table tab still
	 * sits at index 0, where rebuildTableTab expects it.
	 */
	protected DatabaseTabPane()
	{
		super();

		try
		{
			session = null;
		    schemaName = " ";
		    hasGeometry = false;
		    tableTab = null;
		    viewTab = null;
		    procedureTab = null;
		    addTab(DatabaseTabPane.labels[4], tableTab);
		    addTab(DatabaseTabPane.labels[13], viewTab);
		    addTab(DatabaseTabPane.labels[1], procedureTab);
			
		}catch (Exception ex){
			
			ExceptionMonitor.add(ex);
			
		}
	}
	protected JComponent buildTree(String forDatabase)
	{
		boolean dbDisabled = DatabaseTabPane.isGeometryDisabled();
		
		try {
			
			LinearLayoutWidget content = 
				new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			int count = 0;
			
			HashMap_Integers<TableParserConflict> conflicts = null;
			
			// A schema matching labels[3], ignoring case, uses the primary conflict map; any other
			// name uses the secondary one.
			if (forDatabase.equalsIgnoreCase(DatabaseTabPane.labels[3]))
				{conflicts = RefractionContext.getInstance().getPrimaryConflicts();}
			
			else
				{conflicts = RefractionContext.getInstance().getSecondaryConflicts();}
			count = conflicts.size();
			String labelText = "";

			// Zero conflicts add the labels[2] label. One or more conflicts, or disabled geometry,
			// add the count label, so disabled geometry with zero conflicts shows both labels.
			if (count < 1)
			{
				content.addComponent(new JLabel(DatabaseTabPane.labels[2]), 0);
			}
			if (count >= 1 || dbDisabled)
			{
			    content.addComponent(
			    	new JLabel(String.format(DatabaseTabPane.labels[11], count)), 0);
			}
			
			JTree tree = new JTree();
			
			JScrollPane treeScroller = new JScrollPane(tree);
			
			content.addComponent(treeScroller, 10);
			
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("");

			DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);

			// With no conflicts, the tree keeps a visible empty root and the method returns before
			// reading any values.
			if (count == 0)
			{
				tree.setModel(treeModel);
				
				return content;
			}

			ArrayList<TableParserConflict> dataItems = conflicts.getValues();	
			
			tree.setRootVisible(false);
			
			// Each conflict becomes a child of the hidden root, labelled with its id, row range
			// and column count. Each column becomes a child of that node, showing its name and its
			// tolerance cast to float. With geometry disabled the loop stops after the first
			// conflict and adds none of its columns, so three conflicts give one bare node.
			for (TableParserConflict conflict : dataItems)
			{
				labelText = String.format(DatabaseTabPane.labels[6], 
					conflict.id, conflict.startRow, conflict.endRow, conflict.columnCount);

				DefaultMutableTreeNode tnConflict = new DefaultMutableTreeNode(labelText);

				rootNode.add(tnConflict);

				if (dbDisabled)
				{
					break;
				}

				for (TableParserConflict.ConflictColumn nextCol : conflict.columns)
				{
					labelText = String.format(DatabaseTabPane.labels[5],
						nextCol.name, (float) nextCol.tolerance);

					DefaultMutableTreeNode tnColumn = new DefaultMutableTreeNode(labelText);

					tnConflict.add(tnColumn);
					
				}
			}
			
			tree.setModel(treeModel);
			
			return content;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Reached only after an exception has been recorded; the caller gets an empty label
		// instead of null.
		return new JLabel();
	}
	public DatabaseTabPane(DatabaseConnection cnn, String dbName, ProjectContext use)
	{
		try {
			
			session = cnn;
			schemaName = dbName;
			// A schema counts as having geometry when its name matches labels[10] or labels[7],
			// ignoring case.
			hasGeometry = dbName.equalsIgnoreCase(DatabaseTabPane.labels[10])
				|| dbName.equalsIgnoreCase(DatabaseTabPane.labels[7]);
			tableTab = new TableTab(session, schemaName, use);
			viewTab = new JdbcSelectionPane(session, schemaName, use);
			procedureTab = new GatherBrowserPanel(session, schemaName, use);
			addTab(DatabaseTabPane.labels[9], tableTab);
			
			if (hasGeometry)
			{
				
				// The conflict tab also needs the Geometry context. It is placed after the table
				// tab, which keeps the table tab at index 0.
				if (ProjectContext.Geometry == use)
				{
				    addTab(DatabaseTabPane.labels[0], buildTree(dbName));
				}
			}
			
			addTab(DatabaseTabPane.labels[8], viewTab);
			
			addTab(DatabaseTabPane.labels[12], procedureTab);
			
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Creates the same three components as the three-argument form, but with a blank schema name,
	 * the titles used by the protected constructor and no conflict tab.
	 */
	public DatabaseTabPane(DatabaseConnection cnn, ProjectContext context)
	{
		try {
			
			session = cnn;
			schemaName = " ";
			tableTab = new TableTab(session, schemaName, context);
			viewTab = new JdbcSelectionPane(session, schemaName, context);
			procedureTab = new GatherBrowserPanel(session, schemaName, context);
			addTab(DatabaseTabPane.labels[4], tableTab);
			addTab(DatabaseTabPane.labels[13], viewTab);
			addTab(DatabaseTabPane.labels[1], procedureTab);
			
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	public static void setUseGeometry(boolean value)
	{
		useGeometry = value;
	}
	public static boolean getUseGeometry()
	{
		return useGeometry;
	}
	/**
	 * Returns the inverse of useGeometry. DatabaseButton and buildTree read it on each call, so
	 * setUseGeometry affects only menus and trees built afterwards.
	 */
	public static boolean isGeometryDisabled()
	{
		if (!getUseGeometry())
			{return true;}
		
		return false;
		
	}
	/**
	 * Builds a new TableTab from the stored session and schema and swaps it in at index 0.
	 * setComponentAt keeps the existing tab title.
	 */
	public void rebuildTableTab(ProjectContext context)
	{
		try {
			
			tableTab = new TableTab(session, schemaName, context);
			
			setComponentAt(0, tableTab);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Decodes the tab and label texts from two length-prefixed blocks.
	static {
		String[] strings = new String[14];
		java.util.Arrays.fill(strings, "");
		int stringIndex = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLen = 16;
		int dataIndex = -1;
		int chunkKey = 69;
		boolean secondBlock = false;

		// Reads length-prefixed chunks: the first chunk is chunkLen characters from index 0, and
		// the character after each chunk gives the next length. Each character is XORed with
		// chunkKey XOR a mask that repeats over seven positions. After the first block, a second
		// block with its own starting length and key keeps filling the same array, and then the
		// loop stops.
		while (dataLength > 0)
		{
			++dataIndex;
			char[] chunkData = data.substring(dataIndex, dataIndex + chunkLen).toCharArray();

			for (int lp1 = 0; lp1 < chunkData.length; ++lp1)
			{
				int mask;
				switch (lp1 % 7)
				{
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 62;
					break;
				case 5:
					mask = 81;
					break;
				default:
					mask = 89;
					break;
				}

				chunkData[lp1] = (char)(chunkData[lp1] ^ (chunkKey ^ mask));
			}

			strings[stringIndex] = new String(chunkData).intern();

			++stringIndex;

			dataIndex += chunkLen;

			if (dataIndex < dataLength)
			{
				chunkLen = data.charAt(dataIndex);
				continue;
			}

			if (secondBlock)
			{
				break;
			}

			data = "";
			dataLength = data.length();
			chunkLen = 17;
			dataIndex = -1;
			chunkKey = 117;
			secondBlock = true;
		}

		labels = strings;
	}
}
