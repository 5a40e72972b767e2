package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.Refraction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
    Lets the user pick columns from the current trace table.
*/
public class ColumnPicker
extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected boolean editable;

    
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorLayout;
    protected JList columnList;
    protected JComboBox columnCombo;
    protected JTextField valueField;
    protected JButton refreshButton;
    protected JButton applyButton;
    protected ArrayList<String> columns;
    private static final String[] STRINGS;

    // Decodes the string table.
    static
    {
        String[] table = new String[16];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 64;
        boolean lastSegment = false;
        while (dataLength > 0)
        {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastSegment)
            {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u001a';
            position = -1;
            key = 81;
            lastSegment = true;
        }
        STRINGS = table;
    }

    
    public ColumnPicker()
    {
        try
        {
            String[] strings = STRINGS;
            title = strings[6];
            category = strings[4];
            description = strings[7];
            editable = true;
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }

    @Override
    public String uniqueID(){ return STRINGS[14]; }


    
    
    
    // ================================================================
    // ################  S T A N D A R D   W O R K ER  ################
    // ================================================================
    protected void work(Ensemble ensemble_in) throws Exception
    {
        try
        {
            ensemble = ensemble_in;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    
    //  ================
    //  S I G N A L   A N D   S L O T
    // ================

    public int outputCount()
    {
        return 1;
    }

    
    public boolean outputValid(int index) throws Exception
    {
        if (index != 0){ return false; }
        return ensemble != null;
    }

    
    public String outputName(int index) throws Exception
    {
        if (index == 0){ return STRINGS[1]; }
        return STRINGS[12];
    }

    
    @Override
    public Ensemble output(int index) throws Exception
    {
        if (index == 0){ return ensemble; }
        return null;
    }


    public void reloadEditorWidgetFromParams()
    {
    }

    @Override
    public void handleParameterWidgetChanged(Object parameterWidget)
    {
        try
        {
            applyParameters(true);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null){ return; }
            applyParameters(false);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    
    @Override
    public boolean hasEditorWidget() { return true; }
    
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
                GridLayoutWidget topGroup = editorLayout.createGridLayoutWidget(3, 0);
                int row = 0;
                refreshButton = topGroup.createButton(STRINGS[11], this, row++, 1);
                
                double initialValue = parameters.double_get(STRINGS[0], 10.0);
                valueField = new JTextField( Double.toString(initialValue) );
                valueField.addActionListener(this);
                topGroup.addSimple(row++, new JLabel(STRINGS[10]), valueField);
                
                columnCombo = new JComboBox();
                topGroup.addSimple(row++, new JLabel(STRINGS[8]), columnCombo);
                
                // And finally the list of column headers
                editorLayout.createGapLabel(20);
                editorLayout.createLabel(STRINGS[13], 2, 0);
                columnList = new JList();
                columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                editorLayout.addComponent(new JScrollPane(columnList), 10);
                applyButton = editorLayout.createButton(STRINGS[15], this, 0);

                editorLayout.addStretch(10);
                
                refreshColumns();
            }
            
            return editorLayout;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    
    
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            if (evt.getSource() == applyButton)
            {
                applyParameters(true);
            }
            else if (evt.getSource() == refreshButton)
            {
                refreshColumns();
            }
            else if (evt.getSource() == valueField)
            {
                applyParameters(true);
            }
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    
    protected void applyParameters(boolean isChanged)
    {
        try
        {
            if (editorLayout == null) return;     
            
            double num = Tools_Widget.extractDouble(valueField, 12, 6, 1000);
            parameters.double_put(STRINGS[3], num);
            
            // Read which column was selected
            String key = columnCombo.getSelectedItem().toString();
            parameters.string_put(STRINGS[9], key);
            
            columnList.getSelectedIndices();
            if (isChanged){ broadcast(this, STRINGS[5]); }
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    
    
    protected void refreshColumns()
    {
        try
        {
            // Get a list of all the columns and save them
            Refraction refraction = Refraction.instance();

            // Populate the list the user can choose from
            // And the combo box of available columns the user can choose
            columns = refraction.currentDictionary().traceTable().columns(STRINGS[2]);
            columnCombo.removeAllItems();
            columnList.removeAll();
            columnList.setListData(columns.toArray());

            for ( String column : columns)
            {
                columnCombo.addItem(column);
            }
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }
    
}
