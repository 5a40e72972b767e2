/*
 * Builds a vertical column of three check boxes that fills a BorderLayout panel, and
 * OptionsCellRenderer subclasses it to draw table cells.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class OptionsPanel extends JPanel implements ItemListener
	{
	LinearLayoutWidget layout;
	/**
	 * Created in the constructor; they stay null if construction throws, since the exception is
	 * only logged.
	 */
	JCheckBox firstBox;
	JCheckBox secondBox;
	JCheckBox thirdBox;
	
	public OptionsPanel()
		{
		try
			{
			this.setLayout(new BorderLayout());
			// The layout widget is placed in the centre of the BorderLayout, so it takes all of
			// the panel's space.
			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			this.add(layout, BorderLayout.CENTER);
			
			// Only the first box takes its text from the labels table; each box is created with
			// the value 5 and a null third argument.
			firstBox = layout.createCheckBox(labels[0], 5, null);
			
			secondBox = layout.createCheckBox("", 5, null);
			
			thirdBox = layout.createCheckBox("", 5, null);
			
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	
	public void itemStateChanged(ItemEvent event)
		{
		try
			{
			}
		catch(Exception e){ ExceptionMonitor.add(e); }
		}
	
	private static final String[] labels;
	// decodes the panel's string constants
	static
	{
		// Two slots are prefilled so that labels[0] and labels[1] are non-null even if nothing is
		// written to them.
		String[] strs = new String[2];
		java.util.Arrays.fill(strs, "");
		int strIndex = 0;
		String data = "";
		int size = "".length();
		char partLen = 2;
		int pos = -1;
		while (size > 0)
		{
			pos++;
			char[] temp = data.substring(pos, pos + partLen).toCharArray();
			for (int i = 0; i < temp.length; i++)
			{
				int mask;
				switch (i % 7) {
				case 0:
					mask = 7;
					break;
				case 1:
					mask = 5;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 71;
					break;
				case 4:
					mask = 45;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 44;
				}
				temp[i] = (char) (temp[i] ^ (76 ^ mask));
			}
			strs[strIndex++] = new String(temp).intern();
			if ((pos += partLen) >= size)
				break;
			partLen = data.charAt(pos);
		}
		labels = strs;
	}
	}
