package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SegyToolsSplitPane extends JSplitPane implements ActionListener,
        GenericObjectListener.Listener {

    protected Segy segy;
    protected Segy_Dictionary segyDictionary;
    protected JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    protected SegyFileWidget headerPanel;
    protected FileChooserWidget fileNameWidget;
    protected SegyInputWidget tracePanel;

    public SegyToolsSplitPane(Segy segy, Segy_Dictionary segyDictionary) {
        super(JSplitPane.VERTICAL_SPLIT);

        try {
            this.segy = segy;
            this.segyDictionary = segyDictionary;
            splitter.setLeftComponent(createTabsPanel());
            splitter.setRightComponent(createHeaderPanel());
            this.setTopComponent(splitter);

            tracePanel = new SegyInputWidget(segy, segyDictionary, false);
            this.setBottomComponent(tracePanel);


        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent createHeaderPanel() {
        try {
            headerPanel = new SegyFileWidget(segy);
            headerPanel.getBroadcaster().addListener(this);
            return headerPanel;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected JComponent createTabsPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            fileNameWidget = new FileChooserWidget(false, true, 3, labels[0], this);
            layout.addComponent(fileNameWidget, 0);

            JTabbedPane tabbedPane = new JTabbedPane();
            layout.addComponent(tabbedPane, 10);

            BinaryHeaderTable bhTable = new BinaryHeaderTable(segy);
            tabbedPane.addTab(labels[2], bhTable);

            SegyTextHeaderPanel textTab = new SegyTextHeaderPanel(segy);
            tabbedPane.addTab(labels[3], textTab);

            return layout;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /************************************************/
    /*                       Events                 */
    /************************************************/

    @Override
    public void actionPerformed(ActionEvent e) {

    }

    public void saveCopy(boolean clearTextHeader) {
        try {
            if (!segy.isFileOK()) {
                JOptionPane.showMessageDialog(null, labels[7], 
                        labels[1], JOptionPane.ERROR_MESSAGE);
                return;
            }
            String destFileName = segy.fileName() + labels[4];
            int numberBytes = 3600 + 20000 * segy.bytesPerTrace();
            RandomAccessFile raf = new RandomAccessFile(segy.fileName(), "r");
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, numberBytes + 1000000);
            raf.read(buffer.array(), 0, numberBytes);
            raf.close();
            if (clearTextHeader) {
                for (int i = 0; i < 3200; i++) {
                    buffer.array()[i] = 0;
                }
            }
            raf = new RandomAccessFile(destFileName, "rw");
            raf.write(buffer.array(), 0, numberBytes);
            raf.close();

            JOptionPane.showMessageDialog(null, destFileName,
                    labels[5], JOptionPane.INFORMATION_MESSAGE);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }


    public void handleGenericObjectListener(Object sender, Object parameter) {
        try {
            if (sender == headerPanel) {
                segyDictionary.setTestData(headerPanel.getFirstTraceData(),
                        headerPanel.getTraceIndex(),
                        segy.binaryHeader().sampleFormat);
                return;
            }
            if (sender != fileNameWidget) return;
            if (parameter != null && parameter instanceof String) {
                String message = (String) parameter;
                if (message.equalsIgnoreCase(FileChooserWidget.altSnapshotEvent)) {
                    saveCopy(true);
                    return;
                }
                if (message.equalsIgnoreCase(FileChooserWidget.snapshotEvent)) {
                    saveCopy(false);
                    return;
                }
            }
            segy.setFileName(fileNameWidget.getPath());


        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /******************************************************/
    /*                        Labels                      */
    /******************************************************/

    private static final String[] labels;

    static {
        String[] decoded = new String[8];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        outer:
        while (sourceLength > 0) {
            int key = 104;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 79;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 101;
                            break;
                        case 3:
                            mask = 52;
                            break;
                        case 4:
                            mask = 84;
                            break;
                        case 5:
                            mask = 66;
                            break;
                        default:
                            mask = 58;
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
                        chunkLength = '\u0002';
                        position = -1;
                        break;
                }
                key = 118;
                position++;
                chunk = source.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }
}
