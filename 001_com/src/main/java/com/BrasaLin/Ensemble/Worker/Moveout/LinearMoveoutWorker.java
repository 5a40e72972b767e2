package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected boolean hasOutputs;

	protected Ensemble ensemble = null;
	protected float[] values = null;
	protected LinearLayoutWidget layout;
	protected SliderWidget slider;
	protected JCheckBox optionBox;
	protected JCheckBox secondOptionBox;
	protected JCheckBox thirdOptionBox;
	private static final String[] TEXT;

	// Encoded string table, decoded once when the class is loaded
	static
	{
		String[] table = new String[25];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0014';
		int position = -1;
		int key = 6;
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
					mask = 66;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 66;
					break;
				case 5:
					mask = 18;
					break;
				default:
					mask = 66;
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
			chunkLength = '\u0002';
			position = -1;
			key = 96;
			lastBlock = true;
		}
		TEXT = table;
	}
	
	/**
	 * Constructs LinearMoveoutWorker
	 */
	public LinearMoveoutWorker()
	{
		super();
	
		try
		{
			String[] text = TEXT;
			this.title = text[17];
			this.category = text[0];
			this.description = text[5];
			this.hasOutputs = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// Applies a linear moveout at the configured speed, in zero-mean form when that option is set.
	protected void work(Ensemble input) throws Exception
	{		
		int[] offsets = MoveoutStackWorker.getOffsets();
		try
		{
			ensemble = input;
			
			boolean useMinMax = parameters.bool_get(TEXT[21], false);
			boolean moveout = parameters.bool_get(TEXT[23], true);
			if (!moveout) {
				return;
			}
			
			double mps = parameters.double_get(TEXT[8], 0.0);
			boolean isZeroMean = parameters.bool_get(TEXT[2], false);
			if (Math.abs(mps) < 0.001) {
				success = false;
				errorMessage = TEXT[1];
				return;
			}
			
			boolean result = false;
			if (isZeroMean) {
				if (offsets == null)
					result = Tools_Ensemble.applyLinearMoveout_ZeroMean(input, mps, useMinMax);
				else {
					result = Tools_Ensemble.applyLinearMoveout(input, mps, useMinMax);
				}
				
			}
			else {
				result = Tools_Ensemble.applyLinearMoveout(input, mps, useMinMax);
			}
			
			
			if (!result) {
				success = false;
				errorMessage = TEXT[11];
			}
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			success = false;
			errorMessage = ex.getMessage();
		}
		
	}

	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			getParametersFromWidget();
			
			broadcast(this, TEXT[13]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (layout == null) {
				return;
			}
			if (slider == null) {
				return;
			}
			
			parameters.double_put(TEXT[17], slider.getDoubleValue());
			parameters.bool_put(TEXT[12], thirdOptionBox.isSelected());
			parameters.bool_put(TEXT[7], secondOptionBox.isSelected());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID()
	{
		return TEXT[19];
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
				return TEXT[6];
				
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}

		return TEXT[22];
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
				double defaultValue = parameters.double_get(TEXT[17], 2000.0);
				boolean defaultBool = parameters.bool_get(TEXT[12], false);
				boolean defaultAbs = parameters.bool_get(TEXT[7], false);
				
				slider = new SliderWidget(this, null, TEXT[18], 0, defaultValue, 100.0, 30000.0);
				slider.setRangeLocked(false);
				
				secondOptionBox = new JCheckBox(TEXT[24]);
				secondOptionBox.setSelected(defaultAbs);
				secondOptionBox.addActionListener(this);
				layout.addComponent(secondOptionBox, 0);
				
				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				layout.addComponent(slider, 0);
				
				layout.createGapLabel(20);
				layout.addComponent(new JLabel(TEXT[4]), 0);
				
				thirdOptionBox = new JCheckBox(TEXT[10]);
				thirdOptionBox.setSelected(defaultBool);
				thirdOptionBox.addActionListener(this);
				layout.addComponent(thirdOptionBox, 0);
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


	public JComponent buildAlternateWidget(boolean getUniqueId) throws Exception {
		try
		{
			if (layout == null) 
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				double defaultValue = parameters.double_get(TEXT[17], 2000.0);
				boolean defaultBool = parameters.bool_get(TEXT[12], false);
				boolean defaultAbs = parameters.bool_get(TEXT[7], false);
				
				slider = new SliderWidget(this, null, TEXT[16], 0, defaultValue, 100.0, 30000.0);
				slider.setRangeLocked(false);
				
				Tools_FontChanger.changeSizeOfFont(slider, -1,  null, true);
				optionBox= new JCheckBox(TEXT[3]);
				optionBox.setSelected(false);
				optionBox.addActionListener(this);
				
				secondOptionBox = new JCheckBox(TEXT[20]);
				secondOptionBox.setSelected(defaultAbs);
				secondOptionBox.addActionListener(this);
				layout.addComponent(optionBox, 0);
				layout.addComponent(secondOptionBox, 0);
				
				layout.addComponent(slider, 0);

				layout.addComponent(new JLabel(TEXT[15]), 0);
				
				thirdOptionBox = new JCheckBox(TEXT[9]);
				thirdOptionBox.setSelected(defaultBool);
				thirdOptionBox.addActionListener(this);
				layout.addComponent(thirdOptionBox, 0);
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

	@Override
	public void actionPerformed(ActionEvent e) {
		try
		{
			
			if (e.getSource() == secondOptionBox)
			{
				getParametersFromWidget();
				broadcast(this, TEXT[14]);
			}
			if (e.getSource() == thirdOptionBox)
			{
				getParametersFromWidget();
				broadcast(this, TEXT[14]);
			}
			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	
}
