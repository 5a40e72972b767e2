package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeSettingsPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardStep
{
  protected DelayTimeKind model;
  protected JComboBox<String> modeCombo;
  protected JPanel cardPanel;
  protected CardLayout cardLayout;
  protected JTextField datumDepthField;
  protected GridLayoutWidget databasePanel;
  protected JComboBox<String> columnCombo;
  protected JButton refreshButton;
  protected LinearLayoutWidget fixedDepthPanel;
  protected JTextField depthField;
  protected JTextField minimumField;
  protected LinearLayoutWidget fixedElevationPanel;
  protected JTextField elevationField;
  protected JTable depthTable;
  protected JTable elevationTable;
  
  public DelayTimeSettingsPage(DelayTimeKind model)
  {
    super(LinearLayoutWidget.Direction.Vertical, 0, null);
    
    String pendingKey = DelayTimeWizardPage.getPendingKey();
    
    this.cardPanel = new JPanel();
    this.cardLayout = new CardLayout();
    this.columnCombo = new JComboBox<>();
    this.refreshButton = new JButton(strings[13]);
    
    this.depthField = new JTextField(strings[11]);
    this.minimumField = new JTextField("");
    this.elevationField = new JTextField(strings[5]);
    
    depthTable = new JTable();
    elevationTable = new JTable();
    
    try {

        this.model = model;
        addComponent(new JLabel(strings[7]), 0);
        
        depthTable.setShowGrid(true);
        depthTable.setGridColor(Color.LIGHT_GRAY);
        depthTable.setModel(new TableModelAdapter(model.depthTableData));
        addComponent(new JScrollPane(depthTable), 11);
        
        addComponent(new JLabel(strings[8]), 0);
        elevationTable.setShowGrid(true);
        elevationTable.setGridColor(Color.LIGHT_GRAY);
        elevationTable.setModel(new TableModelAdapter(model.elevationTableData));
        addComponent(new JScrollPane(elevationTable), 11);
        
        this.cardPanel.setLayout(this.cardLayout);
        
        this.databasePanel = new GridLayoutWidget(0, null);
        
        int index = 0;
        
        this.databasePanel.addSimple(index++, new JLabel(strings[9]), this.columnCombo);
        this.refreshButton.addActionListener(this);
        this.databasePanel.addComponent(this.refreshButton, index++, 1);
        this.databasePanel.addComponent(new JLabel(""), index, 0, 5.0D, 5.0D);
        
        RefractionContext context = RefractionContext.getInstance();
        ArrayList<String> columns = context.getColumnNames(context.getActiveTable(), true);
        
        // Without a pending key the panel setup below is skipped.
        setup:
        {
          for (String column : columns)
          {
            this.columnCombo.addItem(column);
            if (pendingKey == null) {
                break setup;
            }
            
          }
          
          this.fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
          this.fixedElevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
          
          this.depthField = this.fixedDepthPanel.createSubTextField(strings[3], strings[6], null);
          this.minimumField = this.fixedDepthPanel.createSubTextField(strings[10], "", null);
          this.fixedDepthPanel.addStretch(10);
          this.elevationField = this.fixedElevationPanel.createSubTextField(strings[2], "", null);
          this.fixedElevationPanel.addStretch(10);
          createGapLabel(14);
          
          this.modeCombo = createSubComboBox(strings[4], this);
        }
        
        for (DelayTimeKind.DatumMode mode : DelayTimeKind.DatumMode.values())
        {
          this.modeCombo.addItem(mode.Description);
          if (pendingKey == null) {
              return;
          }
          
        }
        
        this.modeCombo.setSelectedIndex(0);
        
        this.cardPanel.add(this.fixedElevationPanel, DelayTimeKind.DatumMode.FixedElevation.Description);
        this.cardPanel.add(this.fixedDepthPanel, DelayTimeKind.DatumMode.FixedDepth.Description);
        this.cardPanel.add(this.databasePanel, DelayTimeKind.DatumMode.DatabaseColumn.Description);
        
        addComponent(this.cardPanel, 10);
        
        this.datumDepthField = createSubTextField(strings[1], strings[0], null);
        createGapLabel(14);
        
        
        this.cardLayout.show(this.cardPanel, (String) this.modeCombo.getSelectedItem());
    }
    catch (Exception ex)
    {
      
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void reset()
  {
    try
    {
      depthTable.setModel(new TableModelAdapter(model.depthTableData));
      
    }
    catch (Exception ex)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    String pendingKey = DelayTimeWizardPage.getPendingKey();
    
    try
    {
      if (e.getSource() == this.refreshButton)
      {
        this.columnCombo.removeAllItems();
        RefractionContext context = RefractionContext.getInstance();
        
        ArrayList<String> columns = context.getColumnNames(context.getActiveTable(), true);
        
        for (String column : columns)
        {
          this.columnCombo.addItem(column);
          if (pendingKey == null) {
              break;
          }
          
        }
      }
    }
    catch (Exception ex)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  protected void validateInput()
  {
    try
    {
      onLeave();
      
      RefractionUtil.clampValues(this.model.delayValues, -888.0D, 888.0D);
    }
    catch (Exception ex)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      this.cardLayout.show(this.cardPanel, (String) this.modeCombo.getSelectedItem());
    }
    catch (Exception ex)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public GenericObjectListener getListener()
  {
    return null;
  }
  
  @Override
  public boolean canLeave()
  {
    return true;
  }
  
  @Override
  public void onLeave()
  {
    try
    {
      int index = modeCombo.getSelectedIndex();
      model.datumMode = DelayTimeKind.DatumMode.values()[index];
      if (this.columnCombo.getSelectedItem() != null)
        model.datumColumn = this.columnCombo.getSelectedItem().toString();
      
      model.datumDepth = Tools_Widget.extractDouble(this.datumDepthField, 200.0D, 10.0D, 999999.0D);
      model.fixedDepth = Tools_Widget.extractDouble(this.depthField, 200.0D, -999999.0D, 999999.0D);
      model.minimumValue = Tools_Widget.extractDouble(this.minimumField, 0.0D, 0.0D, 999999.0D);
      model.fixedElevation = Tools_Widget.extractDouble(this.elevationField, 0.0D, -999999.0D, 999999.0D);
      
    }
    catch (Exception ex)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  
  @Override
  public void onEnter()
  {
    try
    {
      depthTable.setModel(new TableModelAdapter(model.depthTableData));
      elevationTable.setModel(new TableModelAdapter(model.elevationTableData));
      
      ArrayList<String> headerString = RefractionUtil.splitToList(strings[12]);
      Collections.sort(headerString);
    }
    catch (Exception ex)
    {
      com.SoldeBex.Shared.ExceptionMonitor.add(ex);
    }
  }
  
  private static final String[] strings;

  // Decodes the obfuscated string table in two parts.
  static
  {
    String[] decoded = new String[14];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char partLength = '\u0004';
    int offset = -1;
    int key = 98;
    boolean secondPart = false;
    while (dataLength > 0)
    {
      offset++;
      char[] chars = data.substring(offset, offset + partLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
        case 0:
          mask = 101;
          break;
        case 1:
          mask = 11;
          break;
        case 2:
          mask = 85;
          break;
        case 3:
          mask = 41;
          break;
        case 4:
          mask = 69;
          break;
        case 5:
          mask = 20;
          break;
        default:
          mask = 69;
          break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((offset += partLength) < dataLength)
      {
        partLength = data.charAt(offset);
        continue;
      }
      if (secondPart)
      {
        break;
      }
      data = "";
      dataLength = data.length();
      partLength = '\b';
      offset = -1;
      key = 6;
      secondPart = true;
    }
    strings = decoded;
  }
}
