package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A gather display: the rows of an EnsemblePanel, each drawing the traces of one ensemble
 * (PrimaryMarker / TracePaintable) with the overlays and event handlers that its user adds.
 *
 * The usual sequence of a user is: set the ensemble of a row, rebuild the row's painters
 * (the trace painters come back and the overlays go: updateMarkers), add overlays, then fit
 * the view to what the rows hold (updateRanges).
 */
public class EnsembleDisplay extends EnsemblePanel implements EnsemblePanel.PanelListener
{
	/** Told when a row of the display was redrawn. */
	public static interface Listener
	{
		/**
		 * eventID is the panel row that changed (traceOffset already added). displayUpdated is the
		 * panel's scaleChanged flag, and it is always true for the calls made by endUpdate.
		 */
		public void onEnsembleChanged(EnsembleDisplay source, int eventID, boolean displayUpdated);
	}

	/** Row that the sort header applies to; below zero: every row. */
	public int sortIndex = -1;
	/** Colour map of the traces: 0 the default map, otherwise the grey one. */
	public int dataMode = 0;
	/** As dataMode, for the users that call it the display mode. */
	public int mode = 0;
	/** First row that the per-row calls address (row n of a caller is row n + traceOffset). */
	public int traceOffset = 0;
	/** Show the labels of the trace painters. */
	public boolean enableLabels = true;
	/** Draw the traces reversed (negative amplitudes to the right). */
	public boolean reversed = false;
	/** Whether the display is shown and whether its data is in place (kept for its users). */
	public boolean visible = true;
	public boolean ready = false;

	/**
	 * Listeners are held weakly, so a listener that nothing else holds can be collected and is
	 * then skipped. Its cleared reference stays in the list until setListener clears it.
	 */
	protected ArrayList<WeakReference<Listener>> displayListeners = new ArrayList<WeakReference<Listener>>();
	/**
	 * Nesting count of beginUpdate calls; while it is above zero, row changes reach no listener.
	 */
	protected int updateDepth = 0;

	public EnsembleDisplay(int rowCount)
	{
		super(rowCount);
		// The display listens to its own panel so that row changes reach displayListeners. The
		// cast selects the panel's addListener(PanelListener) over addListener(Listener).
		addListener((EnsemblePanel.PanelListener)this);
	}

	//--- listeners ---------------------------------------------------------------------------------

