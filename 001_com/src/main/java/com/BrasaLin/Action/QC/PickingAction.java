package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.Arrays;

/**
 * Quality control of the first-break picks: each pick is compared with the picks of the traces of
 * the same shot whose offsets lie within the search size around its own. A pick that differs from
 * the median of its neighbours by more than the tolerance is flagged in the QC column (which
 * ZeroColumnAction clears). The tolerance is the given value when it is overridden, otherwise three
 * times the median absolute deviation of the shot's picks from their neighbours' medians. With the
 * limit enabled, picks later than the limit are flagged too.
 */
public class PickingAction extends ActionBase
{
	// parameter keys: search size, tolerance, tolerance overridden
	private static final String[] keys = new String[3];
	// trace table columns: shot, offset, pick time, QC flag
	private static final String[] columns = new String[4];
	private static final String actionTitle = "";

	static
	{
		Arrays.fill(keys, "");
		Arrays.fill(columns, "");
	}

	public boolean limitEnabled = false;
	public double limitValue = 150.0;

	// counts of the last run
	public long pickCount = 0;
	public long flaggedCount = 0;

	public PickingAction()
	{
		busy = true;
		actionName = actionTitle;
		paused = false;
		limit = 512;
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor)
	{
		try
		{
			double searchSize = parameters.double_get(keys[0], 100.0);
			double tolerance = parameters.double_get(keys[1], 5.0);
			boolean overrideTolerance = parameters.bool_get(keys[2], false);

			ITraceTable table = RefractionContext.getInstance().traceTable();
			if (table == null)
			{
				failed = true;
				return false;
			}
			int shotColumn = table.column_indexOfColumn(columns[0]);
			int offsetColumn = table.column_indexOfColumn(columns[1]);
			int pickColumn = table.column_indexOfColumn(columns[2]);
			if (shotColumn < 0 || offsetColumn < 0 || pickColumn < 0)
			{
				failed = true;
				return false;
			}
			// A missing flag column is added as Int, so later runs overwrite the flags instead of
			// adding columns.
			int flagColumn = table.column_exists(columns[3]) ? table.column_indexOfColumn(columns[3]) : table.column_append(columns[3], DataType.Int);

			// the picked traces, in order of shot and offset
			long rowCount = table.rowCount();
			int count = 0;
			// The first pass counts the picks so the arrays fit exactly; a pick of zero or less
			// counts as unpicked.
			for (long row = 0; row < rowCount; row++) if (table.getFloat(row, pickColumn) > 0.0F) count++;
			long[] rows = new long[count];
			int[] shots = new int[count];
			float[] offsets = new float[count];
			float[] picks = new float[count];
			int n = 0;
			// n < count ends the second pass once every counted pick is collected.
			for (long row = 0; row < rowCount && n < count; row++)
			{
				float pick = table.getFloat(row, pickColumn);
				if (pick <= 0.0F) continue;
				rows[n] = row;
				shots[n] = table.getInt(row, shotColumn);
				// Absolute offset, so the traces on both sides of the shot share one window.
				offsets[n] = Math.abs(table.getFloat(row, offsetColumn));
				picks[n] = pick;
				n++;
				// Reading takes 0 to 20 percent of the progress; the shot loop covers 20 to 100.
				if (row % 100000L == 0L && progressMonitor != null) progressMonitor.setPercentDone(20.0 * row / rowCount);
			}
			Integer[] order = new Integer[count];
			for (int i = 0; i < count; i++) order[i] = i;
			// Sorting indices keeps rows[k], shots[k], offsets[k] and picks[k] together.
			Arrays.sort(order, (a, b) -> shots[a] != shots[b] ? Integer.compare(shots[a], shots[b]) : Float.compare(offsets[a], offsets[b]));

			pickCount = count;
			flaggedCount = 0;
			double halfWindow = 0.5 * searchSize;
			int first = 0;
			while (first < count && !cancelRequested)
			{
				// the traces of one shot: order[first .. last-1]
				int last = first;
				while (last < count && shots[order[last]] == shots[order[first]]) last++;
				int size = last - first;
				double[] deviations = new double[size];
				double[] work = new double[size];
				// low and high only move forward because offsets are ascending within a shot, so
				// the window slides in linear time.
				int low = first;
				int high = first;
				for (int i = first; i < last; i++)
				{
					float offset = offsets[order[i]];
					while (offsets[order[low]] < offset - halfWindow) low++;
					while (high < last && offsets[order[high]] <= offset + halfWindow) high++;
					int m = 0;
					// The trace itself is left out of its neighbours' median.
					for (int j = low; j < high; j++) if (j != i) work[m++] = picks[order[j]];
					// A trace with no neighbour in the window gets deviation 0 and is never
					// flagged by deviation.
					deviations[i - first] = m > 0 ? Math.abs(picks[order[i]] - median(work, m)) : 0.0;
				}
				double shotTolerance = tolerance;
				if (!overrideTolerance)
				{
					System.arraycopy(deviations, 0, work, 0, size);
					// Three times the median deviation, at least 1: deviations 2, 4 and 10 give
					// median 4 and tolerance 12.
					shotTolerance = Math.max(1.0, 3.0 * median(work, size));
				}
				for (int i = first; i < last; i++)
				{
					int k = order[i];
					boolean bad = deviations[i - first] > shotTolerance;
					// The time limit flags a pick whatever its deviation.
					if (limitEnabled && picks[k] > limitValue) bad = true;
					// Every picked trace gets 0 or 1, clearing flags of an earlier run; unpicked
					// traces keep their old flag.
					table.putInt(rows[k], flagColumn, bad ? 1 : 0);
					if (bad) flaggedCount++;
				}
				first = last;
				if (progressMonitor != null) progressMonitor.setPercentDone(20.0 + 80.0 * first / count);
			}
			// Saved and broadcast even when cancelled, so the flags of the finished shots are
			// kept.
			table.saveCurrentSection();
			Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			if (cancelRequested)
			{
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}

	// median of the first n values (the values are reordered)
	protected static double median(double[] values, int n)
	{
		if (n < 1) return 0.0;
		Arrays.sort(values, 0, n);
		// An even count gives the mean of the two middle values, e.g. 1, 3, 5, 7 gives 4.
		if (n % 2 == 1) return values[n / 2];
		return 0.5 * (values[n / 2 - 1] + values[n / 2]);
	}

	@Override
	protected void onParametersLoaded()
	{
	}
}
