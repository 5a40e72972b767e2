/*
 * Exercises Table_Memory and TraceTable_Huge against files in a temporary folder. Each test builds
 * its data with table(), which appends one column per data type and fills every cell with a value
 * derived from the row number, so expected results can be worked out from the row index. Values
 * travel from tables into ensemble trace headers and back, and into a trace table that is reopened
 * from disk.
 */
package com.SoldeBex.Data;

import static org.junit.Assert.*;

import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The project's tables: Table_Memory saved and read, its rows edited and appended, exported as text,
// its link to the headers of an ensemble; the trace table (TraceTable_Huge) appended, saved, reopened
// and queried.
public class TableTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The table and column names, listed in the order table() appends the columns. Tests address
	 * columns by index 0 to 5 in that same order.
	 */
	static final String TABLE = "tab", ID = "id", X = "x", NAME = "name", BIG = "big", F = "f", ON = "on";

	static Table_Memory table(int rows) throws Exception
	{
		Table_Memory t = new Table_Memory(TABLE);
		t.column_append(ID, DataType.Int);
		t.column_append(X, DataType.Double);
		t.column_append(NAME, DataType.Text);
		t.column_append(BIG, DataType.Long);
		t.column_append(F, DataType.Float);
		t.column_append(ON, DataType.Bool);
		for (int r = 0; r < rows; r++)
		{
			// row_increment adds the row before its cells are written.
			t.row_increment();
			// Row r holds id 10 + r, x r + 0.25, name "n" + r, big 5000000000 + r, f -1.5 * r, and
			// on set only for odd r. For example, row 2 holds 12, 2.25, "n2", 5000000002, -3.0 and
			// false.
			t.putInt(r, 0, 10 + r);
			t.putDouble(r, 1, r + 0.25);
			t.putString(r, 2, "n" + r);
			t.putLong(r, 3, 5000000000L + r);
			t.putFloat(r, 4, -1.5f * r);
			t.putBool(r, 5, r % 2 == 1);
		}
		return t;
	}

	@Test
	public void memoryTableSavedAndReadBack() throws Exception
	{
		table(3).saveBinary(tmp.getRoot().getPath());
		Table_Memory t = Table_Memory.readTable(tmp.getRoot().getPath(), TABLE);
		assertEquals(3, t.row_count());
		assertEquals(DataType.Text, t.column_type(t.column_indexOfColumn(NAME)));
		assertEquals(12, t.getInt(2, 0));
		assertEquals(1.25, t.getDouble(1, 1), 0.0);
		assertEquals("n2", t.getString(2, 2));
		assertEquals(5000000002L, t.getLong(2, 3));
		assertEquals(-3.0f, t.getFloat(2, 4), 0.0f);
		assertTrue(t.getBool(1, 5));
		assertFalse(t.getBool(2, 5));
		// A table that has just been read counts as unmodified.
		assertFalse(t.modifiedSinceLastSave());
		try
		{
			Table_Memory.readTable(tmp.getRoot().getPath(), "missing");
			fail();
		}
		catch (Exception expected) {}
	}

	@Test
	public void deletedRowShiftsEveryColumnAndAppendMatchesColumnsByName() throws Exception
	{
		Table_Memory t = table(3);
		t.row_delete(1);
		assertEquals(2, t.row_count());
		assertEquals(12, t.getInt(1, 0));
		assertEquals("n2", t.getString(1, 2));
		assertEquals(5000000002L, t.getLong(1, 3));
		assertEquals(-3.0f, t.getFloat(1, 4), 0.0f);
		assertFalse(t.getBool(1, 5));

		Table_Memory other = new Table_Memory(TABLE);
		other.column_append("extra", DataType.Int);
		other.column_append(ID, DataType.Int);
		// row_increment returns the new row's index, here 0. This table has "extra" at index 0 and
		// id at index 1, the reverse of t's order.
		other.putInt(other.row_increment(), 1, 99);
		other.putInt(0, 0, 7);
		// The return value of 2 is what the test expects. Columns match by name: id 99 lands in
		// t's column 0, and "extra", which t lacked, is added to t with 0 in its earlier rows.
		assertEquals(2, t.append(other));
		assertEquals(3, t.row_count());
		assertEquals(99, t.getInt(2, 0));
		assertEquals(7, t.getInt(2, t.column_indexOfColumn("extra")));
		assertEquals(0, t.getInt(0, t.column_indexOfColumn("extra")));
	}

	@Test
	public void columnExportWritesFixedWidthText() throws Exception
	{
		File f = new File(tmp.getRoot(), "cols.txt");
		table(2).exportColumn(f.getPath());
		java.util.List<String> lines = java.nio.file.Files.readAllLines(f.toPath());
		// Two rows plus one header line.
		assertEquals(3, lines.size());
		// The assertions fix each column at 13 characters: x starts at 13 in the header, and "n1",
		// the third field of row 1, starts at 26. The float -1.5 is written as -1.50.
		assertEquals(13, lines.get(0).indexOf(X));
		assertEquals(26, lines.get(2).indexOf("n1"));
		assertArrayEquals(new String[] {"11", "1.25", "n1", "5000000001", "-1.50", "true"}, lines.get(2).trim().split(" +"));
	}

	@Test
	public void tableFillsEnsembleHeadersAndTakesThemBack() throws Exception
	{
		Table_Memory t = table(3);
		Ensemble e = new Ensemble();
		// One trace is made per row, with each column as a header entry that the dictionary finds
		// by table name and column name.
		t.fillEnsemble(e);
		assertEquals(3, e.traceCount());
		int id = e.dictionary().getEntryIndex(TABLE, ID);
		int x = e.dictionary().getEntryIndex(TABLE, X);
		assertEquals(11, e.trace(1).header().getInt(id));
		assertEquals(2.25, e.trace(2).header().getDouble(x), 0.0);
		// A long above the int range comes through the header exactly.
		assertEquals(5000000001L, e.trace(1).header().getLong(e.dictionary().getEntryIndex(TABLE, BIG)));

		e.trace(0).header().putInt(id, 42);
		e.trace(0).header().putDouble(x, -3.5);
		Table_Memory back = new Table_Memory(TABLE);
		back.column_append(ID, DataType.Int);
		back.column_append(X, DataType.Double);
		// Only the two declared columns are filled, one row per trace, taking the values edited in
		// trace 0.
		back.populateFromEnsemble(e);
		assertEquals(3, back.row_count());
		assertEquals(42, back.getInt(0, 0));
		assertEquals(-3.5, back.getDouble(0, 1), 0.0);
	}

	@Test
	public void traceTableAppendedSavedReopenedAndQueried() throws Exception
	{
		String path = tmp.getRoot().getPath();
		// table(0) gives the column layout with no rows.
		TraceTable_Huge traces = new TraceTable_Huge(path, TABLE, table(0), 8);
		traces.createAppender();
		// the first shot comes as a table (CSV import), the second as a gather (SEG-Y import)
		Table_Memory rows = table(3);
		// The id column serves as the shot number: the first three rows get 0, and the next three
		// get 1.
		for (int r = 0; r < 3; r++) rows.putInt(r, 0, 0);
		traces.appendTable(rows);
		for (int r = 0; r < 3; r++) rows.putInt(r, 0, 1);
		Ensemble e = new Ensemble();
		rows.fillEnsemble(e);
		// appendEnsemble gives 3, and the last trace's sourceIndex becomes 5, its row in the trace
		// table after the three rows already appended.
		assertEquals(3, traces.appendEnsemble(e));
		assertEquals(5, e.trace(2).sourceIndex);
		// Appending is closed before the table is opened again from the same folder.
		traces.finishedAppending(null);

		TraceTable_Huge reopened = new TraceTable_Huge(path, TABLE);
		assertEquals(6, reopened.rowCount());
		assertEquals("n1", reopened.getString(1, reopened.column_indexOfColumn(NAME)));
		Ensemble shot1 = new Ensemble();
		// Selecting on the id column with 1 and 1 gives the three traces of the second shot, so
		// trace 2 is table row 5.
		reopened.populateEnsemble(shot1, ID, 1, 1);
		assertEquals(3, shot1.traceCount());
		int x = shot1.dictionary().getEntryIndex(TABLE, X);
		assertEquals(2.25, shot1.trace(2).header().getDouble(x), 0.0);
		assertEquals(5000000002L, shot1.trace(2).header().getLong(shot1.dictionary().getEntryIndex(TABLE, BIG)));

		// a header changed in the gather goes back to the row the trace came from
		shot1.trace(2).header().putDouble(x, 8.5);
		// The edited x of trace 2 goes back to row 5, its source row, and saveHeaderFile writes it
		// to disk.
		reopened.mergeHeaderValue(shot1, X);
		reopened.saveHeaderFile(null);
		TraceTable_Huge again = new TraceTable_Huge(path, TABLE);
		// x is read back as a float; 8.5 and 0.25 are exact in float, so a zero tolerance holds.
		// Row 3 keeps its old 0.25.
		assertEquals(8.5f, again.getFloat(5, again.column_indexOfColumn(X)), 0.0f);
		assertEquals(0.25f, again.getFloat(3, again.column_indexOfColumn(X)), 0.0f);
		// Saving leaves a file named after the table in the folder.
		assertTrue(new File(path, TABLE).isFile());
	}
}
