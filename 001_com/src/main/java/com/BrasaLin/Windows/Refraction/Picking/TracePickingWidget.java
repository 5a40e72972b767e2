package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Bins the trace offsets for the current trace or sample index into overlapping ranges
 * and lists the bins in a table.
 */
public class TracePickingWidget extends LinearLayoutWidget implements ActionListener, ItemListener,  ListSelectionListener, GenericObjectListener.Listener, ITraceTableScannerMonitor
{
    protected GenericObjectListener broadcaster = new GenericObjectListener();

    protected JComboBox<String> modeSelector = new JComboBox<String>();

    protected JLabel       indexLabel      = new JLabel(uiTexts[14], SwingConstants.CENTER);
    protected JButton      previousButton  = new JButton(uiTexts[12]);
    protected JButton      nextButton      = new JButton(uiTexts[9]);
    protected JTable       table           = new JTable();
    protected JTextField   widthField      = new JTextField(uiTexts[0]);
    protected JTextField   overlapField    = new JTextField(uiTexts[13]);
    protected JButton      computeButton   = new JButton(uiTexts[11]);
    protected JProgressBar progressBar     = new JProgressBar();
    protected JCheckBox    autoRefreshCheckBox = new JCheckBox(uiTexts[8]);


    protected RefractionPicker spectrumWidget;

    protected int traceIndex  = -9999;
    protected int sampleIndex = -9999;
    protected int selectedRow = 0;

    protected PickTableModel traceModel  = new PickTableModel();
    protected PickTableModel sampleModel = new PickTableModel();

    protected long[] ensembleIndices = new long[200];

    protected boolean updating = false;


    public GenericObjectListener getBroadcaster() { return broadcaster; }
    public RefractionPicker getSpectrumWidget() { return spectrumWidget; }

    @Override
    public void setPercentDone(double percentDone) {}
    public void setMessage(String s) {}

