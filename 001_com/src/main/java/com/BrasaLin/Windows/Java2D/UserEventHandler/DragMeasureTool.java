package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import com.BrasaLin.Windows.Java2D.PaintContext;

/**
	Drag based measurement tool that draws evenly spaced parallel lines.
	<p>Use this handler to interactively measure distances. Dragging draws a set of evenly spaced lines parallel to the dragged line, enabling measurement against the map.</p>
*/
public class DragMeasureTool extends BaseEventHandler
{
	/**
		Color applied when painting the highlighted measurement lines.
	*/
	public Color highlightColor = Color.MAGENTA;

	/**
		Stroke used while rendering the highlight.
	*/
	public Stroke stroke = new BasicStroke(3f);

	/**
		Set when a drag operation is currently active.
	*/
	public boolean dragging = false;

	/**
		Triggers immediate notifications for observers on every drag event.
	*/
	public boolean notifyOnMove = true;

	/**
		Mouse button used to start the drag measurement.
	*/
	public int button = MouseEvent.BUTTON1;

	/**
		Raw mouse X coordinate of the drag start.
	*/
	public int startX;
	/**
		Raw mouse Y coordinate of the drag start.
	*/
	public int startY;

	/**
		Current raw mouse X coordinate during the drag.
	*/
	public int currentX;
	/**
		Current raw mouse Y coordinate during the drag.
	*/
	public int currentY;

	/**
		X coordinate of the start point expressed in world units.
	*/
	public double startWorldX;
	/**
		Y coordinate of the start point expressed in world units.
	*/
	public double startWorldY;

	/**
		Current X coordinate expressed in world units.
	*/
	public double currentWorldX;
	/**
		Current Y coordinate expressed in world units.
	*/
	public double currentWorldY;

	/**
		True when the mouse has not moved far enough to treat the gesture as a drag.
	*/
	public boolean isClick = true;

	/**
		Current angle of the drawn line in radians.
	*/
	public double angle = 0;

	/**
		Length of the measured line in world units.
	*/
	public double length;

	/**
		Controls how many parallel lines are drawn around the dragged line.
	*/
	public int width = 3;
	/**
		Spacing between parallel lines in world units.
	*/
	public double spacing = 5000;

	//Default constructor
	public DragMeasureTool()
	{
	}//end constructor

	/**
		Handles mouse input to build a measurement preview.
	*/
	@Override
	public void handleEvent(UserEvent event)
	{
		try
		{
			if(this.dragging==false)
			{
				dirty = false;
				if(event.type == EventKind.MousePressed)
				{
					if(event.mouseEvent.getButton()==button)
					{
						startX = event.x;
						startY = event.y;
						startWorldX = event.converter.screenToWorldX(startX);
						startWorldY = event.converter.screenToWorldY(startY);
						currentY = event.y;
						currentX = event.x;
						currentWorldX = event.converter.screenToWorldX(currentX);
						currentWorldY = event.converter.screenToWorldY(currentY);
						this.dragging = true;
					}//end if
				}//end if
			}
			else
			{
				boolean doBroadcast = false;
				if(event.type == EventKind.MouseDragged)
				{
					this.dirty = true;
					currentY = event.y;
					currentX = event.x;
					currentWorldX = event.converter.screenToWorldX(currentX);
					currentWorldY = event.converter.screenToWorldY(currentY);

					if(Math.abs(currentX - startX)<3 && Math.abs(currentY - startY)<3)
					{
						isClick = true;
					}
					else
					{
						isClick = false;
					}//end if

					if(isClick)
					{
						length = 0;
						angle = 0;
					}
					else
					{
						double deltaX = currentWorldX - startWorldX;
						double deltaY = currentWorldY - startWorldY;
						angle = Math.atan2(deltaY, deltaX);
						length = Math.sqrt(deltaX*deltaX+deltaY*deltaY);
					}//end if

					if(this.notifyOnMove)
					{
						broadcast(this, null);
					}//end if
				}
				else
				{
					if(event.type == EventKind.MouseReleased)
					{
						this.dirty = false;
						this.dragging = false;
						currentY = event.y;
						currentX = event.x;
						currentWorldX = event.converter.screenToWorldX(currentX);
						currentWorldY = event.converter.screenToWorldY(currentY);

						if(Math.abs(currentX - startX)<3 && Math.abs(currentY - startY)<3)
						{
							isClick = true;
						}
						else
						{
							isClick = false;
						}//end if

						if(isClick)
						{
							length = 0;
							angle = 0;
						}
						else
						{
							double deltaX = currentWorldX - startWorldX;
							double deltaY = currentWorldY - startWorldY;
							angle = Math.atan2(deltaY, deltaX);
							length = Math.sqrt(deltaX*deltaX+deltaY*deltaY);
						}//end if

						doBroadcast = true;
					}
					else
					{
						return;
					}//end if
				}//end if

				if(doBroadcast)
				{
					broadcast(this, null);
				}//end if
			}//end if

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end method

	/**
		Paints the measurement lines on the view.
	*/
	@Override
	public void paint(PaintContext pc)
	{
		try
		{
			if(dragging==false)
			{
				return;
			}//end if

			if(this.isClick)
			{
				return;
			}//end if

			Graphics2D g = pc.graphics;
			g.setStroke(this.stroke);
			g.setColor(this.highlightColor);

			//For loop here
			int halfWidth = this.width/2;
			double deltaX = currentWorldX - startWorldX;
			double deltaY = currentWorldY - startWorldY;
			double angleX = Math.atan2(deltaY, deltaX);
			double angleY = angleX + (Math.PI/2);

			//Calculate the delta derivatives for the points on the lines
			double deltaStartWorldX = this.spacing * Math.cos(angleY);
			double deltaStartWorldY = this.spacing * Math.sin(angleY);

			//Use deltaStart to determine the start x,y and end x,y
			for(int index=-halfWidth;index<=halfWidth;index++)
			{
				double cx1 = startWorldX + ((double)index * deltaStartWorldX);
				double cy1 = startWorldY + ((double)index * deltaStartWorldY);

				double cx2 = currentWorldX + ((double)index * deltaStartWorldX);
				double cy2 = currentWorldY + ((double)index * deltaStartWorldY);

				pc.drawLine(cx1, cy1, cx2, cy2);

			}//end for

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end method


	/**
		Resets the drag state to its initial configuration.
	*/
	@Override
	public void reset()
	{
		try
		{
			dragging = false;
			this.dirty = false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end method

}
