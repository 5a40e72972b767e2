/*
 * Applies one constant shift, read from the parameters as a double, to the first sample coordinate
 * of traces in each ensemble it is given, and hands that same ensemble out as its single output.
 * The editor widget holds a slider and, when trace flags are enabled, three settings tabs; any
 * widget change is copied into the parameters and then broadcast. In work, earlier trace flags are
 * cleared, each of three flag parameter groups may flag traces, and the shift then goes either to
 * the selected traces or, if no group flagged anything, to every trace with data. The static
 * inputs array is shared with HeaderTimeShiftWorker, which reads it through getInputs.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Shifts traces by a constant time taken from a slider, optionally only the flagged traces.
 */
public class SliderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener {
    /**
     * Off by default and never set in this class; while false the editor shows no flag tabs and
     * work skips flagging, so every trace with data is shifted.
     */
    protected boolean traceFlagsEnabled = false;

	protected boolean hasParams;


    /**
     * Set at the start of each work call and returned as output 0; it stays null until work has
     * run, which keeps outputValid false.
     */
    protected Ensemble currentEnsemble = null;
    protected LinearLayoutWidget widgetLayout;
    protected SliderWidget shiftSlider;
    /**
     * Created only when traceFlagsEnabled is true as the editor is first built; otherwise they
     * stay null and getParametersFromWidget skips them.
     */
    protected EnsembleSettingsWidget firstTab, secondTab, thirdTab;
    /**
     * Static, so one array is seen by every instance of this class and by HeaderTimeShiftWorker
     * through getInputs; the static initializer sets it to null when the class loads.
     */
    private static RefractionContext[] inputs;

    public static void setInputs(RefractionContext[] ins) {
        inputs = ins;
    }

    public static RefractionContext[] getInputs() {
        return inputs;
    }

