/*
 * Fits a Grid surface to values derived from one trace-table column and, in finish, writes the
 * surface back as a new column on the shot and receiver tables. processRow turns each qualifying
 * value into offset/value×1000 and adds it as a weight-1 sample at the row midpoint. finish sets
 * the grid order to 3, fills and cache-registers the new column on both tables, then flushes the
 * session.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.Grid;

public class ScaledCalculatedColumnFilter extends TraceTableScanner
{
	protected int columnIndex;
	protected String outputColumn;
	protected Grid calculator;
	protected double limit;

	/**
	 * A missing source column becomes -999, so no samples are ever added; offset sets the
	 * inclusive limit on row offsets.
	 */
	public ScaledCalculatedColumnFilter(ITraceTable tt, String sourceColumn, String destColumn, final double offset, final double scaleFactor, final Grid calc) throws Exception
	{
		try
		{
			if (tt.column_exists(sourceColumn))
			{
				columnIndex = tt.column_indexOfColumn(sourceColumn);
			}
			else
			{
				columnIndex = -999;
			}
			outputColumn = destColumn;
			calculator = calc;
			calculator.prepare();
			limit = offset;
		}
		catch (Exception a1)
		{
			ExceptionMonitor.add(a1);
			throw a1;
		}
	}

	@Override
	public void finish() throws Exception
	{
		try
		{
			calculator.setOrder(3);

			int destIndex = shotTable.column_append(outputColumn, DataType.Double);
			// The grid is evaluated at each shot position and then at each receiver position, and
			// each column is registered in the cache before the single session flush.
			for (int i = 0; i < shotTable.row_count(); i++)
			{
				double cx = shotTable.getDouble(i, shotXColumn);
				double cy = shotTable.getDouble(i, shotYColumn);
				float v = calculator.valueAt(cx, cy);
				try
				{
					shotTable.putDouble(i, destIndex, v);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			session.getCache().register(shotTable, outputColumn);
			destIndex = receiverTable.column_append(outputColumn, DataType.Double);
			for (int i = 0; i < receiverTable.row_count(); i++)
			{
				double cx = receiverTable.getDouble(i, receiverXColumn);
				double cy = receiverTable.getDouble(i, receiverYColumn);
				float v = calculator.valueAt(cx, cy);
				try
				{
					receiverTable.putDouble(i, destIndex, v);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			session.getCache().register(receiverTable, outputColumn);
			session.flush();
		}
		catch (Exception a3)
		{
			ExceptionMonitor.add(a3);
			throw a3;
		}
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			if (columnIndex < 0)
				return;
			float currentValue = traceTable.getFloat(rowIndex, columnIndex);

			// Values under 7 are skipped, which also keeps the division below away from zero and
			// from negative markers.
			if (currentValue < 7.0f || (offset > limit))
				return;
			// An offset of 1500 with a value of 750 gives 1500/750×1000 = 2000 as the sample.
			currentValue = (float) (offset / currentValue) * 1000.0f;
			calculator.addSample(midX, midY, currentValue, 1.0f);
		}
		catch (Exception a1)
		{
			ExceptionMonitor.add(a1);
			throw a1;
		}
	}
	

}
