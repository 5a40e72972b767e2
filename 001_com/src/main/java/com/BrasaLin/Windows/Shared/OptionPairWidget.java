package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class OptionPairWidget extends LinearLayoutWidget implements ActionListener
	{
		public GenericObjectListener getListeners() { return listeners; }

	// Attributes
		protected JRadioButton firstButton;
		protected JRadioButton secondButton;
		protected ButtonGroup group;
		
		protected GenericObjectListener listeners;
		
	// Construction / Destruction
		public OptionPairWidget(int nspacing, String type)
			{
		// Initialize the base class
			super(LinearLayoutWidget.Direction.Horizontal, 0, type);
			firstButton = new JRadioButton(strings[3]);
			secondButton = new JRadioButton(strings[2]);
			group = new ButtonGroup();
			listeners = new GenericObjectListener();
			
			try
				{
			// Build the window widgets
				addComponent(firstButton, 0);
				addComponent(secondButton, 0);
				addStretch(10);

			// Radio button group
				group.add(firstButton);
				group.add(secondButton);
				
			// Listeners
				secondButton.addActionListener(this);
				firstButton.addActionListener(this);
				firstButton.setSelected(true);
				} // end try

			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			} // end constructor
			
		public void setFirstSelected(boolean first)
			{
			try
				{
				if (first)
					{
					firstButton.setSelected(true);
					secondButton.setEnabled(false);
					} // end first
				else
					{
					secondButton.setEnabled(true);
					}
				} // end try

			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			} // end set first
		
		public void selectOption(String option)
			{
			try
				{
				if (option.equalsIgnoreCase(strings[1]))
					{
					secondButton.setSelected(true);
					return;
					} // end second
					
				firstButton.setSelected(true);
				}
				
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				}
			} // end select
			
	// Properties
		public String getSelectedText()
			{
			try
				{
				if (secondButton.isSelected())
					return secondButton.getText();
				return firstButton.getText();
				} // end try

			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				} // end catch

			return strings[0];
			} // end text property
			
	// ActionListener
		@Override
		public void actionPerformed(ActionEvent e)
			{
			try
				{
				// Broadcast along to everyone who cares
					getListeners().broadcast(this, null);
				} // end try block

			catch (Exception error)
				{
				ExceptionMonitor.add(error);
				} // end catch block

			} // end action performed
			
	// Static Utility
		private static final String[] strings;
		static
			{
			String[] result = new String[4];
			java.util.Arrays.fill(result, "");
			int count = unpack("", '\u0002', 110, result, 0);
			unpack("", '\u0002', 96, result, count);
			strings = result;
			}

		// Decodes length-prefixed pieces of a packed string into the result array
		private static int unpack(String packed, int length, int key, String[] result, int count)
			{
			int[] mask = { 47, 114, 6, 82, 21, 21, 107 };
			int position = 0;
			while (packed.length() > 0)
				{
				char[] chars = packed.substring(position, position + length).toCharArray();
				for (int i = 0; i < chars.length; i++)
					chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
				result[count++] = new String(chars).intern();
				position += length;
				if (position >= packed.length())
					return count;
				length = packed.charAt(position);
				position++;
				}
			return count;
			}
	} // end class
