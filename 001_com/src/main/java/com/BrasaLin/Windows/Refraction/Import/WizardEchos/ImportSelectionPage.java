package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosXmlCodec;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.Echos.EchoData;
import com.BrasaLin.Windows.Echos.ParadigmFileListWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

///////////////////////////////////////////////////////////////////////////////
/// CLASS: ImportSelectionPage
///////////////////////////////////////////////////////////////////////////////
/**
 * Wizard page that displays a table of the echo records belonging to the
 * survey opened on the survey details page and lets the user choose one or
 * more records.
 *
 * <h3>Validation</h3>
 * {@link #canLeave()} builds a gather path for every selected record, checks
 * the gather and its trace count, and stores the accepted paths in
 * {@link EchosWizardState#echoNames}.
 *
 */
public class ImportSelectionPage extends LinearLayoutWidget
	implements WizardStep, ActionListener, GenericObjectListener.Listener, PropertyChangeListener
	{
	//===========================================================================
	// Fields
	//===========================================================================
	/** Messages shown in the status label, decoded once at class load. */
	private static final String[] messages = decodeMessages();

	/** The table listing the echo records in the opened survey. */
	protected ParadigmFileListWidget echoTable;

	/** Shared settings object. */
	protected EchosWizardState settings;

	/** Status label used to show error messages. */
	protected JLabel statusLabel;


	//===========================================================================
	// Constructor
	//===========================================================================

	/**
	 * Constructs the import selection page.
	 *
	 * @param pSettings  the shared settings carrier.
	 */
	public ImportSelectionPage(EchosWizardState pSettings)
		{
		// Initialise the base class.
		super(Direction.Vertical, 3, null);

		try
			{
			// Store the back-reference to the shared settings carrier.
			settings = pSettings;

			// Create components.
			echoTable = new ParadigmFileListWidget();
			statusLabel = new JLabel("");
			statusLabel.setForeground(Color.RED);

			// Create the widget.
			echoTable = new ParadigmFileListWidget();

			// Layout the components.
			addComponent(echoTable, 0);
			addComponent(statusLabel, 10);

			// Add listeners.
			echoTable.addPropertyChangeListener(this);
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	//===========================================================================
	// Methods
	//===========================================================================

	/**
	 * Copies the table's current selection into the settings object.
	 */
	@Override
	public void onLeave()
		{
		try
			{
			int[] indices = echoTable.getSelectedRowIndices();
			settings.indices = indices;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	@Override
	public void onEnter()
		{
		try
			{
			String lastSurvey = settings.label;
			String lastDirectory = settings.note;
			int lastProject = settings.index;
			echoTable.loadSurvey(settings.survey);
			canLeave();
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	/**
	 * Checks the selected records and stores the gather path of each accepted
	 * record in the settings object.
	 */
	@Override
	public boolean canLeave()
		{
		try
			{
			String gdbFile = EchosWizardState.getStoredValue();
			try
				{
				int[] selectedRows = echoTable.getSelectedRowIndices();
				if (selectedRows == null)
					{
					statusLabel.setText(messages[5]);
					return false;
					}
				if (selectedRows.length == 0)
					{
					statusLabel.setText(messages[2]);
					return false;
					}

				if (settings.echoNames == null)
					settings.echoNames = new ArrayList<String>();
				settings.echoNames.clear();

				long maxTraces = Integer.MAX_VALUE;
				for (int rowIndex: selectedRows)
					{
					String echoName = echoTable.getNameAt(rowIndex);
					long echoId = echoTable.getIdAt(rowIndex);
					int recordIndex = echoTable.getRecordIndexAt(rowIndex);
					String gatherPath = EchosXmlCodec.buildTraceXml(echoId, echoName, settings.note, settings.label, recordIndex, settings.index);
					settings.echoSettings = EchosXmlCodec.parseTraceGather(gatherPath, new EchoData(messages[0], true));

					boolean isTraceGather;
					try
						{
						isTraceGather = settings.echoSettings.readSurveyData().isValid();
						if (gdbFile == null)
							return isTraceGather;
						if (!isTraceGather)
							{
							settings.echoSettings.readSurveyData().getSurveyType();
							throw new Exception(messages[4] + gatherPath);
							}
						}
					catch (Exception e)
						{
						throw e;
						}

					long gatherTraceCount = settings.echoSettings.traceFile.getNumTraces();

					try
						{
						settings.echoSettings.readSurveyData().getSurveyType();
						if (gatherTraceCount > maxTraces)
							throw new Exception(messages[1] + Long.toString(gatherTraceCount) + messages[3] + Long.toString(maxTraces));
						}
					catch (Exception e)
						{
						throw e;
						}

					settings.echoNames.add(gatherPath);

					if (gdbFile == null)
						break;
					}

				statusLabel.setText("");
				return true;
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				statusLabel.setText(e.getMessage());
				if (RefractionContext.getFlagValue() != 0)
					EchosWizardState.setStoredValue("");
				return false;
				}
			}
		catch (Exception e)
			{
			throw e;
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

	@Override
	public void propertyChange(PropertyChangeEvent pEvent)
		{
		try
			{
			this.canLeave();
			}
		catch(Exception e)
			{
			ExceptionMonitor.add(e);
			}
		}

	//===========================================================================
	// Message decoding
	//===========================================================================

	/**
	 * Unpacks the two encoded message blocks into the message table.
	 */
	private static String[] decodeMessages()
		{
		String[] result = new String[6];
		java.util.Arrays.fill(result, "");
		int count = unpackMessages("", '\t', 78, result, 0);
		unpackMessages("", '\u001c', 63, result, count);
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
				return(22);
			case 1:
				return(106);
			case 2:
				return(106);
			case 3:
				return(12);
			case 4:
				return(57);
			case 5:
				return(91);
			default:
				return(101);
			}
		}
	}
