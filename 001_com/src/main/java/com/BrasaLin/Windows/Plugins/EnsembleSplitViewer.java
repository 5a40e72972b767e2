package com.BrasaLin.Windows.Plugins;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.TextFieldInt;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EnsembleSplitViewer extends JSplitPane implements ItemListener, ChangeListener, ActionListener, GenericObjectListener.Listener
{
    // Management display and panels
    protected LabelledPanel               parameterPanel = new LabelledPanel();
    protected EnsembleDisplay             ensembleWidget = new EnsembleDisplay(1);
    protected SequenceEditorWidget        sequenceView;

    // Trace controls
    protected ISeismicFile                seismicFile;
    protected TextFieldInt                traceStartField = new TextFieldInt();
    protected TextFieldInt                traceCountField = new TextFieldInt();
    protected JSlider                    traceSlider = new JSlider();

    // Other widgets and state
    protected boolean                    suppressEvents = true;
    protected JButton                    updateButton;

    // Trace data
    protected long[]                    traceIndices = new long[400];
    protected Ensemble                    inputEnsemble = new Ensemble(), outputEnsemble = new Ensemble();
    protected long                        maxTraceNumber;
    private static int[]            pendingTraces;

    private static final String      InitialText = "";

    // Encoded display texts, decoded once when the class is loaded
    private static final String[]    STRINGS;

    static
    {
        String[] decoded = new String[10];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        int seed = 6;
        boolean secondPart = false;
        setPendingTraces(null);

        while (packedLength > 0)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

            for (int k = 0; k < chars.length; k++)
            {
                int key;
                switch (k % 7)
                {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 64;
                        break;
                    case 4:
                        key = 52;
                        break;
                    case 5:
                        key = 104;
                        break;
                    default:
                        key = 93;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ key));
            }

            decoded[count++] = new String(chars).intern();

            // Each following chunk starts with its own length
            if ((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }

            if (secondPart)
            {
                break;
            }

            // Continue with the second packed block, which uses another seed
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            pos = -1;
            seed = 38;
            secondPart = true;
        }

        STRINGS = decoded;
    }


    public EnsembleSplitViewer(ISeismicFile file)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try
        {
            seismicFile = file;
            seismicFile.getListenerController().addListener(this);

            setLeftComponent(createLeftPanel());
            setRightComponent(createSequencePanel());
            setResizeWeight(1.0);

            ensembleWidget.setSpacingMode(EnsembleSortMode.UniformSpacing);
            ensembleWidget.setDisplayOptions(1);
            ensembleWidget.configureDisplay();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    //----------------------------------------------------------------------------------------------------------------
    // Interals
    //----------------------------------------------------------------------------------------------------------------

    protected JComponent createLeftPanel()
    {
        try
        {
            JPanel rightPanel = new JPanel();
            rightPanel.setLayout(new BorderLayout());

            rightPanel.add(ensembleWidget, BorderLayout.CENTER);
            rightPanel.add(createControlPanel(), BorderLayout.SOUTH);

            return rightPanel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }


    protected JComponent createControlPanel()
    {
        try
        {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            panel.createLabel(STRINGS[2], 0, 0);
            traceCountField.setPreferredSize(new Dimension(75, 15));
            panel.addComponent(traceCountField, 0);
            panel.createLabel(STRINGS[0], 0, 0);
            traceStartField.setPreferredSize(new Dimension(75, 15));
            panel.addComponent(traceStartField, 0);

            traceCountField.addActionListener(this);
            traceStartField.addActionListener(this);
            panel.addComponent(traceSlider, 10);
            traceSlider.addChangeListener(this);

            updateButton = panel.createButton(STRINGS[8], this, 0);
            return panel;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }


    protected JComponent createSequencePanel()
    {
        try
        {
            sequenceView = new SequenceEditorWidget(STRINGS[7], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceView.getSequence().addListener(this);
            return sequenceView;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }


    protected void updateEnsemble()
    {
        int[] pending = getPendingTraces();

        try
        {
            if (!seismicFile.isFileOK())
            {
                resetForFile();
                return;
            }

            int startTrace = traceStartField.getInt(1);
            int count = traceCountField.getInt(100);

            for (int i=0; i<count; i++)
            {
                traceIndices[i] = startTrace + i - 1;

                // stop early once pending traces have been set
                if (pending != null)
                {
                    return;
                }
            }

            // Reload the input ensemble from the file
            inputEnsemble.clearDictionary();
            inputEnsemble.clearTraces(false);
            seismicFile.populateEnsemble(inputEnsemble, traceIndices, count, true, true);
            Tools_Ensemble.computeAverageAmplitude(inputEnsemble, STRINGS[5]);
            Tools_Ensemble.computeMaximumAmplitude(inputEnsemble, STRINGS[6]);

            runWorkerOnOutput();

            ensembleWidget.setEnsemble(0, outputEnsemble);
            ensembleWidget.updateScaling();
            ensembleWidget.updateDisplay();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    protected void runWorkerOnOutput()
    {
        try
        {
            outputEnsemble.clearTraces(true);
            inputEnsemble.copyToOtherEnsemble(outputEnsemble);
            outputEnsemble = sequenceView.getSequence().work(outputEnsemble);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    public void resetForFile()
    {
        try
        {
            suppressEvents = true;
            onReset();

            traceCountField.setEnabled(seismicFile.isFileOK());
            traceStartField.setEnabled(seismicFile.isFileOK());
            traceSlider.setEnabled(seismicFile.isFileOK());
            updateButton.setEnabled(seismicFile.isFileOK());

            if (!seismicFile.isFileOK())
            {
                return; // nothing more to do
            }

            // Set ranges against the seismicFile
            int traceCount = (int) seismicFile.traceCount();
            maxTraceNumber = traceCount;
            traceStartField.setRange(1, traceCount);
            traceCountField.setRange(10, 400);
            traceStartField.setText(InitialText);
            traceSlider.setValue(1);
            traceSlider.setMaximum(traceCount);
            suppressEvents = false;

            updateEnsemble();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    protected void onReset()
    {
    }


    protected void showError(Object msg)
    {
        try
        {
            JOptionPane.showMessageDialog(null, STRINGS[3], STRINGS[4], JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }


    //----------------------------------------------------------------------------------------------------------------
    // Event handlers
    //----------------------------------------------------------------------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == traceStartField)
            {

                int startTrace = Tools_Widget.extractInteger(traceStartField, 1, 1, (int) maxTraceNumber - 2);
                traceSlider.setValue(startTrace);
            }

            updateEnsemble();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    public void itemStateChanged(ItemEvent e)
    {
    }


    public void stateChanged(ChangeEvent e)
    {
        try
        {
            Object source = e.getSource();

            if (source == traceSlider)
            {
                if (suppressEvents)
                {
                    return;
                }

                int startTrace = traceSlider.getValue();
                traceStartField.setText(Integer.toString(startTrace));

                updateEnsemble();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    public void handleGenericObjectListener(Object source, Object param)
    {
        try
        {
            if (source == seismicFile)
            {
                resetForFile();
            }
            else if (source == sequenceView.getSequence())
            {
                final boolean rerunNeeded = sequenceView.getSequence().status.modified;
                if (rerunNeeded)
                {
                    runWorkerOnOutput();
                    ensembleWidget.refreshDisplay();
                }
                if (sequenceView.getSequence().status.failed)
                {
                    showError(param);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public static void setPendingTraces(final int[] pendingTraces) {
        EnsembleSplitViewer.pendingTraces = pendingTraces;
    }

    public static int[] getPendingTraces() {
        return pendingTraces;
    }
}
