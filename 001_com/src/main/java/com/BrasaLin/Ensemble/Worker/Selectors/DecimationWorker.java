package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DecimationWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
   protected Ensemble ensemble = null;
   protected LinearLayoutWidget layout;
   protected JTextField valueField;
   private static final String[] strings;
   
   
   //-------------------------------------------------------------------------------------------------------------
   // The text table is stored encoded and decoded once when the class is loaded
   static
      {
      String[] decoded = new String[10];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\n';
      int position = -1;
      int key = 42;
      boolean lastPart = false;
      while (packedLength > 0)
         {
         position++;
         String segment = packed.substring(position, position + segmentLength);
         decoded[count++] = decode(segment, key);
         if ((position += segmentLength) < packedLength)
            {
            segmentLength = packed.charAt(position);
            continue;
            }
         if (lastPart)
            break;
         
         // continue with the second encoded part
         lastPart = true;
         packed = "";
         packedLength = "".length();
         segmentLength = '\u0002';
         position = -1;
         key = 92;
         }
      strings = decoded;
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   private static String decode(String segment, int key)
      {
      char[] chars = segment.toCharArray();
      for (int i=0; i<chars.length; i++)
         {
         int mask;
         switch (i % 7)
            {
            case 0:
               mask = 9;
               break;
            case 1:
               mask = 67;
               break;
            case 2:
               mask = 102;
               break;
            case 3:
               mask = 58;
               break;
            case 4:
               mask = 63;
               break;
            case 5:
               mask = 42;
               break;
            default:
               mask = 64;
               break;
            }
         chars[i] = (char) (chars[i] ^ (key ^ mask));
         }
      return new String(chars).intern();
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   public DecimationWorker()
      {
      try
         {
         name = strings[3];
         category = strings[9];
         description = strings[4];
         isSource = false;
         }
      catch (Exception ex)
         { ExceptionMonitor.add(ex); }
      }

   
   //-------------------------------------------------------------------------------------------------------------
   @Override
   public String uniqueID()
      {
      return strings[2];
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   public void handleParameterWidgetChanged(Object sender)
      {
      try
         { saveParameters(true); }
      catch (Exception ex)
         { ExceptionMonitor.add(ex); }
      }
   

   //-------------------------------------------------------------------------------------------------------------
   protected void saveParameters(boolean broadcast)
      {
      try
         {
         parameters.int_put(strings[0], Tools_Widget.extractInteger(valueField, 1, 1, 100));

         if (broadcast)
            broadcast(this, strings[7]);
         }
      catch (Exception ex)
         { ExceptionMonitor.add(ex); }
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   public void handleGenericObjectListener(Object sender, Object params)
      {
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   @Override
   public void itemStateChanged(ItemEvent e)
      {
      try
         { saveParameters(true); }
      catch (Exception ex)
         { ExceptionMonitor.add(ex); }
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   @Override
   public void actionPerformed(ActionEvent e)
      {
      try
         { saveParameters(true); }
      catch (Exception ex)
         { ExceptionMonitor.add(ex); }
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   @Override
   public void getParametersFromWidget()
      {
      try
         {
         if (layout == null)
            return;
         
         saveParameters(false);
         }
      catch (Exception ex)
         { ExceptionMonitor.add(ex); }
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   public void reloadEditorWidgetFromParams()
      {
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   @Override
   public boolean hasEditorWidget()
      {
      return true;
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   @Override
   public JComponent editorWidget() throws Exception
      {
      try
         {
         if (layout == null)
            {
            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            String v = parameters.string_get(strings[6], strings[8]);
            valueField = new JTextField(v);
            valueField.addActionListener(this);
            
            GridLayoutWidget glw = layout.createGridLayoutWidget(3, 0);
            glw.addSimple(0, new JLabel(strings[6]), valueField);
            layout.addStretch(10);
            
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            }
         
         return layout;
         }
      catch (Exception ex)
         { ExceptionMonitor.add(ex); throw ex; }
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   protected void work(Ensemble ens) throws Exception
      {
      try
         {
         ensemble = ens;
         
         int decimationValue = parameters.int_get(strings[6], 10);
         
         for (int i=ensemble.traceCount()-1; i>=0; i--)
            if (i % decimationValue != 0)
               ensemble.removeTrace(i);
         }
      catch (Exception ex)
         {
         ExceptionMonitor.add(ex);
         success = false;
         errorMessage = ex.getMessage();
         }
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   public int outputCount()
      {
      return 1;
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   public boolean outputValid(int index) throws Exception
      {
      if (index != 0)
         return false;
      
      return ensemble != null;
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   public String outputName(int index) throws Exception
      {
      if (index == 0)
         return strings[1];
      
      return strings[5];
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   @Override
   public Ensemble output(int index) throws Exception
      {
      if (index == 0)
         return ensemble;
      
      return null;
      }

   
   }// end class DecimationWorker
