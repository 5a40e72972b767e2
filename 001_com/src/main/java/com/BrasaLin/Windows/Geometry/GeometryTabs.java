package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.GeometryProject;
import com.BrasaLin.Geometry.GeometryStore;
import com.BrasaLin.Windows.ASCII.AsciiEditor;
import com.BrasaLin.Windows.ASCII.AsciiLoader;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

/**
 * Displays all the components of a {@link GeometryProject}
 */
public class GeometryTabs extends JTabbedPane implements ActionListener, GenericObjectListener.Listener
{
	/** simple extractor for a table */
	protected class TableSection
	{
		public boolean loaded = false;
		/** the key to the table */
		public String key = "";
		/** the scrollable table view */
		public ScrollableTable view = new ScrollableTable();
		/** refreshes the table */
		public JButton refreshButton = new JButton(buttonText);
		/** displays the status of the extraction */
		public JLabel statusLabel = new JLabel("", JLabel.CENTER);
		/** the extracted table */
		public Table_Abstract table = new Table_Memory();

	}
	/** holds all the project data */
    protected GeometryProject data;
    /** edits the value */
    protected AsciiEditor firstEditor, secondEditor;
    /** extractor for the first table */
    protected TableSection firstSection, secondSection;
    /** displays the summary of the project information */
    protected GeometrySummary summary;

    /**
     * create the geometry project view
     * @param project for viewing
     */
    public GeometryTabs(String project)
    {
        try
        {
            data = new GeometryProject(project);
            firstEditor = new AsciiEditor(true, true, data.loadTable(GeometryStore.tableName));
			secondEditor = new AsciiEditor(true, true, data.loadTable(GeometryStore.columnName));
			firstSection = new TableSection();
			secondSection = new TableSection();
			summary = new GeometrySummary(data);

			//create the tabs and set up observers
			addTab(labels[3], createSection(firstEditor, firstSection, GeometryIndex.tableName));
			addTab(labels[6], createSection(secondEditor, secondSection, GeometryIndex.columnName));
			addTab(labels[7], summary);

			//initial loading
			refreshTables();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

	/** load the actual data into the table viewer */
	protected void loadTable(ArrayList<String> lines, AsciiLoader loader, TableSection section, int startRow)
	{
		try
		{
			Table_Abstract access;
			section.view.getTable().setModel(new DefaultTableModel());
			section.table = new Table_Memory();
            data.tables.put(section.key, section.table);

			if (lines.size() < 1)
			{
				section.statusLabel.setText(labels[4]);
				section.statusLabel.setForeground(Color.RED);
				return;
			}
			if (loader.getRowCount() < 1)
			{
				section.statusLabel.setText(labels[2]);
				section.statusLabel.setForeground(Color.RED);
				return;
			}

			//create the table
			access = section.table;
			if (!loader.prepareTable(access))
			{
				section.statusLabel.setText(labels[5]);
				section.statusLabel.setForeground(Color.RED);
				return;
			}

			//add the rows
			for (int i = startRow - 1; i < lines.size(); i++)
			{
				String s = lines.get(i);
				loader.appendRow(access, s, -999999);
			}

			//display a table
			if (access.row_count() < 1)
			{
				access = null;
				section.statusLabel.setText(labels[1]);
				section.statusLabel.setForeground(Color.RED);
			}
			else
			{
				section.statusLabel.setText(labels[0] + access.row_count());
				section.statusLabel.setForeground(Color.BLUE);
				TableModelAdapter model = new TableModelAdapter(section.table);
				section.view.getTable().setModel(model);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshTables()
	{
		try
		{
			loadTable(secondEditor.getNavigator().getLines(), secondEditor.getTableModel(), secondSection, secondEditor.getSizeValue());

			firstEditor.getSizeValue();
			loadTable(firstEditor.getNavigator().getLines(), firstEditor.getTableModel(), firstSection, firstEditor.getSizeValue());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** respond to external actions */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			//which refresh button was pressed
			if (e.getSource() == secondSection.refreshButton)
			{
				loadTable(secondEditor.getNavigator().getLines(), secondEditor.getTableModel(), secondSection, secondEditor.getSizeValue());
			}
			else if (e.getSource() == firstSection.refreshButton)
			{
				loadTable(firstEditor.getNavigator().getLines(), firstEditor.getTableModel(), firstSection, firstEditor.getSizeValue());
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** create a section for the editor, need to pass the viewer section so the refresh button can link correctly */
	protected JComponent createSection(AsciiEditor editor, TableSection section, String key)
	{
		JComponent ret = null;
		try
		{
			editor.getTableModel().getListener().addListener(this);
			editor.getHeaderField().getListeners().addListener(this);
			JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			editor.setPathAndLoad(data.getAltValue(key));
			editor.setHeaderText(data.getValue(key));
			editor.setEditingEnabled(false);
			editor.getHeaderField().enableEditing();
			pane.setLeftComponent(editor.getTableWidget());
			pane.setRightComponent(editor.getMainWidget());
			section.key = key;

			//create view of data
			LinearLayoutWidget parent = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget buttons = parent.createHorizontal(0, null, 0);
			buttons.addComponent(section.refreshButton, 0);
			buttons.addComponent(section.statusLabel, 10);
			section.refreshButton.addActionListener(this);
			parent.addComponent(section.view, 10);

			//display everything
			JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			sp.setTopComponent(pane);
			sp.setBottomComponent(parent);
			ret = sp;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return ret;
	}

	/** respond to text changes with new table loading */
	public void handleGenericObjectListener(Object src, Object dst)
	{
		try
		{
			if (src == firstEditor.getHeaderField())
			{
				data.setValue(GeometryStore.tableName, firstEditor.getHeaderText());
				refreshTables();
			}
			else if (src == secondEditor.getHeaderField())
			{
				data.setValue(GeometryStore.columnName, secondEditor.getHeaderText());
				refreshTables();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	private final static String buttonText;
	private final static String[] labels;



	/** decode the display strings, stored as length-prefixed chunks in two blocks */
	static
	{
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '\u000b';
		int position = -1;
		int key = 28;
		boolean lastBlock = false;
		while (encodedLength > 0)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
					case 0:
						mask = 94;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 48;
						break;
					case 3:
						mask = 31;
						break;
					case 4:
						mask = 57;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 33;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 8;
			position = -1;
			key = 69;
			lastBlock = true;
		}
		labels = decoded;
	}

	/** decode the refresh button text */
	static
	{
		char[] chars = "".toCharArray();
		for (int n = 0; n < chars.length; n++)
		{
			int mask;
			switch (n % 7)
			{
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 19;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 109;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 51;
					break;
				default:
					mask = 113;
					break;
			}
			chars[n] = (char) (chars[n] ^ (1 ^ mask));
		}
		buttonText = new String(chars).intern();
	}
}
