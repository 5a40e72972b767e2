/*
 * Filters an incoming ensemble by azimuth. work() reads a lower and an upper limit in degrees from
 * the stored parameters, converts them to radians, hands them to a shared AzimuthSelector and
 * calls the ensemble's filterAzimuth with it. The ensemble is then offered on a single output
 * port. A lazily built editor holds two sliders, and every slider, item or action event routes
 * into saveParameters(true), which writes the slider values and broadcasts a change.
 * getParametersFromWidget writes the same values without broadcasting.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

public class AzimuthFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
	protected boolean optionFlag;

	protected			Ensemble		ensemble = null;
	protected			LinearLayoutWidget		editorLayout;
	protected			SliderWidget				azimuthSlider, elevationSlider;
	
	/**
	 * One selector is reused across runs, and each work() call overwrites its limits before
	 * filtering.
	 */
	protected			AzimuthSelector				azimuthSelector = new AzimuthSelector();
	
	private static final String[] strings;

	// Decodes the obfuscated string table used for parameter keys and labels
	static
	{
		// Slots are prefilled with empty strings so an index the loop leaves unfilled still reads
		// as a non-null value.
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int chunkLength = 7;
		int key = 27;
		boolean secondSource = false;
		int pos = -1;
		while (source.length() > 0)
		{
			pos++;
			// The char just past each chunk gives the length of the next chunk, so a source
			// alternates one length char with that many encoded chars.
			char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:  mask = 3;   break;
					case 1:  mask = 57;  break;
					case 2:  mask = 58;  break;
					case 3:  mask = 41;  break;
					case 4:  mask = 88;  break;
					case 5:  mask = 15;  break;
					default: mask = 121; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < source.length())
			{
				chunkLength = source.charAt(pos);
				continue;
			}
			// Once the second source is used up the table is complete; otherwise the loop restarts
			// on the second source with a new key and chunk length.
			if (secondSource)	break;

			source = "";
			chunkLength = 14;
			key = 63;
			secondSource = true;
			pos = -1;
		}
		strings = decoded;
	}
	
	public AzimuthFilterWorker()
	{
		// A failure here is only logged, so construction still completes, possibly without name,
		// category or description set.
		try
		{
			name = strings[9];
			category = strings[11];
			description = strings[3];
			optionFlag = true;
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public String uniqueID()
	{
		return strings[1];
	}

	public void			handleParameterWidgetChanged(Object source) 
	{
		try
		{
			saveParameters(true);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Stores the slider positions under the two keys that work() reads as the lower and upper
	 * azimuth limits. Both sliders are dereferenced, so this must run only after editorWidget()
	 * has built them. Any failure is logged, not thrown.
	 */
	protected void		saveParameters(boolean doBroadcast)
	{
		try
		{
			parameters.double_put(strings[6],azimuthSlider.getDoubleValue());
			parameters.double_put(strings[7],elevationSlider.getDoubleValue());
		
			if (doBroadcast)	broadcast(this,strings[5]);
		}
		
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

		//  implements GenericObjectListener.Listener


	public void			handleGenericObjectListener(Object source,Object data) {}




		//  implements ItemListener

	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			saveParameters(true);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}



		//  implements ActionListener


	public void actionPerformed(ActionEvent event)
	{
		try
		{
			saveParameters(true);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}




		// Editor Widget

	public void			getParametersFromWidget()
	{
		try
		{
			// Before the editor is first built the sliders are null, so there is nothing to save
			// and the stored parameters stay as they are.
			if (editorLayout == null)	return;

			saveParameters(false);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public boolean		hasEditorWidget()  { return true; }

	public JComponent	editorWidget() throws Exception
	{
		try
		{
			// Built once and cached; later calls return the same layout without re-reading
			// parameters.
			if (editorLayout == null)
			{
				editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

				double azimuth = parameters.double_get(strings[2],0.0);
				double elevation = parameters.double_get(strings[12],45.0);

				// The azimuth slider spans 0 to 360 and the elevation slider 0 to 180.
				azimuthSlider = new SliderWidget(this,null,strings[4],0,azimuth,0.0,360.0);
				azimuthSlider.setRangeLocked(false);

				elevationSlider = new SliderWidget(this,null,strings[10],0,elevation,0.0,180.0);
				elevationSlider.setRangeLocked(true);

				editorLayout.addComponent(azimuthSlider, 0);
				editorLayout.addComponent(elevationSlider, 0);

				editorLayout.addStretch(10);
			
				Tools_FontChanger.changeSizeOfFont(editorLayout,-2,null,true);
			}

			return editorLayout;
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void			reloadEditorWidgetFromParams() {}



		// WORKER METHODS

	protected void 	work(final Ensemble input) throws Exception
	{
		try
		{
			// The input is stored first, so the output port exposes it even if reading limits or
			// filtering throws.
			ensemble = input;

			// Degrees become radians, e.g. the default upper limit of 45 gives 45 * PI / 180 ≈
			// 0.785.
			double minAzimuth = parameters.double_get(strings[6],0.0) * Math.PI / 180;
			double maxAzimuth = parameters.double_get(strings[7],45.0) * Math.PI / 180;

			azimuthSelector.setLimits(minAzimuth,maxAzimuth,true);

			// output() later returns this same object, so the result is whatever state
			// filterAzimuth leaves in it.
			ensemble.filterAzimuth(azimuthSelector);
		}
			
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Failure is reported through success and errorMessage instead of being rethrown.
			success = false;
			errorMessage = ex.getMessage();
		}
	}

		// Output Ports


	public int				outputCount()  { return 1; }

	public boolean			outputValid(int which) throws Exception
	{
		if (which!=0)  return false;
		// Only port 0 exists, and it counts as valid whenever an input has been stored, including
		// after a failed run.
		return (ensemble!=null);
	}

	public String			outputName(int which) throws Exception
	{
		if (which==0)  return strings[0];
		// Any index other than 0 gets this second name, while output() returns null for it.
		return strings[8];
	}

	public Ensemble	output(int which) throws Exception
	{
		if (which==0)  return ensemble;
		return null;
	}
}
