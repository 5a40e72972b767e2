package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ChartEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;

import javax.swing.table.AbstractTableModel;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           PickingModel
// @description     The shared state of first-break picking: the phase picked, the
//                  control-point mode, the edits of picks drawn on an ensemble, and as a
//                  table the pick column of each refractor (number, column)
// ---------- ---------- ---------- ---------- ---------- ----------
public class PickingModel extends AbstractTableModel
{
	/**
	 * What applyEdit does to a control point. Select makes applyEdit change nothing.
	 */
	public enum ControlPointMode
	{
		ControlPointAdd, ControlPointSelect, ControlPointKill
	}

	/**
	 * The value each table row shows and accepts, by enum name.
	 */
	public enum PickColumn
	{
		FirstBreak, Peak, Trough
	}

	// table and column of the pick header, and table of the control-point header
	private static final String[] KEYS = new String[3];
	/**
	 * Every key starts filled, so no slot is null when updatePick or applyEdit reads it.
	 */
	static
	{
		java.util.Arrays.fill(KEYS, "");
	}

	protected static PickingModel instance;

	/**
	 * Made on the first call; every later caller gets the same model.
	 */
	public static PickingModel getInstance()
	{
		if (instance == null) instance = new PickingModel();
		return instance;
	}

	protected PhaseType phaseType = PhaseType.Peak;
	protected GenericObjectListener listeners = new GenericObjectListener();
	public ControlPointMode controlPointMode = ControlPointMode.ControlPointSelect;
	/**
	 * Updated only by fireChanged, from controlPointMode.
	 */
	public ControlPointMode mode = ControlPointMode.ControlPointSelect;
	public boolean broadcastEnabled = true;
	public boolean enabled = true;
	public boolean active = false;
	public boolean addFlag = false;
	public boolean sortFlag = false;
	public boolean optionFlag = false;
	// the pick column of each refractor, rows 1 to 9
	protected PickColumn[] pickColumns = new PickColumn[9];

	protected PickingModel()
	{
		// Every refractor starts on the first-break column.
		java.util.Arrays.fill(pickColumns, PickColumn.FirstBreak);
	}

	@Override
	public int getRowCount() {return pickColumns.length;}

	@Override
	public int getColumnCount() {return 2;}

	@Override
	public Object getValueAt(int row, int column)
	{
		// Column 0 shows the refractor number, row + 1, so row 0 is refractor 1. Column 1 shows
		// the enum name, which setValueAt parses back.
		return column == 0 ? (Object) Integer.valueOf(row + 1) : pickColumns[row].name();
	}

