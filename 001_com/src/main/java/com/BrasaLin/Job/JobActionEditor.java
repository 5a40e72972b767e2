/*
 * Table cell editor that shows the cell as a button and runs a job action when that button is
 * clicked. A click ends editing directly, and the table then calls getCellEditorValue for the new
 * value. That method, not the click handler, does the work: it opens the job dialog for a working
 * job or shows a status message, then returns the button text unchanged. The editing flag is set
 * when the editor component is handed out and cleared on stop, so only a button click runs the
 * action.
 */
package com.BrasaLin.Job;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class JobActionEditor extends DefaultCellEditor {
  protected JButton button;
  private String text;
  private boolean editing;
  private Object value;
  /**
   * Message pieces decoded once by the static block; getCellEditorValue joins index 1, the status
   * text, index 2, then index 0.
   */
  private static final String[] messages;

  // Decodes the message table from its packed form.
  static {
    String[] decoded = new String[3];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '6';
    int pos = -1;
    while (packedLength > 0) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 95;
            break;
          case 1:
            mask = 113;
            break;
          case 2:
            mask = 121;
            break;
          case 3:
            mask = 29;
            break;
          case 4:
            mask = 2;
            break;
          case 5:
            mask = 73;
            break;
          default:
            mask = 46;
            break;
        }
        chars[k] = (char) (chars[k] ^ (15 ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) >= packedLength) {
        break;
      }
      // The character right after each chunk gives the length of the next chunk.
      chunkLength = packed.charAt(pos);
    }
    messages = decoded;
  }

  /**
   * The check box only satisfies the superclass constructor; the button is what the table shows,
   * and its click fires editingStopped while editing is still true.
   */
  public JobActionEditor(JCheckBox checkBox) {
    super(checkBox);
    button = new JButton();
    button.setOpaque(true);
    button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
      }
    });
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    String tgFix = JobRecord.getBaseDir();
    if (isSelected) {
      button.setForeground(table.getSelectionForeground());
      button.setBackground(table.getSelectionBackground());
      // A selected cell keeps the selection colors only while JobRecord.getBaseDir() is non-null;
      // with null it falls back to the table's normal colors.
      if (tgFix == null) {
        button.setForeground(table.getForeground());
        button.setBackground(table.getBackground());
      }
    } else {
      button.setForeground(table.getForeground());
      button.setBackground(table.getBackground());
    }
    text = (value == null) ? "" : value.toString();
    button.setText(text);
    editing = true;
    this.value = value;
    return button;
  }

  public Object getCellEditorValue() {
    String tgFix = JobRecord.getBaseDir();
    // Only JobRecord cells inside an edit session trigger an action; any other value just returns
    // its text.
    if (editing && value instanceof JobRecord) {
      JobRecord job = (JobRecord) value;
      boolean handled = false;
      if (job.getCurrentStatus() == JobStatus.Working) {
        JobInfoDialog infoDialog = new JobInfoDialog(job.getName(), job.getCreatedTime(), job.getJobId());
        infoDialog.showDialog();
        if (infoDialog.isConfirmed()) {
          JobManager.getInstance().removeEntry(job.getJobId());
        }
        // For a working job, the status message is skipped only when getBaseDir() is non-null;
        // otherwise it also appears after the dialog.
        handled = tgFix != null;
      }
      if (!handled) {
        String msg = messages[1] + job.getCurrentStatus().toString() + messages[2];
        JOptionPane.showMessageDialog(null, msg + messages[0], "", JOptionPane.INFORMATION_MESSAGE);
      }
    }
    editing = false;
    // Returns the text captured at edit start, so the cell keeps the label it showed.
    return new String(text);
  }

  public boolean stopCellEditing() {
    // Cleared before the superclass fires editingStopped, so a stop started by the table rather
    // than the button reaches getCellEditorValue with editing false and runs no action.
    editing = false;
    return super.stopCellEditing();
  }

  protected void fireEditingStopped() {
    super.fireEditingStopped();
  }
}
