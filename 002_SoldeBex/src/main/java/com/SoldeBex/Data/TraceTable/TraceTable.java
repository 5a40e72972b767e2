package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

// The trace table of a project addressed by int rows: the trace table kept in memory and in one file
public class TraceTable extends TraceTable_Huge
{
	public TraceTable(String pathIn, String nameIn)
	{
		// All storage and file handling comes from TraceTable_Huge; this class only supplies the
		// path and name.
		super(pathIn, nameIn);
	}
}
