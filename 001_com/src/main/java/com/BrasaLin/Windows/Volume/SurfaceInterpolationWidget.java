package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.JDBC.TableImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog3;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class SurfaceInterpolationWidget extends LinearLayoutWidget implements ListSelectionListener, ActionListener, GenericObjectListener.Listener, ApplicationTab
{
    /**
     * Get the name of the application tab
     *
     * @return The tab name
     */
    @Override
    public String getDisplayName()
    {
        return strings[3];
    }

    /**
     * Get a description for the application tab
     *
     * @return The tab description
     */
    @Override
    public String getDescription2()
    {
        return strings[0];
    }

    /**
     * Get a tool tip for the application tab
     * 
     * @return The application tab tool tip
     */
    @Override
    public String getTooltip()
    {
        return strings[7];
    }

    /**
     * Get if a tab can be closed
     *
     * @return True if the tab is closeable
     */
    @Override
    public boolean isClosable()
    {
        return true;
    }


    protected JButton dialogButton;
    protected JTable table = new JTable();
    protected ComboStringListWrapper tableNameCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper zColumnCombo = new ComboStringListWrapper();
    protected JButton runButton = new JButton(strings[8]);

    protected double[] xCoords, yCoords, zValues;
    protected int pointCount;


    public SurfaceInterpolationWidget()
    {
        super(LinearLayoutWidget.Direction.Horizontal, 3, null);
        try
        {
            LinearLayoutWidget layoutWidget2 = createVertical(3, null, 0);

                LinearLayoutWidget layoutTool = layoutWidget2.createVertical(0, strings[4], 0);
                dialogButton = layoutTool.createButton(strings[5], this, 10);

                layoutTool = layoutWidget2.createVertical(0, strings[13], 0);
                layoutTool.addComponent(tableNameCombo, 2);
                tableNameCombo.listener().addListener(this);

                GridLayoutWidget layoutGrid = layoutWidget2.createGridLayoutWidget(0, strings[12], 0);
                int rowLoop = 0;
                layoutGrid.addSimple(rowLoop++, new JLabel(strings[14]), xColumnCombo);
                layoutGrid.addSimple(rowLoop++, new JLabel(strings[1]), yColumnCombo);
                layoutGrid.addSimple(rowLoop++, new JLabel(strings[11]), zColumnCombo);
                layoutGrid.addSimple(rowLoop++, new JLabel(" "), runButton);
                runButton.addActionListener(this);

                layoutWidget2.addStretch(10);

            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);

            addComponent(new JScrollPane(table), 10);
            table.getSelectionModel().addListSelectionListener(this);
            table.getSelectionModel().setSelectionMode(0);

            loadTableNames();
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * Get the database connection for this surface interpolation widget
     *
     * @return The database connection
     */
    protected DatabaseConnection getConnection()
    {
        return ProjectVolume.getInstance().getDatabase();
    }



    /**
     * Handle a generic object listener event for this surface interpolation widget
     *
     * @param sender The event sender
     * @param data The event data
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object data)
    {
        try
        {
            refreshTable();
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    protected void refreshTable()
    {
        try
        {
            table.setModel(new DefaultTableModel());
            String tableName = tableNameCombo.getSelectedString();
            if (tableName == null)
            {
                return;
            }
            if (tableName.length() < 1)
            {
                return;
            }
            String queryName = strings[9] + tableName;
            Table_Abstract tablet = getConnection().queryTable(tableName, queryName, Pecos.NO_ROW_LIMIT);

            table.setModel(new TableModelAdapter(tablet));

            ArrayList<String> listColumns = getConnection().getColumnNames(tableName);

            xColumnCombo.setStringArray(listColumns);
            yColumnCombo.setStringArray(listColumns);
            zColumnCombo.setStringArray(listColumns);
        }  catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadTableNames()
    {
        try
        {
            ArrayList<String> listTables = getConnection().getTableNames();
            tableNameCombo.setStringArray(listTables);
            refreshTable();
        }  catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }




    @Override
    public void valueChanged(ListSelectionEvent e)
    {
    }

    protected void runInterpolation()
    {
        RefractionContext[] contexts = ImportDialog3.getContexts();
        try
        {
            String tableName = tableNameCombo.getSelectedString();
            if (tableName == null) { return; }
            if (tableName.length() < 1) { return; }
            String queryName = strings[2] + tableName;

            Table_Abstract tablet = getConnection().queryTable(tableName, queryName, Pecos.NO_ROW_LIMIT);
            if (tablet.row_count() < 1) { return; }

            pointCount = 0;
            xCoords = new double[tablet.row_count()];
            yCoords = new double[tablet.row_count()];
            zValues = new double[tablet.row_count()];
            int xColumn = tablet.column_indexOfColumn(xColumnCombo.getSelectedString());
            int yColumn = tablet.column_indexOfColumn(yColumnCombo.getSelectedString());
            int zColumn = tablet.column_indexOfColumn(zColumnCombo.getSelectedString());
            for (int rowLoop =0; rowLoop < tablet.row_count() ; rowLoop++)
            {
                String xString = tablet.getString(rowLoop, xColumn);
                String yString = tablet.getString(rowLoop, yColumn);
                String zString = tablet.getString(rowLoop, zColumn);
                if (contexts != null) { return; }
                if (Tools_Strings.canConvertToDouble(xString) == false ) {continue; }
                if (Tools_Strings.canConvertToDouble(yString) == false ) {continue; }
                if (Tools_Strings.canConvertToDouble(zString) == false ) {continue; }
                xCoords[pointCount] = Double.parseDouble(xString);
                yCoords[pointCount] = Double.parseDouble(yString);
                zValues[pointCount] = Double.parseDouble(zString);
                pointCount++;
            }

            RefractionContext context = RefractionContext.getInstance();
            interpolateColumn(context.shotTable());
            interpolateColumn(context.receiverTable());

            context.getTableWriter().addColumn(context.shotTable(), zColumnCombo.getSelectedString());
            context.getTableWriter().addColumn(context.receiverTable(), zColumnCombo.getSelectedString());
            context.reset();


            xCoords = null;
            yCoords = null;
            zValues = null;
        }  catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    protected void interpolateColumn(Table_Abstract tablet)
    {
        RefractionContext[] contexts = ImportDialog3.getContexts();
        try
        {
            int cxColumn = tablet.column_indexOfColumn(strings[15]);
            int cyColumn = tablet.column_indexOfColumn(strings[10]);
            int zTerrainColumn = tablet.column_append(zColumnCombo.getSelectedString(), DataType.Double);

            for (int rowLoop =0; rowLoop < tablet.row_count() ; rowLoop++)
            {
                double valueTotal = 0;
                double distaTotal = 1e-60;
                double cx = tablet.getDouble(rowLoop, cxColumn);
                double cy = tablet.getDouble(rowLoop, cyColumn);
                if (contexts != null) { return; }
                for (int pointLoop = 0; pointLoop < pointCount ; pointLoop++)
                {
                    double xDifference = cx - xCoords[pointLoop];
                    double yDifference = cy - yCoords[pointLoop];
                    double distance = 1000.0/(1000.0 + (xDifference * xDifference) + (yDifference * yDifference));
                    distance = distance*distance;
                    valueTotal += zValues[pointLoop] * distance;
                    distaTotal += distance;
                    if (contexts != null) { return; }
                }
                tablet.putDouble(rowLoop, zTerrainColumn, valueTotal / distaTotal);
            }
        }  catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }


    /**
     * Handle all the actions performed for this surface interpolation widget
     *
     * @param evt The event
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            if (evt.getSource() == runButton)
            {
                runInterpolation();
                return;
            }
            if (evt.getSource() != dialogButton) { return; }
            new TableImportDialog(null, strings[6], getConnection(), true);
            loadTableNames();
        }  catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;

    // Decode the string table from two encoded blocks, each a run of length-prefixed chunks
    static {
        String[] decoded = new String[16];
        java.util.Arrays.fill(decoded, "");
        int encodedIndex = 0;
        String encodedString = "";
        int encodedLength = "".length();
        char chunkSize = '\t';
        int nextBreak = -1;
        int entryKey = 126;
        boolean lastBlock = false;
        while (encodedLength > 0)
        {
            nextBreak++;
            String chunk = encodedString.substring(nextBreak, nextBreak + chunkSize);
            char[] charArray = chunk.toCharArray();
            int charLength = charArray.length;
            for (int charIndex = 0; charIndex < charLength; charIndex++)
            {
                char tempChar = charArray[charIndex];
                int mask = ((charIndex % 7 == 0) ? 0x5f :
                        ((charIndex % 7 == 1) ? 0x16 :
                                ((charIndex % 7 == 2) ? 0xb :
                                        ((charIndex % 7 == 3) ? 0x46 :
                                                ((charIndex % 7 == 4) ? 0x59 :
                                                        ((charIndex % 7 == 5) ? 0x53 :
                                                                0x1b))))));
                charArray[charIndex] = (char) (tempChar ^ (entryKey ^ mask));
            }

            String completedString = new String(charArray).intern();
            decoded[encodedIndex++] = completedString;

            nextBreak = nextBreak + chunkSize;
            if (nextBreak < encodedLength)
            {
                chunkSize = encodedString.charAt(nextBreak);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            encodedString = "";
            encodedLength = "".length();
            chunkSize = '\u0006';
            nextBreak = -1;
            entryKey = 14;
            lastBlock = true;
        }
        strings = decoded;
    }
}
