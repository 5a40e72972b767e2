/*
 * Counts the traces of the project's trace table in fixed-width offset intervals and averages
 * their amplitude per interval. execute reads the interval start, end and step from the refraction
 * context and rejects an empty range or a step not above zero. It then runs an OffsetScanner over
 * the trace table, passing its progress on to the caller's monitor, and copies the scanner's
 * per-interval sums into a new in-memory table with one row per interval. result is set only when
 * the whole run succeeds.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Builds the offset distribution of the project's trace table: the number of traces (and their
 * mean amplitude) in each offset interval of the project's range (start, end, step).
 */
public class TraceTableBuilder extends ActionBase
{
	/** The distribution built: offset (interval start), trace count, mean amplitude. */
	public Table_Abstract result = null;

	/**
	 * Gathers per-interval sums during a scan: counts[b] and amplitudes[b] cover offsets from
	 * start + b*step up to the next interval.
	 */
	protected static class OffsetScanner extends TraceTableScanner
	{
		double start, step;
		long[] counts;
		double[] amplitudes;

		OffsetScanner(double start, double end, double step)
		{
			this.start = start;
			this.step = step;
			// The number of intervals is rounded up so the last partial one is kept, with at least
			// one interval: start 0, end 1000, step 150 gives ceil(6.67) = 7 intervals.
			int n = Math.max(1, (int) Math.ceil((end - start) / step));
			counts = new long[n];
			amplitudes = new double[n];
		}

		@Override
		public void processRow() throws Exception
		{
			// floor rather than an int cast, so an offset just below start (-10 with step 150
			// gives -0.07) falls in interval -1 and is dropped instead of being counted in
			// interval 0.
			int bin = (int) Math.floor((offset - start) / step);
			// Offsets outside the intervals are skipped: with 7 intervals of 150, offset 1000
			// lands in interval 6 but 1050 lands in 7 and is ignored.
			if (bin < 0 || bin >= counts.length) return;
			counts[bin]++;
			amplitudes[bin] += amplitudeValue;
		}

		@Override
		public void finish() throws Exception { }
	}

	@Override
	public boolean execute(final IProgressMonitor progress)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			double start = context.intervalStart, end = context.intervalEnd, step = context.getLength();
			if (!(end > start) || !(step > 0))
			{
				failed = true;
				return false;
			}
			OffsetScanner scanner = new OffsetScanner(start, end, step);
			scanner.scan(context.getTraceData().traceTable(), new ITraceTableScannerMonitor()
			{
				// Either monitor call is ignored when no progress monitor was passed in.
				public void setPercentDone(double percentDone) { if (progress != null) progress.setPercentDone(percentDone); }
				public void setMessage(String message) { if (progress != null) progress.setMessage_Level1(message); }
			});
			Table_Abstract table = new Table_Memory();
			int offsetColumn = table.column_append("offset", DataType.Double);
			int countColumn = table.column_append("count", DataType.Int);
			int amplitudeColumn = table.column_append("amplitude", DataType.Double);
			for (int b = 0; b < scanner.counts.length; b++)
			{
				int row = table.row_increment();
				// Each row's offset is the start of its interval, not its centre.
				table.putDouble(row, offsetColumn, start + b * step);
				table.putInt(row, countColumn, (int) scanner.counts[b]);
				// An interval with no traces gets a mean amplitude of 0 rather than the NaN that
				// 0/0 would give.
				table.putDouble(row, amplitudeColumn, scanner.counts[b] > 0 ? scanner.amplitudes[b] / scanner.counts[b] : 0.0);
			}
			result = table;
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failed = true;
			failureReason = ex.getMessage();
			return false;
		}
	}
}
