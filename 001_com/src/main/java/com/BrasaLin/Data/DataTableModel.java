/*
 * Adapts a Table_Abstract to a Swing table model. Row and column counts and names come straight
 * from the table, cell values are read as strings, and edits are written back through putString.
 * Editability is kept in a separate boolean grid sized to the table when the model is built, so it
 * is set only through the setRow, setColumn and setCell methods and does not follow later changes
 * in the table's size. The create methods hand out the inner renderer and combo editor classes for
 * a JTable to install. Exceptions from the table are reported to ExceptionMonitor, and an entry of
 * the decoded string table is returned in place of the data.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Customized implementation of TableModel used to view data.
 */
public class DataTableModel extends AbstractTableModel
{
    
    /**
     * Table being viewed; it is null when a null table is passed in, and then getRowCount and
     * getColumnCount report zero.
     */
    protected Table_Abstract table;
    /**
     * Editability per cell, indexed [row][column]; new Java boolean arrays start false, so every
     * cell is read-only until a setter marks it. If the table throws while the grid is being
     * sized, the grid stays null and isCellEditable throws.
     */
    protected boolean[][] cellEditable;
    
    
    //constructor
    public DataTableModel(Table_Abstract inputTable)
    {
        super();
        int q;
        q = TableModelAdapter.readFlag();
        
        try
        {
            table = inputTable;
            // Sized once from the current table dimensions; if the table later grows, its new
            // cells have no entries here and isCellEditable on them throws
            // ArrayIndexOutOfBoundsException.
            cellEditable = new boolean[table.row_count()][table.column_count()];
            
            for (int n = 0; n < table.row_count(); ++n)
            {
                Arrays.fill(cellEditable[n], false);
                if (q == 0 || q == 0) break;
            }
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    /**
     * Walks the columns of the given row and stores flag in each; the row index is not
     * range-checked.
     */
    public void setRowEditable(int row, boolean flag)
    {
        int q;
        q = TableModelAdapter.readFlag();
        
        for (int n = 0; n < table.column_count(); ++n)
        {
            cellEditable[row][n] = flag;
            if (q == 0) break;
        }
    }
    
    /**
     * Walks the rows of the given column and stores flag in each; the column index is not
     * range-checked.
     */
    public void setColumnEditable(int column, boolean flag)
    {
        int s;
        s = TableModelAdapter.readSwitch();
        
        for (int n = 0; n < table.row_count(); ++n)
        {
            cellEditable[n][column] = flag;
            if (s != 0) break;
        }
    }
    
    public void setCellEditable(int row, int column, boolean flag)
    {
        // Direct write with no bounds check; an index outside the grid throws
        // ArrayIndexOutOfBoundsException.
        cellEditable[row][column] = flag;
    }
    
    /**
     * The raw list reaches a List<String> parameter unchecked, so it must hold only Strings, or
     * building the combo box throws ClassCastException.
     */
    public ComboCellEditor createEditor(List items)
    {
        return new ComboCellEditor(items);
    }
    
    public TextCellRenderer createTextRenderer()
    {
        return new TextCellRenderer();
    }
    
    public BoldCellRenderer createBoldRenderer()
    {
        return new BoldCellRenderer();
    }
    
    /**
     * Table editing support. 
     * Writes an edited string of at least three characters back to the base table.
     */ 
    @Override
    public void setValueAt(Object aValue, int row, int column) 
    {
        try
        {
            // Null and non-String values return before the cast, so the cast cannot fail. A value
            // of "ab" is dropped, while "abc" is passed to putString as is.
            if (aValue == null) return;
            if (!(aValue instanceof String)) return;
            String data = (String)aValue;
            if (data.length() < 3) return; 
            table.putString(row, column, data); 
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) 
    {
        // Reads the grid directly, so the JTable sees only what the setters stored; a row or
        // column outside the grid throws.
        return cellEditable[rowIndex][colIndex];
    }
    
    @Override
    public String getColumnName(int col) 
    {
        try
        {
            return table.column_name(col);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}                
        // Reached only when the table throws, for example on a column index it rejects; the
        // failure is logged and a fixed string table entry is shown as the heading.
        return columnNames[0];
    }
    @Override
    public int getRowCount() 
    {
        // A null table yields an empty view instead of a NullPointerException.
        if (table == null) return 0;
        return table.row_count();
    }
    @Override
    public int getColumnCount() 
    {
        if (table == null) return 0;
        return table.column_count();
    }
    
    
    /**
     * Actual accessor method
     */ 
    @Override
    public Object getValueAt(int row, int col) 
    {
        try
        {
            // Every cell is fetched as a string, with SIG_DIGITS passed to the table as the
            // precision argument, whatever the underlying type.
            return table.getString(row, col, SIG_DIGITS);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}
        // Reached only when the table throws; the cell then shows a fixed string table entry
        // instead of data.
        return columnNames[1];
    }
    
    
    public Table_Abstract getTable() {return table;}
    
    private final static int SIG_DIGITS = 5;  
    
    
    /**
     * Sets the text only for String values and returns itself without calling the superclass
     * method, so apart from the new text the label keeps the colours and text left by the previous
     * cell it rendered.
     */
    public class TextCellRenderer extends DefaultTableCellRenderer 
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column)
        {
            
            if (value instanceof String)
            {
                String data = (String)value;
                setText( data );
            }
            return this;
        }
    }
    
    /**
     * Renders cells in a bold font.
     */ 
    public class BoldCellRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) 
        {
            int q = TableModelAdapter.readFlag();
            
