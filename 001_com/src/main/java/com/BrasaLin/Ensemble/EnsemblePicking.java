package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Refraction.PhaseType;

import java.util.Arrays;

/**
 * First-break and event picking on the traces of an ensemble. A pick is a time (in the trace's
 * sample coordinates, first sample coordinate + index * sample interval) stored in a header entry
 * of the ensemble, in the pick table, under the pick's name; UNPICKED marks a trace without pick.
 */
public class EnsemblePicking
{
	/** Value of a trace without pick. */
	public static final float UNPICKED = -9999.0f;

	/** Header table of the picks. */
	public static String pickTable = "";

	/**
	 * Static, so all picking classes share it; setFlags keeps the caller's array, not a copy.
	 */
	private static int[] flags = null;

	/** Check flags of the picking classes: null while none is set. */
	public static int[] getFlags() { return flags; }

	public static void setFlags(int[] value) { flags = value; }

	// ---------- helpers ----------

	protected static int pickColumn(Ensemble ensemble, String name) throws Exception
	{
		// Called by methods that only read picks as well as those that write them, always with
		// type Float.
		return ensemble.dictionary().addEntry(pickTable, name, DataType.Float);
	}

	protected static float timeOf(FloatArrayWrapper data, double index)
	{
		// Example: first coordinate 100, interval 2, index 5 gives 110.
		return (float) (data.getFirstSampleCoord_WithShifts() + index * data.getSampleInterval());
	}

	protected static int indexOf(FloatArrayWrapper data, double time)
	{
		double si = data.getSampleInterval();
		// A zero or negative sample interval sends every time to index 0.
		if (si <= 0) return 0;
		// Example: first coordinate 100, interval 4, time 110 gives 2.5, rounded to 3.
		// Out-of-trace times are clamped to the first or last sample.
		int index = (int) Math.round((time - data.getFirstSampleCoord_WithShifts()) / si);
		return Math.max(0, Math.min(data.length() - 1, index));
	}

	protected static float maxAbs(FloatArrayWrapper data, int from, int to)
	{
		// Starting at 0 makes an empty or out-of-range window return 0, which the callers treat as
		// no pick.
		float max = 0;
		for (int i = Math.max(0, from); i <= to && i < data.length(); i++)
			max = Math.max(max, Math.abs(data.getSample(i)));
		return max;
	}

	/** Index of the nearest extremum of the phase (peak: local maximum, trough: local minimum) to index, within radius samples. */
	protected static int snapToPhase(FloatArrayWrapper data, int index, PhaseType phase, int radius)
	{
		// With no phase, the index is returned unchanged.
		if (phase == null || phase == PhaseType.NoEvent) return index;
		int best = index;
		float bestValue = Float.NaN;
		// Searches outward one distance at a time. The first and last samples are never taken,
		// since both neighbours are needed. With no extremum within radius, the original index is
		// returned.
		for (int d = 0; d <= radius; d++)
		{
			for (int s = -1; s <= 1; s += 2)
			{
				int i = index + s * d;
				if (i < 1 || i >= data.length() - 1) continue;
				float v = data.getSample(i);
				boolean extremum = phase == PhaseType.Peak
						? (v >= data.getSample(i - 1) && v >= data.getSample(i + 1) && v > 0)
						: (v <= data.getSample(i - 1) && v <= data.getSample(i + 1) && v < 0);
				if (!extremum) continue;
				// At equal distance, the earlier sample (index - d) wins because only the first
				// extremum found is kept.
				if (Float.isNaN(bestValue)) { best = i; bestValue = v; }
			}
			if (!Float.isNaN(bestValue)) return best;
		}
		return index;
	}

	/** First sample after from (inclusive) whose amplitude reaches fraction of the trace's largest amplitude in [from, to]. */
	protected static int thresholdCrossing(FloatArrayWrapper data, int from, int to, float fraction)
	{
		float max = maxAbs(data, from, to);
		// An all-zero window gives -1, which leaves the trace unpicked.
		if (max <= 0) return -1;
		float level = fraction * max;
		for (int i = Math.max(0, from); i <= to && i < data.length(); i++)
			if (Math.abs(data.getSample(i)) >= level) return i;
		return -1;
	}

