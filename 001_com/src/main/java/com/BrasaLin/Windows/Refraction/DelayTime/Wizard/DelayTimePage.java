/*
 * Shows a wizard step that displays a setting's name and value text and offers a pair of radio
 * choices for how delay times should be corrected, then writes the choice back into a shared
 * DelayTimeSettings. onEnter fills the labels and picks the button captions from the settings'
 * correctability flags. onLeave reads the selected button back through the same flags and stores a
 * CorrectionType. Both methods read the settings object passed to the constructor, so its flags
 * must not change between entering and leaving, or the stored type may not match what the user
 * saw. Errors in each step go to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings.CorrectionType;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class DelayTimePage extends LinearLayoutWidget implements WizardStep
{
   /**
    * The page does not check this for null; a null makes onEnter and onLeave throw a
    * NullPointerException, which their catch blocks hand to ExceptionMonitor.
    */
   protected DelayTimeSettings settings;
   
   protected JLabel nameValue = new JLabel("");
   protected JLabel valueLabel = new JLabel("");

   /**
    * The three buttons share one ButtonGroup, so selecting one clears the others; onEnter sets
    * their captions each time the page is entered.
    */
   protected JRadioButton firstOption = new JRadioButton("");
   protected JRadioButton secondOption = new JRadioButton("");
   protected JRadioButton thirdOption = new JRadioButton("");
   
   public DelayTimePage(DelayTimeSettings settings) 
   {
      super(LinearLayoutWidget.Direction.Vertical, 3, null);
      
      try
      {
         this.settings = settings;
         
         // Red text sets the two read-only values apart from their captions.
         nameValue.setForeground(Color.red);
         valueLabel.setForeground(Color.red);
         
         // Rows 0 and 1 each pair a caption from texts with a value label that onEnter fills.
         GridLayoutWidget gridWidget = createGridLayoutWidget(3, 0);
         gridWidget.addSimple(0, new JLabel(texts[1]), nameValue);
         gridWidget.addSimple(1, new JLabel(texts[6]), valueLabel);
         
         createGapLabel(12);
         
         ButtonGroup group = new ButtonGroup();
         
         LinearLayoutWidget btnWidget = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 10);      
         btnWidget.addComponent(firstOption, 0);
         group.add(firstOption);
         
         btnWidget.addComponent(secondOption, 0);
         group.add(secondOption);
         
         btnWidget.addComponent(thirdOption, 0);
         group.add(thirdOption);
         
         btnWidget.addStretch(10);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   @Override
   public void reset()
   {
   }
   
   @Override
   public GenericObjectListener getListener()
   {
      // Returns null, so the wizard gets no listener from this page.
      return(null);
   }

   @Override
   public boolean canLeave() 
   {
      // Leaving is never blocked; any radio state is accepted.
      return(true);
   }

   @Override
   public void onLeave() 
   {
      try
      {
         // This is the default when no flag block matches the selected button; for example,
         // weathering-correctable settings with the second option chosen stay at Nothing.
         settings.correctionType = CorrectionType.Nothing;
         
         if(settings.weatheringCorrectable)
         {
            if(firstOption.isSelected())
               settings.correctionType = CorrectionType.ModifyWeathering;
         }
         
         if(settings.elevationCorrectable && settings.elevationCount <= 0)
         {
            if(firstOption.isSelected())
               settings.correctionType = CorrectionType.ModifyElevations;
         }
         
         // elevationCount <= 0 and >= 1 split the elevation case into two exclusive branches. With
         // no elevations the first button means ModifyElevations; with one or more, the second
         // button does.
         if(settings.elevationCorrectable && settings.elevationCount >= 1)
         {
            if(secondOption.isSelected())
               settings.correctionType = CorrectionType.ModifyElevations;
         }
         
         if(settings.elevationsOnlyCorrectable)
         {
            if(secondOption.isSelected())
               settings.correctionType = CorrectionType.ModifyElevations;
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   @Override
   public void onEnter()
   {
      try
      {
         nameValue.setText(settings.name);
         valueLabel.setText(settings.getValueText());    
         
         // All three buttons are hidden first, so only the buttons a matching flag block reveals
         // stay visible; if no flag is set, no option is shown.
         firstOption.setVisible(false);
         secondOption.setVisible(false);
         thirdOption.setVisible(false);
         
         // The first button is selected on every entry, which drops any earlier choice; leaving
         // without a click stores whatever the first option means under the current flags.
         firstOption.setSelected(true);
         
         if(settings.weatheringCorrectable)
         {      
            firstOption.setText(texts[2]);
            secondOption.setText(texts[3]);
            
            firstOption.setVisible(true);
            secondOption.setVisible(true);
         }
         
         // Later blocks rewrite the captions set by earlier ones, so when several flags hold, the
         // last matching block decides the wording, in the same order onLeave uses to decide the
         // stored type.
         if(settings.elevationCorrectable && settings.elevationCount <= 0)
         {
            firstOption.setText(texts[0]);
            secondOption.setText(texts[4]);
            
            firstOption.setVisible(true);
            secondOption.setVisible(true);
         }
         
         if(settings.elevationCorrectable && settings.elevationCount >= 1)
         {
            firstOption.setText(texts[5]);
            secondOption.setText(texts[8]);
            
            firstOption.setVisible(true);
            secondOption.setVisible(true);
         }
         
         if(settings.elevationsOnlyCorrectable)
         {
            firstOption.setText(texts[7]);
            secondOption.setText(texts[9]);
            
            firstOption.setVisible(true);
            secondOption.setVisible(true);
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /**
    * The constructor and onEnter index this array from 0 through 9, so it must hold at least ten
    * entries; the static block below fills it once, when the class loads.
    */
   private static final String[] texts;
   
   // Decodes the UI texts from their encoded form.
   static
   {
      String[] decoded = new String[10];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String source = "";
      int sourceLength = "".length();
      char pieceLength = 'm';
      int position = -1;
      outer: while(sourceLength > 0)
      {
         int key = 30;
         position++;
         String piece = source.substring(position, position + pieceLength);
         int stage = -1;
         while(true)
         {
            char[] chars = piece.toCharArray();
            int charCount = chars.length;
            int index = 0;
            while(true)
            {
               if(charCount <= index)
               {
                  String value = new String(chars).intern();
                  switch(stage)
                  {
                     case 0:
                        decoded[count++] = value;
                        if((position += pieceLength) < sourceLength)
                        {
                           pieceLength = source.charAt(position);
                           break;
                        }
                        break outer;
                     default:
                        decoded[count++] = value;
                        if((position += pieceLength) < sourceLength)
                        {
                           pieceLength = source.charAt(position);
                           continue outer;
                        }
                        source = "";
                        sourceLength = "".length();
                        pieceLength = '_';
                        position = -1;
                        break;
                  }
                  key = 80;
                  position++;
                  piece = source.substring(position, position + pieceLength);
                  stage = 0;
                  break;
               }
               int mask;
               switch(index % 7)
               {
                  case 0:
                     mask = 14;
                     break;
                  case 1:
                     mask = 2;
                     break;
                  case 2:
                     mask = 85;
                     break;
                  case 3:
                     mask = 24;
                     break;
                  case 4:
                     mask = 2;
                     break;
                  case 5:
                     mask = 89;
                     break;
                  default:
                     mask = 59;
                     break;
               }
               chars[index] = (char)(chars[index] ^ (key ^ mask));
               index++;
            }
         }
      }
      texts = decoded;
   }
}
