/*
 * Runs a noise filter over seismic ensembles and provides a Swing editor for its settings. work
 * splits the ensemble into groups by an integer header and sorts each group. For each group,
 * computeNoiseLevels resamples every trace onto a regular grid and zeroes the noisy ones. A 2D FFT
 * is then run forward, filtered and inverted across the grid, and interpolateTraces maps the
 * result back onto each trace's own sampling. The helpers share traceStates, validTraceCount,
 * sampleCount and startTime, so work must set the parameters and computeNoiseLevels must fill
 * traceStates before interpolateTraces runs. Editor events route through applyParameters, which
 * writes the field values into the parameter tree.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FftNoiseFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
   {
	protected boolean editable;
	protected boolean failed;
	protected boolean groupable;

   com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker qcHelper = new com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker();
      
   protected FFT_2D_Wrapper fftWrapper;
   protected ArrayRenormalization renormalizer;
   /**
    * Indexed by trace position inside the group being processed, not the whole ensemble. The list
    * only grows and its entries are reused across groups and calls.
    */
   protected ArrayList<TraceState> traceStates;
   
   protected Ensemble ensemble;
   /**
    * Scratch buffer for writing a trace back; it is reallocated only when a trace's length differs
    * from the previous one.
    */
   protected float[] outputBuffer;
   
   protected LinearLayoutWidget layoutWidget;
   protected SliderWidget gainSlider;
   protected SliderWidget widthSlider;

   protected JTextField windowLengthField;
   protected JTextField noiseThresholdField;
   protected JTextField startTimeField;
   protected JTextField endTimeField;
   /**
    * Holds one trace's raw samples for the interpolator; it grows as needed and is never shrunk.
    */
   protected float[] sampleBuffer;
   
   /**
    * Set by computeNoiseLevels for the group just scanned and read by work to size the FFT grid.
    */
   protected int validTraceCount;
   
   /**
    * Fractions, not percents: work multiplies the stored percent values by 0.01.
    */
   double dampingPercent;
   double cutoffPercent;
   double startTime; 
   double endTime; 
   /**
    * Number of points on the regular resampling grid, derived from endTime in work.
    */
   int sampleCount; 
   double noiseWindow;
   double noiseThreshold;
   
   // Per-trace resampling and noise state
   protected class TraceState
      {
      public boolean valid;
      /**
       * The trace's own sample spacing and shifted first sample coordinate, used both to read the
       * trace and to map filtered values back onto it.
       */
      public float sampleInterval;
      public float firstSampleCoord;
      public float noiseLevel;
      
      public float amplitudeScale;
      public float edgeFactor;
      public float thresholdScale;
      
      public CubicTraceInterpolator interpolator;
      /**
       * Values on the regular grid (startTime plus k times 4), with length sampleCount;
       * overwritten in place by the inverse FFT.
       */
      public float[] samples;
      
      /**
       * Scale factors start at 1 and the state starts invalid until computeNoiseLevels accepts the
       * trace. If an abort reason is already pending, the shared counter in RefractionContext is
       * incremented.
       */
      protected TraceState()
         {
         String abort = FrequencyFilterWorker.getAbortReason();
         valid = false;
         edgeFactor = 1.0f;
         thresholdScale = 1.0f;
         interpolator = new CubicTraceInterpolator();
         if (abort != null)
            {
            int counter = RefractionContext.getCounter();
            counter++;
            RefractionContext.setCounter(counter);
            }
         }
      }

   // Constructor
   public FftNoiseFilterWorker()
      {
      // These numeric defaults are placeholders; work overwrites all of them from the parameter
      // tree before any processing.
      fftWrapper = new FFT_2D_Wrapper();
      renormalizer = new ArrayRenormalization();
      traceStates = new ArrayList<TraceState>();
      
      outputBuffer = null;    
      ensemble = null;
      sampleBuffer = new float[20];
      validTraceCount = 0;
      
      dampingPercent = 0.2;
      cutoffPercent  = 0.2;
      startTime        = 0.2;
      endTime        = 0.2;
      sampleCount      = 100;
      noiseWindow      = 0.2;
      noiseThreshold   = 0.2;
      
      try
         {
         // Has an editor widget
         editable = true;

         category = strings[4];
         
         description = strings[21];
         
         description = strings[26];
            
         groupable = true;
         }
      catch (Exception ee)
         {
         ExceptionMonitor.add(ee);
         }
      }
      
   /**
    * The identifier comes from the decoded string table.
    */
   public String uniqueID()
      {
      return strings[20];
      }
      
   /**
    * Slider moves write every editor value into the parameter tree and broadcast the change.
    */
   @Override 
   public void handleParameterWidgetChanged(Object e)
      {
      try
         {
         applyParameters(true);
         }
      catch (Exception ee)
         {
         ExceptionMonitor.add(ee);
         }
      }
      
   // Pull values from UI widget into the parameter tree
   @Override 
   public void getParametersFromWidget()
      {
      try
         {
         // The widgets only exist after editorWidget has run, and applyParameters dereferences
         // them, so nothing is read before then.
         if (layoutWidget == null) return;
      
         applyParameters(false);
         }
      catch (Exception ee)
         {
         ExceptionMonitor.add(ee);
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
      try{
      // The widget tree is built once and cached; later calls return the same component.
      if (layoutWidget == null)
         {
         layoutWidget = LinearLayoutWidget.vert(0, null);
         
         RefractionContext c = RefractionContext.getInstance();
         c.update();
         
         String title = strings[32];
         JLabel label = new JLabel(title);
         label.setForeground(Color.blue);
         label.setBorder(BorderFactory.createRaisedBevelBorder());
         layoutWidget.addComponent(label, 0);
                                       
         // Slider start values come from the stored parameter, falling back to 20 and truncated to
         // int. Both sliders are locked to the range 1 to 99.
         int defaultValue = (int)parameters.double_get(strings[22], 20.0);
   
         gainSlider = new SliderWidget(this, null, 
                                         strings[11],
                                         0, defaultValue, 1.0, 99.0);
         gainSlider.setRangeLocked(true);
         Tools_FontChanger.changeSizeOfFont(gainSlider, 0, null, true);
         layoutWidget.addComponent(gainSlider, 0);
         
         defaultValue = (int)parameters.double_get(strings[14], 20.0);
         widthSlider = new SliderWidget(this, null, 
                               strings[3],
                               0, defaultValue, 1.0, 99.0);
         widthSlider.setRangeLocked(true);
         Tools_FontChanger.changeSizeOfFont(widthSlider, 0, null, true);
         layoutWidget.addComponent(widthSlider, 0);
         
         // Three-column grid; each row holds a label in column 0 and a text field in column 1, and
         // n advances to the next row.
         GridLayoutWidget glw = layoutWidget.createGridLayoutWidget(3, 0);
                  
         int n = 0;
         
         // Each field is seeded from double_get_range, passing -300 as the default with -2000 and
         // 0 as the bounds; later fields use their own limits.
         double value = parameters.double_get_range(strings[17], -300.0, -2000.0, 0.0);
         startTimeField = new JTextField(Double.toString(value));
         // Swing fires the action listener when Enter is pressed in the field, which reaches
         // actionPerformed and then applyParameters.
         startTimeField.addActionListener(this);
         glw.addComponent(new JLabel(strings[8]), n, 0);
         glw.addComponent(startTimeField, n++, 1, 0.0, 10.0, 1, 1);
            
         value = parameters.double_get_range(strings[28], 500.0, 200.0, 2000.0);
         endTimeField = new JTextField(Double.toString(value));
         endTimeField.addActionListener(this);
         glw.addComponent(new JLabel(strings[5]), n, 0);
         glw.addComponent(endTimeField, n++, 1, 0.0, 10.0, 1, 1);
         
         value = parameters.double_get_range(strings[16], 200.0, 50.0, 2000.0);
         windowLengthField = new JTextField(Double.toString(value));
         windowLengthField.addActionListener(this);
         glw.addComponent(new JLabel(strings[6]), n, 0);
         glw.addComponent(windowLengthField, n++, 1, 0.0, 10.0, 1, 1);
                  
         value = parameters.double_get_range(strings[30], 0.7, 0.01, 0.99);
         noiseThresholdField = new JTextField(Double.toString(value));
         noiseThresholdField.addActionListener(this);
         glw.addComponent(new JLabel(strings[9]), n, 0);
         glw.addComponent(noiseThresholdField, n++, 1, 0.0, 10.0, 1, 1);
         
         layoutWidget.addStretch(10);
         }
      
      return layoutWidget;
      }catch (Exception ee)
         {
         ExceptionMonitor.add(ee);
         throw ee;
         }
      }
      
   // Write the editor values into the parameter tree and optionally notify listeners
   protected void applyParameters(boolean notify)
      {
      try
      {
      // Reads the current slider and field values. extractDouble gets the same defaults and bounds
      // the editor used when seeding each field.
      parameters.double_put(strings[14], widthSlider.getDoubleValue());
      parameters.double_put(strings[22], gainSlider.getDoubleValue());
      
      double value = Tools_Widget.extractDouble(startTimeField, -300.0, -2000.0, 0.0);
      parameters.double_put(strings[17], value);
      
      value = Tools_Widget.extractDouble(endTimeField, 500.0, 200.0, 2000.0);
      parameters.double_put(strings[28], value);
      
      value = Tools_Widget.extractDouble(windowLengthField, 200.0, 50.0, 2000.0);
      parameters.double_put(strings[16], value);
      
      value = Tools_Widget.extractDouble(noiseThresholdField, 0.2, 0.01, 0.99);
      parameters.double_put(strings[30], value);
      
      // getParametersFromWidget passes false so that pulling values does not re-trigger listeners;
      // UI events pass true.
      if (notify)
         broadcast(this, strings[31]);
      } catch (Exception ee)
         {
         ExceptionMonitor.add(ee);
         }
      }
      
   public void reloadEditorWidgetFromParams()
      {
      }
      
   /**
    * Concatenates a fixed table prefix with the stored string parameter. If an exception occurs,
    * it is logged and an empty string is returned.
    */
   public String getColumnName()
      {
      try {
         StringBuilder stringBuilder = new StringBuilder();
         String string = strings[12];
         String text = parameters.string_get(strings[7], "");
         return  stringBuilder.append(string).append(text).toString();
         }
      catch (Exception ee)
         {
         ExceptionMonitor.add(ee);
         }
         
      return "";
      }
      
   public void itemStateChanged(ItemEvent e) 
      {
      try
         {
         applyParameters(true);
         }
      catch (Exception ee)
         {
         ExceptionMonitor.add(ee);
         }
      }
      
   public void actionPerformed(ActionEvent e)
      {
      try
         {
         applyParameters(true);
         }
      catch (Exception ee)
         {
         ExceptionMonitor.add(ee);
         }
      }

   protected void interpolateTraces(Ensemble ensemble)
      {
      // The abort reason is read once here. Every later check tests this captured value, so an
      // abort raised during the loop is not seen until the next call.
      String abort = FrequencyFilterWorker.getAbortReason();;
      try 
         {
         for (int i = 0; i < ensemble.traceCount(); i++)
            {
            EnsembleTrace trace = ensemble.trace(i);
            TraceState state = traceStates.get(i);
                 
            FloatArrayWrapper samples = trace.data();
            if (abort != null)
               return; 
                  
            // The buffer is reused when the length matches and reallocated only when a trace of a
            // different length appears.
            if (outputBuffer == null)
               {
               outputBuffer = new float[samples.length()];
               }
            else
               {
               if (outputBuffer.length != samples.length())
                  outputBuffer = new float[samples.length()];
               }
               
               // The trace is copied first, but each slot is then overwritten by the interpolated
               // value unless an abort breaks the loop early.
               samples.copyToArray(outputBuffer);
               
            // Build the resample points
            state.interpolator.prepareInput(state.samples, (float)startTime, 4.0f);
            // The interpolator is built over the filtered regular grid, starting at startTime with
            // spacing 4, and evaluated at each original sample coordinate. For example,
            // firstSampleCoord 0 and interval 2 give query points 0, 2, 4 and so on.
            for (int k = 0; k < samples.length(); k++)
               {
               float sampleCoord = state.firstSampleCoord + (k * state.sampleInterval);
               
               try{
               outputBuffer[k] = state.interpolator.interpolate(sampleCoord);
               }catch (Exception ee)
                  {
                  throw ee;
                  }
               if (abort != null)
                  break; 
               }
            // Returning here skips the write-back, so a trace cut short by an abort keeps its
            // original data.
            if (abort != null)
               return;  
               
            // Replace traces in ensemble
            samples.insertArray(outputBuffer,outputBuffer.length);
            }
         } 
         catch (Exception ee)
            {
            ExceptionMonitor.add(ee);
            }
      }
      
   /**
    * Resamples each trace of one group onto the regular grid, measures its noise and zeroes noisy
    * traces. It also rebuilds validTraceCount for the group.
    */
   protected void computeNoiseLevels(Ensemble ensemble)
      {
      String abort = FrequencyFilterWorker.getAbortReason();
      
      try{
      // One state per trace position is guaranteed before indexing; extra entries from larger
      // earlier groups are kept.
      while (traceStates.size() < ensemble.traceCount())
         {
         traceStates.add(new TraceState());
         if (abort != null)
            return; 
         }
         
      // Converts the noise window into grid points at spacing 4, rounded. For example, 200 becomes
      // (int)(0.5 + 50) = 50 points.
      int noiseWindowLength = (int)(0.5 + (noiseWindow / 4.0));
                    
      validTraceCount = 0;    
      for (int i = 0; i < ensemble.traceCount(); i++)
         {
         EnsembleTrace trace = ensemble.trace(i);
         TraceState state = traceStates.get(i);
         
         FloatArrayWrapper samples = trace.data();
         
         // All fields are reset each call, so a state reused from an earlier group carries no
         // stale noise level or validity.
         state.valid = false;
         state.sampleInterval = samples.getSampleInterval();
         state.firstSampleCoord = samples.getFirstSampleCoord_WithShifts();
         state.noiseLevel = 1.0f;
         state.amplitudeScale = 1.0f;
         state.edgeFactor = 1.0f;
         state.thresholdScale = 1.0f;
         if (abort != null)
            return; 
            
         // The grid array is reallocated only when sampleCount has changed since the last call.
         if (state.samples == null)
            {
            state.samples = new float[sampleCount];
            }
         else
            {
            if (state.samples.length != sampleCount)
               state.samples = new float[sampleCount];
            }
         
         // Skip traces that are too short or not valid
         if (samples.length() <= 10)
            continue;
               
         // Traces with 10 or fewer samples, or failing traceOkay, stay invalid and are not
         // counted. That later makes work skip the whole group.
         if (trace.traceOkay() == false)
            continue; 
         
         validTraceCount++;
         state.valid = true;
                     
         // The buffer grows to the trace length plus 100 whenever it is not strictly larger. For
         // example, a buffer of 20 and a trace of 1500 samples gives 1600.
         if (sampleBuffer.length <= samples.length())
            sampleBuffer = new float[100+samples.length()];
            
         samples.copyToArray(sampleBuffer);
                          
         // Perform resampling
         // Build the resample points
         state.interpolator.prepareInput(sampleBuffer, state.firstSampleCoord, state.sampleInterval);
            
         // Grid point k sits at startTime + 4k. With startTime -300 and sampleCount 125, points
         // run from -300 to 196.
         for (int k = 0; k < sampleCount; k++)
            {
            float sampleCoord = (float)(startTime + (k * 4.0f));
            
            state.samples[k] = state.interpolator.interpolate(sampleCoord);
            if (abort != null)
               break; 
            }
            
         if (abort != null)
            return;
              
         // Noise level of the resampled trace over a rolling window
         state.noiseLevel = renormalizer.computeNoiseLevel(state.samples, noiseWindowLength);
            
         // Zero out any traces that have a high noise level
         if (state.noiseLevel > noiseThreshold)
            {
            // A trace whose noise level is above noiseThreshold (for example 0.2) is zeroed on the
            // grid, so it contributes only zeros to the FFT.
            for (int k = 0; k < sampleCount; k++)
               {
               state.samples[k] = 0.0f;
               if (abort != null)
                  break; 
               }
            }
            
         if (abort != null)
            return; 
         }
            
      if (abort != null)
         return; 
      }  catch (Exception ee)
         {
         ExceptionMonitor.add(ee);
         }
      }
      
   /**
    * Reads the parameters, then groups and sorts the ensemble and filters each group of at least 5
    * fully valid traces in the 2D frequency domain. Filtered data is written back into the traces.
    */
   protected void work(Ensemble ensemble) throws Exception
      {
      String abort = FrequencyFilterWorker.getAbortReason();
      
      try{
      this.ensemble = ensemble;
   
      // Read parameters that are needed
      dampingPercent = 0.01 * parameters.double_get(strings[27], 20.0);  
      // Percent parameters become fractions; for example, the default 35 gives a cutoff of 0.35.
      cutoffPercent  = 0.01 * parameters.double_get(strings[29], 35.0);   
      startTime        = parameters.double_get_range(strings[1], -300.0, -2000.0, 0.0);
      endTime        = parameters.double_get_range(strings[15], 500.0, 200.0, 2000.0);
      // Grid length from endTime at spacing 4, rounded. For example, 500 gives (int)(0.5 + 125) =
      // 125 points.
      sampleCount      = (int)(0.5 + (endTime / 4.0));
      noiseWindow      = parameters.double_get_range(strings[25], 200.0, 50.0, 2000.0);
      noiseThreshold   = parameters.double_get_range(strings[18], 0.2, 0.01, 0.99);
         
      // Splits the parent ensemble into sub-ensembles by an integer header named in the string
      // table.
      EnsembleGroupManager groups = new EnsembleGroupManager();
      groups.setParentEnsemble(ensemble);
      groups.prepareGroupsBasedOnInteger(strings[13], strings[0]);
         
      for (int i = 0; i < groups.groups.size(); i++)
         {
         EnsembleGroupManager.GroupInfo info = groups.groups.get(i);
         Ensemble group = info.ensemble;
         Ensemble workingEnsemble;
         
         workingEnsemble = group;
               
         try{     
         // Orders the traces within the group before their positions are matched to traceStates
         // entries.
         workingEnsemble.sortInt(0, strings[2], strings[19], strings[2], strings[23]);
         if (abort != null)
            break;
         }catch (Exception ee)
            {
            throw ee;
            }
            
         // Need at least 5 traces per group.
         if (workingEnsemble.traceCount() < 5)
            continue;
            
         //
         // STEP #1.5 -- BRUTE FORCE THE NOISE LEVELS
         // 
         computeNoiseLevels(workingEnsemble);
         
         // Create the array wrapper that we will plug everything into for the forward FFT and inverse FFT
         FFT_2D_Wrapper WORKING = new FFT_2D_Wrapper();
         
         //
         // STEP #2 FORWARD FFT
         //
         
         if (validTraceCount != workingEnsemble.traceCount())
            continue;
            
         // Reached only when every trace in the group is valid, so column i0 matches trace i0. The
         // grid has sampleCount rows by validTraceCount columns; for example, 125 by 12 for a
         // 12-trace group.
         WORKING.setExternalDimensions(sampleCount, validTraceCount);
         
         for (int i0 = 0; i0 < validTraceCount; i0++)
            {
            try {
            TraceState state = traceStates.get(i0);
            WORKING.insertColumn_Float(i0, state.samples);
            if (abort != null)
               break;
               }catch (Exception ee)
                  {
                  throw ee;
                  }
            }
         
         // The transform runs forward, is filtered with the cutoff and damping fractions, and then
         // runs inverse on the same wrapper.
         WORKING.forward();
      
         //
         // STEP #3  FREQUENCY FILTER
         //
         
         WORKING.filter(cutoffPercent, dampingPercent);
            
         //
         // STEP #4  INVERSE FFT
         //
         
         WORKING.inverse();         
         
         // Unpack
         for (int i0 = 0; i0 < validTraceCount; i0++)
            {
            try {
            TraceState state = traceStates.get(i0);
               
            // The inverse result overwrites each state's grid samples, which interpolateTraces
            // then maps back onto the traces.
            WORKING.getColumn_Float(i0, state.samples);
            
             if (abort != null)
               break;
            
            }catch (Exception ee)
               {
               throw ee;
               }
            }
         
         // Copy the data back out into the traces
         interpolateTraces(group);
         
         }
         
         }
            catch (Exception ee)
               {
               // Any exception from grouping or processing is logged, and its message is kept in
               // errorMessage.
               ExceptionMonitor.add(ee);
               failed = false;
               this.errorMessage = ee.getMessage();
               }
   
      // When RefractionContext reports a nonzero status, an abort reason is set for the shared
      // filter state.
      if (RefractionContext.status() != 0)
         FrequencyFilterWorker.setAbortReason("");
      }
      
   /**
    * Exposes a single output slot.
    */
   public int outputCount()
      {
      return 1;
      }
      
   public boolean outputValid(int index) throws Exception
      {
      // Slot 0 becomes valid once work has stored an ensemble; every other index is reported
      // invalid.
      return index != 0 ? false : !(ensemble == null);
      }
      
   public String outputName(int index) throws Exception
      {
      // Slot 0 and all other indices get different names from the string table.
      return index != 0 ? strings[24] : strings[10];
      }

      
   /**
    * Slot 0 returns the ensemble passed to the last work call.
    */
   public Ensemble output(int index)  throws Exception
      {
      return index != 0 ? null : ensemble;
      }


   /**
    * Text table used for labels, parameter keys and header names, filled once by the static block
    * below.
    */
   private static final String[] strings;
   
   // Decodes the string table
   static
      {
      // All 33 slots start as empty strings, so any slot the loop does not fill is never null.
      String[] decoded = new String[33];
      java.util.Arrays.fill(decoded, "");
      int index = 0;
      String input = "";
      int inputLength = "".length();
      char chunkLength = '\n';
      int position = -1;
      
      // The input is read as chunks, each preceded by a character giving its length. Every
      // character is XORed with the block key combined with a mask that cycles on the position
      // modulo 7.
      OUTER: while (inputLength > 0)
         {
         int key = 83;
         position++;
         String chunk = input.substring(position, position + chunkLength);
         int stage = -1;
         
         while (true)
            {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int k = 0;
            
            while (true)
               {
               if (charCount <= k)
                  {
                  String value = new String(chars).intern();
                  switch (stage)
                     {
                     case 0:
                        decoded[index++] = value;
                        // After a chunk is stored, position moves past it and the next length
                        // character is read. The loop stops when the input is exhausted.
                        if ((position += chunkLength) < inputLength)
                           {
                           chunkLength = input.charAt(position);
                           break;
                           }
                        break OUTER;
                        
                     default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < inputLength)
                           {
                           chunkLength = input.charAt(position);
                           continue OUTER;
                           }
                        // Move on to the second encoded block
                        input = "";
                        inputLength = "".length();
                        chunkLength = '\b';
                        position = -1;
                        break;
                     }
                  // The second block is decoded with key 33 instead of 83, and stage 0 marks that
                  // block.
                  key = 33;
                  position++;
                  chunk = input.substring(position, position + chunkLength);
                  stage = 0;
                  break;
                  }
               
               int mask;
               switch (k % 7)
                  {
                  case 0:
                     mask = 81;
                     break;
                     
                  case 1:
                     mask = 13;
                     break;
                     
                  case 2:
                     mask = 60;
                     break;
                     
                  case 3:
                     mask = 108;
                     break;
                     
                  case 4:
                     mask = 96;
                     break;
                     
                  case 5:
                     mask = 96;
                     break;
                     
                  default:
                     mask = 119;
                     break;
                  }
                  
               // Each character is restored by XOR with key ^ mask; applying the same XOR again
               // gives back the stored character.
               chars[k] = (char)(chars[k] ^ (key ^ mask));
               k++;
               }
            }
         }
      
      // Published only after decoding completes, so every static user sees the full table.
      strings = decoded;
      }
   }
