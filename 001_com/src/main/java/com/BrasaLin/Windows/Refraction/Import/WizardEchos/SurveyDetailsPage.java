package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosBridge;
import com.BrasaLin.Echos.EposUser;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.SurveyDetailsWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

///////////////////////////////////////////////////////////////////////////////
/// CLASS: SurveyDetailsPage
///////////////////////////////////////////////////////////////////////////////
/**
 * Wizard page that collects the survey details from the user. When the page
 * is left with changed details, the survey is opened again through
 * {@link EchosBridge} and stored in the shared {@link EchosWizardState}.
 *
 * <h3>Validation</h3>
 * {@link #canLeave()} blocks forward navigation unless:
 * <ul>
 *   <li>Both the directory and survey-name fields are non-empty.</li>
 *   <li>The combined path passes the {@link XtParadigmSurvey} check for the current user.</li>
 * </ul>
 *
 */
public class SurveyDetailsPage extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener
	{
	//===========================================================================
	// Fields
	//===========================================================================
	/** Messages shown in the status label, decoded once at class load. */
	private static final String[] messages = decodeMessages();

	protected SurveyDetailsWidget detailsPanel;
	protected EchosWizardState settings;
	protected JLabel statusLabel;

	//===========================================================================
	// Constructor
	//===========================================================================

	/**
	 * Constructs the Survey Details page.
	 *
	 * @param pSettings  the shared settings carrier.
	 */
	public SurveyDetailsPage(EchosWizardState pSettings)
		{
		// Initialise the base class.
		super(Direction.Vertical, 3, null);

		try
			{
			// Store the back-reference to the shared settings carrier.
			settings = pSettings;

			// Create components.
			detailsPanel = new SurveyDetailsWidget();
			statusLabel = new JLabel();

			// Layout components.
			addComponent(detailsPanel, 0);
			addComponent(statusLabel, 0);

			// Show status messages in red.
			statusLabel.setForeground(Color.red);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	//===========================================================================
	// Methods
	//===========================================================================

	@Override
	public void onLeave()
		{
		try
			{
			// Determine if any of the settings have changed since the last time we were here.
			boolean changed = false;

			try
				{
				if (!settings.label.equals(detailsPanel.getLabel()))
					changed = true;
				if (!settings.note.equals(detailsPanel.getNote()))
					changed = true;
				if (settings.index != detailsPanel.getIndex())
					changed = true;
				if (settings.survey == null)
					changed = true;
				if (changed)
					{
					settings.label = detailsPanel.getLabel();
					settings.note = detailsPanel.getNote();
					settings.index = detailsPanel.getIndex();
					settings.survey = EchosBridge.openSurvey(settings.label,settings.note,settings.index);
					settings.indices = null;
					}
				}
			catch (Exception e)
				{
				throw e;
				}
			}
		catch(Exception e)
			{ExceptionMonitor.add(e);}
		}

	@Override
	public void onEnter()
		{
		// Clear any existing status message.
		statusLabel.setText("");
		}

	@Override
	public boolean canLeave()
		{
		try
			{
			statusLabel.setText("");
			String surveyDirectory = detailsPanel.getLabel();
			String surveyName = detailsPanel.getNote();

			try
				{
				if ((surveyDirectory.length() == 0) || (surveyName.length() == 0))
					{
					statusLabel.setText(messages[1]);
					return false;
					}
				}
			catch (Exception e)
				{
				throw e;
				}

			String serverName = EposUser.getCurrentEposUser();
			String path = surveyDirectory + "" + surveyName;
			if (!XtParadigmSurvey.isReadable(path, serverName))
				{
				statusLabel.setText(messages[0] + path + messages[2] + serverName + "");
				return false;
				}
			return true;
			}
		catch (Exception e)
			{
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
		return(null);
		}

	@Override
	public void actionPerformed(ActionEvent pE)
		{
		try
			{
			this.handleGenericObjectListener(null, null);
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	public void handleGenericObjectListener(Object pMyObject, Object pWhoCalledMe)
		{
		}

	//===========================================================================
	// Message decoding
	//===========================================================================

	/**
	 * Unpacks the encoded message block into the message table.
	 */
	private static String[] decodeMessages()
		{
		String[] result = new String[3];
		java.util.Arrays.fill(result, "");
		unpackMessages("", '\b', 48, result, 0);
		return(result);
		}

	/**
	 * Splits a packed block into chunks and unmasks each one. The first
	 * chunk's length is given; every later chunk is preceded by a character
	 * holding its length.
	 *
	 * @return the next free slot in pResult.
	 */
	private static int unpackMessages(String pPacked, int pFirstLength, int pKey, String[] pResult, int pCount)
		{
		int chunkLength = pFirstLength;
		int position = 0;
		while (pPacked.length() > 0)
			{
			char[] chars = pPacked.substring(position, position + chunkLength).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++)
				chars[charIndex] = (char)(chars[charIndex] ^ (pKey ^ maskFor(charIndex % 7)));
			pResult[pCount++] = new String(chars).intern();
			position += chunkLength;
			if (position >= pPacked.length())
				return(pCount);
			chunkLength = pPacked.charAt(position);
			position++;
			}
		return(pCount);
		}

	/**
	 * Returns the mask value for a character's position within the 7-slot cycle.
	 */
	private static int maskFor(int pSlot)
		{
		switch (pSlot)
			{
			case 0:
				return(122);
			case 1:
				return(61);
			case 2:
				return(48);
			case 3:
				return(21);
			case 4:
				return(20);
			case 5:
				return(77);
			default:
				return(118);
			}
		}
	}
