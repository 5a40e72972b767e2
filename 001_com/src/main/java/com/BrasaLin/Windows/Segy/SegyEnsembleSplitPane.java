package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.TextFieldInt;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.EnsembleSequenceAction;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Output.HeaderFileWriterWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PeakPickerWorker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Shared.LabelledPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SegyEnsembleSplitPane extends JSplitPane implements ItemListener,
        ChangeListener, ActionListener, GenericObjectListener.Listener {
    protected LabelledPanel parameters = new LabelledPanel();
    protected EnsembleDisplay ensembleDisplay = new EnsembleDisplay(1);
    protected SequenceEditorWidget sequenceWidget;
    protected TextFieldInt startTraceField = new TextFieldInt();
    protected TextFieldInt endTraceField = new TextFieldInt();
    protected JSlider traceSlider = new JSlider();
    protected boolean updating = true;
    protected JButton applyButton;

    protected Segy segy;
    protected Segy_Dictionary segyDictionary;

    protected long[] traceNumbers = new long[400];
    protected Ensemble ensemble = new Ensemble();
    protected Ensemble workingEnsemble = new Ensemble();

    public SegyEnsembleSplitPane(Segy segy, Segy_Dictionary segyDictionary) {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            this.segyDictionary = segyDictionary;
            this.segyDictionary.getListenerController().addListener(this);

            this.segy = segy;
            this.segy.getListenerController().addListener(this);

            this.setLeftComponent(createViewPanel());
            this.setRightComponent(createSequencePanel());

            this.setResizeWeight(1.0);

            ensembleDisplay.setSortMode(EnsembleSortMode.UniformSpacing);
            ensembleDisplay.setDisplayMode(1);
            ensembleDisplay.applySettings();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }




    protected JComponent createViewPanel() {
        try {
            JPanel vlayout = new JPanel();
            vlayout.setLayout(new BorderLayout());
            vlayout.add(ensembleDisplay, BorderLayout.CENTER);
            vlayout.add(createControlPanel(), BorderLayout.SOUTH);

            return vlayout;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }

    }

    protected JComponent createControlPanel() {
        try {
            LinearLayoutWidget layout
                    = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            layout.createLabel(labels[9], 0, 0);
            endTraceField.setPreferredSize(new Dimension(75, 15));
            layout.addComponent(endTraceField, 0);

            layout.createLabel(labels[6], 0, 0);
            startTraceField.setPreferredSize(new Dimension(75, 15));
            layout.addComponent(startTraceField, 0);

            startTraceField.addActionListener(this);
            endTraceField.addActionListener(this);

            layout.addComponent(traceSlider, 10);
            traceSlider.addChangeListener(this);

            applyButton = layout.createButton(labels[0], this, 0);

            return layout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    protected JComponent createSequencePanel() {
        try {
            sequenceWidget = new SequenceEditorWidget(labels[10],
                    EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWidget.getSequence().addListener(this);
            return sequenceWidget;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    public void setSegy(Segy segy) {
        try {
            if (segy == null) return;
            this.segy = segy;
            this.segy.getListenerController().addListener(this);
            refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void runSequence() {
        try {
            workingEnsemble.clearTraces(true);
            ensemble.copyToOtherEnsemble(workingEnsemble);
            workingEnsemble = sequenceWidget.getSequence().work(workingEnsemble);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected void reloadEnsemble() {
        try {
            if (!segy.isFileOK()) {
                refresh();
                return;
            }
            int first = startTraceField.getInt(1);
            int count = endTraceField.getInt(100);

            clearState();
            for (int i = 0; i < count; i++) {
                traceNumbers[i] = first + i - 1;
            }
            ensemble.clearDictionary();
            ensemble.clearTraces(false);
            segy.setSegyDictionary(segyDictionary);
            segy.populateEnsemble(ensemble, traceNumbers,
                    count, true, true);

            float sampleScale = (float) (0.000001 * segy.sampleInterval);
            Tools_Ensemble.computeAverageAmplitude(ensemble, labels[12]);
            Tools_Ensemble.computeMaximumAmplitude(ensemble, labels[1]);

            runSequence();

            ensembleDisplay.setEnsemble(0, workingEnsemble);
            ensembleDisplay.resetView();
            ensembleDisplay.updateDisplay();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /******************************************************/
    /*                        Events                      */
    /******************************************************/

    @Override
    public void stateChanged(ChangeEvent e) {
        try {
            if (e.getSource() != traceSlider) return;
            if (updating) return;
            int value = traceSlider.getValue();
            startTraceField.setText(Integer.toString(value));
            reloadEnsemble();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == startTraceField) {
                int traceNumber = Tools_Widget.extractInteger(startTraceField, 1, 1, (int) segy.traceCount() - 2);
                traceSlider.setValue(traceNumber);
                reloadEnsemble();
                return;
            }
            if (e.getSource() == startTraceField) {
                reloadEnsemble();
                return;
            }
            if (e.getSource() == endTraceField) {
                reloadEnsemble();
                return;
            }
            if (e.getSource() == applyButton) {
                reloadEnsemble();
                return;
            }
            if (e.getSource() == endTraceField) {
                reloadEnsemble();
                return;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void clearState() {

    }


    public void refresh() {
        try {
            updating = true;
            clearState();
            endTraceField.setEnabled(segy.isFileOK());
            startTraceField.setEnabled(segy.isFileOK());
            traceSlider.setEnabled(segy.isFileOK());
            applyButton.setEnabled(segy.isFileOK());
            if (!segy.isFileOK()) return;

            int count = (int) segy.traceCount();
            startTraceField.setRange(1, count);
            endTraceField.setRange(10, 400);
            startTraceField.setText("");
            traceSlider.setValue(1);
            traceSlider.setMaximum(count);
            updating = false;
            reloadEnsemble();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void exportPicks(Object worker) {
        try {
            EnsembleWorker_Sequence pickSequence = sequenceWidget.getSequence();
            Object lastWorker = pickSequence.lastEvent.worker;
            if (lastWorker == null) return;

            if (!(lastWorker instanceof PeakPickerWorker)) return;
            EnsembleWorker_Base pickerWorker = (EnsembleWorker_Base) lastWorker;

            System.out.println(labels[8]);
            EnsembleWorker_Sequence picksToUse
                    = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);

            SegyImportWorker importWorker = new SegyImportWorker();
            importWorker.addFileName(segy.fileName());
            importWorker.setFileNameParameter(segyDictionary.getFileName());
            picksToUse.add(importWorker);

            for (int i = 0; i < pickSequence.size(); i++) {
                EnsembleWorker_Base item = pickSequence.worker(i);
                if (item.saveToParameterFile) picksToUse.add(item);
                if (item == pickerWorker) {
                    i = 10000000; // quit
                }
            }

            HeaderFileWriterWorker headerFileWriter = new HeaderFileWriterWorker();
            String tag = "";
            if (lastWorker instanceof PeakPickerWorker) {
                PeakPickerWorker picker = (PeakPickerWorker) lastWorker;
                tag = picker.getColumnName();
            }
            headerFileWriter.setOutputTag(tag);
            picksToUse.add(headerFileWriter);

            EnsembleSequenceAction sequenceAction = new EnsembleSequenceAction();
            sequenceAction.sequence = picksToUse;
            sequenceAction.parameters.string_put(labels[11], labels[5]);
            sequenceAction.parameters.bool_put(labels[4], false);
            sequenceAction.parameters.bool_put(labels[2], false);
            RefractionContext.getInstance().execute(sequenceAction);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object sender, Object parameter) {
        try {
            if (sender == segy || sender == segyDictionary) {
                refresh();
                return;
            }

            if (sender == sequenceWidget.getSequence()) {
                if (sequenceWidget.getSequence().lastEvent.rerunRequested) {
                    runSequence();
                    ensembleDisplay.redraw();
                }

                if (sequenceWidget.getSequence().lastEvent.exportRequested) {
                    exportPicks(parameter);
                }
                return;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /******************************************************/
    /*                        Labels                      */
    /******************************************************/

    private static final String[] labels;

    static {
        String[] decoded = new String[13];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while (sourceLength > 0) {
            int key = 87;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 83;
                            break;
                        case 1:
                            mask = 96;
                            break;
                        case 2:
                            mask = 57;
                            break;
                        case 3:
                            mask = 3;
                            break;
                        case 4:
                            mask = 1;
                            break;
                        case 5:
                            mask = 104;
                            break;
                        default:
                            mask = 112;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(position);
                            continue outer;
                        }
                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\u000b';
                        position = -1;
                        break;
                }
                key = 107;
                position++;
                chunk = source.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }
}
