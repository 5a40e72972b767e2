package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPickerDialog extends JDialog implements ActionListener, ListSelectionListener {
    protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton okButton = new JButton(strings[0]);
    protected JList itemList = new JList();
    protected ArrayList<String> items = new ArrayList<String>();
    protected DatabaseConnection source;

    public ListPickerDialog(Frame parent, String title, DatabaseConnection source) {
        super(parent, title, true);
        try {
            this.source = source;
            getContentPane().setLayout(new BorderLayout());

            getContentPane().add(new JScrollPane(itemList), BorderLayout.CENTER);

            itemList.addListSelectionListener(this);
            itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            items = source.tableNames();

            itemList.setListData(items.toArray());

            buttonBar.addStretch(12);
            buttonBar.addComponent(okButton, 0);
            buttonBar.addStretch(12);
            okButton.addActionListener(this);
            getContentPane().add(this.buttonBar, BorderLayout.SOUTH);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setSize(300, 380);
            setLocationRelativeTo(null);
            setVisible(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        try {
            int idx = itemList.getSelectedIndex();
            if (idx >= 0) {
                SharedApplicationData.singleton().pickedItem = items.get(idx);
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() != okButton) {
                return;
            }
            SharedApplicationData.singleton().pickedItem = null;

            dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;

    // The table is stored as length-prefixed segments, each masked with a fixed key and a seven-step pattern.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        String data = "";
        int index = 0;
        int length = '\u0005';
        int position = 0;
        while (data.length() > 0) {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (112 ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                break;
            }
            length = data.charAt(position);
            position++;
        }
        strings = decoded;
    }
}
