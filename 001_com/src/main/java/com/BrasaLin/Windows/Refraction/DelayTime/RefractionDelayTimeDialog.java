/*
 * Builds a modal two-tab Swing dialog for delay-time refraction settings. On OK it stores the
 * chosen mode and delay value in the shared RefractionContext and runs a DelayTimeInversion built
 * from the dialog's fields. The constructor fetches the context singleton and lays out the
 * widgets. open() copies the context's current mode and delay value into the widgets before
 * showing the dialog. A caller reads the public getters after the dialog closes, and accepted
 * tells whether OK was pressed. Most captions come from a static table that decodeStrings fills
 * once.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeInversion;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.DelayTime.DataSources;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods.DelayTimeMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Serves as the ActionListener for okButton, cancelButton, autoRadio and fixedRadio, so
 * actionPerformed tells them apart by event source.
 */
public class RefractionDelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    /**
     * Static, so it is filled before any instance field initializer below indexes into it.
     */
    private static final String[] labels = decodeStrings();
    /**
     * Set in the constructor. open() reads the delay-time mode and delay value through it, and OK
     * writes them back and runs the inversion through it.
     */
    protected RefractionContext session = null;
    protected DataSources delayTimeProcessor = null;
    protected ColumnOrder delayTimeParameters = null;
    protected JTextField velocityField = new JTextField(labels[21]);
    protected JTextField thresholdField = new JTextField(labels[28]);
    /**
     * Fixes how many control-point rows the constructor builds and how many entries each row list
     * holds. The row getters clamp their index to this count.
     */
    protected int rowCount = 6;
    protected ArrayList<JCheckBox> rowCheckBoxes = new ArrayList<>();
    protected ArrayList<JTextField> rowFirstFields = new ArrayList<>();
    protected ArrayList<JTextField> rowSecondFields = new ArrayList<>();
    protected JCheckBox applyCheckBox = new JCheckBox(labels[18]);
    protected JTextField offsetField = new JTextField(labels[13]);
    protected JTextField spacingField = new JTextField(labels[10]);
    protected JTextField smoothingField = new JTextField(labels[4]);
    protected JCheckBox enableCheckBox = new JCheckBox(labels[33]);
    protected JCheckBox autoCheckBox = new JCheckBox(labels[2]);
    /**
     * Starts empty. open() fills it with the context's delay value, and OK parses it back as an
     * integer.
     */
    protected JTextField displayField = new JTextField("");
    protected JCheckBox smoothCheckBox = new JCheckBox(labels[17]);
    protected JTextField windowField = new JTextField(labels[45]);
    protected RadioGroupWidget methodSelector = null;
    protected RadioGroupWidget reverseSelector = null;
    protected JRadioButton fixedRadio = new JRadioButton(labels[41]);
    protected JRadioButton autoRadio = new JRadioButton(labels[15]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField timeWindowField = new JTextField(labels[19]);
    protected JCheckBox surfaceCheck = new JCheckBox(labels[30]);
    protected JCheckBox sourceCheck = new JCheckBox(labels[40]);
    protected JCheckBox receiverCheck = new JCheckBox(labels[14]);
    protected JButton okButton = new JButton(labels[9]);
    protected JButton cancelButton = new JButton(labels[35]);
    /**
     * Reset to false by open(), set to true only after OK finishes without an exception, and left
     * false by Cancel or by closing the window.
     */
    public boolean accepted = false;

    public boolean isEnableChecked() {
        return this.enableCheckBox.isSelected();
    }

    /**
     * Parsing and any fallback happen in Tools_Widget.extractDouble. The three literals are simply
     * the arguments handed to it, as in the other numeric getters.
     */
    public double getSmoothing() {
        return Tools_Widget.extractDouble(this.smoothingField, 2.0D, 1.0D, 100.0D);
    }

    /**
     * Row numbers are 1-based and clamped into range. For example, 0 becomes -1 and then 0, the
     * first row; 9 becomes 8 and then 5, the sixth row when rowCount is 6.
     */
    public boolean isRowChecked(int number) {
        number--;
        number = Math.max(0, number);
        number = Math.min(this.rowCount - 1, number);
        JCheckBox checkBox = this.rowCheckBoxes.get(number);
        return checkBox.isSelected();
    }

    public double getRowFirst(int number) {
        // Same 1-based clamping as isRowChecked, so row 1 reads rowFirstFields index 0.
        number = Math.max(0, number - 1);
        number = Math.min(this.rowCount - 1, number);
        JTextField field = this.rowFirstFields.get(number);
        return Tools_Widget.extractDouble(field, 1000.0D, 10.0D, 30000.0D);
    }

    public double getRowSecond(int number) {
        number = Math.max(0, number - 1);
        number = Math.min(this.rowCount - 1, number);
        JTextField field = this.rowSecondFields.get(number);
        return Tools_Widget.extractDouble(field, 1000.0D, 10.0D, 30000.0D);
    }

    /**
     * Keys run from 1 to rowCount to match the 1-based getters. The OK handler copies this map
     * into the inversion.
     */
    public Hashtable<Integer, Boolean> getRowCheckStates() {
        Hashtable<Integer, Boolean> result = new Hashtable<>();
        for(int i = 0; i < this.rowCount; ++i) {
            result.put(i + 1, this.rowCheckBoxes.get(i).isSelected());
        }

        return result;
    }

    /**
     * Each value goes through getRowFirst, so it is parsed exactly as a single-row read would be.
     */
    public Hashtable<Integer, Double> getRowFirsts() {
        Hashtable<Integer, Double> result = new Hashtable<>();
        for(int i = 0; i < this.rowCount; ++i) {
            result.put(i + 1, this.getRowFirst(i + 1));
        }

        return result;
    }

    /**
     * Same as getRowFirsts, but reads the second column of each row.
     */
    public Hashtable<Integer, Double> getRowSeconds() {
        Hashtable<Integer, Double> result = new Hashtable<>();
        for(int i = 0; i < this.rowCount; ++i) {
            result.put(i + 1, this.getRowSecond(i + 1));
        }

        return result;
    }

    public boolean isSurfaceChecked() {
        return this.surfaceCheck.isSelected();
    }

    public boolean isReceiverChecked() {
        return this.receiverCheck.isSelected();
    }

    public boolean isSourceChecked() {
        return this.sourceCheck.isSelected();
    }

    public boolean isFixedSelected() {
        return this.fixedRadio.isSelected();
    }

    public double getTimeWindow() {
        return Tools_Widget.extractDouble(this.timeWindowField, 20.0D, 1.0D, 1000.0D);
    }

    public boolean isSmoothChecked() {
        return this.smoothCheckBox.isSelected();
    }

    public double getWindow() {
        return Tools_Widget.extractDouble(this.windowField, 30.0D, 5.0D, 1000.0D);
    }

    public boolean isAutoChecked() {
        return this.autoCheckBox.isSelected();
    }

    public double getVelocity() {
        return Tools_Widget.extractDouble(this.velocityField, 1000.0D, 1.0D, 20000.0D);
    }

    public double getThreshold() {
        return Tools_Widget.extractDouble(this.thresholdField, 30.0D, 1.0D, 100.0D);
    }

    public double getSpacing() {
        return Tools_Widget.extractDouble(this.spacingField, 1000.0D, 100.0D, 8000.0D);
    }

    public double getOffset() {
        return Tools_Widget.extractDouble(this.offsetField, 0.0D, 0.0D, 500.0D);
    }

    public boolean isApplyChecked() {
        return this.applyCheckBox.isSelected();
    }

    /**
     * Index 1 maps to JustUseUpholeTime and index 2 to None. Index 0, or any other value such as
     * -1 with nothing selected, falls back to SoftwareDeterminesBest. The OK handler uses
     * DelayTimeMethods.indexToMode instead of this method.
     */
    public DelayTimeMode getDelayTimeMode() {
        if(this.methodSelector.getSelectedIndex() == 1) {
            return DelayTimeMode.JustUseUpholeTime;
        } else {
            return this.methodSelector.getSelectedIndex() == 2 ? DelayTimeMode.None : DelayTimeMode.SoftwareDeterminesBest;
        }
    }

    /**
     * True only when the second option (index 1) is chosen. If construction stopped before
     * reverseSelector was created, the resulting exception is logged and false is returned.
     */
    public boolean isReverse() {
        try {
            return this.reverseSelector.getSelectedIndex() == 1;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public RefractionDelayTimeDialog(boolean canPIKS, boolean canEddy, boolean canDecon) {
        try {
            JTabbedPane tabs = new JTabbedPane();
            // The context is fetched first because the following steps and open() depend on it. An
            // exception anywhere in this block is logged, and the remaining widgets are not added.
            this.session = RefractionContext.getInstance();
            this.delayTimeProcessor = this.session.getDataSources();
            this.delayTimeParameters = this.delayTimeProcessor.getColumnOrder();
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            // The first grid holds velocity, threshold, the enable box and smoothing, in rows 0 to
            // 3.
            GridLayoutWidget tline = mainPanel.createGridLayoutWidget(0, labels[36], 0);
            int y = 0;
            tline.addSimple(y++, new JLabel(labels[39]), this.velocityField);
            tline.addSimple(y++, new JLabel(labels[22]), this.thresholdField);
            tline.addSimple(y++, new JLabel(""), this.enableCheckBox);
            tline.addSimple(y++, new JLabel(labels[11]), this.smoothingField);
            tline = mainPanel.createGridLayoutWidget(0, labels[37], 0);
            tline.createLabel(labels[34], 0, 1);
            tline.createLabel(labels[16], 0, 2);
            // Row 0 of this grid carries the two column headers in columns 1 and 2, so the
            // control-point rows start at 1.
            y = 1;

            for(int i = 0; i < this.rowCount; ++i) {
                // Each check box gets the shared prefix plus its 1-based number, so the rows read
                // prefix1 to prefix6.
                String labTxt = labels[3] + String.valueOf(i + 1);
                JCheckBox cb = new JCheckBox(labTxt);
                JTextField tf0 = new JTextField(labels[10]);
                JTextField tf1 = new JTextField(labels[12]);
                // All three lists are appended in the same order, so one index picks the check box
                // and both fields of the same row.
                this.rowCheckBoxes.add(cb);
                this.rowFirstFields.add(tf0);
                this.rowSecondFields.add(tf1);
                tline.addComponent(cb, y, 0);
                tline.addComponent(tf0, y, 1);
                tline.addComponent(tf1, y, 2);
                ++y;
            }

            mainPanel.addStretch(10);
            tabs.addTab(labels[43], mainPanel);
            mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget vline = mainPanel.createVertical(0, labels[38], 0);
            vline.addComponent(this.surfaceCheck, 0);
            vline.addComponent(this.sourceCheck, 0);
            vline.addComponent(this.receiverCheck, 0);
            // All three corrections start selected.
            this.surfaceCheck.setSelected(true);
            this.sourceCheck.setSelected(true);
            this.receiverCheck.setSelected(true);
            tline = mainPanel.createGridLayoutWidget(0, labels[47], 0);
            tline.addSimple(0, new JLabel(""), this.applyCheckBox);
            tline.addSimple(1, new JLabel(labels[42]), this.offsetField);
            tline.addSimple(2, new JLabel(labels[23]), this.spacingField);
            mainPanel.addComponent(this.autoCheckBox, 0);
            this.autoCheckBox.setSelected(true);
            // Radio order follows the enum order of DelayTimeMode. open() and OK convert between
            // index and mode with DelayTimeMethods, so reordering the enum reorders these buttons.
            this.methodSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, labels[25], DelayTimeMode.values()[0].Description, DelayTimeMode.values()[1].Description, DelayTimeMode.values()[2].Description);
            mainPanel.addComponent(this.methodSelector, 0);
            // Two options, so reverseSelector can only report index 0 or 1 when a choice is made.
            this.reverseSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, labels[5], labels[26], labels[7]);
            mainPanel.addComponent(this.reverseSelector, 0);
            JLabel l1 = new JLabel(labels[29]);
            vline = mainPanel.createVertical(0, labels[27], 0);
            vline.addComponent(l1, 0);
            vline.addHorzPair(new JLabel(labels[0]), 0, this.displayField, 8);
            l1 = new JLabel(labels[46]);
            vline = mainPanel.createVertical(0, labels[31], 0);
            vline.addComponent(this.smoothCheckBox, 0);
            vline.addComponent(l1, 0);
            vline.addHorzPair(new JLabel(labels[1]), 0, this.windowField, 8);
            vline = mainPanel.createVertical(0, labels[44], 0);
            vline.addComponent(this.autoRadio, 0);
            vline.addComponent(this.fixedRadio, 0);
            vline.addHorzPair(new JLabel(labels[8]), 0, this.timeWindowField, 5);
            // The ButtonGroup makes the two radios exclusive. Selecting autoRadio makes automatic
            // the default, which leaves timeWindowField disabled.
            this.radioGroup.add(this.fixedRadio);
            this.radioGroup.add(this.autoRadio);
            this.autoRadio.setSelected(true);
            this.autoRadio.addActionListener(this);
            this.fixedRadio.addActionListener(this);
            // Enabled only in fixed mode. actionPerformed repeats this on every event.
            this.timeWindowField.setEnabled(this.fixedRadio.isSelected());
            mainPanel.addStretch(10);
            tabs.addTab(labels[32], mainPanel);
            LinearLayoutWidget commandPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            commandPanel.addComponent(this.okButton, 0);
            commandPanel.addComponent(this.cancelButton, 0);
            commandPanel.addStretch(10);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.getContentPane().add(tabs, BorderLayout.CENTER);
            this.getContentPane().add(commandPanel, BorderLayout.SOUTH);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // 1 is WindowConstants.HIDE_ON_CLOSE. Closing the window hides it without disposing
            // and leaves accepted false.
            this.setDefaultCloseOperation(1);
            // Packs before centring, so setLocationRelativeTo uses the final size.
            this.pack();
            this.setTitle(labels[24]);
            this.setLocationRelativeTo(null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Because the dialog is application-modal, setVisible(true) blocks until the dialog is hidden
     * or disposed. The caller can therefore check accepted and the getters as soon as open
     * returns.
     */
    public void open() {
        try {
            this.accepted = false;
            DelayTimeMode mode = this.session.getDelayTimeMode();
            int index = DelayTimeMethods.modeToIndex(mode);
            // Preselects the radio matching the context's current mode. The same DelayTimeMethods
            // mapping is inverted on OK.
            this.methodSelector.selectIndex(index);
            this.displayField.setText(Integer.toString(this.session.getDelayValue()));
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public void handleGenericObjectListener(Object sender, Object msg) {
    }

    /**
     * Radio clicks take only the first step. OK and Cancel also dispose the dialog.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Runs for every source, so clicking either radio immediately toggles whether the
            // time-window field can be edited.
            this.timeWindowField.setEnabled(this.fixedRadio.isSelected());
            if(event.getSource() == this.okButton) {
                int index = this.methodSelector.getSelectedIndex();
                DelayTimeMode mode = DelayTimeMethods.indexToMode(index);
                this.session.setDelayTimeMode(mode);
                // Parses the delay value with the arguments 4, 1 and 11 passed to
                // Tools_Widget.extractInteger.
                int y = Tools_Widget.extractInteger(this.displayField, 4, 1, 11);
                this.session.setDelayValue(y);
                // the delay-time inversion with the refractor control points, smoothing and error threshold chosen here
                DelayTimeInversion inversion = new DelayTimeInversion();
                // The three row maps share the keys 1 to rowCount, so entry k in each map
                // describes the same control-point row.
                inversion.enabledByIndex.putAll(this.getRowCheckStates());
                inversion.valueByIndex.putAll(this.getRowFirsts());
                inversion.limitByIndex.putAll(this.getRowSeconds());
                inversion.useSmoothing = this.isSmoothChecked();
                // The window width is narrowed to float for the inversion field.
                inversion.smoothingWidth = (float) this.getWindow();
                // maxDistance takes the spacing field's value, and fixedSpeed below takes the
                // time-window field's value. Velocity, threshold, offset, the apply box and the
                // correction boxes are not copied into the inversion; they remain readable only
                // through the getters.
                inversion.maxDistance = this.getSpacing();
                inversion.useFixedSpeed = this.isFixedSelected();
                inversion.fixedSpeed = this.getTimeWindow();
                // Runs before accepted is set. If runAction throws, the exception is logged,
                // accepted stays false and the dialog stays open.
                this.session.runAction(inversion);
                this.accepted = true;
                this.dispose();
            }

            // Cancel only disposes the dialog; accepted keeps the false value set by open().
            if(event.getSource() == this.cancelButton) {
                this.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    // Decodes the encoded label table.
    private static String[] decodeStrings() {
        // Holds 48 slots, one for each label index used above. Any segment beyond 48 would
        // overflow the array.
        String[] result = new String[48];
        // Filling first means every slot the loop does not write still holds a non-null String, so
        // widgets built from labels never receive null.
        java.util.Arrays.fill(result, "");
        int count = 0;
        String desString = "";
        int length = "".length();
        // Length of the first segment. After each segment, the character just past it supplies the
        // next length.
        char cipherSize = '\u001e';
        int cipherIndex = -1;
        outer:
        while(length > 0) {
            int encKey = 64;
            cipherIndex++;
            // cipherIndex was advanced past the length character, so the segment is the cipherSize
            // characters that follow it.
            String cipherText = desString.substring(cipherIndex, cipherIndex + cipherSize);
            int decryptType = -1;
            while(true) {
                char[] plainChars = cipherText.toCharArray();
                int charCount = plainChars.length;
                int pos = 0;
                while(true) {
                    if(charCount <= pos) {
                        String clearText = (new String(plainChars)).intern();
                        switch(decryptType) {
                        case 0:
                            result[count++] = clearText;
                            // Moves past the finished segment. If characters remain, the next one
                            // becomes the next segment length and decoding continues in the same
                            // pass.
                            if((cipherIndex += cipherSize) < length) {
                                cipherSize = desString.charAt(cipherIndex);
                                break;
                            }

                            return result;
                        default:
                            result[count++] = clearText;
                            if((cipherIndex += cipherSize) < length) {
                                cipherSize = desString.charAt(cipherIndex);
                                continue outer;
                            }

                            // When the first source string is used up, the state is reset for a
                            // second pass. That pass uses key 40 and type 0, which returns the
                            // array once its own string is consumed.
                            desString = "";
                            length = "".length();
                            cipherSize = 'U';
                            cipherIndex = -1;
                            break;
                        }

                        encKey = 40;
                        cipherIndex++;
                        cipherText = desString.substring(cipherIndex, cipherIndex + cipherSize);
                        decryptType = 0;
                        break;
                    }

                    int mask;
                    // The mask cycles through seven values by character position. Positions 0, 7
                    // and 14 share a mask, for example.
                    switch(pos % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 60;
                    }

                    // Each character is XORed with encKey XOR mask. Because XOR is its own
                    // inverse, applying the same key sequence restores the stored text.
                    plainChars[pos] = (char)(plainChars[pos] ^ (encKey ^ mask));
                    ++pos;
                }
            }
        }
        // Reached when the outer loop's length test fails on entry, returning the array as filled
        // by Arrays.fill.
        return result;
    }
}
