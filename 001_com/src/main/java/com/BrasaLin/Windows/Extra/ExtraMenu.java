/*
 * Adds a menu to a Swing menu bar. Its items open the AsciiTablePanel and SpreadsheetSplitPane
 * components, open a SequenceDialog, or run a grid-based correction pass over two database tables.
 * Every item reports to the same actionPerformed, which tells the items apart by comparing the
 * event source with the stored item fields. The run item reads parameters from a reused form
 * dialog and queries two tables. It adds each row's value into one Grid built from a binned
 * coordinate conversion, then subtracts the grid's sample at each row's position from that row's
 * value. Menu and dialog text comes from the static labels table, and exceptions are passed to
 * ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.ASCII.AsciiTablePanel;
import com.BrasaLin.Windows.Shared.FormDialog;
import com.BrasaLin.Windows.Shared.SequenceDialog;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ExtraMenu
    implements ActionListener
{

    public ExtraMenu(JMenuBar menuBar)
    {
        // The menu is built before the try, so it exists even when adding it or its items fails.
        // The static block that fills labels runs before any instance is made.
        menu = new JMenu(labels[1]);

        try
        {
            RefractionContext context = RefractionContext.getInstance();

            menuBar.add(menu);
            // The items are kept in fields because actionPerformed identifies the clicked item by
            // reference. If addMenuItem fails it returns null, and that item can then never match.
            itemRun = addMenuItem(menu, labels[6]);
            asciiItem = addMenuItem(menu, labels[6]);
            spreadsheetItem = addMenuItem(menu, labels[6]);
            sequenceItem = addMenuItem(menu, labels[6]);

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Creates an item, appends it to the menu and registers this object as its listener, so every
     * item is routed to actionPerformed. On any exception it records the exception and returns
     * null.
     */
    protected JMenuItem addMenuItem(JMenu menu, String text)
    {
        try
        {
            JMenuItem item = new JMenuItem(text);
            menu.add(item);
            item.addActionListener(this);
            return item;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            SharedApplicationData sharedData = SharedApplicationData.singleton();
            sharedData.getComponentManager();

            // The checks are independent. The three view items are handled first, and then any
            // source other than itemRun returns, so only itemRun reaches runAnalysis.
            Object source = evt.getSource();
            if(source == asciiItem)
                sharedData.getComponentManager().showComponent(AsciiTablePanel.class.getName(), labels[9], labels[7], true);
            if(source == spreadsheetItem)
                sharedData.getComponentManager().showComponent(SpreadsheetSplitPane.class.getName(), labels[9], labels[7], true);
            if(source == sequenceItem)
                new SequenceDialog();

            if(source != itemRun)
            {
                return;
            }

            runAnalysis();

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return;
        }
    }

    //-------------------------------------------------------------//
    private static final String[] labels;

    // Decodes the packed string table: each chunk is preceded by its length,
    // the first block uses key 4, the second block key 103.
    static
    {
        // Sixteen slots, pre-filled so that any slot the decoding loop does not reach holds a
        // string rather than null.
        String results[] = new String[16];
        java.util.Arrays.fill(results, "");
        int count = 0;
        // Sets the static mode that getMode, getAlternateMode and the two row loops read.
        setMode(69);

        String data = "";
        int dataLength = "".length();
        int chunkLength = 8;
        int pos = -1;
        int key = 4;
        boolean secondPart = false;

        while(dataLength > 0)
        {
            pos++;
            // The increment above moved pos past the length character, so the chunk is the
            // chunkLength characters that follow it.
            char chars[] = data.substring(pos, pos + chunkLength).toCharArray();
            for(int k = 0; k < chars.length; k++)
            {
                int mask;
                switch(k % 7)
                {
                    case 0: mask = 103; break;
                    case 1: mask = 106; break;
                    case 2: mask = 33; break;
                    case 3: mask = 50; break;
                    case 4: mask = 126; break;
                    case 5: mask = 65; break;
                    default: mask = 124; break;
                }
                // Each character is XORed with key ^ mask, and the mask cycles through seven
                // values by position in the chunk. For example, k = 8 gives k % 7 = 1, so mask 106
                // is used.
                chars[k] = (char)(chars[k] ^ (key ^ mask));
            }

            results[count++] = new String(chars).intern();

            pos += chunkLength;
            // When characters remain, the character at pos is the next chunk's length, taken as
            // its numeric code.
            if(pos < dataLength)
            {
                chunkLength = data.charAt(pos);
                continue;
            }

            if(secondPart)
                break;

            data = "";
            dataLength = "".length();
            chunkLength = 7;
            pos = -1;
            key = 103;
            secondPart = true;
        }

        labels = results;
    }

    protected JMenu menu;
    protected JMenuItem itemRun;
    protected JMenuItem asciiItem, spreadsheetItem, sequenceItem;

    /**
     * Created on the first run and reused on later runs.
     */
    protected FormDialog parameterPanel;

    private static int mode;

    /**
     * Formats labels[4] with the field name, connectionName followed by labels[15], the connection
     * name, the field name again and the value as text, then runs that text without a row limit.
     * On failure it records the exception and returns null.
     */
    public Table_Abstract queryTable(DatabaseConnection connection, String connectionName,
                                     String fieldName, double value)
    {
        try
        {
            String string = connectionName + labels[15];
            String tableCreation = String.format(labels[4], fieldName, string,
                    connectionName, fieldName, Double.toString(value));

            return connection.query(connectionName, tableCreation, Pecos.NO_ROW_LIMIT);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    private static final int gridFilter = 0;
    private static final int gridPass = 1;
    private static final int gridFlag = 1;

    protected void runAnalysis()
    {
        try
        {
            if(parameterPanel == null)
                parameterPanel = new FormDialog(null, labels[9], labels[7],
                        labels[3], labels[10]);

            parameterPanel.showDialog();
            if(!parameterPanel.accepted)
                return;

            // Field 1 of the form supplies the bin width and field 0 the target velocity, each
            // read with three further numeric arguments.
            double dBinWidth = parameterPanel.getDouble(1, 500.0, 100.0, 10000.0);
            double dTargetVelocity = parameterPanel.getDouble(0, 5000.0, 600.0, 10000.0);


            RefractionContext context = RefractionContext.getInstance();
            DatabaseConnection connection = context.getConnection();

            // Both tables are queried with -1000, which Double.toString writes into the query as
            // "-1000.0".
            Table_Abstract RATable = queryTable(connection, labels[12], labels[5], -1000);
            Table_Abstract DSMTTable = queryTable(connection, labels[0], labels[2], -1000);


            //direccion inlineAngle
            Grid3D_Conversion convert = new Grid3D_Conversion();
            // The same width is used on both axes, so a width of 500 gives 500 by 500 bins.
            convert.setBinSize(dBinWidth, dBinWidth);

            context = RefractionContext.getInstance();

            double inlineAngle
                = RefractionUtil.computeInlineAngle(context.shotTable(), context.receiverTable());

            convert.setInlineAngle(inlineAngle);

            // The offset is twice the bin width, for example 1000 for a width of 500.
            RefractionUtil.applyOffset(convert, dBinWidth * 2);


            Grid grid = new Grid(convert);
            grid.setFilter(gridFilter);

            // Both tables feed one grid, so later samples reflect rows from both tables.
            accumulateValues(RATable, grid, labels[2]);
            accumulateValues(DSMTTable, grid, labels[2]);


            // The flag and pass are set only after all values have been added and before any
            // sampling.
            grid.setFlag(gridFlag, false);
            grid.setPass(gridPass);

            // Subtraction comes after both accumulations, so each row is corrected against a grid
            // holding every row. Interleaving the steps would leave the second table's values out
            // of the first table's samples.
            subtractCorrection(RATable, grid, labels[2]);
            subtractCorrection(DSMTTable, grid, labels[2]);

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * For each row, reads X and Y from the columns named by labels[14] and labels[11], samples the
     * grid there, and writes the column value minus that sample back into the same cell. For
     * example, 12.0 with a sample of 3.5 becomes 8.5.
     */
    protected void subtractCorrection(Table_Abstract table, Grid grid, String strStaticCorrectionName)
    {

        boolean flag = getMode() == 0;
        try
        {
            int colCDP_X = table.column_indexOfColumn(labels[14]);
            int colCDP_Y = table.column_indexOfColumn(labels[11]);
            int colStaticCorrection= table.column_indexOfColumn(strStaticCorrectionName);

            int irow = 0;
            while(irow < table.row_count())
            {
                double x1 = table.getDouble(irow, colCDP_X);
                double y1 = table.getDouble(irow, colCDP_Y);
                double d1 = table.getDouble(irow, colStaticCorrection);
                double d2 = grid.sample(x1, y1);

                try
                {
                    table.putDouble(irow, colStaticCorrection, d1 - d2);
                }
                catch(Exception ex)
                {
                    // Rethrowing sends the failure to the outer catch, which ends the loop. Rows
                    // already processed keep their new values.
                    throw ex;
                }
                irow++;
                if(flag)
                {
                    return;
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Adds each row's value at its X and Y into the grid. The X and Y columns are found through
     * labels[13] and labels[8], which differ from the entries subtractCorrection uses.
     */
    protected void accumulateValues(Table_Abstract table, Grid grid, String strStaticCorrectionName)
    {
        boolean flag = getAlternateMode() != 0;

        try
        {
            int colCDP_X = table.column_indexOfColumn(labels[13]);
            int colCDP_Y = table.column_indexOfColumn(labels[8]);
            int colStaticCorrection= table.column_indexOfColumn(strStaticCorrectionName);

            int irow = 0;
            while(irow < table.row_count())
            {
                double x1 = table.getDouble(irow, colCDP_X);
                double y1 = table.getDouble(irow, colCDP_Y);
                double d1 = table.getDouble(irow, colStaticCorrection);
                try
                {
                    // Each row carries weight 1.0, and its value is narrowed to float.
                    grid.addValue(x1, y1, (float)d1, 1.0F);
                }
                catch(Exception ex)
                {
                    throw ex;
                }
                irow++;
                if(flag)
                {
                    return;
                }
            }

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Static, so the mode is shared by every instance and by the static block.
     */
    public static void setMode(int val)
    {
        mode = val;
    }

    public static int getMode()
    {
        return mode;
    }

    // 34 when the mode is unset, 0 otherwise.
    public static int getAlternateMode()
    {
        if(getMode() == 0)
            return 34;
        return 0;
    }
}
