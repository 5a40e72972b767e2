package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Segy.SegyEnsembleSplitPane;
import com.BrasaLin.Windows.Segy.SegyInputWidget;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/** SEG-Y import wizard page with file selection, scan results and header tabs.
 */
public class SegyImportPage extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener, ItemListener {

    // user inputs
    protected SegyWizardSettings context;
    protected GenericObjectListener objectListener = new GenericObjectListener();

    // data
    protected SegyInputWidget inputWidget;
    protected Segy segy = new Segy();
    protected JLabel statusLabel = new JLabel(" ", JLabel.CENTER);
    protected JLabel messageLabel = new JLabel(" ");

    // additional tabs
    protected JButton runButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel resultLabel = new JLabel("", JLabel.CENTER);
    protected JRadioButton allTracesRadio = new JRadioButton(strings[13]);
    protected JRadioButton limitRadio = new JRadioButton(strings[18]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField limitField = new JTextField(strings[26]);

    // grid views
    protected JTable traceView = new JTable();
    protected JTable ensembleView = new JTable();
    protected Table_Abstract traceTable;
    protected TableParser traceParser;
    protected Table_Abstract ensembleTable;
    protected TableParser ensembleParser;
    protected long processedTraces = 0;
    protected long totalTraces = 0;
    protected JTable traceSummaryView = new JTable();
    protected JTable ensembleSummaryView = new JTable();
    protected ColorPickerPanel mapWidget;

    // header tab
    protected SegyEnsembleSplitPane headerWidget;
    protected JButton refreshButton;
    protected JComboBox<String> fileCombo = new JComboBox<String>();

    // local fields
    protected int traceLimit = 1000000000;

    public SegyImportPage(SegyWizardSettings inSettings) {
        super(Direction.Vertical, 3, null);

        try {
            // store arguments
            context = inSettings;
            context.dictionary.editable = false;
            context.dictionary.getListenerController().addListener(this);

            inputWidget = new SegyInputWidget(segy, context.dictionary, true);

            // create input tab panel
            JTabbedPane tabPane = new JTabbedPane();
            tabPane.addTab(strings[4], inputWidget);
            tabPane.addTab(strings[11], buildResultsPanel());

            // header tab
            LinearLayoutWidget headerPanel = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget headerButtonPanel = headerPanel.createHorizontal(3, null, 0);
            refreshButton = headerButtonPanel.createButton(strings[20], this, 0);
            headerButtonPanel.addComponent(fileCombo, 10);
            fileCombo.addItemListener(this);
            headerWidget = new SegyEnsembleSplitPane(new Segy(), context.dictionary);
            headerPanel.addComponent(headerWidget, 10);
            tabPane.addTab(strings[28], headerPanel);

            addComponent(tabPane, 10);

            // status label
            LinearLayoutWidget statusPanel = createHorizontal(0, null, 0);
            statusPanel.addComponent(statusLabel, 10);
            Tools_FontChanger.changeSizeOfFont(statusLabel, 3);
            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[0]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent buildResultsPanel() {
        try {
            // create composite results panel
            LinearLayoutWidget resultPanel = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget buttonPanel = resultPanel.createHorizontal(3, null, 0);

            radioGroup.add(allTracesRadio);
            radioGroup.add(limitRadio);
            buttonPanel.addComponent(allTracesRadio, 0);
            buttonPanel.addComponent(limitRadio, 0);
            buttonPanel.addComponent(limitField, 2);
            limitRadio.setSelected(true);

            runButton = buttonPanel.createButton(strings[15], this, 0);
            buttonPanel.addComponent(progressBar, 4);
            buttonPanel.addComponent(resultLabel, 12);

            progressBar.setMaximum(1000);
            progressBar.setMinimum(0);

            JTabbedPane innerTabPane = new JTabbedPane();
            innerTabPane.addTab(strings[10], new JScrollPane(traceView));
            traceView.setGridColor(Color.black);
            traceView.setShowGrid(true);

            innerTabPane.addTab(strings[22], new JScrollPane(ensembleView));
            ensembleView.setGridColor(Color.black);
            ensembleView.setShowGrid(true);

            innerTabPane.addTab(strings[24], new JScrollPane(traceSummaryView));
            traceSummaryView.setGridColor(Color.black);
            traceSummaryView.setShowGrid(true);

            innerTabPane.addTab(strings[5], new JScrollPane(ensembleSummaryView));
            ensembleSummaryView.setGridColor(Color.black);
            ensembleSummaryView.setShowGrid(true);

            mapWidget = new ColorPickerPanel(false);
            mapWidget.setSlidersVisible(true, true);
            innerTabPane.addTab(strings[1], mapWidget);

            resultPanel.addComponent(innerTabPane, 10);
            return resultPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void refreshFileList() {
        int flag = SegyWizardSettings.getCompileFlag();
        try {
            fileCombo.removeAllItems();

            // clear table if no entries
            if (context.extraKeys.size() < 1) {
                headerWidget.setSegy(new Segy());
                return;
            }

            Iterator fileItr = context.extraKeys.iterator();
            while (fileItr.hasNext()) {
                String fileName = (String) fileItr.next();
                fileCombo.addItem(fileName);

                if (flag != 0) return;
            }

            fileCombo.setSelectedIndex(0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void scanFiles() {
        int flag = SegyWizardSettings.getCompileFlag();
        try {
            // clear grid views
            traceView.setModel(new DefaultTableModel());
            ensembleView.setModel(new DefaultTableModel());
            traceSummaryView.setModel(new DefaultTableModel());
            ensembleSummaryView.setModel(new DefaultTableModel());

            progressBar.setValue(0);

            // create tables
            traceTable = new Table_Memory();
            traceTable.setName(strings[17]);
            traceParser = new TableParser(traceTable);

            ensembleTable = new Table_Memory();
            ensembleTable.setName(strings[8]);
            ensembleParser = new TableParser(ensembleTable);

            // step 1: scan files
            ArrayList<Segy> fileList = new ArrayList<Segy>();
            totalTraces = 0;
            processedTraces = 0;
            resultLabel.setForeground(Color.red);

            // scan list
            Iterator fileItr = context.extraKeys.iterator();
            while (fileItr.hasNext()) {
                String fileName = (String) fileItr.next();

                // validate file
                Segy tempSegy = new Segy();
                tempSegy.setFileName(fileName);
                boolean fileOK = tempSegy.isFileOK();
                if (flag != 0) break;

                if (fileOK) {
                    fileList.add(tempSegy);
                    totalTraces += tempSegy.traceCount();
                } else {
                    resultLabel.setText(fileName + strings[25]);
                    return;
                }
            }

            traceLimit = 1000000000;
            if (limitRadio.isSelected()) {
                traceLimit = Tools_Widget.extractInteger(limitField, 100000, 1000, 1000000000);
            }

            // step 2: load headers
            long unresolved = 0;

            fileItr = fileList.iterator();
            while (fileItr.hasNext()) {
                Segy handledSegy = (Segy) fileItr.next();
                unresolved = ensembleParser.totalConflicts() + traceParser.totalConflicts();
                if (flag != 0) break;

                if (unresolved < 100000) {
                    loadHeaders(handledSegy);
                }
            }

            progressBar.setValue(0);

            // sanity checks
            unresolved = ensembleParser.totalConflicts() + traceParser.totalConflicts();
            if (unresolved < 1) {
                resultLabel.setForeground(Color.blue);
                resultLabel.setText(String.format(strings[16], traceTable.row_count(), ensembleTable.row_count(), (int) totalTraces));
            } else {
                resultLabel.setForeground(Color.red);
                resultLabel.setText(strings[2]);
            }

            // set grid views
            traceView.setModel(new TableModelAdapter(traceTable));
            ensembleView.setModel(new TableModelAdapter(ensembleTable));
            traceSummaryView.setModel(new TableModelAdapter(traceParser.createSimpleTable()));
            ensembleSummaryView.setModel(new TableModelAdapter(ensembleParser.createSimpleTable()));

            refreshMap();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshMap() {
        // point layers
        try {
            mapWidget.getPlot().clearLayers();
            mapWidget.setTitle(strings[3]);

            PointLayer shotLayer = new PointLayer();
            shotLayer.setTable(ensembleTable);
            shotLayer.setXColumn(strings[30]);
            shotLayer.visible = true;
            shotLayer.symbolSize = 3;
            shotLayer.symbol = Java2D_PointSymbol.Plus;
            shotLayer.setLabel(strings[32]);
            shotLayer.setYColumn(strings[14]);
            mapWidget.getPlot().addLayer(shotLayer, -9999);

            PointLayer receiverLayer = new PointLayer();
            receiverLayer.setTable(traceTable);
            receiverLayer.setXColumn(strings[30]);
            receiverLayer.visible = true;
            receiverLayer.symbolSize = 3;
            receiverLayer.symbol = Java2D_PointSymbol.X;
            receiverLayer.setLabel(strings[12]);
            receiverLayer.setYColumn(strings[23]);
            mapWidget.getPlot().addLayer(receiverLayer, -9999);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        // basemap
        try {
            mapWidget.getPlot().getTransform().setBasemapLayer(ViewTransform.BasemapLayer.Basemap);
            mapWidget.getPlot().redraw();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadHeaders(Segy sourceSegy) {
        int flag = SegyWizardSettings.getCompileFlag();
        try {
            // settings
            int batchSize = 2000;
            Ensemble buffer = new Ensemble();
            context.dictionary.prepareSeismicHeaderDictionary(buffer.dictionary());

            // allocate memory
            int headerStart = 0;
            int bytesPerTrace = sourceSegy.bytesPerTrace();
            int bufferSize = bytesPerTrace * batchSize;
            ByteBuffer batchBuffer = ByteBuffer_Shared.buffer(0, bufferSize);
            batchBuffer.order(sourceSegy.binaryHeader().byteOrder);

            // stream segy traces
            RandomAccessFile inFile = new RandomAccessFile(sourceSegy.fileName(), "r");
            long unresolved = ensembleParser.totalConflicts() + traceParser.totalConflicts();
            int traceLimit = (int) sourceSegy.traceCount();

            // determine number of traces to read
            traceLimit = Math.min(traceLimit, this.traceLimit);

            // for each batch
            while (headerStart < traceLimit) {
                // stop if too many traces
                if (unresolved >= 100000) {
                    break;
                }

                // get range
                int traceStart = headerStart;
                int traceStop = traceStart + batchSize - 1;
                traceStop = Math.min(traceStop, (int) sourceSegy.traceCount() - 1);
                int batchTraces = traceStop - traceStart + 1;
                buffer.clearTraces(false);

                // stream traces
                if (batchTraces >= 1) {
                    // file offset of the first trace in the batch, after the 3600-byte file header
                    long streamIndex = 3600L + (long) traceStart * bytesPerTrace;
                    inFile.seek(streamIndex);

                    // read data
                    int byteCount = batchTraces * sourceSegy.bytesPerTrace();
                    inFile.read(batchBuffer.array(), 0, byteCount);

                    // process traces
                    int relStreamIndex = 0;
                    for (int t = 0; t < batchTraces; t++) {
                        EnsembleTrace currTrace = buffer.addTrace();

                        // add trace header
                        context.dictionary.fillTraceHeader(batchBuffer, relStreamIndex, currTrace.header());
                        relStreamIndex += sourceSegy.bytesPerTrace();
                        if (flag != 0) {
                            break;
                        }
                    }

                    // load ensemble header
                    Tools_Ensemble.setHeaderValue(buffer, strings[9], strings[29], 0, 1, 0);
                    Tools_Ensemble.setHeaderLong(buffer, strings[7], strings[31], 0, 1L, 1L);

                    // handle ensemble
                    traceParser.handleEnsemble(buffer);
                    ensembleParser.handleEnsemble(buffer);
                    unresolved = ensembleParser.totalConflicts() + traceParser.totalConflicts();
                }

                // progress bar
                processedTraces += buffer.traceCount();
                double fraction = (1000.0 * processedTraces) / (double) totalTraces;
                progressBar.setValue((int) (fraction));
                progressBar.paintImmediately(0, 0, 1000, 40);

                // step cursor
                headerStart += batchSize;

                if (flag != 0) {
                    break;
                }
            }

            inFile.close();
            System.gc();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (e.getSource() != fileCombo) {
                return;
            }

            if (fileCombo.getItemCount() < 1) {
                return;
            }

            String fileName = (String) fileCombo.getSelectedItem();
            Segy tempSegy = new Segy();
            tempSegy.setFileName(fileName);
            headerWidget.setSegy(tempSegy);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sourceObject, Object sourceData) {
        try {
            canLeave();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public GenericObjectListener getListener() {
        return objectListener;
    }

    @Override
    public boolean canLeave() {
        int flag = SegyWizardSettings.getCompileFlag();
        try {
            statusLabel.setText("");

            // is file name OK
            if (!context.dictionary.isFileNameValid()) {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[19]);
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[27]);
                return false;
            }

            messageLabel.setText(" ");
            if (context.dictionary.isValidPreStack()) {
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(strings[21]);
                if (flag == 0) {
                    return true;
                }
            }

            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[6]);
            return false;
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

        return false;
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onEnter() {
        try {
            canLeave();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == refreshButton) {
                refreshFileList();
                return;
            }

            if (e.getSource() != runButton) {
                return;
            }

            scanFiles();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[33];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0018';
        int offset = -1;
        outer: while (packedLength > 0) {
            int key = 51;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u000b';
                                offset = -1;
                                break;
                        }
                        key = 39;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 105;
                            break;
                        case 1:
                            mask = 49;
                            break;
                        case 2:
                            mask = 46;
                            break;
                        case 3:
                            mask = 31;
                            break;
                        case 4:
                            mask = 124;
                            break;
                        case 5:
                            mask = 30;
                            break;
                        default:
                            mask = 97;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        strings = decoded;
    }
}
