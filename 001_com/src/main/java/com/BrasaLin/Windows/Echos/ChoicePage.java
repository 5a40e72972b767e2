/*
 * Wizard step that shows the lines of a survey and records which line the user picks. It opens the
 * survey through EchosBridge from the shared EchoSession's subtitle, title and currentIndex, which
 * an earlier step sets. canLeave writes the chosen line number to lastIndex, and onEnter later
 * uses it to reselect that row.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosBridge;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ChoicePage extends LinearLayoutWidget implements WizardStep, ActionListener,GenericObjectListener.Listener
{
	protected SurveyLinesWidget panel;
	protected EchoSession data;
	/**
	 * These three fields hold the keys of the survey last loaded, so onEnter can skip reopening an
	 * unchanged survey. onEnter loads only when both session names are non-empty, so the first
	 * load always sees a changed prefix.
	 */
	protected String lastPrefix = "";
	protected String lastSuffix = "";
	protected int lastChoice = -1;

	public ChoicePage(EchoSession data)
	{
		super(Direction.Vertical,3,null);
		try
		{
			this.data = data;
			panel = new SurveyLinesWidget();
			addComponent(panel,0);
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
		boolean populate = data.subtitle.length() > 0 && data.title.length() > 0;
		if(populate)
		{
			boolean subnew = !lastPrefix.equals(data.subtitle) || !lastSuffix.equals(data.title) || lastChoice != data.currentIndex;
			if(subnew)
			{
				data.survey = EchosBridge.openSurvey(data.subtitle, data.title, data.currentIndex);
				panel.setSurvey(data.survey);
				// Reselects the row that canLeave saved on an earlier pass through this page.
				panel.selectRowByNumber(data.lastIndex);
				lastPrefix = data.subtitle;
				lastSuffix = data.title;
				lastChoice = data.currentIndex;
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
			String lineName = panel.getSelectedName();
			if(lineName.length() == 0 || lineName.length() == 0)
				return false;
			// The selected number is the value LoginPage resets to -1 and SurveyPage uses to look
			// up the line text.
			data.lastIndex = panel.getSelectedNumber();
			
			return true;
		} catch (Exception e)
		{
			// The failure is logged, and the wizard is still allowed to advance.
			ExceptionMonitor.add(e);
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
		try
		{
			handleGenericObjectListener(null,null);
		} catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
			
		}
	}
}
