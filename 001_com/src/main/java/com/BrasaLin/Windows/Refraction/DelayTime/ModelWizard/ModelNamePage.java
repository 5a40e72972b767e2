/*
 * A wizard step that takes a model name in a text field and reports whether the name is acceptable
 * in a status label. A document listener re-runs validateName on every edit. canLeave reuses that
 * check, so the wizard cannot move on while the name fails. reset only re-validates. The item and
 * action listener methods do nothing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//=====================================================================================================================================

public class ModelNamePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep, DocumentListener
{
	/**
	 * The constructor replaces this instance with the field returned by createSubTextField, and
	 * only that replacement gets the document listener.
	 */
	protected JTextField nameField = new JTextField(messages[1]);
	protected JLabel statusLabel = new JLabel("");
	protected Color okColor = new Color(150, 150, 0);
	
	//-------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
	}
			
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	public ModelNamePage()
	{
		super(Direction.Vertical, 3, null);
		
		try
		{
			nameField = createSubTextField(messages[3], messages[2], null);
			// Every insert, removal or attribute change now re-runs validateName, keeping the
			// status current while typing.
			nameField.getDocument().addDocumentListener(this);
			addStretch(10);
	
			// Validates the initial field text so the status is set before any edit.
			validateName();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void reset()
	{
		try
		{
			// Only re-validates the current text; the field contents are left unchanged.
			validateName();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------

	@Override public GenericObjectListener getListener()	{ return null; }
	/**
	 * Re-checks at leave time, which also refreshes the status label.
	 */
	@Override public boolean canLeave() { return validateName(); }
	@Override public void onLeave() { }
	@Override public void onEnter() { }
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	public boolean validateName()
	{
		try
		{
			String name = nameField.getText();

			// Cleared first, so each branch below sets both colour and text afresh.
			statusLabel.setText("");
			
			// Checks in order: fewer than 3 chars fails with messages[4] (for example "ab"), then
			// a failed Tools_Strings.isAlphaNumeric check fails with messages[5].
			if (name.length() < 3)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[4]);
				return false;				
			}
			else if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[5]);
				return false;				
			}
			else
			{
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(String.format(messages[0]));
				return true;
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
		
		// Reached only when an exception was reported, so the page then refuses to be left.
		return false;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	@Override 
	public void insertUpdate(DocumentEvent documentEvent)
	{
		try
		{
			validateName();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void removeUpdate(DocumentEvent documentEvent)
	{
		try
		{
			// Deletions can make a valid name too short, so they are checked as well.
			validateName();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void changedUpdate(DocumentEvent documentEvent)
	{
		try
		{
			// All three document callbacks behave the same, so attribute-only changes re-validate
			// too.
			validateName();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	//-- Decodes one packed string: chunks follow each other, each one after the first is prefixed by its length
	
	private static int decodeChunks(String packed, int firstLength, int key, String[] out, int count)
	{
		// Works like the chunk splitter in ColumnSelectionPage but uses its own seven-entry mask
		// cycle. Returns the next free index in out.
		int pos = 0;
		int length = firstLength;
		
		while (packed.length() > 0)
		{
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				
				switch (n % 7)
				{
					case 0: mask = 119; break;
					case 1: mask = 49; break;
					case 2: mask = 111; break;
					case 3: mask = 103; break;
					case 4: mask = 83; break;
					case 5: mask = 49; break;
					default: mask = 127; break;
				}
				
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			
			out[count++] = new String(chars).intern();
			pos += length;
			
			// Stops once the chunks are used up; otherwise the next char gives the following
			// chunk's length.
			if (pos >= packed.length()) return count;
			
			length = packed.charAt(pos);
			pos++;
		}
		return count;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------------
	
	private static final String messages[];
	
	static
	{
		// Six slots, pre-filled so that none stay null.
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = decodeChunks("", '\r', 14, decoded, 0);
		// Continues at the returned slot index, with its own first length and key.
		decodeChunks("", '$', 58, decoded, count);
		messages = decoded;
	}
}

//=====================================================================================================================================
