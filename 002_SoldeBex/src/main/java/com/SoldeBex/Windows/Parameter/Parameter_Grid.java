package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class Parameter_Grid extends ParameterBase implements ActionListener {

  public Parameter_Grid(ParameterTree p, String title, String name, int buttons, int cols) throws Exception {
    super(p, title, name, buttons, cols);
  }

  protected class Row {
    public String name;
    public String label;
    public String value;
  }

  protected class GridWidget extends GridLayoutWidget {
    public GridWidget() {
      super(0, null);
    }
  }

  public void addRow(String name, String label, String value) throws Exception
  {
    try {
      if (gridWidget != null) throw new Exception(messages2[6]);
      if (name.isEmpty()) throw new Exception(messages2[1]);
      for (Row r : rows) {
        if (name.equalsIgnoreCase(r.name)) throw new Exception(messages2[2]);
      }
      Row row = new Row();
      row.name = name;
      row.label = label;
      row.value = value;
      if (tree.string_exists(name)) {
        row.value = tree.string_get(name);
      } else {
        tree.string_put(name, row.value);
      }
      rows.add(row);
    } catch(Exception e) { ExceptionMonitor.add(e); throw e; }
  }

  @Override public void actionPerformed(ActionEvent arg0) {
    try {
      updateParametersFromEditor();
      broadcast(null);
    } catch(Exception e) { ExceptionMonitor.add(e); }
  }

  @Override public String getGridString(String name) throws Exception
  {
    try {
      if (name.isEmpty()) throw new Exception(messages2[0]);
      if (gridWidget != null) {
        for (int i = 0; i < rows.size(); ++i) {
          Row r = rows.get(i);
          if (name.equalsIgnoreCase(r.name)) {
            JTextField f = textFields.get(i);
            String text = f.getText();
            tree.string_put(name, text);
            r.value = text;
            return text;
          }
        }
        throw new Exception(messages2[4] + name);
      } else {
        for (Row r : rows) {
          if (name.equalsIgnoreCase(r.name)) {
            return r.value;
          }
        }
        throw new Exception(messages2[5] + name);
      }
    } catch(Exception e) { ExceptionMonitor.add(e); throw e; }
  }

  @Override public double getGridDouble(String name, double min, double max, double defaultValue) throws Exception
  {
    try {
      if (name.isEmpty()) throw new Exception(messages2[3]);
      if (gridWidget != null) {
        for (int i = 0; i < rows.size(); ++i)
        {
          Row r = rows.get(i);
          if (name.equalsIgnoreCase(r.name)) {
            JTextField f = textFields.get(i);
            double d = Tools_Widget.extractDouble(f, defaultValue, min, max);
            tree.double_put(name, d);
            r.value = Double.toString(d);
            return d;
          }
        }
        throw new Exception(messages2[5] + name);
      } else {
        for (Row r : rows) {
          if (name.equalsIgnoreCase(r.name)) {
            double d = Tools_Widget.extractDouble(r.value, defaultValue, min, max);
            tree.double_put(name, d);
            r.value = Double.toString(d);
            return d;
          }
        }
        throw new Exception(messages2[5] + name);
      }
    } catch(Exception e) { ExceptionMonitor.add(e); throw e; }
  }

  @Override public int getGridInt(String name, int min, int max, int defaultValue) throws Exception
  {
    try {
      if (name.isEmpty()) throw new Exception(messages2[3]);
      if (gridWidget != null) {
        for (int i = 0; i < rows.size(); ++i)
        {
          Row r = rows.get(i);
          if (name.equalsIgnoreCase(r.name)) {
            JTextField f = textFields.get(i);
            int d = Tools_Widget.extractInteger(f, defaultValue, min, max);
            tree.int_put(name, d);
            r.value = Integer.toString(d);
            return d;
          }
        }
        throw new Exception(messages2[5] + name);
      } else {
        for (Row r : rows) {
          if (name.equalsIgnoreCase(r.name)) {
            int d = Tools_Widget.extractInteger(r.value, defaultValue, min, max);
            tree.int_put(name, d);
            r.value = Integer.toString(d);
            return d;
          }
        }
        throw new Exception(messages2[5] + name);
      }
    } catch(Exception e) { ExceptionMonitor.add(e); throw e; }
  }

  @Override public JComponent editor() {
    try {
      if (gridWidget != null) return gridWidget;
      gridWidget = new GridWidget();
      for (int i = 0; i < rows.size(); ++i) {
        Row r = rows.get(i);
        JTextField jtb = new JTextField(r.value);
        textFields.add(jtb);
        gridWidget.addSimple(i, new JLabel(r.label), jtb);
      }
      return gridWidget;
    } catch(Exception e) { ExceptionMonitor.add(e); return null; }
  }

  @Override public void updateParametersFromEditor()
  {
    try {
      if (gridWidget == null) return;
      /* Nothing to do here, the values are read from the text fields when queried */
    } catch(Exception e) { ExceptionMonitor.add(e); }
  }

  protected ArrayList<Row> rows = new ArrayList<Row>();
  protected ArrayList<JTextField>  textFields = new ArrayList<JTextField>();
  protected GridWidget      gridWidget = null;

  private static final String[] messages2;

  // Decodes the message table used for the error texts.
  static {
    String[] decoded = new String[7];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\u0011';
    int pos = -1;
    outer:
    while (sourceLength > 0) {
      int key = 125;
      pos++;
      String chunk = source.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
          int mask;
          switch (idx % 7) {
            case 0: mask = 122; break;
            case 1: mask = 1; break;
            case 2: mask = 28; break;
            case 3: mask = 24; break;
            case 4: mask = 92; break;
            case 5: mask = 33; break;
            default: mask = 59; break;
          }
          chars[idx] = (char) (chars[idx] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        decoded[count++] = value;
        pos += chunkLength;
        if (mode == 0) {
          if (pos >= sourceLength) {
            break outer;
          }
          chunkLength = source.charAt(pos);
        } else {
          if (pos < sourceLength) {
            chunkLength = source.charAt(pos);
            continue outer;
          }
          source = "";
          sourceLength = "".length();
          chunkLength = '\u000f';
          pos = -1;
        }
        key = 88;
        pos++;
        chunk = source.substring(pos, pos + chunkLength);
        mode = 0;
      }
    }
    messages2 = decoded;
  }
}
