/*
 * Wizard step with one text field whose contents become the notes in the shared EchoSession, which
 * SurveyPage passes on to its answer field. canLeave refuses an empty entry and shows a red error
 * message. When the page's key matches one table entry, a fixed prefix from the same table is put
 * in front of the text. Label and message texts come from a static table that unpack fills when
 * the class loads.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class TextEntryPage extends LinearLayoutWidget implements WizardStep, ActionListener,GenericObjectListener.Listener,ItemListener
{
	EchoSession data;
	JTextField input = new JTextField();
	private final static String[] strings;

	static
	{
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = unpack("", 16, 89, decoded, 0);
		// The second batch starts where the first stopped, using the returned count.
		unpack("", 9, 22, decoded, count);
		strings = decoded;
	}

	JLabel title = new JLabel(strings[0]);
	EchoTableSource option;
	JLabel errorLabel = new JLabel(strings[4]);
	String key;

	/**
	 * The title parameter shadows the title label field: it becomes the text field's name and
	 * starting text, while this.title is the label.
	 */
	public TextEntryPage(String key, EchoSession data,
			EchoTableSource option, String title)
	{
		super(Direction.Vertical,3,null);
	

		try
		{
			this.key = key;
			this.option = option;
			this.data = data;
			GridLayoutWidget grid = createGridLayoutWidget(0,"",10);
			Dimension maxSize = new Dimension();
			// The label and the field get 200 by 40 pixels as both minimum and maximum size, which
			// pins their size in the grid.
			maxSize.height = 40;
			maxSize.width = 200;
			this.input.setName(title);
			this.title.setMaximumSize(maxSize);
			input.setMaximumSize(maxSize);
			this.title.setMinimumSize(maxSize);
			input.setMinimumSize(maxSize);
			this.errorLabel.setForeground(Color.red);
			this.input.setText(title);
			grid.addComponent(this.title,0,0);
			grid.addComponent(input,0,1);
			grid.addComponent(this.errorLabel,2,0);
			
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isComplete()
	{
		return true;
	}

	@Override
	public void onLeave()
	{
	}

	@Override
	public void onEnter()
	{
	}

	@Override
	public boolean canLeave()
	{
		try
		{
			String text = input.getText();
			// Only zero length is refused, so text made of spaces passes.
			if(text.length() < 1)
			{
				errorLabel.setText(strings[1]);
				return false;
			}
			String target = text;
			// With a matching key and input abc, the notes become the strings[3] prefix followed
			// by abc.
			if(key.equals(strings[2]))
				target = strings[3] + text;
			data.notes = target;
			
			// Clears any earlier error so it is not still shown if the user comes back.
			errorLabel.setText("");
			return true;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// A failure keeps the user on the page.
			return false;
		}
	}

	@Override
	public void reset()
	{
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	public void handleGenericObjectListener(Object source, Object value)
	{
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	// Splits a packed string into length-prefixed segments and unscrambles each one into target
	private static int unpack(String packed, int firstLength, int key, String[] target, int count)
	{
		// These are the seven XOR values used by this class, each combined with key and cycled by
		// character position modulo 7.
		int[] mask = {24, 30, 102, 81, 89, 23, 56};
		int segmentLength = firstLength;
		int position = 0;
		while(packed.length() > 0)
		{
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
				chars[index] = (char)(chars[index] ^ (key ^ mask[index % 7]));
			target[count++] = new String(chars).intern();
			position += segmentLength;
			if(position >= packed.length())
				return count;
			// The character after each segment gives the next segment's length. A length that runs
			// past the end of packed makes substring throw.
			segmentLength = packed.charAt(position);
			position++;
		}
		return count;
	}

}
