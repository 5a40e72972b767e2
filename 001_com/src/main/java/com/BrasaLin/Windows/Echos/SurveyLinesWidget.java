/*
 * Lists a survey's lines in a three-column table of name, short name and numeric ID, and lets
 * callers read the values of the selected row. setSurvey remembers the selected line ID, refills
 * the table from the survey's line infos, then reselects the row with that ID and falls back to
 * the first row. The getters go through getSelectedRow2 and return an empty string or -1 when
 * nothing is selected or a lookup fails. Errors are sent to ExceptionMonitor.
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
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SurveyLinesWidget extends LinearLayoutWidget
  implements ActionListener, GenericObjectListener.Listener
{
  /**
   * Table name, column headers and error message, each read by a fixed position.
   */
  private static final String[] strings;

  // Decodes the obfuscated string table from two encoded blobs.
  static {
    String[] decoded = new String[5];
    java.util.Arrays.fill(decoded, "");
    int string_index = 0;
    String blob = "";
    int length = blob.length();
    int step = '"';
    int offset = -1;
    int seed = 59;
    boolean lastBlob = false;
    while (length > 0) {
      offset++;
      char[] c = blob.substring(offset, offset + step).toCharArray();
      for (int n = 0; n < c.length; n++) {
        int key;
        switch (n % 7) {
          case 0: key = 53; break;
          case 1: key = 29; break;
          case 2: key = 115; break;
          case 3: key = 64; break;
          case 4: key = 65; break;
          case 5: key = 49; break;
          default: key = 80; break;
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
      step = 4;
      offset = -1;
      seed = 36;
      lastBlob = true;
    }
    strings = decoded;
  }

  protected Table_Abstract table = new Table_Memory();
  protected TableModelAdapter tableModel;
  protected ScrollableTable tableWidget;
  protected int nameColumn;
  protected int valueColumn;
  protected int numberColumn;
  /**
   * Stays null until setSurvey is called; populateLines does nothing while it is null.
   */
  XtParadigmSurvey survey = null;

  /**
   * Only the name column gets a minimum width. The ID column is declared as integer data, but
   * populateLines fills it with text through putString.
   */
  public SurveyLinesWidget()
  {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    try
    {
      this.tableWidget = new ScrollableTable();
      addComponent(this.tableWidget, 10);

      this.table.setName(strings[1]);
      this.nameColumn = this.table.column_append(strings[3], DataType.Text);
      this.valueColumn = this.table.column_append(strings[2], DataType.Text);
      this.numberColumn = this.table.column_append(strings[4], DataType.Int);
      this.tableModel = new TableModelAdapter(this.table);
      this.tableWidget.getTable().setModel(this.tableModel);

      this.tableWidget.getTable().getColumnModel().getColumn(this.nameColumn).setMinWidth(200);
      this.tableWidget.getTable().setSelectionModel(new NonClearingSelectionModel());
    } catch (Exception e) { ExceptionMonitor.add(e); } }

  /**
   * The ID must be read before populateLines clears the rows, because the old selection is lost
   * after that. If the ID is not found, the first row is selected; with no rows, that call throws
   * and ExceptionMonitor records it.
   */
  public void setSurvey(XtParadigmSurvey paramXtParadigmSurvey) {
    try { int idx = getSelectedNumber();
      this.survey = paramXtParadigmSurvey;
      populateLines();
      selectRowByNumber(idx);
      int selectedRow = getSelectedRow2();
      if (selectedRow < 0) {
        this.tableWidget.getTable().setRowSelectionInterval(0, 0);
      }
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

  public XtParadigmSurvey getSurvey() {
    return this.survey;
  }

  /**
   * -1 means no selection or a failed lookup.
   */
  public int getSelectedRow2() {
    int row = -1;
    try {
      row = this.tableWidget.getTable().getSelectedRow(); } catch (Exception ex) { ExceptionMonitor.add(ex);
      row = -1;
    }
    return row;
  }

  public String getSelectedName() {
    String result = "";
    try {
      int row = getSelectedRow2();
      if (row >= 0) {
        result = this.table.getString(row, this.nameColumn);
      }
    }
    catch (Exception localException1) {
      ExceptionMonitor.add(localException1);
    }
    return result;
  }

  public String getSelectedValue()
  {
    String result = "";
    try {
      int row = getSelectedRow2();
      if (row >= 0)
        result = this.table.getString(row, this.valueColumn);
    }
    catch (Exception localException1) {
      ExceptionMonitor.add(localException1);
    }
    return result;
  }

  /**
   * Parses the stored text of the ID column; a non-numeric value is logged and gives -1.
   */
  public int getSelectedNumber() {
    int result = -1;
    try {
      int row = getSelectedRow2();
      if (row >= 0) {
        result = Integer.parseInt(this.table.getString(row, this.numberColumn));
      }
    }
    catch (Exception localException1) {
      ExceptionMonitor.add(localException1);
    }
    return result;
  }

  /**
   * Clears the table and refills it from the survey's line infos in order, so row i shows line
   * info i.
   */
  protected void populateLines() { String[] stringTable = EchoSession.getStringTable();
    try {
      if (this.survey == null) return;
      if (EchosBridge.environment == null)
        throw new Exception(strings[0]);
      // The view is told about the clear at once so it never renders rows that no longer exist.
      this.table.row_clear(false);
      this.tableModel.fireTableDataChanged();
      int n = this.survey.getNumLineInfo();
      for (int i = 0; i < n; i++) {
        XtLineInfo lineInfo = this.survey.getLineInfo(i);
        if (stringTable != null) return;
        if (lineInfo == null) { int stop = 0; stop = 1; }
        String lineName = lineInfo.getName();
        String Lshort = lineInfo.getShortName();
        // IDs are cast from long to int, so a value above Integer.MAX_VALUE wraps;
        // selectRowByNumber compares against this int form.
        int lineNumber = (int)lineInfo.getId();
        int row = this.table.row_increment();
        this.table.putString(row, this.nameColumn, lineName);
        this.table.putString(row, this.valueColumn, Lshort);
        this.table.putString(row, this.numberColumn, Integer.toString(lineNumber));
        this.tableModel.fireTableDataChanged();
      } } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    @Override
    public void actionPerformed(ActionEvent arg0) {
    }

    public void handleGenericObjectListener(Object sender, Object value) {
    }

    /**
     * Finds the last row whose ID text equals paramInt and selects it unless it is already
     * selected, so a selection that already matches fires no extra event. When no row matches, the
     * selection is left unchanged.
     */
    public void selectRowByNumber(int paramInt) { String[] stringTable = EchoSession.getStringTable();
      try {
        int nrows = this.table.row_count();
        Integer rowNum = Integer.valueOf(-1);
        for (int i = 0; i < nrows; i++) {
          String lineID = this.table.getString(i, this.numberColumn);
          // A row whose ID text is not an integer throws here, and the catch ends the search.
          Integer lineIDNum = Integer.valueOf(Integer.parseInt(lineID));
          if (stringTable != null) {
            if (lineIDNum.intValue() != paramInt)
              this.tableWidget.getTable().setRowSelectionInterval(rowNum.intValue(), rowNum.intValue());
            return;
          }
          if (lineIDNum.intValue() == paramInt) rowNum = Integer.valueOf(i);
        }

        int selectedRow = getSelectedRow2();
        if (rowNum.intValue() < 0) return;
        if (selectedRow != rowNum.intValue())
          this.tableWidget.getTable().setRowSelectionInterval(rowNum.intValue(), rowNum.intValue());
      } catch (Exception ex) {
        ExceptionMonitor.add(ex);
      }
    }

}
