package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Seismic.SeismicLine;

/**
 * The data tab of StackTabs: chooses the stacked line that the other tabs show; its listeners are told
 * each time that the line changes.
 */
public class DataPanel extends LinearLayoutWidget implements GenericObjectListener.Listener
{
	protected StackData lineSelector;
	protected GenericObjectListener eventSource = new GenericObjectListener();

	public DataPanel()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			// This panel is the selector's owner, so line changes arrive in
			// handleGenericObjectListener.
			lineSelector = new StackData(true, this, 3);
			addComponent(lineSelector, 10);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public GenericObjectListener getEventSource() { return eventSource; }

	public SeismicLine getData()
	{
		return lineSelector.getSeismicLine();
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object arg)
	{
		try
		{
			if (sender == lineSelector)
				eventSource.broadcast(this, arg);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
