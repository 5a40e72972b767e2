package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
  Color selectedColor;
  JButton colorButton;
  JColorChooser colorChooser;
  JDialog chooserDialog;
  protected static final String actionCommand;

  private static final String[] strings;

  //Decodes the packed, length-prefixed string table.
  static
  {
    String[] decoded = new String[3];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int length = packed.length();
    char chunkLength = '\u0004';
    int pos = -1;
    while (length > 0)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++)
      {
        int key;
        switch (k % 7)
        {
          case 0: key = 115; break;
          case 1: key = 81; break;
          case 2: key = 62; break;
          case 3: key = 5; break;
          case 4: key = 33; break;
          case 5: key = 71; break;
          default: key = 14; break;
        }
        chars[k] = (char) (chars[k] ^ (36 ^ key));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < length)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    strings = decoded;
    actionCommand = strings[2];
  }

  public ColorCellEditor()
  {
    try
    {
      colorButton = new JButton();
      colorButton.setActionCommand(actionCommand);
      colorButton.addActionListener(this);
      colorButton.setBorderPainted(false);

      //Set up the dialog that the button brings up.
      colorChooser = new JColorChooser();
      chooserDialog = JColorChooser.createDialog(colorButton, strings[1], true, colorChooser, this, null);
    }
    catch(Exception ex) { ex.printStackTrace(); }
  }

  @SuppressWarnings("ConstantValue")
  public void actionPerformed(ActionEvent e)
  {
    int[] itemWidths = ScrollableTable.getColumnWidths();
    try
    {
      //The user has clicked the cell, so bring up the dialog.
      if (strings[0].equals(e.getActionCommand()))
      {
        colorButton.setBackground(selectedColor);
        colorChooser.setColor(selectedColor);
        chooserDialog.setVisible(true);

        //Make the renderer reappear.
        fireEditingStopped();

        if(itemWidths != null) return;
      }

      //User pressed dialog's "OK" button.
      selectedColor = colorChooser.getColor();
    }
    catch(Exception ex) { ex.printStackTrace(); }
  }

  //Implement the one CellEditor method that AbstractCellEditor doesn't.
  public Object getCellEditorValue()
  {
    return selectedColor;
  }

  //Implement the one method defined by TableCellEditor.
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    selectedColor = (Color) value;
    return colorButton;
  }
}
