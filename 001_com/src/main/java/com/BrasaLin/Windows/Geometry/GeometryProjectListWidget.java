package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class GeometryProjectListWidget extends LinearLayoutWidget
	implements ActionListener,GenericObjectListener.Listener,ListSelectionListener
{
	protected GenericObjectListener listeners=new GenericObjectListener();
	protected JButton refreshButton,newButton,importButton;
	protected ScrollableTable projectTable;
	protected Table_Abstract tableData=new Table_Memory();
	protected TableModelAdapter tableModel;
	protected int nameColumn,titleColumn,authorColumn;
	protected NewGeometryDialog geometryDialog;
	// Selection...
	public String selectedName="";
	public String selectedKind="";
	/**
	 * Construct a geometry project list widget with a selection change listener.
	 *
	 * @param listener Listener notified when the selection changes.
	 */
	public GeometryProjectListWidget(GenericObjectListener.Listener listener)
	{
		super(Direction.Vertical,3,null);
		try
		{
			// Construct the user interface...
			listeners.addListener(listener);
			LinearLayoutWidget l0=createVertical(3,null,0);
			refreshButton=l0.createButton(strings[6],this,0);
			newButton=l0.createButton(strings[0],this,0);
			importButton=l0.createButton(strings[11],this,0);
			l0.addStretch(11);
			projectTable=new ScrollableTable();
			addComponent(projectTable,10);
			// Create and populate the table data object...
			tableData.setName(strings[8]);
			nameColumn=tableData.column_append(strings[5],DataType.Text);
			titleColumn=tableData.column_append(strings[9],DataType.Text);
			authorColumn=tableData.column_append(strings[1],DataType.Text);
			tableModel=new TableModelAdapter(tableData);
			projectTable.getTable().setModel(tableModel);
			projectTable.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			projectTable.getTable().getColumnModel().getColumn(titleColumn).setMinWidth(60);
			projectTable.getTable().getColumnModel().getColumn(authorColumn).setMinWidth(210);
			projectTable.getTable().getSelectionModel().addListSelectionListener(this);
			reloadProjects();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Reload project names into table.  This involves a simple directory listing of the geometry project
	 * path, retrieving information from each sub-directory located within the path.
	 */
	protected void reloadProjects()
	{
		int tempFlow99_=GeometryEditorWidget.guardValue();
		try
		{
			// Clear the previous table data...
			tableData.row_clear(true);
			// For each geometry descriptor within the geometry project path,
			// retrieve the project name...
			String path,geometryProjectPath=SharedApplicationData.geometryProjectPath();
			ArrayList<String> projectNames=Tools_FileSystem.subdirectories(geometryProjectPath,false);
			for(String name:projectNames)
			{
				path=geometryProjectPath+""+name;
				path+=""+strings[7];
				if(tempFlow99_!=0)
					return;
				if(Tools_FileSystem.exists_file(path))
				{
					// Read data from file...
					ParameterTree geometry=new ParameterTree();
					geometry.read(path);
					int row=tableData.row_increment();
					tableData.putString(row,nameColumn,name);
					tableData.putString(row,authorColumn,geometry.string_get(strings[3],strings[2]));
					tableData.putString(row,titleColumn,geometry.string_get(strings[4],strings[10]));
				}
				if(tempFlow99_!=0)
					break;
			}
			tableModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Edit a new geometry descriptor.  New geometry input
	 * is retrieved from dialog.
	 */
	protected void newGeometry()
	{
		try
		{
			try
			{
				if(geometryDialog==null)
					geometryDialog=new NewGeometryDialog(null);
			}
			catch (Exception e1)
			{
				throw passThrough(e1);
			}
			geometryDialog.showDialog();
			if(geometryDialog.accepted)
			{
				// Select new geometry...
				selectedName=geometryDialog.projectName;
				selectedKind=Pecos.NEW_GEOMETRY_KIND;
				reloadProjects();
				listeners.broadcast(this,null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Start editing an imported geometry descriptor.  Import configuration
	 * data is retrieved from import dialog.
	 */
	protected void importGeometry()
	{
		try
		{
			try
			{
				if(importDialog==null)
					importDialog=new GeometryImportDialog(null);
			}
			catch (Exception e1)
			{
				throw passThrough(e1);
			}
			importDialog.showDialog();
			if(importDialog.confirmed)
			{
				selectedName=importDialog.sourceName;
				selectedKind=Pecos.IMPORTED_GEOMETRY_KIND;
				reloadProjects();
				listeners.broadcast(this,null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override public void handleGenericObjectListener(Object o,Object o1)
	{
		// Default: Nothing to do...
	}
	/**
	 * Handle selection events.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			if(e.getSource()==projectTable.getTable().getSelectionModel())
			{
				int row=projectTable.getTable().getSelectedRow();
				selectedName=tableData.getString(row,nameColumn);
				selectedKind=tableData.getString(row,titleColumn);
				listeners.broadcast(this,null);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	/**
	 * Handle actions such as refresh or new.
	 *
	 * @param e Original notification message.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource()==importButton)
			{
				importGeometry();
				return;
			}
			if(e.getSource()==refreshButton)
			{
				reloadProjects();
				return;
			}
			if(e.getSource()==newButton)
			{
				newGeometry();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	// User Interface elements...
	/* Dialog used by user to import a new geometry descriptor. */
	protected GeometryImportDialog importDialog=null;
	private static final String[] strings;
	private static Exception passThrough(Exception e1337)
	{
		return e1337;
	}
	// Decode the string table...
	static
	{
		String[] decoded=new String[12];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String source="";
		int sourceLength=source.length();
		char chunkLength='\u0015';
		int position=-1;
		outer:
		while(sourceLength > 0)
		{
			int salt=85;
			position++;
			String chunk=source.substring(position,position+chunkLength);
			int stage=-1;
			while(true)
			{
				char[] chars=chunk.toCharArray();
				for(int index=0;index<chars.length;index++)
				{
					int mask;
					switch(index%7)
					{
						case 0:
							mask=127;
							break;
						case 1:
							mask=72;
							break;
						case 2:
							mask=117;
							break;
						case 3:
							mask=5;
							break;
						case 4:
							mask=45;
							break;
						case 5:
							mask=17;
							break;
						default:
							mask=51;
							break;
					}
					chars[index]=(char)(chars[index]^(salt^mask));
				}
				String value=new String(chars).intern();
				if(stage==0)
				{
					decoded[count++]=value;
					if((position+=chunkLength)<sourceLength)
						chunkLength=source.charAt(position);
					else
					{
						break outer;
					}
				}
				else
				{
					decoded[count++]=value;
					if((position+=chunkLength)<sourceLength)
					{
						chunkLength=source.charAt(position);
						continue outer;
					}
					source="";
					sourceLength=source.length();
					chunkLength='\u0005';
					position=-1;
				}
				salt=124;
				position++;
				chunk=source.substring(position,position+chunkLength);
				stage=0;
			}
		}
		strings = decoded;
	}
}
