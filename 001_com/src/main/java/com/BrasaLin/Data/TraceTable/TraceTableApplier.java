package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionPath;

/**
 * Writes the travel time of a refraction model into a trace table column: each trace whose
 * midpoint lies within radius of the model's origin gets the model's time at its midpoint and
 * offset (a radius not above zero takes every trace).
 */
public class TraceTableApplier extends TraceTableScanner
{
	protected String columnName;
	protected float radius;
	protected RefractionPath model;
	protected int outputColumn = -1;
	protected long appliedCount = 0;

	public TraceTableApplier(String columnName, float radius, RefractionPath model)
	{
		this.columnName = columnName;
		this.radius = radius;
		this.model = model;
	}

	/** Adds the column if needed, then scans the table writing the model times. */
	public void apply(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		try
		{
			// Appending only when missing keeps the values of an existing column for traces
			// outside the radius; the index is looked up afterwards either way.
			if (!table.column_exists(columnName)) table.column_append(columnName, DataType.Float);
			outputColumn = table.column_indexOfColumn(columnName);
			// Reset on each apply, so the count covers only the last scan.
			appliedCount = 0;
			scan(table, monitor);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public long getAppliedCount() { return appliedCount; }

	@Override
	public void processRow() throws Exception
	{
		// Guards scans started without apply, which leave the column unset.
		if (outputColumn < 0) return;
		if (radius > 0)
		{
			double dx = midX - model.origin.x, dy = midY - model.origin.y;
			// Squared distances avoid a square root; the radius is widened to double before
			// squaring.
			if (dx * dx + dy * dy > (double) radius * radius) return;
		}
		traceTable.putFloat(rowIndex, outputColumn, model.getTime(midX, midY, (float) offset, false));
		appliedCount++;
	}

	@Override
	public void finish() throws Exception
	{
	}
}
