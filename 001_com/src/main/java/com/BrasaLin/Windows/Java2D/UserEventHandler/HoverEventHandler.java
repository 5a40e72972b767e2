package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PaintContext;

/**
* Handles the mouse entering and exiting the context.
**/

public class HoverEventHandler extends BaseEventHandler
{
	public boolean exited=false; //true if mouse left the panel
	public boolean entered=false; //true if mouse entered the panel
	
	@Override
	public void handleEvent(UserEvent event)
	{try{
		this.exited=event.type==EventKind.MouseExited;
		this.entered=event.type==EventKind.MouseEntered;
		if(this.exited||this.entered)
			broadcast(this,null);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}
			
	@Override public void paint(PaintContext context){try{}catch(Exception ex){ExceptionMonitor.add(ex);}}

	@Override public void reset(){try{}catch(Exception ex){ExceptionMonitor.add(ex);}}
}
