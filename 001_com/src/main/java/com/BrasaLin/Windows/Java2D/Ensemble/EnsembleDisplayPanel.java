package com.BrasaLin.Windows.Java2D.Ensemble;

import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;

/**
 * A gather display (EnsembleDisplay) under the names that its dialog users call.
 */
public class EnsembleDisplayPanel extends EnsembleDisplay
{
	public EnsembleDisplayPanel(int rowCount)
	{
		super(rowCount);
	}

	/**
	 * Sets the row layout as setRowMode does, with the same clamping of sortMode.
	 */
	public void setDisplayRange(int rowNum, int sortMode) { setRowMode(rowNum, sortMode); }
	/**
	 * rowNum is a caller row and is shifted by traceOffset, like the other per-row calls.
	 */
	public void setHandler(int rowNum, BaseEventHandler handler) { setRowHandler(row(rowNum), handler); }
	public void addSeries(int rowNum, Paintable data, int zOrder) { setRowData(row(rowNum), data, zOrder); }

	/** Holds the time window of every row to [min, max] when fixed is true. */
	public void setOffset(boolean fixed, double min, double max) { setScaleBounds(fixed, min, max); }

	/** Per-row windows as in setScaling: an axis whose auto flag is false is held to its window. */
	public void setStyle(int rowNum, boolean autoX, double xMin, double xMax, boolean autoY, double yMin, double yMax)
	{
		setScaling(rowNum, autoX, xMin, xMax, autoY, yMin, yMax);
	}

	/** Holds the trace window of every row to [min, max] when fixed is true. */
	public void setOffsetValue(boolean fixed, double min, double max) { setTraceBounds(fixed, min, max); }

	/**
	 * Refits the view only; it does not end a batch begun with beginUpdate.
	 */
	public void finishUpdate() { updateRanges(); }
	public void rebuild() { refreshPanels(); }
}
