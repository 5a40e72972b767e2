package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Windows.JDBC.RenderFlags;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends JLabel implements TableCellRenderer {

  Border unselectedBorder = null;
  Border selectedBorder = null;
  boolean showBorders = true;

  public ColorCellRenderer(boolean showBorders) {
    this.showBorders = showBorders;
    setOpaque(true); // MUST do this for background to show up.
  }

  @Override
  public Component getTableCellRendererComponent(
      JTable table,
      Object color,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    final int[] flags = RenderFlags.getFlags();
    try {
      if (color == null) return this;
      if (!(color instanceof Color)) return this;
      Color newColor = (Color) color;
      setBackground(newColor);
      if (showBorders) {
        if (isSelected) {
          if (selectedBorder == null) {
            selectedBorder = BorderFactory.createMatteBorder(
                2, 5, 2, 5, table.getSelectionBackground());
          }
          setBorder(selectedBorder);
        }
        if (!isSelected || flags == null) {
          if (unselectedBorder == null) {
            unselectedBorder = BorderFactory.createMatteBorder(
                2, 5, 2, 5, table.getBackground());
          }
          setBorder(unselectedBorder);
        }
      }

      setToolTipText(
            strings[0]
          + newColor.getRed()
          + strings[2]
          + newColor.getGreen()
          + strings[1]
          + newColor.getBlue());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return this;
  }

  private static final String[] strings;

  // Decodes the packed string table.
  static {
    String[] decoded = new String[3];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000b';
    int offset = -1;
    while (packedLength > 0) {
      offset++;
      char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      for (int pos = 0; pos < chars.length; pos++) {
        int key;
        switch (pos % 7) {
          case 0:
            key = 112;
            break;
          case 1:
            key = 107;
            break;
          case 2:
            key = 125;
            break;
          case 3:
            key = 105;
            break;
          case 4:
            key = 44;
            break;
          case 5:
            key = 44;
            break;
          default:
            key = 49;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (99 ^ key));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
        continue;
      }
      break;
    }
    strings = decoded;
  }

  private static Exception passThrough(Exception ex) {
    return ex;
  }
}
