package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Windows.Java2D.IntegerSpinner;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PointSymbolWidget extends GridLayoutWidget implements ActionListener, ItemListener {

  protected JCheckBox enabledBox;
  protected JTextField textField = new JTextField("");
  protected IntegerSpinner symbolEditor = new IntegerSpinner();;
  protected JCheckBox showBox = new JCheckBox(
      strings[5]
  );
  protected JButton colorButton = new JButton(
      strings[6]
  );
  protected GenericObjectListener listener = new GenericObjectListener();

  public GenericObjectListener getListener() {
    return listener;
  }

  public PointSymbolWidget(String title) {
    super(0, title + strings[1]);
    try {
      int y = 0;
      {
        enabledBox = new JCheckBox(strings[3]);
        addComponent(enabledBox, y, 0, 1.0, 1);
        addComponent(showBox, y, 1, 1.0, 10);
        ++y;
      }
      {
        addComponent(new JLabel(strings[4]), y, 0, 1.0, 1);
        addComponent(colorButton, y, 1, 1.0, 10);
        ++y;
      }
      {
        addComponent(new JLabel(strings[2]), y, 0, 1.0, 1);
        addComponent(symbolEditor, y, 1, 1.0, 10);
        ++y;
      }
      {
        addComponent(new JLabel(strings[0]), y, 0, 1.0, 1);
        addComponent(textField, y, 1, 1.0, 10);
        ++y;
      }
      colorButton.addActionListener(this);
      enabledBox.addActionListener(this);
      showBox.addActionListener(this);
      textField.addActionListener(this);
      symbolEditor.addItemListener(this);
      enabledBox.setSelected(true);
      showBox.setSelected(true);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    try {
      listener.broadcast(this, null);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void setColor(Color val) {
    colorButton.setBackground(val);
  }

  public Color getColor() {
    return colorButton.getBackground();
  }

  public int getInteger(int lower, int higher) {
    return Tools_Widget.extractInteger(textField, 7, lower, higher);
  }

  public boolean isShowChecked() {
    return showBox.isSelected();
  }

  public void setEnabledChecked(boolean val) {
    enabledBox.setSelected(val);
  }

  public boolean isEnabledChecked() {
    return enabledBox.isSelected();
  }

  public void setPointSymbol(Java2D_PointSymbol string) {
    try {
      symbolEditor.setPointSymbol(string);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public Java2D_PointSymbol getPointSymbol() {
    try {
      return symbolEditor.getPointSymbol();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return Java2D_PointSymbol.X;
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      if (e.getSource() == colorButton) {
        Color a = JColorChooser.showDialog(null, "", colorButton.getBackground());
        /* Return when CHANCEL selected */
        if (a == null) return;
        colorButton.setBackground(a);
      }
      listener.broadcast(this, null);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  private static final String[] strings;

  // Decodes the two packed string tables, each with its own seed.
  static {
    String[] decoded = new String[7];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = ""
        .length();
    char chunkLength = '\u000b';
    int offset = -1;
    int seed = 42;
    boolean secondPart = false;
    while (packedLength > 0) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int key;
        switch (pos % 7) {
          case 0:
            key = 96;
            break;
          case 1:
            key = 104;
            break;
          case 2:
            key = 65;
            break;
          case 3:
            key = 116;
            break;
          case 4:
            key = 77;
            break;
          case 5:
            key = 123;
            break;
          default:
            key = 4;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (seed ^ key));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = ""
          .length();
      chunkLength = '\'';
      offset = -1;
      seed = 67;
      secondPart = true;
    }
    strings = decoded;
  }
}
