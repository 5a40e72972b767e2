/*
 * Builds one answer page: a label, a column combo and a unit field for each configuration entry,
 * plus one row of enabled box, name and value for the extra entry. setConfig rebuilds the entry
 * rows from a configuration, filling every combo with the column names of the shot and receiver
 * tables. getConfig writes the widgets back into that same configuration object, so it only makes
 * sense after setConfig has built rows for its entries. canLeave checks the combo choices before
 * the page is left.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.DataColumn;
import com.BrasaLin.Echos.EchosConfig;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The answers of one page of the ECHOS wizards: for each entry of the configuration, the column of the
 * tables that holds it (and its unit when units are allowed); for the extra entry, its name, whether it is
 * used and its value. It also shows which survey and line are being answered and the notes of the session.
 */
public class AnswerField extends LinearLayoutWidget
{
	protected boolean allowUnits;
	protected String mode;
	protected EchoSession data;
	protected EchoTableSource tableSource;
	protected boolean allowMultipleBooleans;
	protected EchosConfig config = new EchosConfig();

	protected JLabel answerLabel = new JLabel("", JLabel.CENTER);
	protected JLabel notesLabel = new JLabel("", JLabel.CENTER);
	protected JLabel errorLabel = new JLabel("");
	protected GridLayoutWidget entryGrid;
	/**
	 * combo i and unit field i belong to configuration entry i; setConfig clears and refills both
	 * lists together.
	 */
	protected ArrayList<JComboBox<String>> columnCombos = new ArrayList<JComboBox<String>>();
	protected ArrayList<JTextField> unitFields = new ArrayList<JTextField>();
	protected JTextField nameField = new JTextField();
	protected JCheckBox enabledBox = new JCheckBox("");
	protected JTextField valueField = new JTextField();

	public AnswerField(boolean allowUnits, String startingNotes, String mode, EchoSession data,
			EchoTableSource tableSource, boolean allowMultipleBooleans)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.allowUnits = allowUnits;
			this.mode = mode;
			this.data = data;
			this.tableSource = tableSource;
			this.allowMultipleBooleans = allowMultipleBooleans;
			addComponent(answerLabel, 0);
			addComponent(notesLabel, 0);
			entryGrid = createGridLayoutWidget(3, 0);
			GridLayoutWidget extraGrid = createGridLayoutWidget(3, 0);
			extraGrid.addSimple(0, enabledBox, nameField, valueField);
			addComponent(errorLabel, 0);
			errorLabel.setForeground(Color.red);
			addStretch(10);
			setNotes(startingNotes);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** the names of the columns of the tables that the answers can take */
	protected ArrayList<String> columnNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			if (tableSource == null)
				return names;
			// the shot table is read first, and a name already taken is skipped, so shot {X, Y}
			// and receiver {Y, Z} give X, Y, Z.
			Table_Abstract[] tables = {tableSource.getShotTable(), tableSource.getRecTable()};
			for (Table_Abstract table : tables)
			{
				if (table == null)
					continue;
				for (String name : table.column_listOfNames())
					if (!names.contains(name))
						names.add(name);
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return names;
	}

	public EchosConfig getConfig()
	{
		try
		{
			List<DataColumn> entries = config.getEntries();
			// pairs entries and combos by position, stopping at the shorter list, so an entry
			// without a combo keeps its index.
			for (int i = 0; i < entries.size() && i < columnCombos.size(); i++)
			{
				DataColumn entry = entries.get(i);
				// the stored index is the position in the name list of setConfig, -1 when nothing
				// is selected.
				entry.setIndex(columnCombos.get(i).getSelectedIndex());
				if (allowUnits)
					entry.setUnitAndFormat(unitFields.get(i).getText().trim(), entry.getFormat());
			}
			// the extra row is read back only when there is exactly one extra entry.
			if (config.getExtraEntries().size() == 1)
			{
				DataColumn extra = config.getExtraEntries().get(0);
				extra.setName(getColumnName());
				extra.setEnabled(isColumnEnabled());
				// the bounds passed are the float range, so the value fits the float cast.
				extra.setValue((float) Tools_Widget.extractDouble(valueField, extra.getValue(), -Float.MAX_VALUE, Float.MAX_VALUE));
			}
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return config;
	}

	public void setConfig(EchosConfig newConfig)
	{
		try
		{
			if (newConfig == null)
				return;
			config = newConfig;
			entryGrid.removeAll();
			columnCombos.clear();
			unitFields.clear();
			ArrayList<String> names = columnNames();
			int row = 0;
			for (DataColumn entry : config.getEntries())
			{
				JComboBox<String> combo = new JComboBox<String>();
				for (String name : names)
					combo.addItem(name);
				// a stored index past the name list leaves the combo unselected (index 5 with
				// three names gives -1), which canLeave then refuses.
				combo.setSelectedIndex(entry.getIndex() < names.size() ? entry.getIndex() : -1);
				JTextField unitField = new JTextField(entry.getUnit());
				// the unit field is made even when units are off, so unitFields stays aligned with
				// columnCombos.
				unitField.setVisible(allowUnits);
				entryGrid.addSimple(row++, new JLabel(entry.getName()), combo, unitField);
				columnCombos.add(combo);
				unitFields.add(unitField);
			}
			if (config.getExtraEntries().size() == 1)
			{
				DataColumn extra = config.getExtraEntries().get(0);
				nameField.setText(extra.getName());
				setColumnEnabled(extra.isEnabled());
				setValue(extra.getValue());
			}
			// rows change after the page may already be shown, so layout and painting are redone.
			revalidate();
			repaint();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	public String getColumnName() { return nameField.getText().trim(); }
	public boolean isColumnEnabled() { return enabledBox.isSelected(); }
	public void setColumnEnabled(boolean enabled) { enabledBox.setSelected(enabled); }
	public void setValue(float value) { valueField.setText(Float.toString(value)); }

	/** shows the survey and line that the answers are for */
	public void recordAnswer(String source, String line, String label)
	{
		answerLabel.setText(source + " " + line + " " + label);
	}

	public void setNotes(String notes)
	{
		notesLabel.setText(notes == null ? "" : notes);
	}

	/** each entry needs a column; unless several are allowed, no two entries share one */
	public boolean canLeave()
	{
		try
		{
			errorLabel.setText("");
			ArrayList<Integer> used = new ArrayList<Integer>();
			for (JComboBox<String> combo : columnCombos)
			{
				int index = combo.getSelectedIndex();
				if (index < 0)
				{
					// the first combo that fails stops the check, takes the focus and sets the
					// error label to a single space.
					errorLabel.setText(" ");
					combo.requestFocus();
					return false;
				}
				// with several not allowed, combos on indexes 2 and 2 fail at the second one.
				if (!allowMultipleBooleans && used.contains(index))
				{
					errorLabel.setText(" ");
					combo.requestFocus();
					return false;
				}
				used.add(index);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// an exception during the check still lets the page be left.
			return true;
		}
	}
}
