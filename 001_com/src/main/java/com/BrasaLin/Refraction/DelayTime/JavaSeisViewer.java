package com.BrasaLin.Refraction.DelayTime;

import java.util.Collections;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           JavaSeisViewer
// @description     The delay-time cells of the project as the delay-time windows show them:
//                  cells 1 to getCount(), one per refractor of the column order
// ---------- ---------- ---------- ---------- ---------- ----------
public class JavaSeisViewer
{
	protected ColumnOrder columns;

	public JavaSeisViewer(ColumnOrder columns)
	{
		this.columns = columns;
	}

	public int getCount()
	{
		return columns.count();
	}

	// Swaps the refractors of the cells a and b (1 to getCount())
	public void swapColumns(int a, int b)
	{
		// Cells count from 1 and the layer list from 0. A cell outside 1 to getCount() throws
		// IndexOutOfBoundsException to the caller.
		Collections.swap(columns.layers, a - 1, b - 1);
	}
}
