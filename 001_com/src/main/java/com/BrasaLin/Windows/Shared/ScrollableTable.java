/*
 * Gives subclasses a gridded JTable inside a scroll pane with both scroll bars always shown and
 * automatic column resizing turned off, so columns keep the widths set through setColumnWidth. It
 * also holds a static widths array shared by all instances, which the subclass table models read
 * while they are built.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ScrollableTable extends JScrollPane {
    protected JTable table;

    public JTable getTable()
    {
        return table;
    }

    public ScrollableTable()
    {
        // Created outside the try, so table is set for subclasses even if the later setup fails.
        table = new JTable();

        try
        {
            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
            setViewportView(table);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void setColumnWidth(int columnNumberZeroOffset, int width)
    {
        try
        {
            TableColumnModel tableColumnModel = table.getColumnModel();

            // An index outside the current columns is ignored; for example, before a model is set
            // the table has no columns and every call returns here.
            if (columnNumberZeroOffset < 0 || columnNumberZeroOffset >= tableColumnModel.getColumnCount())
            {
                return;
            }

            TableColumn tableColumn = tableColumnModel.getColumn(columnNumberZeroOffset);
            tableColumn.setPreferredWidth(width);
            // Setting the minimum as well stops the user from dragging the column narrower than
            // the given width.
            tableColumn.setMinWidth(width);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public static void setColumnWidths(int[] widths) {
        columnWidths = widths;
    }

    public static int[] getColumnWidths() {
        return columnWidths;
    }

    /**
     * Static, so one array is shared by every table; setColumnWidths stores the given reference as
     * it is.
     */
    private static int[] columnWidths = null;

    static {
        // Sets a three-element array of zeros before any instance exists, so getColumnWidths
        // returns non-null unless null is set later.
        if (getColumnWidths() == null) {
            setColumnWidths(new int[3]);
        }
    }
}
