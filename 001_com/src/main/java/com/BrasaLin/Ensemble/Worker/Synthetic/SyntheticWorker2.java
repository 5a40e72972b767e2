/*
 * Generates synthetic seismic-style traces for each trace of an incoming ensemble, using a
 * ten-layer model edited through a text-field panel. The editor fields feed the worker's
 * parameters, and field edits mark the model dirty. work() then rebuilds one offset-to-time curve
 * per layer through InterpolationCurve when the model is dirty. For each trace it fills the
 * samples with small random noise and adds a damped cosine pulse at the time each curve gives for
 * the trace's offset header. The processed ensemble is kept and exposed as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Calculator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*

Builds synthetic traces from a layered model. For every layer a curve mapping
offset to two-way time is computed, and a damped cosine is added at that time
on top of random noise.

 */
public class SyntheticWorker2 extends EnsembleWorker_Base implements ActionListener, DocumentListener 
{
   /**
    * Static value returned by stateGuard(); it is never changed in the code here.
    */
   private static int stateGuardValue = 1;
   public static int stateGuard() { return stateGuardValue; }

	protected boolean hidden;
	protected boolean locked;


   //input parameters

   protected Ensemble ensemble;
   /**
    * Set by every document edit and cleared by buildCurves(), so work() rebuilds the curves only
    * after the model may have changed.
    */
   protected boolean  dirty;

   /**
    * Holds one curve per layer; curve i describes the path down to layer i and back, built from
    * layers 0 through i.
    */
   protected ArrayList<InterpolationCurve> curves = new ArrayList<InterpolationCurve>();

   //widget related items
   protected LinearLayoutWidget editorPanel;
   protected ArrayList<JTextField> primaryFields;
   protected ArrayList<JTextField> secondaryFields;
   protected JTextField depthField;

   /**
    * Number of layer rows in the editor and number of curves built; the field lists and the curve
    * list are all sized by it.
    */
   protected final static int CURVE_COUNT = 10;

   protected Calculator mathHelper = new Calculator();

   /**
    * Filled once by the static block below; the worker reads its name, category, parameter keys,
    * header lookups and labels from here by fixed index.
    */
   private static final String[] STRINGS;

   /**
    * Starts from sixteen filler entries so that any index read stays in bounds even when fewer
    * entries are decoded; the second block is appended after the count returned by the first.
    */
   static
   {
      String[] decoded = new String[16];
      java.util.Arrays.fill(decoded, "");
      int count = decodeStrings("", 49, decoded, 0);
      decodeStrings("", 54, decoded, count);
      STRINGS = decoded;
   }

   //each packed block holds length-prefixed entries (the first one is 5 chars long), XORed with the key
   private static int decodeStrings(String packed, int key, String[] out, int count)
   {
      int length      = packed.length();
      int entryLength = 5;
      int pos         = -1;
      while(length > 0)
      {
         pos++;
         char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
         for(int i = 0; i < chars.length; i++)
         {
            // Each char is XORed with the block key combined with a mask that repeats every seven
            // positions within the entry.
            chars[i] = (char)(chars[i] ^ (key ^ maskFor(i % 7)));
         }
         out[count++] = new String(chars).intern();

         pos += entryLength;
         if(pos >= length) { return count; }
         entryLength = packed.charAt(pos);
      }
      return count;
   }

   private static int maskFor(int position)
   {
      switch(position)
      {
         case 0:  return 90;
         case 1:  return 54;
         case 2:  return 70;
         case 3:  return 60;
         case 4:  return 19;
         case 5:  return 96;
         default: return 23;
      }
   }
   
