/*
 * Builds the wizard page where the user picks the dictionary file, either by creating a new one
 * through a save dialog or by opening an existing one. The chosen path goes into the
 * SegyWizardSettings dictionary, which other wizard steps share, and is shown in a read-only
 * field. After each choice, and on entering the page, canLeave checks the file name and the
 * pre-stack data and sets the Next button and the status and error labels to match. Pressing Next
 * sends a message to whoever subscribed through getListener. All label and message texts come from
 * the lookup table filled by the static initializer.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileSelectionPage extends LinearLayoutWidget implements WizardStep, ActionListener {

    /**
     * Shared settings object; this page only reads and changes its dictionary.
     */
    protected SegyWizardSettings settings;

    /**
     * Sends the Next message; other code subscribes to it through getListener.
     */
    protected GenericObjectListener listener;
    protected JTextField fileField;
    protected JButton saveButton;
    protected JButton openButton;
    protected JButton nextButton;
    protected JLabel statusLabel;
    protected JLabel errorLabel;

    /**
     * The field and both labels are created before the try block, so they exist even if building
     * the layout throws partway.
     */
    public FileSelectionPage(SegyWizardSettings sett) {
        super(Direction.Vertical, 3, null);
        listener = new GenericObjectListener();
        fileField = new JTextField("");
        statusLabel = new JLabel(" ");
        errorLabel = new JLabel(" ");

        try {
            settings = sett;

            String text = lookup[9];
            JLabel label = new JLabel(text);
            label.setBorder(BorderFactory.createRaisedBevelBorder());
            addComponent(label, 0);
            createGapLabel(30);

            // createHorizontal adds a new row to this vertical layout and returns it; the returned
            // panel fills that row and is then replaced by the panel for the next row.
            LinearLayoutWidget panel = createHorizontal(0, lookup[4], 0);
            panel.addComponent(fileField, 10);
            // Read-only, so the path shown can only come from the open or save dialogs.
            fileField.setEditable(false);
            panel = createHorizontal(0, null, 0);
            openButton = panel.createButton(lookup[6], this, 0);
            saveButton = panel.createButton(lookup[7], this, 0);
            panel.addStretch(10);
            // The error label sits under the open/save row, so file name problems show next to the
            // buttons that caused them.
            addComponent(errorLabel, 0);

            createGapLabel(30);
            panel = createHorizontal(0, lookup[11], 0);
            nextButton = panel.createButton(lookup[10], this, 0);
            panel.addComponent(statusLabel, 10);
            addStretch(10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public GenericObjectListener getListener() {
        return listener;
    }


    @Override
    public boolean canLeave() {
        // verifyCode gives 103 when the compile flag is 0 and 0 otherwise, so success below needs
        // the flag to be 0. For example, with compileFlag 0 the flag is 103 and a valid dictionary
        // returns true; with compileFlag 5 the flag is 0 and the same dictionary returns false.
        int flag = SegyWizardSettings.verifyCode();
        try {
            // Next starts disabled and the status is cleared on every call, so they start from a
            // known state before the checks run.
            nextButton.setEnabled(false);
            statusLabel.setText("");
            // An invalid file name shows the red error text, leaves the status empty and stops
            // before the pre-stack check.
            if (!settings.dictionary.isFileNameValid()) {
                errorLabel.setForeground(Color.red);
                errorLabel.setText(lookup[5]);
                return false;
            }
            try {
                try {
                    errorLabel.setText(" ");
                    // When the pre-stack check passes but the flag is 0, control falls through to
                    // the red status below: Next stays enabled, yet false is returned.
                    if (settings.dictionary.isValidPreStack()) {
                        nextButton.setEnabled(true);
                        statusLabel.setForeground(Color.blue);
                        statusLabel.setText(lookup[3]);
                        if (flag != 0)
                            return true;
                    }
                } catch (Exception e) {
                    // wrapException returns the same exception, so this rethrow reaches the
                    // outermost catch, which logs it and returns false.
                    throw wrapException(e);
                }
                statusLabel.setForeground(Color.red);
                statusLabel.setText(lookup[8]);
                return false;
            } catch (Exception e) {
                throw wrapException(e);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }


    @Override
    public void onLeave() {
    }


    @Override
    public void onEnter() {
        try {
            // Refreshes the button and labels when the page opens; the boolean result is not used
            // here.
            canLeave();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == nextButton) {
                // The page itself is passed as the source, together with the message from lookup
                // slot 0.
                listener.broadcast(this, lookup[0]);
                return;
            } else if (e.getSource() == saveButton) {
                String fileName = Tools_Chooser.getSaveFileName(Segy_Dictionary.FILE_EXTENSION);
                // A null name means the dialog was cancelled, so the dictionary and field are left
                // as they were.
                if (fileName == null)
                    return;

                // Clearing and adding the default entries before the name is set makes the new
                // file start from defaults rather than from the entries of the dictionary loaded
                // before.
                settings.dictionary.removeAll();
                settings.dictionary.addDefaultEntries();
                settings.dictionary.setFileName(fileName);
                fileField.setText(fileName);
                canLeave();
            } else if (e.getSource() == openButton) {
                // Only files whose extensions appear in Segy_Dictionary.extensions are offered.
                FileNameExtensionFilter filter = new FileNameExtensionFilter(lookup[2], Segy_Dictionary.extensions);
                String fileName = Tools_Chooser.getFileName(lookup[1], filter);
                if (fileName == null)
                    return;

                settings.dictionary.setOpenFileName(fileName);
                // Shows the name the dictionary reports after opening, not the raw string the
                // dialog returned.
                fileField.setText(settings.dictionary.getFileName());
                canLeave();
            }
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }

    /**
     * Label and message texts, read by fixed slot numbers throughout this class.
     */
    private static final String[] lookup;

    // Decodes the string table.
    static {
        // Twelve slots are pre-filled so that any slot the loop does not reach is still a non-null
        // string. Each segment's length comes from a character of the source string, and the key
        // is 56 for the first segment and 90 after the state changes.
        final String[] table = new String[12];
        java.util.Arrays.fill(table, "");
        int index = 0;
        String knot = "";
        int ropeLength = "".length();
        char bendingAngle = '\f';
        int position = -1;
        decode:
        while (ropeLength > 0) {
            int tension = 56;
            position++;
            String rope = knot.substring(position, position + bendingAngle);
            int braidState = -1;
            while (true) {
                int state = braidState;
                char[] fibers = rope.toCharArray();
                int strength = fibers.length;
                int key = tension;
                int braidCount = 0;
                while (true) {
                    if (strength <= braidCount) {
                        String value = new String(fibers).intern();
                        switch (state) {
                            case 0:
                                table[index++] = value;
                                if ((position += bendingAngle) < ropeLength) {
                                    bendingAngle = knot.charAt(position);
                                    break;
                                }
                                break decode;
                            default:
                                table[index++] = value;
                                if ((position += bendingAngle) < ropeLength) {
                                    bendingAngle = knot.charAt(position);
                                    continue decode;
                                }
                                knot = "";
                                ropeLength = "".length();
                                bendingAngle = '\u0010';
                                position = -1;
                                break;
                        }
                        tension = 90;
                        position++;
                        rope = knot.substring(position, position + bendingAngle);
                        braidState = 0;
                        break;
                    }
                    int mask;
                    switch (braidCount % 7) {
                        case 0:
                            mask = 95;
                            break;
                        case 1:
                            mask = 94;
                            break;
                        case 2:
                            mask = 116;
                            break;
                        case 3:
                            mask = 58;
                            break;
                        case 4:
                            mask = 79;
                            break;
                        case 5:
                            mask = 6;
                            break;
                        default:
                            mask = 88;
                            break;
                    }
                    // Each character is XORed with the key XORed with one of seven masks, chosen
                    // by its position modulo 7.
                    fibers[braidCount] = (char) (fibers[braidCount] ^ (key ^ mask));
                    braidCount++;
                }
            }
        }
        lookup = table;
    }
}
