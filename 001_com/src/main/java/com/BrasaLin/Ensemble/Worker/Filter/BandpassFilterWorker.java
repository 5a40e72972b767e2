/*
 * Filters every trace of each ensemble in place with a response set by four corner frequencies,
 * then passes the ensemble on at port 0. A TrapezoidFilter holding the corners is attached once in
 * the constructor as the response of a SpectralSmoother, so work only updates the corners and
 * window size before filtering. applyParameters reads the editor fields and stores their values.
 * It broadcasts the update when triggered by a field action or a parameter-widget change;
 * getParametersFromWidget stores without broadcasting. work reads its corner frequencies and
 * window size from the parameters on every call.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.SpectralSmoother;
import com.BrasaLin.Math.Filter.TrapezoidFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandpassFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected com.BrasaLin.Ensemble.Worker.WorkerGuard guard = new com.BrasaLin.Ensemble.Worker.WorkerGuard();

	/**
	 * True because work overwrites the samples of the incoming traces.
	 */
	protected boolean modifiesData;

	/**
	 * Filters sample buffers using filterDesign as its response, which is attached in the
	 * constructor. Any setEdges call on filterDesign therefore changes what this filter applies.
	 */
	protected SpectralSmoother lowCutFilter = new SpectralSmoother();
	protected TrapezoidFilter filterDesign = new TrapezoidFilter();

	protected Ensemble ensemble = null;
	/**
	 * Scratch buffer shared across traces and calls; it is reallocated only when a trace's sample
	 * count differs from its length.
	 */
	protected float[] sampleBuffer = null;
	
	protected LinearLayoutWidget editorPanel;
	protected JTextField freqField1, freqField2, freqField3, freqField4, taperField;

	public BandpassFilterWorker()
	{
		try
		{
			description = STRINGS[13];
			category = STRINGS[18];
			name = STRINGS[5];

			// Setup the filter...
			lowCutFilter.setResponseFilter(filterDesign);
			modifiesData = true;
			}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID()
	{
		return STRINGS[17];
	}

	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			applyParameters(true);
			} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			applyParameters(true);
			}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Each corner frequency is extracted with the previous one passed as its lower limit (freq2
	 * from freq1, freq3 from freq2, freq4 from freq3), under ceilings of 100, 120, 140 and 200.
	 * The taper length is extracted with limits 11 to 121.
	 */
	protected void applyParameters(boolean setParameters)
	{
		try
		{
			if (editorPanel == null)
				return;
			
			float freq1 = (float) Tools_Widget.extractDouble(freqField1, 5.0, 0, 100);
			float freq2 = (float) Tools_Widget.extractDouble(freqField2, 10, freq1, 120);
			float freq3 = (float) Tools_Widget.extractDouble(freqField3, 35, freq2, 140);
			float freq4 = (float) Tools_Widget.extractDouble(freqField4, 45, freq3, 200);
			parameters.double_put(STRINGS[16], freq1);
			parameters.double_put(STRINGS[8], freq2);
			parameters.double_put(STRINGS[9], freq3);
			parameters.double_put(STRINGS[21], freq4);
	
			int tapLength = Tools_Widget.extractInteger(taperField, 21, 11, 121);
			parameters.int_put(STRINGS[10], tapLength);
	
			// Only the user-triggered paths pass true and broadcast; getParametersFromWidget
			// passes false and stores silently.
			if (setParameters)
				broadcast(this, STRINGS[6]);
			} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// EnsembleWorker_Base members

	/// Retrieve edited parameters from the widget
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (editorPanel == null)
				return;
			
			applyParameters(false);
			} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Create the overall linear panel
			if (editorPanel == null)
			{
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget grid = editorPanel.createGridLayoutWidget(3, 0);

				int i = 0;

				// Get the parameters
				int taperLength = parameters.int_get(STRINGS[12], 21);
				float freq1 = (float) parameters.double_get(STRINGS[1], 5.0);
				float freq2 = (float) parameters.double_get(STRINGS[15], 10.0);
				float freq3 = (float) parameters.double_get(STRINGS[14], 35.0);
				float freq4 = (float) parameters.double_get(STRINGS[20], 45.0);

				taperField = new JTextField(Integer.toString(taperLength));

				freqField1 = new JTextField(Float.toString(freq1));
				freqField2 = new JTextField(Float.toString(freq2));
				freqField3 = new JTextField(Float.toString(freq3));
				freqField4 = new JTextField(Float.toString(freq4));

				// Respond to button presses and parameter changes
				taperField.addActionListener(this);
				freqField1.addActionListener(this);
				freqField2.addActionListener(this);
				freqField3.addActionListener(this);
				freqField4.addActionListener(this);

				// Add the fields to the widget
				grid.addSimple(i++, new JLabel(STRINGS[7]), taperField);
				grid.addSimple(i++, new JLabel(STRINGS[3]), freqField1);
				grid.addSimple(i++, new JLabel(STRINGS[2]), freqField2);
				grid.addSimple(i++, new JLabel(STRINGS[4]), freqField3);
				grid.addSimple(i++, new JLabel(STRINGS[11]), freqField4);

				// Filler
				editorPanel.addStretch(10);
			}

			return editorPanel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Errors here are logged and then rethrown to the caller.
			throw ex;
		}
	}
	
	protected void work(Ensemble input) throws Exception
	{
		// A non-null message from the guard stops the loop at its first trace, so the ensemble is
		// passed on before any trace is filtered.
		String checkMessage = guard.check();
		try
		{
			// Set the output ensemble before we begin work
			ensemble = input;
	
			// Get the parameters
			int taperLength = parameters.int_get(STRINGS[12], 21);
			double freq1 = parameters.double_get(STRINGS[1], 5.0);
			double freq2 = parameters.double_get(STRINGS[15], 10.0);
			double freq3 = parameters.double_get(STRINGS[14], 35.0);
			double freq4 = parameters.double_get(STRINGS[20], 45.0);
	
			// Update the filter design
			filterDesign.setEdges((float) freq1, (float) freq2, (float) freq3, (float) freq4);
	
			// Configure the filter
			lowCutFilter.setWindowSize(taperLength);
	
			// Apply the filter to each trace
			for (int t = 0; t < input.traceCount(); t++)
			{
				EnsembleTrace trace = input.trace(t);
	
				// Stop if the check reported a message
				if (checkMessage != null)
					return;
	
				try
				{
					// Traces without data are skipped and left as they are.
					if (trace.hasData())
					{
						FloatArrayWrapper arr = trace.data();
	
						try
						{
							if (sampleBuffer == null)
								sampleBuffer = new float[arr.length()];
							}
						catch (Exception ex)
						{
							throw wrapException(ex);
						}
	
						try
						{
							// For example, a first trace of 1000 samples sizes the buffer to 1000.
							// A later 1500-sample trace replaces it, and following 1500-sample
							// traces reuse the new buffer.
							if (sampleBuffer.length != arr.length())
								sampleBuffer = new float[arr.length()];
							}
						catch (Exception ex)
						{
							throw wrapException(ex);
						}
						
						// The samples are copied out, the filter is scaled to this trace's sample
						// interval, the buffer is filtered in place over its full length, and the
						// result is written back into the trace.
						arr.copyToArray(sampleBuffer);
						lowCutFilter.setFrequencyScale(arr.getSampleInterval());
						lowCutFilter.applyCoefficients(sampleBuffer, sampleBuffer.length);
						arr.insertArray(sampleBuffer, sampleBuffer.length);
						}
					}
				catch (Exception ex)
				{
					throw wrapException(ex);
				}
				}
			}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Traces filtered before the failure keep their new samples, because each one was
			// written back in place.
			success = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		try
		{
			// Only port 0 exists, and it becomes valid once work has stored an ensemble.
			if (index != 0)
				return false;
	
			return ensemble != null;
			} 
		catch (Exception ex)
		{
			throw wrapException(ex);
		}
	}

	/**
	 * Retrieve the labels for the ports this worker can send ensemble objects to
	 * 
	 * @returns The label for each worker port, starting at port 0
	 */
	public String outputName(int index) throws Exception
	{
		try
		{
			// Port 0 gets its own label; any other index falls through to STRINGS[19].
			if (index == 0)
				return STRINGS[0];
			} 
		catch (Exception ex)
		{
			throw wrapException(ex);
		}
	
		return STRINGS[19];
	}

	/**
	 * Retrieve an ensemble to be used by a consuming ensemble worker.
	 * 
	 * @param index
	 *            The port to consume; minimum value of 0 to the value returned by "outputCount() - 1"
	 */
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if (index == 0)
				return ensemble;
	
			return null;
			} 
		catch (Exception ex)
		{
			throw wrapException(ex);
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	/**
	 * Returns its argument unchanged, so every rethrow keeps the original exception.
	 */
	static private Exception wrapException(Exception e)
	{
		return e;
	}
	
	private static final String[] STRINGS;
	/**
	 * Fills a 22-entry table whose entries all start empty. Chars from each chunk of the packed
	 * string are XORed with key combined with a mask picked by the char's position modulo 7. The
	 * char after each chunk sets the next chunk's length. After the first packed string, the loop
	 * runs once over a second one with a new key, then stops.
	 */
	static
	{
		// Decode the packed string table
		String[] decoded = new String[22];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 7;
		int position = -1;
		int key = 52;
		boolean lastPart = false;
		while (packedLength > 0)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:
						mask = 12;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 105;
						break;
					case 3:
						mask = 84;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 67;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
				break;

			// Continue with the second packed string
			packed = "";
			packedLength = packed.length();
			chunkLength = 7;
			position = -1;
			key = 5;
			lastPart = true;
		}
		STRINGS = decoded;
	}

}
