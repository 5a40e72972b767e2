/*
 * Builds a Swing panel with an enable checkbox and min and max text fields, laid out on three grid
 * rows. The controls are registered with a ControlBinder, so loadParameters can push a parameter
 * branch into them and refresh can hand their state back through storeAll. Any action on the
 * checkbox or the fields broadcasts this widget through the listener, except while the updating
 * flag is set. Callers read the entered bounds with getMinValue, getMaxValue and isChecked.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Shared.ControlBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ValueWidget extends GridLayoutWidget implements ActionListener
{
   /**
    * Receives this widget on every broadcast; callers subscribe through getListener.
    */
   protected GenericObjectListener listener = new GenericObjectListener();
   protected JCheckBox enableBox;
   protected JTextField minField = new JTextField("");
   protected JTextField maxField;
   protected ControlBinder binder;
   /**
    * While true, actionPerformed returns without broadcasting.
    */
   protected boolean updating;
   private static final String[] STRINGS;

   // Decodes the string table used below.
   static
   {
      String[] decoded = new String[8];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String source = "";
      int sourceLength = source.length();
      int segmentLength = 4;
      int pos = -1;
      int key = 69;
      boolean lastSource = false;
      while(sourceLength > 0)
      {
         pos++;
         char[] chars = source.substring(pos, pos + segmentLength).toCharArray();
         for(int index = 0; index < chars.length; index++)
         {
            int mask;
            switch(index % 7)
            {
               case 0:
                  mask = 48;
                  break;
               case 1:
                  mask = 96;
                  break;
               case 2:
                  mask = 104;
                  break;
               case 3:
                  mask = 99;
                  break;
               case 4:
                  mask = 65;
                  break;
               case 5:
                  mask = 47;
                  break;
               default:
                  mask = 8;
                  break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if(pos < sourceLength)
         {
            segmentLength = source.charAt(pos);
            continue;
         }
         if(lastSource)
         {
            break;
         }
         source = "";
         sourceLength = source.length();
         segmentLength = 3;
         pos = -1;
         key = 17;
         lastSource = true;
      }
      STRINGS = decoded;
   }

   public GenericObjectListener getListener()
   {
      return listener;
   }

   public ValueWidget(String label, String tip)
   {
      // Field initializers, including minField, run only after this super call.
      super(0, label);
      
      maxField = new JTextField(STRINGS[0]);
      binder = new ControlBinder();
      updating = false;
      try
      {
         enableBox = new JCheckBox(tip);
         enableBox.setSelected(false);
         enableBox.addActionListener(this);
         minField.addActionListener(this);
         maxField.addActionListener(this);

         // Row 0 holds the checkbox, row 1 the min label and field, and row 2 the max label and
         // field; labels sit in column 0 and fields in column 1.
         int nline = 0;

         addComponent(enableBox, nline, 0, 1.0, 2.0, 1, 2);
         nline++;
         addComponent(new JLabel(STRINGS[7]), nline, 0, 1.0, 0.0);
         addComponent(minField, nline, 1, 1.0, 10.0);
         nline++;
         addComponent(new JLabel(STRINGS[2]), nline, 0, 1.0, 0.0);
         addComponent(maxField, nline, 1, 1.0, 10.0);
         nline++;

         // These registrations take the control objects themselves, so they must follow the
         // creation of the controls above.
         binder.addCheckBox(STRINGS[3], enableBox, false);
         binder.addTextField(STRINGS[1], minField, STRINGS[4]);
         binder.addTextField(STRINGS[6], maxField, STRINGS[5]);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   public void loadParameters(ParameterTree tree, String branch)
   {
      try
      {
         // Only the sub-tree named by branch is given to the binder.
         binder.setParameters(tree.ParameterTree_get(branch));
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public void refresh()
   {
      try
      {
         binder.storeAll();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * Fills both fields and ticks the checkbox with the updating flag set. Both values are passed
    * the same second argument, the absolute difference of max and min, so they are formatted
    * alike.
    */
   public void setRange(double min, double max)
   {
      try
      {
         updating = true;
         minField.setText(Tools_Strings.doubleToString(min, Math.abs(max-min), true));
         maxField.setText(Tools_Strings.doubleToString(max, Math.abs(max-min), true));
         enableBox.setSelected(true);
         updating = false;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
      // Repeated after the catch, so a failure inside the try cannot leave broadcasts blocked.
      updating = false;
   }
   
   /**
    * Unlike setRange, it leaves the checkbox and the updating flag alone.
    */
   public void displayRange(double min, double max)
   {
      try
      {
         minField.setText(Tools_Strings.doubleToString(min, Math.abs(max-min), true));
         maxField.setText(Tools_Strings.doubleToString(max, Math.abs(max-min), true));
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public double getMinValue()
   {
      // The text is parsed through extractDouble with 0.0 and the limits -1e20 and 1e20.
      return Tools_Widget.extractDouble(minField, 0.0, -1.e20, 1.0e20);
   }
   
   public double getMaxValue()
   {
      return Tools_Widget.extractDouble(maxField, 0.0, -1.e20, 1.0e20);
   }

   public boolean isChecked()
   {
      return enableBox.isSelected();
   }
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         if(updating)
         {
            return;
         }
         
         // The broadcast passes this widget and null, so listeners must query the widget for its
         // values.
         listener.broadcast(this, null);
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
}
