/*
 * Wraps a delay-time picking step as an ensemble worker that passes its input ensemble through as
 * its single output. work stores the ensemble and checks that the refraction manager is ready and
 * the model has at least one layer. It then reads five boolean options from parameters, runs the
 * solver's pick and registers pick plot data on the ensemble. editorWidget builds a checkbox panel
 * once; each checkbox click goes through actionPerformed, which copies the checkbox states into
 * parameters and broadcasts. The output methods expose one output, index 0, backed by the stored
 * ensemble.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSolver;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PickerWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	/**
	 * Only the constructor in this class sets selectable and visible, both to true.
	 */
	protected boolean selectable;
	protected boolean visible;

      public String uniqueID()
   {
      
      return STRINGS[24];
   }
   
   
     /**
      * Every checkbox registers this listener, so any click copies all five states into parameters
      * and then broadcasts a change. Exceptions are recorded rather than thrown because this runs
      * as a Swing callback.
      */
     public void actionPerformed(ActionEvent event)
   {
      
      try
      {
         getParametersFromWidget();
         broadcast(this, STRINGS[26]);
      }
      catch(Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }
   
   
      public void handleParameterWidgetChanged(Object eventSourceObject)
   {
   }
   
   
      public void getParametersFromWidget()
   {
      
      try
      {
         // The checkbox fields are only created inside editorWidget, so before the panel exists
         // there is nothing to read.
         if(editorLayout == null)
         {
            return;
         }
         
         parameters.bool_put(STRINGS[20], firstCheckBox.isSelected());
         parameters.bool_put(STRINGS[4], thirdCheckBox.isSelected());
         parameters.bool_put(STRINGS[23], secondCheckBox.isSelected());
         parameters.bool_put(STRINGS[3], fourthCheckBox.isSelected());
         parameters.bool_put(STRINGS[18], fifthCheckBox.isSelected());
      }
      catch(Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }
   
   
      public boolean hasEditorWidget()
   {
      
      return true;
   }
   
   
   /**
    * Builds the panel on the first call and caches it in editorLayout, so later calls return the
    * same component with the same checkboxes.
    */
   public JComponent editorWidget() throws Exception
   {
      
      try
      {
         if(editorLayout == null)
         {
            editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            editorLayout.addComponent(new JLabel(STRINGS[1]), 0);
            editorLayout.createGapLabel(15);
            editorLayout.addComponent(new JLabel(STRINGS[22]), 0);
            editorLayout.createGapLabel(15);
            // Parameters that are absent default to true, so a new worker starts with every
            // checkbox ticked.
            boolean isF1AVO = parameters.bool_get(STRINGS[2], true);
            boolean isF1Rayfield = parameters.bool_get(STRINGS[14], true);
            boolean isF1MR = parameters.bool_get(STRINGS[8], true);
            boolean isF1Meromorphic = parameters.bool_get(STRINGS[13], true);
            boolean isF1Gaussian = parameters.bool_get(STRINGS[9], true);
            firstCheckBox = new JCheckBox(STRINGS[11]);
            secondCheckBox = new JCheckBox(STRINGS[7]);
            thirdCheckBox = new JCheckBox(STRINGS[0]);
            fourthCheckBox = new JCheckBox(STRINGS[21]);
            fifthCheckBox = new JCheckBox(STRINGS[25]);
            firstCheckBox.setSelected(isF1MR);
            secondCheckBox.setSelected(isF1AVO);
            fourthCheckBox.setSelected(isF1Meromorphic);
            thirdCheckBox.setSelected(isF1Rayfield);
            fifthCheckBox.setSelected(isF1Gaussian);
            editorLayout.addComponent(firstCheckBox, 0);
            editorLayout.addComponent(secondCheckBox, 0);
            editorLayout.addComponent(thirdCheckBox, 0);
            editorLayout.addComponent(fourthCheckBox, 0);
            editorLayout.addComponent(fifthCheckBox, 0);
            firstCheckBox.addActionListener(this);
            secondCheckBox.addActionListener(this);
            fourthCheckBox.addActionListener(this);
            thirdCheckBox.addActionListener(this);
            fifthCheckBox.addActionListener(this);
            editorLayout.addStretch(10);
         }
         return editorLayout;
      }
      catch(Exception exception)
      {
         ExceptionMonitor.add(exception);
         // The exception is recorded and also rethrown, so the caller still sees the failure.
         throw exception;
      }
   }
   
   
      protected void work(Ensemble inputEnsemble) throws Exception
   {
      
      try
      {
         // The ensemble is stored before any check, so output(0) returns it even when picking is
         // skipped or fails.
         ensemble = inputEnsemble;
         // If the refraction manager is not ready, the method returns without touching success or
         // errorMessage.
         if(!RefractionManager.current().isReady())
         {
            return;
         }
         DelayTimeSolver delayTimes = RefractionManager.delayTime();
         // A model with no layers marks the run as failed and sets an error message instead of
         // picking.
         if(delayTimes.getModel().layerCount() < 1)
         {
            success = false;
            errorMessage = STRINGS[19];
            return;
         }
         boolean isF1AVO = parameters.bool_get(STRINGS[2], true);
         boolean isF1MR = parameters.bool_get(STRINGS[8], true);
         boolean isF1Meromorphic = parameters.bool_get(STRINGS[13], true);
         boolean isF1Rayfield = parameters.bool_get(STRINGS[14], true);
         boolean isF1Gaussian = parameters.bool_get(STRINGS[9], true);
         // The five flags are passed positionally, so their order must match the solver's pick
         // signature.
         delayTimes.pick(inputEnsemble, isF1AVO, isF1MR, isF1Meromorphic, isF1Rayfield, isF1Gaussian);
         // Registers a required pick on the ensemble and a plot entry drawn as blue X symbols of
         // size 9.
         inputEnsemble.pickPlotData().addRequiredPick(STRINGS[6]);
         inputEnsemble.pickPlotData().add(STRINGS[16], Color.blue, 9, Java2D_PointSymbol.X);
      }
      catch(Exception exception)
      {
         // Any failure during picking is recorded and reported through success and errorMessage
         // instead of propagating.
         ExceptionMonitor.add(exception);
         success = false;
         errorMessage = exception.getMessage();
      }
   }
   
   
      public int outputCount()
   {
      
      return 1;
   }
   
   
      /**
       * Index 0 is valid only after work has stored an ensemble; every other index is invalid.
       */
      public boolean outputValid(int outputIndex) throws Exception
   {
      
      try
      {
         if(outputIndex != 0)
         {
            return false;
         }
         return ensemble != null;
      }
      catch(Exception exception)
      {
         
         try
         {
            throw exception;
         }
         catch(Exception rethrown)
         {
            throw rethrown;
         }
      }
   }
   
   
      public String outputName(int outputIndex) throws Exception
   {
      
      try
      {
         if(outputIndex == 0)
         {
            return STRINGS[5];
         }
      }
      catch(Exception exception)
      {
         throw exception;
      }
      // Any index other than 0 falls through to this name.
      return STRINGS[17];
   }
   
   
      /**
       * Returns the ensemble object that work stored, without copying it, or null for any index
       * other than 0.
       */
      public Ensemble output(int outputIndex) throws Exception
   {
      
      try
      {
         if(outputIndex == 0)
         {
            return ensemble;
         }
         return null;
      }
      catch(Exception exception)
      {
         throw exception;
      }
   }
   
   
      public void reloadEditorWidgetFromParams()
   {
   }

   /**
    * Set by work and returned unchanged as output 0.
    */
   protected Ensemble ensemble = null;
   
   
     protected float[] pickValues = null;
   
   
      /**
       * Stays null until editorWidget first runs; getParametersFromWidget tests it to tell whether
       * the checkboxes exist.
       */
      protected LinearLayoutWidget editorLayout;
   
   
      protected JCheckBox firstCheckBox;
   protected JCheckBox secondCheckBox;
   protected JCheckBox thirdCheckBox;
   protected JCheckBox fourthCheckBox;
   protected JCheckBox fifthCheckBox;
   
   /**
    * Sets the display name, category and description from the table; a failure is recorded so
    * construction still completes.
    */
   public PickerWorker2()
   {
      try
      {
         name = STRINGS[12];
         category = STRINGS[15];
         description = STRINGS[10];
         visible = true;
         selectable = true;
      }
      catch(Exception exception)
      {
         ExceptionMonitor.add(exception);
      }
   }
   
      private static final String[] STRINGS;
   static
   {
      // Decodes the packed string table: two blobs of length-prefixed chunks,
      // each chunk XOR-ed with the blob's key and a 7-entry cycle
      String[] temp = new String[27];
      // Prefilling means any slot the loop does not reach still holds a non-null string.
      java.util.Arrays.fill(temp, "");
      int i = 0;
      String s = "";
      int i2 = s.length();
      int c = 27;
      int key = 125;
      boolean lastBlob = false;
      int n = -1;
      while (i2 > 0)
      {
         n++;
         // c holds the length of the chunk being read; after each chunk, the char at the new
         // position gives the next chunk's length. When the first blob runs out, the loop restarts
         // on the second blob with its own first length and key, and lastBlob ends the loop after
         // that blob.
         char[] chr = s.substring(n, n + c).toCharArray();
         int n2 = chr.length;
         for (int k = 0; n2 > k; k++)
         {
            int tv;
            switch (k % 7)
            {
               case 0  :     tv = 125; break;
               case 1  :     tv = 66; break;
               case 2  :     tv = 102; break;
               case 3  :     tv = 50; break;
               case 4  :     tv = 17; break;
               case 5  :     tv = 20; break;
               default :    tv = 82; break;
            }
            chr[k] = (char)(chr[k] ^ (key ^ tv));
         }
         
         temp[i++] = new String(chr).intern();
         n += c;
         if (n < i2)
         {
            c = s.charAt(n);
            continue;
         }
         if (lastBlob)
         {
            break;
         }
         
         s = "";
         i2 = s.length();
         c = 34;
         key = 71;
         n = -1;
         lastBlob = true;
      }
      STRINGS = temp;
   }
   

}
