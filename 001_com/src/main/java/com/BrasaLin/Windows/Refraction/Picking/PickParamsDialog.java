package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.PickingAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickParamsDialog extends JDialog implements ActionListener {
    static final private String[] l0;

    // Decodes the dialog's text table from two packed, chunk-length-prefixed strings
    static {
        String[] decoded = new String[22];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int pos = -1;
        int key = 124;
        boolean secondPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chunk = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int n = 0; n < chunk.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 71;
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
            chunkLength = '\u0004';
            pos = -1;
            key = 51;
        }
        l0 = decoded;
    }

    protected JButton okButton = new JButton(l0[9]);
    protected JButton cancelButton = new JButton(l0[2]);

    protected JTextField sizeField = new JTextField(l0[21]);
    protected JTextField valueField = new JTextField("");

    protected JCheckBox overrideCheck = new JCheckBox(l0[10]);
    protected JCheckBox limitCheck = new JCheckBox(l0[11]);
    protected JTextField limitField = new JTextField(l0[8]);
    public boolean confirmed = false;

    public PickParamsDialog() {
        try {
            this.getContentPane().setLayout(new BorderLayout());

            //Group 0
            LinearLayoutWidget layout0 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            {
                {
                    layout0.createLabel(l0[5], 0, 0);
                }
                GridLayoutWidget layout1 = layout0.createGridLayoutWidget(3, l0[17], 0);
                layout1.addSimple(0, new JLabel(l0[14]), this.sizeField);
                layout1.addSimple(1, new JLabel(""), this.overrideCheck);
                layout1.addSimple(2, new JLabel(l0[15]), this.valueField);

                this.overrideCheck.setSelected(false);
                this.overrideCheck.addActionListener(this);
                this.valueField.setEnabled(this.overrideCheck.isSelected());

                GridLayoutWidget layout2 = layout0.createGridLayoutWidget(3, l0[6], 0);
                layout2.addSimple(0, new JLabel(""), this.limitCheck);
                layout2.addSimple(1, new JLabel(l0[7]), this.limitField);

                this.limitCheck.addActionListener(this);
                this.limitField.setEnabled(this.limitCheck.isSelected());

                layout0.addStretch(10);
            }

            //Finalize
            {
                LinearLayoutWidget layout2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                this.cancelButton = layout2.createButton(l0[1], this, 0);
                this.okButton = layout2.createButton(l0[16], this, 0);
                layout2.addStretch(10);

                this.getContentPane().add(layout0, BorderLayout.CENTER);
                this.getContentPane().add(layout2, BorderLayout.SOUTH);
            }

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 100, this.getSize().height);
            this.setTitle(l0[13]);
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

    protected boolean isReady() {
        return true;
    }

    public void submit() {
        try {
            double searchSize = Tools_Widget.extractDouble(this.sizeField, 100, 20, 1000);
            double value = Tools_Widget.extractDouble(this.valueField, 5, 1, 50);

            PickingAction action = new PickingAction();
            {
                action.limitEnabled = this.limitCheck.isSelected();
                action.limitValue = Tools_Widget.extractDouble(this.limitField, 150, 50, 2000);

                action.parameters.double_put(l0[3], searchSize);
                action.parameters.double_put(l0[19], value);
                action.parameters.bool_put(l0[20], this.overrideCheck.isSelected());

                RefractionContext.getActionQueue().addAction(action);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] state = PickOptionsPanel.getState();
        try {
            this.valueField.setEnabled(this.overrideCheck.isSelected());
            this.limitField.setEnabled(this.limitCheck.isSelected());

            if (e.getSource() == this.overrideCheck) {
                if (this.overrideCheck.isSelected()) {
                    this.okButton.setText(l0[12]);
                    if (state == null) {
                        this.okButton.setText(l0[18]);
                    }
                } else {
                    this.okButton.setText(l0[18]);
                }
            }

            if (e.getSource() == this.okButton) {
                this.confirmed = true;
                this.dispose();
            }

            if (e.getSource() == this.cancelButton) {
                this.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
