package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FileListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public class SegyImportWorker extends EnsembleWorker_Base implements IParameterWidgetListener,
		ActionListener, ItemListener, GenericObjectListener.Listener
{
	protected Ensemble outputEnsemble = null;
	protected float[] samples = null;

	protected ArrayList<String> segyFileNames;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected long totalTraceCount = 0;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

	protected int traceIndex = 0;
	protected int fileIndex = 0;
	protected long tracesDone = 0;
	protected long[] ensembleIndices = new long[1000];

	protected Ensemble ensemble = new Ensemble();
	public boolean loaded = false;

	protected LinearLayoutWidget editorPanel;
	protected FileChooserWidget pathWidget;
	protected FileListPanel fileListWidget;

	private static final String[] STRINGS;

	// Decodes the packed string table; each block uses its own XOR key
	static
	{
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0014';
		int offset = -1;
		int key = 67;
		boolean lastBlock = false;
		while (packedLength > 0)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 50;
						break;
					case 1:
						mask = 110;
						break;
					case 2:
						mask = 117;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 61;
						break;
					default:
						mask = 106;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			offset += partLength;
			if (offset < packedLength)
			{
				partLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock)
				break;

			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = '\u000e';
			offset = -1;
			key = 5;
		}
		STRINGS = decoded;
	}

	public SegyImportWorker()
	{
		super();
		try
		{
			name = STRINGS[10];
			group = STRINGS[0];
			description = STRINGS[4];
			hidden = false;
			enabled = false;
			visible = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return STRINGS[2];
	}

	public void addFileName(String name)
	{
		try
		{
			ArrayList<String> list = parameters.stringList_get(STRINGS[12]);
			list.add(name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setStringParam(String string)
	{
		try
		{
			parameters.string_put(STRINGS[11], string);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean prepareSource()
	{
		try
		{
			if (parameters.string_exists(STRINGS[8]))
			{
				String fileName = parameters.string_get(STRINGS[8], "");

				try
				{
					if (Tools_FileSystem.exists_file(fileName))
						segyDictionary.setOpenFileName(fileName);
				}
				catch (Exception x)
				{
					throw x;
				}
			}

			segyFileNames = parameters.stringList_get(STRINGS[12]);
			for (String fileName : segyFileNames)
			{
				Segy segyFile = new Segy();
				segyFile.setFileName(fileName);
				if (segyFile.isFileOK() && segyFile.traceCount() > 0)
				{
					totalTraceCount += segyFile.traceCount();
					segyFiles.add(segyFile);
					segyFile.setSegyDictionary(segyDictionary);
				}
			}

			fileIndex = 0;
			traceIndex = 0;
			tracesDone = 0;

			return totalTraceCount > 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	@Override
	public boolean hasMoreEnsembles()
	{
		try
		{
			ensemble.clearTraces(false);

			if (totalTraceCount < 1)
				return false;

			if (fileIndex >= segyFiles.size())
				return false;

			Segy segyFile = segyFiles.get(fileIndex);
			while (traceIndex >= segyFile.traceCount())
			{
				fileIndex++;
				if (fileIndex >= segyFiles.size())
					return false;

				segyFile = segyFiles.get(fileIndex);
				traceIndex = 0;
			}

			// Record the current file name
			context.variables.clear();
			context.variables.put(STRINGS[9], segyFile.fileName());

			for (int i = 0; i < ensembleIndices.length; i++)
				ensembleIndices[i] = i + traceIndex;

			segyFile.populateEnsemble(ensemble, ensembleIndices, ensembleIndices.length, true, true);
			tracesDone += ensemble.traceCount();
			traceIndex += ensembleIndices.length;
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	@Override
	public double percentDone()
	{
		if (totalTraceCount > 0)
			return (100d * tracesDone) / (double) totalTraceCount;
		return 0;
	}

	@Override
	public Ensemble nextEnsemble()
	{
		return ensemble;
	}

	public void handleParameterWidgetChanged(Object source)
	{
	}

	public void handleGenericObjectListener(Object item, Object source)
	{
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (editorPanel == null)
				return;

			parameters.stringList_put(STRINGS[6], fileListWidget.getListeners());
			parameters.string_put(STRINGS[8], pathWidget.getPath());

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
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
			if (editorPanel == null)
			{
				editorPanel = LinearLayoutWidget.vert(3, null);
				pathWidget = new FileChooserWidget(false, 3, STRINGS[3],
						this);
				editorPanel.addComponent(pathWidget, 0);
				fileListWidget = new FileListPanel(STRINGS[7]);
				editorPanel.addComponent(fileListWidget, 10);

				ArrayList<String> pathList = parameters.stringList_get(STRINGS[12]);
				fileListWidget.setPath(pathList, false);

				String pathString = parameters.string_get(STRINGS[8], "");
				pathWidget.setPath(pathString);
			}
			return editorPanel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			getParametersFromWidget();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			getParametersFromWidget();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	protected void work(Ensemble inputEnsemble) throws Exception
	{
		try
		{
			outputEnsemble = inputEnsemble;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			succeeded = false;
			errorMessage = e.getMessage();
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
			if (index != 0)
				return false;
			return (outputEnsemble != null);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public String outputName(int index) throws Exception
	{
		try
		{
			if (index == 0)
				return STRINGS[1];
		}
		catch (Exception e)
		{
			throw e;
		}

		return STRINGS[5];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if (index == 0)
				return outputEnsemble;
		}
		catch (Exception e)
		{
			throw e;
		}

		return null;
	}

}
