package com.BrasaLin.Data.TraceTable;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Scans of the trace table over the project's shots and receivers. The column names are blank, so every
// column looked up by name is a table's first column: the stations' ids, and each trace's shot, receiver
// and bin position, which is also the column that a scanner appends by its blank name.
public class TraceTableScannerTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void forget()
	{
		RefractionContext.setInstance(null);
	}

	// each trace's cell, 1 + x + width * y over the extent of the bin positions, goes to the column the tracker appends
	@Test
	public void extentTrackerWritesTheCellOfEachTrace() throws Exception
	{
		// a table can't make a blank-named column, so the stations answer every name with their id column
		final Table_Memory stations = new Table_Memory()
		{
			@Override
			public synchronized int column_indexOfColumn(String name)
			{
				return 0;
			}
		};
		int id = stations.column_append("id", DataType.Int);
		for (int i : new int[] {3, 5}) stations.putInt(stations.row_increment(), id, i);
		RefractionContext.setInstance(new RefractionContext()
		{
			{
				shotTable = receiverTable = stations;
				shotIndexMap = receiverIndexMap = stations.createMapID();
			}
		});
		TraceTable_Huge traces = new TraceTable_Huge(tmp.getRoot().getPath(), "t");
		int column = traces.column_append("", DataType.Int);
		traces.addRows(2);
		traces.putInt(0, column, 3);
		traces.putInt(1, column, 5);
		new ExtentTracker(traces);
		assertEquals(1, traces.getInt(0, column));
		assertEquals(1 + 2 + 3 * 2, traces.getInt(1, column));
	}
}