    public SliderTimeShiftWorker() {
        try {
            title = lookupStrings[23];
            description = lookupStrings[7];
            category = lookupStrings[25];
            hasParams = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return lookupStrings[9];
    }

    /**
     * Called by the slider when its value changes; copying the widget into the parameters before
     * broadcasting means listeners see the new value.
     */
    public void handleParameterWidgetChanged(Object source) {
        try {
            getParametersFromWidget();
            broadcast(this, lookupStrings[20]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleMessenger(Messenger.Message type, Object source, Object input) {
    }

    public void handleGenericObjectListener(Object sender, Object message) {
        try {
            getParametersFromWidget();
            broadcast(this, lookupStrings[0]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            broadcast(this, lookupStrings[0]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Before editorWidget has run there is no slider to read, so the stored parameters are
            // left as they are.
            if (widgetLayout == null) return;
            parameters.double_put(lookupStrings[6], shiftSlider.getDoubleValue());
            // Each tab writes its own settings back into the parameter group it was built from.
            if (firstTab != null) firstTab.saveSettings();
            if (secondTab != null) secondTab.saveSettings();
            if (thirdTab != null) thirdTab.saveSettings();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // The widget is built once and reused, so later calls return the same layout and
            // reloadEditorWidgetFromParams does nothing to refresh it.
            if (widgetLayout == null) {
                widgetLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double shift = parameters.double_get(lookupStrings[6], 0.0);

                // The starting value is the stored shift, 0.0 when unset, and the slider is given
                // the range -2000 to 2000, which is then locked.
                shiftSlider = new SliderWidget(this, null, lookupStrings[26], 0, shift, -2000.0, 2000.0);
                shiftSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(shiftSlider, -1, null, true);
                widgetLayout.addComponent(shiftSlider,0);

                if (traceFlagsEnabled)
                {
                    widgetLayout.createGapLabel(20);
                    widgetLayout.addComponent(new JLabel(lookupStrings[5]),0);
                    JTabbedPane tabs = new JTabbedPane();

                    // first tab
                    firstTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(lookupStrings[15]));
                    tabs.addTab(lookupStrings[22], firstTab);

                    // second tab
                    secondTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(lookupStrings[16]));
                    tabs.addTab(lookupStrings[13], secondTab);

                    // third tab
                    thirdTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(lookupStrings[4]));
                    tabs.addTab(lookupStrings[12], thirdTab);

                    widgetLayout.addComponent(tabs,0);

                }

                widgetLayout.addStretch(10);

            }
            return widgetLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public boolean requiresTraceTableColumns() {
        return false;
    }

    /**
     * Returns true only when the group's enable flag is set and flagging ran without an exception;
     * a thrown exception is recorded and gives false, so that group counts as inactive in work.
     */
    protected boolean flagTracesFromParams(Ensemble ensemble, ParameterTree parms) {
        try {
            if (!parms.bool_get(lookupStrings[8], false)) return false;
            String headerName = parms.string_get(lookupStrings[1], lookupStrings[17]);
            String flagName = parms.string_get(lookupStrings[21], lookupStrings[24]);
            double min = parms.double_get(lookupStrings[2], -1e20);
            double max = parms.double_get(lookupStrings[3], -1e20);

            // Passes the group's header name, flag name and min/max range to Tools_Ensemble, which
            // does the flagging on this ensemble.
            Tools_Ensemble.flagTracesForInputEnsemble(ensemble, headerName, flagName, min, max);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        RefractionContext[] inputs = getInputs();
        try {
            currentEnsemble = ensemble;
            boolean any_flag_active = false;
            boolean first_flag_active = false;
            boolean second_flag_active = false;
            boolean third_flag_active = false;
            // Flags from an earlier run are cleared first so that trace selection reflects only
            // the groups evaluated below.
            Tools_Ensemble.clearFlagTracesForInputEnsemble(ensemble);

            if (traceFlagsEnabled) {
                ParameterTree flagParms = parameters.ParameterTree_get(lookupStrings[19]);
                first_flag_active = flagTracesFromParams(ensemble, flagParms);
                flagParms = parameters.ParameterTree_get(lookupStrings[11]);
                second_flag_active = flagTracesFromParams(ensemble, flagParms);
                flagParms = parameters.ParameterTree_get(lookupStrings[27]);
                third_flag_active = flagTracesFromParams(ensemble, flagParms);
            }
            any_flag_active = (first_flag_active || second_flag_active || third_flag_active);  // if none active, then apply to all traces

            final double defaultTimeShift = 0.0;
            // Example: a stored shift of 12.5 is cast to 12.5f and added through
            // addShiftToFirstSampleCoord for each trace chosen below; the cast to float can round
            // very large or very precise values.
            double userTimeShift = parameters.double_get(lookupStrings[10], defaultTimeShift);
            for (int i = 0; i < ensemble.traceCount(); ++i) {
                EnsembleTrace trc = ensemble.trace(i);
                if (inputs != null) break;
                boolean apply_shift = true;
                // Example: with only the second group enabled, any_flag_active is true and a trace
                // is shifted only if isSelected is true; with no group enabled, every trace with
                // data is shifted.
                if (any_flag_active) apply_shift = trc.isSelected;
                // Traces without data are skipped even when selected.
                if (apply_shift && trc.hasData()) {
                    FloatArrayWrapper values = trc.data();
                    values.addShiftToFirstSampleCoord((float)userTimeShift);
                }
            }

        } catch (Exception ex) {
            // Failures do not propagate: the exception is recorded, success is set false and its
            // message kept, while currentEnsemble still points at the ensemble, possibly with only
            // some traces shifted.
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * Only output 0 exists, and it is valid once work has stored an ensemble.
     */
    public boolean outputValid(int i) throws Exception {
        try {
            if (i != 0) return false;
            return currentEnsemble != null;
        } catch (Exception e) {
            throw unwrapException(e);
        }
    }

    /**
     * Any index other than 0 falls through to the fallback name below.
     */
    public String outputName(int i) throws Exception {
        try {
            if (i == 0) return lookupStrings[18];
        } catch (Exception e) {
            throw unwrapException(e);
        }
        return lookupStrings[14];
    }

    @Override
    public Ensemble output(int i) throws Exception {
        try {
            if (i == 0) {
                return currentEnsemble;
            }
        } catch (Exception e) {
            throw unwrapException(e);
        }
        return null;
    }

    // hands the exception back unchanged
    private static Exception unwrapException(Exception e) {
        return e;
    }

    private static final String[] lookupStrings;

    // decodes the packed string table
    static {
        // Every lookupStrings index used in this class, up to 27, must stay below this size of 28;
        // entries start as empty strings and are replaced only as chunks are decoded.
        String[] decoded = new String[28];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int pos = -1;
        // Runs when the class loads, so the shared inputs array starts out null before any worker
        // runs.
        setInputs(null);
        int key = 127;
        boolean secondPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // After each chunk, one char gives the next chunk's length; when the packed text runs
            // out, a second packed part is read once with its own key and the loop then ends.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) break;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0018';
            pos = -1;
            key = 40;
            secondPart = true;
        }
        lookupStrings = decoded;
    }
}
