package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiLoader;
import com.BrasaLin.Windows.ASCII.AsciiLoader.ColumnSpec;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/*
 * 
 * GeometryEditorWidget: widget for editing the geometry column tables 
 * 
 */


public class GeometryEditorWidget extends LinearLayoutWidget  implements ItemListener, ActionListener
  {
  protected GeometryIndex model;
  protected Color checkedColor = new Color(200,255,200);
  protected Color uncheckedColor = new Color(255,255,200);
  protected ArrayList<EntryRow> primaryRows = new ArrayList<EntryRow>();
  protected ArrayList<EntryRow> secondaryRows = new ArrayList<EntryRow>();
  protected JComboBox typeCombo = new JComboBox();
  protected JComboBox modeCombo = new JComboBox();
  protected JButton reloadButton;
  protected JButton closeButton;
  protected JButton deleteButton;
  protected JButton resetButton;
  protected boolean initializing = false;
  protected boolean updating = false;
  private static int flowState = 1;
  private static int guard = 0;
  public static int getFlowState() { return flowState; }
  public static int guardValue() { return guard; }
  
  public GeometryEditorWidget(GeometryIndex model)
    {
    super(LinearLayoutWidget.Direction.Vertical,0,null);

    try
      {
      this.model = model;
    
      
      
      //
      // layout horizontal part of the widget
      //
      LinearLayoutWidget horizontal = createHorizontal(2,null,0);
      
      
      //
      // the reload and close buttons
      //
      LinearLayoutWidget buttons = horizontal.createVertical(5,null,0);
      reloadButton = buttons.createButton(labels[27],this,0);
      closeButton = buttons.createButton(labels[12],this,0);
      
      
      //
      // put a small gap between button column and the other widgets
      //
      horizontal.createGapLabel(20);
      
      
      //
      // buttons to delete and reset the parameters
      //
      buttons = horizontal.createVertical(5,null,0);
      deleteButton = buttons.createButton(labels[15],this,0);
      resetButton = buttons.createButton(labels[20],this,0);
      
      
      //
      // put a small gap between buttons and combos
      //
      horizontal.createGapLabel(20);
      
      
      //
      // add the different options to mode combo
      //
      modeCombo.addItem(labels[17]);
      modeCombo.addItem(labels[5]);
      modeCombo.addItem(labels[24]);
      modeCombo.addItem(labels[10]);
      
      
      //
      // add the different options to type combo
      //
      typeCombo.addItem(labels[8]);
      typeCombo.addItem(labels[26]);
      typeCombo.addItem(labels[18]);
      typeCombo.addItem(labels[1]);
      
      
      //
      // layout the combo boxes
      //
      GridLayoutWidget grid = horizontal.createGridLayoutWidget(2,2);
      grid.addSimple(0,new JLabel(labels[3]),typeCombo);
      grid.addSimple(1,new JLabel(labels[2]),modeCombo);
      
      
      //
      // add yourself as listener to combo boxes
      //
      typeCombo.addItemListener(this);
      modeCombo.addItemListener(this);
      
      
      //
      // read and put the current mode 
      //
      initializing = true;
      int mode = model.getParameters().int_get(labels[7],1);
      mode = Math.max(mode,0);
      mode = Math.min(mode,3);
      modeCombo.setSelectedIndex(mode);
      
      
      //
      // read and put the current type
      //
      int type = model.getParameters().int_get(labels[22],1);
      type = Math.max(type,0);
      type = Math.min(type,3);
      typeCombo.setSelectedIndex(type); 
      
      
      //
      // add some space  
      //
      horizontal.addStretch(10);
      
      
      //
      // the bottom part of the widget
      //
      LinearLayoutWidget middle = createHorizontal(0,null,10);
      
      
      //
      // create primary and secondary side by side
      //
      LinearLayoutWidget primary = vert(0,null);
      LinearLayoutWidget secondary = vert(0,null);
      
      
      //
      // create the grid layout widgets and label them
      //
      GridLayoutWidget primaryGrid = primary.createGridLayoutWidget(0,labels[19],0);
      GridLayoutWidget secondaryGrid = secondary.createGridLayoutWidget(0,labels[4],0);
      
      
      //
      // add stretch to components 
      //
      primary.addStretch(10);
      secondary.addStretch(10);
      
      
      //
      // add primary and secondary to bottom widget
      //
      middle.addComponent(primary,10);
      middle.addComponent(secondary,10);
      
      
      //
      // fill the primary and secondary grids with row widgets
      //
      buildGrid(primaryGrid,primaryRows);
      buildGrid(secondaryGrid,secondaryRows);
      
      
      //
      // update gui
      //
      reload();
      save();
      
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    
    initializing = false;
    
    }

  @Override
  public void itemStateChanged(ItemEvent e) 
    {
    try
      {
      //
      // check if called from constructor
      //
      if (initializing) return;
    
      
      //
      // write all the changes back to the model
      //
      save();
  
      }
    catch (Exception e2)
      {
      ExceptionMonitor.add(e2);
      }    
    }
  
  
  protected void save()
    {
    try
      {
      if (updating) return;
      
      
      //
      // update the type and mode in the model
      //
      model.getParameters().int_put(labels[0],typeCombo.getSelectedIndex());
      model.getParameters().int_put(labels[9],modeCombo.getSelectedIndex());
      
      
      //
      // loop over primary entries and save them
      //
      Iterator iter = primaryRows.iterator();
      while (iter.hasNext())
        {
        EntryRow row = (EntryRow) iter.next();
        row.save();
        }
      
      
      //
      // loop over secondary entries and save them
      //
      iter = secondaryRows.iterator();
      while (iter.hasNext())
        {
        EntryRow row = (EntryRow) iter.next();
        row.save();
        }
      
      
      //
      // commit to the model
      //
      model.saveAllTables();
      model.saveParameters();
      
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }
  

  @Override
  public void actionPerformed(ActionEvent e) 
    {
    try
      {
      //
      // store in the model
      //
      save(); 
      
      
      //
      // reset button pressed
      //
      if (e.getSource() == resetButton) 
        {
        model.loadTable(labels[16]).resetEntries();
        reload();
        save();
        }
      
      
      //
      // delete button pressed
      //
      else if (e.getSource() == deleteButton) 
        {
        model.loadTable(labels[6]).deleteAllEntries();
        reload();
        save();
        }
           
      
      //
      // close button pressed
      //
      else if (e.getSource() == closeButton) return;
    
      
      //
      // reload button pressed
      //
      else if (e.getSource() == reloadButton) 
        {
        reload();
        return;
        }
      }
    catch (Exception e2)
      {
      ExceptionMonitor.add(e2);
      }
    }
  

  protected void reload()
    {
    try
      {
      //
      // set the updating flag
      //
      updating = true;
      
      
      //
      // load the delete table
      //
      populateRows(primaryRows,model.loadTable(labels[23]),labels[6]);
      
      
      //
      // load the reset table
      //
      populateRows(secondaryRows,model.loadTable(labels[28]),labels[16]);
      
      
      //
      // reset flag
      //
      updating = false;
      
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    updating = false;
    }
  
  
  protected void populateRows(ArrayList<EntryRow> rows, AsciiLoader table,String tablename)
    {
    try
      {
      //
      // loop over entries in the table
      //
      ArrayList<ColumnSpec> entries = table.getColumns();
      int i;
      for (i=0;i<entries.size();++i)
        {
        //
        // get the current entry
        //
        ColumnSpec entry = entries.get(i);
        
        
        //
        // bind the row to the entry
        //
        rows.get(i).bind(tablename,entry);
        
        }
      
      
      //
      // the rest of the rows should not be shown
      //
      for (;i<rows.size();++i)
        {
        //
        // unbind the row and hide it
        //
        rows.get(i).bind(tablename,null);
        rows.get(i).setRowVisible(false);
        }
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }
  
  
  protected void buildGrid(GridLayoutWidget grid,ArrayList<EntryRow> rows)
    {
    try
      {
      //
      // add labels to the top of the grid
      //
      int j=0;
      grid.addComponent(new JLabel(" "),0,j++,0,1);
      grid.addComponent(new JLabel(labels[25]),0,j++,0,1);
      grid.addComponent(new JLabel(labels[14]),0,j++,0,1);
      grid.addComponent(new JLabel(labels[13]),0,j++,0,2);
      grid.addComponent(new JLabel(labels[21]),0,j++,0,1);
      grid.addComponent(new JLabel(labels[11]),0,j++,0,1);
      
      for (int i=1;i<=40;++i)
        {
        //
        // create a new row
        //
        EntryRow row = new EntryRow();
        rows.add(row);
        
        
        //
        // put its components in the grid cells
        //
        j=0;
        grid.addComponent(row.nameLabel,i,j++,0,1);
        grid.addComponent(row.enabledBox,i,j++,0,1);
        grid.addComponent(row.dataTypeCombo,i,j++,0,1);
        grid.addComponent(row.valueField,i,j++,0,2);
        grid.addComponent(row.optionBox,i,j++,0,1);
        grid.addComponent(row.hiddenBox,i,j++,0,1);
        
        
        //
        // add this as action listener
        //
        row.valueField.addActionListener(this);
        row.enabledBox.addActionListener(this);
        row.optionBox.addActionListener(this);
        row.hiddenBox.addActionListener(this);
        row.dataTypeCombo.addItemListener(this);
        
        }
      }
    catch (Exception e)
      {
      ExceptionMonitor.add(e);
      }
    }
  
  
  protected class EntryRow
    {
    public JLabel nameLabel = new JLabel("",JLabel.LEFT);
    public JTextField valueField = new JTextField();    
    public JComboBox dataTypeCombo = new JComboBox();
    public JCheckBox enabledBox = new JCheckBox(" ");
    public JCheckBox optionBox = new JCheckBox(" ");
    public JCheckBox hiddenBox = new JCheckBox(" ");
    public ColumnSpec entry = null;
    
    // encoded data type combo items
    private static final String[] dataTypeLabels;
    static
      {
      String[] decoded = new String[3];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\n';
      int pos = -1;
      while (dataLength > 0)
        {
        pos++;
        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
        for (int k = 0; k < chars.length; k++)
          {
          int key;
          switch (k % 7)
            {
            case 0: key = 71; break;
            case 1: key = 120; break;
            case 2: key = 63; break;
            case 3: key = 15; break;
            case 4: key = 87; break;
            case 5: key = 123; break;
            default: key = 36; break;
            }
          chars[k] = (char) (chars[k] ^ (47 ^ key));
          }
        decoded[count++] = new String(chars).intern();
        if ((pos += chunkLength) < dataLength)
          {
          chunkLength = data.charAt(pos);
          continue;
          }
        break;
        }
      dataTypeLabels = decoded;
      }
    
    
    public EntryRow()
      {
      try
        {
        nameLabel.setOpaque(true);
        enabledBox.setOpaque(true);
      
      
        //
        // add items to data type combo
        //
        dataTypeCombo.addItem(dataTypeLabels[0]);
        dataTypeCombo.addItem(dataTypeLabels[2]);
        dataTypeCombo.addItem(dataTypeLabels[1]);
      
      
        //
        // hide the row
        //
        setRowVisible(false);
        }
      catch (Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }
    
    
    public void save()
      {
      try
        {
        // if unbound return
        if (entry == null) return;

        
        //
        // fill the properties from the table into the entry
        //
        entry.value = Tools_Widget.extractInteger(valueField,1,1,239);
        entry.enabled = enabledBox.isSelected();
        entry.option = optionBox.isSelected();
        entry.hidden = hiddenBox.isSelected();
        entry.dataType = DataType.Int;
        
        
        //
        // map the combo selection to the data type
        //
        if (dataTypeCombo.getSelectedIndex() == 0) entry.dataType = DataType.Int;
        if (dataTypeCombo.getSelectedIndex() == 1) entry.dataType = DataType.Short;
        if (dataTypeCombo.getSelectedIndex() == 2) entry.dataType = DataType.FloatIBM;

        
        //
        // color indicator
        //
        if (enabledBox.isSelected()) enabledBox.setBackground(checkedColor);
        else enabledBox.setBackground(uncheckedColor);


        }
      catch (Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }
    
    public void bind(String tableName,ColumnSpec entry)
      {
      try
        {
        //
        // copy the information to the object
        //
        this.entry = entry;
        
        
        //
        // if not valid exit
        //
        if (entry == null)
          {
          nameLabel.setText("");
          return;
          }
      
        
        //
        // make the row visible
        //
        setRowVisible(true);
        
        
        //
        // fill show information to the user
        //
        nameLabel.setText(this.entry.name);
        valueField.setText(Integer.toString(this.entry.value));
        enabledBox.setSelected(this.entry.enabled);
        optionBox.setSelected(this.entry.option);
        hiddenBox.setSelected(this.entry.hidden);
        
        
        //
        // default value
        //
        this.dataTypeCombo.setSelectedIndex(0);
        
        
        //
        // map the data type to the combo selection
        //
        if (this.entry.dataType == DataType.Int) this.dataTypeCombo.setSelectedIndex(0);
        if (this.entry.dataType == DataType.Short) this.dataTypeCombo.setSelectedIndex(1);
        if (this.entry.dataType == DataType.FloatIBM) this.dataTypeCombo.setSelectedIndex(2);
        
        
        }
      catch (Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }
    
    
    public void setRowVisible(boolean flag)
      {
      try
        {
        nameLabel.setVisible(flag);
        valueField.setVisible(flag);
        dataTypeCombo.setVisible(flag);
        optionBox.setVisible(flag);
        hiddenBox.setVisible(flag);
        enabledBox.setVisible(flag);
        if (!flag) entry = null;
        }
      catch (Exception e)
        {
        ExceptionMonitor.add(e);
        }
      }
    
    
    
    }

 // encoded user interface strings, stored in two blocks
 private static final String[] labels;
 static
   {
   String[] decoded = new String[29];
   java.util.Arrays.fill(decoded, "");
   int count = 0;
   String data = "";
   int dataLength = "".length();
   char chunkLength = '\n';
   int pos = -1;
   int seed = 3;
   boolean lastBlock = false;
   while (dataLength > 0)
     {
     pos++;
     char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
     for (int k = 0; k < chars.length; k++)
       {
       int key;
       switch (k % 7)
         {
         case 0: key = 87; break;
         case 1: key = 120; break;
         case 2: key = 63; break;
         case 3: key = 67; break;
         case 4: key = 54; break;
         case 5: key = 37; break;
         default: key = 35; break;
         }
       chars[k] = (char) (chars[k] ^ (seed ^ key));
       }
     decoded[count++] = new String(chars).intern();
     if ((pos += chunkLength) < dataLength)
       {
       chunkLength = data.charAt(pos);
       continue;
       }
     if (lastBlock) break;

     // switch to the second block
     data = "";
     dataLength = "".length();
     chunkLength = '\u000b';
     pos = -1;
     seed = 82;
     lastBlock = true;
     }
   labels = decoded;
   }
  
  }
