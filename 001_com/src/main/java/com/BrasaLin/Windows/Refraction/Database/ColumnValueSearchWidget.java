/*
 * Lets the user look up a row of a table by a value in any integer column whose values are unique,
 * and reports the matching value of a default column whose name is the table name plus a fixed
 * suffix. setTable finds the candidate columns, restores the column and value last used for that
 * table, and calls loadMappings to build the value maps between the chosen column and the default
 * column. findNearestValue snaps the typed number to the nearest value that exists in the chosen
 * column, and actionPerformed then notifies changeListener. The updating flag makes
 * itemStateChanged ignore selection events while the combo box is filled or set from code.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ColumnValueSearchWidget extends LinearLayoutWidget implements
		ItemListener, ActionListener {

	protected JComboBox<String> columnComboBox = new JComboBox<String>();
	protected JTextField valueField = new JTextField();
	protected JButton findButton;
	/**
	 * Starts true so that selection events fired while the combo box is being filled are ignored
	 * until populateColumns or selectItem clears it.
	 */
	protected boolean updating = true;
	/**
	 * Broadcast from actionPerformed with this widget as sender and null as the argument.
	 */
	protected GenericObjectListener changeListener = new GenericObjectListener();

	public GenericObjectListener getChangeListener() {
		return changeListener;
	}

	protected Table_Abstract table;
	protected String defaultColumn;
	protected boolean defaultFound = false;
	protected boolean selectedIsDefault = false;
	/**
	 * Always in default-column terms; 1000 is the fallback that setTable and getValue use.
	 */
	protected int currentValue = 1000;
	/**
	 * forwardMap maps a chosen-column value to the default-column value of the same row, and
	 * reverseMap maps the other way; if values repeat, the later row overwrites the earlier one.
	 */
	protected HashMap_Integer forwardMap = new HashMap_Integer();
	protected HashMap_Integer reverseMap = new HashMap_Integer();
	/**
	 * The bounds start at opposite extremes so that the first row sets both; loadMappings resets
	 * them.
	 */
	protected int selectedMax = Integer.MIN_VALUE;
	protected int selectedMin = Integer.MAX_VALUE;
	protected int defaultMax = Integer.MIN_VALUE;
	protected int defaultMin = Integer.MAX_VALUE;
	/**
	 * Keyed by table name, so that returning to a table restores its column and value.
	 */
	protected HashMap<String, String> selectedColumnByTable = new HashMap<String, String>();
	protected HashMap<String, Integer> valueByTable = new HashMap<String, Integer>();

	public ColumnValueSearchWidget() {
		super(LinearLayoutWidget.Direction.Horizontal, 0, null);
		try {

			columnComboBox.addItemListener(this);
			columnComboBox.setEditable(false);
			valueField.addActionListener(this);

			addComponent(columnComboBox, 10);
			addComponent(valueField, 10);
			// actionPerformed does not check the event source, so Enter in valueField and any
			// action event from this button run the same find-and-broadcast step.
			findButton = createButton(strings[1], this, 10);

			// The width is fixed at 100, and the height is taken from the field's current size,
			// which can be 0 before layout.
			valueField.setPreferredSize(new Dimension(100, valueField.getSize().height));
			valueField.setMinimumSize(new Dimension(100, valueField.getSize().height));

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setValueBackground(Color background) {
		try {

			valueField.setBackground(background);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reads the combo box selection, so it must run after a column is selected; the maps are reset
	 * first, so a failure part way through (for example no table or no selection) leaves them
	 * empty and findNearestValue then returns early.
	 */
	protected void loadMappings() {
		try {

			forwardMap = new HashMap_Integer();
			reverseMap = new HashMap_Integer();
			selectedMax = Integer.MIN_VALUE;
			selectedMin = Integer.MAX_VALUE;
			defaultMax = Integer.MIN_VALUE;
			defaultMin = Integer.MAX_VALUE;

			String selectedColumn = (String) columnComboBox.getSelectedItem();
			selectedColumnByTable.put(table.name(), selectedColumn);
			selectedIsDefault = selectedColumn.equalsIgnoreCase(defaultColumn);

			int defaultIndex = table.column_indexOfColumn(defaultColumn);
			int selectedIndex = table.column_indexOfColumn(selectedColumn);
			// Example: rows (chosen 5, default 20) and (chosen 9, default 21) give forwardMap
			// {5→20, 9→21}, reverseMap {20→5, 21→9}, selectedMin 5 and selectedMax 9.
			for (int i = 0; i < table.row_count(); i++) {
				int defaultValue = table.getInt(i, defaultIndex);
				int selectedValue = table.getInt(i, selectedIndex);
				defaultMax = Math.max(defaultMax, defaultValue);
				defaultMin = Math.min(defaultMin, defaultValue);
				selectedMax = Math.max(selectedMax, selectedValue);
				selectedMin = Math.min(selectedMin, selectedValue);
				forwardMap.put(selectedValue, defaultValue);
				reverseMap.put(defaultValue, selectedValue);
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void findNearestValue() {
		try {

			if (reverseMap.size() < 1)
				return;

			// The text is read as an int bounded to ±2,000,000,000, with 0 passed as the default.
			int selectedValue = Tools_Widget.extractInteger(valueField, 0,
					-2000000000, 2000000000);
			// Clamps to the range seen in the table: with the range 5..9, a typed 50 becomes 9 and
			// a typed -3 becomes 5.
			selectedValue = Math.max(selectedValue, selectedMin);
			selectedValue = Math.min(selectedValue, selectedMax);

			if (!forwardMap.containsKey(selectedValue)) {

				int limit = 100000000;

				// Searches outward one step at a time, checking above before below; setting step
				// to limit ends the loop after a match. Example: with keys {5, 9} and a typed 7,
				// step 1 tests 8 and 6, and step 2 finds 9.
				for (int step = 1; step < limit; step++) {

					if (forwardMap.containsKey(selectedValue + step)) {
						selectedValue += step;
						step = limit;
					}

					if (forwardMap.containsKey(selectedValue - step)) {
						selectedValue -= step;
						step = limit;
					}

				}

			}

			// Passes the default-column value, so setValue both updates currentValue and rewrites
			// the field with the snapped chosen-column value.
			setValue(forwardMap.get(selectedValue));

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Snaps the field first, so that the returned default-column value matches what is shown.
	 */
	public int getValue() {
		try {

			findNearestValue();
			return currentValue;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 1000;
		}
	}

	/**
	 * Accepts only default-column values present in reverseMap; any other value leaves
	 * currentValue unchanged and shows strings[0] in the field.
	 */
	public void setValue(int value) {
		try {

			if (reverseMap.containsKey(value)) {
				currentValue = value;
				valueByTable.put(table.name(), new Integer(value));
				int selectedValue = reverseMap.get(value);
				valueField.setText(Integer.toString(selectedValue));
			}

			else
				valueField.setText(strings[0]);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setTable(Table_Abstract table) {
		try {

			// Empties the combo box while updating is held true, before the table is replaced.
			populateColumns(new ArrayList<String>());

			setEnabled(false);
			findButton.setEnabled(false);
			columnComboBox.setEnabled(false);
			valueField.setEnabled(false);

			this.table = table;
			// A null table leaves every control disabled and updating true, so no selection event
			// is acted on.
			if (table == null) {
				updating = true;
				columnComboBox.removeAllItems();
				valueField.setText("");
				return;
			}
			// A table without columns leaves the controls disabled, and the previous mappings are
			// kept.
			if (table.column_count() < 1)
				return;

			findButton.setEnabled(true);
			columnComboBox.setEnabled(true);
			valueField.setEnabled(true);
			defaultColumn = table.name() + strings[2];
			defaultFound = false;

			boolean foundInt = false;
			ArrayList<String> candidateColumns = new ArrayList<String>();

			for (int i = 0; i < table.column_count(); i++) {

				String columnName = table.column_name(i);
				int columnIndex = table.column_indexOfColumn(columnName);
				if (columnIndex != i) {
					boolean duplicateName = true;
				}

				// Keeps a column only if no two rows share its int value; the scan stops at the
				// first duplicate, and a table with no rows lets every column through.
				HashMap_Integer valueCheck = new HashMap_Integer();
				boolean isUnique = true;
				for (int j = 0; isUnique && j < table.row_count(); j++) {
					int value = table.getInt(j, i);
					if (valueCheck.containsKey(value))
						isUnique = false;
					else
						valueCheck.put(value, value);
				}

				if (!isUnique)
					continue;

				candidateColumns.add(columnName);
				if (!defaultFound)
					defaultFound = defaultColumn.equalsIgnoreCase(columnName);
			}

			// Sorted in natural String order, which is case sensitive, so uppercase names come
			// before lowercase ones.
			Collections.sort(candidateColumns);
			populateColumns(candidateColumns);

			// selectItem matches without regard to case and changes nothing if no entry matches,
			// so an unknown default leaves the first sorted column selected.
			if (selectedColumnByTable.containsKey(table.name()))
				selectItem(selectedColumnByTable.get(table.name()));
			else
				selectItem(defaultColumn);

			// Needed here because selectItem sets the index while updating is true, so
			// itemStateChanged does not rebuild the maps.
			loadMappings();

			// A stored or fallback value that is not in reverseMap shows strings[0] and leaves
			// currentValue as it was.
			if (valueByTable.containsKey(table.name()))
				setValue(valueByTable.get(table.name()).intValue());
			else
				setValue(1000);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void selectItem(String selection) {
		try {

			if (columnComboBox.getItemCount() < 1)
				return;

			// Held true while the index is set, so the resulting selection event is ignored.
			updating = true;

			for (int i = 0; i < columnComboBox.getItemCount(); i++) {
				String itemText = columnComboBox.getItemAt(i);
				if (itemText.equalsIgnoreCase(selection)) {
					columnComboBox.setSelectedIndex(i);
					updating = false;
					return;
				}
			}

			updating = false;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * An empty or null list returns with updating still true, so selection events stay ignored
	 * until a later non-empty fill.
	 */
	protected void populateColumns(ArrayList<String> items) {
		try {

			updating = true;
			columnComboBox.removeAllItems();
			if (items == null)
				return;
			if (items.size() < 1)
				return;
			int selectedIndex = -1;
			for (int i = 0; i < items.size(); i++) {
				String itemText = items.get(i);
				columnComboBox.addItem(itemText);
			}
			updating = false;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {

			findNearestValue();
			changeListener.broadcast(this, null);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * When the user picks another column, the maps are rebuilt and the same default-column value
	 * is shown in the new column's terms; for example, default 20 shown as 5 in one column becomes
	 * that row's value in the other column.
	 */
	public void itemStateChanged(ItemEvent e) {
		try {

			if (updating)
				return;
			if (e.getStateChange() != ItemEvent.SELECTED)
				return;
			if (columnComboBox.getItemCount() < 1)
				return;

			loadMappings();
			setValue(currentValue);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Index 0 is the text shown when no row matches, 1 is the find button label, and 2 is the
	 * suffix of the default column name.
	 */
	private static final String[] strings;
	// decodes the packed string table
	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first segment has length 6, and the character after each segment gives the next
		// segment's length; each character is XORed with salt XOR a mask that cycles through seven
		// values by its position in the segment.
		char segmentLength = (char) 6;
		int position = -1;
		int salt = 110;
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + segmentLength)
					.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 54;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 58;
					break;
				}
				chars[i] = (char) (chars[i] ^ (salt ^ mask));
			}
			decoded[index++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}

}