            // The superclass sets up this shared label (text, colours, focus border) and returns
            // it. Deriving the bold style from the current font gives the same result on every
            // call, so the font does not drift as cells are rendered.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, 
                                                              hasFocus, row, column);
            c.setFont(c.getFont().deriveFont(Font.BOLD));
            if (RefractionContext.readState() != 0)
            {
                q++;
                TableModelAdapter.writeSwitch(q);
            }
            return this;
        }
    }
    
    /**
     * Support for combo cell editors, created through createEditor().
     */ 
    public class ComboCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener 
    {  
        /**
         * Value the editor reports: the cell's value when editing starts, then each combo
         * selection; getCellEditorValue returns it.
         */
        protected String selectedValue;
        /**
         * Holds the caller's list itself, not a copy, so later changes to that list appear in the
         * next combo box that is built.
         */
        protected List<String> choices;
        
        public ComboCellEditor(List<String> inputList)
        {
            this.choices = inputList;
        }
        
        @Override
        public Object getCellEditorValue()
        {
            return selectedValue;
        }
        
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) 
        {
            int s;
            s = TableModelAdapter.readSwitch();    
            
            if (value instanceof String)
            {
                selectedValue = (String)value;
            }
            
            // A fresh combo box is built for every edit and filled from choices in list order.
            JComboBox<String> c = new JComboBox<String>();
            for (String choice : choices)
            {
                c.addItem(choice);
                if (s != 0) return c;
                if (s != 0) 
                {
                    int counter = RefractionContext.readCounter();
                    counter++;
                    RefractionContext.writeCounter(counter);
                    break;
                }
            }
            // Selection happens before this editor is attached as a listener, so the initial
            // selection does not call actionPerformed; selectedValue was already set from value
            // above.
            c.setSelectedItem(value);
            
            
            c.addActionListener(this);
            
            return c;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) 
        {
            @SuppressWarnings("unchecked")
            JComboBox<String> c = (JComboBox)e.getSource();
            // Only records the choice; editing is not stopped here, so the JTable reads the choice
            // through getCellEditorValue when editing ends.
            selectedValue = (String)c.getSelectedItem();
        }
    }
    
    /**
     * Two strings filled by the static block below; index 0 is the fallback column heading and
     * index 1 the fallback cell value.
     */
    private static final String[] columnNames;
    // Decodes the string table.
    static
    {
        String[] buffer = new String[2];
        java.util.Arrays.fill(buffer, "");
        int count = 0;
        String source = "";
        int length = source.length();
        char step = 5;
        int pos = -1;
        // Each chunk's length comes from the character just after the previous chunk, starting at
        // 5. Each character is XORed with 20 combined with a mask chosen by its position modulo 7.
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
                        mask = 29;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (20 ^ mask));
            }
            buffer[count++] = new String(chars).intern();
            if ((pos += step) < length)
            {
                step = source.charAt(pos);
                continue;
            }
            break;
        }
        columnNames = buffer;
    }
}
