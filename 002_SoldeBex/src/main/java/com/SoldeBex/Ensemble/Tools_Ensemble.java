package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

// Operations on a whole ensemble: header values, geometry (offset, azimuth, inline / crossline),
// amplitude statistics, moveout, and kill / flag marks of traces.
public class Tools_Ensemble
{
	// header names used here: the trace table, then its columns
	private static final int TRACE = 0;
	/**
	 * Each constant is a slot in names; the array must cover the highest constant, currently
	 * FIRST_SAMPLE.
	 */
	private static final int SOURCE_X = 1;
	private static final int SOURCE_Y = 2;
	private static final int RECEIVER_X = 3;
	private static final int RECEIVER_Y = 4;
	private static final int OFFSET = 5;
	private static final int AZIMUTH = 6;
	private static final int SHOT_ID = 7;
	private static final int RECEIVER_ID = 8;
	private static final int KILL = 9;
	private static final int INLINE = 10;
	private static final int CROSSLINE = 11;
	private static final int CMP_X = 12;
	private static final int CMP_Y = 13;
	private static final int NOISE = 14;
	private static final int DC_BIAS = 15;
	private static final int FIRST_SAMPLE = 16;
	private static final String[] names = new String[17];
	static
	{
		Arrays.fill(names, "");
	}

	public Tools_Ensemble()
	{
	}

	// header row of a trace table column, added to the dictionary where missing
	private static int entry(Ensemble ens, int column, DataType type) throws Exception
	{
		// Adds the entry where it is missing; existing only looks it up.
		return ens.dictionary().addEntry(names[TRACE], names[column], type);
	}

	private static int existing(Ensemble ens, int column) throws Exception
	{
		// Negative when the header is not in the dictionary; callers test for < 0.
		return ens.dictionary().getEntryIndex_ReturnInvalid(names[TRACE], names[column]);
	}

	// --- header values

