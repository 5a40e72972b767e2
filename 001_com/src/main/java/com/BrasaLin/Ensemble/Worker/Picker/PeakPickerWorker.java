/*
 * Builds the Swing editor for a peak-picking worker, runs the picking on an Ensemble, and hands
 * that same ensemble on as its single output. editorWidget builds a tabbed panel once and
 * registers this object as listener on its controls. Each control change goes through
 * saveParameters, which copies widget state into the inherited parameters store and may broadcast
 * a notice. work reads those stored values back, may filter the ensemble, places picks through
 * EnsemblePicking and registers them for plotting; outputValid and output then expose the result.
 * A static pending title, set before the editor is built, chooses the action button label.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicking;
import com.BrasaLin.Refraction.PhaseType;
import com.BrasaLin.Refraction.PickingModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.ModelSelectorCombo;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Implements four listener interfaces so that the slider, text fields, check boxes, button and
 * model selector all report back to this one object.
 */
public class PeakPickerWorker extends
        EnsembleWorker_Base
        implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
    /**
     * Name of the pick written by the most recent work call that did not throw; it stays empty
     * until then.
     */
    protected String lastPick = "";

	/**
	 * Capability flags assigned once in the constructor.
	 */
	protected boolean outputEnabled;
	protected boolean parameterized;
	/**
	 * Set true only at the end of a work call that completed without an exception.
	 */
	protected boolean ran;
	protected boolean requiresEnsemble;
	protected String uniqueName;

    /** The ensemble produced by the last invocation */
    protected Ensemble outputEnsemble = null;

    protected float[] floatValues = null;
    protected JTabbedPane tabPane;
    protected SliderWidget thresholdSlider;
    protected JTextField pickNameField;
    protected ModelSelectorCombo pickSelector;
    protected JButton actionButton;
    protected JCheckBox optionCheckBox;
    protected JCheckBox distanceCheckBox;
    protected JTextField distanceField;
    protected JCheckBox rangeCheckBox;
    protected JTextField rangeField;
    protected JCheckBox flagCheckBox;
    protected JTextField firstField;
    protected JTextField secondField;
    /**
     * Public flag that the action button resets to false before it asks for a run.
     */
    public boolean suppressOutput = false;


    protected String name;

    /** Encoded text table, decoded once when the class is loaded */
    private static final String[] strings;

    static {
        // Every slot starts as a non-null string, so a lookup by index never returns null even for
        // slots that decoding does not reach.
        String[] decoded = new String[59];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        // The outer loop runs only while dataLength is positive. The first chunk length is the
        // constant held in chunkLength, and each later length is the char read from data just
        // after the previous chunk.
        int dataLength = ""
                .length();
        char chunkLength = '\'';
        int position = -1;
        // Clears the shared pending title during class initialisation. The field initializer for
        // pendingTitle further down runs after this block, because static initializers run in
        // textual order.
        setPendingTitle(null);
        outer: while (dataLength > 0) {
            int key = 80;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        // Mode -1 means the first block is being read; when it runs out, data
                        // switches to a second block, the key changes and mode becomes 0. In mode
                        // 0, running out of data ends decoding.
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '(';
                                position = -1;
                                break;
                        }
                        key = 19;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    // Each char is XORed with the key combined with one of seven masks picked by
                    // its index modulo 7, so the masks repeat every seven characters; for example,
                    // index 9 uses the mask for case 2.
                    switch (index % 7) {
                        case 0:
                            mask = 49;
                            break;
                        case 1:
                            mask = 81;
                            break;
                        case 2:
                            mask = 58;
                            break;
                        case 3:
                            mask = 101;
                            break;
                        case 4:
                            mask = 77;
                            break;
                        case 5:
                            mask = 118;
                            break;
                        default:
                            mask = 122;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        strings = decoded;
    }

    /**
     * Fills in the metadata inherited from EnsembleWorker_Base from the string table. Exceptions
     * in this block are logged to ExceptionMonitor instead of escaping the constructor.
     */
    public PeakPickerWorker() {
        super();

        name = strings[41];
        try {
            parameterized = true;
            outputEnabled = true;
            category = strings[46];
            uniqueName = strings[2];
            description = strings[35];
            requiresEnsemble = true;
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }



    @Override
    public String uniqueID() {
        return strings[20];
    }






    /**
     * Callback from the threshold slider, which is created with this object as its listener; it
     * saves the parameters and broadcasts the change.
     */
    public void handleParameterWidgetChanged(Object caller) {
        try {
            saveParameters(true);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Returns early when the editor was never built, because saveParameters reads the
            // widget fields directly and they would still be null.
            if (tabPane == null) { return; }
            saveParameters(false);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    //------------
    @Override
    public JComponent editorWidget() throws Exception {
        // Read before the panel is built. The title only affects the button label if it is set
        // before the first call, because later calls return the cached tabPane.
        String pendingTitle = getPendingTitle();
        try {
            // The panel and all its widgets are created only once; every later call returns the
            // same tabPane.
            if (tabPane == null) {
                RefractionContext refractionContext = RefractionContext.getInstance();
                boolean advancedMode = refractionContext.isAdvancedMode();

                tabPane = new JTabbedPane();
                //-- first tab --
                LinearLayoutWidget linear = LinearLayoutWidget.vert(3, null);
                tabPane.addTab(strings[45], linear);

                // -- the thresholdSlider --
                double defaultVal = parameters.double_get(strings[26], 0.8);
                // The slider's start value comes from the parameter under strings[26], with 0.8 as
                // the default when that key is absent.
                thresholdSlider = new SliderWidget(this, null, strings[24], 0, defaultVal, 0.01, 1.0);
                thresholdSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
                linear.addComponent(thresholdSlider, 0);


                // -- the pick name field --
                pickNameField = new JTextField(strings[6]);
                pickNameField.addActionListener(this);
                // The name field is shown disabled. work always uses the fixed name from
                // strings[6], not this field's text.
                pickNameField.setEnabled(false);

                // -- the PickSelector --
                pickSelector = new ModelSelectorCombo();
                // Model selector events arrive through handleGenericObjectListener, not
                // actionPerformed.
                pickSelector.getListeners().addListener(this);

                //-- pick and phase section ---
                LinearLayoutWidget section = linear.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[54], 0);
                LinearLayoutWidget horiz = section.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                horiz.addComponent(new JLabel(strings[11]), 0);
                horiz.addComponent(pickNameField, 10);
                horiz.addComponent(new JLabel(strings[9]), 0);
                horiz.addComponent(pickSelector, 0);

                //-- the picking button --
                String actionName = "";
                // Advanced mode with no pending title uses strings[56] for the label; advanced
                // mode with a title, and non-advanced mode, both use strings[39].
                if (advancedMode) {
                    actionName = strings[56];
                    if (pendingTitle != null) {
                        actionName = strings[39];
                    }
                } else {
                    actionName = strings[39];
                }

                actionButton = linear.createButton(actionName, this, 0);

                linear.addStretch(10);


                //-- advanced tab --
                if (advancedMode) {
                    linear = LinearLayoutWidget.vert(3, null);
                    tabPane.addTab(strings[43], linear);

                    // -- the Distance --
                    distanceCheckBox = new JCheckBox(strings[50]);
                    boolean distanceEnabled = parameters.bool_get(strings[49], false);
                    distanceCheckBox.setSelected(distanceEnabled);
                    distanceCheckBox.addActionListener(this);

                    double distance = parameters.double_get(strings[58], 200.0);
                    distanceField = new JTextField(Double.toString(distance));
                    distanceField.addActionListener(this);

                    section = linear.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[23], 0);
                    section.addComponent(new JLabel(strings[44]), 0);
                    section.addComponent(distanceField, 10);
                    section.addComponent(distanceCheckBox, 0);

                    // -- the Range --
                    rangeCheckBox = new JCheckBox(strings[37]);
                    rangeCheckBox.addActionListener(this);

                    boolean rangeChecked = parameters.bool_get(strings[19], false);
                    rangeCheckBox.setSelected(rangeChecked);

                    rangeField = new JTextField();
                    rangeField.addActionListener(this);
                    rangeField.setText(strings[25]);
                    // The range text keeps its fixed start string unless a stored double exists
                    // under strings[51]; the number then shown is read from strings[7], with 100.0
                    // as its default.
                    if (parameters.double_exists(strings[51])) {
                        double range = parameters.double_get(strings[7], 100.0);
                        String rangeStr = Double.toString(range);
                        rangeField.setText(rangeStr);
                    }
                    section = linear.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[33], 0);
                    section.addComponent(rangeCheckBox, 0);
                    section.addComponent(rangeField, 10);
                    // The range field is editable and enabled only while its check box is
                    // selected. saveParameters repeats this on every save, so toggling the box
                    // updates the field at once.
                    rangeField.setEditable(rangeCheckBox.isSelected());
                    rangeField.setEnabled(rangeCheckBox.isSelected());

                    //-- the ensemble-level option --
                    section = linear.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[57], 0);
                    optionCheckBox = new JCheckBox(strings[0]);
                    boolean flag = parameters.bool_get(strings[36], false);
                    optionCheckBox.setSelected(flag);
                    optionCheckBox.addActionListener(this);
                    section.addComponent(optionCheckBox, 0);

                    JLabel explanationLabel = new JLabel(strings[21]);
                    section.addComponent(explanationLabel, 0);


                    linear.addStretch(10);

                }


                //--- flag filtering tab ---
                linear = LinearLayoutWidget.vert(3, null);
                tabPane.addTab(strings[10], linear);

                GridLayoutWidget grid = linear.createGridLayoutWidget(0, strings[12], 0);
                int row = 0;

                // -- enable option --
                flagCheckBox = new JCheckBox(strings[55]);
                boolean flagChecked = parameters.bool_get(strings[1], false);
                flagCheckBox.setSelected(flagChecked);
                grid.addComponent(flagCheckBox, row++, 1, 1.0, 10.0);

                // -- flag limits --
                firstField = new JTextField(parameters.string_get(strings[34], ""));
                secondField = new JTextField(parameters.string_get(strings[32], strings[38]));

                grid.addSimple(row++, new JLabel(strings[22]), firstField);
                grid.addSimple(row++, new JLabel(strings[13]), secondField);

                linear.addStretch(10);

                // Shrinks the fonts of the whole tabbed panel after all tabs are added, so every
                // tab gets the change.
                Tools_FontChanger.changeSizeOfFont(tabPane, -2, null, true);

            }
        }catch (Exception error) {
            // Errors are logged and then rethrown to the caller.
            ExceptionMonitor.add(error);
            throw error;
        }
        return tabPane;
    }

    /**
     * Marks the ensemble dirty to force a re-picking using updated parameter settings
     */
    public void markDirty() {
        try {
            parameters.bool_put(strings[53], true);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Ignores events from any sender other than the pick selector, and broadcasts strings[47] only
     * while the shared PickingModel is enabled.
     */
    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            if (sender != pickSelector) { return; }

            if (PickingModel.getInstance().enabled) {
                broadcast(this, strings[47]);
            }

        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    /**
     * Copies the current widget state into parameters, so the editor must already be built.
     * Advanced-mode widgets are written only when they exist; outside advanced mode their keys
     * keep the values they already held. andTellWidget decides whether listeners are told through
     * a broadcast of strings[15].
     */
    protected void saveParameters(boolean andTellWidget) {
        try {
            parameters.double_put(strings[24], thresholdSlider.getDoubleValue());
            parameters.string_put(strings[28], pickNameField.getText());
            parameters.bool_put(strings[14], flagCheckBox.isSelected());
            // Both flag limits are parsed from their text fields through
            // Tools_Widget.extractDouble and stored as doubles under separate keys.
            parameters.double_put(strings[31], Tools_Widget.extractDouble(firstField, 0.0, 0.0, 1e6));
            parameters.double_put(strings[27], Tools_Widget.extractDouble(secondField, 0.0, 0.0, 1e6));
            if (optionCheckBox != null) {
                parameters.bool_put(strings[42], optionCheckBox.isSelected());
            }

            if (distanceCheckBox != null) {
                parameters.bool_put(strings[40], distanceCheckBox.isSelected());
            }

            if (distanceField != null) {
                parameters.double_put(strings[52], Tools_Widget.extractDouble(distanceField, 200.0, 1.0, 1000.0));
            }

            if (rangeCheckBox != null) {
                parameters.bool_put(strings[3], rangeCheckBox.isSelected());
                // The range number is saved whenever the range check box exists, so a value is
                // stored even while the box is cleared.
                parameters.double_put(strings[7], Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0));

                rangeField.setEditable(rangeCheckBox.isSelected());
                rangeField.setEnabled(rangeCheckBox.isSelected());
            }

            if (andTellWidget) {
                broadcast(this, strings[15]);
            }

        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }
    //--end


    @Override
    public String getColumnName() {
        try {
            return strings[8];
        } catch (Exception error) {
            ExceptionMonitor.add(error);
            return "";
        }
    }


    @Override
    public void itemStateChanged(ItemEvent event) {
        try {
            saveParameters(true);
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // The action button clears suppressOutput, saves without the change broadcast and then
            // broadcasts strings[17] instead. Any other source, such as Enter in a text field or a
            // check box click, saves and broadcasts the change.
            if (actionButton == event.getSource()) {
                suppressOutput = false;
                saveParameters(false);
                broadcast(this, strings[17]);
            } else {
                saveParameters(true);
            }
        } catch (Exception error) {
            ExceptionMonitor.add(error);
        }
    }


    //========
    protected void work(Ensemble ensemble) throws Exception {
        try {
            boolean flagFilterChecked = false;
            double flagFirst = 0.0;
            double flagSecond = 100000.0;

            boolean runningInGeoSpark = RefractionContext.getInstance().isBatchMode();


            // Flag filtering applies only while the context is active. Otherwise flagFilterChecked
            // stays false, and the defaults of 0.0 and 100000.0 set above are still passed to
            // pickPeaks.
            if (RefractionContext.getInstance().isActive()) {
                flagFilterChecked = parameters.bool_get(strings[14], false);
                flagFirst = parameters.double_get(strings[31], 0.0);
                flagSecond = parameters.double_get(strings[27], 0.0);

                if (flagFilterChecked) {
                    ensemble.filter(strings[48], strings[16], flagFirst, flagSecond);
                }
            }

            boolean flag = false;
            // In batch mode the advanced flag stays false, which makes the plotting step below
            // also draw the picks.
            if (!runningInGeoSpark) {
                RefractionContext refractionContext = RefractionContext.getInstance();
                flag = refractionContext.isAdvancedMode();
            }


            // do the work
            outputEnsemble = ensemble;

            // get some parameters
            boolean allEnsemble = parameters.bool_get(strings[42], false);
            // The threshold is clamped to the range 0.01 to 0.99: a stored 1.0 becomes 0.99 and a
            // stored 0.0 becomes 0.01.
            double TEff = parameters.double_get(strings[24], 0.8);
            TEff = Math.max(TEff, 0.01);
            TEff = Math.min(TEff, 0.99);
            String pickName = strings[6];
            parameters.string_get(strings[29], PhaseType.Peak.name());
            parameters.bool_get(strings[5], false);
            // mostLikely is read from the key the distance check box is saved under, and
            // rangePoint from the distance field's key, with 200.0 as its default.
            boolean mostLikely = parameters.bool_get(strings[40], false);
            double rangePoint = parameters.double_get(strings[52], 200.0);


            // The phase type comes from the shared PickingModel, not from this worker's
            // parameters.
            PhaseType phaseType = PickingModel.getInstance().getPhaseType();


            EnsemblePicking.pickPeaks(ensemble, pickName, phaseType, (float) TEff, mostLikely, 0.0f, (float) rangePoint, flagFilterChecked, flagFirst, flagSecond);
            // Applies the pick across the whole ensemble only when the ensemble-level option has
            // been saved as selected.
            if (allEnsemble) {
                EnsemblePicking.applyToEnsemble(ensemble, pickName, phaseType);
            }

            // When the range option is on, picks are limited after picking to the range from 0 up
            // to the stored value, which defaults to 100.0.
            if (parameters.bool_get(strings[3], false)) {
                double range = parameters.double_get(strings[7], 100.0);
                EnsemblePicking.limitPicksToRange(ensemble, pickName, 0.0f, (float) range);
            }

            //-- add to the PlotPicks list --
            ensemble.pickPlotData().addRequiredPick(pickName);
            //-- outside advanced mode, also plot the picks --
            if (!flag) {
                // Outside advanced mode the picks are also drawn as red filled ovals of size 9.
                ensemble.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
            }

            ran = true;


            // lastPick is updated only after all the picking steps above have finished without an
            // exception.
            lastPick = pickName;


        } catch (Exception error) {
            ExceptionMonitor.add(error);
            success = false;
            errorMessage = error.getMessage();
        }
    }

    /**
     * The worker always exposes exactly one output, at index 0.
     */
    public int outputCount() { return 1; }

    /**
     * Valid only for index 0, and only once work has assigned outputEnsemble; a failure before
     * that assignment leaves the earlier result, or null on the first run.
     */
    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) { return false; }
            return outputEnsemble != null;
        } catch (Exception passError) {
            throw passError;
        }
    }

    /**
     * Index 0 gets the name at strings[30]; every other index gets strings[4].
     */
    public String outputName(int index) throws Exception {
        try {
            if (index == 0) { return strings[30]; }
        } catch (Exception passError) {
            throw passError;
        }
        return strings[4];
    }

    /**
     * Returns the ensemble from the last work call for index 0, and null for any other index.
     */
    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return outputEnsemble;
            }

            return null;
        } catch (Exception passError) {
            throw passError;
        }

    }

    public void reloadEditorWidgetFromParams() {

    }

    /**
     * Shared by all instances and set through the static setter; editorWidget reads it once, when
     * the panel is first built, to choose the button label.
     */
    private static String pendingTitle = null;

    public static void setPendingTitle(String title) {
        pendingTitle = title;
    }

    public static String getPendingTitle() {
        return pendingTitle;
    }

}
