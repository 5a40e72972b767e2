/*
 * Stacks the traces of an ensemble. work splits the input ensemble into groups by an integer
 * header, sorts each group, and calls prepareTraces and then stackTraces on each group that has at
 * least five traces. prepareTraces fills one TraceState per trace index with noise and dictionary
 * weights, a weighted cubic interpolator and a resampled copy. stackTraces reads those states and,
 * where at least two usable traces fall in a trace's window, replaces that trace with the
 * weight-normalized sum of its neighbours, optionally shifted by the lag from findBestLag. The
 * editor widgets and the listener callbacks copy their values into the shared parameters store
 * through transferParms, and work reads its settings back from that store into time_window,
 * lag_window and use_shifting before any trace is touched.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ColumnSelectorWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/***
 Stacks each trace of an ensemble group with its neighbours inside the
 sub-gather window and stores the normalized sum back onto the trace.

 Traces may be weighted by their noise level and by a dictionary spike value,
 and may be aligned by cross-correlation shifts before stacking.
 */

@SuppressWarnings("unused")
public class StackWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	/**
	 * Set to true by the constructor.
	 */
	protected boolean AcceptsEnsembles;
	protected boolean SupportsParmWidget;

   /**
    * Run on the whole group by prepareTraces only when the dictionary option is on, before the
    * spike column is looked up in the group's dictionary.
    */
   FrequencySpikeWorker qualityControl = new FrequencySpikeWorker();

   /**
    * Supplies computeNoiseLevel, which prepareTraces uses to set each trace's absolute noise
    * level.
    */
   protected ArrayRenormalization renormalizer = new ArrayRenormalization();

   //Throughout the worker engine, a class is used to hold information about
   //each trace, one for each trace number.  This class will identify whether
   //the trace should be used in the stacking process as well as indicate
   //various equalization factors as well as the interpolator.
   protected class TraceState
   {
      public boolean used;             //trace should be used
      public float   sampleInterval;   //trace sample increment
      public float   firstSampleCoord; //trace physx start

      //weights applied to the trace samples before stacking:
      public float absoluteNoise;      //absolute noise level
      public float relativeNoise;      //relative noise level
      public float dictionaryFactor;   //dictionary-determined factor
      public float weight;             //combined factor, used as a final multiple for all samples

      //this is the interpolator that takes data from the trace.
      //It is loaded with the trace after all of the modifications are determined.
      public CubicTraceInterpolator interpolator;

      //the trace resampled around zero time
      public float[] resampled;

      /**
       * A new state starts unused with neutral factors of 1, so a trace that fails the checks in
       * prepareTraces carries no weight.
       */
      protected TraceState()
      {
         used = false;
         dictionaryFactor = 1;
         weight = 1;
         interpolator = new CubicTraceInterpolator();
      }
   }

   /**
    * Indexed by trace position within the group being processed. The list only grows, so states
    * are reused from one group to the next and entries beyond the current trace count are never
    * read.
    */
   protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
   /**
    * Set at the start of work. outputValid and output report on it, so no output is available
    * before work has run.
    */
   protected Ensemble ourEnsemble = null;
   /**
    * Not read by the shown methods.
    */
   protected float[] ourTraceBuffer = null;

   protected JTabbedPane tabbedPane;
   protected JTextField time_window_field;
   protected JTextField lag_field;
   protected JCheckBox  shift_cb;
   protected JComboBox<String> sizeCombo;
   protected JCheckBox  headerNormalizeCheckBox;
   protected JTextField amplitudeWindowField;
   protected JTextField frequencyThresholdField;
   protected JCheckBox  useDictionaryCheckBox;

   /**
    * Holds the titles, labels, parameter keys and header names this worker uses, looked up by
    * fixed index.
    */
   private static final String[] STRINGS;

   /**
    * Builds the 59-entry string table once, when the class loads.
    */
   static
   {
      // Every slot is filled first so that any entry the loop does not reach still holds a
      // non-null value.
      String[] decoded = new String[59];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // Each chunk's length comes from the character stored just before it, and the outer loop
      // walks the data chunk by chunk.
      char chunkLength = '\u0013';
      int position = -1;
      outer:
      while(dataLength > 0)
      {
         int key = 76;
         position++;
         String chunk = data.substring(position, position + chunkLength);
         int pass = -1;
         while(true)
         {
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while(true)
            {
               if(charCount <= index)
               {
                  String value = new String(chars).intern();
                  switch(pass)
                  {
                  case 0:
                     decoded[count++] = value;
                     if((position += chunkLength) < dataLength)
                     {
                        chunkLength = data.charAt(position);
                        break;
                     }
                     break outer;
                  default:
                     decoded[count++] = value;
                     if((position += chunkLength) < dataLength)
                     {
                        chunkLength = data.charAt(position);
                        continue outer;
                     }
                     data = "";
                     dataLength = "".length();
                     chunkLength = '\t';
                     position = -1;
                     break;
                  }
                  key = 68;
                  position++;
                  chunk = data.substring(position, position + chunkLength);
                  pass = 0;
                  break;
               }
               int mask;
               // The mask cycles with a period of seven over the character index, so the same
               // character value maps differently at different positions.
               switch(index % 7)
               {
               case 0:
                  mask = 26;
                  break;
               case 1:
                  mask = 29;
                  break;
               case 2:
                  mask = 12;
                  break;
               case 3:
                  mask = 97;
                  break;
               case 4:
                  mask = 11;
                  break;
               case 5:
                  mask = 35;
                  break;
               default:
                  mask = 50;
                  break;
               }
               // Each character is XORed with the current key combined with the position mask. The
               // key changes between passes, from 76 to 68.
               chars[index] = (char)(chars[index] ^ (key ^ mask));
               index++;
            }
         }
      }
      // All later lookups read this array, so its indices must match those used throughout the
      // class.
      STRINGS = decoded;
   }

   @SuppressWarnings("unused")
   public StackWorker2()
   {
      // Sets the worker's title, category and description. Any exception is recorded instead of
      // propagating, so construction always completes.
      try
      {
         //worker settings:
         AcceptsEnsembles = true;
         title = STRINGS[6];
         category = STRINGS[58];
         description = STRINGS[0];
         SupportsParmWidget = true;
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Returns a fixed entry from the string table, used as this worker's identifier.
    */
   @Override
   public String uniqueID()
   {
      return STRINGS[2];
   }

   /**
    * Rebroadcasts a change notice without copying widget values into the parameters.
    */
   public void handleGenericObjectListener(Object a_object, Object a_item)
   {
      try
      {
         broadcast(this, STRINGS[16]);
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Copies the widget values into the parameters and broadcasts the change.
    */
   public void handleParameterWidgetChanged(Object a_object)
   {
      try
      {
         transferParms(true);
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
         // transferParms reads every widget field directly, so it is skipped until editorWidget
         // has built the tabs.
         if(tabbedPane == null) return;
         transferParms(false);
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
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
         // The tabbed pane is built once and cached. Later calls return the same component, and
         // its existence is what getParametersFromWidget checks before reading widgets.
         if(tabbedPane == null)
         {
            tabbedPane = new JTabbedPane();
            RefractionContext context = RefractionContext.getInstance();
            context.initialize();

            LinearLayoutWidget topLayout = LinearLayoutWidget.vert(0, null);
            {
               ColumnSelectorWidget w = new ColumnSelectorWidget(STRINGS[13], 0, parameters, this, STRINGS[49], STRINGS[44], STRINGS[52], STRINGS[35]);
               topLayout.addComponent(w, 0);
            }
            {
               ColumnSelectorWidget w = new ColumnSelectorWidget(STRINGS[50], 0, parameters, this, STRINGS[30], STRINGS[18], STRINGS[3], STRINGS[40]);
               topLayout.addComponent(w, 0);
            }

            {
               LinearLayoutWidget w = topLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[21], 0);
               int subGatherSize = parameters.int_get(STRINGS[10], 3);
               // Converts a stored window size to a combo index. For example, a size of 7 gives
               // 7/2 - 1 = 2, the third entry, which reads 7 and 3.
               int selectedIndex = subGatherSize/2 - 1;
               sizeCombo = new JComboBox<String>();
               // Ten entries, for window sizes 3, 5, ..., 21, each shown with its half-width i.
               for(int i=1;i<11;i++)
               {
                  sizeCombo.addItem(String.format(STRINGS[34], i*2+1, i));
               }
               // The index is set before the item listener is attached, so loading the stored
               // value does not fire transferParms.
               sizeCombo.setSelectedIndex(selectedIndex);
               sizeCombo.addItemListener(this);
               w.addComponent(sizeCombo, 0);
            }
            topLayout.addStretch(10);
            tabbedPane.addTab(STRINGS[46], topLayout);

            topLayout = LinearLayoutWidget.vert(0, null);

            {
               LinearLayoutWidget w = topLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[19], 0);
               double frequencyThreshold = parameters.double_get(STRINGS[4], 0.03);

               // and limit if user enter strange values:
               frequencyThreshold = Math.max(0.01, frequencyThreshold);
               // The threshold is clamped to the range 0.01 to 1.0 before it is shown, so an
               // out-of-range stored value is displayed clamped.
               frequencyThreshold = Math.min(1.0, frequencyThreshold);
               frequencyThresholdField = new JTextField(Double.toString(frequencyThreshold));
               frequencyThresholdField.addActionListener(this);

               //finally, the qc window:
               int amplitude_window = parameters.int_get(STRINGS[48],20);
               // The amplitude window is clamped to the range 5 to 500 samples for display.
               amplitude_window = Math.max(5,amplitude_window);
               amplitude_window = Math.min(500,amplitude_window);
               amplitudeWindowField = new JTextField(Integer.toString(amplitude_window));
               amplitudeWindowField.addActionListener(this);

               headerNormalizeCheckBox = new JCheckBox(STRINGS[20]);
               headerNormalizeCheckBox.addActionListener(this);
               headerNormalizeCheckBox.setSelected(parameters.bool_get(STRINGS[5],false));

               w.addComponent(headerNormalizeCheckBox, 0);
               w.createGapLabel(10);
               w.addComponent(new JLabel(STRINGS[17]), 0);
               w.addComponent(amplitudeWindowField, 0);
               w.createGapLabel(10);
               w.addComponent(new JLabel(STRINGS[24]), 0);
               w.addComponent(frequencyThresholdField, 0);
            }

            {
               LinearLayoutWidget w = topLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[26], 0);

               useDictionaryCheckBox = new JCheckBox(STRINGS[15]);
               useDictionaryCheckBox.addActionListener(this);
               useDictionaryCheckBox.setSelected(parameters.bool_get(STRINGS[25], false));
               w.addComponent(useDictionaryCheckBox, 0);
            }
            topLayout.addStretch(10);
            tabbedPane.addTab(STRINGS[22], topLayout);

            {
               double lag = parameters.double_get(STRINGS[45], 60);
               double timeWindow = parameters.double_get(STRINGS[51], 300);

               lag_field = new JTextField(Double.toString(lag));
               lag_field.addActionListener(this);

               time_window_field = new JTextField(Double.toString(timeWindow));
               time_window_field.addActionListener(this);
            }
            topLayout = LinearLayoutWidget.vert(0, null);

            {
               JLabel lbl = new JLabel(STRINGS[41]);
               lbl.setForeground(Color.red);
               lbl.setBorder(BorderFactory.createRaisedBevelBorder());
               topLayout.addComponent(lbl, 0);

               shift_cb = new JCheckBox(STRINGS[14]);
               shift_cb.addActionListener(this);
               shift_cb.setSelected(parameters.bool_get(STRINGS[12], false));
               topLayout.addComponent(shift_cb, 0);
            }

            {
               GridLayoutWidget layout = topLayout.createGridLayoutWidget(3, 0);
               layout.addSimple(0, new JLabel(STRINGS[31]), time_window_field);
               layout.addSimple(1, new JLabel(STRINGS[47]), lag_field);
            }
            topLayout.addStretch(10);
            tabbedPane.addTab(STRINGS[53], topLayout);

            Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);
         }
         return tabbedPane;
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   /**
    * Writes every widget value into the parameters store. When a_bNotify is true, it broadcasts a
    * change afterwards.
    */
   protected void transferParms(boolean a_bNotify)
   {
      try
      {
         //gather/subgather:
         int window = 3 + 2 * sizeCombo.getSelectedIndex();
         // window inverts the combo index: index 2 gives 3 + 2·2 = 7 traces. stackTraces later
         // halves it to get the reach on each side.
         parameters.int_put(STRINGS[36], window);

         //qc page:
         {
            boolean normalize = headerNormalizeCheckBox.isSelected();
            parameters.bool_put(STRINGS[22], normalize);

            // Passes 0.03, 0.01 and 1.0, the same default and range the editor uses when it loads
            // this value.
            double threshold = Tools_Widget.extractDouble(frequencyThresholdField, 0.03, 0.01, 1.0);
            parameters.double_put(STRINGS[32], threshold);

            int window2 = Tools_Widget.extractInteger(amplitudeWindowField, 20, 10, 1000);
            parameters.int_put(STRINGS[27], window2);

            boolean useDictionary = useDictionaryCheckBox.isSelected();
            parameters.bool_put(STRINGS[8], useDictionary);
         }

         // The time window is read from its field with 300, 50 and 500 passed alongside. work
         // later reads it into time_window.
         double term = Tools_Widget.extractDouble(time_window_field, 300, 50, 500);
         parameters.double_put(STRINGS[54], term);

         // The lag text is read with 50, 20.0 and 500 passed alongside and stored under the key
         // that work reads into lag_window.
         term = Tools_Widget.extractDouble(lag_field, 50, 20.0, 500);

         try
         {
            parameters.double_put(STRINGS[55], term);
            parameters.bool_put(STRINGS[57], shift_cb.isSelected());

            // The broadcast runs only after every value has been stored, so listeners see the
            // complete set.
            if(a_bNotify) broadcast(this, STRINGS[28]);
         }
         catch(Exception ex)
         {
            throw wrapException(ex);
         }
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Spacing between the points of the resampled arrays in prepareTraces. It is shadowed by a
    * local of the same name inside stackTraces.
    */
   protected float sample_increment = 4;
   /**
    * Half-width of the resampled span and of the correlation span. work overwrites it from the
    * parameters.
    */
   protected float time_window = 200;
   /**
    * Largest shift, either way, tried by findBestLag. It is set by work.
    */
   protected float lag_window = 60;
   /**
    * When true, stackTraces shifts each neighbour by its best lag before adding it.
    */
   protected boolean use_shifting = false;

   //For computing absolute and relative noise levels
   protected float[] our_trace_buffer = new float[20];

   /**
    * Joins a fixed prefix with a column name stored in the parameters, or with an empty suffix if
    * none is stored. On error it returns an empty string.
    */
   @Override
   public String getColumnName()
   {
      try
      {
         return STRINGS[56] + parameters.string_get(STRINGS[42], "");
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
         return "";
      }
   }

   /**
    * A change in the sub-gather combo stores all settings and notifies listeners.
    */
   @Override
   public void itemStateChanged(ItemEvent ev)
   {
      try
      {
         transferParms(true);
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /**
    * Enter in a text field and clicks on the check boxes all take this path, which stores every
    * setting.
    */
   @Override
   public void actionPerformed(ActionEvent ev)
   {
      try
      {
         transferParms(true);
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   //loop through each integer lag position and compute correlation coefficient
   protected float findBestLag(TraceState a_stateA, TraceState a_stateB)
   {
      // Tries each whole-number lag in turn and keeps the one with the largest sum of products. It
      // returns 0 if either interpolator has no valid input or if no lag gives a positive sum.
      try
      {
         float maxCoefficient = 0;
         float bestLag = 0;

         // Both traces need a valid interpolator before any sample can be read.
         if(!a_stateA.interpolator.inputValid() || !a_stateB.interpolator.inputValid()) return 0;

         // With lag_window at 60, 121 lags are tried: -60, -59, ..., 60.
         for(float lag=-lag_window;lag <= lag_window;lag+=1)
         {
            float ccc = 0;

            //compute product of traces:
            for(float t= -time_window; t < time_window;t+=4)
            {
               // Products are summed every 4 units across the span from -time_window up to
               // time_window, with trace B read at the shifted time t + lag.
               float sampleA = a_stateA.interpolator.interpolate(t);
               float sampleB = a_stateB.interpolator.interpolate(t+lag);
               ccc += sampleA*sampleB;
            }

            // The comparison is strict, so on a tie the earlier, more negative lag is kept.
            if(ccc > maxCoefficient)
            {
               maxCoefficient = ccc;
               bestLag = lag;
            }
         }
         return bestLag;
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
         return 0;
      }
   }

   protected void validateTraces(Ensemble a_ensemble)
   {
      try
      {
         for(int i = 0; i < a_ensemble.traceCount(); i++)
         {
            EnsembleTrace tr = a_ensemble.trace(i);
            TraceState state = traceStates.get(i);
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   //Go through and create cubic spline interpolators from each trace.
   protected void prepareTraces(Ensemble a_ensemble)
   {
      // Runs before stackTraces on the same group. It rebuilds the state of every trace index from
      // that group's data.
      try
      {
         boolean useDictionary = parameters.bool_get(STRINGS[8], false);
         // This placeholder is only replaced, and only read, when the dictionary option is on.
         int spikeMeterColumn = -9999;
         if(useDictionary)
         {
            qualityControl.performWork(a_ensemble);
            spikeMeterColumn = a_ensemble.dictionary().getEntryIndex(STRINGS[7], STRINGS[43]);
         }

         // When this option is on, the relative noise level is folded into each trace's weight.
         boolean autoNormalize = parameters.bool_get(STRINGS[22],false);

         //threshold used for the relative level:
         double frequencyThreshold = parameters.double_get(STRINGS[32], 0.03);
         frequencyThreshold = Math.max(0.01, frequencyThreshold);
         frequencyThreshold = Math.min(1.0, frequencyThreshold);
         // Clamped to the same range of 5 to 500 that the editor shows.
         int amplitudeWindow = parameters.int_get(STRINGS[27], 20);
         amplitudeWindow = Math.max(5, amplitudeWindow);
         amplitudeWindow = Math.min(500, amplitudeWindow);

         // Number of points from -time_window to +time_window in steps of sample_increment. For
         // example, 300 and 4 give 1 + 2·75 = 151 points.
         int the_size = 1+2*(int)(time_window/sample_increment);

         // Makes sure there is a state for every trace of the current group.
         while (traceStates.size() < a_ensemble.traceCount())
         {
            traceStates.add(new TraceState());
         }

         for(int i = 0; i < a_ensemble.traceCount(); i++)
         {
            EnsembleTrace tr = a_ensemble.trace(i);

            TraceState state = traceStates.get(i);
            FloatArrayWrapper ArrayWrapper = tr.data();

            // Every factor is reset first, so a trace that fails the checks below keeps no weight
            // from an earlier group.
            state.used = false;
            state.sampleInterval = ArrayWrapper.getSampleInterval();
            state.firstSampleCoord = ArrayWrapper.getFirstSampleCoord_WithShifts();

            //initialize these:
            state.absoluteNoise = 1;
            state.relativeNoise = 1;
            state.dictionaryFactor = 1;
            state.weight = 1;

            // The resampled array is reallocated only when it is missing or its length differs
            // from the_size.
            if(state.resampled == null)
            {
               state.resampled = new float[the_size];
            }
            else if(state.resampled.length != the_size)
            {
               state.resampled = new float[the_size];
            }

            // Only traces longer than 10 samples that report themselves okay are marked used and
            // given an interpolator.
            if(ArrayWrapper.length() > 10 && tr.traceOkay())
            {
               state.used = true;
               // The buffer is grown to the trace length plus 100 whenever it is not longer than
               // the trace. It is never shrunk.
               if (our_trace_buffer.length <= ArrayWrapper.length()) our_trace_buffer= new float[100+ArrayWrapper.length()];

               ArrayWrapper.copyToArray(our_trace_buffer);

               // absoluteNoise is the renormalizer's noise level times 100. The relative level on
               // the next line is 100 / (threshold + absoluteNoise): a threshold of 0.03 and an
               // absoluteNoise of 0.97 give 100, and the threshold keeps the divisor above zero
               // even when the noise is zero.
               state.absoluteNoise = 100* renormalizer.computeNoiseLevel(our_trace_buffer, amplitudeWindow);

               //relative level, regularized by the threshold:
               state.relativeNoise = 100/((float)frequencyThreshold + state.absoluteNoise);

               if(useDictionary)
               {
                  float spikeLevel = tr.header().getFloat(spikeMeterColumn);

                  // A high spike value lowers the weight: a spike of 0.1 gives 1 / 0.0101 ≈ 99,
                  // while a spike of 0 gives 10000 because of the 0.0001 term.
                  state.dictionaryFactor = 1.0f/(0.0001f + spikeLevel*spikeLevel);
                  state.weight *= state.dictionaryFactor;
               }

               // Applied after the dictionary factor, so the two weights multiply.
               if(autoNormalize)
               {
                  state.weight *= state.relativeNoise;
               }

               //apply the combined weight to all samples
               for(int j=0; j<our_trace_buffer.length; j++)
               {
                  // The samples are pre-multiplied by the weight, so every later interpolation
                  // already returns weighted values.
                  our_trace_buffer[j] = our_trace_buffer[j] * state.weight;
               }

               // The interpolator is loaded only after the weight has been applied, and it uses
               // the trace's shifted start coordinate and sample interval.
               state.interpolator.prepareInput(our_trace_buffer, state.firstSampleCoord, state.sampleInterval);

               //finally, create a resampled array:
               for(int j = 0; j < the_size; j++)
               {
                  // The resampled points run from -time_window to +time_window.
                  float time = -time_window + j*sample_increment;
                  state.resampled[j] = state.interpolator.interpolate(time);
               }
            } //done building localized interpolator when trace is good.
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   //
   protected void stackTraces(Ensemble a_ensemble)
   {
      // Reads the states that prepareTraces built for this same group. Each usable trace becomes
      // the sum of its usable neighbours divided by the sum of their weights.
      try
      {
         // The stored window holds the full trace count, such as 7.
         int windowSize = parameters.int_get(STRINGS[36], 3);
         // Integer halving gives the reach on each side: 7 gives 3, so traces i-3 through i+3 are
         // gathered.
         windowSize = windowSize/2; //this is the distance to the left and right
         // The reach is clamped to the range 1 to 10, so at least one neighbour on each side is
         // considered.
         windowSize = Math.max(1, windowSize);
         windowSize = Math.min(10, windowSize);

         //Output sample arrays:
         float[] outputSamples = new float[10];

         // Each output is written back into its trace within the same pass over i, while later
         // traces read their neighbours through the interpolators that prepareTraces loaded.
         for(int i = 0; i < a_ensemble.traceCount(); i++)
         {
            TraceState useState = traceStates.get(i);
            EnsembleTrace useTrace = a_ensemble.trace(i);
            FloatArrayWrapper ArrayWrapper = useTrace.data();

            // Only usable traces are replaced. Unusable traces keep their samples, though they may
            // still be skipped as neighbours.
            if(useState.used && useState.interpolator.inputValid())
            {
               if(ArrayWrapper.length() > 10)
               {
                  //make sure the size of the output array matches the source array:
                  if (outputSamples.length != ArrayWrapper.length()) outputSamples = new float[ArrayWrapper.length()];

                  // The reused output buffer is cleared for every trace, because the loop below
                  // adds into it.
                  for(int j=0;j<outputSamples.length; j++)
                  {
                     outputSamples[j] = 0;
                  }

                  // Output samples are placed on the target trace's own time axis, starting at its
                  // shifted first coordinate.
                  float first_coord = ArrayWrapper.getFirstSampleCoord_WithShifts();
                  // This local shadows the field of the same name, so the stack steps by the
                  // trace's own sample interval.
                  float sample_increment = ArrayWrapper.getSampleInterval();

                  // These counters cover only the neighbours actually added, the centre trace
                  // included.
                  int traceCount = 0;
                  float weightSum = 0;

                  //gather the neighbouring traces within the window:
                  for(int k = i-windowSize; k <= i+windowSize; k++)
                  {
                     // Neighbours beyond either end of the group are skipped, so edge traces stack
                     // fewer traces.
                     if( k >= 0 && k < a_ensemble.traceCount())
                     {
                        TraceState otherState =  traceStates.get(k);
                        TraceState additionState = otherState;

                        // A neighbour contributes only if prepareTraces marked it used and loaded
                        // its interpolator.
                        if(additionState.used && additionState.interpolator.inputValid())
                        {
                           //yes, we are using k:
                           traceCount++;
                           // Weights are summed so the result can be brought back to the scale of
                           // a single trace.
                           weightSum += additionState.weight;

                           //compute location at which to interpolate the source trace:
                           float ccc=0;
                           // With shifting off, ccc stays 0 and neighbours are added without any
                           // time shift.
                           if(use_shifting)
                           {
                              ccc = findBestLag(useState, otherState);
                           }

                           // The neighbour is read at the target's sample times plus the lag,
                           // starting from the target trace's first coordinate.
                           float position = first_coord;
                           for(int j=0; j<outputSamples.length; j++)
                           {
                              float value = additionState.interpolator.interpolate(position + ccc);
                              outputSamples[j] += value;

                              //increasing time here insures that the time we are going to is progressing
                              //from the earliest to the latest time.
                              position += sample_increment;
                           }
                        }    //this level is good
                     }       //k range is valid
                  }          //k loop ends here

                  //finally, we only change the trace if at least two traces
                  //were involved in this stacking:
                  if(traceCount >= 2)
                  {
                     //before writing the trace out to memory, normalize by the weights summed
                     float scale = 1.0f/weightSum;
                     // Because the samples were pre-weighted, this gives a weighted mean. For
                     // example, raw 2 with weight 2 and raw 1 with weight 1 give (4 + 1) / 3 ≈
                     // 1.67.
                     for(int j=0;j<outputSamples.length; j++)
                     {
                        outputSamples[j] *= scale;
                     }
                     // The trace is changed only here, after at least two traces have been summed.
                     // A trace with no usable neighbour keeps its samples.
                     ArrayWrapper.insertArray(outputSamples, outputSamples.length);
                  }
               }
            }
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   protected void work(Ensemble a_ensemble) throws Exception
   {
      try
      {
         // The whole ensemble is kept as this worker's output. Groups are taken from it and
         // changed trace by trace.
         ourEnsemble = a_ensemble;
         int windowSize = parameters.int_get(STRINGS[36], 3);

         // Settings are copied into fields before any group is processed, because findBestLag,
         // prepareTraces and stackTraces read the fields, not the parameters.
         use_shifting = parameters.bool_get(STRINGS[57], false);

         time_window = (float)parameters.double_get(STRINGS[54], 300);
         lag_window = (float)parameters.double_get(STRINGS[55], 50);

         {
         // The sort keys and grouping headers come from the parameters, each with a default from
         // the string table.
         String mainSortMetric = parameters.string_get(STRINGS[39], STRINGS[3]);
         String subSortMetric = parameters.string_get(STRINGS[33], STRINGS[1]);

         //split the ensemble into groups and stack each group separately:
         Ensemble eff = null;
         String groupHeaderName = parameters.string_get(STRINGS[38], STRINGS[3]);
         String spacingHeaderName = parameters.string_get(STRINGS[9], STRINGS[29]);
         // Groups are built from integer header values, with a second header also passed to the
         // grouping call.
         EnsembleGroupManager egrouper = new EnsembleGroupManager();
         egrouper.setParentEnsemble(ourEnsemble);
         egrouper.prepareGroupsBasedOnInteger(groupHeaderName, spacingHeaderName);

         for(int i = 0; i < egrouper.groups.size(); i++)
         {
            eff = egrouper.groups.get(i).ensemble;

            // Each group is sorted before stacking, because stackTraces treats trace order as
            // neighbour order.
            eff.sortInt(0, mainSortMetric, subSortMetric, STRINGS[3], STRINGS[23]);

            // Groups with fewer than five traces are skipped and pass through unchanged.
            if(eff.traceCount() >= 5)
            {
               prepareTraces(eff);
               stackTraces(eff);
            }
         }
         }
      }
      catch(Exception ex)
      {
         // The failure is recorded and reported through success and errorMessage rather than
         // thrown.
         ExceptionMonitor.add(ex);
         success = false;
         errorMessage = ex.getMessage();
      }
   }

   //support for worker protocol interface.

   //---------------------------------------------------------------------------
   //OUTPUT: One output data objects are created:
   //---------------------------------------------------------------------------

   public int outputCount()
   {
      // Exactly one output item is offered.
      return 1;
   }

   public boolean outputValid(int a_item) throws Exception
   {
      try
      {
         // Item 0 is valid once work has assigned the ensemble. Every other index is invalid.
         switch (a_item)
         {
         case 0:
            return ourEnsemble != null;
         }
         return false;
      }
      catch (Exception ex)
      {
         throw wrapException(ex);
      }
   }

   /**
    * Item 0 has its own name. Every other index falls through to a default name from the table.
    */
   public String outputName(int a_item) throws Exception
   {
      try
      {
         switch (a_item)
         {
         case 0:
            return STRINGS[37];
         }
      }
      catch (Exception ex)
      {
         throw wrapException(ex);
      }
      return STRINGS[11];
   }

   /**
    * Returns the processed ensemble for item 0 and null for every other index.
    */
   @Override
   public Ensemble output(int a_item) throws Exception
   {
      try
      {
         switch (a_item)
         {
         case 0:
            return ourEnsemble;
         }
         return null;
      }
      catch (Exception ex)
      {
         throw wrapException(ex);
      }
   }

   public void reloadEditorWidgetFromParams()
   {
   }

   /**
    * Returns the same exception unchanged, so callers rethrow the original.
    */
   private static Exception wrapException(Exception ex)
   {
      return ex;
   }
}
