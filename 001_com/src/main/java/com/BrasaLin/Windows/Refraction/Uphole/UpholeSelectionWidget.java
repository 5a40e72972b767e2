/*
 * Builds a wizard step that shows a checkbox above a ten-row table in which the user picks entries
 * from the settings' value list for three columns of each row. The table's data lives in one
 * memory table that outlives every table model built over it, so picks made on one visit are still
 * there when the step is entered again. On entry the model and the choice-list editor are rebuilt
 * from the current list. On leaving, every list entry picked in a cell is replaced in place by a
 * column prefix plus that cell's row number. The checkbox decides whether the last column can be
 * edited, both when the model is built and when the box is clicked later.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.Refraction.Uphole.UpholeInfo;
import com.BrasaLin.Windows.Shared.ScrollableTable;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

public class UpholeSelectionWidget extends LinearLayoutWidget
                                   implements WizardStep,ActionListener,GenericObjectListener.Listener
{
//members
    protected UpholeInfo settings;
    protected ArrayList<String> pendingNames=new ArrayList();
    protected ArrayList<String> pendingValues=new ArrayList();
    protected ArrayList<String> rowKeys=new ArrayList();
    protected ScrollableTable tableWidget=new ScrollableTable();
    /**
     * Backing store for the table; both the constructor and rebuildTable wrap it in a new model,
     * so its cells keep the user's picks across rebuilds.
     */
    protected Table_Memory memoryTable=new Table_Memory();
    /**
     * Replaced on every rebuild; the checkbox handler always acts on whichever model is current.
     */
    protected DataTableModel tableModel;

    protected JCheckBox toggleCheckBox;
    /**
     * Column positions as returned by column_append, used both as memory-table columns and as view
     * column indices.
     */
    protected int indexColumn;
    protected int nameColumn;
    protected int valueColumn;
    protected int noteColumn;

