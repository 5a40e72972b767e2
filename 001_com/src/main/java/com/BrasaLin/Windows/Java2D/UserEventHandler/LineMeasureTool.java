package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Refraction.DelayTime.ColorPalette;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

//------------------------------------------------------------
/**
 *<p>Interactive line drawing with slope/intercept calculations.</p>
 */
//------------------------------------------------------------
public class LineMeasureTool extends BaseEventHandler
{
    /** Use scaling for calculations. */
    public boolean useScale = false;
    /** Scale applied to Y when {@link #useScale} is true. */
    public double scale = 100.0;
    /** Color index to use for drawing. */
    public int colorIndex = 1;
    /** True while actively dragging a line. */
    public boolean dragging = false;
    /** Broadcast while dragging. */
    public boolean broadcastOnDrag = true;
    /** Mouse button to start a line drag. */
    public int button = MouseEvent.BUTTON1;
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
    /** X for the start point (swapped if needed). */
    public double scaledStartX;
    /** X for the end point (swapped if needed). */
    public double scaledEndX;
    /** Scaled Y for the start point. */
    public double scaledStartY;
    /** Scaled Y for the end point. */
    public double scaledEndY;
    /** True when a line result is available. */
    public boolean hasResult = false;
    /** Slope of the last computed line. */
    public double slope = 0.0;
    /** Intercept of the last computed line. */
    public double intercept = 0.0;
    
    private static final String labelFormat = "".intern();

    //------------------------------------------------------------
    /**
     *<p>Computes the line slope and intercept from current points.</p>
     */
    //------------------------------------------------------------
    protected void computeLine()
    {
        RefractionContext[] refraction = BaseEventHandler.getRefractionContexts();
        try
        {
            hasResult = false;

            // Without refraction contexts the points are always swapped
            if (startX > endX || refraction == null)
            {
                scaledEndX = this.worldStartX;
                scaledStartX = this.worldEndX;
                scaledEndY = this.worldStartY;
                scaledStartY = this.worldEndY;
            }
            else
            {
                scaledStartX = this.worldStartX;
                scaledEndX = this.worldEndX;
                scaledStartY = this.worldStartY;
                scaledEndY = this.worldEndY;
            }

            if (useScale == true)
            {
                scaledStartY += (1000.0 * scaledStartX) / scale;
                scaledEndY += (1000.0 * scaledEndX) / scale;
            }

            if (Math.abs(endX - startX) < 4) return;
            if (Math.abs(scaledEndY - scaledStartY) < 0.000001) return;

            slope = 1000.0 * (scaledEndX - scaledStartX) / (scaledEndY - scaledStartY);
            intercept = 0.5 * (scaledStartY - (1000.0 * scaledStartX) / slope);
            hasResult = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            hasResult = false;
        }
    }

	//------------------------------------------------------------
	/**
	 *<p>Handles a user event and updates the line.</p>
	 */
	//------------------------------------------------------------
	@Override
	public void handleEvent(UserEvent e)
	{
	    try
	    {
	    	if (dragging == false)
			{
				this.dirty = false;
            	if (e.type != EventKind.MousePressed) return;
            	if (e.mouseEvent.getButton() != button) return;

				startX = e.x;
				startY = e.y;
				worldStartX = e.converter.screenToWorldX(startX);
				worldStartY = e.converter.screenToWorldY(startY);
				endX = e.x;
				endY = e.y;
				worldEndX = e.converter.screenToWorldX(endX);
				worldEndY = e.converter.screenToWorldY(endY);

				dragging = true;
				computeLine();
				return;
			}

            if (e.type == EventKind.MouseDragged)
            {
				this.dirty = true;
				endX = e.x;
				endY = e.y;
				worldEndX = e.converter.screenToWorldX(endX);
				worldEndY = e.converter.screenToWorldY(endY);
				computeLine();
				if (broadcastOnDrag == true)
					this.broadcast(this, null);
				return;
            }

			if (e.type == EventKind.MouseReleased)
			{
				this.dirty = false;
				dragging = false;
				endX = e.x;
				endY = e.y;
				worldEndX = e.converter.screenToWorldX(endX);
				worldEndY = e.converter.screenToWorldY(endY);
				computeLine();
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
	 *<p>Paints the line and slope/intercept label.</p>
	 */
	//------------------------------------------------------------
	@Override
	public void paint(PaintContext P)
	{
	    try
	    {
			if (dragging == false) return;
			computeLine();

			Graphics2D g2d = P.graphics;
			g2d.setColor(ColorPalette.getOpaqueColor(colorIndex));

			g2d.setStroke(StrokeStyles.THICK_STROKE);
			g2d.drawLine(endX, endY, startX, startY);

			if (hasResult == true)
			{
				int textX = 40 + (endX + startX) / 2;
				int textY = -40 + (endY + startY) / 2;
				g2d.setStroke(StrokeStyles.NORMAL_STROKE);
				String text = String.format(labelFormat, (int) slope, (int) (0.5 + intercept));
				g2d.drawString(text, textX, textY);
			}
	    }
	    catch(Exception ZZe)
	    {
	    	ExceptionMonitor.add(ZZe);
	    }
	}

	//------------------------------------------------------------
	/**
	 *<p>Resets line tracking state.</p>
	 */
	//------------------------------------------------------------
	@Override
	public void reset()
	{
	    try
	    {
			dragging = false;
			this.dirty = false;
	    }
	    catch(Exception ZZe)
	    {
	    	ExceptionMonitor.add(ZZe);
	    }
	}
}
