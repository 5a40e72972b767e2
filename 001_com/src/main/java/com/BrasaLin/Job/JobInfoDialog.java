package com.BrasaLin.Job;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;

public class JobInfoDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener {
  LinearLayoutWidget infoPanel;
  LinearLayoutWidget buttonPanel;
  String jobId;
  JButton okButton;
  JButton cancelButton;
  boolean confirmed = false;
  private static final String[] labels;

  // Decodes the label table, stored in two packed parts with different keys.
  static {
    String[] decoded = new String[6];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\r';
    int pos = -1;
    int key = 84;
    boolean secondPart = false;
    while (packedLength > 0) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 52;
            break;
          case 1:
            mask = 30;
            break;
          case 2:
            mask = 123;
            break;
          case 3:
            mask = 52;
            break;
          case 4:
            mask = 39;
            break;
          case 5:
            mask = 1;
            break;
          default:
            mask = 53;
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
        key = 70;
        secondPart = true;
      } else {
        break;
      }
    }
    labels = decoded;
  }

  public JobInfoDialog(String jobName, Date creationTime, String jobID) {
    try {
      jobId = jobID;
      getContentPane().setLayout(new BorderLayout());
      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(HIDE_ON_CLOSE);
      setSize(800, 300);
      setLocationRelativeTo(null);
      setTitle(labels[0] + jobName + labels[5] + creationTime.toString());
      infoPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
      buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
      okButton = buttonPanel.createButton(labels[2], this, 0);
      cancelButton = buttonPanel.createButton(labels[4], this, 0);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      getContentPane().add(infoPanel, BorderLayout.CENTER);
    } catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  public void showDialog() {
    try {
      setVisible(true);
      requestFocus();
    } catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  public void handleGenericObjectListener(Object sender, Object arg) {
  }

  public void itemStateChanged(ItemEvent e) {
  }

  public void actionPerformed(ActionEvent e) {
    try {
      try {
        if (e.getSource() == okButton) {
          this.confirmed = true;
          dispose();
        }
      } catch (Exception ex) {
        throw unwrapException(ex);
      }
      try {
        if (e.getSource() == cancelButton) {
          this.confirmed = false;
          dispose();
        }
      } catch (Exception ex) {
        throw unwrapException(ex);
      }
    } catch (Exception ex) {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }

  private static Exception unwrapException(Exception t) {  return t;  }
}
