package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;

//------------------------------------------------------------
/**
 *<p>Tracks mouse movement and wheel scroll state.</p>
 */
//------------------------------------------------------------
public class MouseWheelTracker extends BaseEventHandler
{
    /** Mouse X position from last move event. */
    public double mouseX;
    /** Mouse Y position from last move event. */
    public double mouseY;
    /** Scroll amount from the last wheel event. */
    public int scrollAmount;
    /** Scroll type from the last wheel event. */
    public int scrollType;
    /** Units to scroll from the last wheel event. */
    public int unitsToScroll;
    /** Wheel rotation from the last wheel event. */
    public int wheelRotation;

	//------------------------------------------------------------
	/**
	 *<p>Handles user events and broadcasts wheel updates.</p>
	 */
	//------------------------------------------------------------
	@Override
	public void handleEvent(UserEvent e)
	{
	    try
	    {
	        try
	        {
                if (e.type == EventKind.MouseMoved)
                {
                    mouseX = e.moveX;
                    mouseY = e.moveY;
                }
	        }
	        catch (Exception ZZe) { throw ZZe; }

			try
			{
				if (e.type == EventKind.MouseWheelMoved)
				{
					scrollAmount = e.wheelEvent.getScrollAmount();
					scrollType = e.wheelEvent.getScrollType();
					unitsToScroll = e.wheelEvent.getUnitsToScroll();
					wheelRotation = e.wheelEvent.getWheelRotation();
					this.broadcast(this, null);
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
	 *<p>No rendering for this handler.</p>
	 */
	//------------------------------------------------------------
	@Override
	public void paint(PaintContext P)
	{
	}

	//------------------------------------------------------------
	/**
	 *<p>Clears the busy state.</p>
	 */
	//------------------------------------------------------------
	@Override
	public void reset()
	{
	    try
	    {
			this.dirty = false;
	    }
	    catch(Exception ZZe)
	    {
	    	ExceptionMonitor.add(ZZe);
	    }
	}
}
