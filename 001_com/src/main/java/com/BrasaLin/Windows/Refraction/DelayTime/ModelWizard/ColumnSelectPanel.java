/*
 * Lets the user pick a column that exists in both the shot and receiver tables and copies its
 * values into one parameter of a layer's delay model. refreshColumns fills the combo box with the
 * names the two tables share: either all of them, or only names built from a label prefix plus a
 * layer number, depending on the checkbox. Pressing the apply button copies the selected column
 * row by row into the model's shot and receiver arrays. It then sets the status from the model's
 * modified flag and stores a LayerSettings describing the choice. For delay-time parameters it
 * also tries to load a matching velocity column into the next layer item; the isValid field,
 * written only by setStatus, carries the status into buildSettings.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColumnSelectPanel extends JPanel implements ItemListener, ActionListener 
{
	
	/**
	 * Wizard item that owns the model this panel edits; modelType picks which of its parameters is
	 * read and written.
	 */
	ModelItem       wizard;
	ParameterKind   modelType;

	LinearLayoutWidget layout;
	JComboBox columnCombo;
	JCheckBox allColumnsBox;
	/**
	 * Last status passed to setStatus; buildSettings copies it into LayerSettings.valid.
	 */
	Boolean   isValid = false;
	JButton   applyButton;
	JLabel    statusLabel;
	
	
	//-------------------------------------------
	// contains - Check for text existance in list
	//-------------------------------------------
	Boolean contains(ArrayList<String> list, String text)
	{
		// Linear scan using equals, so matching is exact and case-sensitive.
		for (String item : list)
			if(item.equals(text))
				return true;
		return false;
	}//contains
	
	//------------------------------------------
	// intersect - Create list with common names
	//------------------------------------------
	ArrayList<String> intersect(ArrayList<String> a, ArrayList<String> b)
	{
		// Keeps the order of a, and repeats any name that appears more than once in a, as long as
		// it is present in b.
		ArrayList<String> c = new ArrayList<>();
		for(String item : a) {
			if(contains(b, item)) {
				c.add(item);
			}
		}
		return c;
	}//intersect
	
	//------------------------------------------
	// selectItem - Search for text in combo box
	//------------------------------------------
	void selectItem(JComboBox combo, String text)
	{
		try {
			int index = -1;
			// Does not stop at the first match, so if the text appears twice the later index wins.
			for(int i = 0; i < combo.getItemCount(); ++i) {
				String item = combo.getItemAt(i).toString();
				if(item.equals(text)) {
					index = i;
				}
			}
			// When nothing matches, the combo keeps whatever removeAllItems and addItem left
			// selected.
			if(index >= 0)
				combo.setSelectedIndex(index);
		}//try
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}//catch
	}//selectItem
	
	//------------------------------------------------------------------
	// refreshColumns - Load combo box with column names from both tables
	//------------------------------------------------------------------
	void refreshColumns()
	{
		// The previous selection is captured before removeAllItems and matched again by text
		// afterwards, so it survives a reload only if the same name is still offered.
		try {
			//Capture combo selection for later restore
			Object selected = columnCombo.getSelectedItem();
			
			//Collect all column names common to receiver and shot
			Table_Abstract receiverTable = RefractionContext.current().receiverTable();
			Table_Abstract shotTable = RefractionContext.current().shotTable();
			ArrayList<String> shotColumns = shotTable.column_listOfNames();
			ArrayList<String> receiverColumns = receiverTable.column_listOfNames();
			// Only names present in both tables are offered, because applyColumn reads the same
			// column name from the shot table and the receiver table.
			ArrayList<String> allColumns = intersect(shotColumns, receiverColumns);
			
			//Load combo with appropriate names
			columnCombo.removeAllItems();
			// Checked: every shared name is listed. Unchecked: only names built from a labels
			// prefix plus a layer number, filtered by the model type.
			if(allColumnsBox.isSelected() == true) {
				for(String column : allColumns) {
					columnCombo.addItem(column);
				}
			}
			else {
				// Example with 3 layers: velocity tries suffixes 0,1,2,3, while elevation and
				// delay time try 1,2,3. A candidate that is missing from either table is skipped.
				int nLayers = RefractionContext.settings().layers().count();
				if(modelType == ParameterKind.Elevation) {
					for(int i=1;i<=nLayers;++i) {
						String column = labels[6] + Integer.toString(i);
						if(contains(allColumns, column))
							columnCombo.addItem(column);
					}
				}
				if(modelType == ParameterKind.Velocity) {
					for(int i=0;i<=nLayers;++i) {
						String column = labels[4] + Integer.toString(i);
						if(contains(allColumns, column))
							columnCombo.addItem(column);
					}
				}
				if(modelType == ParameterKind.DelayTime) {
					for(int i=1;i<=nLayers;++i) {
						String column = labels[9] + Integer.toString(i);
						if(contains(allColumns, column))
							columnCombo.addItem(column);
					}
				}
			}
			
			//Restore Selection
			if(selected != null) {
				selectItem(columnCombo, selected.toString());
			}
		}//try
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}//catch
		
	}//refreshColumns
	
	//------------------------------------------------------------
	// itemStateChanged - Reload columns when the checkbox changes
	//------------------------------------------------------------
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try {
			// The panel also listens to the combo box, so item events from any other source are
			// ignored here.
			if(event.getSource() == allColumnsBox)
				refreshColumns();
		}//try
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}//catch
	}//itemStateChanged
	
	//---------------------------------------------------------
	// loadColumn - Copy a table column into the model values
	//---------------------------------------------------------
	Boolean loadColumn(Boolean isShot, DelayModel delayModel, String columnName)
	{
		try {
			boolean isValid = true;
			
			//Determine targets
			Table_Abstract columns;
			double[] values;
			// The shot and receiver paths differ only in which table is read and which model array
			// is filled.
			if(isShot) {
				columns = RefractionContext.current().shotTable();
				values = delayModel.getShotValues();
			}
			else {
				columns = RefractionContext.current().receiverTable();
				values = delayModel.getReceiverValues();
			}
			
			//Get data
			int    rows = columns.row_count();
			// The column is looked up by name in each table separately, so its index can differ
			// between shot and receiver.
			int    index = columns.column_indexOfColumn(columnName);
			double value;
			// Row i of the table is written to element i of the model array, so the array is
			// expected to have at least row_count entries.
			for(int row = 0; row<rows; ++row) {
				value = columns.getDouble(row, index);
				values[row] = value;
			}
			
			//Done
			return isValid;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}//loadColumn
	
	//----------------------------------------
	// applyColumn - Load selected column info
	//----------------------------------------
	void applyColumn(ModelItem wizard, ParameterKind modelType, String columnName)
	{
		try {
			DelayModel model = wizard.getParameter(modelType);
			Boolean isShotValid = loadColumn(true, model, columnName);
			Boolean isReceiverValid = loadColumn(false, model, columnName);
			// If either load returns false, the model is marked unmodified, which the caller then
			// shows as an invalid status.
			if(isShotValid && isReceiverValid)
				model.setModified(true);
			else
				model.setModified(false);
		}//try
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//catch
	}//applyColumn
	
	//-------------------------------
	// setStatus - Set the panel text
	//-------------------------------
	void setStatus(Boolean isValid)
	{
		try
		{
			// Stored before the label is updated, so buildSettings sees the new value even if
			// updating the label fails.
			this.isValid = isValid;
			if(isValid == true) {
				statusLabel.setText(labels[2]);	
				statusLabel.setForeground(Color.BLUE);
			}
			else {
				statusLabel.setText(labels[5]);
				statusLabel.setForeground(Color.RED);
			}
		}//try
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//catch
	}//setStatus

	//------------------------------------------------------
	// ColumnSelectPanel - Constructor
	//------------------------------------------------------
	public ColumnSelectPanel(ModelItem wizard, ParameterKind modelType, Boolean allColumns)
	{
		try
		{
			//Set wizard
			this.wizard = wizard;
			this.modelType = modelType;
			
			//Initialize
			setLayout(new BorderLayout());
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			
			//Selection widgets
			columnCombo = layout.createSubComboBox(labels[3], this);
			allColumnsBox = layout.createCheckBox(labels[8], 0, this);
			statusLabel = layout.createLabel(labels[0], 0, 1);
			Font font = new Font(labels[11], Font.BOLD, 14);
			statusLabel.setFont(font);
			// Shows the invalid status at first; loadSettings below replaces it with the model's
			// own modified flag.
			setStatus(false);
			applyButton = layout.createButton(labels[7], this, 2);
			
			//Setup widgets
			allColumnsBox.setSelected(allColumns);
			// A fixed 300x30 size, set as both minimum and maximum, keeps long column names from
			// resizing the horizontal layout.
			Dimension boxSize = new Dimension(300, 30);
			columnCombo.setMinimumSize(boxSize);
			columnCombo.setMaximumSize(boxSize);

			//Load dialog
			add(layout, BorderLayout.CENTER);
			// The columns are loaded before the status, so the combo is populated even when the
			// model lookup that follows throws.
			refreshColumns();
			DelayModel model = wizard.getParameter(modelType);
			LayerSettings layers = model.getRefractionState();
			loadSettings(layers);
		}//try
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}//catch
	}//Constructor
	
	//------------------------------------------------------------
	// loadSettings - Refresh the status from the current model
	//------------------------------------------------------------
	public void loadSettings(LayerSettings layerInfo)
	{
		try {
			DelayModel model = wizard.getParameter(modelType);
			// The layerInfo argument is not read; the status comes only from the model's modified
			// flag.
			setStatus(model.getModified());
		}//try
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}//catch
	}
	
	//----------------------------------------------------
	// buildSettings - Compile refraction model properties
	//----------------------------------------------------
	public LayerSettings buildSettings()
	{
		// Stays null if the LayerSettings constructor throws; otherwise it is returned even if a
		// later step fails partway.
		LayerSettings layerInfo = null;
		try {
			layerInfo = new LayerSettings();
			layerInfo.valid = isValid;
			// An all-columns choice is recorded as a database model; a layer-filtered choice is
			// recorded as a delay-time model.
			if (allColumnsBox.isSelected() == true)
				layerInfo.kind = ModelKind.Database;
			else
				layerInfo.kind = ModelKind.DelayTimeModel;
			
			// With an empty combo the name is stored as an empty string rather than null.
			String columnName = "";
			if(columnCombo.getSelectedItem() != null) {
				columnName = columnCombo.getSelectedItem().toString();
			}
			layerInfo.name = columnName;
		}//try
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return layerInfo;
	}//buildSettings

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			// Only the apply button triggers loading; with no selected column nothing is changed.
			if(event.getSource() != applyButton)
				return;
			if(columnCombo.getSelectedItem() != null) {
				String columnName = columnCombo.getSelectedItem().toString();
				applyColumn(wizard, modelType, columnName);
				DelayModel delayModel = wizard.getParameter(modelType);
				// The status must be set before buildSettings runs, because buildSettings copies
				// isValid into the saved settings.
				setStatus(delayModel.getModified());
				LayerSettings layerInfo = buildSettings();
				DelayModel model = wizard.getParameter(modelType);
				model.setRefractionState(layerInfo);
				// For a delay-time layer, the layer set is refreshed before the current item's
				// index is read and the next item is fetched.
				if(modelType == ParameterKind.DelayTime) {
					wizard.getLayerSet().refresh();
					int index = wizard.getIndex();
					Table_Abstract receiverTable = RefractionContext.current().receiverTable();
					Table_Abstract shotTable = RefractionContext.current().shotTable();
					ArrayList<String> shotColumns = shotTable.column_listOfNames();
					ArrayList<String> receiverColumns = receiverTable.column_listOfNames();
					// The velocity column name is derived by replacing one label substring with
					// another inside the selected delay-time name.
					String velocityColumn = columnName.replace(labels[10], labels[1]);
					if(contains(shotColumns, velocityColumn) && contains(receiverColumns, velocityColumn)) {
						// The velocity values go to the item just after this one (index + 1), and
						// that column is loaded only when both tables contain it.
						ModelItem velocityItem = wizard.getLayerSet().getItem(index + 1);
						applyColumn(velocityItem, ParameterKind.Velocity, velocityColumn);
						LayerSettings velocityLayer = new LayerSettings();
						velocityLayer.name = velocityColumn;
						velocityLayer.valid = true;
						velocityLayer.kind = ModelKind.DelayTimeModel;
						model = velocityItem.getParameter(ParameterKind.Velocity);
						model.setRefractionState(velocityLayer);
					}
				}
			}
		}//try
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}//actionPerformed

	//------------------------------------------------------
	// Labels
	//------------------------------------------------------
	private static final String[] labels;
	/**
	 * Fills the labels array once, when the class loads, before any constructor can read it.
	 */
	static
	{
		//Decode packed label strings: each block holds length-prefixed XOR-masked entries
		String[] blocks = { "", "" };
		// Each block has its own key and first-entry length; every character is XORed with the
		// block key combined with mask[i % 7].
		int[] keys = { 5, 28 };
		int[] firstLengths = { 5, 7 };
		int[] mask = { 70, 70, 37, 29, 23, 85, 126 };
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		for(int block = 0; block < blocks.length; ++block) {
			String text = blocks[block];
			int length = firstLengths[block];
			int pos = 0;
			// Entries are read one after another: after an entry, the character at the next
			// position gives the length of the following entry, and the loop ends when the
			// position reaches the end of the block.
			while(text.length() > 0) {
				char[] chars = text.substring(pos, pos + length).toCharArray();
				for(int i = 0; i < chars.length; ++i)
					chars[i] = (char)(chars[i] ^ (keys[block] ^ mask[i % 7]));
				decoded[count++] = new String(chars).intern();
				pos += length;
				if(pos >= text.length())
					break;
				// The length is taken from the raw, unmasked character value.
				length = text.charAt(pos);
				pos++;
			}
		}
		labels = decoded;
	}
}//ColumnSelectPanel
