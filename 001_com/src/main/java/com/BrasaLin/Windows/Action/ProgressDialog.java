package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

/** Dialog box that listens to an ActionRunner and displays information about it. Uses ProgressPanel to displays progress info.
 */
public class ProgressDialog extends JDialog implements ActionListener {

    // Private data
//------------------------------------------------------------------------------------------------------------------------------
    protected Timer          refreshTimer = new Timer(1000, this);
    protected boolean             cancelled = false;
    protected int                tickCount = 0;
    protected ProgressPanel      progressPanel;
    protected JButton            closeButton;
    protected ActionRunner       runner;
    
    private static String title = "";

    public static void setDefaultTitle(String title) { ProgressDialog.title = title; }
    public static String getDefaultTitle() { return title; }

    /** Constructor */
    public ProgressDialog(ActionRegistry actionRegistry) {
        closeButton = new JButton(strings[0]);
        try {
            getContentPane().setLayout(new BorderLayout());
            runner = new ActionRunner();
            progressPanel = new ProgressPanel(runner);
            getContentPane().add(progressPanel, BorderLayout.CENTER);
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addStretch(10);
            buttonPanel.addComponent(closeButton, 0);
            buttonPanel.addStretch(10);
            closeButton.setEnabled(false);
            closeButton.addActionListener(this);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            if (actionRegistry == null) actionRegistry = RefractionContext.getInstance().getActionRegistry();
            runner.setRegistry(actionRegistry);
            runner.start();
            refreshTimer.start();
            int heightOfDialog = 450+14*actionRegistry.getActionCount();
            setSize(700,heightOfDialog);
            setLocationRelativeTo(null);
            setTitle(strings[1] + RefractionContext.getInstance().getWindowTitle() );
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Constructor */
    public ProgressDialog(ActionRegistry actionRegistry, String dialogTitle) {
        closeButton = new JButton(strings[7]);
        try {
            getContentPane().setLayout(new BorderLayout());
            runner = new ActionRunner();
            progressPanel = new ProgressPanel(runner);
            getContentPane().add(progressPanel, BorderLayout.CENTER);
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonPanel.addStretch(10);
            buttonPanel.addComponent(closeButton, 0);
            buttonPanel.addStretch(10);
            closeButton.setEnabled(false);
            closeButton.addActionListener(this);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            if (actionRegistry == null) actionRegistry = RefractionContext.getInstance().getActionRegistry();
            runner.setRegistry(actionRegistry);
            runner.start();
            refreshTimer.start();
            int heightOfDialog = 450+14*actionRegistry.getActionCount();
            setSize(700,heightOfDialog);
            setLocationRelativeTo(null);
            setTitle(strings[8] + dialogTitle);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        try {
            if (event.getSource() == refreshTimer) {
                tickCount++;
                if (tickCount <= 1) return;
                if (cancelled) {
                    System.out.println(strings[6]);
                    cancelled = true;
                    runner.cancel();
                } else if (runner.isAlive()) {
                    progressPanel.updateDisplay();
                } else if (runner.isDone()) {
                    System.out.println(strings[3]);

                    progressPanel.updateDisplay();

                    refreshTimer.stop();
                    closeButton.setEnabled(true);
                    this.dispose();
                }
            } else if (event.getSource() == closeButton) {
                this.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    private static final String[] strings;
    
    // Decodes the string table: two length-prefixed blocks, each XORed with its own key and a 7-entry mask.
    static {
        String[] decoded = new String[10];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = '\u0005';
        int key = 18;
        int pos = -1;
        boolean lastBlock = false;
        setDefaultTitle("");
        while (encodedLength > 0) {
            char[] chars = encoded.substring(++pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0: mask = 84; break;
                    case 1: mask = 65; break;
                    case 2: mask = 62; break;
                    case 3: mask = 48; break;
                    case 4: mask = 65; break;
                    case 5: mask = 34; break;
                    default: mask = 21; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (lastBlock) break;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\t';
            key = 123;
            pos = -1;
            lastBlock = true;
        }
        strings = decoded;
    }

}
