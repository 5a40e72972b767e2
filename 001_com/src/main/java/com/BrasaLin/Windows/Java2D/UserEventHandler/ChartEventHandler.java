package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Records the points a user clicks on a chart (left button), in data coordinates. A double click
 * or the right button finishes the list, Escape cancels it; listeners are told at each step.
 * With recordPolygon (or closed) the points are drawn as a closed polygon, else as a line.
 */
public class ChartEventHandler extends BaseEventHandler
{
	public boolean disabled = false;
	public boolean recordPolygon = false;
	public boolean closed = false;
	/** True while points are being added. */
	public boolean busy = false;
	/** True once the list was finished (ready and finished hold the same). */
	public boolean ready = false;
	public boolean finished = false;
	public boolean cancelled = false;
	public Color color = Color.MAGENTA;

	protected ArrayList<double[]> points = new ArrayList<double[]>();

	public int getCount() { return points.size(); }
	public int getPointCount() { return points.size(); }
	public double getX(int i) { return points.get(i)[0]; }
	public double getY(int i) { return points.get(i)[1]; }

	@Override
	public void handleEvent(UserEvent event)
	{
		try
		{
			// Cleared on every event; only events that change the list or its state set it again.
			dirty = false;
			if (disabled)
				return;
			// Escape cancels in any state, even after the list was finished.
			if (event.type == EventKind.KeyPressed && event.keyEvent != null && event.keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				points.clear();
				busy = ready = finished = false;
				cancelled = true;
				dirty = true;
				broadcast(this, null);
				return;
			}
			if (event.type != EventKind.MousePressed || event.mouseEvent == null)
				return;
			if (event.mouseEvent.getButton() == MouseEvent.BUTTON1)
			{
				// The first left click after a finish or a cancel starts a new list.
				if (!busy)
				{
					points.clear();
					ready = finished = cancelled = false;
					busy = true;
				}
				points.add(new double[] {event.moveX, event.moveY});
				// The press before, with count 1, already added a point; this one adds another and
				// finishes.
				if (event.mouseEvent.getClickCount() > 1)
				{
					busy = false;
					ready = finished = true;
				}
			}
			else if (busy)
			{
				busy = false;
				ready = finished = true;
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
		try
		{
			if (points.isEmpty() || context.transform == null)
				return;
			Graphics2D g = context.graphics;
			g.setColor(color);
			g.setStroke(StrokeStyles.MEDIUM_STROKE);
			int n = points.size();
			for (int i = 0; i < n; i++)
			{
				int px = context.transform.toScreenX(points.get(i)[0]);
				int py = context.transform.toScreenY(points.get(i)[1]);
				g.fillRect(px - 2, py - 2, 5, 5);
				// The closing edge needs at least three points.
				boolean close = (recordPolygon || closed) && i == n - 1 && n > 2;
				if (i > 0 || close)
				{
					double[] q = points.get(i > 0 ? i - 1 : n - 1);
					g.drawLine(context.transform.toScreenX(q[0]), context.transform.toScreenY(q[1]), px, py);
				}
				if (close)
					g.drawLine(px, py, context.transform.toScreenX(points.get(0)[0]), context.transform.toScreenY(points.get(0)[1]));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset()
	{
		// Only the dirty flag is cleared; the points and the state flags remain.
		dirty = false;
	}
}
