/*
 * Shows one row of a Table_Abstract turned on its side: each model row is one table column, with
 * that column's name in the first model column and its value in the selected row in the second.
 * The selected row is mode; setMode changes it and tells listeners the structure changed, so an
 * attached JTable rebuilds. The view never edits the table. A null table, an out-of-range mode or
 * row, and exceptions produce fixed entries from the decoded string table instead of data.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * Customized implementation of TableModel (not really a table) used to view table information.
 */
public class TableInfoModel extends AbstractTableModel
{
    
    protected Table_Abstract table;
    /**
     * Index of the table row being shown; it starts at the first row and is not range-checked when
     * set, because getValueAt handles values outside the table.
     */
    protected int mode = 0;
    
    /**
     * Six strings from the static block: the two column headings, a fallback heading, and the
     * placeholders shown for a null table, a bad mode and a bad row.
     */
    private static final String[] labels;
    // Decodes the string table from two sources, each with its own key.
    static
    {
        String[] buffer = new String[6];
        java.util.Arrays.fill(buffer, "");
        int count = 0;
        String[] sources = {"", ""};
        int[] keys = {25, 69};
        for (int phase = 0; phase < sources.length; ++phase)
        {
            String source = sources[phase];
            int length = source.length();
            char step = 5;
            int pos = -1;
            while (length > 0)
            {
                pos++;
                char[] chars = source.substring(pos, pos + step).toCharArray();
                for (int i = 0; i < chars.length; ++i)
                {
                    int mask;
                    switch (i % 7)
                    {
                        case 0:
                            mask = 114;
                            break;
                        case 1:
                            mask = 118;
                            break;
                        case 2:
                            mask = 94;
                            break;
                        case 3:
                            mask = 112;
                            break;
                        case 4:
                            mask = 39;
                            break;
                        case 5:
                            mask = 113;
                            break;
                        default:
                            mask = 33;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (keys[phase] ^ mask));
                }
                buffer[count++] = new String(chars).intern();
                if ((pos += step) < length)
                {
                    step = source.charAt(pos);
                    continue;
                }
                break;
            }
        }
        labels = buffer;
    }
    
    //constructor
    public TableInfoModel(Table_Abstract inputTable)
    {
        try
        {
            table = inputTable;        
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    public int getMode() {return mode;}
    public void setMode(int input)
    {
        try
        {
            mode = input;
            // A structure change makes an attached JTable fetch headings, counts and every value
            // again for the new row.
            fireTableStructureChanged();
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    /**
     * The model is read-only; edits are ignored.
     */ 
    @Override
    public void setValueAt(Object aValue, int row, int column) 
    {
    }
    
    /**
     * The existence of this method prevents the cells from being editable.
     */ 
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) 
    {
        return false;
    }
    
    @Override
    public String getColumnName(int col) 
    {
        try
        {
            // Column 0 gets labels[1] and column 1 gets labels[0]; any other index gets labels[4],
            // although getColumnCount reports only two columns.
            if (col == 0) return labels[1];
            if (col == 1) return labels[0];
            return labels[4];
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}                
        return labels[3];
    }
    @Override
    public int getRowCount() 
    {
        if (table == null) return 0;
        
        // Rows of this view are the table's columns, so a table with 12 columns gives 12 rows
        // whatever its own row count.
        return table.column_count();
    }
    @Override
    public int getColumnCount() 
    {
        if (table == null) return 0;
        
        return 2;
    }
    
    
    /**
     * Actual accessor method
     */ 
    @Override
    public Object getValueAt(int row, int col) 
    {
        try
        {
            if (table == null) return labels[3];
            // Checked in order. A mode outside 0..row_count()-1, such as mode 3 in a three-row
            // table, puts labels[5] in every cell.
            if (mode < 0 || mode >= table.row_count()) return labels[5];
            if (row < 0 || row >= table.column_count()) return labels[2];
            // Column 0 shows the name of table column row; any other column shows its value in
            // table row mode, so row 1 with mode 2 reads getString(2, 1, SIG_DIGITS).
            if (col == 0) return table.column_name(row);
            return table.getString(mode, row, SIG_DIGITS);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
        // Reached only when the table throws; the failure is logged and the null-table placeholder
        // is shown.
        return labels[3];
    }
    
    private final static int SIG_DIGITS = 5;  
}
