package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shifts the first sample coordinate of each trace by the value of a selected header entry.
 */
public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {
	protected boolean hasParams;


    protected Ensemble currentEnsemble = null;
    protected LinearLayoutWidget widgetLayout;
    protected ComboStringListWrapper headerSelector;

    public HeaderTimeShiftWorker() {
        try {
            title = lookupStrings[5];
            description = lookupStrings[17];
            category = lookupStrings[3];
            hasParams = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return lookupStrings[7];
    }

    public void handleMessenger(Messenger.Message type, Object source, Object input) {
        try {
            if (type == Messenger.Message.ColumnsModified || type == Messenger.Message.ProjectVersionChanged) {
                refreshHeaderChoices();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object sender, Object message) {
        try {
            String choice = headerSelector.getSelectedString();
            parameters.string_put(lookupStrings[10], choice);
            broadcast(this, lookupStrings[9]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            broadcast(this, lookupStrings[8]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (widgetLayout == null) return;
            String choice = headerSelector.getSelectedString();
            parameters.string_put(lookupStrings[12], choice);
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
            if (widgetLayout == null) {
                widgetLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                String choice = parameters.string_get(lookupStrings[10], lookupStrings[15]);
                headerSelector = new ComboStringListWrapper();
                headerSelector.listener().addListener(this);
                headerSelector.setPreferredSelected(choice);
                widgetLayout.addComponent(new JLabel(lookupStrings[14]), 0);
                widgetLayout.addComponent(headerSelector, 0);
                refreshHeaderChoices();
                widgetLayout.addStretch(10);
                Messenger.singleton().addListener(this);
            }
            return widgetLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void refreshHeaderChoices() {
        try {
            RefractionContext.ensureLoaded();
            if (widgetLayout == null) return;
            ArrayList<String> headerChoicesList = new ArrayList<String>();
            if (AppType.isRefraction()) headerChoicesList = RefractionUtil.getHeaderFieldNames(lookupStrings[2]);
            if (AppType.isVelocity()) {
            }
            Collections.sort(headerChoicesList);    // alphabetical
            headerSelector.setStringArray(headerChoicesList);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        RefractionContext[] inputs = SliderTimeShiftWorker.getInputs();
        try {
            currentEnsemble = ensemble;
            if (widgetLayout != null) {
                String choice = headerSelector.getSelectedString();
                parameters.string_put(lookupStrings[10], choice);
            }

            String headerVarName = parameters.string_get(lookupStrings[10], lookupStrings[1]);
            // each dictionary section holding the selected entry applies its shift
            if (currentEnsemble.dictionary().containsEntry(lookupStrings[13], headerVarName)) {
                int seis_hdr_num = currentEnsemble.dictionary().getEntryIndex(lookupStrings[0], headerVarName);
                for (int ii = 0; ii < currentEnsemble.traceCount(); ii++) {
                    EnsembleTrace trace = currentEnsemble.trace(ii);
                    double shift = trace.header().getDouble(seis_hdr_num);
                    trace.data().addShiftToFirstSampleCoord((float)shift);
                    if (inputs != null) return;
                }
            }
            if (currentEnsemble.dictionary().containsEntry(lookupStrings[11], headerVarName)) {
                int seis_num = currentEnsemble.dictionary().getEntryIndex(lookupStrings[16], headerVarName);
                for (int ii = 0; ii < currentEnsemble.traceCount(); ii++) {
                    EnsembleTrace trace = currentEnsemble.trace(ii);
                    double shift = trace.header().getDouble(seis_num);
                    trace.data().addShiftToFirstSampleCoord((float)shift);
                    if (inputs != null) return;
                }
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int i) throws Exception {
        try {
            if (i != 0) return false;
            return currentEnsemble != null;
        } catch (Exception e) {
            throw unwrapException(e);
        }
    }

    public String outputName(int i) throws Exception {
        try {
            if (i == 0) return lookupStrings[6];
        } catch (Exception e) {
            throw unwrapException(e);
        }
        return lookupStrings[4];
    }

    @Override
    public Ensemble output(int i) throws Exception {
        try {
            if (i == 0) return currentEnsemble;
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
        String[] decoded = new String[18];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\b';
        int pos = -1;
        int key = 67;
        boolean secondPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) break;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0004';
            pos = -1;
            key = 28;
            secondPart = true;
        }
        lookupStrings = decoded;
    }
}
