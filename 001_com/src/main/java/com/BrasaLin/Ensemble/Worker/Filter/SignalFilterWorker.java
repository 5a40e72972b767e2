/*
 * Filters every trace of an ensemble in place, using a SpectralSmoother whose response filter is a
 * NotchFilter. The editor has two sliders and a window-size text field. User edits are written
 * into the parameter tree and broadcast. work() reads three values from the parameter tree,
 * configures both filter objects once, and then runs each trace with data through the smoother via
 * a reusable float buffer. Output 0 is the same ensemble object that was passed in. Every name,
 * key and message comes from a string table built in the static initializer, which runs before any
 * constructor.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.NotchFilter;
import com.BrasaLin.Math.Filter.SpectralSmoother;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SignalFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
  /**
   * The constructor hands filterConfig to this smoother through setResponseFilter, so the
   * setCenter and setWidth calls in work() act on the object the smoother already holds.
   */
  protected SpectralSmoother filterProcessor=new SpectralSmoother();
  protected NotchFilter filterConfig=new NotchFilter();
  protected Ensemble ensemble=null;
  /**
   * Reused across traces and across work() calls; it is replaced only when a trace's length
   * differs from its length.
   */
  protected float[] dataBuffer=null;
 
  /**
   * These widgets stay null until editorWidget() is first called; getParametersFromWidget() checks
   * editorPanel to avoid touching them earlier.
   */
  protected LinearLayoutWidget editorPanel;
  protected SliderWidget primarySlider;
  protected SliderWidget secondarySlider;
  protected JTextField windowSizeField;
  
  //------------------------------------------------------------------------------
  // Construction
  //------------------------------------------------------------------------------
  public SignalFilterWorker()
  {
    try {   	  
      name=strings[7]; category=strings[15]; description=strings[0];
		
      // Registered once here; work() only changes settings on the registered object.
      filterProcessor.setResponseFilter(filterConfig);
      enabled=true;
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  //------------------------------------------------------------------------------
  // Identification
  //------------------------------------------------------------------------------
  @Override
  public String uniqueID()
  {
    return strings[2];
  }

  //------------------------------------------------------------------------------
  // Handle changes made to widget values by the user
  //
  // Changes are saved to the parameter tree and broadcasted.
  //------------------------------------------------------------------------------
  public void handleParameterWidgetChanged(Object source)
  {
    // Passing true makes saveParameters broadcast after storing the values.
    try { saveParameters(true); }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  //------------------------------------------------------------------------------
  // Handle text field actions
  //------------------------------------------------------------------------------
  @Override
  public void actionPerformed(ActionEvent e) 
  {
    try
    {
      // Handle changes in text fields
      if(e.getSource()==windowSizeField) saveParameters(true); 
    }
    catch(Exception err) { ExceptionMonitor.add(err); }
  }

  //------------------------------------------------------------------------------
  // Save parameter changes made to the widget back to the local parameter object
  //------------------------------------------------------------------------------
  protected void saveParameters(boolean broadcastFlag)
  {
    try
    {
      // 41 is also the window-size default used in editorWidget() and work().
      int windowSize=Tools_Widget.extractInteger(windowSizeField,41,11,121);
      // passException returns its argument unchanged, so a failing put or broadcast ends in the
      // outer catch and is logged there; a failing put also skips the broadcast.
      try
      {
        parameters.int_put(strings[10],windowSize);
        parameters.double_put(strings[13],primarySlider.getDoubleValue());
        parameters.double_put(strings[6],secondarySlider.getDoubleValue());
       		  
        // Only user-driven saves broadcast; getParametersFromWidget() passes false.
        if(broadcastFlag) 
          broadcast(this,strings[1]);
      }
      catch(Exception e) { throw passException(e); }
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  //------------------------------------------------------------------------------
  // Update object data from the user widget
  //------------------------------------------------------------------------------
  @Override
  public void getParametersFromWidget()
  {
    try
    {
      // Before the editor exists the sliders and field are null, so saving would throw; returning
      // leaves the parameter tree untouched.
      if(editorPanel==null) return;   	  
      saveParameters(false);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }

  //------------------------------------------------------------------------------
  // This worker has an editor widget
  //------------------------------------------------------------------------------
  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }

  //------------------------------------------------------------------------------
  // Set up the edit dialog
  //
  // Returns a widget that contains the UI widgets for editing options
  // within the worker editor, created on first use from the values stored
  // in the parameter tree.
  //------------------------------------------------------------------------------
  @Override
  public JComponent editorWidget() throws Exception
  {
    try
    {
      // The panel is built once; later calls return the same panel, and because
      // reloadEditorWidgetFromParams is empty, later parameter changes do not reach its widgets.
      if(editorPanel==null)
      {
    	editorPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);  
    	// If no value is stored under this key, the first slider starts at 60.0; the second starts
    	// at 2.0 and the field at 41.
    	double cycles=parameters.double_get(strings[11],60.0);
		primarySlider=new SliderWidget(this,null,strings[14],0,cycles,1.0,120.0);
		primarySlider.setRangeLocked(false);
    	Tools_FontChanger.changeSizeOfFont(primarySlider,-1,null,true);
		editorPanel.addComponent(primarySlider,0);
    	   
		double notchRange=parameters.double_get(strings[9],2.0);
        secondarySlider=new SliderWidget(this,null,strings[5],0,notchRange,1.0,20.0);
    	secondarySlider.setRangeLocked(false);
    	Tools_FontChanger.changeSizeOfFont(secondarySlider,-1,null,true);
    	editorPanel.addComponent(secondarySlider,0);

    	GridLayoutWidget windowSubPane=editorPanel.createGridLayoutWidget(3,0);
        int smoothWindow=parameters.int_get(strings[3],41);
        windowSizeField=new JTextField(Integer.toString(smoothWindow));
        // A JTextField fires an ActionEvent when Enter is pressed, so typed window sizes are saved
        // only then.
        windowSizeField.addActionListener(this);
        windowSubPane.addSimple(0,new JLabel(strings[12]),windowSizeField);
    	
        editorPanel.addStretch(10);
      }
      return editorPanel;
    }
    catch(Exception e) { ExceptionMonitor.add(e); throw e; }
  }

  /**
   * Intentionally empty; widgets keep the values they were created with.
   */
  public void reloadEditorWidgetFromParams()
  {
  }
  
  //------------------------------------------------------------------------------
  // Perform work
  //------------------------------------------------------------------------------
  protected void work(Ensemble input) throws Exception
  {
    // Read once per call; if it is non-null, the first loop pass returns, so no trace is filtered
    // and success and errorMessage stay unchanged.
    String abortString=FrequencyFilterWorker.getAbortReason();
    try
    {
      // Stored before filtering, so output(0) returns this ensemble even if a later trace fails;
      // traces already filtered stay changed.
      ensemble=input;
      
      int windowSize=parameters.int_get(strings[3],41);
      double cycles=parameters.double_get(strings[11],60.0);
      double notchRange=parameters.double_get(strings[9],2.0);

      // Configured once per call and applied with the same settings to every trace of the
      // ensemble.
      filterConfig.setCenter((float) cycles);
      filterConfig.setWidth((float) notchRange);
      filterProcessor.setWindowSize(windowSize);
     
      for(int iTrace=0;iTrace<input.traceCount();iTrace++)
      {
        EnsembleTrace trace=input.trace(iTrace);
        
        try { if(abortString!=null) return; }
        catch(Exception e) { throw passException(e); }
        
        // Traces without data are skipped and left as they are.
        try { if(!trace.hasData()) continue; }
        catch(Exception e) { throw passException(e); }
        FloatArrayWrapper array=trace.data();
 
        try
        {
          // For example, two traces of 1000 samples share one buffer, and a following 1500-sample
          // trace causes a new buffer to be allocated.
          if(dataBuffer==null) dataBuffer=new float[array.length()];
        }
        catch(Exception e) { throw passException(e); }
        try
        {
          if(dataBuffer.length!=array.length()) dataBuffer=new float[array.length()];
        }
        catch(Exception e) { throw passException(e); }
        array.copyToArray(dataBuffer);
        // Set for each trace from that trace's own sample interval, before the coefficients are
        // applied.
        filterProcessor.setFrequencyScale(array.getSampleInterval());
        filterProcessor.applyCoefficients(dataBuffer,dataBuffer.length);
        // Writes the filtered samples back into the trace's own wrapper, so the input ensemble is
        // modified in place.
        array.insertArray(dataBuffer,dataBuffer.length);
      }
    }
    catch(Exception e) { ExceptionMonitor.add(e); success=false; errorMessage=e.getMessage(); }
  }

  //------------------------------------------------------------------------------
  // Return outputs of this worker for others to know
  //------------------------------------------------------------------------------
  public int outputCount() { return 1; }
  /**
   * Only index 0 exists, and it becomes valid after the first work() call has stored an ensemble.
   */
  public boolean outputValid(int index) throws Exception
  {
    try
    {
      if(index!=0) return false;
      return (ensemble!=null);
    }
    catch(Exception e) { throw passException(e); }
  }
  /**
   * Any index other than 0 gets the name stored at strings[8].
   */
  public String outputName(int index) throws Exception
  {
    try
    {
      if(index==0) return strings[4];
    }
    catch(Exception e) { throw passException(e); }
    return strings[8];
  }
  @Override
  public Ensemble output(int index) throws Exception
  {
    try
    {
      if(index==0) return ensemble;
    }
    catch(Exception e) { throw passException(e); }
    return null;
  }

  /**
   * Returns the exception unchanged, so each "throw passException(e)" is a plain rethrow.
   */
  private static Exception passException(Exception e)
  {
    return e;
  }

  private static final String[] strings;

  // Decodes the string table from two length-prefixed encoded blocks
  static
  {
    // Each segment's characters are XORed with seed^mask, where the mask cycles through seven
    // values by character position. The first segment's length is set here, and each later
    // segment's length is read from the character just before it. Entries that are never decoded
    // keep the value given by Arrays.fill.
    String[] table=new String[16];
    java.util.Arrays.fill(table, "");
    int tableIndex=0;
    String encoded="";
    int encodedLength=encoded.length();
    int segmentLength=6;
    int position=-1;
    int seed=19;
    boolean lastBlock=false;
    while(encodedLength > 0)
    {
      position++;
      char[] chars=encoded.substring(position,position+segmentLength).toCharArray();
      for(int n=0;n<chars.length;n++)
      {
        int mask;
        switch(n%7)
        {
          case 0: mask=113; break;
          case 1: mask=82; break;
          case 2: mask=12; break;
          case 3: mask=19; break;
          case 4: mask=18; break;
          case 5: mask=48; break;
          default: mask=20; break;
        }
        chars[n]=(char)(chars[n]^(seed^mask));
      }
      table[tableIndex++]=new String(chars).intern();
      position+=segmentLength;
      if(position<encodedLength) { segmentLength=encoded.charAt(position); continue; }
      // After the first block, a second block is decoded with seed 102 and a first segment length
      // of 16; when that block ends, the loop stops.
      if(lastBlock) break;
      encoded="";
      encodedLength=encoded.length();
      segmentLength=16;
      position=-1;
      seed=102;
      lastBlock=true;
    }
    strings=table;
  }
}
