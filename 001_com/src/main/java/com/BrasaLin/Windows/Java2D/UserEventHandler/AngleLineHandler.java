/*
 * Tracks a press, drag and release made with one chosen mouse button as a line from the press
 * point to the pointer. It records the line both in screen pixels and in world coordinates through
 * the event's converter. handleEvent is a two-state machine keyed on pressed: a matching press
 * arms it, drags update the end point, angle and length, and a release finishes the gesture and
 * broadcasts to listeners. paint draws only while pressed, so the rubber band disappears after
 * release, and reset forces the idle state.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public class AngleLineHandler extends BaseEventHandler
{
	private static final String logMessage;
	
	//decodes the string constant
	static
	{
		char[] chars="".toCharArray();
		for(int k=0;k<chars.length;k++)
		{
			int mask;
			// The XOR key cycles every 7 characters, and each character is XORed with 49 combined
			// with the mask for its position.
			switch(k%7)
			{
				case 0:mask=10;break;
				case 1:mask=31;break;
				case 2:mask=64;break;
				case 3:mask=46;break;
				case 4:mask=64;break;
				case 5:mask=126;break;
				default:mask=100;break;
			}
			chars[k]=(char)(chars[k]^(49^mask));
		}
		logMessage=new String(chars).intern();
	}
	
	public boolean visible=false;
	public Color color=Color.MAGENTA;
	public Stroke stroke=new BasicStroke(3);
	public boolean extended=false;
	public boolean pressed=false;
	public boolean broadcastOnDrag=true;
	public int button=MouseEvent.BUTTON1;
	public int startX,startY;
	public int endX,endY;
	public double startWorldX,startWorldY;
	public double endWorldX,endWorldY;
	public boolean clicked=true;
	public double angle=0;
	public double length;
	
	@Override
	public void handleEvent(UserEvent event)
	{try{
		// While idle, every event except a press of the configured button is ignored. Start and
		// end are both set to the press point, so a paint before any drag sees a zero-length line.
		if(!this.pressed)
		{
			this.dirty=false;
			if(event.type!=EventKind.MousePressed)
				return;
			if(event.mouseEvent.getButton()!=this.button)
				return;

			this.startX=event.x;
			this.startY=event.y;
			this.startWorldX=event.converter.toWorldX(this.startX);
			this.startWorldY=event.converter.toWorldY(this.startY);

			this.endY=event.y;
			this.endX=event.x;
			this.endWorldX=event.converter.toWorldX(this.endX);
			this.endWorldY=event.converter.toWorldY(this.endY);
			this.pressed=true;
			return;
		}
		if(event.type==EventKind.MouseDragged)
		{
			this.dirty=true;
			this.endY=event.y;
			this.endX=event.x;
			this.endWorldX=event.converter.toWorldX(this.endX);
			this.endWorldY=event.converter.toWorldY(this.endY);
			// A move under 3 pixels on both axes counts as a click. For example, start (100,100)
			// and end (102,98) differ by 2 on each axis, so clicked is true and angle and length
			// are zeroed instead of being taken from a near-zero vector.
			this.clicked=Math.abs(this.endX-this.startX)<3&&Math.abs(this.endY-this.startY)<3;
			if(this.clicked)
			{
				this.length=0;
				this.angle=0;
			}
			else
			{
				double dx=this.endWorldX-this.startWorldX;
				double dy=this.endWorldY-this.startWorldY;
				// Angle and length come from world coordinates, not pixels. atan2 returns radians
				// in (-π, π]; for example, dx=3 and dy=4 gives length 5 and an angle of about
				// 0.927.
				this.angle=Math.atan2(dy,dx);
				this.length=Math.sqrt(dx*dx+dy*dy);
			}
			if(this.broadcastOnDrag)
				broadcast(this,null);
			return;
		}
		// Any other event while pressed, such as a plain move, is ignored and leaves the gesture
		// armed.
		if(event.type!=EventKind.MouseReleased)
			return;
		// pressed is cleared before the broadcast, so listeners see the finished gesture and paint
		// stops drawing it.
		this.dirty=false;
		this.pressed=false;
		this.endY=event.y;
		this.endX=event.x;
		this.endWorldX=event.converter.toWorldX(this.endX);
		this.endWorldY=event.converter.toWorldY(this.endY);
		this.clicked=Math.abs(this.endX-this.startX)<3&&Math.abs(this.endY-this.startY)<3;
		if(this.clicked)
		{
			this.length=0;
			this.angle=0;
		}
		else
		{
			double dx=this.endWorldX-this.startWorldX;
			double dy=this.endWorldY-this.startWorldY;
			this.angle=Math.atan2(dy,dx);
			this.length=Math.sqrt(dx*dx+dy*dy);
		}
		System.out.println(logMessage);
		broadcast(this,null);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}

	@Override
	public void paint(PaintContext context)
	{try{
		if(!this.pressed)
			return;
		Graphics2D g=context.graphics;
		
		g.setStroke(this.stroke);
		g.setColor(this.color);
		if(!this.extended)
		{
			g.drawLine(this.startX,this.startY,this.endX,this.endY);
			return;
		}
		int dx=this.endX-this.startX;
		int dy=this.endY-this.startY;
		// Extended mode mirrors the drag vector through the start point, drawing a line twice the
		// drag length centred on the press point. For example, start (50,50) and end (60,40) draws
		// from (40,60) to (60,40).
		g.drawLine(this.startX-dx,this.startY-dy,this.startX+dx,this.startY+dy);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}

	@Override public void reset(){try{this.pressed=false;this.dirty=false;}catch(Exception ex){ExceptionMonitor.add(ex);}}
}
