package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// A gather of traces: each trace holds its samples and a header column, the dictionary maps
// (table, column) header names to the row of that column in every trace's header.
public class Ensemble implements Serializable, Cloneable
{
	// the geometry that the delay time calculation predicts for the shot or receiver of this ensemble
	public static class PredictedCoordinates implements Serializable
	{
		public boolean valid = false;
		/**
		 * -9999 is the same "no single ensemble" value that Tools_Ensemble.isShotEnsemble and
		 * isReceiverEnsemble return.
		 */
		public int ensembleNumber = -9999;
		public double originX = 0.0;
		public double originY = 0.0;
		public double shiftX = 0.0;
		public double shiftY = 0.0;
	}

	// number of refractor layers that the delay time header indices cover
	public static final int LAYER_COUNT = 10;

	/**
	 * One shared array, returned by both getMonitors and exceptionMonitors.
	 */
	private static final ExceptionMonitor[] monitors = new ExceptionMonitor[] {ExceptionMonitor.instance()};

	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
	protected EnsembleHeaderDictionary dictionary;
	protected EnsembleFirstBreakPickPlotData pickPlotData;
	protected PredictedCoordinates predictedCoordinates;

	public String ensembleLabel = "";
	public Color pickColor = Color.RED;
	public boolean usePickColor = false;

	public boolean estimateValid = false;
	public double estimatedAzimuth = 0.0;
	public double estimatedOffset = 0.0;
	public double estimatedX = 0.0;
	public double estimatedY = 0.0;

	public int[] firstVelocityIndex = new int[LAYER_COUNT];
	public int[] secondVelocityIndex = new int[LAYER_COUNT];
	public int[] shotDelayIndex = new int[LAYER_COUNT];
	public int[] receiverDelayIndex = new int[LAYER_COUNT];
	public int[] shotVelocityColumns = new int[LAYER_COUNT];
	public int[] receiverVelocityColumns = new int[LAYER_COUNT];

	public Ensemble()
	{
		dictionary = new EnsembleHeaderDictionary();
	}

	public Ensemble(EnsembleHeaderDictionary dictionaryIn)
	{
		// A null dictionary is replaced by an empty one, so dictionary is never null after
		// construction.
		dictionary = (dictionaryIn == null) ? new EnsembleHeaderDictionary() : dictionaryIn;
	}

	public static ExceptionMonitor[] getMonitors()
	{
		return monitors;
	}

	public static ExceptionMonitor[] exceptionMonitors()
	{
		return monitors;
	}

	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	public void clearDictionary()
	{
		dictionary.clear();
	}

	public int traceCount()
	{
		return traces.size();
	}

	public EnsembleTrace trace(int index)
	{
		return traces.get(index);
	}

