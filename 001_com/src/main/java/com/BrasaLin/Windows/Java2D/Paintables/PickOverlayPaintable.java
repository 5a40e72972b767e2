/*
 * Draws the traces of one gather at map positions taken from two named trace headers, in a colour
 * chosen by the pick plane. When basemapVisible is set, a dashed box is drawn around those
 * positions. A black cross-hair at the pointer pixel is drawn on top. All drawing happens in paint
 * pass 1, and the overlay never reports itself active. The overlay adds nothing to the view
 * ranges. Fields are public and are read on each paint.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The live overlay of a pick map: the positions of the traces of the current gather (their
 * xHeader and yHeader values), the outline of the gather when the basemap is shown, and a
 * cross-hair at the pointer position (pixels; below zero: none).
 */
public class PickOverlayPaintable implements Paintable
{
	public Ensemble ensemble = null;
	public String xHeader = "";
	public String yHeader = "";
	public PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	public boolean showOverlay = true;
	public boolean basemapVisible = false;
	public boolean highlightEnabled = true;
	/**
	 * -9999 keeps the cross-hair hidden until the caller sets a pointer position of zero or more.
	 */
	public int cursorX = -9999;
	public int cursorY = -9999;
	public int symbolSize = 5;

	@Override
	public boolean isActive(int layerIndex)
	{
		return false;
	}

	@Override
	public int maxLevel(int layerIndex)
	{
		return 1;
	}

	@Override
	public void setup(PaintContext context)
	{
	}

	/** Index of the first header entry named columnName, or below zero. */
	protected int findHeader(EnsembleHeaderDictionary d, String columnName) throws Exception
	{
		// A null name matches nothing. The match ignores case and returns the entry's own index
		// field, not the loop position.
		if (columnName == null)
			return -1;
		for (int i = 0; i < d.size(); i++)
		{
			EnsembleHeaderDictionary.Entry e = d.getEntry(i);
			if (columnName.equalsIgnoreCase(e.columnName))
				return e.index;
		}
		return -1;
	}

	protected Color planeColor()
	{
		if (pickPlane == PickPlaneEnum.Shot)
			return Color.RED;
		if (pickPlane == PickPlaneEnum.Receiver)
			return Color.BLUE;
		// Any plane other than Shot or Receiver, null included, is drawn dark green.
		return Color.GREEN.darker();
	}

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try
		{
			// Passes other than 1 return without drawing.
			if (context.pass != 1)
				return;
			ViewTransform t = context.transform;
			Graphics2D g = context.graphics;

			if (showOverlay && ensemble != null && ensemble.traceCount() > 0)
			{
				int xi = findHeader(ensemble.dictionary(), xHeader);
				int yi = findHeader(ensemble.dictionary(), yHeader);
				// If either header is missing, no trace markers and no box are drawn, but the
				// cross-hair can still appear.
				if (xi >= 0 && yi >= 0)
				{
					int half = symbolSize / 2;
					// These bounds track the screen-pixel extent of the trace centres and feed the
					// dashed box.
					int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
					g.setColor(planeColor());
					for (int i = 0; i < ensemble.traceCount(); i++)
					{
						int px = t.toScreenX(ensemble.trace(i).header().getDouble(xi));
						int py = t.toScreenY(ensemble.trace(i).header().getDouble(yi));
						g.fillOval(px - half, py - half, symbolSize, symbolSize);
						left = Math.min(left, px);
						right = Math.max(right, px);
						top = Math.min(top, py);
						bottom = Math.max(bottom, py);
					}
					if (basemapVisible)
					{
						// The stroke is left dashed; the cross-hair below sets its own stroke.
						g.setStroke(StrokeStyles.DASHED_STROKE);
						// The box pads the centres by symbolSize on each side: centres spanning x
						// 100 to 140 with size 5 give a box from 95, 50 pixels wide.
						g.drawRect(left - symbolSize, top - symbolSize, right - left + 2 * symbolSize, bottom - top + 2 * symbolSize);
					}
				}
			}

			if (highlightEnabled && cursorX >= 0 && cursorY >= 0)
			{
				g.setStroke(StrokeStyles.NORMAL_STROKE);
				g.setColor(Color.BLACK);
				// The lines span the whole view, using the transform's pixel height and width.
				g.drawLine(cursorX, 0, cursorX, t.getPixelHeight());
				g.drawLine(0, cursorY, t.getPixelWidth(), cursorY);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Nothing is added, so the overlay never changes the view's extent.
	 */
	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex)
	{
	}
}