   public SyntheticWorker2()
   {
      super();
      try
      {
         ensemble    = null;
         dirty       = true;

         editorPanel = null;

         name        = STRINGS[3];
         category       = STRINGS[10];
         description = STRINGS[11];
         enabled = true;
         hidden  = false;
         locked  = false;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public String uniqueID()
   {
      return STRINGS[7];
   }

   public void actionPerformed(ActionEvent arg0) 
   {
      try
      {
         applyWidgetValues(true);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void getParametersFromWidget()
   {
      try
      {
         applyWidgetValues(false);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /**
    * When up is true (Enter pressed in a field), listeners are notified through broadcast;
    * document edits pass false and only store the values. The method does nothing until
    * editorWidget() has built the fields.
    */
   public void applyWidgetValues(boolean up)
   { 
      try
      {  
         if(editorPanel == null) { return; }

         //store the value of the depth field
         parameters.double_put(STRINGS[1], Tools_Widget.extractDouble(depthField, 3000.0, 1000.0, 6000.0));

         //load the input parameters
         double minimum = 500;
         // minimum carries the previous row's value forward, so each row's default and bounds are
         // offsets from the row above it; the first row starts from 500.
         for(int i = 0; i < CURVE_COUNT; i++)
         {
            double primaryValue   = Tools_Widget.extractDouble(primaryFields  .get(i), minimum+100, minimum+10, minimum+5000);
            double secondaryValue = Tools_Widget.extractDouble(secondaryFields.get(i), 200, 100, 5000);

            minimum = primaryValue;

            parameters.double_put(""+Integer.toString(i), primaryValue);
            parameters.double_put(""+Integer.toString(i), secondaryValue);
         }

         if(up)
         {
            broadcast(this, STRINGS[2]);
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public boolean hasEditorWidget()
   {
      return true;
   }

   /**
    * The panel is built once and then cached. Building it attaches this worker as action and
    * document listener to every layer field, with only an action listener on the depth field. The
    * final getParametersFromWidget() call writes the initial field contents back into the
    * parameters.
    */
   public JComponent editorWidget() throws Exception
   {
      try
      {
         if(editorPanel == null)
         {
            editorPanel = LinearLayoutWidget.vert(3, null);
            {
               double depth = parameters.double_get(STRINGS[9], 3000.0);
               depthField = new JTextField(Double.toString(depth));
               depthField.addActionListener(this);
               editorPanel.addHorzPair(new JLabel(STRINGS[15]), 0, depthField, 10);   
            }

            //create widgets out of the input parameters
            primaryFields   = new ArrayList<JTextField>();
            secondaryFields = new ArrayList<JTextField>();
            for(int i = 0; i < CURVE_COUNT; i++)
            {
               double primaryValue   = parameters.double_get(""+Integer.toString(i), 5000+i*500);
               double secondaryValue = parameters.double_get(""+Integer.toString(i), 1000);

               primaryFields  .add(new JTextField(Double.toString(primaryValue)));
               secondaryFields.add(new JTextField(Double.toString(secondaryValue)));
            }

            GridLayoutWidget glw = editorPanel.createGridLayoutWidget(0, null, 0);
            {
               int c = 0;
               // Row 0 of the grid holds the two column headings, and rows 1 to CURVE_COUNT hold
               // one layer each.
               glw.addSimple(c++, new JLabel(STRINGS[8]), new JLabel(STRINGS[13]));
               for(int i = 0; i < CURVE_COUNT; i++)
               {
                  primaryFields  .get(i).addActionListener(this);
                  secondaryFields.get(i).addActionListener(this);

                  primaryFields  .get(i).getDocument().addDocumentListener(this);
                  secondaryFields.get(i).getDocument().addDocumentListener(this);

                  glw.addSimple(c++, primaryFields.get(i), secondaryFields.get(i));
               }
            }

            editorPanel.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
            getParametersFromWidget();
         }

         return editorPanel;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Curves are rebuilt before the empty-ensemble check, so a dirty model is refreshed even when
    * there are no traces. Exceptions are recorded in success and errorMessage rather than thrown.
    */
   protected void work(Ensemble in) throws Exception
   {
      try
      {
         ensemble = in;

         if(dirty)
         {
            buildCurves();
         }

         if(in.traceCount() < 1) return;

         applyWidgetValues(false);

         double depth = parameters.double_get(STRINGS[9], 3000.0);
         double dt    = 4.0;
         // Trace length in samples is the record length divided by the 4.0 step, rounded: 3000 / 4
         // + 0.5 gives 750 samples.
         int    depthSampleCount = (int)(0.5 + (depth)/(dt));

         float[] samples = new float[depthSampleCount];
         Random rand = new Random();

         int offsetIndex = in.dictionary().getEntryIndex(STRINGS[6], STRINGS[5]);
         int delayIndex  = in.dictionary().getEntryIndex(STRINGS[14], STRINGS[12]);

         for(int i = 0; i < in.traceCount(); i++)
         {
            for(int s = 0; s < depthSampleCount; s++)
            {
               // The noise is 0.4 times (0.5 minus a value in [0,1)), so it lies in (-0.2, 0.2].
               // Refilling every sample here also clears the pulses left in the shared array by
               // the previous trace.
               samples[s] = 0.4f*(0.5f-(float)rand.nextDouble());
            }

            EnsembleTrace trc = in.trace(i);

            double offset     = trc.header().getDouble(offsetIndex);
            trc.header().getDouble(delayIndex);

            //add a damped cosine at each curve's travel time
            for(int j = 0; j < curves.size(); j++)
            {
               InterpolationCurve crv = curves.get(j);

               double twt = crv.interpolate(offset);
               for(int s = 0; s < depthSampleCount; s++)
               {
                  // Sample s sits at s * 0.004 time units, so with a 0.4 curve time the pulse
                  // peaks at sample 100.
                  double depth_m = s*0.001*dt;
                  float  dist    = (float)Math.abs(twt - depth_m);
                  double part1 = Math.cos(dist/0.007f);
                  // At the curve time the pulse is cos(0) * exp(0) scaled by 5 to give 5. At 0.012
                  // away the envelope has fallen to 1/e, while the cosine completes a cycle every
                  // 2π * 0.007, about 0.044.
                  double part2 = Math.exp(0.0-dist/0.012f);

                  samples[s] += 5.0f*(float)(part1*part2);
               }
            }

            trc.data().insertArray(samples, depthSampleCount);
            trc.data().setSampleInterval((float)dt);
            trc.data().setFirstSampleCoord(0.0f);
         }

      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
         success      = false;
         errorMessage = e.getMessage();
      }
   }

   public int outputCount()
   {
      return 1;
   }
   
   /**
    * True only for output 0, and only after work() has stored an ensemble.
    */
   public boolean outputValid(int output) throws Exception
   {
      try
      {
         if(output != 0) { return false; }

         return (ensemble != null);
      }
      catch(Exception e)
      {
         throw e;
      }
   }
   
   public String outputName(int output) throws Exception
   {
      try
      {
         if(output == 0)
         {
            return STRINGS[4];
         }
      }
      catch(Exception e)
      {
         throw e;
      }

      return STRINGS[0];
   }
   
   public Ensemble output(int output) throws Exception
   {
      try
      {
         if(output == 0)
         {
            return ensemble;
         }
      }
      catch(Exception e)
      {
         throw e;
      }

      return null;
   }

   /**
    * Reads CURVE_COUNT value pairs from the parameters, using the same defaults as the editor, and
    * clears dirty before building so a later edit marks it again. Failures are printed and leave
    * the list partly filled.
    */
   protected void buildCurves()
   {
      try
      {
         dirty = false;
         curves.clear();

         double[] primaryValues   = new double[CURVE_COUNT];
         double[] secondaryValues = new double[CURVE_COUNT];

         for(int i = 0; i < CURVE_COUNT; i++)
         {
            primaryValues[i]   = parameters.double_get(""+Integer.toString(i),5000+i*500);
            secondaryValues[i] = parameters.double_get(""+Integer.toString(i),1000);
         }

         for(int i = 0; i < CURVE_COUNT; i++)
         {
            curves.add(new InterpolationCurve(i, primaryValues, secondaryValues));
         }

      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   public void reloadEditorWidgetFromParams() 
   {

   }

   /**
    * The three document callbacks behave the same way: they store the current field values without
    * broadcasting and force a curve rebuild on the next work().
    */
   public void insertUpdate(DocumentEvent e)
   {
      applyWidgetValues(false);
      dirty = true;
   }

   public void removeUpdate(DocumentEvent e)
   {
      applyWidgetValues(false);
      dirty = true;
   }

   public void changedUpdate(DocumentEvent e)
   {
      applyWidgetValues(false);
      dirty = true;
   }

   /**
    * Tabulates offset against travel time for one layer index over 500 ray angles. It treats the
    * primary values as layer speeds and the secondary values as layer thicknesses, following the
    * ray parameter of Snell's law.
    */
   protected class InterpolationCurve
   {
      public double[] offsets;
      public double[] weights;

      public int count;

      public InterpolationCurve(int index, double[] primaryValues, double[] secondaryValues)
      {
         try
         {
            int pointCount = 500;
            offsets = new double[pointCount];
            weights = new double[pointCount];

            double endTheta = 1.4922565104551517;

            for(int i = 0; i < pointCount; i++)
            {
               double theta    = i*endTheta/(pointCount-1);

               // sinTheta is the ray parameter: the sine of the angle in the deepest layer divided
               // by that layer's speed, and it is held constant while the loop walks up through
               // the shallower layers.
               double sinTheta = Math.sin(theta)/primaryValues[index];

               double DTOff  = 0;
               double DOff   = 0;
               for(int c = index; c >= 0; c--)
               {
                  double primaryValue   = primaryValues[c];
                  double secondaryValue = secondaryValues[c];

                  double layerTheta = Math.asin(primaryValue*sinTheta);
                  double localOff   = secondaryValue*Math.tan(layerTheta);
                  double hypotenuse = Math.sqrt(localOff*localOff + secondaryValue*secondaryValue);

                  // Each layer adds the down-and-up path length divided by its speed to the time,
                  // and twice its horizontal run to the offset. At theta 0 a 1000-thick layer at
                  // speed 5000 adds 0.4 time and no offset, so offsets[0] is 0.
                  DTOff += 2*hypotenuse/primaryValue;
                  DOff  += 2*localOff;
               }

               offsets[i] = DOff;
               weights[i] = DTOff;
            }
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
      }

      /**
       * Finds the first tabulated offset above the query and evaluates the straight line through
       * it and the point before it. Example: offsets 100 and 200 with times 0.40 and 0.42 give
       * slope 0.0002 and intercept 0.38, so offset 150 gives 0.41. Offsets past the table return
       * the last time.
       */
      public double interpolate(double offset)
      {
         try
         {
            for(int i = 1 ; i < weights.length; i++)
            {
               if(offset <  offsets[i] )
               {
                  double slope  = (weights[i] - weights[i-1])/(offsets[i] - offsets[i-1]);
                  double offset2 = weights[i] -  slope*offsets[i];
                  return slope*offset + offset2;
               }
            }

            return weights[weights.length-1];
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }

         return weights[0];
      }
   }
}
