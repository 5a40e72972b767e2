package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Windows.Java2D.PaintContext;

/**
	Tracks the pointer position in screen and world coordinates.
	<p>Use this class to observe mouse movement in the actual view. This tracker reacts to screen pointer movement, remembers the most recent position and broadcasts it. Dependent handlers can use this information for other operations.</p>
*/
public class PointerPositionTracker extends BaseEventHandler
{
	/**
		Horizontal position of the pointer in screen coordinates.
	*/
	public int mouseX;

	/**
		Vertical position of the pointer in screen coordinates.
	*/
	public int mouseY;

	/**
		Horizontal position of the pointer in world coordinates.
	*/
	public double worldX;

	/**
		Vertical position of the pointer in world coordinates.
	*/
	public double worldY;

	public PointerPositionTracker()//Default constructor
	{

	}//end constructor

	/**
		Tracks pointer movement events.
	*/
	@Override
	public void handleEvent(UserEvent event)
	{
		try
		{
			if(event.type==EventKind.MouseMoved)
			{
				mouseX = event.x;
				mouseY = event.y;
				worldX = event.converter.screenToWorldX(mouseX);
				worldY = event.converter.screenToWorldY(mouseY);
				broadcast(this, null);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
		Painting is not implemented for this tracker.
	*/
	@Override
	public void paint(PaintContext pc)
	{

	}

	/**
		Reset is not used for this handler.
	*/
	@Override
	public void reset()
	{

	}
}
