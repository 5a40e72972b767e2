package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class DelayTimeTraceDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    public DelayTimeTraceDialog() {
        try {

            getContentPane().setLayout(new BorderLayout());

            // Create a button for each trace
            RefractionContext.getInstance();
            int LastTrace_ = (int) RefractionContext.getProject().traceTable().rowCount();
            GridLayoutWidget slicePanel = new GridLayoutWidget(3);
            {
                int row = 0;
                for (int i = 1; i <= LastTrace_; i++, row++) {
                    final String labelText = String.format(texts[8], i);
                    final JTextField field = new JTextField(texts[7]);
                    final JButton button = new JButton(texts[10]);

                    button.addActionListener(this);
                    rowButtons.add(button);
                    rowFields.add(field);

                    slicePanel.addComponent(new JLabel(labelText), row, 0, 1.0, 0.0);
                    slicePanel.addComponent(field, row, 1, 1.0, 2.0);
                    slicePanel.addComponent(button, row, 2, 1.0, 0.0);
                }
            }

            // Create a panel for the close button
            LinearLayoutWidget closePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            {
                closePanel.addStretch(10);
                closePanel.addComponent(closeButton, 0);
                closePanel.addStretch(10);
            }
            closeButton.addActionListener(this);

            // Add the subPanels to the dialog
            getContentPane().add(slicePanel, BorderLayout.CENTER);
            getContentPane().add(closePanel, BorderLayout.SOUTH);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 100, this.getSize().height);
            this.setTitle(texts[3]);
            this.setLocationRelativeTo(null);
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
            final RefractionContext context = RefractionContext.getInstance();

            for (int i = 0; i < rowButtons.size(); i++) if (e.getSource() == rowButtons.get(i)) {
                // Get delay select, get Voffset column name
                double Delay_ = Tools_Widget.extractDouble(rowFields.get(i), 2000, 10, 50000);
                final String VoffsetCol_ = Pecos.getColNameVel(i + 1);

                // output to working log
                context.getLog().append(String.format(texts[0], VoffsetCol_, Delay_));

                // output second line to working log
                context.getLog().append(String.format(texts[5], VoffsetCol_, Delay_));

                context.update();

                // add line to history with timestamp
                final History history = context.getHistoryWidget().getHistory();
                history.addWithTime(texts[4]);
                history.add(VoffsetCol_ + texts[9] + Double.toString(Delay_));
            }

            if (e.getSource() == closeButton) {
                this.dispose();
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JButton closeButton = new JButton(texts[1]);

    protected ArrayList<JButton> rowButtons = new ArrayList<JButton>();
    protected ArrayList<JTextField> rowFields = new ArrayList<JTextField>();

    private static final String[] texts;

    // Decodes the string table
    static {
        String[] decoded = new String[11];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0017';
        int pos = -1;
        outer:
        while (blobLength > 0) {
            int key = 49;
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
                                chunkLength = '\u0003';
                                pos = -1;
                                break;
                        }
                        key = 24;
                        pos++;
                        chunk = blob.substring(pos, pos + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 94;
                            break;
                        case 1:
                            mask = 85;
                            break;
                        case 2:
                            mask = 117;
                            break;
                        case 3:
                            mask = 51;
                            break;
                        case 4:
                            mask = 49;
                            break;
                        case 5:
                            mask = 91;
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
