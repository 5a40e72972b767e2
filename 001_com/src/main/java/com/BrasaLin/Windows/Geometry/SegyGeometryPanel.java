package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.GroupTableBuilder;
import com.BrasaLin.Geometry.OffsetBinder;
import com.BrasaLin.Windows.ASCII.AsciiLoader;
import com.BrasaLin.Windows.Shared.ScrollableTable;
import com.BrasaLin.Windows.Shared.FileListPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

//
// Geometry importer for SEG-Y
//
public class SegyGeometryPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener {
  protected GeometryIndex project;
  protected FileListPanel shotListPanel;
  protected FileListPanel receiverListPanel;
  protected FileListPanel crossLineListPanel;
  protected FileListPanel inlineListPanel;
  protected ScrollableTable shotTablePanel;
  protected ScrollableTable receiverTablePanel;
  protected ScrollableTable fileTablePanel;
  protected ScrollableTable binTablePanel;
  protected ScrollableTable offsetTablePanel;
  protected ScrollableTable resultTablePanel;
  protected LinearLayoutWidget inputPanel;
  protected LinearLayoutWidget outputPanel;
  protected JTextField outputPathField = new JTextField("");
  protected JButton browseButton;
  protected JProgressBar progressBar = new JProgressBar();
  protected JButton runButton = new JButton(STRINGS[32]);
  protected JLabel statusLabel = new JLabel(STRINGS[10]);
  protected JLabel detailLabel = new JLabel(STRINGS[21]);
  public String currentPath = "";
  protected Table_Abstract shotTable;
  protected Table_Abstract receiverTable;
  protected Table_Abstract fileHeaderTable;
  protected GroupTableBuilder binGeometry;
  protected OffsetBinder offsetGeometry;
  protected HashMap_Integers<String> shotIndex = new HashMap_Integers<>();
  protected HashMap_Integers<String> receiverIndex = new HashMap_Integers<>();
  protected HashMap_Integers<String> headerIndex = new HashMap_Integers<>();
  protected double shotScale = 1.0;
  protected short shotScaleOffset = 0;
  protected int shotScalarPosition = 70;
  protected double offsetScale = 1.0;
  protected short offsetScaleOffset = 0;
  protected int offsetScalarPosition = 68;
  protected AsciiLoader shotColumns = null;
  protected AsciiLoader receiverColumns = null;
  protected Table_Abstract resultTable;
  protected int sourceNameColumn;
  protected int sequenceColumn;
  protected int shotColumn;
  protected int receiverColumn;
  protected String currentFileName = "";
  protected int currentTraceIndex = 0;
  protected int rejectedCount = 0;
  protected int rejectedShots = 0;
  protected int rejectedReceivers = 0;
  private static final String[] STRINGS;

