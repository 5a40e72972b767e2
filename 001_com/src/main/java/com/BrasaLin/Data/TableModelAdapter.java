package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only TableModel that shows a table's columns and rows in a JTable.
 */
public class TableModelAdapter extends AbstractTableModel
{
    protected Table_Abstract table;

    public TableModelAdapter(Table_Abstract inputTable)
    {
        super();
        table = inputTable;
    }

    public Table_Abstract getTable() {return table;}

    public void setTable(Table_Abstract inputTable)
    {
        table = inputTable;
        fireTableStructureChanged();
    }

    @Override
    public String getColumnName(int col)
    {
        try
        {
            return table.column_name(col);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
        return "";
    }

    @Override
    public int getRowCount()
    {
        if (table == null) return 0;
        return table.row_count();
    }

    @Override
    public int getColumnCount()
    {
        if (table == null) return 0;
        return table.column_count();
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        try
        {
            return table.getString(row, col, SIG_DIGITS);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
        return "";
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        return false;
    }

    private final static int SIG_DIGITS = 5;

    // ---- state shared with the table models of this package ----
    private static int flag = 1;
    private static int tableSwitch = 0;

    public static int readFlag() {return flag;}
    public static void writeFlag(int value) {flag = value;}
    public static int readSwitch() {return tableSwitch;}
    public static void writeSwitch(int value) {tableSwitch = value;}
}
