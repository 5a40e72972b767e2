package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CriteriaSelectWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
{
   protected Ensemble ensemble = null;
   protected LinearLayoutWidget layout;
   protected JCheckBox checkBoxOne;
   protected JCheckBox checkBoxTwo;
   protected JCheckBox checkBoxThree;
   private static final String[] strings;

   
   //-------------------------------------------------------------------------------------------------------------
   // The text table is stored encoded and decoded once when the class is loaded
   static
      {
      String[] decoded = new String[20];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\b';
      int position = -1;
      int key = 116;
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
         segmentLength = '\u0005';
         position = -1;
         key = 87;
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
               mask = 124;
               break;
            case 1:
               mask = 19;
               break;
            case 2:
               mask = 39;
               break;
            case 3:
               mask = 56;
               break;
            case 4:
               mask = 59;
               break;
            case 5:
               mask = 24;
               break;
            default:
               mask = 60;
               break;
            }
         chars[i] = (char) (chars[i] ^ (key ^ mask));
         }
      return new String(chars).intern();
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   public CriteriaSelectWorker()
      {
      try
         {
         name = strings[14];
         category = strings[16];
         description = strings[6];
         isSource = false;
         }
      catch (Exception ex)
         { ExceptionMonitor.add(ex); }
      }

   
   //-------------------------------------------------------------------------------------------------------------
   @Override
   public String uniqueID()
      {
      return strings[1];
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
         parameters.bool_put(strings[10], checkBoxOne.isSelected());
         parameters.bool_put(strings[7], checkBoxTwo.isSelected());
         parameters.bool_put(strings[11], checkBoxThree.isSelected());

         if (broadcast)
            broadcast(this, strings[8]);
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
            
            checkBoxOne = new JCheckBox(strings[13]);
            checkBoxTwo = new JCheckBox(strings[12]);
            checkBoxThree = new JCheckBox(strings[17]);
            
            checkBoxOne.addActionListener(this);
            checkBoxTwo.addActionListener(this);
            checkBoxThree.addActionListener(this);

            layout.addComponent(checkBoxOne, 0);
            layout.addComponent(checkBoxTwo, 0);
            layout.addComponent(checkBoxThree, 0);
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
         
         boolean includeFirst = parameters.bool_get(strings[3], false);
         boolean includeSecond = parameters.bool_get(strings[9], false);
         boolean includeMidpoint = parameters.bool_get(strings[19], false);
         
         PolygonPaintable ppt = RefractionContext.instance().selectionPolygon();
         if (ppt == null)
            return;

         int index_sx = ensemble.dictionary().getEntryIndex(strings[3], strings[2]);
         int index_sy = ensemble.dictionary().getEntryIndex(strings[3], strings[0]);
         int index_rx = ensemble.dictionary().getEntryIndex(strings[9], strings[15]);
         int index_ry = ensemble.dictionary().getEntryIndex(strings[9], strings[4]);
         
         for (int i=ensemble.traceCount()-1; i>=0; i--)
            {
            double sx = ensemble.trace(i).header().getDouble(index_sx);
            double sy = ensemble.trace(i).header().getDouble(index_sy);
            double rx = ensemble.trace(i).header().getDouble(index_rx);
            double ry = ensemble.trace(i).header().getDouble(index_ry);
            double mx = 0.5 * (sx + rx);
            double my = 0.5 * (sy + ry);

            boolean goodFirst = ppt.contains(sx, sy);
            boolean goodSecond = ppt.contains(rx, ry);
            boolean goodMidpoint = ppt.contains(mx, my);
            
            boolean isSelected = true;
            if (includeFirst)
               isSelected = isSelected && goodFirst;
            if (includeSecond)
               isSelected = isSelected && goodSecond;
            if (includeMidpoint)
               isSelected = isSelected && goodMidpoint;
            
            if (! isSelected)
               ensemble.removeTrace(i);
            }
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
         return strings[5];
      
      return strings[18];
      }
   
   
   //-------------------------------------------------------------------------------------------------------------
   @Override
   public Ensemble output(int index) throws Exception
      {
      if (index == 0)
         return ensemble;
      
      return null;
      }
   
   
   }// end class CriteriaSelectWorker
