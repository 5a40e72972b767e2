/*
 * Overwrites values in one trace-table column with -9999 when the delay model rejects the row, and
 * counts each overwrite in clearedCount. The public flags choose which rules apply, and finish
 * does nothing.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

public class ClearRangeFilter extends TraceTableScanner
{
	public boolean clearAboveThreshold = false;
	public boolean clearAlways = false;
	public boolean clearWhenFlagF = false;
	public boolean clearWhenFlagG = false;
	protected int columnIndex;
	public int clearedCount = 0;

	/**
	 * A missing column becomes -999, so every row is skipped.
	 */
	public ClearRangeFilter(ITraceTable tt, String name) throws Exception
	{
		try
		{
			if (tt.column_exists(name))
			{
				columnIndex = tt.column_indexOfColumn(name);
			}
			else
			{
				columnIndex = -999;
			}
		}
		catch (Exception a4)
		{
			ExceptionMonitor.add(a4);
			throw a4;
		}
	}

	@Override
	public void finish() throws Exception
	{
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			if (columnIndex < 0)
				return;
			float currentValue = traceTable.getFloat(rowIndex, columnIndex);

			// Values below -200, including earlier -9999 marks, are left alone, so a repeat scan
			// never counts a row twice.
			if (currentValue < -200.0f)
				return;
			delayModel.updateDelays(midX, midX, offset);
			// With no active delays, clearAlways or an enabled F or G flag that is also set on the
			// model decides the clearing; otherwise the row is kept.
			if (delayModel.activeCount < 1)
			{
				if (clearAlways)
				{
					traceTable.putFloat(rowIndex, columnIndex, -9999.0f);
					clearedCount++;
					return;
				}
				try
				{
					if ((clearWhenFlagF == true) && (delayModel.flagF == true))
					{
						traceTable.putFloat(rowIndex, columnIndex, -9999.0f);
						clearedCount++;
						return;
					}
				}
				catch (Exception e)
				{
					throw e;
				}
				try
				{
					if ((clearWhenFlagG == true) && (delayModel.flagG == true))
					{
						traceTable.putFloat(rowIndex, columnIndex, -9999.0f);
						clearedCount++;
						return;
					}
				}
				catch (Exception e)
				{
					throw e;
				}
				return;
			}
			if (!clearAboveThreshold)
				return;
			// For example, reference 40, value 55 and threshold 10 give a diff of 15, so the value
			// is cleared.
			double diff = Math.abs(delayModel.referenceValue - currentValue);
			double thr = delayModel.getThreshold();
			try
			{
				if (diff > thr)
				{
					traceTable.putFloat(rowIndex, columnIndex, -9999.0f);
					clearedCount++;
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			return;
		}
		catch (Exception a1)
		{
			ExceptionMonitor.add(a1);
			throw a1;
		}
	}
	

}
