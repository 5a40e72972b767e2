package com.BrasaLin.Job;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JobPanel extends JPanel implements ActionListener, ListSelectionListener, KeyListener {
  JButton addButton;
  JButton deleteButton;
  LinearLayoutWidget toolbar;
  JTable jobTable;
  JobTableModel tableModel;
  private static final String[] labels;

  // Decodes the label table, stored in two packed parts with different keys.
  static {
    String[] decoded = new String[6];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000f';
    int pos = -1;
    int key = 30;
    boolean secondPart = false;
    while (packedLength > 0) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 5;
            break;
          case 1:
            mask = 114;
            break;
          case 2:
            mask = 125;
            break;
          case 3:
            mask = 99;
            break;
          case 4:
            mask = 76;
            break;
          case 5:
            mask = 123;
            break;
          default:
            mask = 33;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
      } else if (!secondPart) {
        packed = "";
        packedLength = "".length();
        chunkLength = '\u0006';
        pos = -1;
        key = 23;
        secondPart = true;
      } else {
        break;
      }
    }
    labels = decoded;
  }

  public JobPanel() {
    try {
      this.setLayout(new BorderLayout());
      toolbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
      addButton = toolbar.createButton(labels[0], this, 1);
      deleteButton = toolbar.createButton(labels[3], this, 1);
      this.add(toolbar, BorderLayout.NORTH);
      tableModel = new JobTableModel();
      jobTable = new JTable(tableModel);
      jobTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      jobTable.getSelectionModel().addListSelectionListener(this);
      jobTable.addKeyListener(this);
      jobTable.getColumn(labels[5]).setCellRenderer(new JobButtonRenderer());
      jobTable.getColumn(labels[1]).setCellEditor(new JobActionEditor(new JCheckBox()));

      JScrollPane playlistTableScrollPane = new JScrollPane(jobTable);
      this.add(playlistTableScrollPane, BorderLayout.CENTER);
    } catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  void refreshTable() {
    try {
      tableModel.refresh();
    } catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  public void actionPerformed(ActionEvent e) {
    try {
      if (e.getSource() == addButton) {
        boolean testJobActive = true;
        LogarithmJob dummyJob = new LogarithmJob();
        LogarithmJob.saveDefault(dummyJob);
      }
      try {
        if (e.getSource() == deleteButton) {
         tableModel.removeSelected(jobTable.getSelectedRows());
        }
      } catch (Exception ex) {
        throw unwrapException(ex);
      }
    } catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  public void valueChanged(ListSelectionEvent e) {
    try {
      if (e.getSource() == jobTable) {
      }
    } catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  public void keyTyped(KeyEvent keyEvent) {
  }

  public void keyPressed(KeyEvent keyEvent) {
    try {
      int keyCode = keyEvent.getKeyCode();
      if (keyCode == 127) //Delete
      {
        int[] selIndices = jobTable.getSelectedRows();
        tableModel.removeSelected(selIndices);
      }
    } catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  public void keyReleased(KeyEvent keyEvent) {
  }

  private static Exception unwrapException(Exception t) {
    return t;
  }
}
