/*
 * Non-editable string combo box that remembers a chosen string in selectedString even while it has
 * no items, and forwards user selections to listeners through a GenericObjectListener.
 * setStringArray refills the items and reselects the remembered string, and setPreferredSelected
 * selects a matching item. Both raise suppressEvents while they change the selection so that
 * itemStateChanged stays silent. The flag starts true, so nothing is broadcast until one of those
 * methods clears it.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

public class ComboStringListWrapper extends JComboBox<String> implements ItemListener
{
	protected String selectedString = "";
	protected boolean suppressEvents = true;
	protected GenericObjectListener changeBroadcaster = new GenericObjectListener();
	/**
	 * Built by the static block by XORing each character with a seven-value cycling key;
	 * itemStateChanged prints it on every forwarded selection.
	 */
	private static final String logTag;
	
	// decodes the printed message when the class is loaded
	static
	{
		char[] chars = "".toCharArray();
		for(int k=0;k<chars.length;k++)
		{
			int mask;
			switch(k % 7)
			{
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 101;
					break;
			}
			chars[k] = (char)(chars[k] ^ (107 ^ mask));
		}
		logTag = new String(chars).intern();
	}
	
	public GenericObjectListener listener(){return changeBroadcaster;}
	
	public ComboStringListWrapper(String preferredSelect)
	{
		try{
			selectedString = preferredSelect;
			addItemListener(this);
			setEditable(false);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	public ComboStringListWrapper()
	{
		try{
			addItemListener(this);
			setEditable(false);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	/**
	 * With no items it returns the remembered string; otherwise it refreshes that string from the
	 * selection. Failures are logged and rethrown.
	 */
	public String getSelectedString() throws Exception
	{
		try
		{
			if(getItemCount()<1)
				return selectedString;
			
			selectedString = (String)getSelectedItem();
			return selectedString;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void setPreferredSelected(String preferredSelect)
	{
		try
		{
			// An empty box only stores the string, which the next setStringArray applies.
			if(getItemCount() < 1)
			{
				selectedString = preferredSelect;
				return;
			}
			
			String s;
			suppressEvents = true;
			
			for(int i=0;i<getItemCount();i++)
			{
				s = getItemAt(i);
				
				// Matching ignores case, and the first match wins; the stored string keeps the
				// caller's casing. With no match, the selection and selectedString stay as they
				// were.
				if(s.equalsIgnoreCase(preferredSelect))
				{
					setSelectedIndex(i);
					selectedString = preferredSelect;
					suppressEvents = false;
					return;
				}
			}
			suppressEvents = false;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setStringArray(ArrayList<String> list)
	{
		try{
		suppressEvents = true;
		removeAllItems();
		
		// A null or empty list returns with suppressEvents still true, so later user selections
		// are not broadcast.
		if(list==null)
			return;
		
		if(list.size() < 1)
			return;
		
		int preferredIndex = -1;
		
		String s;
		
		
		for(int i=0;i<list.size();i++)
		{
			s = list.get(i);
			
			// Matching ignores case and the last match wins. E.g. remembered "b" with list [a, B,
			// c] selects "B", and selectedString becomes "B". A null element throws here, which is
			// logged, and events stay suppressed.
			if(s.equalsIgnoreCase(selectedString))
				preferredIndex = i;
			
			addItem(s);
		}
		
		if(preferredIndex >0 )
			setSelectedIndex(preferredIndex);
		else
			setSelectedIndex(0);
		
		selectedString = (String)getSelectedItem();
		suppressEvents = false;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if(suppressEvents)
				return;
			
			// Only the SELECTED half of a change is forwarded; deselection events are ignored.
			if(e.getStateChange() != ItemEvent.SELECTED)
				return;
			
			if(getItemCount() < 1)
				return;
			
			System.out.println(logTag);
			selectedString = (String)getSelectedItem();
			// The broadcast passes the combo box as its source and null as its payload.
			changeBroadcaster.broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

}
