/*
 * Passes each incoming ensemble on unchanged at output port 0 and, inside a processing sequence,
 * appends it to an export file through a Segy_Exporter. editorWidget builds the settings panel
 * once and fills it from the stored parameters, and getParametersFromWidget writes the edited
 * values back. On the first processing call, work creates the exporter from those parameters and
 * prepares the file. Every later call appends to that same exporter, so settings edited after the
 * first export do not reach it. Labels and parameter keys come from the STRINGS table built in the
 * static initializer.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener
{
	/**
	 * The guard is checked at the start of work and reported on at its end when
	 * RefractionContext.state() is 0.
	 */
	protected com.BrasaLin.Ensemble.Worker.WorkerGuard guard = new com.BrasaLin.Ensemble.Worker.WorkerGuard();

	protected boolean modifiesData;
	protected boolean previewEnabled;

	/**
	 * Holds the last ensemble given to work, which output and outputValid hand on; it stays null
	 * until the first call.
	 */
	protected Ensemble ensemble = null;
	
	/**
	 * Built lazily by editorWidget; while it is null, getParametersFromWidget leaves the stored
	 * parameters as they are.
	 */
	protected LinearLayoutWidget exportWidget = null;
	protected FileChooserWidget outputFileWidget;
	protected FileChooserWidget headerFileWidget;
	protected JTextField traceCountField;
	protected JTextField sampleIntervalField;

	/**
	 * Created on the first processing call to work and kept afterwards, so the file is prepared
	 * once and each later ensemble is appended to it.
	 */
	protected Segy_Exporter exporter = null;
	
	public SegyExportWorker()
	{
		try
		{
			name = STRINGS[5];
			category = STRINGS[16];
			description = STRINGS[0];
			// Both flags are false because the worker only reads the ensemble and passes it
			// through.
			previewEnabled = false;
			modifiesData = false;
		}
		catch (Exception ex)
		{
			// Constructor failures are only logged, which leaves any field not yet assigned at its
			// default.
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object source, Object arg)
	{
	}

	@Override
	public String uniqueID()
	{
		return STRINGS[17];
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
			// The panel is built and filled only on the first call; later calls return the same
			// instance without reloading parameters.
			if (exportWidget == null)
			{
				// Create the overall linear panel
				exportWidget = LinearLayoutWidget.vert(3, null);
				
				// Create the embedded file chooser widget
				outputFileWidget = new FileChooserWidget(false, 3, STRINGS[3], this);
				headerFileWidget = new FileChooserWidget(false, 3, STRINGS[15], this);
				headerFileWidget.openFiles = false;
				
				// Add the file choosers
				exportWidget.addComponent(outputFileWidget, 0);
				exportWidget.addComponent(headerFileWidget, 0);
				
				// Layout the parameters
				GridLayoutWidget grid = new GridLayoutWidget(3, null);
				
				int i = 0;
				traceCountField = new JTextField();
				sampleIntervalField = new JTextField();
				grid.addSimple(i++, new JLabel(STRINGS[6]), traceCountField);
				grid.addSimple(i++, new JLabel(STRINGS[10]), sampleIntervalField);
				
				// Add the parameter grid
				exportWidget.addComponent(grid, 0);
				
				// Fill the remaining space below the parameters
				exportWidget.addStretch(10);
				
				// Initialize the widget contents
				String outputFile = parameters.string_get(STRINGS[4], "");
				String headerFile = parameters.string_get(STRINGS[11], "");
				int traceCount = parameters.int_get(STRINGS[8], 500);
				double sampleInterval = parameters.double_get(STRINGS[14], 4.0);
				// The stored interval is clamped to 1..10 before display, so 0.5 shows as 1.0 and
				// 12 shows as 10.0.
				sampleInterval = Math.max(sampleInterval, 1);
				sampleInterval = Math.min(sampleInterval, 10);

				sampleIntervalField.setText(Double.toString(sampleInterval));
				outputFileWidget.setPath(outputFile);
				headerFileWidget.setPath(headerFile);
				traceCountField.setText(Integer.toString(traceCount));
			}

			return exportWidget;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// On failure the error is logged and null is returned instead of being thrown.
			return null;
		}
	}

	// EnsembleWorker_Base members

	/// Retrieve edited parameters from the widget
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (exportWidget == null)
				return;
			
			parameters.string_put(STRINGS[13], outputFileWidget.getPath());
			parameters.string_put(STRINGS[2], headerFileWidget.getPath());
			// The values read back are passed wider limits than the display clamp above: the trace
			// count gets 0 to 2000 and the interval gets 0.25 to 10.
			int traceCount = Tools_Widget.extractInteger(traceCountField, 100, 0, 2000);
			parameters.int_put(STRINGS[1], traceCount);
			double sampleInterval = Tools_Widget.extractDouble(sampleIntervalField, 4, 0.25, 10);
			parameters.double_put(STRINGS[9], sampleInterval);
			} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void work(Ensemble ensemble) throws Exception
	{
		guard.check();
		try
		{
			// Set the output ensemble...
			this.ensemble = ensemble;
			// Outside a processing sequence the ensemble is still recorded for output, but nothing
			// is exported. The method also returns here, before the guard report below.
			if (this.sequence.type != EnsembleWorker_Sequence.SequenceType.Processing)
				return;
	
			if (exporter == null)
			{
				// Update the parameters from the widget
				getParametersFromWidget();
	
				// Prepare the exporter
				exporter = new Segy_Exporter();
				String outputFile = parameters.string_get(STRINGS[13], "");
				exporter.dictionary = new Segy_Dictionary();
				exporter.dictionary.setOpenFileName(outputFile);
				exporter.headerFile = parameters.string_get(STRINGS[2], "");
				exporter.traceCount = parameters.int_get(STRINGS[1], 500);
				exporter.sampleInterval = (float) parameters.double_get(STRINGS[9], 4.0);
				// prepareFile runs once, before the first appendEnsemble.
				exporter.prepareFile();
				}
			
			// Export the ensemble
			exporter.appendEnsemble(ensemble);
			} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Export failures are recorded in success and errorMessage instead of propagating, so
			// the ensemble still reaches output.
			this.success = false;
			this.errorMessage = ex.getMessage();
		}
			
		try
		{
			// This report runs after the export step. Unlike export errors, an exception raised
			// here is rethrown.
			if(RefractionContext.state() == 0)
				guard.report("");
		}
		catch (Exception ex)
		{
			throw wrapException(ex);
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
	
			return this.ensemble != null;
			} 
		catch (Exception ex)
		{
			throw wrapException(ex);
		}
	}

	/**
	 * Retrieve the labels for the ports this worker can send ensemble objects
	 * to
	 * 
	 * @returns The label for each worker port, starting at port 0
	 */
	public String outputName(int index) throws Exception
	{
		try
		{
			// Port 0 gets its own label; any other index falls through to STRINGS[7].
			if (index == 0)
				return STRINGS[12];
			} 
		catch (Exception ex)
		{
			throw wrapException(ex);
		}

		return STRINGS[7];
		}

	/**
	 * Retrieve an ensemble to be used by a consuming ensemble worker.
	 * 
	 * @param index
	 *            The port to consume; minimum value of 0 to the value returned
	 *            by "outputCount() - 1"
	 */
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if (index == 0)
				return this.ensemble;
	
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
	 * Returns its argument unchanged, so every rethrow keeps the original exception type and
	 * message.
	 */
	private static Exception wrapException(Exception ex)
	{
		return ex;
	}
	
	private static final String[] STRINGS;
	/**
	 * Fills an 18-entry table whose entries all start empty. Each chunk of the packed string has
	 * every char XORed with key combined with a mask chosen by the char's position modulo 7, and
	 * the result is stored in order. The char after each chunk gives the next chunk's length. When
	 * the first packed string is used up, the loop switches once to a second one with its own key
	 * and chunk length, then stops.
	 */
	static
	{
		// Decode the packed string table
		String[] decoded = new String[18];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 6;
		// position starts at -1 because each pass first steps one char forward, past the length
		// char or, on the first pass, onto index 0.
		int position = -1;
		int key = 2;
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
						mask = 98;
						break;
					case 1:
						mask = 64;
						break;
					case 2:
						mask = 44;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 73;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 74;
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
			chunkLength = 40;
			position = -1;
			key = 101;
			lastPart = true;
		}
		STRINGS = decoded;
	}

}
