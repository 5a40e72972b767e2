package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Stack.ProfileStack;
import com.BrasaLin.Windows.Java2D.Paintables.HeatmapPaintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Refraction.Picking.PickOptionsPanel;
import com.BrasaLin.Windows.Shared.IconTabBar;
import com.BrasaLin.Windows.Stack.StackData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Action.QC.HvaComputeAction;
import com.BrasaLin.Tools.IconType;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LwrsPanel extends JSplitPane implements ItemListener, GenericObjectListener.Listener, Messenger.Listener, ActionListener, ChangeListener, ApplicationTab
{
    private static final String[] TEXTS;

    // Decodes the packed string table
    static
    {
        String[] decoded = new String[38];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        outer:
        while (packedLength > 0)
        {
            int key = 77;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (pass)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0012';
                                pos = -1;
                                break;
                        }
                        key = 40;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 28;
                            break;
                        case 1:
                            mask = 52;
                            break;
                        case 2:
                            mask = 27;
                            break;
                        case 3:
                            mask = 121;
                            break;
                        case 4:
                            mask = 2;
                            break;
                        case 5:
                            mask = 13;
                            break;
                        default:
                            mask = 95;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        TEXTS = decoded;
    }

    protected FlagHolder sharedState = new FlagHolder();
    
    public static class FlagHolder
    {
        public Ensemble ensemble;
        
        public static void setFlags(int[] flags)
        {
            FlagHolder.flags = flags;
        }
        
        public static int[] getFlags()
        {
            return flags;
        }
        
        static
        {
            if (FlagHolder.getFlags() == null)
                FlagHolder.setFlags(new int[2]);
        }
        
        private static int[] flags;
    }
    
    @Override public String getDisplayName()
    {
        return TEXTS[11];
    };    
    
    @Override public String getDescription2()
    {
        return TEXTS[1];
    }
    
    @Override public String getTooltip()
    {
        return TEXTS[24];
    }
    
    
    
    @Override public boolean isClosable()
    {
        return true;
    };

    protected StackData stackView;
    protected IconTabBar toolPanel = new IconTabBar();
    protected SequenceEditorWidget sequenceWidget;
    protected EnsembleWorker_Sequence worker;
    protected JTabbedPane tabs = new JTabbedPane();
    protected PickOptionsPanel pickControl;
    
    public SeismicLine getSeismicData()
    {
        try
        {
            return stackView.getSeismicLine();
        }
        catch (Exception ex) { ex.printStackTrace();  return null; }
    }
    
    protected GridLayoutWidget parameterGrid;
    protected JTextField minVelocityField = new JTextField(TEXTS[2]);
    protected JTextField maxVelocityField = new JTextField(TEXTS[9]);
    protected JTextField traceCountField = new JTextField(TEXTS[16]);
    protected JTextField minOffsetField = new JTextField("");
    protected JTextField maxOffsetField = new JTextField(TEXTS[30]);
    protected JTextField frequencyField = new JTextField("");
    protected JTextField startTimeField = new JTextField(TEXTS[29]);
    protected JTextField endTimeField = new JTextField(TEXTS[25]);
    protected JTextField windowField = new JTextField(TEXTS[22]);
    protected JButton runButton;
    protected SemblancePickerWidget semblanceTab;
    protected StackingWidget controlTab;
    protected ArrayList<RefractionAnalysisPanel> panels = new ArrayList<>();
    
    protected JButton updateButton;
    protected ColorPickerPanel resultWidget;
    protected JLabel statusLabel = new JLabel("", SwingConstants.LEFT);
    
    public LwrsPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try
        {
            setLeftComponent(createControlPanel());
            setRightComponent(createResultsPanel());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    protected JComponent createControlPanel()
    {
        try
        {
            stackView = new StackData(false, this, 0);
            toolPanel.addTab(IconType.Profile, stackView, TEXTS[20]);
            
            sequenceWidget = new SequenceEditorWidget(TEXTS[1], EnsembleWorker_Sequence.SequenceType.Interactive);
            worker = sequenceWidget.getSequence();
            worker.addListener(this);
            
            toolPanel.addTab(IconType.Diagram, createDiagramPanel(), TEXTS[12]);
            toolPanel.addTab(IconType.Sequence, sequenceWidget, TEXTS[15]);
            pickControl = new PickOptionsPanel();
            toolPanel.addTab(IconType.PickControl, pickControl, TEXTS[3]);
            
            return toolPanel;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex);  return null; }
    }
    
    protected JComponent createResultsPanel()
    {
    int[] flags = FlagHolder.getFlags();
    try{
        
        tabs.addChangeListener(this);
        semblanceTab = new SemblancePickerWidget(null);
        tabs.addTab(TEXTS[35], semblanceTab);
                
        LinearLayoutWidget exposureLayout = LinearLayoutWidget.vert(3, null);

        LinearLayoutWidget buttonLayout = exposureLayout.createHorizontal(3, null, 0);
        updateButton = buttonLayout.createButton(TEXTS[37], this, 0);
        buttonLayout.addComponent(statusLabel, 10);
        
        resultWidget = new ColorPickerPanel(false);
        exposureLayout.addComponent(resultWidget, 10);
        
        tabs.addTab(TEXTS[27], exposureLayout);
        
        controlTab = new StackingWidget(sharedState, null, worker);
        tabs.addTab(TEXTS[23], controlTab);

        panels = new ArrayList<RefractionAnalysisPanel>();
        
        for (int i=1; i<=3; i++)
        {
            RefractionAnalysisPanel item = new RefractionAnalysisPanel(sharedState, null, worker);
            panels.add(item);
            
            if (flags == null) return tabs;
            
            tabs.addTab(TEXTS[0] + Integer.toString(i), item);
            
        }
        
        return tabs;
        
    }
    catch (Exception ex) { ExceptionMonitor.add(ex);  return null; }
    }
    
    protected JComponent createDiagramPanel()
    {try{
        
        LinearLayoutWidget construction = LinearLayoutWidget.vert(4, null);
        
        construction.addComponent(createParameterPanel(), 0);
        
        JLabel statusField = new JLabel(TEXTS[33]);
        statusField.setBorder(BorderFactory.createRaisedBevelBorder());
        statusField.setBackground(Color.yellow);
        construction.addComponent(statusField, 0);

        runButton = construction.createButton(TEXTS[17], this, 0);
        
        construction.addStretch(10);        
        return construction;
        
    }
    catch (Exception ex) { ExceptionMonitor.add(ex);  return null; }
    }
    
    protected JComponent createParameterPanel()
    {try{
        
        GridLayoutWidget grid = new GridLayoutWidget(0, TEXTS[18]);

        int ROW = 0;
        grid.addSimple(ROW++, new JLabel(TEXTS[13]), minVelocityField);
        grid.addSimple(ROW++, new JLabel(TEXTS[28]), maxVelocityField);
        grid.addSimple(ROW++, new JLabel(TEXTS[4]), traceCountField);

        grid.addSimple(ROW++, new JLabel(TEXTS[8]), minOffsetField);
        grid.addSimple(ROW++, new JLabel(TEXTS[14]), maxOffsetField);
        grid.addSimple(ROW++, new JLabel(TEXTS[19]), frequencyField);
        
        grid.addSimple(ROW++, new JLabel(TEXTS[26]), windowField);
        grid.addSimple(ROW++, new JLabel(TEXTS[31]), startTimeField);
        grid.addSimple(ROW++, new JLabel(TEXTS[34]), endTimeField);
        
        return grid;
    }
    catch (Exception ex) { ExceptionMonitor.add(ex);  return null; }
    }
    
    protected void applyParameters(StackParameters params)
    {
        try
        {
            params.autoRefresh = false;

            double startTime = Tools_Widget.extractDouble(startTimeField, 0.0, 0, 25000);
            double endTime = Tools_Widget.extractDouble(endTimeField, 0, startTime+100.0, 30000);
            params.setTimeRange(startTime, endTime);

            double minV = Tools_Widget.extractDouble(minVelocityField, 1000.0, 10.0, 25000.0);
            double maxV = Tools_Widget.extractDouble(maxVelocityField, 7000.0, minV+100.0, 30000.0);

            int traceCount = Tools_Widget.extractInteger(traceCountField, 50, 20, 200);

            params.setVelocityRange(minV, maxV);
            params.setTraceCount(traceCount);
            
            double minOff = Tools_Widget.extractDouble(minOffsetField, 100.0, 0.0, 3000.0);
            double maxOff = Tools_Widget.extractDouble(maxOffsetField, 2000.0, minOff+100.0, 100000.0);

            double freq = Tools_Widget.extractDouble(frequencyField, 8.0, 1.0, 32);

            params.setOffsetRange(minOff, maxOff);
            params.setFrequency(freq);
            
            double window = Tools_Widget.extractDouble(windowField, 25, 5.0, 200.0);
            params.setWindow(window);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    public void stateChanged(ChangeEvent e)
    {
        try
        {
            System.out.println(TEXTS[10] + tabs.getSelectedIndex());
            
            if (tabs.getSelectedIndex() == 1)
                computeResults();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Invoked when a user clicks on a button
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == runButton)
                launchQcAction();
            else if (e.getSource() == updateButton)
                computeResults();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void itemStateChanged(ItemEvent e)
    {
    }

    public void computeResults()
    {
        int[] flags = FlagHolder.getFlags();
        try
        {
            statusLabel.setText(" ");
            statusLabel.setForeground(Color.red);
            
            SeismicLine seismic = getSeismicData();
            
            resultWidget.setLabelText(TEXTS[36]);

            ChartPanel2 plotView = resultWidget.getPlot();
            
            plotView.clearData();
            plotView.clearEventHandlers();
            plotView.autoScaleX();

            if (pickEventHandler == null)
            {
                pickEventHandler = new ClickHandler(1);
                pickEventHandler.addListener(this);
            }
            
            // A status message still leaves the plot oriented and fitted below
            populate:
            {
                if (seismic == null)
                {
                    statusLabel.setText(TEXTS[21]);
                    if (flags != null) break populate;
                }
                
                if (!seismic.getGrid().isValid())
                {
                    statusLabel.setText(TEXTS[5]);
                    if (flags != null) break populate;
                }

                if (seismic.getInterpolator().traceCount() < 1)
                {
                    statusLabel.setText(TEXTS[7]);
                    if (flags != null) break populate;
                }

                HeatmapPaintable exposureMap = seismic.createImage();
                plotView.addSeries(exposureMap, -9999);
                plotView.addSeries(seismic.getInterpolator(), -9999);

                plotView.addEventHandler(pickEventHandler);
            }
            
            plotView.getPixelMapper().setOrientation(ViewTransform.BasemapLayer.Inverted);
            plotView.fitToData();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected ClickHandler pickEventHandler;
    
    protected void selectNearestTrace()
    {
        int[] flags = FlagHolder.getFlags();
        try
        {
            TraceStack exposure = getSeismicData().getInterpolator();

            int targetPixel = pickEventHandler.pressX;
            
            int bestIndex = 0;
            int bestDist = 100000;
            
            for (int i=0; i<exposure.traceCount(); i+=1)
            {
                ProfileStack trace = exposure.getTrace(i);
                int dist = Math.abs(trace.position-targetPixel);
                
                if (flags == null) return;
                
                if (trace.getCount() < 1)
                    dist += 10;
                
                if (dist < bestDist)
                {
                    bestDist = dist;
                    bestIndex = i;
                }
            }
            
            semblanceTab.setSelectedIndex(bestIndex);
            tabs.setSelectedIndex(0);
            
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void launchQcAction()
    {
        try
        {
            HvaComputeAction operation = new HvaComputeAction();
            operation.source = getSeismicData();
            
            if (operation.source == null)
            {
                JOptionPane.showMessageDialog(null, TEXTS[6], "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            if (operation.source.getStationCount() < 1)
            {
                JOptionPane.showMessageDialog(null, TEXTS[32], "", JOptionPane.ERROR_MESSAGE);
                return;
            }
                
            applyParameters(operation.m_semblanceEngine);
            worker.getParametersFromWidgets();
            
            operation.m_worker = worker;
            
            RefractionContext.getInstance().submit(operation);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    public void refreshViews()
    {
        int[] flags = FlagHolder.getFlags();
        try
        {
            semblanceTab.setDataSet(getSeismicData());
            controlTab.setDataset(getSeismicData());

            for (RefractionAnalysisPanel panel : panels)
            {
                panel.setSeismicData(getSeismicData());
                
                if (flags == null) return;
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void handleGenericObjectListener(Object source, Object parameter)
    {
        try
        {
            if (source == pickEventHandler)
            {
                selectNearestTrace();
            }
            else if (source == stackView)
            {
                refreshViews();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void handleMessenger(Messenger.Message message, Object source, Object parameter)
    {
        try
        {
            if (message == Messenger.Message.ProfileSemblanceRecomputed)
            {
                refreshViews();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

}
