/*
 * Builds a polyline from the origin one point at a time, accepting a new point only when its slope
 * is steeper than the previous segment's. Mouse moves update the cursor and call updateRate, which
 * sets rateKnown and a status message. A press adds the cursor as a point only when rateKnown is
 * true, and records that segment's slope. paint draws from (0,0) through every stored point to the
 * cursor, in lineColor or alertColor. When the count reaches the shared context's maximum plus
 * one, completed is set and listeners are notified before pointCount is zeroed, so emitPath still
 * sees the full path during that broadcast.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.GLI.RefractionCurve;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class PolylineHandler extends BaseEventHandler
{
	/**
	 * Entries 0 and 1 prefix the cursor values printed by reset, and entries 2 to 4 are the status
	 * texts set by updateRate.
	 */
	private static final String[] messages;
	
	//decodes the string table, stored in two encoded blocks
	static
	{
		String[] texts=new String[5];
		java.util.Arrays.fill(texts, "");
		int count=0;
		String data="";
		int dataLength=data.length();
		int chunkLength=14;
		int base=43;
		boolean secondBlock=false;
		int pos=-1;
		while(dataLength > 0)
		{
			pos++;
			char[] chars=data.substring(pos,pos+chunkLength).toCharArray();
			for(int k=0;k<chars.length;k++)
			{
				int mask;
				switch(k%7)
				{
					case 0:mask=28;break;
					case 1:mask=20;break;
					case 2:mask=52;break;
					case 3:mask=33;break;
					case 4:mask=48;break;
					case 5:mask=19;break;
					default:mask=4;break;
				}
				chars[k]=(char)(chars[k]^(base^mask));
			}
			texts[count++]=new String(chars).intern();
			if((pos+=chunkLength)<dataLength)
			{
				chunkLength=data.charAt(pos);
				continue;
			}
			// When the first block's chunks run out, decoding restarts on a second block with its
			// own starting chunk length and XOR base. The end of the second block stops the loop.
			if(secondBlock)
				break;
			data="";
			dataLength=data.length();
			chunkLength=29;
			base=29;
			pos=-1;
			secondBlock=true;
		}
		messages=texts;
	}
	
	public boolean hovering=false;
	public boolean completed=false;
	public boolean timeAxis=false; //how to treat y axis
	public boolean locked=false;
	/**
	 * This is the divisor for the time-axis shear. y is shifted by 1000*x/timeWindow; for example,
	 * x 2500 with 5000 shifts y by 500.
	 */
	public double timeWindow=5000;
	public Color lineColor=Color.BLUE;
	public Color alertColor=Color.RED;
	public java.awt.Stroke lineStroke=new BasicStroke(4);

	/**
	 * Each array holds 200 entries, and pointCount indexes the next free slot.
	 */
	protected double[] xs=new double[200];     //localized xy data
	protected double[] ys=new double[200];
	protected double[] slopes=new double[200]; //measured slopes (if slope less than this, no pick added)
	protected double cursorX=0,cursorY=0;          //last pos
	protected double currentRate=0;            //last measured slope
	protected boolean rateKnown=false;         //true if rate is known
	protected String statusText="";
	protected int pointCount=0;               //how many points loaded the curve
	
	public double getCurrentRate(){return this.currentRate;}
	public boolean isRateKnown(){return this.rateKnown;}
	public String getStatusText(){return this.statusText;}
	
	public int getPointCount(){return this.pointCount;}

	/**
	 * Replaces the curve's contents with the stored points in order and can append the cursor as a
	 * trailing point. The (0,0) origin that paint starts from is not added.
	 */
	public void emitPath(RefractionCurve c,boolean use2ndpoint)
	{try{
		c.reset();
		for(int i=0;i<this.pointCount;i++)
			c.addPoint(this.xs[i],this.ys[i]);
		if(use2ndpoint)
			c.addPoint(this.cursorX,this.cursorY);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}

	public void updateRate() //called from mouse move event 
	{try{
		this.rateKnown=false;
		if(this.pointCount==0)
		{
			// For the first segment, the cursor must be at least 1 unit from the origin on both
			// axes. The rate is 1000*x/y; for example, cursor (2000,1000) gives 2000.
			if(this.cursorY<1||this.cursorX<1)
			{
				this.statusText=messages[2];
				return;
			}
			this.currentRate=1000*(this.cursorX/this.cursorY);
			this.rateKnown=true;
			return;
		}
		double distX=this.cursorX-this.xs[this.pointCount-1];
		double distY=this.cursorY-this.ys[this.pointCount-1];
		if(distX<1||distY<1)
		{
			this.statusText=messages[3];
			return;
		}
		this.currentRate=1000*(distX/distY);
		// The new rate must exceed the last stored slope by more than about 0.1%. For example, a
		// last slope of 2000 needs a rate above roughly 2002.
		if(this.currentRate<=1.001F*this.slopes[this.pointCount-1])
		{
			this.statusText=messages[4];
			return;
		}
		this.rateKnown=true;
		// The cursor is written into the next free slot without incrementing pointCount, so it is
		// only a candidate; a press writes the same slot.
		this.xs[this.pointCount]=this.cursorX;
		this.ys[this.pointCount]=this.cursorY;
		return;
	}catch(Exception ex){ExceptionMonitor.add(ex);}}
	
	protected void drawSegment(PaintContext context,double srcX,double srcY,double destX,double destY,boolean cursor)
	{try{
		Graphics2D g=context.graphics;
		ViewTransform t=context.transform;
		double scaleX=t.getScaleX();
		double scaleY=t.getScaleY();
		double offsetX=t.getOffsetX();
		double offsetY=t.getOffsetY();
		
		if(this.timeAxis)
		{
			// This subtracts the shear that handleEvent added, so a segment is drawn at the raw
			// position under the mouse.
			srcY-=1000*(srcX/this.timeWindow);
			destY-=1000*(destX/this.timeWindow);
		}
		
		int x1,y1,x2,y2;
		x1=(int)(srcX*scaleX+offsetX);
		y1=(int)(srcY*scaleY+offsetY);
		x2=(int)(destX*scaleX+offsetX);
		y2=(int)(destY*scaleY+offsetY);
		
		if(!cursor)
		{
			g.drawLine(x1,y1,x2,y2);
			return;
		}
		
		// Every call in paint passes cursor false, so this projected ray is reached only by other
		// callers.
		double delx=x2-x1;
		double dely=y2-y1;
		if(Math.abs(delx)<4&&Math.abs(dely)<4) //cursor is right close to the point, stop cursor here
			return;

		double factor=300;
		//project the point to 300x the cursor distance
		x2=x1+(int)(factor*delx);
		y2=y1+(int)(factor*dely);
		g.drawLine(x1,y1,x2,y2);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}
	
	/**
	 * Clears the points and prints the last cursor y and x; slopes, the cursor and rateKnown are
	 * left as they were.
	 */
	@Override public void reset(){try{this.dirty=false;this.pointCount=0;System.out.println(messages[0]+this.cursorY);System.out.println(messages[1]+this.cursorX);}catch(Exception ex){ExceptionMonitor.add(ex);}}

	@Override
	public void paint(PaintContext context)
	{try{
		Graphics2D g=context.graphics;
		if(this.rateKnown)
			g.setColor(this.lineColor);
		else
			g.setColor(this.alertColor);
		g.setStroke(this.lineStroke);
		// With no stored points, a single segment runs from the origin to the cursor.
		if(this.pointCount<1)
		{
			drawSegment(context,0,0,this.cursorX,this.cursorY,false);
			return;
		}
		drawSegment(context,0,0,this.xs[0],this.ys[0],false);
		for(int i=1;i<this.pointCount;i++)
			drawSegment(context,this.xs[i-1],this.ys[i-1],this.xs[i],this.ys[i],false);
		drawSegment(context,this.xs[this.pointCount-1],this.ys[this.pointCount-1],this.cursorX,this.cursorY,false);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}

	@Override
	public void handleEvent(UserEvent event)
	{try{
		this.hovering=false;
		this.completed=false;
		double mx=event.moveX;
		double my=event.moveY;
		// y is sheared before it is stored, so rates and slopes are measured in the sheared space.
		if(this.timeAxis)
			my+=1000*(mx/this.timeWindow);
		// dirty starts false on each event; only a move or an accepted press sets it.
		this.dirty=false;
		if(event.type==EventKind.MouseMoved)
		{
			this.cursorX=mx;
			this.cursorY=my;
			updateRate();
			this.dirty=true;
			this.hovering=true;
			broadcast(this,null);
			return;
		}
		if(event.type!=EventKind.MousePressed)
			return;
		// Acceptance depends on the rate computed at the last move, not at the press position.
		if(!this.rateKnown)
			return;

		this.cursorX=mx;          //update the last point
		this.cursorY=my;
		this.xs[this.pointCount]=mx;  //add the new point
		this.ys[this.pointCount]=my;
		this.pointCount++;

		double sx=this.xs[this.pointCount-1];
		double sy=this.ys[this.pointCount-1];
		// The first point's slope is measured from the origin, and later slopes from the previous
		// point. For example, (1000,500) then (1600,700) gives slopes 2000 then 3000.
		if(this.pointCount>=2)
		{
			sx=(this.xs[this.pointCount-1]-this.xs[this.pointCount-2]);
			sy=(this.ys[this.pointCount-1]-this.ys[this.pointCount-2]);
		}
		this.slopes[this.pointCount-1]=1000*(sx/sy);
		// Completion fires when the count reaches the shared maximum plus one. Listeners run
		// before pointCount is zeroed, so the next press starts a new path.
		if(this.pointCount==RefractionContext.getInstance().getMaxPoints()+1)
		{
			this.completed=true;
			broadcast(this,null);
			this.pointCount=0;
		}
		this.dirty=true;
	}catch(Exception ex){ExceptionMonitor.add(ex);}}
}
