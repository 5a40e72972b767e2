/*
 * Wizard step wrapping an AnswerField that edits one of the two question configurations kept in
 * EchoSession, currentQuestion or nextQuestion. The mode string decides which one, by comparison
 * with entries of a static string table. On entry the field receives the survey names, the line
 * picked on ChoicePage and the notes set by TextEntryPage, and on leaving the edited configuration
 * is written back. When both configurations have exactly one extra DataColumn, the current
 * column's format, enabled flag and value are copied onto the next column, which keeps its own
 * unit.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.DataColumn;
import com.BrasaLin.Echos.EchosBridge;
import com.BrasaLin.Echos.EchosConfig;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SurveyPage extends LinearLayoutWidget implements WizardStep, ActionListener,GenericObjectListener.Listener
{
	AnswerField content;
	EchoSession data;
	String mode;
	/**
	 * These are the values last passed to recordAnswer. onEnter calls it again only when one of
	 * them changes, so revisiting the page does not repeat it for the same survey and line.
	 */
	String lastSource = "";
	String lastTarget = "";
	String lastLabel = "";

	public SurveyPage(boolean allowUnits, String startingNotes, String mode,
			EchoSession data, EchoTableSource standardUnits,boolean allowMultipleBooleans)
	{
		super(Direction.Vertical,3,null);
		try
		{
			this.mode = mode;
			this.data = data;
			content = new AnswerField(allowUnits,startingNotes,mode,data,standardUnits,allowMultipleBooleans);
			addComponent(content,0);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}

	public EchosConfig getAnswerList()
	{
		return content.getConfig();
	}

	private final static String[] strings;

	static
	{
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		// The second call starts at the count returned by the first, so the two batches fill
		// consecutive slots of the four-entry table.
		int count = unpack("", 4, 36, decoded, 0);
		unpack("", 7, 28, decoded, count);
		strings = decoded;
	}

	@Override
	public void onLeave()
	{
		try
		{
		// This copy runs before the mode-specific save below, so it works on the configurations as
		// they stood before this page's edits are stored.
		if(data.currentQuestion.getExtraEntries().size() == 1 && data.nextQuestion.getExtraEntries().size() == 1)
		{
			DataColumn current = data.currentQuestion.getExtraEntries().get(0);
			DataColumn next = data.nextQuestion.getExtraEntries().get(0);
			String unit = next.getUnit();
			String format = current.getFormat();
			boolean enabled = current.isEnabled();
			float value = current.getValue();
			// The next column keeps its own unit but takes the current column's format.
			next.setUnitAndFormat(unit, format);
			next.setEnabled(enabled);
			next.setValue(value);
			
			
		}
		if(mode.equals(strings[0]))
		{
			// The field's configuration replaces the session entry. The column name and enabled
			// flag are then set on it from the field.
			data.currentQuestion = content.getConfig();
			if(data.currentQuestion.getExtraEntries().size() == 1)
			{
				DataColumn current = data.currentQuestion.getExtraEntries().get(0);
				current.setName(this.content.getColumnName());
				current.setEnabled(this.content.isColumnEnabled());
			}
		}
		if(mode.equals(strings[2]))
		{
			data.nextQuestion = content.getConfig();
			if(data.nextQuestion.getExtraEntries().size() == 1)
			{
				DataColumn current = data.nextQuestion.getExtraEntries().get(0);
				current.setName(this.content.getColumnName());
				current.setEnabled(this.content.isColumnEnabled());
			}
		}
		
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);

		}
	}

	@Override
	public void onEnter()
	{
		try
		{
		// Looks up the text of the line chosen on ChoicePage in the survey that page opened.
		String name = EchosBridge.findLineText(data.lastIndex,
				data.survey);
		
		boolean newRecord = (!data.subtitle.equals(lastSource)) || (!name.equals(lastTarget)) || (!data.title.equals(lastLabel));
		if(newRecord)
		{
			content.recordAnswer(data.subtitle,name,data.title);
			lastSource = data.subtitle;
			lastTarget = name;
			lastLabel = data.title;
		}
		// Notes are reapplied on every entry, unlike the recordAnswer call above.
		content.setNotes(data.notes);
		if(mode.equals(strings[3]))
		{
			content.setConfig(data.currentQuestion);
			if(data.currentQuestion.getExtraEntries().size() == 1)
			{
				DataColumn column = data.currentQuestion.getExtraEntries().get(0);
				this.content.setColumnEnabled(column.isEnabled());
				this.content.setValue(column.getValue());
			}
		}
		if(mode.equals(strings[1]))
		{
			// This is the same copy as in onLeave, but it also carries the column name, so the
			// next question matches the current one before it is shown.
			if(data.currentQuestion.getExtraEntries().size() == 1 && data.nextQuestion.getExtraEntries().size() == 1)
			{
				DataColumn current = data.currentQuestion.getExtraEntries().get(0);
				DataColumn next = data.nextQuestion.getExtraEntries().get(0);
				String unit = next.getUnit();
				String format = current.getFormat();
				boolean enabled = current.isEnabled();
				float value = current.getValue();
				next.setUnitAndFormat(unit, format);
				next.setEnabled(enabled);
				next.setValue(value);
				next.setName(current.getName());
				
				
			}
			content.setConfig(data.nextQuestion);
			if(data.nextQuestion.getExtraEntries().size() == 1)
			{
				DataColumn column = data.nextQuestion.getExtraEntries().get(0);
				this.content.setColumnEnabled(column.isEnabled());
				this.content.setValue(column.getValue());
			}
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
			return content.canLeave();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// A failing check is logged and does not block the wizard.
			return true;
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

	}

	// Splits a packed string into length-prefixed segments and unscrambles each one into target
	private static int unpack(String packed, int firstLength, int key, String[] target, int count)
	{
		// These are the per-position XOR values, cycled every seven characters, with key mixed
		// into each.
		int[] mask = {110, 16, 40, 15, 62, 51, 60};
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
			// Reads the length of the following segment from the character after the current one.
			segmentLength = packed.charAt(position);
			position++;
		}
		return count;
	}

}
