/*
 * A picking step over an ensemble, with a Swing editor for its settings. editorWidget builds the
 * editor once: three labelled text fields and a run button. Field edits and Enter presses go
 * through saveToParameters into the inherited parameters store and are broadcast to listeners,
 * while the run button broadcasts a separate message. work reads the stored values back, checks
 * the column name and passes everything to EnsemblePicking.pick. The result is exposed as a single
 * output. Every key, label and message comes from the static strings table, chosen by index.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicking;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener, ItemListener {
	protected String defaultKey;


    protected Ensemble ensemble = null;
    protected float[] samples = null;

    /**
     * Null until editorWidget first runs, so saveToParameters and getParametersFromWidget treat
     * null as having no editor to read from.
     */
    protected LinearLayoutWidget layout; // MAIN CONTROL
    protected SliderWidget slider;
    protected JTextField firstValueField;
    protected JTextField secondValueField;
    protected JTextField thirdValueField;

    /**
     * Kept so actionPerformed can tell this button apart from the text fields, which share the
     * same listener.
     */
    protected JButton runButton;

    protected String caption;

    /**
     * caption is set outside the try block. If a later assignment throws, the exception goes to
     * ExceptionMonitor instead of the caller, and the remaining fields keep their defaults.
     */
    public PickerWorker() {
        String[] worker_strs = strings;
        caption = worker_strs[18];
        try {
            category = worker_strs[4];
            workerType = worker_strs[9];
            defaultKey = worker_strs[22];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[23];
    }

    // interface IParameterWidgetListener
    public void handleParameterWidgetChanged(Object source) {
        try {
            saveToParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (layout == null) {
                return;
            }

            // Passes false, so refreshing parameters from the editor stores values without
            // notifying listeners.
            saveToParameters(false);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * Builds the editor on the first call only and returns the cached layout on later calls, so
     * listeners are attached once. Exceptions are both recorded and rethrown, so the caller still
     * sees the failure.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        try {

            if (layout == null) {

                RefractionContext refractionContext = RefractionContext
                        .getRefractionContext();
                // Resets the shared refraction context before building widgets. work does the same
                // before it runs.
                refractionContext.defaultRefractionContext_Set();

                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // Each addSimple call below puts one label and one field on its own grid row, with
                // row_i counting rows 0 to 2.
                GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);

                firstValueField = new JTextField("");
                secondValueField = new JTextField(strings[7]);
                thirdValueField = new JTextField(strings[13]);

                int row_i = 0;

                grid.addSimple(row_i++, new JLabel(strings[0]), firstValueField);
                grid.addSimple(row_i++, new JLabel(strings[19]), secondValueField);
                grid.addSimple(row_i++, new JLabel(strings[11]), thirdValueField);
                // Stored parameters override the initial texts, and each string_get supplies a
                // fallback when its key is absent.
                firstValueField.setText(parameters.string_get(strings[21], ""));
                secondValueField.setText(parameters.string_get(strings[8], strings[1]));
                thirdValueField.setText(parameters.string_get(strings[20], strings[10]));

                // With this as listener, pressing Enter in either field reaches actionPerformed,
                // which saves and broadcasts.
                firstValueField.addActionListener(this);
                secondValueField.addActionListener(this);
                layout.createGapLabel(20);
                runButton = layout.createButton(strings[15], this, 0);
                layout.addStretch(10);
                // Shrinks fonts across the whole layout, including the fields, labels and button
                // added above.
                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

            }

            return layout;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Copies the editor's values into parameters. The two numeric fields are stored as doubles and
     * the third as raw text. When doBroadcast is true, strings[5] is then sent to listeners.
     */
    protected void saveToParameters(boolean doBroadcast) {
        try {
            if (layout == null) {
                return;
            }

            // Both numeric fields pass the same arguments 0.0, 0.0 and 5000.0 to extractDouble, so
            // they are handled under the same limits.
            parameters.double_put(strings[6],
                    Tools_Widget.extractDouble(this.firstValueField, 0.0, 0.0, 5000.0));
            parameters.double_put(strings[12],
                    Tools_Widget.extractDouble(this.secondValueField, 0.0, 0.0,
                            5000.0));
            // Stored under the same key that work and getColumnName read the column name from.
            parameters.string_put(strings[20], thirdValueField.getText());

            if (doBroadcast) {
                broadcast(this, strings[5]);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            saveToParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            // A click on the run button only broadcasts strings[2] and saves nothing. Any other
            // action event saves and then broadcasts.
            if (runButton == e.getSource()) {
                broadcast(this, strings[2]);
            } else {
                saveToParameters(true);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Falls back to strings[10] both when the key is missing and when reading it throws.
     */
    @Override
    public String getColumnName() {
        try {
            return parameters.string_get(strings[20], strings[10]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return strings[10];

    }

    /**
     * Failures are reported through success and errorMessage rather than thrown. A caught
     * exception's message becomes the error text.
     */
    protected void work(Ensemble ensemble) throws Exception {
        try {
            RefractionContext refractionContext = RefractionContext
                    .getRefractionContext();
            refractionContext.defaultRefractionContext_Set();
            // The ensemble is stored before the column name is checked, so outputValid(0) is true
            // even when work stops at a rejected name.
            this.ensemble = ensemble;
            // Defaults of 0.0 and 50.0 apply when the keys have never been saved.
            double firstValue = parameters.double_get(strings[6], 0.0);
            double secondValue = parameters.double_get(strings[12], 50.0);
            String columnName = parameters.string_get(strings[20], strings[10]);
            // Names shorter than two characters are rejected. For example, "A" has length 1 and
            // stops here with strings[3].
            if (columnName.length() < 2) {
                success = false;
                errorMessage = strings[3];
                return;
            }

            if (!Tools_Strings.isAlphaNumeric(columnName, true, false)) {
                success = false;
                errorMessage = strings[14];
                return;
            }
            // The doubles are narrowed to float. A value in the 0 to 5000 range with a fractional
            // part may lose precision.
            EnsemblePicking.pick(ensemble, columnName, (float) firstValue,
                    (float) secondValue);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Only index 0 can be valid, and only after work has stored an ensemble.
     */
    public boolean outputValid(int index) throws Exception {
        if (index != 0) {
            return false;
        } else {
            return ensemble != null;
        }
    }

    /**
     * Any index other than 0 gets strings[17], even though outputCount reports a single output.
     */
    public String outputName(int index) throws Exception {
        if (index == 0) {
            return strings[16];
        } else {
            return strings[17];
        }
    }

    /**
     * Returns the ensemble given to the last work call for index 0 and null for every other index.
     */
    @Override
    public Ensemble output(int index) throws Exception {
        if (index == 0) {
            return ensemble;
        } else {
            return null;
        }
    }

    /**
     * Text table read by index throughout the class. Filled once by the static initializer below.
     */
    private static final String[] strings;

    // Decodes the string table used by this worker.
    static {
            // All 24 slots start as the empty string, so a slot the loop does not fill is never
            // null.
            String[] decoded = new String[24];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String encoded = "";
            int length = "".length();
            char chunkLength = '\f';
            int pos = -1;
            outer:
            while (length > 0) {
                    int seed = 24;
                    pos++;
                    String chunk = encoded.substring(pos, pos + chunkLength);
                    int stage = -1;
                    while (true) {
                            char[] chars = chunk.toCharArray();
                            for (int y = 0; y < chars.length; y++) {
                                    char c = chars[y];
                                    int k0;
                                    switch (y % 7) {
                                    case 0: k0 = 71; break;
                                    case 1: k0 = 75; break;
                                    case 2: k0 = 62; break;
                                    case 3: k0 = 40; break;
                                    case 4: k0 = 89; break;
                                    case 5: k0 = 82; break;
                                    default: k0 = 96;
                                    }
                                    // Each character is XORed with the current seed and a key that
                                    // cycles by position modulo 7. The seed is 24 for the first
                                    // chunk of a pass and 120 for the chunks after it.
                                    chars[y] = (char) (c ^ (seed ^ k0));
                            }
                            String r = new String(chars).intern();
                            switch (stage) {
                            case 0:
                                    decoded[count++] = r;
                                    if ((pos += chunkLength) < length) {
                                            chunkLength = encoded.charAt(pos);
                                            break;
                                    }
                                    break outer;
                            default:
                                    decoded[count++] = r;
                                    if ((pos += chunkLength) < length) {
                                            chunkLength = encoded.charAt(pos);
                                            continue outer;
                                    }
                                    encoded = "";
                                    length = "".length();
                                    chunkLength = '\t';
                                    pos = -1;
                                    break;
                            }
                            seed = 120;
                            pos++;
                            chunk = encoded.substring(pos, pos + chunkLength);
                            stage = 0;
                    }
            }
            // Published only after the loop finishes, so the constructor and every method see the
            // finished table.
            strings = decoded;
    }

}