    public TracePickingWidget()
    {
        super(LinearLayoutWidget.Direction.Vertical, 0, null);
        try
        {
            LinearLayoutWidget optionPanel = createHorizontal(0, uiTexts[15], 0);
            modeSelector.addItem(uiTexts[1]);
            modeSelector.addItem(uiTexts[5]);
            modeSelector.setSelectedIndex(0);
            modeSelector.addItemListener(this);

            optionPanel.addComponent(modeSelector, 0);

            optionPanel.addComponent(indexLabel, 0);
            indexLabel.setPreferredSize(new Dimension(120, 12));
            previousButton = optionPanel.createButton(uiTexts[10], this, 0);
            nextButton     = optionPanel.createButton(uiTexts[6], this, 0);

            optionPanel.addStretch(10);

            GridLayoutWidget sortOptions = createGridLayoutWidget(0, uiTexts[7], 0);
            sortOptions.addSimple(0, new JLabel(uiTexts[3]),    widthField);
            sortOptions.addSimple(1, new JLabel(uiTexts[2]),  overlapField);
            sortOptions.addSimple(2, computeButton,          progressBar);
            sortOptions.addSimple(3, new JLabel(""),         autoRefreshCheckBox);
            computeButton.addActionListener(this);
            autoRefreshCheckBox.setSelected(true);
            autoRefreshCheckBox.setToolTipText(uiTexts[4]);

            JScrollPane tableScroll = new JScrollPane(table);
            addComponent(tableScroll,  10);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSelectionModel().addListSelectionListener(this);

            spectrumWidget = new RefractionPicker();
            addComponent(spectrumWidget,0);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }




    /** fill ensembleIndices with the values of the bin and pass them to the refraction context */
    protected void loadEnsembleIndices(Ensemble activeEnsemble, PickBin activeBin)
    {
        try
        {
            if (activeBin.count<1) return;
            try { if (ensembleIndices.length<activeBin.count) ensembleIndices  = new long[activeBin.count+100]; }
            catch(Exception e1) { throw e1; }

            for(int i=0; i<activeBin.count; i++)
            {
                try { ensembleIndices[i] = (long)activeBin.values.getInt(i); }
                catch(Exception e2) { throw e2; }
            }

            try
            {
                if (SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            catch(Exception ex) { ex.printStackTrace(); }

            RefractionContext.getInstance().ensemble_Indices(activeEnsemble, ensembleIndices, activeBin.count, true);

            try
            {
                if (SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor(Cursor.getDefaultCursor());
            }
            catch(Exception ex) { ex.printStackTrace(); }
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }



    public void pickFromSampleModel(Ensemble activeEnsemble, boolean updateSpectrumWidget)
    {
        try
        {
            selectedRow = Math.max(selectedRow, 0);
            selectedRow = Math.min(selectedRow, sampleModel.bins.size()-1);
            if (selectedRow < 0) return;

            loadEnsembleIndices(activeEnsemble, sampleModel.bins.get(selectedRow));
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }



    public void pickFromTraceModel(Ensemble activeEnsemble, boolean updateSpectrumWidget)
    {
        try
        {
            selectedRow = Math.max(selectedRow, 0);
            selectedRow = Math.min(selectedRow, traceModel.bins.size()-1);
            if (selectedRow<0) return;

            loadEnsembleIndices(activeEnsemble, traceModel.bins.get(selectedRow));
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }


    /** clear traces, then load from a bin in the selected bin model */
    public void applyPicks(Ensemble activeEnsemble, boolean updateSpectrumWidget)
    {
        try
        {
            activeEnsemble.clearTraces(false);

            if (modeSelector.getSelectedIndex()==0) pickFromTraceModel(activeEnsemble, updateSpectrumWidget);
            else pickFromSampleModel(activeEnsemble, updateSpectrumWidget);

            try { if (updateSpectrumWidget) broadcaster.broadcast(this, null); }
            catch(Exception e2) { throw e2; }
        }
        catch(Exception e) { ExceptionMonitor.add(e); }

        try
        {
            updating = true;
            if (selectedRow>=0) table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
        catch(Exception e3) { ExceptionMonitor.add(e3); }
        updating = false;
    }



    protected void refreshTables()
    {
        try
        {
            try
            {
                if (SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            catch(Exception ex) { ex.printStackTrace(); }

            double traceBinWidth = Tools_Widget.extractDouble(widthField  , 100.0, 1.0, 5000.0);
            double overlap       = Tools_Widget.extractDouble(overlapField, 25.0,  0.0, 80.0);

            PickScanner scanner = new PickScanner(traceBinWidth, overlap);

            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getDataSet().traceTable();

            scanner.scan(traceTable, this);

            if (modeSelector.getSelectedIndex()==0) table.setModel(traceModel);
            else table.setModel(sampleModel);
            traceModel.fireTableDataChanged();
            sampleModel.fireTableDataChanged();
        }
        catch(Exception e1) { ExceptionMonitor.add(e1); }

        try
        {
            if (SharedApplicationData.singleton().appFrame() != null) SharedApplicationData.singleton().appFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }



    public void setIndices(int nextTrace, int nextSample, boolean selectDefault)
    {
        try
        {
            traceIndex = nextTrace;
            sampleIndex = nextSample;

            updating = true;
            traceModel.bins.clear();
            sampleModel.bins.clear();

            if (autoRefreshCheckBox.isSelected() || selectDefault) refreshTables();

            try
            {
                if (modeSelector.getSelectedIndex()==0)
                {
                    indexLabel.setText(Integer.toString(traceIndex));
                    table.setModel(traceModel);
                }
                else
                {
                    indexLabel.setText(Integer.toString(sampleIndex));
                    table.setModel(sampleModel);
                }
            }
            catch(Exception e2) { throw e2; }
            updating = false;

            broadcaster.broadcast(this, null);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
        updating = false;
    }



    public void selectPrevious()
    {
        try
        {
            if (modeSelector.getSelectedIndex()==0)
            {
                if (traceModel.bins.size()<1) return;
                if (selectedRow< 1) return;
                selectedRow--;
                table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                this.getBroadcaster().broadcast(this, null);
                return;
            }

            if (sampleModel.bins.size()<1) return;
            if (selectedRow< 1) return;
            selectedRow--;
            table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            this.getBroadcaster().broadcast(this, null);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }



    public void selectNext()
    {
        try
        {
            if (modeSelector.getSelectedIndex()==0)
            {
                if (traceModel.bins.size()<1) return;
                if (selectedRow>= traceModel.bins.size()-1) return;
                selectedRow++;
                table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                this.getBroadcaster().broadcast(this, null);
                return;
            }

            if (sampleModel.bins.size()<1) return;
            if (selectedRow>= sampleModel.bins.size()-1) return;
            selectedRow++;
            table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            this.getBroadcaster().broadcast(this, null);
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }



    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try {
            if (e.getSource()!=modeSelector) return;
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
            return;
        }

        try {
            if (modeSelector.getSelectedIndex()==0)
            {
                indexLabel.setText(Integer.toString(traceIndex));
                table.setModel(traceModel);
            }
            else
            {
                indexLabel.setText(Integer.toString(sampleIndex));
                table.setModel(sampleModel);
            }

            broadcaster.broadcast(this, null);
        }
        catch (Exception e2) { ExceptionMonitor.add(e2); }
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource()==computeButton  ) refreshTables();

            if (e.getSource()==previousButton)
            {
                if (modeSelector.getSelectedIndex()==0) setIndices(traceIndex-1, sampleIndex, true);
                else setIndices(traceIndex, sampleIndex-1, true);
                return;
            }

            if (e.getSource()!=nextButton) return;

            if (modeSelector.getSelectedIndex()==0) setIndices(traceIndex+1, sampleIndex, true);
            else setIndices(traceIndex, sampleIndex+1, true);
        }
        catch (Exception e1) { ExceptionMonitor.add(e1); }
    }



    @Override
    public void handleGenericObjectListener(Object sourceWidget, Object data)
    {
        try
        {
            if (sourceWidget!=null) return;
        }
        catch(Exception e) { ExceptionMonitor.add(e); }
    }


    @Override
    public void valueChanged(ListSelectionEvent evt)
    {
        try {
            if (evt.getSource()!=table.getSelectionModel()) return;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }

        try {
            if (!updating) {
                selectedRow = table.getSelectedRow();
                broadcaster.broadcast(this, null);
            }
        }
        catch (Exception e1) { ExceptionMonitor.add(e1); }
    }

    private static final String[] uiTexts;

    static
    {
        String[] texts = new String[16];
        java.util.Arrays.fill(texts, "");
        int textCount = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        decode: while (encodedLength > 0)
        {
            int keyBase = 82;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int chunkKey = keyBase;
                int charIndex = 0;
                while (true)
                {
                    if (charCount <= charIndex)
                    {
                        String text = new String(chars).intern();
                        switch (currentPass)
                        {
                            case 0:
                                texts[textCount++] = text;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                break decode;
                            default:
                                texts[textCount++] = text;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue decode;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0010';
                                position = -1;
                                break;
                        }
                        keyBase = 48;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7)
                    {
                        case 0:
                            mask = 74;
                            break;
                        case 1:
                            mask = 96;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 66;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 61;
                            break;
                        default:
                            mask = 102;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (chunkKey ^ mask));
                    charIndex++;
                }
            }
        }
        uiTexts = texts;
    }

    /** Table model holding overlapping offset bins. */
    protected class PickTableModel extends AbstractTableModel
    {
        public ArrayList<PickBin> bins           = new ArrayList<PickBin>();
        public double             nextBinStart   = 0;
        public double             binWidth       = 100.0;
        public double             overlapPercent = 25.0;
        private static final String[] texts;

        static
        {
            String[] decoded = new String[6];
            java.util.Arrays.fill(decoded, "");
            int textCount = 0;
            String encoded = "";
            int encodedLength = "".length();
            char chunkLength = '\u0005';
            int position = -1;
            decode: while (encodedLength > 0)
            {
                int keyBase = 102;
                position++;
                String chunk = encoded.substring(position, position + chunkLength);
                int pass = -1;
                while (true)
                {
                    int currentPass = pass;
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int chunkKey = keyBase;
                    int charIndex = 0;
                    while (true)
                    {
                        if (charCount <= charIndex)
                        {
                            String text = new String(chars).intern();
                            switch (currentPass)
                            {
                                case 0:
                                    decoded[textCount++] = text;
                                    if ((position += chunkLength) < encodedLength)
                                    {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    break decode;
                                default:
                                    decoded[textCount++] = text;
                                    if ((position += chunkLength) < encodedLength)
                                    {
                                        chunkLength = encoded.charAt(position);
                                        continue decode;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0005';
                                    position = -1;
                                    break;
                            }
                            keyBase = 72;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        int mask;
                        switch (charIndex % 7)
                        {
                            case 0:
                                mask = 25;
                                break;
                            case 1:
                                mask = 76;
                                break;
                            case 2:
                                mask = 18;
                                break;
                            case 3:
                                mask = 123;
                                break;
                            case 4:
                                mask = 2;
                                break;
                            case 5:
                                mask = 107;
                                break;
                            default:
                                mask = 119;
                                break;
                        }
                        chars[charIndex] = (char) (chars[charIndex] ^ (chunkKey ^ mask));
                        charIndex++;
                    }
                }
            }
            texts = decoded;
        }

        public void addSample(double value, long lineIndex)
        {
            try
            {
                double start = binWidth * (1-.01*overlapPercent);
                while(value>=nextBinStart)
                {
                    try { bins.add(new PickBin(nextBinStart, nextBinStart+binWidth)); }
                    catch(Exception e1) { throw e1; }
                    nextBinStart += start;
                }

                int binIndex = (int)(value/start);

                // the value may also fall into the overlapping neighbour bins
                addToBin(binIndex-1, value, lineIndex);
                addToBin(binIndex,   value, lineIndex);
                addToBin(binIndex+1, value, lineIndex);
            }
            catch(Exception e) { ExceptionMonitor.add(e); }
        }

        protected void addToBin(int binIndex, double value, long lineIndex)
        {
            try
            {
                if (binIndex<0 || binIndex>=bins.size()) return;

                PickBin bin;
                try { bin = bins.get(binIndex); }
                catch(Exception e1) { throw e1; }

                try { if (!(value>=bin.start)) return; }
                catch(Exception e2) { throw e2; }
                try { if (value<=bin.end) bin.addValue(lineIndex); }
                catch(Exception e3) { throw e3; }
            }
            catch(Exception e) { ExceptionMonitor.add(e); }
        }

        @Override
        public String getColumnName(int column)
        {
            String[] texts = PickTableModel.texts;


            try
            {
                String     name;
                if (column==0) name = texts[5];
                else if (column==1) name = texts[2];
                else if (column==2) name = texts[0];
                else                name = texts[3];
                return name;
            }
            catch(Exception e) { ExceptionMonitor.add(e); }
            return texts[4];
        }

        @Override public int getRowCount()    { return bins.size(); }
        @Override public int getColumnCount() { return 3;            }

        @Override
        public Object getValueAt(int row, int column)
        {
            String[] texts = PickTableModel.texts;


            try
            {
                String     value;


                if (row >= bins.size()) value = "";
                else if (column==0) value = Integer.toString((int)(bins.get(row).start));
                else if (column==1) value = Integer.toString((int)(bins.get(row).end));
                else if (column==2) value = Integer.toString((bins.get(row).count));
                else                value = texts[1];
                return value;
            }
            catch(Exception e) { ExceptionMonitor.add(e); }
            return texts[4];
        }
    }


    /** Inner class to provide a scan interface to the trace table. */
    protected class PickScanner
extends TraceTableScanner
{
    protected double minValue;
    protected double maxValue;


    public PickScanner(double binWidth, double overlapPercent)
    {
        try
        {
            traceModel.binWidth        = binWidth;
            traceModel.overlapPercent  = overlapPercent;
            traceModel.nextBinStart    = 0;
            traceModel.bins.clear();

            sampleModel.binWidth       = binWidth;
            sampleModel.overlapPercent = overlapPercent;
            sampleModel.nextBinStart   = 0;
            sampleModel.bins.clear();
        }
        catch(Exception e1) { ExceptionMonitor.add(e1); }
    }


    @Override
    public void processRow() throws Exception
    {
        try
        {
            offset = Math.abs(offset);
            try {
                if (TracePickingWidget.this.traceIndex==secondaryValue) traceModel.addSample( offset, rowIndex);
            }
            catch (Exception e8) {
                throw e8;
            }

            try {
                if (TracePickingWidget.this.sampleIndex==tertiaryValue) sampleModel.addSample(offset, rowIndex);
            }
            catch (Exception e8) {
                throw e8;
            }
        }
        catch(Exception e) { ExceptionMonitor.add(e); throw e; }
    }


    @Override
    public void finish() throws Exception
    {
    }


} // end of class PickScanner

    /** Inner class that handles a single bin */
    protected class PickBin
{
    public double        start;
    public double        end;
    public int           count      = 0;
    public Column_Long   values     = new Column_Long();


    public PickBin(double start, double end)
    {
        this.start  = start;
        this.end    = end;
    }


    public void addValue(long value)
    {
        try
        {
            values.putLong(count, value);
            count++;
        }
        catch(Exception e3) { ExceptionMonitor.add(e3); }
    }


} // end of class PickBin
}
