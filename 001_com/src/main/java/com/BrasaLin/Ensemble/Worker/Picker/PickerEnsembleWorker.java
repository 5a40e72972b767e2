package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicking;
import com.BrasaLin.Refraction.PhaseType;
import com.BrasaLin.Refraction.PickingModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.ModelSelectorCombo;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
*****************************************************************************************
*  Ensemble worker that adds a pick column to each ensemble, with optional
*  filtering and range picks.
*****************************************************************************************
*/
public class PickerEnsembleWorker extends EnsembleWorker_Base 
                           implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
  protected String pickName = "";

	protected boolean paradigmChecked;
	protected boolean pickAdded;
	protected boolean sessionStored;

  
  
/** Last ensemble processed. */
  protected Ensemble ensemble = null;
  
  protected float [] pickedValues = null;

  protected LinearLayoutWidget widgetPanel;
  protected JTextField valueField;
  protected JTextField columnField;
  protected ModelSelectorCombo picker;
  protected JCheckBox indexCheck;
  protected JComboBox<String> indexCombo;
  protected JCheckBox rangeCheck;
  protected JTextField rangeField;
  protected JButton actionButton;  
  protected JCheckBox flagCheck;  
  
  protected JCheckBox filterCheck;
  protected JTextField minField;
  protected JTextField maxField;
  
  protected String typeKey = strings[9];

  private static final String[] strings;

  // Decodes the string table
  static
  {
    String[] decoded = new String[52];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char chunkLength = '\u0004';
    int pos = -1;
    int seed = 82;
    boolean secondBlock = false;
    while(dataLength > 0)
    {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      for(int k = 0; k < chars.length; k++)
      {
        int mask;
        switch(k % 7)
        {
          case 0:  mask = 92; break;
          case 1:  mask = 19; break;
          case 2:  mask = 23; break;
          case 3:  mask = 43; break;
          case 4:  mask = 26; break;
          case 5:  mask = 92; break;
          default: mask = 72; break;
        }
        chars[k] = (char) (chars[k] ^ (seed ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if(pos < dataLength)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      if(secondBlock) break;
      data = "";
      dataLength = data.length();
      chunkLength = '\u000e';
      pos = -1;
      seed = 114;
      secondBlock = true;
    }
    strings = decoded;
  }

  
  /** Constructor */
  public PickerEnsembleWorker() 
  {
    try
    {
      paradigmChecked = true;
      title = strings[37];
      description = strings[36];
      category = strings[1];
      sessionStored = true;
    } 
    catch(Exception e) { ExceptionMonitor.add(e); }
  }
  
  @Override
  /** Returns the unique identifier of this worker. */
  public String uniqueID() { return strings[39]; }
  
  @Override
  /** Overrides standard method to handle params changed on widget. */
  public void handleParameterWidgetChanged(Object source)
  {
    try { saveWidgetValues(true); } catch(Exception e) { ExceptionMonitor.add(e); }
  }
  
  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if(widgetPanel == null) return;
      saveWidgetValues(false);
    }
    catch(Exception e) { ExceptionMonitor.add(e); }
  }
    
  @Override 
  public boolean hasEditorWidget() { return true; }
      
  @Override
  public JComponent editorWidget() throws Exception
  { 
    String   activePickModel = PeakPickerWorker.getPendingTitle();
    try
    {    
      if(widgetPanel == null)
      {      
        RefractionContext ctx = RefractionContext.current();
        boolean contextIsLive = ctx.isReady();
        
        widgetPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
        JLabel pickLabel = new JLabel(strings[16]);
        pickLabel.setBorder(BorderFactory.createRaisedBevelBorder());
        
        // Load any existing info from PECOS parameters
        double savePickValue = parameters.double_get(strings[26], 0.0);
        
        columnField = new JTextField(strings[18]);
        columnField.addActionListener(this);
        columnField.setEnabled(false);

        valueField = new JTextField(Double.toString(savePickValue));
        valueField.addActionListener(this);

        picker = new ModelSelectorCombo();
        picker.getListeners().addListener(this);
        
        indexCheck = new JCheckBox(strings[21]);
        indexCheck.addActionListener(this);
        
        // Draw the choice of pick index types
        indexCombo = new JComboBox<>();
        indexCombo.addItem(strings[43]);
        
        for(int i=1; i<10; i++)
        {
          try
          { 
            indexCombo.addItem(String.format(strings[5], i));
            
            if(activePickModel != null) 
              break; 
          }
          catch(Exception e) { throw e; }
        }
        
        // The saved index is only restored when no pending pick title exists
        if(activePickModel == null)
        {
          int indexValue = parameters.int_get(strings[12], 0);
               indexValue = Math.max(indexValue, 0);
               indexValue = Math.min(indexValue, 6);
          indexCombo.setSelectedIndex(indexValue);
          indexCombo.addItemListener(this);       
        }
        
        boolean indexActive = parameters.bool_get(strings[29], false);
        indexCheck.setSelected(indexActive);

        // Draw the Range of pick index types
        rangeCheck = new JCheckBox(strings[34]);
        rangeCheck.addActionListener(this);       
        
        boolean rangeActive = parameters.bool_get(strings[41], false);
        rangeCheck.setSelected(rangeActive);        

        rangeField = new JTextField();
        rangeField.addActionListener(this);
        rangeField.setText(strings[47]);
        if(parameters.double_exists(strings[23]))
        {
          double pickRange = parameters.double_get(strings[23], 100.0);
          rangeField.setText(Double.toString(pickRange));
        }
        
        GridLayoutWidget columnGrid = widgetPanel.createGridLayoutWidget(3, 0);
        
        int row=0;
        columnGrid.addSimple(row++, new JLabel(strings[13]), columnField);
        columnGrid.addSimple(row++, new JLabel(strings[17]), picker);
        columnGrid.addSimple(row++, new JLabel(strings[25]), valueField);
        
        boolean flagActive = parameters.bool_get(strings[0], true);
        flagCheck = new JCheckBox(strings[49]);
        widgetPanel.addComponent(flagCheck, 0);
        flagCheck.setSelected(flagActive);
        flagCheck.addActionListener(this);   
      
        widgetPanel.addHorzPair(indexCheck, 0, indexCombo, 10);
        indexCombo.setEnabled(indexCheck.isSelected());
        
        widgetPanel.addHorzPair(rangeCheck, 0, rangeField, 10);        
        rangeField.setEditable(rangeCheck.isSelected());
        rangeField.setEnabled(rangeCheck.isSelected());


        widgetPanel.createGapLabel(20);
        GridLayoutWidget filterGrid = widgetPanel.createGridLayoutWidget(0, strings[30], 0);
        
        row=0;
        filterCheck = new JCheckBox(strings[51]);
        filterCheck.setSelected(parameters.bool_get(strings[15], false));
        filterGrid.addComponent(filterCheck, row, 1, 1.0, 10.0);
        row++;
        
        minField = new JTextField(parameters.string_get(strings[48], ""));
        maxField = new JTextField(parameters.string_get(strings[19], strings[6]));
        filterGrid.addSimple(row++, new JLabel(strings[3]), minField);
        filterGrid.addSimple(row++, new JLabel(strings[35]), maxField);

        String title = "";        
        if(contextIsLive)
        {  
          title = strings[20];
          if( activePickModel != null )
            title = strings[44];
        }
        else 
          title = strings[44];
          
        actionButton = widgetPanel.createButton(title, this, 0);
        
        widgetPanel.addStretch(10);
        Tools_FontChanger.changeSizeOfFont(widgetPanel, -2, null, true);
      }
    }
    catch (Exception e)       { ExceptionMonitor.add(e); throw e; } 
    
    return widgetPanel;
  }
  
  @Override
  /** Handles watching changes sent by picker */
  public void handleGenericObjectListener( Object source, Object action )
  {
    try
    {
      if(source != picker) return;
      
      if( PickingModel.getInstance().active  )
        broadcast(this, strings[8]);
      
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }   
  
  public void markDirty()
  {
    try { parameters.bool_put(strings[11], true); }
    catch(Exception e) { ExceptionMonitor.add(e); }      
  }
    
  /**
   * Extracts the values the user has input into the widget and saves them in the
   * params block. If the widget hasn't been created yet, this method does nothing.
   * @param fireParamsChanged whether to broadcast a change notification after saving the params.
   */
  protected void saveWidgetValues(boolean fireParamsChanged)
  {
    try
    {    
      if(widgetPanel == null) return;
           
      double pickValue = Tools_Widget.extractDouble(valueField, 0.0, -200000.0, 200000.0);
      
      // Save to the parameter block
      parameters.double_put(strings[2], pickValue);
      
      parameters.string_put(strings[14], columnField.getText());
      
      parameters.bool_put(strings[38], flagCheck.isSelected());
      
      // Indexing info
      parameters.bool_put(strings[32], indexCheck.isSelected());
      parameters.int_put( strings[33], indexCombo.getSelectedIndex());
      indexCombo.setEnabled(indexCheck.isSelected());
      
      double rangeValue = Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0);
      
      try
      {
        parameters.bool_put(strings[7], rangeCheck.isSelected());
        parameters.double_put( strings[31], rangeValue);
        rangeField.setEditable(rangeCheck.isSelected());
        rangeField.setEnabled(rangeCheck.isSelected());
 
        // Filtering
        parameters.bool_put(strings[24], filterCheck.isSelected());
        
        parameters.double_put(strings[45], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1000000.0));
        parameters.double_put(strings[50], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1000000.0));
        
        if(fireParamsChanged) broadcast(this, strings[22]);
      }
      catch(Exception e) { throw e; }
    }
    catch (Exception e)       { ExceptionMonitor.add(e); }
  }
  
