package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DataSources;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected boolean visible;


	protected Ensemble inputEnsemble = null;
	protected float[] delayValues = null;
	protected LinearLayoutWidget layoutWidget;
	protected JCheckBox firstCheck;
	protected JCheckBox secondCheck;
	protected JCheckBox thirdCheck;
	protected JCheckBox fourthCheck;
	protected JCheckBox fifthCheck;

	public DelayTimeWorker()
	{
		try {
   			name = stringTable[1];
   			category = stringTable[16];
   			description = stringTable[14];
   			enabled = true;
   			visible = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public String uniqueID()
	{
		return(stringTable[7]);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		try {
			getParametersFromWidget(); 
			broadcast(this, stringTable[20]);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public void handleParameterWidgetChanged(Object source)
	{
	}
	
	public void getParametersFromWidget()
	{
		try {
			if(this.layoutWidget == null) {
				return;
			}
			
			parameters.bool_put(stringTable[23], firstCheck.isSelected());
			parameters.bool_put(stringTable[6], thirdCheck.isSelected());
			parameters.bool_put(stringTable[4], secondCheck.isSelected());
			parameters.bool_put(stringTable[10], fourthCheck.isSelected());
			parameters.bool_put(stringTable[13], fifthCheck.isSelected());
		} catch (Exception e)	{
			ExceptionMonitor.add(e);
		}
	}
	

	
	public boolean hasEditorWidget()
	{ 
		return(true); 
	}
	
	public JComponent editorWidget() throws Exception
	{
		getRefractionArray();
		String labeltext;
		
		try {
			if(this.layoutWidget == null) {
				this.layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				boolean thirdLeft;
				boolean detailedLeft ;
				boolean LeftGomGBAVG ;
				boolean ViewGlobalLayer ;
				boolean fourthLeft ;
				
				labeltext = stringTable[18];
				JLabel label = new JLabel(labeltext);
				this.layoutWidget.addComponent(label, 0);
				this.layoutWidget.createGapLabel(15);
				
				labeltext = stringTable[22];
				label = new JLabel(labeltext);
				this.layoutWidget.addComponent(label, 0);
				this.layoutWidget.createGapLabel(15);
				
				fourthLeft = parameters.bool_get(stringTable[15], true);
				ViewGlobalLayer = parameters.bool_get(stringTable[19], true);
				detailedLeft = parameters.bool_get(stringTable[2], true);
				LeftGomGBAVG = parameters.bool_get(stringTable[8], true);
				thirdLeft = parameters.bool_get(stringTable[24], true);
				
				this.firstCheck = new JCheckBox(stringTable[17]);
				this.secondCheck = new JCheckBox(stringTable[12]);
				this.thirdCheck = new JCheckBox(stringTable[9]);
				this.fourthCheck = new JCheckBox(stringTable[3]);
				this.fifthCheck = new JCheckBox(stringTable[21]);
				
				this.firstCheck.setSelected(detailedLeft);
				this.secondCheck.setSelected(fourthLeft);
				this.fourthCheck.setSelected(LeftGomGBAVG);
				this.thirdCheck.setSelected(ViewGlobalLayer);
				this.fifthCheck.setSelected(thirdLeft);


				this.layoutWidget.addComponent(this.firstCheck, 0);
				this.layoutWidget.addComponent(this.secondCheck, 0);
				this.layoutWidget.addComponent(this.thirdCheck, 0);
				this.layoutWidget.addComponent(this.fourthCheck, 0);
				this.layoutWidget.addComponent(this.fifthCheck, 0);
				
				this.firstCheck.addActionListener(this);
				this.secondCheck.addActionListener(this);
				this.fourthCheck.addActionListener(this);
				this.thirdCheck.addActionListener(this);
				this.fifthCheck.addActionListener(this);

				this.layoutWidget.addStretch(10);
			}
		} catch (Exception e)	{
			ExceptionMonitor.add(e);
			throw e;
			
		}
		if(RefractionContext.getRunCount() != 0) {
			setRefractionArray(new RefractionContext[3]);
		}
		return(this.layoutWidget);
	}
	
	protected void work(Ensemble ensemble) throws Exception 
	{
		RefractionContext[] storedArray = this.getRefractionArray();
		try {
			this.inputEnsemble = ensemble;
			
			if(!RefractionContext.getSession().isReady()) return;
			DataSources layers = RefractionContext.getDataSources();
			
			if(layers.getLayerSet().getCount() < 1) {
				this.success = false;
				this.errorMessage = stringTable[0];
				return;
			}
	
			boolean doRayTerm = parameters.bool_get(stringTable[15], true);
			boolean doDetailed = parameters.bool_get(stringTable[2], true);
			boolean doGOMGBAVG = parameters.bool_get(stringTable[8], true);
			boolean doSISMSA = parameters.bool_get(stringTable[19], true);
			boolean useGlobalLayers = parameters.bool_get(stringTable[24], true);
			
			layers.computeDelayTimes(ensemble, doRayTerm, doDetailed, doGOMGBAVG, doSISMSA, useGlobalLayers);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			this.success = false;
			this.errorMessage = e.getMessage();
		}
		
		if(storedArray == null) {
			int runCount =RefractionContext.getRunCount();
				runCount++;
				RefractionContext.setRunCount(runCount);
		}
	}
	
	public int outputCount()
	{
		return(1);
	}
	
	public boolean outputValid(int which) throws Exception
	{
		try {
			switch (which) {
				case 0:
					return this.inputEnsemble != null;
			}
			return false;
		} catch (Exception e) {
			throw passThrough(e);
		}
	}

	public String outputName(int which) throws Exception
	{
		try {
			switch (which) {
				case 0:
					return(stringTable[11]);
				
			}
		} catch (Exception e) {
			throw passThrough(e);
		}
		return(stringTable[5]);
	}
	
	public Ensemble output(int which) throws Exception
	{
		try {
			switch (which) {
				case 0:
					return(this.inputEnsemble);
			}
		} catch (Exception e) {
			throw passThrough(e);
		}
		return(null);
	}

	
	public void reloadEditorWidgetFromParams()
	{
	}
	
	/**
	 * @param array the refraction context array to store
	 */
	public static void setRefractionArray(RefractionContext[] array)
	{
		DelayTimeWorker.refractionArray = array;
	}

	/**
	 * @return the stored refraction context array
	 */
	public static RefractionContext[] getRefractionArray()
	{
		return refractionArray;
	}

		

	private static RefractionContext[] refractionArray;
	private static Exception passThrough(Exception e) { return e; }
	private static final String[] stringTable;
	// Decodes the packed string table and stores the initial refraction context array
	static {
		final String[] table = new String[25];
		java.util.Arrays.fill(table, "");
		int tableIndex = 0;
		String block = "";
		int blockLength = block.length();
		RefractionContext[] initialArray = new RefractionContext[5];
		char chunkLength = '\u000f';
		setRefractionArray(initialArray);
		int blockPos = -1;
		
		decode:
		while (blockLength > 0) {
			int charSum = 123;
			blockPos += 1;
			String chunk = block.substring(blockPos, blockPos + chunkLength);
			int stage = -1;
			while (true) {
				char[] charArray = chunk.toCharArray();
				int len = charArray.length;
				int matchIndex = 0;
				while (true) {
					if (len <= matchIndex) {
						String decoded = new String(charArray).intern();
						switch (stage) {
							case 0:
								table[tableIndex++] = decoded;
								blockPos += chunkLength;
								if (blockPos < blockLength) {
									chunkLength = block.charAt(blockPos);
									break;
								}
								break decode;
							default:
								table[tableIndex++] = decoded;
								blockPos += chunkLength;
								if (blockPos < blockLength) {
									chunkLength = block.charAt(blockPos);
									continue decode;
								}
								block = "";
								blockLength = block.length();
								chunkLength = '\u000f';
								blockPos = -1;
								break;
						}
						charSum = 69;
						blockPos += 1;
						chunk = block.substring(blockPos, blockPos + chunkLength);
						stage = 0;
						break;
					}
					
					char currentChar = charArray[matchIndex];
					int mask;
					switch (matchIndex % 7) {
						case 0:
							mask = 31;
							break;
						case 1:
							mask = 45;
							break;
						case 2:
							mask = 122;
							break;
						case 3:
							mask = 16;
							break;
						case 4:
							mask = 14;
							break;
						case 5:
							mask = 30;
							break;
						default:
							mask = 74;
							break;
					}
					charArray[matchIndex] = (char) (currentChar ^ (charSum ^ mask));
					matchIndex++;
				}
			}
		}
		stringTable = table;
	}
	
}
