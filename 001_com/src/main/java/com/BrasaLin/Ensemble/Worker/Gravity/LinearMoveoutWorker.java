package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
	private static String lastPath;
	static 
	{
		lastPath = null;
	}	
	
	protected Ensemble inputEnsemble = null;
	protected float[] buffer = null;
	protected LinearLayoutWidget layout;
	protected SliderWidget slider;
	private static final String[] strings;

	// decodes the string table
	static
	{
		String[] decoded = new String[20];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char partLength = '5';
		int position = -1;
		outer: while(dataLength > 0)
		{
			int key = 14;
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
								dataLength = ""
										.length();
								partLength = '\u0006';
								position = -1;
								break;
						}
						key = 66;
						position++;
						part = data.substring(position, position + partLength);
						mode = 0;
						break;
					}
					int mask;
					switch(index % 7)
					{
						case 0: mask = 110; break;
						case 1: mask = 75; break;
						case 2: mask = 75; break;
						case 3: mask = 36; break;
						case 4: mask = 6; break;
						case 5: mask = 55; break;
						default: mask = 19; break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		strings = decoded;
	}

	public LinearMoveoutWorker()
	{
		try
		{
			title = strings[7];
			category = strings[19];
			description = strings[16];
			processingWorker = true;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public String uniqueID() { return strings[8]; }
	
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			getParametersFromWidget();
			
			broadcast(this, strings[2]);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void getParametersFromWidget()
	{
		try
		{		
			if(layout == null) return;
			
			parameters.double_put(strings[10],slider.getDoubleValue());
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	public boolean hasEditorWidget() { return true; }
	
	public JComponent editorWidget() throws Exception
	{
		JComponent c = null;
		LinearMoveoutWorker.getLastPath();
		
		try
		{
			if(layout == null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				double currentVel = parameters.double_get(strings[3], 2000.0);
				slider = new SliderWidget(this, null, strings[9], 0, currentVel, 200.0, 12000.0);
				slider.setRangeLocked(false);
				
				String description = strings[18];
				description += strings[4];
				description += strings[12];
				description += strings[5];
				description += strings[13];
				description += strings[0];
				description += strings[1];
				description += strings[6];
										
				layout.addComponent(slider,0);
				layout.createGapLabel(20);
				layout.addComponent(new JLabel(description),10);
					          
				Tools_FontChanger.changeSizeOfFont(layout,-1,null, true);
			}
			c = layout;
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }
		
		if(RefractionContext.getUsageCount() == 0) LinearMoveoutWorker.setLastPath("");
		return c;
	}
	
	protected void work(Ensemble ensemble) throws Exception
	{
		String originalLastPath = LinearMoveoutWorker.getLastPath();
		
		try { inputEnsemble = ensemble;
			// gather parameters
			double vel = parameters.double_get(strings[10], 0.0);
			
			if(Math.abs(vel) < 0.001) 
			{
				success = false;
				errorMessage = strings[15];
				return;
			}
			
			// apply linear moveout
			boolean ok;
			ok = Tools_Ensemble.applyLinearMoveout(ensemble, vel);
				
			if((ok == false)) { success = false; errorMessage = strings[17]; }
			
		}
		catch(Exception e) { ExceptionMonitor.add(e); success = false; errorMessage = e.getMessage(); }
		
		if(originalLastPath != null)
		{
			int dbValue = RefractionContext.getUsageCount();
			dbValue++;
			RefractionContext.setUsageCount(dbValue);
		}
	}
	
	// ----------- API methods ----------------

	public void reloadEditorWidgetFromParams() 
	{
	}

	// ------------ Interface Methods ---------------------

	public int outputCount() { return 1; }

	public boolean outputValid(int worker) throws Exception
	{
		try 
		{
			if(worker != 0) return false;
			else return(inputEnsemble != null);
		}
		catch (Exception e) { throw unwrapException(e); }
	}

	public Ensemble output(int worker) throws Exception
	{
		try 
		{
			if(worker == 0) return inputEnsemble;
			else return null;
		}
		catch (Exception e) { throw unwrapException(e); }
	}
	
	public String outputName(int worker) throws Exception
	{
		try 
		{
			if(worker == 0) return strings[14];
			else return strings[11];
		}
		catch (Exception e) { throw unwrapException(e); }
	}
	
	public static void setLastPath(String p) { lastPath = p; }
	public static String getLastPath() { return lastPath; }
	
	private static Exception unwrapException(Exception wrapped) { return wrapped; }
}
