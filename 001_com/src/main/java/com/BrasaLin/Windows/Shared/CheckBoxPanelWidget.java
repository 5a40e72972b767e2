package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Base class for things that use checkboxes to show you what to do
 *
 */
public class CheckBoxPanelWidget extends LinearLayoutWidget
{
	/**
	 * Simple label describing what this panel is about
	 */
	protected JLabel heading;
	
	/**
	 * First checkbox
	 */
	protected JCheckBox firstCheckBox;
	
	/**
	 * Returns whether the first checkbox is selected
	 */
	public boolean isFirstSelected()
	{
		return firstCheckBox.isSelected();
	}
	
	/**
	 * Second checkbox
	 */
	protected JCheckBox secondCheckBox;
	
	/**
	 * Returns whether the second checkbox is selected
	 */
	public boolean isSecondSelected()
	{
		return secondCheckBox.isSelected();
	}
	
	/**
	 * Third checkbox
	 */
	protected JCheckBox thirdCheckBox;
	
	/**
	 * Returns whether the third checkbox is selected
	 */
	public boolean isThirdSelected()
	{
		return thirdCheckBox.isSelected();
	}
	
	/**
	 * Constructor
	 */
	public CheckBoxPanelWidget()
	{
		super(Direction.Vertical, 0, texts[0]);
		
		heading=new JLabel(texts[5]);
		
		firstCheckBox =new JCheckBox(texts[1]);
		secondCheckBox=new JCheckBox(texts[6]);
		thirdCheckBox =new JCheckBox(texts[2]);
		
		try
		{
			addComponent(firstCheckBox, 0);
			addComponent(secondCheckBox, 0);
			addComponent(thirdCheckBox, 0);
			
			updateEnabled();
		}		
		catch(Exception e) {ExceptionMonitor.add(e);}
	}

	/**
	 * Enables or disables the checkboxes and updates the heading text accordingly.
	 */
	public void updateEnabled()
	{
		try
		{
			boolean enabled=RefractionContext.getInstance().getSettings().isEnabled();
			firstCheckBox.setEnabled(enabled);
			secondCheckBox.setEnabled(enabled);
			thirdCheckBox.setEnabled(enabled);
			if (enabled)
				heading.setText(texts[4]);
			else
				heading.setText(texts[3]);
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}

	private static final String [] texts;

	// Decodes the widget texts at class load, from two packed parts
	static
	{
		String[] decoded=new String[7];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String packed="";
		int key=74;
		char chunkLength='\u0014';
		int position=-1;
		boolean secondPart=false;
		while (packed.length() > 0)
		{
			position++;
			char[] chars=packed.substring(position, position+chunkLength).toCharArray();
			for (int index=0; index<chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:  mask=106; break;
					case 1:  mask=16;  break;
					case 2:  mask=22;  break;
					case 3:  mask=76;  break;
					case 4:  mask=78;  break;
					case 5:  mask=120; break;
					default: mask=103; break;
				}
				chars[index]=(char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++]=new String(chars).intern();
			if ((position+=chunkLength) < packed.length())
			{
				chunkLength=packed.charAt(position);
				continue;
			}
			if (secondPart) break;
			secondPart=true;
			packed="";
			key=72;
			chunkLength='\f';
			position=-1;
		}
		texts=decoded;
	}

}
