package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

//------------------------------------------------------------
/**
 *<p>Rectangle selection tool with optional full-width band mode.</p>
 */
//------------------------------------------------------------
public class RectangleSelectTool extends BaseEventHandler
{
    /** Draw a border around the rectangle. */
    public boolean drawBorder = false;
    /** Border color. */
    public Color borderColor = Color.BLACK;
    /** Border stroke. */
    public Stroke borderStroke = new BasicStroke(2.0f);
    /** Fill rectangle interior. */
    public boolean fill = true;
    /** Fill color. */
    public Color fillColor = new Color(192, 192, 255, 128);
    /** Active selection state. */
    public boolean active = false;
    /** Broadcast while dragging. */
    public boolean broadcastOnDrag = true;
    /** Mouse button used for selection. */
    public int mouseButton = MouseEvent.BUTTON3;
    /** Screen start point. */
    public int startX;
    /** Screen start point. */
    public int startY;
    /** Screen end point. */
    public int endX;
    /** Screen end point. */
    public int endY;
    /** World start point. */
    public double worldStartX;
    /** World start point. */
    public double worldStartY;
    /** World end point. */
    public double worldEndX;
    /** World end point. */
    public double worldEndY;
    /** True if the released selection was narrower than 5 pixels in width or height. */
    public boolean lineOnly = true;
    /** Draw a full-width horizontal band instead of a rectangle. */
    public boolean fullWidthBand = false;

	//------------------------------------------------------------
	/**
	 *<p>Handles a user event and updates the selection rectangle.</p>
	 */
	//------------------------------------------------------------
	@Override
	public void handleEvent(UserEvent e)
	{
	    try
	    {
			if (active == false)
			{
				lineOnly = false;
				this.dirty = false;
            	if (e.type != EventKind.MousePressed) return;
            	if (e.mouseEvent.getButton() != mouseButton) return;

				startX = e.x;
				startY = e.y;
				worldStartX = e.converter.screenToWorldX(startX);
				worldStartY = e.converter.screenToWorldY(startY);
				endX = e.x;
				endY = e.y;
				worldEndX = e.converter.screenToWorldX(endX);
				worldEndY = e.converter.screenToWorldY(endY);

				active = true;
				return;
			}

            if (e.type == EventKind.MouseDragged)
            {
            	lineOnly = false;
				this.dirty = true;
				endX = e.x;
				endY = e.y;
				worldEndX = e.converter.screenToWorldX(endX);
				worldEndY = e.converter.screenToWorldY(endY);
				if (broadcastOnDrag == true)
					this.broadcast(this, null);
				return;
            }

			if (e.type == EventKind.MouseReleased)
			{
				this.dirty = false;
				active = false;
				endX = e.x;
				endY = e.y;
				worldEndX = e.converter.screenToWorldX(endX);
				worldEndY = e.converter.screenToWorldY(endY);
				lineOnly = (Math.abs(endX - startX) < 5) || (Math.abs(endY - startY) < 5);
				this.broadcast(this, null);
				return;
			}
	    }
	    catch(Exception ZZe)
	    {
	    	ExceptionMonitor.add(ZZe);
	    }
	}
	
	//------------------------------------------------------------
	/**
	 *<p>Paints the selection rectangle or full-width band.</p>
	 */
	//------------------------------------------------------------
	@Override
	public void paint(PaintContext P)
	{
		RefractionContext[] refraction = BaseEventHandler.getRefractionContexts();
	    try
	    {
			if (active == false) return;

			Graphics2D g2d = P.graphics;
			if (fullWidthBand)
			{
				int x = 0;
				int y = Math.min(startY, endY);
				int w = P.transform.getWidth();
				int h = 1 + Math.abs(startY - endY);

				try
				{
					if (fill)
					{
						g2d.setColor(fillColor);
						g2d.fillRect(x, y, w, h);
					}
				}
				catch (Exception ZZe) { throw ZZe; }

                if (refraction != null) return;
			}

			int x = Math.min(startX, endX);
			int y = Math.min(startY, endY);
			int w = 1 + Math.abs(startX - endX);
			int h = 1 + Math.abs(startY - endY);

            try
            {
		        if (drawBorder == true)
		        {
			        g2d.setColor(borderColor);
			        g2d.setStroke(borderStroke);
			        g2d.drawRect(x, y, w, h);
		        }
            }
            catch (Exception ZZe) { throw ZZe; }

            try
            {
		        if (fill)
		        {
			        g2d.setColor(fillColor);
			        g2d.fillRect(x, y, w, h);
		        }
            }
            catch (Exception ZZe) { throw ZZe; }
	    }
	    catch(Exception ZZe)
	    {
	    	ExceptionMonitor.add(ZZe);
	    }
	}

	//------------------------------------------------------------
	/**
	 *<p>Resets selection state.</p>
	 */
	//------------------------------------------------------------
	@Override
	public void reset()
	{
	    try
	    {
			active = false;
			this.dirty = false;
	    }
	    catch(Exception ZZe)
	    {
	    	ExceptionMonitor.add(ZZe);
	    }
	}
}
