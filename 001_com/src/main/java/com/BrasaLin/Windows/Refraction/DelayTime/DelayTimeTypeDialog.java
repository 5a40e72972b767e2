package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods.DelayTimeMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class DelayTimeTypeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected RefractionContext settings;
    protected RadioGroupWidget typeSelector;

    protected JButton okButton = new JButton(texts[0]);
    protected JButton cancelButton = new JButton(texts[3]);

    public boolean accepted = false;

    public DelayTimeTypeDialog() {
        try {
            this.settings = RefractionContext.getInstance();

            // Initialize this dialog
            getContentPane().setLayout(new BorderLayout());

            // Main panel
            LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            {
                typeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, texts[1],
                        DelayTimeMode.values()[0].Description,
                        DelayTimeMode.values()[1].Description,
                        DelayTimeMode.values()[2].Description);
                mainPanel.addComponent(typeSelector, 0);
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
            this.setTitle(texts[2]);
            this.setLocationRelativeTo(null);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog() {
        try {
            this.accepted = false;

            try {
                // Set the panel based on current settings
                final DelayTimeMode mode = settings.getDelayTimeMode();
                final int index = DelayTimeMethods.toIndex(mode);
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
                final DelayTimeMode mode = DelayTimeMethods.fromIndex(index);
                settings.setDelayTimeMode(mode);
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
        String[] decoded = new String[6];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer:
        while (blobLength > 0) {
            int key = 63;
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
                                chunkLength = '\u0005';
                                pos = -1;
                                break;
                        }
                        key = 19;
                        pos++;
                        chunk = blob.substring(pos, pos + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 101;
                            break;
                        case 1:
                            mask = 9;
                            break;
                        case 2:
                            mask = 51;
                            break;
                        case 3:
                            mask = 118;
                            break;
                        case 4:
                            mask = 57;
                            break;
                        case 5:
                            mask = 101;
                            break;
                        default:
                            mask = 104;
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