//===================================  Listener Methods ======================================= 
  @Override
  /** Returns the column name. */
  public String getColumnName() 
  { 
    try { return strings[18]; }
    catch(Exception e) { ExceptionMonitor.add(e); return ""; }
  }
  
  @Override
  /** Saves the widget values when a combo selection changes */
  public void itemStateChanged(ItemEvent e) 
  {
    try { saveWidgetValues(true); }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
  
  @Override
  /** Handles widget button being pressed */
  public void actionPerformed( ActionEvent e )
  {
    try
    {
      if( actionButton == e.getSource() )
        broadcast( this, strings[46] );
      else 
        saveWidgetValues( true );
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }  
  }
    
//===================================  Processing Methods ======================================= 

  @Override
  /**
  *  Adds the pick (and optional range) columns to the ensemble.
  */
  protected void work(Ensemble src) throws Exception
  {

    PeakPickerWorker.getPendingTitle();
    
    try
    {    
  
      // Scan for any filters to apply
      boolean filterActive = false;
      double  filterLower  = 0.0;
      double  filterUpper  = 100000.0;
          
      if( RefractionContext.current().isEnabled() )
      {
        filterActive = parameters.bool_get(strings[15], false);
        filterLower  = parameters.double_get(strings[48], 0.0);
        filterUpper  = parameters.double_get(strings[19], 0.0);
                    
        try
        {
          if(filterActive) src.filter(strings[28], strings[40], filterLower, filterUpper);
        }
        catch(Exception e) { throw e; }
        
      }
  
      RefractionContext ctx = RefractionContext.current();
      boolean contextIsLive = ctx.isReady();
      ensemble = src;
                                 
      double                  value = parameters.double_get(strings[26], 0.0);
      String                  title = strings[4];
      
      // Get info about index to use for pick              
      parameters.bool_get(strings[42], false);
      boolean  indexEnable = parameters.bool_get(strings[29], false);
      int      indexVal    = parameters.int_get( strings[12], 0);
      boolean  flagActive  = parameters.bool_get(strings[0], true);
  
      
      PickingModel model     = PickingModel.getInstance();
      PhaseType    phaseType = model.getPhaseType();
      
      EnsemblePicking.addPick( src, title, phaseType, (float)value, indexEnable, indexVal, flagActive);
          
      // Call on the range function
      boolean rangeActive = parameters.bool_get(strings[41], false);
      if( rangeActive )
      {
        double range = parameters.double_get( strings[23], 100.0 );
        EnsemblePicking.addRange(src, title, (float)value, (float)range);
      }
      
      // Loads pick columns onto display
      try 
      {
        // Enable the pick column in the current ensemble
        src.pickPlotData().addRequiredPick(title);
        
        // Show the pick on the graph when no refraction context is ready
        if(!contextIsLive)
          src.pickPlotData().add( title, Color.red, 9, Java2D_PointSymbol.FilledOval);
      }
      catch(Exception e) { throw e; }
      
      pickAdded  = true;    
      pickName   = title; 	      
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      success    = false;
      errorMessage = ex.getMessage();
    }      
        
    try
    {
      // Clear the pending title while refraction picks are pending
      if( RefractionContext.pendingCount() != 0 )
        PeakPickerWorker.setPendingTitle("");
    }
    catch(Exception e) { throw e; }    
  }

//===================================  Output Method ======================================= 
  public int       outputCount() { return 1; }   // has one Ensemble outputs
  
  public boolean outputValid(int idx) throws Exception  
  { 
    try
    {
      if( idx != 0 ) return false;
    
      return ensemble != null;
    } 
    catch (Exception e) { throw e; }
  } 
  
  public String   outputName(int idx) throws Exception  
  { 
    try
    {
      if( idx==0 ) return strings[27];
    }
    catch (Exception e) { throw e; } 

      return strings[10];
  }
  
  @Override
  public Ensemble output(int idx) throws Exception 
  {
    try
    {
      if(idx == 0) return ensemble;
      return null;
    }
    catch (Exception e) { throw e; }  
  }
  
  public void    reloadEditorWidgetFromParams() { } 
}
