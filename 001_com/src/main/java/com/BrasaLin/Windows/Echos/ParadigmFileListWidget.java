/*
 * Shows a survey's parameter files in a four-column table and keeps three lists (names, file IDs,
 * line IDs) that run parallel to its rows. loadSurvey empties the table and lists, then walks the
 * survey's file records. It keeps only files whose descriptor reports a non-zero axis type, finds
 * each kept file's line name among the survey's line infos and converts its byte size. The
 * row-indexed getters read the parallel lists and return a blank or -1 outside their bounds.
 * Selection changes on the table reach valueChanged, which tracks a single selected row and
 * announces it as a property change.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Echos.EchosBridge;
import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmFileDescr;
import com.BrasaLin.Echos.XtParadigmFileRec;
import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ParadigmFileListWidget extends LinearLayoutWidget
  implements ActionListener, GenericObjectListener.Listener, ListSelectionListener

{
  /**
   * Text for the table name, column headers, number pattern, error message and property name, each
   * read by a fixed position.
   */
  private static final String[] strings;

  // Decodes the obfuscated string table from two encoded blobs.
  static {
    String[] decoded = new String[8];
    java.util.Arrays.fill(decoded, "");
    int string_index = 0;
    String blob = "";
    int length = blob.length();
    int step = 8;
    int offset = -1;
    int seed = 88;
    boolean lastBlob = false;
    while (length > 0) {
      offset++;
      char[] c = blob.substring(offset, offset + step).toCharArray();
      for (int n = 0; n < c.length; n++) {
        int key;
        switch (n % 7) {
          case 0: key = 101; break;
          case 1: key = 95; break;
          case 2: key = 77; break;
          case 3: key = 11; break;
          case 4: key = 73; break;
          case 5: key = 58; break;
          default: key = 67; break;
        }
        c[n] = (char) (c[n] ^ (seed ^ key));
      }
      decoded[(string_index++)] = new String(c).intern();
      if ((offset += step) < length) {
        step = blob.charAt(offset);
        continue;
      }
      if (lastBlob) break;
      blob = "";
      length = blob.length();
      step = '"';
      offset = -1;
      seed = 98;
      lastBlob = true;
    }
    strings = decoded;
  }

  /**
   * Backing data for the visible table; TableModelAdapter exposes it to Swing, so changes appear
   * only after fireTableDataChanged.
   */
  protected Table_Abstract table = new Table_Memory();
  protected TableModelAdapter tableModel;
  protected ScrollableTable tableWidget;
  protected int nameColumn;
  protected int placeholderColumn;
  protected int unusedIndex;
  protected int pathColumn;
  protected int sizeColumn;
  protected int extraIndex;
  protected int sourceColumn;
  /**
   * names, ids and recordIndexes are appended together in loadSurvey, so position i in each list
   * matches table row i.
   */
  ArrayList<String> names = new ArrayList();
  ArrayList<Long> ids = new ArrayList();
  ArrayList<Integer> recordIndexes = new ArrayList();
  /**
   * Stays -1 until a single-row selection event arrives, and loadSurvey resets it to -1.
   */
  int selectedIndex = -1;

  /**
   * Builds the table first so the column indexes returned by column_append can be used to size the
   * Swing columns; any failure goes to ExceptionMonitor and leaves the widget partly built.
   */
  public ParadigmFileListWidget() { super(LinearLayoutWidget.Direction.Vertical, 3, null);
    try {
      this.tableWidget = new ScrollableTable();
      addComponent(this.tableWidget, 10);
      this.table.setName(strings[5]);
      this.nameColumn = this.table.column_append(strings[4], DataType.Text);
      this.pathColumn = this.table.column_append(strings[0], DataType.Text);
      this.sizeColumn = this.table.column_append(strings[2], DataType.Text);
      this.sourceColumn = this.table.column_append(strings[7], DataType.Text);

      this.tableModel = new TableModelAdapter(this.table);
      this.tableWidget.getTable().setModel(this.tableModel);
      this.tableWidget.getTable().getColumnModel().getColumn(this.nameColumn).setMinWidth(130);
      this.tableWidget.getTable().getColumnModel().getColumn(this.placeholderColumn).setMinWidth(130);
      this.tableWidget.getTable().getColumnModel().getColumn(this.pathColumn).setMinWidth(130);
      this.tableWidget.getTable().getColumnModel().getColumn(this.sizeColumn).setMinWidth(130);
      this.tableWidget.getTable().getColumnModel().getColumn(this.sourceColumn).setMinWidth(130);

      // The custom selection model is installed before the listener is added, so valueChanged is
      // attached to the model actually in use.
      this.tableWidget.getTable().setSelectionModel(new NonClearingSelectionModel());
      this.tableWidget.getTable().getSelectionModel().addListSelectionListener(this);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e); } }

  /**
   * Returns null instead of throwing when the table cannot report its selection.
   */
  public int[] getSelectedRows2() {
    int[] selectedRows = null;
    try {
      selectedRows = this.tableWidget.getTable().getSelectedRows();
    }
    catch (Exception ex) {
      selectedRows = null;
    }
    return selectedRows;
  }

  /**
   * Out-of-range positions, including -1 when nothing is selected, give an empty string.
   */
  public String getNameAt(int location) {
    String name = "";
    if ((location >= 0) && (location < this.names.size())) name = this.names.get(location);
    return name;
  }

  /**
   * Out-of-range positions give -1 instead of throwing.
   */
  public long getIdAt(int location) {
    long id = -1L;
    if ((location >= 0) && (location < this.ids.size())) id = this.ids.get(location).longValue();
    return id;
  }

  /**
   * Bounds are checked against ids, which has the same length as recordIndexes because loadSurvey
   * appends to both in the same step.
   */
  public int getRecordIndexAt(int location) {
    int index = -1;
    if ((location >= 0) && (location < this.ids.size())) index = this.recordIndexes.get(location).intValue();
    return index;
  }

  /**
   * Rebuilds the rows and the parallel lists from the survey. The lists and the selection are
   * cleared first so that stale positions cannot map onto new rows.
   */
  public void loadSurvey(XtParadigmSurvey survey) { String[] stringTable = EchoSession.getStringTable();
    this.selectedIndex = -1;

    try
    {
      this.names.clear();
      this.ids.clear();
      this.recordIndexes.clear();
      this.tableWidget.getTable().clearSelection();
      if (EchosBridge.environment == null)
        throw new Exception(strings[6]);
      if (EchosBridge.environment == null) return;
      // Rows are removed one at a time from the front until the table is empty.
      while (this.table.row_count() > 0) {
        this.table.row_delete(0);
        if (stringTable != null) return;
      }
      XtParadigmFileRecList fileList = survey.getFileRecList();
      DecimalFormat format = new DecimalFormat(strings[1]);
      int numFiles = fileList.size();
      int m = survey.getNumLineInfo();

      for (int k = 0; k < numFiles; k++) {
        XtParadigmFileRec fileRec = fileList.get(k);
        String fileName = fileRec.getFileName();
        String fullFLName = fileRec.getFullPath();
        int recordIndex = fileRec.getLineID();
        String shortFLName = fileRec.getLname();
        long fileSize = fileRec.getSize();
        long fileID = fileRec.getFileID();
        XtParadigmFileDescr paramFileDescr = fileRec.readFileDescr();
        int paramDsIgAxisType = paramFileDescr.getParameterDsIgAxisType();
        String gate2ID = paramFileDescr.getParameterNameDsIgAxisType();
        if (stringTable != null) return;
        // Files whose descriptor reports axis type 0 get no row and no list entries, so row
        // numbers count only the kept files.
        boolean p = paramDsIgAxisType != 0;


        if (p) {
          String line = "";
          // Scans every line info and keeps the name of the last one whose ID equals the file's
          // line ID; if none matches, the line column stays blank.
          for (int j = 0; j < m; j++) {
            XtLineInfo lineInfo = survey.getLineInfo(j);
            long id = lineInfo.getId();
            if (id == recordIndex) line = lineInfo.getName();
          }
          int rowIndex = this.table.row_increment();
          this.table.putString(rowIndex, this.nameColumn, shortFLName);
          this.table.putString(rowIndex, this.pathColumn, line);
          // Divides by 2^30, so 2147483648 bytes becomes 2.0 before it is formatted with the
          // stored pattern.
          double mbSize = fileSize / 1.073741824E09D;
          String file_siz = format.format(mbSize);
          this.table.putString(rowIndex, this.sizeColumn, file_siz);

          this.table.putString(rowIndex, this.sourceColumn, gate2ID);

          // Appended only alongside a new table row, which keeps the lists aligned with row
          // indexes.
          this.ids.add(Long.valueOf(fileID));
          this.names.add(shortFLName);
          this.recordIndexes.add(Integer.valueOf(recordIndex));
        }
      }
      // A single notification after all rows are added lets the view refresh once.
      this.tableModel.fireTableDataChanged();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public int[] getSelectedRowIndices() {
    int[] selectedIndices = getSelectedRows2();
    return selectedIndices;
  }

  /**
   * No action or generic-object events are handled; both methods only satisfy their interfaces.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
  }

  public void handleGenericObjectListener(Object sender, Object value)
  {
  }

  /**
   * Updates the tracked index only when the event's first and last indexes are equal; for a range
   * event, selectedIndex keeps its old value. The property change carries the old and current
   * index in either case.
   */
  @Override
  public void valueChanged(ListSelectionEvent arg0) {
    try {
      int lastIndex = arg0.getFirstIndex();
      int firstIndex = arg0.getLastIndex();
      int oldIndex = this.selectedIndex;
      if (lastIndex == firstIndex) this.selectedIndex = lastIndex;
      firePropertyChange(strings[3], oldIndex, this.selectedIndex);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
