package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSources;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSources.DelayTimeSource;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class DelayTimeValueDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected RefractionContext settings;
    protected RadioGroupWidget typeSelector;
    protected JTextField valueField = new JTextField(texts[0]);

    protected JButton okButton = new JButton(texts[6]);
    protected JButton cancelButton = new JButton(texts[4]);

    public boolean accepted = false;

    public DelayTimeValueDialog() {
        try {
            this.settings = RefractionContext.getInstance();

            // Initialize this dialog
            getContentPane().setLayout(new BorderLayout());

            // Main panel
            LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            {
                typeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, texts[5],
                        DelayTimeSources.DelayTimeSource.values()[0].Description,
                        DelayTimeSources.DelayTimeSource.values()[1].Description,
                        DelayTimeSources.DelayTimeSource.values()[2].Description);
                mainPanel.addComponent(typeSelector, 0);

                mainPanel.addHorzPair(new JLabel(texts[2]), 0, valueField, 11);
            }

            // Create OK/Cancel panel
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            {
                buttonPanel.addComponent(okButton, 0);
                buttonPanel.addComponent(cancelButton, 0);
                buttonPanel.addStretch(10);
            }
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Add the subPanels to the dialog
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            this.pack();
            this.setTitle(texts[7]);
            this.setLocationRelativeTo(null);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog() {
        try {
            this.accepted = false;

            try {
                // Set the edit box based on current settings
                final double value = settings.getDelayValue();
                this.valueField.setText(Double.toString(value));
            } catch (Exception ignored) {
            }

            try {
                // Set the panel based on current settings
                final DelayTimeSource source = settings.getDelayTimeSource();
                final int index = DelayTimeSources.toIndex(source);
                this.typeSelector.selectIndex(index);
            } catch (Exception ignored) {
            }

            // Post the dialog on the screen
            this.setVisible(true);
            this.requestFocus();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object identifier) {

    }

    public void actionPerformed(ActionEvent e) {
        try {
            // OK pressed
            if (e.getSource() == okButton) {
                final int index = typeSelector.getSelectedIndex();
                final DelayTimeSource source = DelayTimeSources.fromIndex(index);
                settings.setDelayTimeSource(source);

                final double delayValue = Tools_Widget.extractDouble(valueField, 5000, 100, 12000);
                settings.setDelayValue(delayValue);

                this.accepted = true;
                this.dispose();
            }

            // Cancel pressed
            if (e.getSource() == cancelButton) {
                this.dispose();
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] texts;

    // Decodes the string table
    static {
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0002';
        int pos = -1;
        outer:
        while (blobLength > 0) {
            int key = 60;
            pos++;
            String chunk = blob.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < blobLength) {
                                    chunkLength = blob.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < blobLength) {
                                    chunkLength = blob.charAt(pos);
                                    continue outer;
                                }
                                blob = "";
                                blobLength = "".length();
                                chunkLength = '\u0004';
                                pos = -1;
                                break;
                        }
                        key = 115;
                        pos++;
                        chunk = blob.substring(pos, pos + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 98;
                            break;
                        case 1:
                            mask = 37;
                            break;
                        case 2:
                            mask = 20;
                            break;
                        case 3:
                            mask = 87;
                            break;
                        case 4:
                            mask = 102;
                            break;
                        case 5:
                            mask = 68;
                            break;
                        default:
                            mask = 20;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        texts = decoded;
    }
}