	@Override
	public boolean isCellEditable(int row, int column) {return column == 1;}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		// Other columns and null values are ignored. A string that names no PickColumn makes
		// valueOf throw to the caller before the cell changes or anything is fired.
		if (column != 1 || value == null) return;
		pickColumns[row] = PickColumn.valueOf(value.toString());
		// Table listeners are told first, then the model's own listeners.
		fireTableCellUpdated(row, column);
		fireChanged();
	}

	/**
	 * Two names for the same field; either setter changes what both getters return.
	 */
	public PhaseType getPhaseType() {return phaseType;}
	public PhaseType getPhase() {return phaseType;}
	public void setPhaseType(PhaseType value) {phaseType = value;}
	public void setPhase(PhaseType value) {phaseType = value;}

	/**
	 * Three names for the same listener hub.
	 */
	public GenericObjectListener getListeners() {return listeners;}
	public GenericObjectListener getListenerHub() {return listeners;}
	public GenericObjectListener getBroadcaster() {return listeners;}

	// Tells the listeners that the model changed
	public void fireChanged()
	{
		// mode is a copy of controlPointMode taken here, before listeners run, so they read the
		// mode just chosen. Between broadcasts it can lag behind controlPointMode.
		this.mode = this.controlPointMode;
		// With broadcasting off, the mode copy is still taken but no listener is told.
		if (broadcastEnabled) listeners.broadcast(this, null);
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        updatePick
	// @return        whether picks were written
	// @description   Writes the line drawn on the chart (trace index, time) as picks of the
	//                traces between its points, into the target ensemble's pick header
	// ---------- ---------- ---------- ---------- ---------- ----------
	public boolean updatePick(ChartEventHandler handler, Ensemble source, Ensemble target)
	{
		try
		{
			// A line needs two points to make a segment. On this early return the handler keeps
			// its points, since reset is never reached.
			if (handler == null || handler.cancelled || handler.getCount() < 2 || target == null) return false;
			int column = target.dictionary().addEntry(KEYS[0], KEYS[1], DataType.Float);
			boolean edited = false;
			for (int p = 1; p < handler.getCount(); p++)
			{
				double x0 = handler.getX(p - 1), y0 = handler.getY(p - 1);
				double x1 = handler.getX(p), y1 = handler.getY(p);
				// Only whole trace indices inside the segment get a pick; e.g. x from 2.4 to 5.7
				// writes traces 3, 4 and 5, and a segment from 2.2 to 2.8 writes none. A trace at
				// a shared end point is written by both segments with the same time.
				int first = (int) Math.ceil(Math.min(x0, x1));
				int last = (int) Math.floor(Math.max(x0, x1));
				// Traces outside 0 to traceCount - 1 are skipped, so a line drawn past either edge
				// writes only the traces that exist.
				for (int t = Math.max(0, first); t <= Math.min(target.traceCount() - 1, last); t++)
				{
					// Linear interpolation along the segment; e.g. (2, 100) to (6, 140) gives
					// trace 3 the time 100 + 40 * 1 / 4 = 110. A vertical segment (x1 == x0) takes
					// y0 rather than dividing by zero.
					double time = (x1 == x0) ? y0 : y0 + (y1 - y0) * (t - x0) / (x1 - x0);
					target.trace(t).header().putFloat(column, (float) time);
					edited = true;
				}
			}
			// The points are cleared even when no trace fell inside the line; an exception skips
			// this and leaves them.
			handler.reset();
			// Listeners hear of it only when at least one pick was written.
			if (edited) fireChanged();
			return edited;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); return false;}
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        applyEdit
	// @return        whether a control point changed
	// @description   Applies a key pressed on the chart to the control point of the trace under
	//                the pointer, by the control-point mode: add sets it to the pointer's time,
	//                kill clears it, select leaves it. The target holds the control points; with
	//                updateShown the ensemble shown (the sequence's output) gets the same value,
	//                with notify the listeners hear of the change
	// ---------- ---------- ---------- ---------- ---------- ----------
	public boolean applyEdit(KeyEventHandler handler, Ensemble source, Ensemble target, EnsembleWorker_Sequence sequence, boolean updateShown, Ensemble shown, boolean notify)
	{
		try
		{
			// In select mode no control point changes and the call reports false.
			if (handler == null || handler.ignored || target == null || controlPointMode == ControlPointMode.ControlPointSelect) return false;
			// The nearest trace takes the edit; e.g. x = 3.5 rounds to trace 4 and x = 3.49 to
			// trace 3.
			int t = (int) Math.round(handler.x);
			if (t < 0 || t >= target.traceCount()) return false;
			// Kill writes 0 into the header rather than removing the value.
			float value = controlPointMode == ControlPointMode.ControlPointAdd ? (float) handler.y : 0f;
			int column = target.dictionary().addEntry(KEYS[2], KEYS[1], DataType.Float);
			target.trace(t).header().putFloat(column, value);
			// The shown ensemble is skipped when it is the target itself, which was just written,
			// or when it has no trace t.
			if (updateShown && shown != null && shown != target && t < shown.traceCount())
			{
				// The shown ensemble has its own dictionary, so its column index is looked up
				// separately and can differ from the target's.
				int shownColumn = shown.dictionary().addEntry(KEYS[2], KEYS[1], DataType.Float);
				shown.trace(t).header().putFloat(shownColumn, value);
			}
			// With notify false, callers can apply several edits and fire once at the end.
			if (notify) fireChanged();
			return true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); return false;}
	}

	// ---------- ---------- ---------- ---------- ---------- ----------
	// @method        handleKeyEvent
	// @return        whether the key was taken as a change of the control-point mode
	// @description   A, S and K choose the add, select and kill modes
	// ---------- ---------- ---------- ---------- ---------- ----------
	public boolean handleKeyEvent(KeyEventHandler handler)
	{
		// Any key other than A, S or K returns false, so the caller can pass it on.
		if (handler == null || handler.ignored) return false;
		ControlPointMode chosen = null;
		switch (handler.keyCode)
		{
			case java.awt.event.KeyEvent.VK_A: chosen = ControlPointMode.ControlPointAdd; break;
			case java.awt.event.KeyEvent.VK_S: chosen = ControlPointMode.ControlPointSelect; break;
			case java.awt.event.KeyEvent.VK_K: chosen = ControlPointMode.ControlPointKill; break;
			default: return false;
		}
		// Choosing S here makes later applyEdit calls do nothing until A or K is pressed.
		this.controlPointMode = chosen;
		// fireChanged also copies the new choice into mode.
		fireChanged();
		return true;
	}
}
