package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;

import java.awt.event.MouseEvent;

/**
 * Selects the point of a point layer nearest to a left click and broadcasts the selection.
 * With sideMode on, a shift-click while a point is selected picks a second point of the
 * layer as the sub item of the selection (subIndex) and keeps the selected point.
 */
public class PointSelectHandler extends BaseEventHandler
{
	/** The layer whose points are selected. */
	public PointLayer layer = null;
	/** Index of the selected point of the layer; below zero: none. */
	public int selectedIndex = -1;
	/** Index of the sub item picked in sideMode; below zero: none. */
	public int subIndex = -1;
	public boolean sideMode = false;

	protected ChartPanel2 chart;

	public PointSelectHandler(ChartPanel2 chart)
	{
		this.chart = chart;
	}

	@Override
	public void handleEvent(UserEvent event)
	{
		try
		{
			// Unlike the other handlers, dirty is not cleared here; it stays set until reset().
			if (event.type != EventKind.MousePressed) return;
			if (event.mouseEvent == null || event.mouseEvent.getButton() != MouseEvent.BUTTON1) return;
			if (layer == null) return;

			// Looked up by pixel position (event.x, event.y), not by data coordinates.
			int nearest = layer.findNearestPoint(event.x, event.y);
			// A negative index changes nothing and broadcasts nothing.
			if (nearest < 0) return;

			// Without a selection, a shift-click selects normally and clears subIndex.
			if (sideMode && selectedIndex >= 0 && event.mouseEvent.isShiftDown())
			{
				subIndex = nearest;
			}
			else
			{
				selectedIndex = nearest;
				subIndex = -1;
			}
			dirty = true;
			broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void paint(PaintContext context)
	{
		// the selected point is drawn by its layer
	}

	@Override
	public void reset()
	{
		dirty = false;
	}
}
