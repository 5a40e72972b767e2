package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;

/**
 * Tracks the pointer and broadcasts each key press on the chart, with the key code and where
 * the pointer was (pixels and data coordinates).
 */
public class KeyEventHandler extends BaseEventHandler
{
	/** Key code (KeyEvent.VK_...) of the last key pressed. */
	public int keyCode = 0;
	/** Set by a listener that did not use the key. */
	public boolean ignored = false;
	/** Pointer position in pixels. */
	public int pixelX = 0;
	public int pixelY = 0;
	/** Pointer position in data coordinates (x and y, pointerX and pointerY hold the same). */
	public double x = 0.0;
	public double y = 0.0;
	public double pointerX = 0.0;
	public double pointerY = 0.0;

	@Override
	public void handleEvent(UserEvent event)
	{
		try
		{
			dirty = false;
			// Pointer moves update the position silently: no broadcast, and dirty stays false.
			if (event.type == EventKind.MouseMoved || event.type == EventKind.MouseDragged)
			{
				pixelX = event.x;
				pixelY = event.y;
				x = pointerX = event.moveX;
				y = pointerY = event.moveY;
				return;
			}
			if (event.type != EventKind.KeyPressed || event.keyEvent == null)
				return;
			keyCode = event.keyEvent.getKeyCode();
			// Reset before each broadcast so a flag from an earlier key does not carry over; dirty
			// is set only when no listener set it.
			ignored = false;
			broadcast(this, null);
			dirty = !ignored;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void paint(PaintContext context)
	{
	}

	@Override
	public void reset()
	{
		dirty = false;
	}
}
