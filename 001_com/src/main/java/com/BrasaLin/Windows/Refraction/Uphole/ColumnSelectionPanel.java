package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Refraction.Uphole.UpholeInfo;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ColumnSelectionPanel extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener{

    protected UpholeInfo settings;
    protected ComboStringListWrapper firstCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
    protected JTable previewTable = new JTable();
    protected DataTableModel tableModel;
    
    public ColumnSelectionPanel(UpholeInfo setup) {
        super(LinearLayoutWidget.Direction.Vertical,3,null);
        try {
            settings = setup;

            var check = createGridLayoutWidget(3,strings[3],0);

            int currentRow = 0;
            check.addSimple(currentRow++, new JLabel(strings[7]), firstCombo);
            check.addSimple(currentRow++, new JLabel(strings[12]), secondCombo);
            check.addSimple(currentRow++, new JLabel(strings[8]), thirdCombo);
            
            refreshComboItems();
            
            firstCombo.addActionListener(this);
            secondCombo.addActionListener(this);
            thirdCombo.addActionListener(this);

            var c = createVertical(3,strings[13],0);
            previewTable.setGridColor(Color.BLACK);
            previewTable.setShowGrid(true);
            JScrollPane scrollTable = new JScrollPane(previewTable);
            c.addComponent(scrollTable,0);
            rebuildPreviewTable();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void refreshComboItems() {
        try {
            firstCombo.setStringArray(settings.values);
            secondCombo.setStringArray(settings.values);
            thirdCombo.setStringArray(settings.values);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void rebuildPreviewTable() {
        try {
            Table_Memory newTable = new Table_Memory();
            newTable.setName(strings[10]);
            
            int nameCol = newTable.column_append(strings[11], DataType.Double);
            int shotCol = newTable.column_append(strings[4], DataType.Double);
            int trackCol = newTable.column_append(strings[5], DataType.Double);
            
            if(settings.name.length() < 1)
                return;
            if(firstCombo.getSelectedString().length() < 1)
                return;
            if(secondCombo.getSelectedString().length() < 1)
                return;
            if(thirdCombo.getSelectedString().length() < 1)
                return;
            Table_Abstract source = Guard.loadSourceTable(settings);
            int inputName = source.column_indexOfColumn(firstCombo.getSelectedString());
            int inputShot = source.column_indexOfColumn(secondCombo.getSelectedString());
            int inputTrack = source.column_indexOfColumn(thirdCombo.getSelectedString());
            
            // Preview at most the first five rows
            for(int i=0; i<5 && i<source.row_count(); i++){
                newTable.row_increment();
                if(source.canConvertToDouble(i, inputName))
                    newTable.putDouble(i, nameCol, source.getDouble(i, inputName));
                if(source.canConvertToDouble(i, inputShot))
                    newTable.putDouble(i, shotCol, source.getDouble(i, inputShot));
                if(source.canConvertToDouble(i, inputTrack))
                    newTable.putDouble(i, trackCol, source.getDouble(i, inputTrack));
            }
            tableModel = new DataTableModel(newTable);
            previewTable.setModel(tableModel);
            
            DataTableModel.BoldCellRenderer boldRenderer = tableModel.createBoldRenderer();
            for(int i=0; i<previewTable.getColumnCount(); i++){
                previewTable.getColumnModel().getColumn(i).setHeaderRenderer(boldRenderer);
            }
            
            previewTable.repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void renameMatchingItems() {
        try {
            Iterator it = settings.values.iterator();
            for(; it.hasNext();){
                Object obj = it.next();
                if(((String) obj).equalsIgnoreCase(firstCombo.getSelectedString())) {
                    settings.values.set(settings.values.indexOf((String)obj), strings[1]);
                }
                if(((String) obj).equalsIgnoreCase(secondCombo.getSelectedString())) {
                    settings.values.set(settings.values.indexOf((String)obj), strings[2]);
                }
                if(((String) obj).equalsIgnoreCase(thirdCombo.getSelectedString())) {
                    settings.values.set(settings.values.indexOf((String)obj), strings[9]);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void onEnter() {
        refreshComboItems();
        rebuildPreviewTable();
    }
    
    @Override
    public void onLeave() {
    }
    
    @Override
    public void reset() {
        
    }
    
    @Override
    public GenericObjectListener getListener() {
        return null;
    }
    
    @Override
    public boolean canLeave() {
        try {
            if(firstCombo.getSelectedString().equalsIgnoreCase(
                    secondCombo.getSelectedString()) ||
            (firstCombo.getSelectedString().equalsIgnoreCase(thirdCombo.getSelectedString())
             || thirdCombo.getSelectedString().equalsIgnoreCase(secondCombo.getSelectedString()))){
                JOptionPane.showMessageDialog(null, strings[0], strings[6], JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            if(ae.getSource() == firstCombo || ae.getSource() == secondCombo 
                    || ae.getSource() == thirdCombo){
                rebuildPreviewTable();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object obj, Object evt) {
        
    }
    private static final String[] strings;
    // Decodes the obfuscated UI strings: two encoded blocks, each split into
    // length-prefixed chunks and XOR-ed with a block key and a 7-entry mask.
    static {
        String[] S = new String[14];
        java.util.Arrays.fill(S, "");
        int i = 0;
        String s = "";
        int length = "".length();
        int chunkLength = ':';
        int pos = -1;
        int key = 107;
        boolean secondBlock = false;
        while (length > 0) {
            pos++;
            char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 43;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            S[i++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = s.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            s = "";
            length = "".length();
            chunkLength = '\u000f';
            pos = -1;
            key = 71;
            secondBlock = true;
        }
        strings = S;
    }
}
