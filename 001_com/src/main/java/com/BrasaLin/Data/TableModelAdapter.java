package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;

/**
 * Read-only DataTableModel that shows a table's columns and rows in a JTable, and can be handed
 * another table.
 */
public class TableModelAdapter extends DataTableModel
{
    public TableModelAdapter(Table_Abstract inputTable)
    {
        super(inputTable);
    }

    public void setTable(Table_Abstract inputTable)
    {
        // The structure event makes the JTable rebuild its columns for the new table, not only
        // repaint its rows.
        table = inputTable;
        fireTableStructureChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
        return false;
    }

    // ---- state shared with the table models of this package ----
    private static int flag = 1;
    private static int tableSwitch = 0;

    public static int readFlag() {return flag;}
    public static void writeFlag(int value) {flag = value;}
    public static int readSwitch() {return tableSwitch;}
    public static void writeSwitch(int value) {tableSwitch = value;}
}
