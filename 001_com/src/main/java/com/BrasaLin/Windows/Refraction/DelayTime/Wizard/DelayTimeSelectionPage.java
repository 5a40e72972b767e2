/*
 * Presents a wizard page whose combo box lists one default entry plus three entries per layer, and
 * writes the chosen entry back into the shared DelayTimeSettings as a column kind and layer
 * number. reset rebuilds the list and preselects the entry whose column name matches the name
 * given to setSelectedName. Each selection change calls refreshStatus, which first runs onLeave to
 * update the settings and then shows a status text chosen from them. The suppressEvents flag keeps
 * changes made while the list is rebuilt from triggering that update. Labels come from the static
 * texts table.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

// ////////////////////////////////////////////////////////////////////////////
// // DELAY TIME SELECTION PAGE
// ////////////////////////////////////////////////////////////////////////////

public class DelayTimeSelectionPage extends LinearLayoutWidget implements ItemListener,WizardStep
{
  /**
   * Shared with the caller; this page writes selectionText, the three use flags and layerIndex
   * into it.
   */
  protected DelayTimeSettings  settings;

  protected JComboBox<String>  delayCombo       = new JComboBox<String>();
  /**
   * Starts true so item events fired before the first reset completes are ignored.
   */
  protected boolean            suppressEvents   = true;

  protected JLabel             statusLabel      = new JLabel();

  /**
   * Column name to preselect on the next reset; kept non-null so reset can call equalsIgnoreCase
   * on it.
   */
  protected String             selectedName = "";  

  public DelayTimeSelectionPage(DelayTimeSettings p_settings)
  {
    super(Direction.Vertical,3, null);

    try
    {
      settings = p_settings;

      createGapLabel(10);

      LinearLayoutWidget row = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
      row.addComponent(new JLabel(texts[0]), 0);
      row.addComponent(delayCombo, 10);
      delayCombo.addItemListener(this);
  
      createGapLabel(10);

      addComponent(statusLabel, 0);

      // Fills the combo and clears suppressEvents, so it must run before selection changes are
      // handled.
      reset();
      delayCombo.addItemListener(this);

      addStretch(10);

      refreshStatus();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void reset()
  {
    try
    {
      // Clearing and refilling the combo can fire itemStateChanged, so events stay suppressed
      // until the list is complete.
      suppressEvents = true;

      delayCombo.removeAllItems();
      delayCombo.addItem(texts[5]);
      delayCombo.setSelectedIndex(0);

      // Layer entries are added only when this column check succeeds; otherwise the default entry
      // is the only choice.
      boolean exists = RefractionUtil.columnExists(Pecos.getColNameVel(0),true,true);
      if(exists)
      {
        // each layer contributes three entries: velocity, elevation, delay time
        for(int index=1;index<=settings.layerCount;index++)
        {
          delayCombo.addItem(String.format(texts[1],index));
          delayCombo.addItem(String.format(texts[8],index));
          delayCombo.addItem(String.format(texts[3],index));
      
          // Layer n occupies indices 3n-2 to 3n after the default entry, e.g. the delay time entry
          // of layer 2 is 3+3*1 = 6.
          if(selectedName.equalsIgnoreCase(Pecos.getColNameVel(index))) delayCombo.setSelectedIndex(1+3*(index-1));
          if(selectedName.equalsIgnoreCase(Pecos.getColNameElev(index))) delayCombo.setSelectedIndex(2+3*(index-1));
          if(selectedName.equalsIgnoreCase(Pecos.getColNameDT(index))) delayCombo.setSelectedIndex(3+3*(index-1));
        }
      }

      suppressEvents = false;
      refreshStatus();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void refreshStatus()
  {
    try
    {
      // Runs onLeave first so the settings reflect the current selection before the text is
      // chosen.
      onLeave();

      String text = texts[2];

      if(settings.useElevation == true) text = texts[6];
      if(settings.useDelayTime == true) text = texts[7];

      // Checked last so velocity overrides the other texts; layer 0, the default entry, gives
      // texts[9], while a layer's velocity entry gives texts[4].
      if(settings.useVelocity == true)
      {
        text = texts[9];
        if(settings.layerIndex >= 1) text = texts[4];
      }

      statusLabel.setText(text);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void setSelectedName(String name)
  {     
    try
    {
      selectedName = name;
      // A null name is stored as "" so the comparisons in reset can still be made.
      if(selectedName == null) selectedName = "";    
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      if(suppressEvents == true) return;
      refreshStatus();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  @Override
  public void onEnter()
  {
  }
  @Override
  public GenericObjectListener getListener()
  {
    return null;
  }
  @Override
  public boolean canLeave()
  {
    // Leaving this page is never blocked.
    return true;
  }
  @Override
  public void onLeave()
  {
    try
    {
      settings.selectionText = (String)delayCombo.getSelectedItem();  
      
      settings.useDelayTime = false;
      settings.useVelocity = false;
      settings.useElevation = false;

      int index = delayCombo.getSelectedIndex();

      // Covers the default entry and -1 when nothing is selected; both mean velocity with layer 0.
      if(index < 1)
      {
        settings.useVelocity = true;
        settings.layerIndex = 0;
        return;
      }

      index--;

      // entry position within the layer selects the column kind
      settings.useVelocity = (index % 3 == 0);
      settings.useElevation = (index % 3 == 1);
      settings.useDelayTime = (index % 3 == 2);

      // Example: index 6 becomes 5, 5 % 3 = 2 selects delay time, and layerIndex = 1 + 5/3 = 2.
      settings.layerIndex = 1 + index/3;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  private static final String []texts;

  // decodes the text table: length-prefixed chunks, each XOR-masked with a rotating key
  static
  {
    String[] decoded = new String[10];
    // Slots not filled by the decoding below read as "" rather than null.
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int length = "".length();
    int chunkLength = '\u0010';
    int key = 97;
    int pos = -1;
    boolean secondSource = false;
    // Each chunk is decoded with a mask of key XOR a seven-value cycle chosen by position, and the
    // char after a chunk gives the next chunk's length. When the first source runs out, decoding
    // restarts once on the second source with its own key and first length.
    while(length > 0)
    {
      pos++;
      char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
      for(int k=0;k<chars.length;k++)
      {
        int mask;
        switch(k % 7)
        {
          case 0: mask = 92; break;
          case 1: mask = 77; break;
          case 2: mask = 103; break;
          case 3: mask = 38; break;
          case 4: mask = 105; break;
          case 5: mask = 12; break;
          default: mask = 31; break;
        }
        chars[k] = (char)(chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if(pos < length)
      {
        chunkLength = source.charAt(pos);
        continue;
      }
      if(secondSource) break;
      secondSource = true;
      source = "";
      length = "".length();
      chunkLength = '\u0017';
      key = 113;
      pos = -1;
    }
    texts = decoded;
  }
}