	public void addListener(Listener L)
	{
		try
		{
			// A null listener is ignored.
			if (L != null)
				displayListeners.add(new WeakReference<Listener>(L));
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/**
	 * Replaces every listener with L; a null L leaves none.
	 */
	public void setListener(Listener L)
	{
		displayListeners.clear();
		addListener(L);
	}

	@Override
	public void onRowChanged(EnsemblePanel grid, int row, boolean scaleChanged)
	{
		try
		{
			// Changes inside a batch are dropped, not queued; endUpdate reports every visible row
			// instead.
			if (updateDepth > 0)
				return;
			for (WeakReference<Listener> R : displayListeners)
			{
				if (R.get() != null)
					R.get().onEnsembleChanged(this, row, scaleChanged);
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/** Holds back the listeners while a batch of rows is loaded. */
	public void beginUpdate()
	{
		updateDepth++;
	}

	/** Ends a batch begun with beginUpdate(); redraws the rows and tells the listeners. */
	public void endUpdate()
	{
		try
		{
			// Clamped so that an extra endUpdate leaves the count at zero and the next beginUpdate
			// still holds the listeners back.
			updateDepth = Math.max(0, updateDepth - 1);
			// Only the outermost endUpdate redraws: begin, begin, end leaves the count at 1 and
			// does nothing.
			if (updateDepth > 0)
				return;
			refreshPanels();
			// Reports panel rows 0 to visibleCount - 1 as they are, without traceOffset.
			for (int x = 0; x < visibleCount; x++)
				onRowChanged(this, x, true);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	//--- layout ------------------------------------------------------------------------------------

	protected int row(int index)
	{
		// With traceOffset 2, caller row 0 is panel row 2.
		return index + traceOffset;
	}

	/** How many of the rows are shown. */
	public void setTraceStep(int count) { setVisibleCount(count); }
	public void setDisplayMode(int count) { setVisibleCount(count); }
	public void setDisplayOptions(int count) { setVisibleCount(count); }
	public void setSeriesCount(int count) { setVisibleCount(count); }

	/** Lays the trace of a row out by order (0) or by trace header (1). */
	public void setRowMode(int rowNum, int sortMode)
	{
		try
		{
			EnsembleSortMode[] modes = EnsembleSortMode.values();
			// Out-of-range modes are clamped: -1 gives UniformSpacing, and 5 gives TraceHeader.
			setRowType(row(rowNum), modes[Math.max(0, Math.min(sortMode, modes.length - 1))]);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void setBorder(int rowNum, int sortMode) { setRowMode(rowNum, sortMode); }
	public void configure(int rowNum, int sortMode) { setRowMode(rowNum, sortMode); }
	public void setSeriesMode(int rowNum, int sortMode) { setRowMode(rowNum, sortMode); }
	public void setGridSize(int rowNum, int sortMode) { setRowMode(rowNum, sortMode); }

	public void setSortMode(EnsembleSortMode type)
	{
		try
		{
			for (int x = 0; x < rows.size(); x++)
			{
				// sortIndex is a caller row, so it is shifted through row() before it is compared
				// with panel rows.
				if (sortIndex < 0 || x == row(sortIndex))
					setRowType(x, type);
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void setSpacingMode(EnsembleSortMode type) { setSortMode(type); }

	/** The trace header (dictionary field and entry) that TraceHeader layout places the traces by. */
	public void setSortHeader(String field, String entry)
	{
		try
		{
			for (int x = 0; x < rows.size(); x++)
			{
				if (sortIndex < 0 || x == row(sortIndex))
					rows.get(x).primaryMarker.setCustomSort(field, entry);
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void setSortKeys(String field, String entry) { setSortHeader(field, entry); }
	public void setAxisLabels(String field, String entry) { setSortHeader(field, entry); }

	/** Column 0: the sort header of the row; otherwise the two labels of the row. */
	public void setLabels(int rowNum, int column, String first, String second)
	{
		try
		{
			// Column 0 sets the sort header of this one row, whatever sortIndex is.
			if (column == 0)
				rows.get(row(rowNum)).primaryMarker.setCustomSort(first, second);
			else
				setRowValue(row(rowNum), first, second);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void setGridLines(boolean show, Color c, int style) { setStyle(show, c, style); }
	public void setGridStyle(Color c, double width) { setRangeColor(c, width); }

	public void setOptions(EnsembleOptionsWidget options) { setDataSource(options); }
	public void setOptionsWidget(EnsembleOptionsWidget options) { setDataSource(options); }

	/** Puts the zoom tool back on every row and lays the rows out. */
	public void applySettings()
	{
		try
		{
			applyDisplayRanges();
			relayout();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void configureDisplay() { applySettings(); }
	public void initializeLayout() { applySettings(); }

	//--- handlers ----------------------------------------------------------------------------------

	public void clearLayers() { resetAllPanels(); }
	public void addLayer(int rowNum, BaseEventHandler handler) { setRowHandler(row(rowNum), handler); }
	public void setEventHandler(int rowNum, BaseEventHandler handler) { setRowHandler(row(rowNum), handler); }
	public void setInteraction(int rowNum, BaseEventHandler handler) { setRowHandler(row(rowNum), handler); }

	//--- data --------------------------------------------------------------------------------------

	public void setEnsemble(int rowNum, Ensemble data) { setRowEnsemble(row(rowNum), data); }
	public void addLayer(int rowNum, Ensemble data) { setRowEnsemble(row(rowNum), data); }
	public Ensemble getLayer(int rowNum) { return getEnsemble(row(rowNum)); }

	public void addPaintable(int rowNum, Paintable data, int zOrder) { setRowData(row(rowNum), data, zOrder); }
	public void setOverlay(int rowNum, Paintable data, int zOrder) { setRowData(row(rowNum), data, zOrder); }

	//--- scaling -----------------------------------------------------------------------------------

	/** Holds the time window of every row to [min, max] when fixed is true. */
	public void setRange(boolean fixed, double min, double max) { setScaleBounds(fixed, min, max); }
	public void setTimeWindow(boolean fixed, double min, double max) { setScaleBounds(fixed, min, max); }
	public void setDisplayRange(boolean fixed, double min, double max) { setScaleBounds(fixed, min, max); }
	public void setSecondRange(double min, double max, boolean fixed) { setScaleBounds(fixed, min, max); }

	/** Holds the trace window of every row to [min, max] when fixed is true. */
	public void setTraceBounds(boolean fixed, double min, double max)
	{
		// Read once on entry. If the monitor is already flagged, only the first row gets the
		// limits and the view is not refitted.
		boolean flagged = ExceptionMonitor.isFlagged();
		try
		{
			for (EnsembleRow e : rows)
			{
				e.scale.setXLimits(fixed, min, max);
				if (flagged)
					return;
			}
			updateRanges();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	public void setFirstRange(double min, double max, boolean fixed) { setTraceBounds(fixed, min, max); }
	public void setOffsets(double min, double max, boolean fixed) { setTraceBounds(fixed, min, max); }

	/**
	 * The trace and time windows of one row: an axis whose auto flag is false is held to the
	 * given window, an axis left on auto keeps what it had.
	 */
	public void setScaling(int rowNum, boolean autoX, double xMin, double xMax, boolean autoY, double yMin, double yMax)
	{
		try
		{
			// Nothing is refitted here; call updateRanges (refresh) afterwards to show the new
			// windows.
			EnsembleRow r = rows.get(row(rowNum));
			if (!autoX)
				r.scale.setXLimits(true, xMin, xMax);
			if (!autoY)
				r.scale.setYLimits(true, yMin, yMax);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	//--- redraw ------------------------------------------------------------------------------------

	/** Gives the trace painters of the rows the display's options, then rebuilds the rows' painters. */
	@Override
	public void updateMarkers()
	{
		try
		{
			for (EnsembleRow e : rows)
			{
				e.primaryMarker.showLabels = enableLabels;
				e.primaryMarker.reversed = reversed;
				// A nonzero value in either field selects the grey map.
				e.primaryMarker.alternateMap = (dataMode != 0) || (mode != 0);
			}
			// The options go on before super.updateMarkers(), which rebuilds the row painters and
			// drops the overlays.
			super.updateMarkers();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/**
	 * Like every updateMarkers call, this also drops the overlays that users added.
	 */
	public void clearPaintables() { updateMarkers(); }
	public void clearView() { updateMarkers(); }
	public void updateScale() { updateMarkers(); }
	public void updateScaling() { updateMarkers(); }
	public void resetView() { updateMarkers(); }

	public void refresh() { updateRanges(); }
	public void updateView() { updateRanges(); }
	public void redrawPlot() { updateRanges(); }
	public void updatePlots() { updateRanges(); }

	/**
	 * Markers come before ranges, so the fit sees the rebuilt painters, as in the usual sequence.
	 */
	public void updateDisplay()
	{
		updateMarkers();
		updateRanges();
	}

	public void redraw() { refreshPanels(); }
	public void refreshDisplay() { refreshPanels(); }
	public void repaintTraces() { refreshPanels(); }
	public void restoreView() { refreshPanels(); }
}