	// appends an empty trace whose header has room for the dictionary's entries
	public EnsembleTrace addTrace() throws Exception
	{
		try
		{
			// The header gets at least 20 rows even when the dictionary is smaller: 5 entries
			// still give 20 rows.
			EnsembleTrace trace = new EnsembleTrace(new Column_Double(HEADER_COLUMN, Math.max(dictionary.size(), 20)), new FloatArrayWrapper());
			// traceIndex is the trace's position at the moment it is added.
			trace.traceIndex = traces.size();
			traces.add(trace);
			return trace;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public void addTrace(EnsembleTrace trace)
	{
		if (trace == null) return;
		trace.traceIndex = traces.size();
		traces.add(trace);
	}

	public void removeTrace(int index)
	{
		// An out-of-range index is ignored rather than thrown. The remaining traces keep the
		// traceIndex they already had.
		if (index < 0 || index >= traces.size()) return;
		traces.remove(index);
	}

	public void clearTraces(boolean clearDictionaryAlso)
	{
		traces.clear();
		if (clearDictionaryAlso) dictionary.clear();
	}

	// makes other an exact copy of this ensemble: dictionary, traces and their flags
	public void copyToOtherEnsemble(Ensemble other) throws Exception
	{
		try
		{
			// Copying onto itself would clear this ensemble's own traces before reading them, so
			// null and self return unchanged.
			if (other == null || other == this) return;
			other.traces.clear();
			// other gets its own dictionary copy instead of sharing this one.
			other.dictionary = dictionary.createExactCopy();
			for (EnsembleTrace trace : traces)
			{
				EnsembleTrace copy = trace.createExactCopy();
				// Position, selection, visibility and source are set explicitly, so the copy
				// matches the source trace.
				copy.traceIndex = trace.traceIndex;
				copy.ensembleIndex = trace.ensembleIndex;
				copy.isSelected = trace.isSelected;
				copy.isVisible = trace.isVisible;
				copy.sourceIndex = trace.sourceIndex;
				other.traces.add(copy);
			}
			// pickPlotData, predictedCoordinates and the delay time index arrays are not copied;
			// other keeps its own.
			other.ensembleLabel = ensembleLabel;
			other.pickColor = pickColor;
			other.usePickColor = usePickColor;
			other.estimateValid = estimateValid;
			other.estimatedAzimuth = estimatedAzimuth;
			other.estimatedOffset = estimatedOffset;
			other.estimatedX = estimatedX;
			other.estimatedY = estimatedY;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public Ensemble createExactCopy() throws Exception
	{
		Ensemble copy = new Ensemble();
		copyToOtherEnsemble(copy);
		return copy;
	}

	// a deep copy: dictionary, traces and their samples
	@Override
	public Ensemble clone()
	{
		try
		{
			// Goes through createExactCopy rather than Object.clone. A failure is logged and
			// yields an empty ensemble, so clone never throws.
			return createExactCopy();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); return new Ensemble();}
	}

	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		// Created on first access, so this never returns null.
		if (pickPlotData == null) pickPlotData = new EnsembleFirstBreakPickPlotData();
		return pickPlotData;
	}

	public PredictedCoordinates predictedCoordinates()
	{
		if (predictedCoordinates == null) predictedCoordinates = new PredictedCoordinates();
		return predictedCoordinates;
	}

	// a killed trace is one switched off, dead, edited or rejected
	public static boolean isKilled(EnsembleTrace trace)
	{
		return !trace.traceEnabled || trace.isDeadTrace || trace.isEdited || trace.isRejected;
	}

	public void removeKilledTraces()
	{
		// Walks backwards so that a removal never shifts a trace that has not been visited yet.
		for (int i = traces.size() - 1; i >= 0; i--)
		{
			if (isKilled(traces.get(i))) traces.remove(i);
		}
	}

	public void resetAllKillFlags()
	{
		for (EnsembleTrace trace : traces)
		{
			trace.traceEnabled = true;
			trace.isDeadTrace = false;
			trace.isEdited = false;
			trace.isRejected = false;
		}
	}

	// widens range to hold the time span of every trace that has samples
	public void expandTimeRange(Range_Double range)
	{
		if (range == null) return;
		for (EnsembleTrace trace : traces)
		{
			if (!trace.hasData()) continue;
			FloatArrayWrapper data = trace.data();
			range.expandRange(data.getFirstSampleCoord_WithShifts());
			range.expandRange(data.getLastSampleCoord_WithShifts());
		}
	}

	// keeps only the traces whose header value (table, column) lies in [minValue, maxValue]
	public void filter(String tableName, String columnName, double minValue, double maxValue) throws Exception
	{
		try
		{
			int index = dictionary.getEntryIndex(tableName, columnName);
			// The bounds may come in either order and both ends are inclusive: (10, 5) keeps
			// values 5 to 10.
			double low = Math.min(minValue, maxValue);
			double high = Math.max(minValue, maxValue);
			for (int i = traces.size() - 1; i >= 0; i--)
			{
				double value = traces.get(i).header().getDouble(index);
				// A NaN header value fails both comparisons, so that trace is kept.
				if (value < low || value > high) traces.remove(i);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// keeps only the traces whose azimuth the selector accepts
	public void filterAzimuth(AzimuthSelector selector) throws Exception
	{
		try
		{
			// Read before any removal, because azimuths[i] is indexed by the trace position at
			// this point. This may first compute and add the offset and azimuth headers.
			double[] azimuths = Tools_Ensemble.traceAzimuths(this);
			// With no coordinates or no selector, the traces are left unchanged.
			if (azimuths == null || selector == null) return;
			for (int i = traces.size() - 1; i >= 0; i--)
			{
				if (!selector.accept(azimuths[i])) traces.remove(i);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// sorts the traces from firstTrace on by one header value
	public void sortDouble(int firstTrace, String tableName, String columnName) throws Exception
	{
		try
		{
			final int index = dictionary.getEntryIndex(tableName, columnName);
			sortFrom(firstTrace, (a, b) -> Double.compare(headerDouble(a, index), headerDouble(b, index)));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// sorts the traces from firstTrace on by a primary and then a secondary integer header value
	public void sortInt(int firstTrace, String tableName1, String columnName1, String tableName2, String columnName2) throws Exception
	{
		try
		{
			final int index1 = dictionary.getEntryIndex(tableName1, columnName1);
			final int index2 = dictionary.getEntryIndex(tableName2, columnName2);
			sortFrom(firstTrace, (a, b) -> {
				int c = Integer.compare(headerInt(a, index1), headerInt(b, index1));
				return (c != 0) ? c : Integer.compare(headerInt(a, index2), headerInt(b, index2));
			});
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public void sortLong(int firstTrace, String tableName1, String columnName1, String tableName2, String columnName2) throws Exception
	{
		try
		{
			final int index1 = dictionary.getEntryIndex(tableName1, columnName1);
			final int index2 = dictionary.getEntryIndex(tableName2, columnName2);
			sortFrom(firstTrace, (a, b) -> {
				int c = Long.compare(headerLong(a, index1), headerLong(b, index1));
				return (c != 0) ? c : Long.compare(headerLong(a, index2), headerLong(b, index2));
			});
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	protected void sortFrom(int firstTrace, Comparator<EnsembleTrace> comparator)
	{
		// A negative firstTrace sorts from the first trace. Fewer than two traces from there means
		// there is nothing to sort.
		int first = Math.max(0, firstTrace);
		if (first >= traces.size() - 1) return;
		List<EnsembleTrace> part = traces.subList(first, traces.size());
		// Sorting the subList view reorders traces itself. Each traceIndex moves with its trace
		// and is not renumbered.
		part.sort(comparator); // stable: equal keys keep their order
	}

	private static double headerDouble(EnsembleTrace trace, int index)
	{
		// A header that cannot be read is logged and sorts as 0.
		try {return trace.header().getDouble(index);} catch (Exception ex) {ExceptionMonitor.add(ex); return 0.0;}
	}

	private static int headerInt(EnsembleTrace trace, int index)
	{
		try {return trace.header().getInt(index);} catch (Exception ex) {ExceptionMonitor.add(ex); return 0;}
	}

	private static long headerLong(EnsembleTrace trace, int index)
	{
		try {return trace.header().getLong(index);} catch (Exception ex) {ExceptionMonitor.add(ex); return 0L;}
	}

	// finds (adding where missing) the header rows of the per-layer velocities and delay times
	// that the delay time analysis reads and writes
	public void prepDelayTimeAnalysisIndices() throws Exception
	{
		try
		{
			for (int layer = 0; layer < LAYER_COUNT; layer++)
			{
				// Each layer's header name is a prefix followed by the layer number, for example
				// prefix + "3" for layer 3.
				String suffix = Integer.toString(layer);
				firstVelocityIndex[layer] = dictionary.addEntry(strings[0], strings[2] + suffix, DataType.Float);
				secondVelocityIndex[layer] = dictionary.addEntry(strings[1], strings[2] + suffix, DataType.Float);
				shotDelayIndex[layer] = dictionary.addEntry(strings[0], strings[3] + suffix, DataType.Double);
				receiverDelayIndex[layer] = dictionary.addEntry(strings[1], strings[3] + suffix, DataType.Double);
				// The shot and receiver velocity columns are the same rows as the first and second
				// velocity entries.
				shotVelocityColumns[layer] = firstVelocityIndex[layer];
				receiverVelocityColumns[layer] = secondVelocityIndex[layer];
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// the header column name of the traces, and the shot / receiver table names and the
	// velocity / delay column prefixes of the delay time analysis
	private static final String HEADER_COLUMN = Column_Abstract.class.getSimpleName();
	private static final String[] strings = new String[4];
	static
	{
		java.util.Arrays.fill(strings, "");
	}
}
