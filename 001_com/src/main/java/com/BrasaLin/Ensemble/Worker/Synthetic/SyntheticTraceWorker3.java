package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Calculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker3 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
	protected boolean multiInput;
	protected boolean needsInput;
	protected boolean producesOutput;

	protected Ensemble							ensemble =			null;
	protected LinearLayoutWidget				editorPanel =		null;	

	protected RadioGroupWidget					modeSelector;
	protected JTextField						cutoffLowMode1;
	protected JTextField						cutoffHighMode1;
	protected JTextField						cutoffLowMode2;
	protected JTextField						cutoffHighMode2;
	protected JTextField						taperAngleField;
	protected JTextField						offsetField;

	protected JTextField						cutoffMode0;

	protected ComboStringListWrapper			primarySelector;
	protected ComboStringListWrapper			secondarySelector;

	protected JTextField						velocityField;
	protected JTextField						gainField;


	protected Range_Double						primaryRange =		null;
	protected Range_Double						secondaryRange =	null;

	protected Calculator						calculator = 		new Calculator();
	
	public SyntheticTraceWorker3()
	{
		try
		{
	     	name = strings[7];
	     	category = strings[29];
	     	description = strings[4];
			producesOutput = true;
			needsInput = false;
			multiInput = false;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public String uniqueID() { return strings[55]; }
	public void handleMessenger(Messenger.Message messageCode, Object objSource, Object objArg)
	{
		try
		{
			if (messageCode == Messenger.Message.ColumnsModified || messageCode == Messenger.Message.ProjectVersionChanged)
				reloadComboLists();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public void handleGenericObjectListener(Object objSource, Object objArg)
	{
		try
		{
			storeParameters(true);

			String primaryColumn = primarySelector.getSelectedString();
			String secondaryColumn = secondarySelector.getSelectedString();

			int mode = modeSelector.getSelectedIndex();

			cutoffLowMode1.setEnabled(mode == 1);
			cutoffHighMode1.setEnabled(mode == 1);
			cutoffHighMode2.setEnabled(mode == 2);
			cutoffLowMode2.setEnabled(mode == 2);
			taperAngleField.setEnabled(mode == 1 || mode == 2);
			cutoffMode0.setEnabled(mode == 0);

			parameters.string_put(strings[12], primaryColumn);
			parameters.string_put(strings[5], secondaryColumn);

			broadcast(this, strings[23]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	protected void reloadComboLists() 
	{
		try
		{
			RefractionContext.forceCalculatorConstructor();

			if (editorPanel == null)
				return;

			ArrayList<String> colStringArray = AppType.isRefraction() ? RefractionUtil.getFilteredColumns(strings[45]) : new ArrayList<String>();
	
			Collections.sort(colStringArray);
		
			primarySelector.setStringArray(colStringArray);

			colStringArray = RefractionUtil.getAllColumns();

			secondarySelector.setStringArray(colStringArray);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public void actionPerformed(ActionEvent actionEvent) 
	{
		try
		{
			storeParameters(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			storeParameters(false);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	public void storeParameters(boolean broadcast)
	{
		try
		{
			if (editorPanel == null)
				return;
	
			String primaryColumn = primarySelector.getSelectedString();
			String secondaryColumn = secondarySelector.getSelectedString();

			parameters.int_put(strings[31], modeSelector.getSelectedIndex());
			parameters.string_put(strings[12], primaryColumn);
			parameters.string_put(strings[5], secondaryColumn);

			parameters.double_put(strings[25], Tools_Widget.extractDouble(cutoffLowMode2, 500.0, 200.0, 1000.0));
			parameters.double_put(strings[36], Tools_Widget.extractDouble(cutoffHighMode2, 500.0, 200.0, 3000.0));
			parameters.double_put(strings[35], Tools_Widget.extractDouble(cutoffLowMode1, 500.0, 200.0, 1000.0));
			parameters.double_put(strings[56], Tools_Widget.extractDouble(cutoffHighMode1, 500.0, 200.0, 3000.0));
			parameters.double_put(strings[20], Tools_Widget.extractDouble(taperAngleField, 50.0, 5.0, 90.0));

			parameters.double_put(strings[40], Tools_Widget.extractDouble(cutoffMode0, 500.0, 200.0, 1000.0));

			parameters.double_put(strings[62], Tools_Widget.extractDouble(offsetField, 1000.0, 1000.0, 3000.0));

	        parameters.double_put(strings[37], Tools_Widget.extractDouble(velocityField, 5000.0, 1000.0, 30000.0));
			parameters.double_put(strings[46], Tools_Widget.extractDouble(gainField, 10.0, 0.0, 100.0));

			if (broadcast)
				broadcast(this, strings[9]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	 
	@Override
	public boolean hasEditorWidget() { return true; }
	@Override
	public JComponent editorWidget() throws Exception 
	{
		try
		{
			if (editorPanel == null)
			{
				editorPanel = LinearLayoutWidget.vert(3, null);

				double d1 = parameters.double_get(strings[62], 1000.0);

				offsetField = new JTextField(Double.toString(d1));
				offsetField.addActionListener(this);

				editorPanel.addHorzPair(new JLabel(strings[18]), 0, offsetField, 10);

				int mode = parameters.int_get(strings[31], 0);

				modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, strings[58], strings[16], strings[2], strings[27]);
				modeSelector.selectIndex(mode);

				editorPanel.addComponent(modeSelector, 0);
				modeSelector.getListeners().addListener(this);

				mode = modeSelector.getSelectedIndex();

				GridLayoutWidget gridPanel = editorPanel.createGridLayoutWidget(0, 0);
		
				int row = 0;
 
				d1 = parameters.double_get(strings[35], 500.0);

				cutoffLowMode1 = new JTextField(Double.toString(d1));
				cutoffLowMode1.addActionListener(this);
				cutoffLowMode1.setEnabled(mode == 1);

				d1 = parameters.double_get(strings[56], 500.0);

				cutoffHighMode1 = new JTextField(Double.toString(d1));
				cutoffHighMode1.addActionListener(this);
				cutoffHighMode1.setEnabled(mode == 1);
 
				d1 = parameters.double_get(strings[36], 500.0);

				cutoffHighMode2 = new JTextField(Double.toString(d1));
				cutoffHighMode2.addActionListener(this);
				cutoffHighMode2.setEnabled(mode == 2);

				d1 = parameters.double_get(strings[25], 500.0);

				cutoffLowMode2 = new JTextField(Double.toString(d1));
				cutoffLowMode2.addActionListener(this);
				cutoffLowMode2.setEnabled(mode == 2);

				d1 = parameters.double_get(strings[20], 50.0);

				taperAngleField = new JTextField(Double.toString(d1));
				taperAngleField.addActionListener(this);
				taperAngleField.setEnabled(mode == 1 || mode == 2);

				gridPanel.addSimple(row++, new JLabel(strings[10]), cutoffLowMode1);
				gridPanel.addSimple(row++, new JLabel(strings[50]), cutoffHighMode1);

				gridPanel.addSimple(row++, new JLabel(strings[19]), cutoffHighMode2);
				gridPanel.addSimple(row++, new JLabel(strings[24]), cutoffLowMode2);

				gridPanel.addSimple(row++, new JLabel(strings[6]), taperAngleField);
				
				d1 = parameters.double_get(strings[40], 500.0);

				cutoffMode0 = new JTextField(Double.toString(d1));
				cutoffMode0.addActionListener(this);
				cutoffMode0.setEnabled(mode == 0);

				gridPanel.addSimple(row++, new JLabel(strings[26]), cutoffMode0);
 
				String primaryColumn = parameters.string_get(strings[12], strings[14]);
				String secondaryColumn = parameters.string_get(strings[5], strings[14]);
	
				primarySelector = new ComboStringListWrapper();
	    		primarySelector.listener().addListener(this);	
				primarySelector.setPreferredSelected(primaryColumn);
	
				secondarySelector = new ComboStringListWrapper();
	    		secondarySelector.listener().addListener(this);	
				secondarySelector.setPreferredSelected(secondaryColumn);

				gridPanel.addSimple(row++, new JLabel(strings[42]), primarySelector);
				gridPanel.addSimple(row++, new JLabel(strings[8]), secondarySelector);
	 
				double d2 = parameters.double_get(strings[37], 5000.0);
				double d3 = parameters.double_get(strings[46], 0.0);

				velocityField = new JTextField(Double.toString(d2));
				gainField = new JTextField(Double.toString(d3));
				 
				velocityField.addActionListener(this);
				gainField.addActionListener(this);

				gridPanel.addSimple(row++, new JLabel(strings[3]), velocityField);
				gridPanel.addSimple(row++, new JLabel(strings[34]), gainField);
 
				reloadComboLists();

				editorPanel.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);

				Messenger.singleton().addListener(this);

				getParametersFromWidget();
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
	public void reloadEditorWidgetFromParams(){}
	@Override
	protected void work(Ensemble srcEnsemble) throws Exception 
	{
		int guardCheck = SyntheticWorker2.stateGuard();

		try
		{
			ensemble = srcEnsemble;

			if (srcEnsemble.traceCount() < 1)
				return;
	
			storeParameters(false);
	
			if (primaryRange == null)
				primaryRange = RefractionUtil.getColumnRange(strings[48], true, true);

			if (secondaryRange == null)
				secondaryRange = RefractionUtil.getColumnRange(strings[30], true, true);

			int mode = 			parameters.int_get(strings[1], 0);

			double cutOff = 	parameters.double_get(strings[52], 500.0);
			double cutOffLow1 = parameters.double_get(strings[32], 500.0);
			double cutOffLow2 = parameters.double_get(strings[57], 500.0);
			double cutOffHigh1 = parameters.double_get(strings[38], 500.0);
			
			double taperAngle = parameters.double_get(strings[13], 50.0);
			double p = Math.max(0.1, taperAngle * 0.01);
			p = Math.min(p, 0.9);

			double m = 0.0;
			double slope = 0.0;
			double intercept = 0.0;
			double taper = 0.0;
			double offset = 0.0;
			double lowLimit = 0.0;
			double highLimit = 0.0;

			double r = primaryRange.range();
			taper = p * r;

			offset = (r - taper) / 2.0;
			lowLimit = primaryRange.rangeMin() + offset;
			highLimit = primaryRange.rangeMax() - offset;

			m = (cutOffHigh1 - cutOffLow2) / (highLimit - lowLimit);
			intercept = cutOffLow2 - (m * lowLimit);

			if (mode == 2)
			{
				double s2 = secondaryRange.range();
				double t2 = p * s2;
				double o2 = (s2 - t2) / 2.0;
	
				lowLimit = secondaryRange.rangeMin() + o2;
				highLimit = secondaryRange.rangeMax() - o2;

				slope = (cutOff - cutOffLow1) / (highLimit - lowLimit);
				intercept = cutOffLow1 - slope * lowLimit;
			}
 
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
	
			int zOffsetIndex = dictionary.getEntryIndex(strings[43], strings[54]);
	
			int zIndex = ensemble.dictionary().getEntryIndex(strings[49], strings[17]);
	
			int endX2Index = ensemble.dictionary().getEntryIndex(strings[44], strings[28]);
			int startX2Index = ensemble.dictionary().getEntryIndex(strings[15], strings[21]);
	
			int endXIndex = ensemble.dictionary().getEntryIndex(strings[33], strings[28]);
			int startXIndex = ensemble.dictionary().getEntryIndex(strings[22], strings[21]);
	
			for (int i = 0; i < srcEnsemble.traceCount(); ++i)
			{
				EnsembleTrace trace = srcEnsemble.trace(i);
	
				double startX = trace.header().getDouble(startXIndex);
				double startX2 = trace.header().getDouble(startX2Index);
	
				double zValue = 0.5 * (startX + startX2);
	
				trace.header().putDouble(zIndex, zValue);
	
				double endX = trace.header().getDouble(endXIndex);
				double endX2 = trace.header().getDouble(endX2Index);
	
				double zOffsetValue = 0.5 * (endX + endX2);
	
				trace.header().putDouble(zOffsetIndex, zOffsetValue);

				if (guardCheck == 0) return;
			}
	
			int sampleCount = 0;
			double d = parameters.double_get(strings[0], 1000.0);
			double cutoff = parameters.double_get(strings[53], 500.0);
			double sampleInterval = 4.0;

			sampleCount = (int)(0.5 + d / sampleInterval);
			
			double velocity = parameters.double_get(strings[39], 5000.0);
			double gain = parameters.double_get(strings[60], 0.0);
			double testGain = gain / (velocity * velocity);

			String sz0 =	parameters.string_get(strings[11], "");
			String sz1 =	parameters.string_get(strings[41], strings[59]);

			float[] sampleArray = new float[sampleCount];
			
			int startX = 	ensemble.dictionary().getEntryIndex(strings[22], sz0);
			int endX = 	ensemble.dictionary().getEntryIndex(strings[15], sz0);
	
			int startX2 = 	ensemble.dictionary().getEntryIndex(strings[22], sz1);
			int endX2 = 	ensemble.dictionary().getEntryIndex(strings[15], sz1);
			
			int z =		ensemble.dictionary().getEntryIndex(strings[49], strings[51]);
	
			for (int i = 0; i < srcEnsemble.traceCount(); ++i)
			{
				EnsembleTrace trace = srcEnsemble.trace(i);
				
				double sx0 = trace.header().getDouble(startX);
				double sx1 = trace.header().getDouble(endX);
	
				double sx0_2 = trace.header().getDouble(endX2);
				double sx1_2 = trace.header().getDouble(startX2);
				
				double zCurrent = trace.header().getDouble(z);
	
				double gain2 = testGain * zCurrent * zCurrent;
	
				if (guardCheck == 0) return;

				if (mode == 2)
				{
					double o2 = trace.header().getDouble(zOffsetIndex);
	
					if (o2 <= lowLimit)
						cutoff = cutOffLow1;
					if (o2 >= highLimit)
						cutoff = cutOff;
	
					if (o2 >= lowLimit && o2 <= highLimit)
						cutoff = slope * o2 + intercept;
				}
	
				if (mode == 1)
				{
					double z2 = trace.header().getDouble(zIndex);
					if (z2 <= lowLimit)
						cutoff = cutOffLow2;
					if (z2 >= highLimit)
						cutoff = cutOffHigh1;
	
					if (z2 >= lowLimit && z2 <= highLimit)
						cutoff = m * z2 + intercept;
				}
				for (int j = 0; j < sampleCount; ++j)
				{
					sampleArray[j] = 0.f;
					
					double distance = cutoff + sx0 + sx1 + gain2;
					double d2 = 0.001 * distance;
					double d3 = j * 0.001 * sampleInterval;
					float w = (float)(Math.abs(d2 - d3));
	
					float wavelet = (float)(Math.cos(w / 0.007f) * Math.exp(0.0 - w / 0.012f));					
					float noiseAmp = (float)(sx0_2 + sx1_2);
					float noise = noiseAmp * 2.0f * (0.5f - (float)Math.random());
	
					sampleArray[j] += 100.0f * (wavelet + noise);
					if (guardCheck == 0) return;
				}
				
	
				trace.data().insertArray(sampleArray, sampleCount);
				trace.data().setFirstSampleCoord(0.0f);
				trace.data().setSampleInterval((float)sampleInterval);

				if (guardCheck == 0) return;
			}
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			success = false;
			progressMessage = e.getMessage();
		}
	}
	public int outputCount()
	{
		return 1;
	}
	public boolean outputValid(int index) throws Exception 
	{
		if (index != 0)
			return false;
		else
			return ensemble != null;
	}
	public String outputName(int index) throws Exception 
	{
		if (index == 0)
			return strings[47];
		else
			return strings[61];
	}
	public Ensemble output(int index) throws Exception 
	{
		if (index == 0)
			return ensemble;
		else
			return null;
	}
	
	private static final String[] strings;
	
	static 
	{
		String[] strs = new String[63];
		java.util.Arrays.fill(strs, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\t';
		int pos = -1;
		int key = 99;
		boolean lastBlock = false;

		// entries are stored back to back, each followed by the length of the next one, xor-masked with the key and a 7-step pattern
		while (encodedLength > 0)
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();

			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
				case 0:
					mask = 4;
					break;
				case 1:
					mask = 63;
					break;
				case 2:
					mask = 72;
					break;
				case 3:
					mask = 28;
					break;
				case 4:
					mask = 50;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 110;
					break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}

			strs[count++] = new String(chars).intern();

			if ((pos += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}

			if (lastBlock)
				break;

			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0005';
			pos = -1;
			key = 107;
			lastBlock = true;
		}
		strings = strs;
	}
}