//methods
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Reapplies the checkbox state to the current model, so the last column becomes
            // editable or read-only at once without a rebuild.
            if (e.getSource()==toggleCheckBox)
                tableModel.setColumnEditable(noteColumn,toggleCheckBox.isSelected());
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public UpholeSelectionWidget(UpholeInfo si)
    {
        super(LinearLayoutWidget.Direction.Vertical,3,null);
        
        try
        {
            settings=si;

            // The checkbox must exist before the model is built, because the note column's
            // editable flag is read from it further down.
            addComponent(toggleCheckBox=new JCheckBox(labels[14]),0);
            toggleCheckBox.setSelected(false);
            toggleCheckBox.addActionListener(this);

            tableWidget.getTable().setGridColor(Color.black);
            tableWidget.getTable().setShowGrid(true);
            addComponent(tableWidget,10);
            // A plain model is installed until the real data model is ready.
            tableWidget.getTable().setModel(new DefaultTableModel());

            memoryTable.setName(labels[10]);
            indexColumn=memoryTable.column_append(labels[0],DataType.Int);
            nameColumn=memoryTable.column_append(labels[6],DataType.Text);
            valueColumn=memoryTable.column_append(labels[13],DataType.Text);
            noteColumn=memoryTable.column_append(labels[9],DataType.Text);
            // The blank first choice stands for "nothing picked"; renameEntries skips cells
            // holding it.
            ArrayList<String> valueChoices=new ArrayList();
            valueChoices.add(" ");
            for(String name : settings.values)
                if (!(name.equalsIgnoreCase(labels[5])||
                      name.equalsIgnoreCase(labels[3])||
                      name.equalsIgnoreCase(labels[11])))
                    valueChoices.add(name);
            // Creates the ten fixed rows, storing in each index cell the row number that
            // row_increment returned.
            for(int i=0;i<10;++i)
            {
                int row=memoryTable.row_increment();
                memoryTable.putInt(row,indexColumn,row);
            }

            tableModel=new DataTableModel(memoryTable);
            tableWidget.getTable().setModel(tableModel);
            // One editor and one renderer are shared by the three pick columns, so they all offer
            // the same choices.
            DataTableModel.ComboCellEditor cellEditor=tableModel.createEditor(valueChoices);
            DataTableModel.TextCellRenderer cellRenderer=tableModel.createTextRenderer();
            tableWidget.getTable().getColumnModel().getColumn(nameColumn).setCellEditor(cellEditor);
            tableWidget.getTable().getColumnModel().getColumn(nameColumn).setCellRenderer(cellRenderer);
            tableWidget.getTable().getColumnModel().getColumn(valueColumn).setCellEditor(cellEditor);
            tableWidget.getTable().getColumnModel().getColumn(valueColumn).setCellRenderer(cellRenderer);
            tableWidget.getTable().getColumnModel().getColumn(noteColumn).setCellEditor(cellEditor);
            tableWidget.getTable().getColumnModel().getColumn(noteColumn).setCellRenderer(cellRenderer);

            // The index column is never editable; the note column follows the checkbox.
            tableModel.setColumnEditable(indexColumn,false);
            tableModel.setColumnEditable(nameColumn,true);
            tableModel.setColumnEditable(valueColumn,true);
            tableModel.setColumnEditable(noteColumn,toggleCheckBox.isSelected());

            tableWidget.setColumnWidth(indexColumn,200);
            tableWidget.setColumnWidth(nameColumn,200);
            tableWidget.setColumnWidth(valueColumn,200);
            tableWidget.setColumnWidth(noteColumn,200);
        }
        catch (Exception ex) {
        ExceptionMonitor.add(ex); }
    }

    /**
     * Returns the first value that contains the labels[8] text (ignoring case) and, once every
     * match of the labels[19] pattern is removed, equals source_id in decimal; returns null if
     * none matches or an exception was logged.
     */
    protected String findSourceEntry(int source_id)
    {
        try
        { final String target=labels[8];
            for(String name : settings.values)
            {
                if (!name.toLowerCase().contains(target.toLowerCase()))
                    continue;
                // replaceAll treats labels[19] as a regular expression, so every match is stripped
                // before the rest is compared with the number.
                String id=name.replaceAll(labels[19],"");
                // The remainder must be exactly the decimal id, e.g. a stripped value of "3"
                // matches source_id 3, while "03" does not.
                if (Integer.toString(source_id).equalsIgnoreCase(id))
                    return name;
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Same search as findSourceEntry, but the value must contain labels[1].
     */
    protected String findTargetEntry(int target_id)
    {
        try
        { final String target=labels[1];
            for(String name : settings.values)
            {
                if (!name.toLowerCase().contains(target.toLowerCase()))
                    continue;
                String id=name.replaceAll(labels[19],"");
                if (Integer.toString(target_id).equalsIgnoreCase(id))
                    return name;
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Same search, but the value must contain labels[7] and the labels[12] pattern is the one
     * stripped before comparing.
     */
    protected String findAltEntry(int alt_id)
    {
        try
        { final String target=labels[7];
            for(String name : settings.values)
            {
                if (!name.toLowerCase().contains(target.toLowerCase()))
                    continue;
                String id=name.replaceAll(labels[12],"");
                if (Integer.toString(alt_id).equalsIgnoreCase(id))
                    return name;
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * For each cell holding a pick, renames the matching entries of settings.values; a value
     * picked in row 2 of the name column becomes labels[2]+"2". The table cells themselves are
     * left unchanged.
     */
    protected void renameEntries()
    {
        try
        {
            Table_Abstract t=tableModel.getTable();
            for(int row=0;row<t.row_count();++row)
            {
                for(int col=0;col<t.column_count();++col)
                {
                    // Index cells hold row numbers, not picks.
                    if (col==indexColumn) continue;
                    String value=t.getString(row,col);
                    if (value==null) continue;
                    // A cell still holding the blank choice has nothing to rename.
                    if (value.equalsIgnoreCase(" ")) continue;
                    for(String entry : settings.values)
                    {
                        if (entry.equalsIgnoreCase(value))
                        {
                            // Stays empty for any column other than the three pick columns, which
                            // the length check below then skips.
                            String newName="";
                            if (col==nameColumn)newName=labels[2]+Integer.toString(row);
                            else if (col==valueColumn)newName=labels[17]+Integer.toString(row);
                            else if (col==noteColumn)newName=labels[18]+Integer.toString(row);
                            if (newName.length()>0)
                            {
                                // indexOf returns the first entry equal to this one, so when the
                                // list holds duplicates the earliest copy is the one replaced.
                                int i=settings.values.indexOf(entry);
                                settings.values.set(i,newName);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Builds the choice list from the current settings values, leaving out the three labelled
     * names checked here, then puts a fresh model over the same memory table and attaches new
     * editors.
     */
    protected void rebuildTable()
    {
        try
        {
            ArrayList<String> valueChoices=new ArrayList();
            valueChoices.add(" ");
            for(String name : settings.values)
                if (!(name.equalsIgnoreCase(labels[15])||
                      name.equalsIgnoreCase(labels[16])||
                      name.equalsIgnoreCase(labels[4])))
                    valueChoices.add(name);
            // A new model is needed so that the editor is built from the updated choice list; the
            // memory table is reused, so the picks stay.
            tableModel=new DataTableModel(memoryTable);
            tableWidget.getTable().setModel(tableModel);
            DataTableModel.ComboCellEditor cellEditor=tableModel.createEditor(valueChoices);
            DataTableModel.TextCellRenderer cellRenderer=tableModel.createTextRenderer();
            tableWidget.getTable().getColumnModel().getColumn(nameColumn).setCellEditor(cellEditor);
            tableWidget.getTable().getColumnModel().getColumn(nameColumn).setCellRenderer(cellRenderer);
            tableWidget.getTable().getColumnModel().getColumn(valueColumn).setCellEditor(cellEditor);
            tableWidget.getTable().getColumnModel().getColumn(valueColumn).setCellRenderer(cellRenderer);
            tableWidget.getTable().getColumnModel().getColumn(noteColumn).setCellEditor(cellEditor);
            tableWidget.getTable().getColumnModel().getColumn(noteColumn).setCellRenderer(cellRenderer);

            tableModel.setColumnEditable(indexColumn,false);
            tableModel.setColumnEditable(nameColumn,true);
            tableModel.setColumnEditable(valueColumn,true);
            // Keeps the note column in line with the checkbox, since a new model does not carry
            // over the old flag.
            tableModel.setColumnEditable(noteColumn,toggleCheckBox.isSelected());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

//  begin: com.BrasaLin.Windows.Wizard.WizardStep
    @Override
    public void onEnter()
    {
        // Rebuilding on entry makes the choice lists show any values that earlier steps added or
        // renamed.
        rebuildTable();
    }
    @Override
    public void onLeave()
    {
        try
        {
            // Renaming happens only on leaving, so the list keeps its old names while the user is
            // still picking.
            renameEntries();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    @Override
    public void reset()
    {
    }
    @Override
    public GenericObjectListener getListener()
    {
        // This step offers no listener to others.
        return null;
    }
    @Override
    public boolean canLeave() { return true; }
//  end: com.BrasaLin.Windows.Wizard.WizardStep

//  begin: com.SoldeBex.Shared.GenericObjectListener.Listener
    public void handleGenericObjectListener(Object sender,Object data)
    {
    }
//  end: com.SoldeBex.Shared.GenericObjectListener.Listener


// shared resources
    private static final String[] labels;
    /**
     * Fills labels by decoding two packed blocks of chunks, each block with its own starting
     * length and key.
     */
    static
    {
        // two packed blocks of length-prefixed chunks, each block with its own key
        String[] lines=new String[20];
        // Slots that no chunk fills hold an empty string, not null.
        java.util.Arrays.fill(lines, "");
        int counter=0;
        String resource="";
        int limit=resource.length();
        // Only the first chunk of a block uses this fixed length; every later chunk takes its
        // length from the character just before it.
        int len=5;
        int key=12;
        boolean secondBlock=false;
        int cursor=-1;
        // Keeps reading chunks from the current block until both blocks have been read.
        while(limit > 0)
        {
            // Steps over the length character, or from -1 to 0 at the start of a block.
            ++cursor;
            char[] chars=resource.substring(cursor,cursor+len).toCharArray();
            // Each character is XORed with the block key and with a mask chosen by its position in
            // the chunk, repeating every seven characters.
            for(int k=0;k<chars.length;++k)
                chars[k]^=key^((k%7)==0?124:(k%7)==1?74:(k%7)==2?71:(k%7)==3?67:(k%7)==4?41:(k%7)==5?8:60);
            lines[counter++]=new String(chars).intern();
            cursor+=len;
            // If characters are left, the one under the cursor holds the next chunk's length.
            if (cursor<limit)
            {
                len=resource.charAt(cursor);
                continue;
            }
            // The end of the second block ends decoding; the end of the first switches to the
            // second block.
            if (secondBlock) break;
            secondBlock=true;
            resource="";
            limit=resource.length();
            len=8;
            key=74;
            // Reset to -1 so that the increment at the top of the loop starts the new block at
            // index 0.
            cursor=-1;
        }
        labels=lines;
    }

}
