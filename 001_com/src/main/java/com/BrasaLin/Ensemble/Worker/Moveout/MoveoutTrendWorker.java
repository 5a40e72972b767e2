package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

// Passes each ensemble to the moveout trend of the refraction context.
public class MoveoutTrendWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
	protected boolean hasMultipleOutputs;
	protected boolean hasOutputs;

	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layout;
	protected JCheckBox toggleBox;
	protected float[] values = null;
	protected SliderWidget slider;
	private static final String[] TEXT;

	// Encoded string table, decoded once when the class is loaded
	static
	{
		String[] table = new String[10];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 79;
		boolean lastBlock = false;
		while (dataLength > 0)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 30;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 15;
					break;
				case 5:
					mask = 40;
					break;
				default:
					mask = 107;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0007';
			position = -1;
			key = 50;
			lastBlock = true;
		}
		TEXT = table;
	}

	/**
	 * Constructs MoveoutTrendWorker
	 */
	public MoveoutTrendWorker()
	{
		super();
	
		try
		{
			String[] text = TEXT;
			this.title = text[0];
			this.category = text[4];
			this.description = text[8];
			this.hasOutputs = true;
			this.hasMultipleOutputs = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void work(Ensemble input) throws Exception
	{		
		int[] offsets = MoveoutStackWorker.getOffsets();
		
		try
		{
			ensemble = input;
			
			parameters.bool_get(TEXT[2], false);
			
			RefractionContext.getInstance().getMoveoutTrend().apply(ensemble, true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			success = false;
			errorMessage = ex.getMessage();
		}
		
		if (offsets != null) {
			int currentPage = RefractionContext.getCurrentPage();
			RefractionContext.setCurrentPage(currentPage+1);
		}
		
	}

	public void handleParameterWidgetChanged(Object source)
	{
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (layout == null) {
				return;
			}
			if (toggleBox != null) {
				boolean checked = toggleBox.isSelected();
				parameters.bool_put(TEXT[9], checked);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID()
	{
		return TEXT[6];
	}

	public boolean outputValid(int index) throws Exception
	{
		try
		{
			if (index < 0 || index >= outputCount()) {
				return false;
			}
			
			switch(index) {
			case 0:
				return ensemble != null;
				
			}
			return false;
			
			
		} 
		catch (Exception ex)
		{
			throw ex;
		}
		
	}

	public String outputName(int index) throws Exception
	{
		try
		{
			switch(index) {
			case 0:
				return TEXT[5];
				
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}

		return TEXT[1];
	}

	public int outputCount()
	{
		return 1;
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			switch(index) {
			case 0:
				return ensemble;
				
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}

		return null;
	}

	public void reloadEditorWidgetFromParams()
	{
		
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
			if (layout == null) 
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				layout.addStretch(10);
			}
			
			return layout;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}


	public void handleMessenger(Messenger.Message message, Object from, Object to)
	{
		try
		{
			if (message == Messenger.Message.MoveoutTrendModified)
			{
				broadcast(this, TEXT[3]);
			}
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try
		{
			
			if (e.getSource() == toggleBox)
			{
				
				getParametersFromWidget();
				broadcast(this, TEXT[7]);
			}
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	
}
