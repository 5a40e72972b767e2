/*
 * A processing step in an ensemble pipeline that receives an ensemble and, once the shared
 * refraction context reports ready, hands it to that context's hybrid model with four boolean
 * include flags read from its parameters. It exposes exactly one output, the same ensemble object
 * it was given. Its editor is a vertical panel, built on first request, with two labels and four
 * checkboxes. Any checkbox click copies all four box states into the parameters and then
 * broadcasts a notice, so later runs of work pick up the new flags.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.HybridGLI.HybridModel;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftsWorker extends EnsembleWorker_Base implements IParameterWidgetListener , ActionListener
{
	protected String iconName;
	protected boolean supportsEnsemble;
	protected boolean usesEditor;

	/**
	 * Lookup table for every label, parameter key, identifier and output name used below, filled
	 * once by the static block before any instance exists.
	 */
	private static final String[] STRINGS;

	// Decodes the encoded string table: two encoded blocks, each split into
	// length-prefixed chunks and XOR-ed with a per-block key and a 7-entry mask.
	static
	{
		String[] decoded = new String[21];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0082';
		int position = -1;
		int key = 108;
		boolean secondBlock = false;
		while (encodedLength > 0)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 17;
						break;
					case 1:
						mask = 112;
						break;
					case 2:
						mask = 22;
						break;
					case 3:
						mask = 27;
						break;
					case 4:
						mask = 44;
						break;
					case 5:
						mask = 82;
						break;
					default:
						mask = 34;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u001c';
			position = -1;
			key = 38;
			secondBlock = true;
		}
		STRINGS = decoded;
	}
	
	/**
	 * Sets the inherited category and title plus the icon name from the table; a failure is only
	 * recorded, leaving the worker partly configured.
	 */
	public ModelTimeShiftsWorker()
	{
		try
		{
			category = STRINGS[9];
			title = STRINGS[1];
			iconName = STRINGS[15];
			usesEditor = true;
			supportsEnsemble = true;

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}

	public String uniqueID()
	{
		return STRINGS[14];
	}

	/**
	 * Runs for every checkbox click, because editorWidget registers this object on all four boxes.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, STRINGS[17]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}

	}

	public void handleParameterWidgetChanged(Object widget_)
	{
		try
		{


		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}


	}

	/**
	 * The checkboxes exist only after editorWidget has run, so the early return keeps this from
	 * touching unset fields. Each box maps to the key that work later reads: first to the spi
	 * flag, second to yaspi, third to pld, fourth to yld.
	 */
	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null)
				return;
		
			parameters.bool_put(STRINGS[11], firstCheckBox.isSelected());
			parameters.bool_put(STRINGS[12], thirdCheckBox.isSelected());
			parameters.bool_put(STRINGS[7], secondCheckBox.isSelected());
			parameters.bool_put(STRINGS[4], fourthCheckBox.isSelected());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget()
	{
		return true;
	}

	/**
	 * Builds the panel once and caches it in editorLayout, so repeated calls return the same
	 * component. Each box starts from a stored flag that defaults to true when absent.
	 */
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				String mainlabel = STRINGS[5];
				  JLabel labelMainText = new JLabel(mainlabel);
				  editorLayout.addComponent(labelMainText, 0);
				  editorLayout.createGapLabel(15);
				  String sublabel = STRINGS[0];
				  JLabel labelSubText = new JLabel(sublabel);
				  editorLayout.addComponent(labelSubText, 0);
				  editorLayout.createGapLabel(15);
				boolean include_yaspi = parameters.bool_get(STRINGS[6], true);
				boolean include_pld = parameters.bool_get(STRINGS[18], true);
				boolean include_spi = parameters.bool_get(STRINGS[8], true);
				boolean include_yld = parameters.bool_get(STRINGS[13], true);
				 firstCheckBox = new JCheckBox(STRINGS[20]);
				 secondCheckBox = new JCheckBox(STRINGS[19]);
				 thirdCheckBox = new JCheckBox(STRINGS[2]);
				 fourthCheckBox = new JCheckBox(STRINGS[3]);
				 firstCheckBox.setSelected(include_spi);
				 secondCheckBox.setSelected(include_yaspi);
				 fourthCheckBox.setSelected(include_yld);
				 thirdCheckBox.setSelected(include_pld);
				 editorLayout.addComponent(firstCheckBox, 0);
				 editorLayout.addComponent(secondCheckBox, 0);
				 editorLayout.addComponent(thirdCheckBox, 0);
				 editorLayout.addComponent(fourthCheckBox, 0);
				 // Registering this worker as listener is what ties clicks to actionPerformed and
				 // so to the parameter update.
				 firstCheckBox.addActionListener(this);
				 secondCheckBox.addActionListener(this);
				 fourthCheckBox.addActionListener(this);
				 thirdCheckBox.addActionListener(this);
				
				editorLayout.addStretch(10);

			}
			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Unlike the other methods, the failure is logged and then passed on to the caller.
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams()
	{

		try
		{

		} catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}

	}

	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
// Assigned before the readiness check, so output 0 reports valid and returns the input ensemble
// even when the model is skipped.
outputEnsemble = ensemble;
			
			boolean proceed = RefractionContext.getContext().isReady();
			if(!proceed)
				return;			
				
			// Missing keys default to true, so a worker with no saved parameters includes all four
			// parts.
			boolean include_yaspi = parameters.bool_get(STRINGS[7], true);
			boolean include_spi = parameters.bool_get(STRINGS[11], true);
			boolean include_yld = parameters.bool_get(STRINGS[4], true);
			boolean include_pld = parameters.bool_get(STRINGS[12], true);

			HybridModel hybridModel = RefractionContext.getContext().getHybridModel();
			hybridModel.process(ensemble, include_yaspi, include_spi, include_yld, include_pld);
		

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			success = false;
			errorMessage = exception.getMessage();
		}

	}
	

	public int outputCount()
	{
		return 1;
	}

	/**
	 * Only index 0 can be valid, and only after work has stored an ensemble; every other index is
	 * false.
	 */
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if (index == 0)
			{
				return outputEnsemble != null;
		
			}
			return false;
		}
		catch (Exception e)
		{
			throw wrapError(e);
		}
	}

	/**
	 * Index 0 gets its own name; every other index shares one fallback name.
	 */
	public String outputName(int index) throws Exception
	{
		try
		{
			if (index == 0)
				 return STRINGS[16];
		
			return STRINGS[10];
		}
		catch (Exception e)
		{
			throw wrapError(e);
		}
	}

	public Ensemble output(int index) throws Exception
	{
		try
		{
			if (index == 0)
				return outputEnsemble;

			return null;

		} catch (Exception exception) {
			throw wrapError(exception);
		}
	}

	/**
	 * Returns the exception unchanged, so callers rethrow the original error.
	 */
	private static Exception wrapError(Exception e)
	{
		return e;
	}

	/**
	 * Holds the last ensemble given to work; stays null until work first runs.
	 */
	protected Ensemble outputEnsemble = null;
	protected float[] sampleValues = null;


	protected LinearLayoutWidget editorLayout;
	
	/**
	 * Created by editorWidget and read by getParametersFromWidget; null until the editor is built.
	 */
	protected JCheckBox firstCheckBox;
	protected JCheckBox secondCheckBox;
	protected JCheckBox thirdCheckBox;
	protected JCheckBox fourthCheckBox;
        
}
