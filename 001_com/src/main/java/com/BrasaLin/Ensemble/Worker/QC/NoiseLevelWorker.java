package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener {
    protected ArrayRenormalization renormalizer=new ArrayRenormalization();
    protected Ensemble outputEnsemble=null;
    protected float[] sampleBuffer=null;
    protected LinearLayoutWidget layoutWidget;
    protected SliderWidget sliderWidget;
    protected JCheckBox enableCheckBox;
    protected JTextField windowField;
    protected JCheckBox biasEnableCheckBox;
    protected JTextField biasWindowField;
    protected Tools_Ensemble ensembleTools=new Tools_Ensemble();
    
    /** Create a default noise level worker.
     */
    public NoiseLevelWorker() {
        try {
            name=stringTable[2];
            category=stringTable[7];
            description=stringTable[25];
            enabled=true;
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /** Get the unique ID associated with this item.
    @return Unique ID string.
     */
    @Override
    public String uniqueID() {
        return stringTable[24];
    }

    /** Save parameters from interface widgets into the parameter tree.
     * @param emit Set to true if change events should be sent to listeners.
     */
    protected void saveParamsFromWidgets(boolean emit) {
        try {
            // Read widget values.
            parameters.double_put(stringTable[11],sliderWidget.getDoubleValue());
            double window=Tools_Widget.extractDouble(windowField, 10.0, 0.01, 100.0);
            parameters.double_put(stringTable[22], window);
            parameters.bool_put(stringTable[4],enableCheckBox.isSelected());
            parameters.bool_put(stringTable[21],biasEnableCheckBox.isSelected());
            double biasWindow=Tools_Widget.extractDouble(biasWindowField, 100.0, 10.0, 3000.0);
            parameters.double_put(stringTable[19], biasWindow);
            
            // Broadcast change events.
            if(emit) {
                broadcast(this,stringTable[16]);
            }
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /** Handle action events (widget changes).
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            saveParamsFromWidgets(true);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /** Handle parameter widget changed events.
     */
    @Override
    public void handleParameterWidgetChanged(Object sender) {
        try {
            saveParamsFromWidgets(true);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /** Save parameters from the editor widget back into the
     * parameter tree.
     */
    @Override
    public void getParametersFromWidget() {
        try {
            if(layoutWidget==null) return;
            saveParamsFromWidgets(false);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /** We have an editor widget.
     * @return true
     */
    @Override
    public boolean hasEditorWidget() {
        return true;
    }
    
    /** Create and return an editor widget to edit the
     * worker parameters.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if(layoutWidget==null) {
                // Create a linear layout widget.
                layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // Add a slider.
                double param=parameters.double_get(stringTable[11],100.0);
                sliderWidget=new SliderWidget(this,null,stringTable[28],
                        0,param,12.0,2000.0);
                sliderWidget.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(sliderWidget, -1, null, true);
                layoutWidget.addComponent(sliderWidget, 0);
                
                // Create a vertical box associated with enable/disable and window.
                LinearLayoutWidget box1=layoutWidget.createVertical(0, stringTable[6], 0);

                // Enable check box.
                boolean checked=parameters.bool_get(stringTable[4],true);
                enableCheckBox=new JCheckBox(stringTable[17]);
                enableCheckBox.setSelected(checked);
                enableCheckBox.addActionListener(this);
                box1.addComponent(enableCheckBox, 0);
                
                // Enable window text field.
                double window=parameters.double_get(stringTable[22],20.0);
                windowField=box1.createSubTextField(stringTable[3], Double.toString(window), this);
                
                // Create a vertical box associated with bias enabling/disabling and window.
                box1=layoutWidget.createVertical(0, stringTable[9], 0);
                
                // Enable check box.
                checked=parameters.bool_get(stringTable[21],true);
                biasEnableCheckBox=new JCheckBox(stringTable[5]);
                biasEnableCheckBox.setSelected(checked);
                biasEnableCheckBox.addActionListener(this);
                box1.addComponent(biasEnableCheckBox, 0);
                
                // Enable window field.
                window=parameters.double_get(stringTable[19],150.0);
                biasWindowField=box1.createSubTextField(stringTable[27], Double.toString(window), this);
                biasWindowField.addActionListener(this);
                
                // Stretch.
                layoutWidget.addStretch(10);
            }
            
            // Return the layout widget.
            return layoutWidget;
        } catch(Exception e) { ExceptionMonitor.add(e); throw e; }
    }
    
    /** Set the slider value parameter.
     */
    public void setSliderValue(double param) {
        try {
            parameters.double_put(stringTable[11], param);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /** Set the window value parameter.
     */
    public void setWindowValue(double param) {
        try {
            parameters.double_put(stringTable[22], param);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /** Set the enable toggle.
     * @param param Value of toggle to set.
     */
    public void setEnableToggle(boolean param) {
        try {
            parameters.bool_put(stringTable[4],param);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /** Set the bias enable toggle value.
     */
    public void setBiasEnableToggle(boolean param) {
        try {
            parameters.bool_put(stringTable[21],param);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }
    
    /** Reload the editor widget fro mparameters.
     */
    @Override
    public void reloadEditorWidgetFromParams() {}
    
    /** Generate noise estimates for the specified ensemble.
    @param inputEnsemble Input ensemble to process.
     */
    @Override
    protected void work(Ensemble inputEnsemble) throws Exception {
        RefractionContext[] helpers=getHelperArray();
        try {
            // Save a reference to the input ensemble as that will
            // be the output ensemble here.
            outputEnsemble=inputEnsemble;
            
            // Get parameters.
            double windowSize=parameters.double_get(stringTable[8],100.0);
            double threshold=parameters.double_get(stringTable[20],10.0);
            boolean b_zeroBias=parameters.bool_get(stringTable[29],true);
            
            // Reject if window size is too small. Don't
            // create the header variable.
            if(Math.abs(windowSize)<4) {
                success=false;
                errorMessage=stringTable[0];
                return;
            }
            
            // Create the noise level trace header entry.
            EnsembleHeaderDictionary dictionary=inputEnsemble.dictionary();
            int noiseTarget=dictionary.addEntry(stringTable[13], stringTable[18],DataType.Double);
        
            // Without the helper array the remaining processing is skipped.
            processing: {
                // Process each trace.
                for(int index=0;index<inputEnsemble.traceCount();++index) {
                    // Get the trace.
                    EnsembleTrace trace=inputEnsemble.trace(index);
                    if(helpers==null) break processing;
                    if(trace.hasData()==false) continue;
                    
                    // Get the data array.
                    FloatArrayWrapper dataArray=trace.data();
                    
                    // Resize sample buffer if we need to.
                    if(sampleBuffer==null) sampleBuffer=new float[dataArray.length()];
                    if(sampleBuffer.length!=dataArray.length()) sampleBuffer=new float[dataArray.length()];
                    
                    // Copy data array into sample buffer.
                    dataArray.copyToArray(sampleBuffer);
                    
                    // Ccompute the window length in samples.
                    int windowSizeInSamples=(int)(windowSize/dataArray.getSampleInterval());
                    
                    // Compute the noise level in percent.
                    float noiseLevel=100*renormalizer.computeNoiseLevel(sampleBuffer, windowSizeInSamples);
                    
                    // Add trace header word.
                    trace.header().putDouble(noiseTarget,noiseLevel);
                    trace.noiseFlag=false;
                    if(b_zeroBias && noiseLevel>threshold) trace.noiseFlag=true;
                }
                
                // Compute the DC bias.
                double biasWindowSize=parameters.double_get(stringTable[10],150.0);
                boolean b_enableBiasWindow=parameters.bool_get(stringTable[12],true);
                ensembleTools.computeDCBias(inputEnsemble, b_enableBiasWindow, biasWindowSize);
                
                // Go through the traces again and copy the bias to
                // the trace flag if we are doing that.
                if(inputEnsemble.dictionary().containsEntry(stringTable[1],stringTable[26])) {
                    int biasTarget=inputEnsemble.dictionary().getEntryIndex(stringTable[1],stringTable[23]);
                    for(int index=0;index<inputEnsemble.traceCount();++index) {
                        EnsembleTrace trace=inputEnsemble.trace(index);
                        boolean rejectFlag=trace.header().getBool(biasTarget);
                        if(helpers==null) break;
                        if(b_zeroBias) rejectFlag=rejectFlag || trace.noiseFlag;
                        if(b_enableBiasWindow) rejectFlag=rejectFlag || trace.biasFlag;
                        trace.header().putBool(biasTarget, rejectFlag);
                    }
                }
            }
        } catch(Exception e) { ExceptionMonitor.add(e); success=false; errorMessage=e.getMessage(); }

        // Replace the helper array when the refraction status is set.
        if(RefractionContext.statusCode()!=0) setHelperArray(new RefractionContext[3]);
    }

    /** Get the number of outputs.
    @return Return the number of output ensembles.
     */
    @Override
    public int outputCount() { return 1; }

    /** Return a flag indicating the validity of the specified
    output.
    @param index Index of the output to check.
    @return Return true if the specified output ensemble is
    valid.
     */
    @Override
    public boolean outputValid(int index) throws Exception {
        try {
            if(index!=0) return false;
            return outputEnsemble!=null;
        } catch(Exception e) { throw e; }
    }

    /** Get the name of the requested output ensemble.
    @param index Index of the output ensemble to check.
    @return Name of the output ensemble.
     */
    @Override
    public String outputName(int index) throws Exception {
        try {
            if(index==0) return stringTable[15];
        } catch(Exception e) { throw e; }
        return stringTable[14];
    }

    /** Return the specified output.
    @param index Index of the output ensemble to retrieve.
    @return Pointer to the output ensemble.  The pointer will be null if
    the ensemble is considered invalid as indicated by the call to
    outputValid().
     */
    @Override
    public Ensemble output(int index)  throws Exception {
        try {
            if(index==0) return outputEnsemble;
        } catch(Exception e) { throw e; }
        return null;
    }

    static private RefractionContext [] helperArray = new RefractionContext[1];
    public static void setHelperArray(RefractionContext [] x){helperArray=x;}
    public static RefractionContext [] getHelperArray(){return helperArray;}

private static final String[] stringTable;

static {
    String[] stringA = new String[30];
    java.util.Arrays.fill(stringA, "");
    int outIndex=0;

    String inString="";
    int trigger = inString.length();
    int key = 107;
    boolean secondPart = false;
    int charIndex=-1;
    char nxtOffset = '\u0010';
    while(trigger > 0) {
        charIndex++;
        String subString = inString.substring(charIndex,charIndex+nxtOffset);

		char[] cA=subString.toCharArray();
		for (int i=0;i<cA.length;++i){
			int base;
			switch(i%7){
				case 0: base=83;break;
				case 1: base=82;break;
				case 2: base=91;break;
				case 3: base=46;break;
				case 4: base=55;break;
				case 5: base=99;break;
				default: base=67;break;
			}
			int handle = base ^ key;
			cA[i]=(char)(cA[i] ^ handle);
		}
		subString = (new String(cA)).intern();
		stringA[outIndex++]=subString;

		// The character after each entry holds the length of the next one.
		charIndex+=nxtOffset;
		if(charIndex<trigger) {
			nxtOffset=inString.charAt(charIndex);
			continue;
		}
		if(secondPart) break;

		// Switch to the second encoded block.
		inString="";
		trigger=inString.length();
		nxtOffset='\u001b';
		charIndex=-1;
		key=26;
		secondPart=true;
	}
	stringTable=stringA;
}
}
