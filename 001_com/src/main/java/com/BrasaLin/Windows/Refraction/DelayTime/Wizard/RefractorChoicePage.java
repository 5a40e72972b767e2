/*
 * Builds a wizard step for choosing between two refractor options of a delay-time model, and
 * copies that choice between the radio buttons and the model. The constructor lays out explanatory
 * labels and two radio buttons, each followed by its description. onEnter selects the radio button
 * matching the model's refractorChoice, and onLeave writes the selected button back to it. All
 * display text comes from a static string table filled once when the class loads. The other
 * WizardStep and listener methods do nothing, canLeave always allows leaving, and getListener
 * returns null.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind;
import com.BrasaLin.Windows.Shared.LabelTextBuilder;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep
{
  protected DelayTimeKind model;
  /**
   * Holding both radio buttons in one group means selecting one deselects the other, so at most
   * one is selected at a time.
   */
  protected ButtonGroup modeGroup = new ButtonGroup();
  protected JRadioButton deepestRadio;
  protected JRadioButton intermediateRadio;
  
  public RefractorChoicePage(DelayTimeKind model)
  {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    try
    {
      LabelTextBuilder builder = new LabelTextBuilder();
      
      builder.addLine(strings[5]);
      builder.addLine(strings[4]);
      builder.addLine(strings[6]);
      addComponent(new JLabel(builder.getText()), 0);
      
      createGapLabel(10);
      
      builder = new LabelTextBuilder();
      builder.addLine(strings[12]);
      addComponent(new JLabel(builder.getText()), 0);
      
      createGapLabel(20);

      deepestRadio = new JRadioButton(strings[0]);
      intermediateRadio = new JRadioButton(strings[2]);
      
      modeGroup.add(deepestRadio);
      modeGroup.add(intermediateRadio);
      // The deepest-refractor option starts selected until onEnter applies the model's stored
      // choice.
      deepestRadio.setSelected(true);
      
      addComponent(deepestRadio, 0);
      builder = new LabelTextBuilder();
      // Each entry pairs a label text with its value text in the block shown under the
      // deepest-refractor button.
      builder.addEntry(strings[8],
              strings[1]);
      builder.addEntry(strings[10],
              strings[3]);
      builder.addEntry(strings[13],
              strings[9]);
      addComponent(new JLabel(builder.getText()), 0);
      
      createGapLabel(20);
      
      addComponent(intermediateRadio, 0);
      builder = new LabelTextBuilder();
      builder.addEntry(strings[11],
              strings[14]);
      builder.addEntry(strings[7],
              strings[9]);
      addComponent(new JLabel(builder.getText()), 0);
      
      addStretch(10);
      
      // The model is stored only after every component is added, so an exception during layout
      // leaves this field unset.
      this.model = model;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
  }

  @Override
  public void actionPerformed(ActionEvent e) {}

  private static final String[] strings;

  // Decodes the obfuscated string table in two parts.
  static
  {
    // Pre-filling every slot keeps entries that the loop never reaches from being null.
    String[] decoded = new String[15];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char partLength = '\b';
    int offset = -1;
    int key = 28;
    boolean secondPart = false;
    // Each pass decodes one chunk whose length comes from the character just after the previous
    // chunk, then moves on to the second data block with its own key.
    while (dataLength > 0)
    {
      offset++;
      char[] chars = data.substring(offset, offset + partLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 21;
          break;
        case 1:
          mask = 33;
          break;
        case 2:
          mask = 22;
          break;
        case 3:
          mask = 122;
          break;
        case 4:
          mask = 5;
          break;
        case 5:
          mask = 62;
          break;
        default:
          mask = 47;
          break;
        }
        // Each character is XORed with the key combined with a mask that repeats every seven
        // positions.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += partLength) < dataLength)
      {
        partLength = data.charAt(offset);
        continue;
      }
      if (secondPart)
      {
        break;
      }
      data = "";
      dataLength = data.length();
      partLength = '\u00de';
      offset = -1;
      key = 101;
      secondPart = true;
    }
    strings = decoded;
  }
  
  @Override
  public void reset() {}
  
  @Override
  public void itemStateChanged(ItemEvent e) {}
  
  @Override
  public GenericObjectListener getListener()
  {
    return null;
  }
  
  @Override
  public boolean canLeave()
  {
    return true;
  }
  
  @Override
  public void onLeave()
  {
    try{
    try
    {
      // Any exception from either check is rethrown to the outer handler, which reports it to
      // ExceptionMonitor; a failure here skips the second check.
      if (deepestRadio.isSelected())
        model.refractorChoice = DelayTimeKind.RefractorChoice.AlwaysUseDeepestRefractor;
    }
    catch (Exception ex) {
        throw ex;
    }try{
      // If neither button is selected, refractorChoice keeps whatever value it already had.
      if (intermediateRadio.isSelected())
        model.refractorChoice = DelayTimeKind.RefractorChoice.JustUseIntermediateDatum;
    }catch (Exception ex) {
        throw ex;
    }
    }catch (Exception ex)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void onEnter()
  {
    try{
        try{
            // A refractorChoice matching neither option leaves the current radio selection
            // unchanged.
            if (model.refractorChoice == DelayTimeKind.RefractorChoice.AlwaysUseDeepestRefractor)
            {
                deepestRadio.setSelected(true);
            }
        }catch (Exception ex) {
            throw ex;
        }try{
            if (model.refractorChoice == DelayTimeKind.RefractorChoice.JustUseIntermediateDatum)
            {
                intermediateRadio.setSelected(true);
            }
        }catch (Exception ex) {
            throw ex;
        }
    }catch (Exception ex)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
}
