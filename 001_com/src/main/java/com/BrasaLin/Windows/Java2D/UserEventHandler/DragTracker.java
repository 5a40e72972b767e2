package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.MouseEvent;

import com.BrasaLin.Windows.Java2D.PaintContext;

/**
	Tracks mouse drag gestures and broadcasts the current drag geometry.
	<p>Use this handler when you need a simple drag event stream from mouse press through release, including the current position and modifier state.</p>
*/
public class DragTracker extends BaseEventHandler
{
	/**
		True while a drag gesture is in progress.
	*/
	public boolean dragging = false;

	public boolean active = true;

	/**
		Copy of the event's pending flag at the last drag or release.
	*/
	public boolean modifierDown = false;

	/**
		Mouse button used to start the drag gesture.
	*/
	public int button = MouseEvent.BUTTON1;

	/**
		Current pointer X coordinate in screen space.
	*/
	public int x;

	/**
		Current pointer Y coordinate in screen space.
	*/
	public int y;

	/**
		Current pointer X coordinate in world space.
	*/
	public double worldX;

	/**
		Current pointer Y coordinate in world space.
	*/
	public double worldY;

	//Default constructor
	public DragTracker()
	{
		//Do nothing
	}//end constructor

	/**
		Handles mouse drag input and updates the current drag state.
	*/
	@Override
	public void handleEvent(UserEvent event)
	{
		try
		{
			if(this.dragging == false)
			{
				if(event.type == EventKind.MousePressed)
				{
					if(event.mouseEvent.getButton()==button)
					{
						//Set the original position
						x = event.x;
						y = event.y;
						worldX = event.converter.screenToWorldX(x);
						worldY = event.converter.screenToWorldY(y);
						//raise the dragging flag to true;
						dragging = true;
					}//end if
				}//end if

				return;
			}//end if

			if(event.type == EventKind.MouseDragged)
			{
				x = event.x;
				y = event.y;
				worldX = event.converter.screenToWorldX(x);
				worldY = event.converter.screenToWorldY(y);
				dragging = true;
				modifierDown = event.pending;
				this.broadcast(this, null);
				return;
			}//end if

			if(event.type == EventKind.MouseReleased)
			{
				//Mouse button is released during dragging
				//This properly terminates the dragging of objects
				dragging = false;
				x = event.x;
				y = event.y;
				worldX = event.converter.screenToWorldX(x);
				worldY = event.converter.screenToWorldY(y);
				modifierDown = event.pending;
				this.broadcast(this, null);
				return;
			}//end if

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end method

	/**
		Paints nothing; this handler only tracks drag state.
	*/
	@Override
	public void paint(PaintContext pc)
	{
		//Do nothing
	}//end method

	/**
		Does nothing; the drag state is kept.
	*/
	@Override
	public void reset()
	{
		//Do nothing
	}//end method

}
