/*
 * Lets the user pick a database table and three of its columns. It grids that table's values and
 * samples the grid at each shot and receiver location to fill a delay model. The table combo
 * drives the row, column and value combos through fillCombos. Saved choices are restored first
 * from the owner's selections and then from the model's stored settings. Pressing the run button
 * saves the choices, computes shot and receiver values, and sets the model's flag from the
 * outcome. It then shows that flag in the status label and stores the panel's settings back into
 * the model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DelayModelPanel3 extends JPanel implements ItemListener, ActionListener
	{
	/**
	 * Read only once, in the constructor, so tables added to the database later do not appear in
	 * tableCombo.
	 */
	ArrayList<String> layerNames;
	LinearLayoutWidget layout;
	JComboBox tableCombo;
	JComboBox rowCombo;
	JComboBox columnCombo;
	JComboBox valueCombo;
	JButton runButton;
	ModelItem owner;
	/**
	 * Selects which of the owner's DelayModel parameters this panel reads and writes; its text
	 * also labels the value combo.
	 */
	ParameterKind context;
	JLabel statusLabel;
	/**
	 * Last value passed to setStatus; getSettings copies it into LayerSettings.valid.
	 */
	Boolean valid = false;
	
	public DelayModelPanel3(ModelItem _owner, ParameterKind _context)
		{
		super();
		try
			{
			this.setLayout(new BorderLayout());
			
			owner = _owner;
			context = _context;
			
			java.awt.Dimension updownsize = new Dimension(20, 80);
			
			DatabaseConnection database = RefractionContext.getInstance().getDatabase();
			
			layerNames = database.getTableNames();
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			
			tableCombo = layout.createSubComboBox(strings[1], this);
			rowCombo = layout.createSubComboBox("", this);
			columnCombo = layout.createSubComboBox("", this);
			valueCombo = layout.createSubComboBox(context.toString(), this);
			statusLabel = layout.createLabel(strings[2], SwingConstants.CENTER, 1);
			
			Font f = new Font(strings[5], Font.BOLD, 14);
			
			statusLabel.setFont(f);
			
			// Starts in the invalid state; applySettings later replaces this with the model's
			// stored flag.
			setStatus(false);
			
			runButton = layout.createButton(strings[8], this, 2);

			for (int i = 0; i < layerNames.size(); i++)
				{
				String layername = layerNames.get(i);
				tableCombo.addItem(layername);
				}
			// Guarded because setSelectedIndex(0) on an empty combo throws.
			if (tableCombo.getItemCount() > 0)
				tableCombo.setSelectedIndex(0);
			
			this.add(layout, BorderLayout.CENTER);
			
			DelayModel model = owner.getParameter(context);
			LayerSettings settings = model.getRefractionState();
			
			// Restores the last committed table, row and column; selectItem leaves a combo
			// unchanged when the name is not among its items.
			String rowName = owner.getSelections().getRow();
			String columnName = owner.getSelections().getColumn();
			String tableName = owner.getSelections().getTable();

			selectItem(tableCombo, tableName);
			selectItem(rowCombo, rowName);
			selectItem(columnCombo, columnName);
			
			// Applied last so the model's stored settings refill the dependent combos, override
			// the selections just restored, and set the status from the model's flag.
			applySettings(settings);
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	
	void setStatus(Boolean _valid)
		{
		try
			{
			valid = _valid;
			if (_valid)
				{
				statusLabel.setText(strings[3]);
				statusLabel.setForeground(Color.BLUE);
				}
			else
				{
				statusLabel.setText(strings[4]);
				statusLabel.setForeground(Color.RED);
				}
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	
	/**
	 * Scans every item with equals, so when names repeat the last match wins; a null item matches
	 * nothing and leaves the selection unchanged.
	 */
	void selectItem(JComboBox combo, String item)
		{
		try
			{
			int index = -1;
			for (int i = 0; i < combo.getItemCount(); i++)
				{
				String text = combo.getItemAt(i).toString();
				Boolean found = (text.equals(item));
				if (found)
					index = i;
				}
			if (index >= 0)
				combo.setSelectedIndex(index);
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	
	public LayerSettings getSettings()
		{
		LayerSettings result = null;
		try
			{
			// Kind is always AsciiTable; a combo with no selection leaves the matching field at
			// its LayerSettings default.
			result = new LayerSettings();
			result.valid = valid;
			result.kind = ModelKind.AsciiTable;
			if (tableCombo.getSelectedItem() != null)
				result.tableName = tableCombo.getSelectedItem().toString();
			if (rowCombo.getSelectedItem() != null)
				result.rowName = rowCombo.getSelectedItem().toString();
			if (columnCombo.getSelectedItem() != null)
				result.columnName = columnCombo.getSelectedItem().toString();
			if (valueCombo.getSelectedItem() != null)
				result.valueName = valueCombo.getSelectedItem().toString();
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		return result;
		}
	
	public void applySettings(LayerSettings settings)
		{
		try
			{
			RefractionContext rcontext = RefractionContext.getInstance();
			DatabaseConnection database = rcontext.getDatabase();
			// An empty table name, or one no longer in the database, skips the refill so the
			// combos keep their contents; the status is still refreshed below.
			if (settings.tableName.length() > 0)
				{
				if (database.tableExists(settings.tableName))
					{
					fillCombos(settings.tableName);
					selectItem(rowCombo, settings.rowName);
					selectItem(columnCombo, settings.columnName);
					selectItem(valueCombo, settings.valueName);
					}
				}
			// The status mirrors the model's flag, which saveModel sets true only when both the
			// shot and receiver computations succeed.
			DelayModel model = owner.getParameter(context);
			Boolean wascomputed = model.getFlagged();
			setStatus(wascomputed);
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	
	void fillCombos(String tablename)
		{
		try
			{
			// Cleared first so a missing table leaves all three combos empty rather than holding
			// the previous table's columns.
			rowCombo.removeAllItems();
			columnCombo.removeAllItems();
			valueCombo.removeAllItems();
			DatabaseConnection database = RefractionContext.getInstance().getDatabase();
			if (database.tableExists(tablename))
				{
				// The same column list feeds all three combos, so one column may be chosen for
				// more than one role.
				ArrayList<String> names = database.getColumnNames(tablename);
				for (int i = 0; i < names.size(); i++)
					{
					String name = names.get(i);
					rowCombo.addItem(name);
					columnCombo.addItem(name);
					valueCombo.addItem(name);
					}
				}
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	
	public void itemStateChanged(ItemEvent event)
		{
		try
			{
			// Only table changes matter here; one change of selection delivers both a deselect and
			// a select event, and each refills from the table now selected.
			if (event.getSource() == tableCombo)
				{
				String name = tableCombo.getSelectedItem().toString();
				fillCombos(name);
				}
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	
	private static final String[] strings;
	// decodes the panel's string constants from two encoded blocks
	static
	{
		// Ten slots are prefilled so every index the panel reads is non-null.
		String[] strs = new String[10];
		java.util.Arrays.fill(strs, "");
		int strIndex = 0;
		String data = "";
		int size = "".length();
		char partLen = 14;
		int pos = -1;
		int key = 83;
		int mode = -1;
		while (size > 0)
		{
			pos++;
			char[] temp = data.substring(pos, pos + partLen).toCharArray();
			for (int i = 0; i < temp.length; i++)
			{
				int mask;
				switch (i % 7) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 23;
					break;
				default:
					mask = 78;
				}
				temp[i] = (char) (temp[i] ^ (key ^ mask));
			}
			strs[strIndex++] = new String(temp).intern();
			if ((pos += partLen) < size)
			{
				partLen = data.charAt(pos);
				continue;
			}
			if (mode == 0)
				break;
			data = "";
			size = "".length();
			partLen = 6;
			pos = -1;
			key = 29;
			mode = 0;
		}
		strings = strs;
	}
	
	Boolean computeDelays(Boolean forshots, DelayModel model)
		{
		// Starts true and turns false only when an exception is caught, including one from a combo
		// with no selection.
		Boolean result = true;
		try
			{
			// The table is loaded under a temporary name made from a prefix plus the chosen table
			// name, capped at 50,000,000 rows.
			int limit = 50000000;
			String row = rowCombo.getSelectedItem().toString();
			String column = columnCombo.getSelectedItem().toString();
			String value = valueCombo.getSelectedItem().toString();
			String tablename = tableCombo.getSelectedItem().toString();
			DatabaseConnection database = RefractionContext.getInstance().getDatabase();
			String tempname = (strings[0] + tablename);
			Table_Abstract table = database.loadTable(tablename, tempname, limit);
			int count = table.row_count();
			// The row combo names the x column, the column combo the y column and the value combo
			// the value that is gridded.
			int rindex = table.column_indexOfColumn(row);
			int cindex = table.column_indexOfColumn(column);
			int vindex = table.column_indexOfColumn(value);
			Grid grid;
			// Feet units pass 300 and 600 as the first two grid arguments, three times the metric
			// 100 and 200; the third stays 600 in both cases.
			if (RefractionContext.getInstance().units_feet())
				{
				grid = RefractionContext.getInstance().createGrid(300.0, 600.0, 600.0);
				}
			else
				grid = RefractionContext.getInstance().createGrid(100.0, 200.0, 600.0);
			// prepare and build run before any point is added; each table row is then added with
			// weight 1.0f, and solve(3) runs after the last point.
			grid.prepare();
			grid.build();
			for (int i = 0; i < count; i++)
				{
				double x = table.getDouble(i, rindex);
				double y = table.getDouble(i, cindex);
				double v = table.getDouble(i, vindex);
				grid.addPoint(x, y, (float)v, 1.0f);
				}
			grid.solve(3);
			Table_Abstract mesh;
			double[] values;
			// forshots picks both the location table and the model array that receives the
			// results, so the two always belong together.
			if (forshots)
				{
				mesh = RefractionContext.getInstance().shotTable();
				values = model.getShotValues();
				}
			else
				{
				mesh = RefractionContext.getInstance().receiverTable();
				values = model.getReceiverValues();
				}
			count = mesh.row_count();
			int cindex2 = mesh.column_indexOfColumn(strings[9]);
			int rindex2 = mesh.column_indexOfColumn(strings[7]);
			// Mesh row i writes values[i], so the array must hold at least row_count entries; a
			// shorter array throws, which is caught and makes the result false.
			for (int i = 0; i < count; i++)
				{
				double x = mesh.getDouble(i, cindex2);
				double y = mesh.getDouble(i, rindex2);
				double value_ = grid.valueAt(x, y);
				values[i] = value_;
				}
			}
		catch(Exception e){ ExceptionMonitor.add(e); result = false; }
		return result;
		}
	
	void saveModel()
		{
		try
			{
			String row = rowCombo.getSelectedItem().toString();
			String column = columnCombo.getSelectedItem().toString();
			String value = valueCombo.getSelectedItem().toString();
			String tablename = tableCombo.getSelectedItem().toString();			
			// Selections are stored before computing, so the next construction restores them even
			// when a computation fails.
			owner.getSelections().setRow(row);
			owner.getSelections().setColumn(column);
			owner.getSelections().setTable(tablename);
			RefractionContext context = RefractionContext.getInstance();
			// Reloaded before computing, so the shot and receiver tables read below come from the
			// reloaded context.
			context.reload();
			DelayModel model = owner.getParameter(this.context);
			// Receivers are computed even when shots fail; the flag becomes true only if both
			// calls return true.
			Boolean shotsok = computeDelays(true, model);
			Boolean receiversok = computeDelays(false, model);
			if (!shotsok || !receiversok)
				model.setFlagged(false);
			else
				model.setFlagged(true);
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	
	public void actionPerformed(ActionEvent event)
		{
		try
			{
			if (event.getSource() == runButton)
				{
				saveModel();
				DelayModel model = owner.getParameter(this.context);
				Boolean flagged = model.getFlagged();
				// setStatus runs before getSettings so that the settings stored back into the
				// model carry the new flag in valid.
				setStatus(flagged);
				LayerSettings layersettings = this.getSettings();
				owner.getParameter(this.context).setRefractionState(layersettings);
				}
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	}