  // Decodes the string table used by this panel.
  static {
    String[] decoded = new String[48];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '$';
    int position = -1;
    int key = 17;
    boolean secondBlock = false;
    while (dataLength > 0) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 71;
            break;
          case 1:
            mask = 40;
            break;
          case 2:
            mask = 81;
            break;
          case 3:
            mask = 39;
            break;
          case 4:
            mask = 38;
            break;
          case 5:
            mask = 50;
            break;
          default:
            mask = 108;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondBlock)
        break;
      data = "";
      dataLength = "".length();
      chunkLength = '\u0004';
      position = -1;
      key = 101;
      secondBlock = true;
    }
    STRINGS = decoded;
  }

  public SegyGeometryPanel(GeometryIndex project) {
    super(JSplitPane.HORIZONTAL_SPLIT);

    try {
      this.project = project;
      inputPanel = LinearLayoutWidget.vert(3, null);
      outputPanel = LinearLayoutWidget.vert(3, null);
      buildInputPanel();
      buildOutputPanel();
      setLeftComponent(inputPanel);
      setRightComponent(outputPanel);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected void buildOutputPanel() {
    try {
      LinearLayoutWidget conversionPanel = outputPanel.createVertical(3, STRINGS[3], 0);
      conversionPanel.createLabel(STRINGS[20], 2, 0);

      LinearLayoutWidget pathRow = conversionPanel.createHorizontal(0, null, 0);
      pathRow.addComponent(new JLabel(STRINGS[47]), 0);
      pathRow.addComponent(outputPathField, 10);
      browseButton = pathRow.createButton(STRINGS[25], this, 0);
      String outputPath = project.getParameters().string_get(STRINGS[22], "");
      outputPathField.setText(outputPath);

      GridLayoutWidget runGrid = conversionPanel.createGridLayoutWidget(0, 0);
      runGrid.addSimple(0, runButton, progressBar);
      runGrid.addSimple(1, new JLabel(" "), statusLabel);
      runGrid.addSimple(2, new JLabel(" "), detailLabel);
      runButton.addActionListener(this);
      JTabbedPane tabs = new JTabbedPane();
      shotTablePanel = new ScrollableTable();
      receiverTablePanel = new ScrollableTable();
      fileTablePanel = new ScrollableTable();
      binTablePanel = new ScrollableTable();
      offsetTablePanel = new ScrollableTable();
      resultTablePanel = new ScrollableTable();
      tabs.addTab(STRINGS[46], shotTablePanel);
      tabs.addTab(STRINGS[31], receiverTablePanel);
      tabs.addTab(STRINGS[18], fileTablePanel);
      tabs.addTab(STRINGS[5], binTablePanel);
      tabs.addTab(STRINGS[8], offsetTablePanel);
      tabs.addTab(STRINGS[1], resultTablePanel);
      outputPanel.addComponent(tabs, 11);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected void buildInputPanel() {
    try {
      JTabbedPane tabs = new JTabbedPane();
      shotListPanel = new FileListPanel(STRINGS[26]);
      shotListPanel.getListener().addListener(this);
      shotListPanel.multiSelect = true;
      shotListPanel.showButtons = false;
      ArrayList<String> fileNames = project.getParameters().stringList_get(STRINGS[45]);
      shotListPanel.setItems(fileNames, false);
      tabs.addTab(STRINGS[38], shotListPanel);
      receiverListPanel = new FileListPanel(STRINGS[14]);
      receiverListPanel.getListener().addListener(this);
      receiverListPanel.multiSelect = false;
      receiverListPanel.showButtons = false;
      fileNames = project.getParameters().stringList_get(STRINGS[39]);
      receiverListPanel.setItems(fileNames, false);
      tabs.addTab(STRINGS[13], receiverListPanel);
      crossLineListPanel = new FileListPanel(STRINGS[2]);
      crossLineListPanel.getListener().addListener(this);
      crossLineListPanel.multiSelect = false;
      crossLineListPanel.showButtons = false;
      fileNames = project.getParameters().stringList_get(STRINGS[23]);
      crossLineListPanel.setItems(fileNames, false);
      tabs.addTab(STRINGS[29], crossLineListPanel);
      inlineListPanel = new FileListPanel(STRINGS[27]);
      inlineListPanel.getListener().addListener(this);
      inlineListPanel.multiSelect = false;
      inlineListPanel.showButtons = false;
      fileNames = project.getParameters().stringList_get(STRINGS[15]);
      inlineListPanel.setItems(fileNames, false);
      tabs.addTab(STRINGS[36], inlineListPanel);
      inputPanel.addComponent(tabs, 10);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void handleGenericObjectListener(Object source, Object value) {
    try {
      project.getParameters().stringList_put(STRINGS[16], shotListPanel.getItems());
      project.getParameters().stringList_put(STRINGS[44], receiverListPanel.getItems());
      project.getParameters().stringList_put(STRINGS[43], crossLineListPanel.getItems());
      project.getParameters().stringList_put(STRINGS[42], inlineListPanel.getItems());
      project.saveParameters();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if (event.getSource() == browseButton)
        try {
          String fileName = Tools_Chooser.getSaveFileName(STRINGS[9]);

          if (fileName != null)
            outputPathField.setText(fileName);
        } catch (Exception e) {
          throw e;
        }

      if (event.getSource() == runButton)
        runExport();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected Table_Abstract loadTable(String tableName, String listKey, String linePrefix, HashMap_Integers<String> fileNumbers) {
    int flowState = GeometryEditorWidget.getFlowState();
    try {
      BufferedReader reader;

      String line;

      Table_Memory table = new Table_Memory();
      table.setName(tableName);
      AsciiLoader loader = project.loadTable(tableName);
      loader.prepareTable(table);
      int fileColumn = table.column_append(STRINGS[30], DataType.Int);
      int lineColumn = table.column_append(STRINGS[35], DataType.Int);
      ArrayList<String> fileNames = project.getParameters().stringList_get(listKey);
      int fileNumber = 1;
      Iterator<String> iterator = fileNames.iterator();
      while (iterator.hasNext()) {
        String fileName = iterator.next();
        try {
          if (flowState == 0)
            return table;
          if (Tools_FileSystem.exists_file(fileName)) {
            fileNumbers.put(fileName, fileNumber);
            new File(fileName);
            reader = new BufferedReader(new FileReader(fileName));
            int lineNumber = 1;
            line = reader.readLine();
            while (line != null) {
              if (line.startsWith(linePrefix)) {
                loader.appendRow(table, line, 0);
                int rowCount = table.row_count();
                table.putInt(rowCount - 1, fileColumn, fileNumber);
                table.putInt(rowCount - 1, lineColumn, lineNumber);
              }
              line = reader.readLine();
              lineNumber++;
              if (flowState == 0)
                break;
            }
            reader.close();
            fileNumber++;
          }
        } catch (Exception e) {
          throw e;
        }
      }
      System.out.println(String.format(STRINGS[33], tableName, table.row_count()));
      return table;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      return null;
    }
  }

  protected void applyScaling() {
    try {
      int shotScaleMode = project.getParameters().int_get(STRINGS[19], 0);
      int offsetScaleMode = project.getParameters().int_get(STRINGS[6], 0);

      offsetScale = 1.0;
      offsetScaleOffset = 0;
      try {
        if (offsetScaleMode == 1) {
          offsetScale = 10.0;
          offsetScaleOffset = -10;
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        if (offsetScaleMode == 2) {
          offsetScale = 100.0;
          offsetScaleOffset = -100;
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        if (offsetScaleMode == 3) {
          offsetScale = 1000.0;
          offsetScaleOffset = -1000;
        }
      } catch (Exception e) {
        throw e;
      }
      shotScale = 1.0;
      shotScaleOffset = 0;
      try {
        if (shotScaleMode == 1) {
          shotScale = 10.0;
          shotScaleOffset = -10;
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        if (shotScaleMode == 2) {
          shotScale = 100.0;
          shotScaleOffset = -100;
        }
      } catch (Exception e) {
        throw e;
      }
      try {
        if (shotScaleMode == 3) {
          shotScale = 1000.0;
          shotScaleOffset = -1000;
        }
      } catch (Exception e) {
        throw e;
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected void runExport() {
    int flowState = GeometryEditorWidget.getFlowState();
    try {
      statusLabel.setText(" ");
      detailLabel.setText(" ");
      shotTablePanel.getTable().setModel(new DefaultTableModel());
      receiverTablePanel.getTable().setModel(new DefaultTableModel());
      fileTablePanel.getTable().setModel(new DefaultTableModel());
      binTablePanel.getTable().setModel(new DefaultTableModel());
      offsetTablePanel.getTable().setModel(new DefaultTableModel());
      resultTablePanel.getTable().setModel(new DefaultTableModel());
      String outputPath = outputPathField.getText();
      project.getParameters().string_put(STRINGS[17], outputPath);
      project.saveParameters();
      shotTable = loadTable(GeometryIndex.tableName, STRINGS[44], "", shotIndex);
      receiverTable = loadTable(GeometryIndex.columnKey, STRINGS[43], "", receiverIndex);
      fileHeaderTable = loadTable(GeometryIndex.columnName, STRINGS[42], "", headerIndex);
      shotTablePanel.getTable().setModel(new TableModelAdapter(shotTable));
      receiverTablePanel.getTable().setModel(new TableModelAdapter(receiverTable));
      fileTablePanel.getTable().setModel(new TableModelAdapter(fileHeaderTable));
      binGeometry = new GroupTableBuilder(shotTable, fileHeaderTable, shotIndex);
      binTablePanel.getTable().setModel(new TableModelAdapter(binGeometry.getResultTable()));
      if (!binGeometry.isBuilt()) {
        statusLabel.setText(STRINGS[28] + binGeometry.getErrorMessage());
        statusLabel.setForeground(Color.red);
        return;
      }
      offsetGeometry = new OffsetBinder(receiverTable, fileHeaderTable, receiverIndex);
      offsetTablePanel.getTable().setModel(new TableModelAdapter(offsetGeometry.getResultTable()));
      if (!offsetGeometry.isValid()) {
        statusLabel.setText(STRINGS[4] + offsetGeometry.getErrorMessage());
        statusLabel.setForeground(Color.red);
        return;
      }
      resultTable = new Table_Memory();
      resultTable.setName(STRINGS[40]);
      shotColumn = resultTable.column_append(STRINGS[11], DataType.Int);
      receiverColumn = resultTable.column_append(STRINGS[41], DataType.Int);
      sourceNameColumn = resultTable.column_append(STRINGS[37], DataType.Text);
      sequenceColumn = resultTable.column_append(STRINGS[12], DataType.Int);
      applyScaling();
      shotColumns = project.loadTable(STRINGS[13]);
      receiverColumns = project.loadTable(STRINGS[29]);
      shotColumns.setTable(shotTable);
      receiverColumns.setTable(receiverTable);
      ArrayList<String> segyNames = project.getParameters().stringList_get(STRINGS[16]);
      ArrayList<Segy> segyFiles = new ArrayList<>();
      int totalTraces = 0;
      for (String segyName : segyNames) {
        Segy segy = new Segy();
        segy.setFileName(segyName);
        if (flowState == 0)
          return;
        if (segy.isFileOK()) {
          segyFiles.add(segy);
          totalTraces = (int) (totalTraces + segy.traceCount());
        }
      }
      RandomAccessFile output = new RandomAccessFile(outputPath, "rw");
      if (output == null)
        return;
      output.setLength(0);
      int samplesPerTrace = 0;
      int bytesPerTrace = 0;
      ByteBuffer readBuffer = ByteBuffer_Shared.buffer(0, 111);
      ByteBuffer writeBuffer = null;
      int chunkSize = 2000;
      byte[] readBytes = null;
      byte[] writeBytes = null;
      boolean firstFile = true;
      int tracesRead = 0;
      progressBar.setMaximum(totalTraces);
      progressBar.setMinimum(0);
      progressBar.setValue(0);
      progressBar.paintImmediately(0, 0, 400, 30);
      rejectedShots = 0;
      rejectedCount = 0;
      rejectedReceivers = 0;
      int processedTraces = 0;
      int copiedTraces = 0;
      for (Segy segy : segyFiles) {
        boolean sameLayout = true;
        if (firstFile) {
          // the first file supplies the textual and binary headers of the output
          byte[] textHeader = segy.ebcdicBytes();
          byte[] binaryHeader = segy.headerBytes();
          output.write(textHeader, 0, 3200);
          output.write(binaryHeader, 0, 400);
          samplesPerTrace = segy.samplesPerTrace();
          bytesPerTrace = segy.bytesPerTrace();
          int bufferSize = bytesPerTrace * chunkSize;
          readBuffer = ByteBuffer_Shared.buffer(0, bufferSize);
          readBuffer.order(segy.binaryHeader().byteOrder);
          readBytes = readBuffer.array();
          writeBuffer = ByteBuffer.allocate(bufferSize);
          writeBuffer.order(segy.binaryHeader().byteOrder);
          writeBytes = writeBuffer.array();
        } else if (segy.bytesPerTrace() != bytesPerTrace) {
          sameLayout = false;
        }
        if (sameLayout) {
          currentFileName = segy.fileName();
          RandomAccessFile input = new RandomAccessFile(segy.fileName(), "r");
          input.read(readBuffer.array(), 0, 3600);
          int firstTrace = 0;
          while (firstTrace < segy.traceCount()) {
            int lastTrace = firstTrace + chunkSize - 1;
            lastTrace = Math.min(lastTrace, (int) segy.traceCount() - 1);
            int chunkTraces = lastTrace - firstTrace + 1;
            tracesRead += chunkTraces;
            int chunkBytes = chunkTraces * bytesPerTrace;
            input.read(readBuffer.array(), 0, chunkBytes);
            int keptTraces = 0;
            for (int trace = 0; trace < chunkTraces; trace++) {
              processedTraces++;
              currentTraceIndex = trace + firstTrace;
              int traceOffset = trace * bytesPerTrace;
              int shot = readBuffer.getInt(traceOffset + 8);
              int receiver = readBuffer.getInt(traceOffset + 12);
              if (writeTrace(shot, receiver, readBuffer, traceOffset)) {
                int keptOffset = keptTraces * bytesPerTrace;
                for (int k = 0; k < bytesPerTrace; k++)
                  writeBytes[k + keptOffset] = readBytes[k + traceOffset];
                copiedTraces++;
                keptTraces++;
              }
            }
            progressBar.setValue(tracesRead);
            progressBar.paintImmediately(0, 0, 400, 30);
            firstTrace += chunkSize;
            if (keptTraces > 0)
              output.write(writeBuffer.array(), 0, keptTraces * bytesPerTrace);
          }
          input.close();
        }
        firstFile = false;
      }
      output.close();
      progressBar.setValue(0);
      progressBar.paintImmediately(0, 0, 400, 30);
      resultTablePanel.getTable().setModel(new TableModelAdapter(resultTable));
      String summary = String.format(STRINGS[0], processedTraces, copiedTraces);
      String omitted = "";
      detailLabel.setForeground(Color.blue);
      if (rejectedCount >= 1) {
        omitted = String.format(STRINGS[24], rejectedShots, rejectedReceivers);
        detailLabel.setForeground(Color.red);
      }
      detailLabel.setText(summary + omitted);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected boolean writeColumns(AsciiLoader loader, Table_Abstract table, int row, ByteBuffer buffer, int traceOffset) {
    int flowState = GeometryEditorWidget.getFlowState();
    try {
      for (AsciiLoader.ColumnSpec column : loader.getColumns()) {
        if (flowState == 0)
          return (column.index & 1) != 0;
        if (column.index >= 0) {
          if (column.dataType == DataType.Short) {
            short value = (short) table.getInt(row, column.index);
            if (column.option)
              value = (short) (shotScale * table.getDouble(row, column.index));
            if (column.hidden)
              value = (short) (offsetScale * table.getDouble(row, column.index));
            buffer.putShort(traceOffset + column.value - 1, value);
          }
          if (column.dataType == DataType.Float) {
            float value = table.getFloat(row, column.index);
            if (column.option)
              value = (float) (shotScale * table.getDouble(row, column.index));
            if (column.hidden)
              value = (float) (offsetScale * table.getDouble(row, column.index));
            buffer.putFloat(traceOffset + column.value - 1, value);
          }
          if (column.dataType == DataType.Int) {
            int value = table.getInt(row, column.index);
            if (column.option)
              value = (int) (shotScale * table.getDouble(row, column.index));
            if (column.hidden)
              value = (int) (offsetScale * table.getDouble(row, column.index));
            buffer.putInt(traceOffset + column.value - 1, value);
          }
        }
        if (flowState == 0)
          break;
      }
      return true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  protected boolean writeTrace(int shot, int receiver, ByteBuffer buffer, int traceOffset) {
    try {
      try {
        if (!binGeometry.getGroupMap().containsKey(shot)) {
          this.rejectedShots += 1;
          this.rejectedCount += 1;
          if (this.resultTable.row_count() < 10000) {
            int row = this.resultTable.row_increment();
            this.resultTable.putString(row, this.sourceNameColumn, this.currentFileName);
            this.resultTable.putInt(row, this.sequenceColumn, this.currentTraceIndex + 1);
            this.resultTable.putInt(row, this.shotColumn, shot);
            this.resultTable.putInt(row, this.receiverColumn, receiver);
          }
          return false;
        }
      } catch (Exception e) {
        throw e;
      }
      GroupTableBuilder.Group group = binGeometry.getGroupMap().get(shot);
      int receiverRow = offsetGeometry.bind(group.rows, receiver);
      try {
        if (receiverRow < 0) {
          this.rejectedReceivers += 1;
          this.rejectedCount += 1;
          if (this.resultTable.row_count() < 10000) {
            int row = this.resultTable.row_increment();
            this.resultTable.putString(row, this.sourceNameColumn, this.currentFileName);
            this.resultTable.putInt(row, this.sequenceColumn, this.currentTraceIndex + 1);
            this.resultTable.putInt(row, this.shotColumn, shot);
            this.resultTable.putInt(row, this.receiverColumn, receiver);
          }
          return false;
        }
      } catch (Exception e) {
        throw e;
      }
      writeColumns(shotColumns, shotTable, group.representativeRow, buffer, traceOffset);
      writeColumns(receiverColumns, receiverTable, receiverRow, buffer, traceOffset);
      buffer.putShort(traceOffset + shotScalarPosition, shotScaleOffset);
      buffer.putShort(traceOffset + offsetScalarPosition, offsetScaleOffset);
      return true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }
}