	// sets the header of the traces from firstTrace on to value, value + increment, ...
	public static void setHeaderValue(Ensemble ens, String tableName, String columnName, int firstTrace, int value, int increment) throws Exception
	{
		try
		{
			int index = ens.dictionary().addEntry(tableName, columnName, DataType.Int);
			// A negative firstTrace still counts from firstTrace: with firstTrace -2, value 10 and
			// increment 1, trace 0 gets 12.
			for (int t = Math.max(0, firstTrace); t < ens.traceCount(); t++)
			{
				// The int arithmetic wraps on overflow.
				ens.trace(t).header().putInt(index, value + (t - firstTrace) * increment);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public static void setHeaderLong(Ensemble ens, String tableName, String columnName, int firstTrace, long value, long increment) throws Exception
	{
		try
		{
			int index = ens.dictionary().addEntry(tableName, columnName, DataType.Long);
			for (int t = Math.max(0, firstTrace); t < ens.traceCount(); t++)
			{
				// Same numbering as setHeaderValue, in long arithmetic.
				ens.trace(t).header().putLong(index, value + (t - firstTrace) * increment);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public static void setHeaderFloat(Ensemble ens, String tableName, String columnName, float value) throws Exception
	{
		try
		{
			int index = ens.dictionary().addEntry(tableName, columnName, DataType.Float);
			for (int t = 0; t < ens.traceCount(); t++) ens.trace(t).header().putFloat(index, value);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// the distinct integer values of a header, ascending
	public static ArrayList<Integer> getUniqueHeaderArray(Ensemble ens, String tableName, String columnName) throws Exception
	{
		try
		{
			int index = ens.dictionary().getEntryIndex(tableName, columnName);
			// The TreeSet drops duplicate values and keeps them ascending.
			TreeSet<Integer> values = new TreeSet<Integer>();
			for (int t = 0; t < ens.traceCount(); t++) values.add(ens.trace(t).header().getInt(index));
			return new ArrayList<Integer>(values);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// a new ensemble (same dictionary) with copies of count traces from firstTrace on
	public static Ensemble createChildEnsemble(Ensemble parent, int firstTrace, int count) throws Exception
	{
		try
		{
			Ensemble child = new Ensemble(parent.dictionary().createExactCopy());
			// A count past the last trace is clipped. With firstTrace -2 and count 5, traces 0 to
			// 2 are copied.
			int end = Math.min(parent.traceCount(), firstTrace + count);
			// addTrace renumbers traceIndex in the child from 0.
			for (int t = Math.max(0, firstTrace); t < end; t++) child.addTrace(parent.trace(t).createExactCopy());
			return child;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// a new ensemble (same dictionary) with copies of the traces whose header equals value
	public static Ensemble createChildEnsemble(Ensemble parent, String tableName, String columnName, int value) throws Exception
	{
		try
		{
			Ensemble child = new Ensemble(parent.dictionary().createExactCopy());
			int index = parent.dictionary().getEntryIndex(tableName, columnName);
			for (int t = 0; t < parent.traceCount(); t++)
			{
				if (parent.trace(t).header().getInt(index) == value) child.addTrace(parent.trace(t).createExactCopy());
			}
			return child;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// a table named tableName with one column per header of that table in the ensemble, and no rows
	public static Table_Abstract createEmptyTable(Ensemble ens, String tableName) throws Exception
	{
		try
		{
			Table_Memory table = new Table_Memory(tableName);
			for (EnsembleHeaderDictionary.Entry e : ens.dictionary().getListOfColumns(tableName))
			{
				// Text and untyped headers become Double columns.
				DataType type = (e.dataType == null || e.dataType == DataType.Text) ? DataType.Double : e.dataType;
				table.column_append(e.columnName, type);
			}
			return table;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// whether the bits of flagValue are set in the trace's integer header at headerIndex
	public static boolean getFlag(EnsembleTrace trace, int headerIndex, int flagValue) throws Exception
	{
		return (trace.header().getInt(headerIndex) & flagValue) != 0;
	}

	// a table named tableName with one row per trace and one column per header of that table
	public static Table_Abstract createPopulatedTable(Ensemble ens, String tableName) throws Exception
	{
		try
		{
			Table_Memory table = new Table_Memory(tableName);
			ArrayList<EnsembleHeaderDictionary.Entry> entries = ens.dictionary().getListOfColumns(tableName);
			int[] columns = new int[entries.size()];
			for (int c = 0; c < entries.size(); c++)
			{
				DataType type = entries.get(c).dataType;
				if (type == DataType.Text || type == null) type = DataType.Double;
				columns[c] = table.column_append(entries.get(c).columnName, type);
			}
			for (int t = 0; t < ens.traceCount(); t++)
			{
				int row = table.row_increment();
				Column_Abstract header = ens.trace(t).header();
				// Every value is passed through getDouble and putDouble, whatever the header's
				// type.
				for (int c = 0; c < entries.size(); c++) table.putDouble(row, columns[c], header.getDouble(entries.get(c).index));
			}
			return table;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// --- shot and receiver ensembles

	// the value of the header if every trace holds the same one, else -9999
	private static int commonValue(Ensemble ens, int column) throws Exception
	{
		// -9999 for a null or empty ensemble, and for a missing header.
		if (ens == null || ens.traceCount() < 1) return -9999;
		int index = existing(ens, column);
		if (index < 0) return -9999;
		int value = ens.trace(0).header().getInt(index);
		for (int t = 1; t < ens.traceCount(); t++)
		{
			if (ens.trace(t).header().getInt(index) != value) return -9999;
		}
		return value;
	}

	// the shot number when all traces belong to one shot, else -9999
	public static int isShotEnsemble(Ensemble ens)
	{
		try {return commonValue(ens, SHOT_ID);} catch (Exception ex) {ExceptionMonitor.add(ex); return -9999;}
	}

	// the receiver number when all traces belong to one receiver, else -9999
	public static int isReceiverEnsemble(Ensemble ens)
	{
		try {return commonValue(ens, RECEIVER_ID);} catch (Exception ex) {ExceptionMonitor.add(ex); return -9999;}
	}

	// --- geometry

	// writes offset, azimuth (degrees from north, clockwise) and the midpoint from the source and receiver
	// coordinates; false when the ensemble has no coordinates
	public static boolean computeAzimuthAndOffset(Ensemble ens) throws Exception
	{
		try
		{
			if (ens.traceCount() < 1) return false;
			int sx = existing(ens, SOURCE_X), sy = existing(ens, SOURCE_Y);
			int rx = existing(ens, RECEIVER_X), ry = existing(ens, RECEIVER_Y);
			if (sx < 0 || sy < 0 || rx < 0 || ry < 0) return false;
			// Offset and azimuth are stored as Float, the midpoint as Double.
			int offset = entry(ens, OFFSET, DataType.Float);
			int azimuth = entry(ens, AZIMUTH, DataType.Float);
			int cmpX = entry(ens, CMP_X, DataType.Double);
			int cmpY = entry(ens, CMP_Y, DataType.Double);
			for (int t = 0; t < ens.traceCount(); t++)
			{
				Column_Abstract h = ens.trace(t).header();
				double dx = h.getDouble(rx) - h.getDouble(sx);
				double dy = h.getDouble(ry) - h.getDouble(sy);
				// atan2(dx, dy), with dx first, measures from +y clockwise. East (dx 100, dy 0)
				// gives 90, south 180, and west gives -90, which becomes 270.
				double az = Math.toDegrees(Math.atan2(dx, dy));
				if (az < 0.0) az += 360.0;
				// The offset is the unsigned distance.
				h.putFloat(offset, (float)Math.sqrt(dx * dx + dy * dy));
				h.putFloat(azimuth, (float)az);
				h.putDouble(cmpX, 0.5 * (h.getDouble(rx) + h.getDouble(sx)));
				h.putDouble(cmpY, 0.5 * (h.getDouble(ry) + h.getDouble(sy)));
			}
			return true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// each trace's azimuth in radians, null when the ensemble has no coordinates
	public static double[] traceAzimuths(Ensemble ens) throws Exception
	{
		// When missing, the geometry is computed on demand, which also adds its headers to the
		// dictionary.
		int azimuth = existing(ens, AZIMUTH);
		if (azimuth < 0)
		{
			if (!computeAzimuthAndOffset(ens)) return null;
			azimuth = existing(ens, AZIMUTH);
		}
		double[] values = new double[ens.traceCount()];
		for (int t = 0; t < values.length; t++) values[t] = Math.toRadians(ens.trace(t).header().getDouble(azimuth));
		return values;
	}

	public static double maximumOffset(Ensemble ens) throws Exception
	{
		try
		{
			int offset = existing(ens, OFFSET);
			if (offset < 0)
			{
				if (!computeAzimuthAndOffset(ens)) return 0.0;
				offset = existing(ens, OFFSET);
			}
			double max = 0.0;
			// Offsets count by magnitude. An empty ensemble gives 0.
			for (int t = 0; t < ens.traceCount(); t++) max = Math.max(max, Math.abs(ens.trace(t).header().getDouble(offset)));
			return max;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// writes each trace's inline and crossline bin of its midpoint
	public static void computeInlineCrossline(Ensemble ens, Grid3D_Conversion grid) throws Exception
	{
		try
		{
			if (grid == null || ens.traceCount() < 1) return;
			// The midpoint is computed only when its header is missing; no coordinates means
			// nothing is written.
			if (existing(ens, CMP_X) < 0 && !computeAzimuthAndOffset(ens)) return;
			int cmpX = existing(ens, CMP_X), cmpY = existing(ens, CMP_Y);
			int inline = entry(ens, INLINE, DataType.Int);
			int crossline = entry(ens, CROSSLINE, DataType.Int);
			for (int t = 0; t < ens.traceCount(); t++)
			{
				Column_Abstract h = ens.trace(t).header();
				// The grid keeps state, so inlineIndex and crosslineIndex must be read right after
				// setWorldLocation.
				grid.setWorldLocation(h.getDouble(cmpX), h.getDouble(cmpY));
				h.putInt(inline, grid.inlineIndex);
				h.putInt(crossline, grid.crosslineIndex);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// --- amplitudes

	public static void computeAverageAmplitude(Ensemble ens, String columnName) throws Exception
	{
		try
		{
			int index = ens.dictionary().addEntry(names[TRACE], columnName, DataType.Float);
			for (int t = 0; t < ens.traceCount(); t++)
			{
				FloatArrayWrapper data = ens.trace(t).data();
				double sum = 0.0;
				// Mean absolute amplitude; an empty trace gets 0.
				for (int i = 0; i < data.length(); i++) sum += Math.abs(data.getSample(i));
				ens.trace(t).header().putFloat(index, (data.length() > 0) ? (float)(sum / data.length()) : 0.0f);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public static void computeMaximumAmplitude(Ensemble ens, String columnName) throws Exception
	{
		try
		{
			int index = ens.dictionary().addEntry(names[TRACE], columnName, DataType.Float);
			for (int t = 0; t < ens.traceCount(); t++) ens.trace(t).header().putFloat(index, ens.trace(t).data().absoluteMax());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// writes each trace's energy (mean squared amplitude) in the first window (time units) after its first sample
	public static void computeEnergy(Ensemble ens, String columnName, float window) throws Exception
	{
		try
		{
			int index = ens.dictionary().addEntry(names[TRACE], columnName, DataType.Float);
			for (int t = 0; t < ens.traceCount(); t++)
			{
				FloatArrayWrapper data = ens.trace(t).data();
				int n = windowSamples(data, window);
				double sum = 0.0;
				// Squares are summed in double so that large float samples keep their precision.
				for (int i = 0; i < n; i++) sum += (double)data.getSample(i) * data.getSample(i);
				ens.trace(t).header().putFloat(index, (n > 0) ? (float)(sum / n) : 0.0f);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	private static int windowSamples(FloatArrayWrapper data, double window)
	{
		// A non-positive window or sample interval means the whole trace. Window 100 at interval 4
		// gives 25 samples, clamped to 1 up to the trace length.
		if (window <= 0.0 || data.getSampleInterval() <= 0.0f) return data.length();
		return Math.min(data.length(), Math.max(1, (int)Math.round(window / data.getSampleInterval())));
	}

	// writes each trace's DC bias: the mean of its samples, over the first window (time units) if useWindow
	public static void computeDCBias(Ensemble ens, boolean useWindow, double window) throws Exception
	{
		try
		{
			int index = entry(ens, DC_BIAS, DataType.Float);
			for (int t = 0; t < ens.traceCount(); t++)
			{
				FloatArrayWrapper data = ens.trace(t).data();
				int n = useWindow ? windowSamples(data, window) : data.length();
				double sum = 0.0;
				for (int i = 0; i < n; i++) sum += data.getSample(i);
				ens.trace(t).header().putFloat(index, (n > 0) ? (float)(sum / n) : 0.0f);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// writes each trace's noise level: the share (percent) of its spectral energy above maxFrequency (Hz,
	// sample interval in ms); normalize scales the levels to the ensemble's highest; killNoisiest rejects the
	// noisiest percentage of the traces
	public static void computeNoiseLevel(Ensemble ens, boolean useWindow, boolean normalize, float maxFrequency, float percentage, boolean killNoisiest) throws Exception
	{
		try
		{
			int index = entry(ens, NOISE, DataType.Float);
			float[] levels = new float[ens.traceCount()];
			float highest = 0.0f;
			for (int t = 0; t < ens.traceCount(); t++)
			{
				FloatArrayWrapper data = ens.trace(t).data();
				// All levels are found first, because normalizing needs the ensemble's highest.
				levels[t] = highFrequencyShare(data, maxFrequency);
				highest = Math.max(highest, levels[t]);
			}
			for (int t = 0; t < ens.traceCount(); t++)
			{
				if (normalize && highest > 0.0f) levels[t] = 100.0f * levels[t] / highest;
				ens.trace(t).header().putFloat(index, levels[t]);
			}
			if (killNoisiest && percentage > 0.0f && levels.length > 0)
			{
				float[] sorted = levels.clone();
				Arrays.sort(sorted);
				// For example, 50 traces at 10 % reject 5. A share that rounds to 0 rejects none.
				int killCount = Math.min(levels.length, Math.round(levels.length * percentage / 100.0f));
				if (killCount < 1) return;
				// Every trace at or above the threshold is rejected, so ties can reject more than
				// killCount. Rejection is only set here, never cleared.
				float threshold = sorted[levels.length - killCount];
				for (int t = 0; t < ens.traceCount(); t++)
				{
					if (levels[t] >= threshold) ens.trace(t).isRejected = true;
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	private static float highFrequencyShare(FloatArrayWrapper data, float maxFrequency)
	{
		int n = data.length();
		if (n < 4 || data.getSampleInterval() <= 0.0f) return 0.0f;
		// Smallest power of two at or above n, zero padded: n 1000 gives 1024, and n 1024 stays
		// 1024.
		int size = Integer.highestOneBit(n - 1) << 1;
		double[] re = new double[size];
		double[] im = new double[size];
		for (int i = 0; i < n; i++) re[i] = data.getSample(i);
		fft(re, im);
		double nyquistBins = size / 2;
		// Sample interval in ms: 4 ms gives a Nyquist of 125 Hz.
		double nyquist = 1000.0 / (2.0 * data.getSampleInterval());
		// The cut bin scales maxFrequency to the bins: 50 Hz with 512 bins up to 125 Hz gives bin
		// 204.
		int cut = (int)Math.min(nyquistBins, Math.max(0.0, maxFrequency / nyquist * nyquistBins));
		// The tiny starting total keeps an all-zero trace at 0 instead of dividing by zero.
		double total = 1.0e-30, high = 0.0;
		// Bin 0 (the mean) is left out; only the bins from 1 up to Nyquist are summed.
		for (int k = 1; k <= nyquistBins; k++)
		{
			double p = re[k] * re[k] + im[k] * im[k];
			total += p;
			if (k > cut) high += p;
		}
		return (float)(100.0 * high / total);
	}

	// in-place radix-2 FFT (length a power of two)
	private static void fft(double[] re, double[] im)
	{
		int n = re.length;
		// Bit-reversal reordering; the i < j test swaps each pair only once.
		for (int i = 1, j = 0; i < n; i++)
		{
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) j ^= bit;
			j ^= bit;
			if (i < j)
			{
				double tr = re[i]; re[i] = re[j]; re[j] = tr;
				double ti = im[i]; im[i] = im[j]; im[j] = ti;
			}
		}
		for (int len = 2; len <= n; len <<= 1)
		{
			// The negative angle gives the forward transform, with no scaling.
			double angle = -2.0 * Math.PI / len;
			double wr = Math.cos(angle), wi = Math.sin(angle);
			for (int i = 0; i < n; i += len)
			{
				double cr = 1.0, ci = 0.0;
				for (int k = 0; k < len / 2; k++)
				{
					int a = i + k, b = i + k + len / 2;
					double xr = re[b] * cr - im[b] * ci;
					double xi = re[b] * ci + im[b] * cr;
					re[b] = re[a] - xr; im[b] = im[a] - xi;
					re[a] += xr; im[a] += xi;
					// The twiddle factor is rotated by recurrence instead of calling cos and sin
					// for every k.
					double nr = cr * wr - ci * wi;
					ci = cr * wi + ci * wr;
					cr = nr;
				}
			}
		}
	}

	// writes each trace's first non-zero sample index; traces with none are marked dead
	public static void findFirstValidSample(Ensemble ens) throws Exception
	{
		try
		{
			int index = entry(ens, FIRST_SAMPLE, DataType.Int);
			for (int t = 0; t < ens.traceCount(); t++)
			{
				EnsembleTrace trace = ens.trace(t);
				FloatArrayWrapper data = trace.data();
				int first = -1;
				// The loop stops at the first non-zero sample. An all-zero or empty trace keeps -1
				// and is marked dead.
				for (int i = 0; i < data.length() && first < 0; i++)
				{
					if (data.getSample(i) != 0.0f) first = i;
				}
				trace.header().putInt(index, first);
				if (first < 0) trace.isDeadTrace = true;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// --- kills and flags

	// marks dead the traces whose kill header is set or that hold no signal
	public static void killTraces(Ensemble ens) throws Exception
	{
		try
		{
			int kill = existing(ens, KILL);
			for (int t = 0; t < ens.traceCount(); t++)
			{
				EnsembleTrace trace = ens.trace(t);
				// Any non-zero kill header marks the trace dead. Dead flags are only set here,
				// never cleared.
				if (kill >= 0 && trace.header().getInt(kill) != 0) trace.isDeadTrace = true;
				// Traces without data are skipped; a trace whose samples are all zero is dead.
				if (trace.hasData() && trace.data().absoluteMax() <= 0.0f) trace.isDeadTrace = true;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// sets the flag header (1 / 0) and the trace's selection to whether its header value lies in [min, max]
	public static void flagTracesForInputEnsemble(Ensemble ens, String headerName, String flagName, double min, double max) throws Exception
	{
		try
		{
			int value = ens.dictionary().getEntryIndex(names[TRACE], headerName);
			int flag = ens.dictionary().addEntry(names[TRACE], flagName, DataType.Int);
			for (int t = 0; t < ens.traceCount(); t++)
			{
				EnsembleTrace trace = ens.trace(t);
				double v = trace.header().getDouble(value);
				// Inclusive, with the bounds in either order.
				boolean inside = v >= Math.min(min, max) && v <= Math.max(min, max);
				trace.header().putInt(flag, inside ? 1 : 0);
				trace.isSelected = inside;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public static void clearFlagTracesForInputEnsemble(Ensemble ens)
	{
		for (int t = 0; t < ens.traceCount(); t++) ens.trace(t).isSelected = false;
	}

	// --- moveout

	// shifts each trace by -|offset| / velocity in ms (velocity in m/s, as the workers pass it); useMinMax shifts
	// relative to the nearest offset instead of zero offset
	public static boolean applyLinearMoveout(Ensemble ens, double velocity, boolean useMinMax) throws Exception
	{
		// Mode 0 shifts relative to zero offset, 1 relative to the nearest offset, and 2 removes
		// the mean shift.
		return linearMoveout(ens, velocity, useMinMax ? 1 : 0);
	}

	public static boolean applyLinearMoveout(Ensemble ens, double velocity) throws Exception
	{
		return linearMoveout(ens, velocity, 0);
	}

	// as applyLinearMoveout, with shifts of zero mean over the ensemble
	public static boolean applyLinearMoveout_ZeroMean(Ensemble ens, double velocity, boolean useMinMax) throws Exception
	{
		return linearMoveout(ens, velocity, 2);
	}

	private static boolean linearMoveout(Ensemble ens, double velocity, int mode) throws Exception
	{
		try
		{
			// A velocity near zero is rejected before it is used as a divisor.
			if (Math.abs(velocity) < 1.0e-12 || ens.traceCount() < 1) return false;
			double[] offsets = offsets(ens);
			if (offsets == null) return false;
			double[] shifts = new double[offsets.length];
			double reference = 0.0, mean = 0.0;
			if (mode == 1)
			{
				reference = Double.MAX_VALUE;
				// The reference is the smallest |offset|, so the nearest trace gets a shift of 0.
				for (double o : offsets) reference = Math.min(reference, o);
			}
			for (int t = 0; t < offsets.length; t++)
			{
				// Offset 1500 m at 3000 m/s gives -500 ms.
				shifts[t] = -1000.0 * (offsets[t] - reference) / velocity;
				mean += shifts[t] / offsets.length;
			}
			for (int t = 0; t < offsets.length; t++)
			{
				double s = (mode == 2) ? shifts[t] - mean : shifts[t];
				// Only the first-sample coordinate moves; the samples are not resampled.
				ens.trace(t).data().addShiftToFirstSampleCoord((float)s);
			}
			return true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// corrects each trace for normal moveout t0 = sqrt(t^2 - (x/v)^2), resampling in place; samples stretched
	// by more than threshold (fraction) are muted
	public static boolean applyNormalMoveout(Ensemble ens, double velocity, double threshold) throws Exception
	{
		try
		{
			if (Math.abs(velocity) < 1.0e-12 || ens.traceCount() < 1) return false;
			double[] offsets = offsets(ens);
			if (offsets == null) return false;
			com.SoldeBex.Data.Seismic.CubicTraceInterpolator interpolator = new com.SoldeBex.Data.Seismic.CubicTraceInterpolator();
			for (int t = 0; t < ens.traceCount(); t++)
			{
				FloatArrayWrapper data = ens.trace(t).data();
				int n = data.length();
				if (n < 2) continue;
				// The input is copied first, because insertArray overwrites the trace.
				float[] in = data.cloneData();
				float t0 = data.getFirstSampleCoord_WithShifts();
				float dt = data.getSampleInterval();
				interpolator.prepareInput(in, t0, dt);
				// Offset over velocity in ms: 1000 m at 2000 m/s gives 500 ms.
				double xv = 1000.0 * offsets[t] / velocity;
				float[] out = new float[n];
				for (int i = 0; i < n; i++)
				{
					double time0 = t0 + i * dt;
					// Each output sample reads the input at sqrt(t0² + xv²). For time0 1000 and xv
					// 500 that is about 1118, a stretch of about 0.118.
					double time = Math.sqrt(time0 * time0 + xv * xv);
					// A time0 at or below 0 counts as infinite stretch, so it is muted whenever
					// threshold > 0.
					double stretch = (time0 > 0.0) ? (time - time0) / time0 : Double.MAX_VALUE;
					// A threshold of 0 or less turns muting off.
					out[i] = (threshold > 0.0 && stretch > threshold) ? 0.0f : interpolator.interpolate((float)time);
				}
				data.insertArray(out, n);
			}
			return true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	private static double[] offsets(Ensemble ens) throws Exception
	{
		int offset = existing(ens, OFFSET);
		if (offset < 0)
		{
			if (!computeAzimuthAndOffset(ens)) return null;
			offset = existing(ens, OFFSET);
		}
		double[] values = new double[ens.traceCount()];
		// Offsets are used unsigned.
		for (int t = 0; t < values.length; t++) values[t] = Math.abs(ens.trace(t).header().getDouble(offset));
		return values;
	}
}
