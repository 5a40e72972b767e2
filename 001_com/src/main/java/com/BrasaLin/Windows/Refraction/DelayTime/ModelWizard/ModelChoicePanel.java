package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelChoicePanel extends LinearLayoutWidget
   implements DocumentListener, ItemListener, ActionListener
{
   protected JLabel modelLabel = new JLabel("");
   
   protected JComboBox modelCombo;
   
   protected JButton button;
   
   public ModelChoicePanel()
   {
      super(LinearLayoutWidget.Direction.Horizontal, 3, null);

      try
      {
         modelLabel = createLabel(texts[3], 0, 10);
         modelCombo = createSubComboBox(texts[1], this);
         button = createButton(texts[0], this, 10);
         
         Dimension size = new Dimension();
         size.height = 25;
         size.width = 300;
         modelLabel.setMaximumSize(size);
         modelCombo.setMaximumSize(size);
         
         for(LayerType type : LayerType.values())
            modelCombo.addItem(type);
         
         addStretch(10);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public void setSelectedModel(ModelItem item)     
   {
      String str = texts[2] + Integer.toString(item.getIndex() + 1);
      modelLabel.setText(str);     
      
      int count = modelCombo.getItemCount();
      int index = -1;
      for(int i=0; i<count; i++)
      {
         Object ob = modelCombo.getItemAt(i);
         if(ob == item.getMode())
            index = i;
      }
      
      if(index >= 0)
         modelCombo.setSelectedIndex(index);
   }
   
   public String getModelLabel()
   {
      String str = modelLabel.getText();
      return(str);
   }
   
   public void setModelLabel(String str)
   {
      modelLabel.setText(str);
   }
   
   @Override
   public void insertUpdate(DocumentEvent e)
   {
   }
   
   @Override
   public void removeUpdate(DocumentEvent e)
   {     
   }
   
   @Override
   public void changedUpdate(DocumentEvent e)
   {   
   }
   
   @Override
   public void itemStateChanged(ItemEvent e)
   {      
   }
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
   }
   
   private static final String[] texts;
   
   // Decodes the UI texts from their encoded form.
   static
   {
      String[] decoded = new String[4];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String source = "";
      int sourceLength = "".length();
      char pieceLength = '\t';
      int position = -1;
      outer: while(sourceLength > 0)
      {
         int key = 29;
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
                        pieceLength = '\u0006';
                        position = -1;
                        break;
                  }
                  key = 84;
                  position++;
                  piece = source.substring(position, position + pieceLength);
                  stage = 0;
                  break;
               }
               int mask;
               switch(index % 7)
               {
                  case 0:
                     mask = 2;
                     break;
                  case 1:
                     mask = 93;
                     break;
                  case 2:
                     mask = 15;
                     break;
                  case 3:
                     mask = 58;
                     break;
                  case 4:
                     mask = 16;
                     break;
                  case 5:
                     mask = 37;
                     break;
                  default:
                     mask = 17;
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
