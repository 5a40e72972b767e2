package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class PickOptionsDialog extends JDialog implements ActionListener {
    static final private String[] l0;

    // Decodes the dialog's text table from two packed, chunk-length-prefixed strings
    static {
        String[] decoded = new String[14];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 47;
        boolean secondPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int n = 0; n < chunk.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 70;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chunk[n] = (char) (chunk[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chunk).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '%';
            pos = -1;
            key = 32;
        }
        l0 = decoded;
    }

    protected JButton okButton = new JButton(l0[1]);

    public JCheckBox firstCheck = new JCheckBox(l0[7]);
    public JCheckBox secondCheck = new JCheckBox(l0[10]);
    public JCheckBox thirdCheck = new JCheckBox(l0[12]);

    public JRadioButton primaryRadio = new JRadioButton(l0[9]);
    public JRadioButton secondaryRadio = new JRadioButton(l0[8]);
    protected ButtonGroup radioGroup = new ButtonGroup();

    public boolean confirmed = false;

    public PickOptionsDialog(boolean editor) {
        try {
            this.getContentPane().setLayout(new BorderLayout());

            //Group 1
            if (editor) {
                LinearLayoutWidget layout0 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                {
                    layout0.addComponent(this.primaryRadio, 0);
                    layout0.addComponent(this.secondaryRadio, 0);
                    layout0.addComponent(new JLabel(" "), 0);

                    this.radioGroup.add(this.primaryRadio);
                    this.radioGroup.add(this.secondaryRadio);

                    this.primaryRadio.setSelected(true);

                    this.firstCheck = new JCheckBox(l0[11]);
                    this.secondCheck = new JCheckBox(l0[3]);
                    this.thirdCheck = new JCheckBox(l0[6]);
                }
                this.getContentPane().add(layout0, BorderLayout.NORTH);
            }

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            {
                layout.addComponent(this.firstCheck, 0);
                layout.addComponent(this.secondCheck, 0);
                layout.addComponent(this.thirdCheck, 0);
            }

            //Finalize
            LinearLayoutWidget layout2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            {
                String[] l0 = PickOptionsDialog.l0;
                this.okButton = layout2.createButton(l0[13], this, 0);
                layout2.addStretch(10);
            }

            this.getContentPane().add(layout, BorderLayout.CENTER);
            this.getContentPane().add(layout2, BorderLayout.SOUTH);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();
            this.setTitle(l0[2]);
            this.setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void open() {
        try {
            this.confirmed = false;
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == this.okButton) {
                this.confirmed = true;
                this.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
