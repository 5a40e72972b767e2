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
import java.util.Iterator;

import javax.swing.JComponent;

public class SegyImportWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	protected boolean hasInputPort;

	protected Ensemble outputEnsemble = null;
	protected float[] buffer = null;
	
	protected ArrayList<String> fileNames;
	protected ArrayList<Segy> segys = new ArrayList<Segy>();
	protected long totalTraces = 0;
	protected Segy_Dictionary dictionary = new Segy_Dictionary();
	protected int traceIndex, segyIndex = 0;
	protected long tracesDone = 0;
	protected long[] traceNumbers = new long[1000];
	protected Ensemble ensemble = new Ensemble();

	public boolean ready = false;
	protected LinearLayoutWidget editorLayout;
	protected FileChooserWidget fileWidget;
	protected FileListPanel listWidget;
	private static final String[] strings;

	// decodes the string table
	static
	{
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char partLength = '\u0007';
		int position = -1;
		outer: while(dataLength > 0)
		{
			int key = 96;
			position++;
			String part = data.substring(position, position + partLength);
			int mode = -1;
			while(true)
			{
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while(true)
				{
					if(charCount <= index)
					{
						String value = new String(chars).intern();
						switch(mode)
						{
							case 0:
								decoded[count++] = value;
								if((position += partLength) < dataLength)
								{
									partLength = data.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if((position += partLength) < dataLength)
								{
									partLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								partLength = '\u0004';
								position = -1;
								break;
						}
						key = 14;
						position++;
						part = data.substring(position, position + partLength);
						mode = 0;
						break;
					}
					int mask;
					switch(index % 7)
					{
						case 0: mask = 121; break;
						case 1: mask = 43; break;
						case 2: mask = 124; break;
						case 3: mask = 100; break;
						case 4: mask = 106; break;
						case 5: mask = 27; break;
						default: mask = 109; break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		strings = decoded;
	}

	public SegyImportWorker()
	{
		try
		{
			title = strings[11];
			category = strings[1];
			description = strings[2];
			processingWorker = false; hasInputPort = false; isSource = true;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public String uniqueID() { return strings[3]; }
	
	public void addFileName(String fileName)
	{ 
		try
		{
			ArrayList<String> fileNames = parameters.stringList_get(strings[10]);
			fileNames.add(fileName); 
		}
		catch(Exception e) { ExceptionMonitor.add(e); }		
	}

	public void setFileNameParameter(String fileName)
	{
		try
		{
			parameters.string_put(strings[7], fileName);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	///////////////////// Source Methods /////////////////////////

	public boolean prepareSource()
	{
		String hookMessage = ImportContext.getLastPath();
		try
		{
			// initialize
			segys.clear(); totalTraces = 0;
			if(parameters.string_exists(strings[7]))
			{
				String openFileName = parameters.string_get(strings[7],"");
				try { if(Tools_FileSystem.exists_file(openFileName)) dictionary.setOpenFileName(openFileName); } catch(Exception e) { throw unwrapException(e); }
			}
			
			fileNames = parameters.stringList_get(strings[10]);
			Iterator<String> iterator = fileNames.iterator();
			while(iterator.hasNext())
			{
				String fileName = iterator.next();
				Segy segy = new Segy();
				
				try
				{
					// attempt to open file
					segy.setFileName(fileName);
					boolean rc = segy.isFileOK();
					if(hookMessage != null) return rc;
					
					// add to list
					if((rc) && (segy.traceCount() > 0))
					{
						totalTraces += segy.traceCount();
						segys.add(segy);
						segy.setSegyDictionary(dictionary);
					}
				} catch(Exception e) { throw unwrapException(e); }
				
				if(hookMessage != null) break;
			}

			// initialize other variables
			segyIndex = 0;
			traceIndex = 0;
			tracesDone = 0;		
			return (totalTraces > 0);
		} catch(Exception e) { ExceptionMonitor.add(e); return false; }
	}
	
	public boolean hasMoreEnsembles()
	{
		String hookMessage = ImportContext.getLastPath();
		try
		{
			// make sure counts are okay
			ensemble.clearTraces(false);
			if(totalTraces < 1) return false;
			
			// get the segy
			if(segyIndex >= segys.size()) return false;
			Segy segy = segys.get(segyIndex);
			
			// double check segy
			try
			{
				int t;
				while(true)
				{
					if(traceIndex >= segy.traceCount())
					{
						// if you made it this far, you are at the end of trace index, so move to next segy
						segyIndex++;
						t = segyIndex;
						if(hookMessage != null) break;
						if(segyIndex >= segys.size()) return false;
						segy = segys.get(segyIndex);
						traceIndex = 0;
						if(hookMessage == null) continue;
					}
			
					// set the event
					sharedData.clear();
					sharedData.put(strings[12], segy.fileName());
					t = 0;
					break;
				}

				// fill in trace numbers
				while(t < traceNumbers.length)
				{
					traceNumbers[t] = t + traceIndex;
					t++;
					if(hookMessage != null) return true;
				}
			} catch(Exception e) { throw unwrapException(e); }
				
			// import data
			segy.populateEnsemble(ensemble, traceNumbers, traceNumbers.length, true, true);
			tracesDone = tracesDone + ensemble.traceCount();
			traceIndex = traceIndex + traceNumbers.length;
			return true;
		} catch(Exception e) { ExceptionMonitor.add(e); return false; }
	}
	
	public double percentDone()
	{ if(totalTraces > 0) return 100.0 * tracesDone / totalTraces; else return 0; }
	
	public Ensemble nextEnsemble()
	{ return ensemble; }
	
	/////////////////////// SourceEditor Widget Methods /////////////////////////////
	

	public void handleParameterWidgetChanged(Object source) {}
	public void handleGenericObjectListener(Object source, Object data)  {}
	
	public void getParametersFromWidget()
	{
		try
		{
			if(editorLayout == null) return;
			parameters.stringList_put(strings[10], listWidget.getFileNames());
			parameters.string_put(strings[7], fileWidget.getPath());
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public boolean hasEditorWidget() { return true; }

	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorLayout == null)
			{
				editorLayout = LinearLayoutWidget.vert(3,null);
				fileWidget = new FileChooserWidget(false,3,strings[4],this);
				editorLayout.addComponent(fileWidget,0);
				listWidget = new FileListPanel(strings[5]);
				editorLayout.addComponent(listWidget,10);			

				ArrayList<String> fileNames = parameters.stringList_get(strings[8]);
				listWidget.setFileNames(fileNames, false);
				String currentPath = parameters.string_get(strings[9],"");
				fileWidget.setPath(currentPath);
			}

			return editorLayout;		
		} catch(Exception e) { ExceptionMonitor.add(e); throw e; }
	}

	public void itemStateChanged(ItemEvent source)
	{
		try
		{
			getParametersFromWidget();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void actionPerformed(ActionEvent source)
	{
		try
		{
			getParametersFromWidget();
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	/////////////////////// API Methods ////////////////////////////

	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			outputEnsemble = ensemble;
		}
		catch(Exception e) { ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); }
	}

	public int outputCount() { return 1; }

	public boolean outputValid(int worker) throws Exception
	{
		try 
		{
			if(worker != 0) return false;
			else return(outputEnsemble != null);
		}
		catch (Exception e) { throw unwrapException(e); }
	}

	public Ensemble output(int worker) throws Exception
	{
		try 
		{
			if(worker == 0) return outputEnsemble;
			else return null;
		}
		catch (Exception e) { throw unwrapException(e); }
	}
	
	public void reloadEditorWidgetFromParams() {}

	public String outputName(int worker) throws Exception
	{
		try 
		{
			if(worker == 0) return strings[0];
			else return strings[6];
		}
		catch (Exception e) { throw unwrapException(e); }
	}
	
	private static Exception unwrapException(Exception wrapped) { return wrapped; }
}
