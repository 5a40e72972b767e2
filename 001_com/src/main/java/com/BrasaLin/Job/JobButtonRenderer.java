/*
 * Renderer that draws each cell of a column as a button showing the value's text, reusing this one
 * component for every cell. Unselected cells get the table foreground and a background looked up
 * in UIManager under a key built in the static block. Selected cells do the same when
 * JobRecord.getBaseDir() is null, and otherwise use the table's selection colors.
 */
package com.BrasaLin.Job;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class JobButtonRenderer extends JButton implements TableCellRenderer {
  /**
   * Built once in the static block and read on every render call.
   */
  private static final String backgroundKey;

  // Decodes the UIManager key for the background color.
  static {
    char[] chars = "".toCharArray();
    for (int k = 0; k < chars.length; k++) {
      int mask;
      switch (k % 7) {
        case 0:
          mask = 61;
          break;
        case 1:
          mask = 73;
          break;
        case 2:
          mask = 69;
          break;
        case 3:
          mask = 72;
          break;
        case 4:
          mask = 127;
          break;
        case 5:
          mask = 19;
          break;
        default:
          mask = 78;
          break;
      }
      chars[k] = (char) (chars[k] ^ (31 ^ mask));
    }
    backgroundKey = new String(chars).intern();
  }

  public JobButtonRenderer() {
    setOpaque(true);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    String tgFix = JobRecord.getBaseDir();
    if (isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
      if (tgFix == null) {
        setForeground(table.getForeground());
        setBackground(UIManager.getColor(backgroundKey));
      }
    } else {
      setForeground(table.getForeground());
      setBackground(UIManager.getColor(backgroundKey));
    }
    // A null value renders as an empty label.
    setText((value == null) ? "" : value.toString());
    return this;
  }
}