	protected static boolean usable(EnsembleTrace trace)
	{
		// More than two samples are required so that some sample has both neighbours. Killed
		// traces are never picked.
		return trace != null && trace.data() != null && trace.data().length() > 2 && !Ensemble.isKilled(trace);
	}

	// ---------- picking ----------

	/**
	 * First-break pick of each trace by the largest ratio of the energy after to the energy before
	 * each sample (windows of 10 samples), searched between the times first and second.
	 */
	public static void pick(Ensemble ensemble, String name, float first, float second) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float value = UNPICKED;
			if (usable(trace))
			{
				FloatArrayWrapper data = trace.data();
				// The order of first and second does not matter.
				int from = indexOf(data, Math.min(first, second));
				int to = indexOf(data, Math.max(first, second));
				// If both times clamp to the same sample, the search runs to the end of the trace.
				if (to <= from) to = data.length() - 1;
				int window = 10;
				double bestRatio = 0;
				int best = -1;
				// Starting at window lets the 10 samples before fit. i + window < length keeps the
				// 10 after inside the trace, so traces under 21 samples stay unpicked.
				for (int i = Math.max(from, window); i <= to && i + window < data.length(); i++)
				{
					// The tiny floor avoids dividing by zero on silent stretches.
					double before = 1.0e-20, after = 1.0e-20;
					for (int k = 1; k <= window; k++)
					{
						// Before covers i-10..i-1, and after covers i..i+9.
						float b = data.getSample(i - k), a = data.getSample(i + k - 1);
						before += b * b;
						after += a * a;
					}
					double ratio = after / before;
					// Strict > keeps the earliest of equal ratios.
					if (ratio > bestRatio) { bestRatio = ratio; best = i; }
				}
				if (best >= 0) value = timeOf(data, best);
			}
			// Written for every trace, so unusable traces lose any earlier pick of this name.
			trace.header().putFloat(column, value);
		}
	}

	/**
	 * Event pick of each trace: the first sample reaching threshold (a fraction of the trace's
	 * largest amplitude), moved to the nearest event of the phase; stored under the phase's name.
	 */
	public static void pick(Ensemble ensemble, PhaseType phase, float threshold) throws Exception
	{
		// The entry is named after the constant, so renaming a PhaseType constant changes the
		// header entry.
		int column = pickColumn(ensemble, phase.name());
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float value = UNPICKED;
			if (usable(trace))
			{
				FloatArrayWrapper data = trace.data();
				int index = thresholdCrossing(data, 0, data.length() - 1, threshold);
				// A radius of the trace length lets the snap reach anywhere in the trace.
				if (index >= 0) value = timeOf(data, snapToPhase(data, index, phase, data.length()));
			}
			trace.header().putFloat(column, value);
		}
	}

	/**
	 * Automatic first-break pick: the first sample after the time start reaching threshold (a
	 * fraction of the largest amplitude within width after start).
	 */
	public static void autoPick(Ensemble ensemble, String name, float threshold, boolean flag, float start, float width) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float value = UNPICKED;
			if (usable(trace))
			{
				FloatArrayWrapper data = trace.data();
				int from = indexOf(data, start);
				// A width of 0 or less searches to the end of the trace.
				int to = width > 0 ? indexOf(data, start + width) : data.length() - 1;
				if (to <= from) to = data.length() - 1;
				int index = thresholdCrossing(data, from, to, threshold);
				if (index >= 0) value = timeOf(data, index);
			}
			trace.header().putFloat(column, value);
		}
	}

	/**
	 * Removes the picks that differ by more than width from the median of their neighbours (two
	 * traces on each side).
	 */
	public static void flagPicks(Ensemble ensemble, String name, float width) throws Exception
	{
		int column = pickColumn(ensemble, name);
		int n = ensemble.traceCount();
		float[] picks = new float[n];
		// Picks are copied first, so removals in this loop do not change the medians of later
		// traces.
		for (int t = 0; t < n; t++) picks[t] = ensemble.trace(t).header().getFloat(column);
		for (int t = 0; t < n; t++)
		{
			if (picks[t] == UNPICKED) continue;
			// At most four neighbours: one and two traces on each side, skipping unpicked ones.
			float[] near = new float[4];
			int count = 0;
			for (int d = -2; d <= 2; d++)
			{
				int k = t + d;
				if (d == 0 || k < 0 || k >= n || picks[k] == UNPICKED) continue;
				near[count++] = picks[k];
			}
			// With fewer than two neighbours, the pick is kept.
			if (count < 2) continue;
			float[] sorted = Arrays.copyOf(near, count);
			Arrays.sort(sorted);
			// Example: 10, 12, 14 gives 12; 10, 12, 14, 20 gives 13.
			float median = (count % 2 == 1) ? sorted[count / 2] : 0.5f * (sorted[count / 2 - 1] + sorted[count / 2]);
			if (Math.abs(picks[t] - median) > width) ensemble.trace(t).header().putFloat(column, UNPICKED);
		}
	}

	/** Removes the picks outside [min, max]. */
	public static void limitPicks(Ensemble ensemble, String name, float min, float max) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			float value = ensemble.trace(t).header().getFloat(column);
			if (value == UNPICKED) continue;
			// Bounds are inclusive, so picks equal to min or max are kept.
			if (value < min || value > max) ensemble.trace(t).header().putFloat(column, UNPICKED);
		}
	}

	public static void limitPicksToRange(Ensemble ensemble, String name, float min, float max) throws Exception
	{
		limitPicks(ensemble, name, min, max);
	}

	/**
	 * Peak picking: the first sample after start reaching fraction (of the largest amplitude
	 * within range after start), moved to the nearest event of the phase. With mostLikely, the
	 * largest event of the phase within range is taken instead. With filter, picks outside
	 * [first, second] are removed.
	 */
	public static void pickPeaks(Ensemble ensemble, String name, PhaseType phase, float fraction, boolean mostLikely,
			float start, float range, boolean filter, double first, double second) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float value = UNPICKED;
			if (usable(trace))
			{
				FloatArrayWrapper data = trace.data();
				int from = indexOf(data, start);
				int to = range > 0 ? indexOf(data, start + range) : data.length() - 1;
				if (to <= from) to = data.length() - 1;
				int index = -1;
				if (mostLikely)
				{
					float best = 0;
					// This branch ignores fraction and does not require a local extremum. The
					// first and last samples are skipped. Index stays -1 if no value exceeds 0
					// after the sign change.
					for (int i = Math.max(1, from); i <= to && i < data.length() - 1; i++)
					{
						// Trough flips the sign, and NoEvent uses the absolute value. Ties keep
						// the earliest sample.
						float v = phase == PhaseType.Trough ? -data.getSample(i) : data.getSample(i);
						if (phase == PhaseType.NoEvent) v = Math.abs(v);
						if (v > best) { best = v; index = i; }
					}
				}
				else
				{
					int crossing = thresholdCrossing(data, from, to, fraction);
					if (crossing >= 0)
					{
						// The snap may land outside [from, to].
						index = snapToPhase(data, crossing, phase, to - from);
						// snapToPhase returns the crossing itself when it finds no extremum, so
						// this check rejects that case.
						if (phase != PhaseType.NoEvent && !isEvent(data, index, phase)) index = -1;
					}
				}
				if (index >= 0) value = timeOf(data, index);
				// Bounds are inclusive.
				if (filter && value != UNPICKED && (value < first || value > second)) value = UNPICKED;
			}
			trace.header().putFloat(column, value);
		}
	}

	protected static boolean isEvent(FloatArrayWrapper data, int i, PhaseType phase)
	{
		if (i < 1 || i >= data.length() - 1) return false;
		float v = data.getSample(i);
		if (phase == PhaseType.Peak) return v > 0 && v >= data.getSample(i - 1) && v >= data.getSample(i + 1);
		if (phase == PhaseType.Trough) return v < 0 && v <= data.getSample(i - 1) && v <= data.getSample(i + 1);
		// Any phase other than Peak or Trough counts every inner sample as an event.
		return true;
	}

	protected static int nextEvent(FloatArrayWrapper data, int from, int to, PhaseType phase)
	{
		// Returns -1 when no event is found. The first and last samples are never returned.
		for (int i = Math.max(1, from); i <= to && i < data.length() - 1; i++)
			if (isEvent(data, i, phase)) return i;
		return -1;
	}

	/** Moves each pick of name to the nearest event of the phase in its trace. */
	public static void applyToEnsemble(Ensemble ensemble, String name, PhaseType phase) throws Exception
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!usable(trace)) continue;
			float value = trace.header().getFloat(column);
			if (value == UNPICKED) continue;
			FloatArrayWrapper data = trace.data();
			// The time is rounded to a sample first, so even with no event the stored pick moves
			// onto a sample time.
			int index = snapToPhase(data, indexOf(data, value), phase, data.length());
			trace.header().putFloat(column, timeOf(data, index));
		}
	}

	/**
	 * Target picks from source picks: the sample of largest amplitude within a window around each
	 * source pick, the window being size (a fraction) of the trace length on each side.
	 */
	public static void computePicks(Ensemble ensemble, String source, String target, float size) throws Exception
	{
		int sourceColumn = pickColumn(ensemble, source);
		int targetColumn = pickColumn(ensemble, target);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float value = UNPICKED;
			float sourcePick = trace.header().getFloat(sourceColumn);
			if (usable(trace) && sourcePick != UNPICKED)
			{
				FloatArrayWrapper data = trace.data();
				int center = indexOf(data, sourcePick);
				// Example: size 0.05 on 1000 samples gives 50 samples on each side. At least 1.
				int half = Math.max(1, (int) (size * data.length()));
				int best = center;
				// Starting at -1 makes the first sample always taken. Ties keep the earliest
				// sample.
				float bestValue = -1;
				for (int i = Math.max(0, center - half); i <= Math.min(data.length() - 1, center + half); i++)
				{
					float v = Math.abs(data.getSample(i));
					if (v > bestValue) { bestValue = v; best = i; }
				}
				value = timeOf(data, best);
			}
			// Written for every trace, so traces without a usable source pick get UNPICKED.
			trace.header().putFloat(targetColumn, value);
		}
	}

	/**
	 * Adds a pick named title to each trace: the time value, or (with indexEnable) the time of the
	 * sample indexVal; moved to the nearest event of the phase. With flagActive only enabled traces
	 * get a pick.
	 */
	public static void addPick(Ensemble ensemble, String title, PhaseType phase, float value, boolean indexEnable,
			int indexVal, boolean flagActive) throws Exception
	{
		int column = pickColumn(ensemble, title);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float pick = UNPICKED;
			// traceEnabled is checked only when flagActive is set.
			if (usable(trace) && (!flagActive || trace.traceEnabled))
			{
				FloatArrayWrapper data = trace.data();
				// indexVal is clamped into the trace.
				int index = indexEnable ? Math.max(0, Math.min(data.length() - 1, indexVal)) : indexOf(data, value);
				pick = timeOf(data, snapToPhase(data, index, phase, data.length()));
			}
			trace.header().putFloat(column, pick);
		}
	}

	/**
	 * Adds the range of the pick named title: the entries title + "Min" and title + "Max" hold
	 * value - range and value + range.
	 */
	public static void addRange(Ensemble ensemble, String title, float value, float range) throws Exception
	{
		int minColumn = pickColumn(ensemble, title + "Min");
		int maxColumn = pickColumn(ensemble, title + "Max");
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			// Every trace gets the same pair, with no check on killed or unusable traces.
			ensemble.trace(t).header().putFloat(minColumn, value - range);
			ensemble.trace(t).header().putFloat(maxColumn, value + range);
		}
	}
}
