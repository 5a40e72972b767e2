/*
 * Shows a horizontal row with a combo box of version names from the shared buffer, plus refresh
 * and new-version buttons. The constructor registers the parent as a listener and this widget on
 * the buffer, builds the row, then fills the combo. A selection change in the combo and a
 * successful creation both broadcast to listeners with a null value, so receivers call
 * getSelectedVersion to learn the choice. Errors go to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.XtBuffer;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class VersionSelectorWidget extends LinearLayoutWidget implements ActionListener, ItemListener, GenericObjectListener.Listener, XtBuffer.Listener
{
	// ========== data ========================================
	protected XtBuffer buffer;
	
	protected ComboStringListWrapper versionBox=new ComboStringListWrapper();
	
	protected JButton refreshButton;
	protected JButton newButton;
	
	protected GenericObjectListener listeners=new GenericObjectListener();


	// ========== constructor =================================
	public VersionSelectorWidget(GenericObjectListener.Listener parent)
	{
		super(Direction.Horizontal,3,$[1]);
		
		try
		{
			listeners.addListener(parent);

			// The buffer comes from the RefractionContext singleton, so widgets obtained this way
			// share one version list.
			buffer=RefractionContext.getInstance().getBuffer();
			buffer.addListener(this);
			
			// build display
			addComponent(versionBox,100);
			versionBox.listener().addListener(this);
			refreshButton=ToolIcons.addButton(this,IconType.Refresh,this);
			newButton=ToolIcons.addButton(this,IconType.FileNew,this);
			
			// Fills the list once here; afterwards only VersionAdded events and the refresh button
			// reload it.
			refreshVersions();
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
	}


	// ========== XtBuffer.Listener methods ===================
	@Override
	public void onBufferEvent(String version, XtBuffer.Event event)
	{
		try
		{
			// Other event kinds leave the list unchanged.
			if(event!=XtBuffer.Event.VersionAdded) return;
			
			refreshVersions();
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
	}


	// ========== utility methods =============================
	public String getSelectedVersion()
	{
		// Stays null if reading the selection throws.
		String retval=null;
		
		try
		{
			retval=versionBox.getSelectedString();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		
		return retval;
	}
	
	public void refreshVersions()
	{
		try
		{
			ArrayList<String> names=buffer.getVersionNames();
			versionBox.setStringArray(names);
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
	}
	
	
	// ========= GenericObjectListener.Listener methods =======
	public void handleGenericObjectListener(Object eventSource, Object eventValue)
	{
		try
		{
			// Events from other sources are ignored; the broadcast carries null rather than the
			// selected name.
			if(eventSource==versionBox) listeners.broadcast(this,null);
		}
		catch(Exception e){ ExceptionMonitor.add(e); }
	}


	// ========== ItemListener methods ========================
	@Override
	public void itemStateChanged(ItemEvent e)
	{}


	// ========== ActionListener methods ======================
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource()==refreshButton) refreshVersions();
			else if(e.getSource()==newButton)
			{
				// get new name
				String name=JOptionPane.showInputDialog(null,$[5],$[3],JOptionPane.PLAIN_MESSAGE);
				// A null name means the dialog was cancelled, so nothing is created.
				if(name==null) return;
				
				// validate
				if(name.length()<1) { JOptionPane.showMessageDialog(null,$[6],$[0],JOptionPane.ERROR_MESSAGE); return; }
				// Names failing isAlphaNumeric with both flags true get an error dialog and no
				// version is created.
				if(!Tools_Strings.isAlphaNumeric(name,true,true)) { JOptionPane.showMessageDialog(null,$[2],$[4],JOptionPane.ERROR_MESSAGE); return; }

				// create
				name=buffer.createVersion(name);
				versionBox.setPreferredSelected(name);
				listeners.broadcast(this,null);
			}
		}
		catch(Exception ex){ ExceptionMonitor.add(ex); }
	}
	
	
	// ========== NLS =========================================
	private static final String[] $;
	
	static
	{
		// Every slot is filled first so slots that no block writes are never null.
		String[] strings=new String[7];
		java.util.Arrays.fill(strings, "");
		// count is passed through both calls so the second block writes after the first block's
		// entries.
		int count=0;
		count=decodeBlock("",14,45,strings,count);
		count=decodeBlock("",32,117,strings,count);
		$=strings;
	}
	
	// decodes a block of length-prefixed, xor-masked strings into the given array
	private static int decodeBlock(String data,int firstLength,int key,String[] out,int count)
	{
		int[] mask={56,71,5,5,37,89,113};
		int length=data.length();
		// The first segment's length is a parameter; every later segment is preceded by one char
		// whose code is its length.
		int segmentLength=firstLength;
		int pos=0;
		
		while(length > 0)
		{
			char[] chars=data.substring(pos,pos+segmentLength).toCharArray();
			// Each char is XORed with key combined with the mask entry at idx modulo 7, so the
			// mask repeats every seven chars.
			for(int idx=0;idx<chars.length;idx++) chars[idx]=(char)(chars[idx]^(key^mask[idx%7]));
			out[count++]=new String(chars).intern();
			
			pos+=segmentLength;
			// Ends when a segment reaches the data's end; out must have room for every segment or
			// the store above throws.
			if(pos>=length) return count;
			segmentLength=data.charAt(pos);
			pos++;
		}
		return count;
	}
}
