/*
 * Wizard step where the user enters a label and a note naming a survey. Before the wizard moves
 * on, the combined name is checked with XtParadigmSurvey.isReadable for the current EposUser, and
 * a refusal appears in a red label under the form. On success the names go into the shared
 * EchoSession, the saved line choice is cleared and the panel's index becomes currentIndex, which
 * ChoicePage uses to open the survey. Message texts come from a static string table filled by
 * unpack at class load.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EposUser;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class LoginPage extends LinearLayoutWidget implements WizardStep, ActionListener,GenericObjectListener.Listener
{
	protected SurveyDetailsWidget panel;
	protected EchoSession data;
	protected JLabel errorLabel;
	private final static String[] strings;

	static
	{
		// Every slot starts as an empty string, so a slot that unpack does not fill yields text
		// rather than null.
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		unpack("", 8, 57, decoded, 0);
		strings = decoded;
	}

	public LoginPage(EchoSession data)
	{
		super(Direction.Vertical,3,null);
		try
		{
			this.data = data;
			panel = new SurveyDetailsWidget();
			addComponent(panel,0);
			errorLabel = new JLabel();
			addComponent(errorLabel,0);
			errorLabel.setForeground(Color.red);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onLeave()
	{

	}

	@Override
	public void onEnter()
	{
		try
		{
			// Clears any message left from an earlier refusal.
			errorLabel.setText("");
			boolean recover = data.subtitle.length() > 0 && data.title.length() > 0;
			if(recover)
			{
				// Refills the form only when both session names are already set, as when the user
				// returns to this step.
				panel.setDetails(data.subtitle, data.title);
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean canLeave()
	{
		try
		{
			this.errorLabel.setText("");
			String title = panel.getLabel();
			String subtitle = panel.getNote();
			// Either field being empty blocks the step before any permission lookup is made.
			if(title.length() == 0 || subtitle.length() == 0)
			{
				errorLabel.setText(strings[2]);
				return false;
			}
			String name = EposUser.getCurrentEposUser();
			String fullName = title + "" + subtitle;
			boolean permitted = XtParadigmSurvey.isReadable(fullName, name);
			
			if(!permitted)
			{
				errorLabel.setText(new StringBuilder().append(strings[0]).append(fullName).append(strings[1]).append(name).append("").toString());
				return false;
			}
			// The label is stored as subtitle and the note as title, the names ChoicePage and
			// SurveyPage read.
			data.title = subtitle;
			data.subtitle = title;
			// Set to -1 so that a line number picked for an earlier survey is not carried over.
			data.lastIndex = -1;
			data.currentIndex = panel.getIndex();
			return true;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Any failure keeps the user on this page.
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
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			handleGenericObjectListener(null,null);
		} catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
	}

	// Splits a packed string into length-prefixed segments and unscrambles each one into target
	private static int unpack(String packed, int firstLength, int key, String[] target, int count)
	{
		// Each character is XORed with key combined with one of these seven values, picked by the
		// character's position within its segment modulo 7.
		int[] mask = {39, 15, 27, 12, 59, 120, 96};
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
			// The character after a segment holds the next segment's length. The return value is
			// the next free slot in target, so calls can be chained.
			segmentLength = packed.charAt(position);
			position++;
		}
		return count;
	}

}
