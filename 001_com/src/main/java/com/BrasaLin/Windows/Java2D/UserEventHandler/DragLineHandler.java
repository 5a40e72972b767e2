/*
 * Lets the user drag a line whose fixed start point comes from the first trace's header instead of
 * from the mouse. loadHeaderRange must succeed first: it looks up two header entries and sets
 * valid, and until then handleEvent ignores all input. A press of the configured button arms the
 * handler, drags move the end to the event's moveX/moveY, and release sets released and
 * broadcasts. paint maps both ends through the current view transform on each call.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public class DragLineHandler extends BaseEventHandler
{
	/**
	 * These are the two keys passed with the header name to the dictionary lookup; index 0 selects
	 * the start x entry and index 1 the start y entry.
	 */
	private static final String[] headerKeys;
	
	//decodes the string table
	static
	{
		String[] keys=new String[2];
		java.util.Arrays.fill(keys, "");
		int count=0;
		String data="";
		int dataLength=data.length();
		int chunkLength=7;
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
					case 0:mask=50;break;
					case 1:mask=50;break;
					case 2:mask=81;break;
					case 3:mask=82;break;
					case 4:mask=1;break;
					case 5:mask=45;break;
					default:mask=40;break;
				}
				chars[k]=(char)(chars[k]^(15^mask));
			}
			keys[count++]=new String(chars).intern();
			// After each chunk, the next character's code gives the length of the following chunk,
			// and the pos++ at the top of the loop steps past that character. The loop ends once
			// the position reaches the data length.
			if((pos+=chunkLength)<dataLength)
			{
				chunkLength=data.charAt(pos);
				continue;
			}
			break;
		}
		headerKeys=keys;
	}
	
	public boolean visible=false;
	public Color color=Color.BLUE;
	public Stroke stroke=new BasicStroke(3);
	public boolean pressed=false;
	public boolean released=false;
	public boolean broadcastOnDrag=true;
	public int button=MouseEvent.BUTTON1;
	public double startX,startY;
	public double endX,endY;
	public boolean valid=true;
	
	public void loadHeaderRange(Ensemble ensemble,String headerName)
	{try{
		// All flags are cleared first, so any early return leaves the handler invalid and idle: a
		// null ensemble, no traces, or a missing entry. An exception during the header reads also
		// leaves it invalid.
		this.valid=false;
		this.pressed=false;
		this.released=false;
		if(ensemble==null)
			return;
		if(ensemble.traceCount()<1)
			return;
		EnsembleHeaderDictionary dict=ensemble.dictionary();
		int j=dict.getEntryIndex_ReturnInvalid(headerName,headerKeys[0]);
		int k=ensemble.dictionary().getEntryIndex_ReturnInvalid(headerName,headerKeys[1]);
		// A negative index from either lookup is treated as a missing entry.
		if(j<0||k<0)
			return;
		// Only trace 0 supplies the start point; other traces are not consulted.
		this.startX=ensemble.trace(0).header().getDouble(j);
		this.startY=ensemble.trace(0).header().getDouble(k);
		this.valid=true;
	}catch(Exception ex){ExceptionMonitor.add(ex);}}
	
	@Override
	public void handleEvent(UserEvent event)
	{
		try{
			if(!this.valid)
				return;
			if(!this.pressed)
			{
				this.released=false;
				this.dirty=false;
				if(event.type!=EventKind.MousePressed)
					return;
				if(event.mouseEvent.getButton()!=this.button)
					return;
				// paint maps start and end through the same scale and offset, so moveX/moveY must
				// share the units of the header values.
				this.endX=event.moveX;
				this.endY=event.moveY;
				this.pressed=true;
				return;
			}
			if(event.type==EventKind.MouseDragged)
			{
				this.dirty=true;
				this.endX=event.moveX;
				this.endY=event.moveY;
				if(this.broadcastOnDrag)
					broadcast(this,null);
				return;
			}
			if(event.type==EventKind.MouseReleased)
			{
				// released stays true until the next event arrives while idle, which clears it.
				this.released=true;
				this.dirty=false;
				this.pressed=false;
				this.endX=event.moveX;
				this.endY=event.moveY;
				broadcast(this,null);
				return;
			}
		}catch(Exception ex){ExceptionMonitor.add(ex);}
	}
	
	@Override public void paint(PaintContext context)
	{try{
		if(!this.pressed)
			return;
		ViewTransform t=context.transform;
		double m=t.getScaleX();
		double bx=t.getOffsetX();
		double n=t.getScaleY();
		double by=t.getOffsetY();
		
		Graphics2D g=context.graphics;
		g.setColor(color);
		g.setStroke(stroke);
		// Each end maps as value*scale+offset and is then truncated toward zero. For example,
		// startX 10 with scale 2.5 and offset 40 gives x1 65.
		int x1=(int)(this.startX*m+bx);
		int y1=(int)(this.startY*n+by);
		int x2=(int)(this.endX*m+bx);
		int y2=(int)(this.endY*n+by);
		g.drawLine(x1,y1,x2,y2);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}

	@Override public void reset(){try{this.pressed=false;this.dirty=false;}catch(Exception ex){ExceptionMonitor.add(ex);}}
}
