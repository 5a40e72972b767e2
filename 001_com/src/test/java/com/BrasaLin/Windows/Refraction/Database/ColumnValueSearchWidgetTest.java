package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.Test;

// The shot detail item of the database menu finds its shot with this widget: a value of any column whose
// values are unique is turned into the shot number (the table's default column, named as the table).
public class ColumnValueSearchWidgetTest
{
	static Table_Memory shots() throws Exception
	{
		Table_Memory table = new Table_Memory("shot");
		int shot = table.column_append("shot", DataType.Int);
		int ffid = table.column_append("ffid", DataType.Int);
		int line = table.column_append("line", DataType.Int);
		table.row_countset(5);
		for (int r = 0; r < 5; r++)
		{
			table.putInt(r, shot, 1001 + r);
			table.putInt(r, ffid, 10 * (r + 1));
			// The line column holds 7 in every row and is not unique, so only shot and ffid are
			// offered.
			table.putInt(r, line, 7);
		}
		return table;
	}

	@Test
	public void findsTheShotOfTheNearestValueOfTheChosenColumnWithinItsRange() throws Exception
	{
		ColumnValueSearchWidget search = new ColumnValueSearchWidget();
		search.setTable(shots());
		// only the columns of unique values are offered
		assertEquals(2, search.columnComboBox.getItemCount());

		search.columnComboBox.setSelectedItem("ffid");
		search.valueField.setText("33");
		// 33 is nearest to ffid 30, in row 2, whose shot is 1003.
		assertEquals(1003, search.getValue());
		// Values past the column's range go to its ends: 500 to ffid 50 (shot 1005), -4 to ffid 10
		// (shot 1001).
		search.valueField.setText("500");
		assertEquals(1005, search.getValue());
		search.valueField.setText("-4");
		assertEquals(1001, search.getValue());
	}
}
