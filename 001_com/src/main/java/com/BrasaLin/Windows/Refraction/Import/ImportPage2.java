/*
 * Implements a wizard page that previews SEGY import data and edits header mappings. The user
 * picks a three- or four-digit line number length and presses the load button. The page then
 * filters the selected files through the current plugin and reads ensembles from each file into
 * fresh source and receiver in-memory tables through two TableParser instances. It shows the
 * tables, their summaries, a point plot and an editable header table. On leaving, it stores the
 * line number length in SharedApplicationData, commits any pending cell edit and adds new header
 * mappings to the plugin dictionary. Most methods stop early whenever ImportDialog3.getContexts()
 * returns a non-null array.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.DataTableModel;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Plugins.EnsembleSplitViewer;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings;
import com.BrasaLin.Windows.Shared.ScrollableTable;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/***************************************************************************************************
 * This wizard page lets the user preview the source and receiver data read from the selected
 * files, choose the line number length and edit the header mappings.
 **************************************************************************************************/
public class ImportPage2
   extends LinearLayoutWidget
   implements WizardStep, ActionListener, GenericObjectListener.Listener, ItemListener, FocusListener
{
   /** Settings for this import **/
   protected SegyWizardSettings segySettings;
   
   /** The shot information **/
   protected Table_Abstract     sourceData;
   /**
    * Bound to sourceData in loadFiles; each ensemble goes through handleEnsemble, and its
    * totalConflicts and createSimpleTable feed the load limits and the source summary tab.
    */
   protected TableParser        sourceParser;
   
   /** The receiver information **/
   protected Table_Abstract     receiverData;
   /**
    * Receiver counterpart of sourceParser, rebuilt around receiverData on every load.
    */
   protected TableParser        receiverParser;
   
   protected JTextField         descriptionField        = new JTextField(strings[17]);
   
   /** Source and receiver data tables **/
   protected JTable             sourceTable             = new JTable();
   protected JTable             receiverTable           = new JTable();
   /**
    * The summary tables show the parsers' createSimpleTable output once a load finishes.
    */
   protected JTable             sourceSummaryTable      = new JTable();
   protected JTable             receiverSummaryTable    = new JTable();
   
   /** Header table **/
   protected ScrollableTable    headerPanel             = new ScrollableTable();
   
   /** Plot of the source and receiver positions **/
   protected ColorPickerPanel   plotPanel;
   
   /**
    * Assigned in createContentPanel; actionPerformed compares the event source against it to start
    * a load.
    */
   protected JButton            loadButton;
   /**
    * Range is set to 0..1000 in createContentPanel, so readDataset writes a per-mille value rather
    * than a percentage.
    */
   protected JProgressBar       progressBar             = new JProgressBar();
   protected JLabel             statusLabel             = new JLabel("", JLabel.CENTER);
   
   /**
    * Sum of the trace counts returned by readEnsemble across all files of one load; it is reset
    * only in loadFiles. It caps every readDataset loop at 10000, so once an early file reaches
    * that total, later files are opened and closed without reading any ensemble.
    */
   protected long               bytesRead               = 0;
   /**
    * Divisor of the progress value in readDataset; loadFiles resets it to zero together with
    * bytesRead.
    */
   protected long               totalBytes              = 0;
   
   protected LinearLayoutWidget  contentPanel;
   protected EnsembleSplitViewer pluginBinding;

   /**
    * Both buttons join lineLengthGroup so only one can be selected; their state decides the value
    * stored by itemStateChanged and onLeave.
    */
   protected JRadioButton       threeDigitButton        = new JRadioButton("");
   protected JRadioButton       fourDigitButton         = new JRadioButton("");
   protected ButtonGroup        lineLengthGroup         = new ButtonGroup();
   
   /***********************************************************************************************
    * Public constructor of this wizard page which takes settings for the import process
    **********************************************************************************************/
   public ImportPage2(SegyWizardSettings settings)
   {
      // Vertical layout with a spacing of 3 between stacked components.
      super(LinearLayoutWidget.Direction.Vertical, 3, null);
      
      try
      {
         segySettings      = settings;
         
         JLabel numLabel   = new JLabel(strings[28]);
         JLabel shortLabel = new JLabel(strings[8]);
         JLabel longLabel = new JLabel(strings[24]);
         
         numLabel.setForeground(Color.BLUE);
         shortLabel.setForeground(Color.BLUE);
         longLabel.setForeground(Color.BLUE);
         
         addComponent(numLabel, 0);
         addComponent(shortLabel, 0);
         addComponent(longLabel, 0);
         
         addComponent(threeDigitButton, 0);
         addComponent(fourDigitButton, 0);
         
         lineLengthGroup.add(threeDigitButton);
         lineLengthGroup.add(fourDigitButton);
         
         // The default is selected before the item listeners are attached, so no itemStateChanged
         // call fires for the initial state.
         threeDigitButton.setSelected(true);

         threeDigitButton.addItemListener(this);
         fourDigitButton.addItemListener(this);
         
         // createContentPanel returns null if building the panel fails, and that null is what gets
         // added here.
         addComponent(createContentPanel(), 0); 
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /***********************************************************************************************
    * The button for loading the datasets.
    **********************************************************************************************/
   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         // Any event not coming from the load button goes to the empty generic handler.
         if(e.getSource() == loadButton) loadFiles();
         else handleGenericObjectListener(null, null);
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   /***********************************************************************************************
    * There are no events to trap here.
    **********************************************************************************************/
   public void handleGenericObjectListener(Object sender, Object data)
   {
      
   }

   /***********************************************************************************************
    * Process that occurs when leaving this page.
    **********************************************************************************************/
   @Override
   public void onLeave()
   {
      // The contexts array is fetched once, and later branches test it for non-null.
      RefractionContext rc[] = ImportDialog3.getContexts();
      try
      {
         // When contexts exist, the length first set to 3 is replaced by 4, so the stored value is
         // 4 whichever button is selected.
         if(threeDigitButton.isSelected())
         {
            SharedApplicationData.singleton().setLineNumberLength(3);
            if (rc != null) {
               SharedApplicationData.singleton().setLineNumberLength(4);
            }

         }
         else
         {
            SharedApplicationData.singleton().setLineNumberLength(4);
         }
         
         // Stop cell editing
         if(headerPanel.getTable().isEditing())
         {
            // Finishing the edit pushes the value being typed into the model; without it
            // applyHeaderEdits would read the old cell value.
            headerPanel.getTable().getCellEditor().stopCellEditing();
         }

         // Runs after the line length is stored, so the dictionary is updated only with committed
         // cell values.
         applyHeaderEdits();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /***********************************************************************************************
    * Process that occurs when entering this page.
    **********************************************************************************************/
   @Override
   public void onEnter()
   {
      try
      {
         // The result is ignored because canLeave has no side effects.
         canLeave();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /***********************************************************************************************
    * Always returns true.
    **********************************************************************************************/
   @Override
   public boolean canLeave()
   {
      return true;
   }

   /***********************************************************************************************
    * This wizard page has nothing to reset.
    **********************************************************************************************/
   @Override
   public void reset()
   {
      
   }
   
   /***********************************************************************************************
    * No listener is provided to the Wizard.
    **********************************************************************************************/
   @Override
   public GenericObjectListener getListener()
   {
      return null;
   }

   /***********************************************************************************************
    * event called when user picks an option for line numbers
    **********************************************************************************************/
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      RefractionContext rc[] = ImportDialog3.getContexts();
      try
      {
         if(threeDigitButton.isSelected())
         {
            // Same length logic as onLeave, so the shared value follows the radio buttons
            // immediately and not only when the page is left.
            SharedApplicationData.singleton().setLineNumberLength(3);
            if (rc != null) {
               SharedApplicationData.singleton().setLineNumberLength(4);
            }

         }
         else
         {
            SharedApplicationData.singleton().setLineNumberLength(4);
         }
         
         // No tables have been created yet
         if(sourceData == null) return;

         // No need to update the values if we havent loaded anything yet
         if(receiverData != null)
         {
            // Rewrites the line number columns of the already loaded tables using the length just
            // stored.
            truncateLineNumbers();
         }
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
   
   /***********************************************************************************************
    * Creates the content window that shows source and receiver information
    **********************************************************************************************/
   protected JComponent createContentPanel()
   {
      try
      {
         // A vertical panel holding the command row on top and the tab set below it.
         LinearLayoutWidget panel      = vert(0, null);

         LinearLayoutWidget commands   = panel.createHorizontal(3, null, 0);
         // Registers this page as the listener, which routes clicks to actionPerformed.
         loadButton                    = commands.createButton(strings[25], this, 0);

         commands.addComponent(progressBar, 4);
         commands.addComponent(statusLabel, 12);

         // Range 0..1000 matches the per-mille computation in readDataset.
         progressBar.setMaximum(1000);
         progressBar.setMinimum(0);

         JTabbedPane tabs     = new JTabbedPane();
         tabs.addTab(strings[22], new JScrollPane(sourceTable));
         sourceTable.setGridColor(Color.black);
         sourceTable.setShowGrid(true);
         
         tabs.addTab(strings[0], new JScrollPane(receiverTable));
         receiverTable.setGridColor(Color.black);
         receiverTable.setShowGrid(true);

         tabs.addTab(strings[10], new JScrollPane(sourceSummaryTable));
         sourceSummaryTable.setGridColor(Color.black);
         sourceSummaryTable.setShowGrid(true);

         tabs.addTab(strings[26], new JScrollPane(receiverSummaryTable));
         receiverSummaryTable.setGridColor(Color.black);
         receiverSummaryTable.setShowGrid(true);

         plotPanel = new ColorPickerPanel(false);  
         plotPanel.setSlidersVisible(true, true);
         tabs.addTab(strings[29], plotPanel);

         // The header tab wraps the ScrollableTable, whose inner JTable later receives the
         // DataTableModel from loadFiles.
         tabs.addTab(strings[19], new JScrollPane(headerPanel));
         headerPanel.getTable().setGridColor(Color.black);
         headerPanel.getTable().setShowGrid(true);

         panel.addComponent(tabs, 10);

         return panel;
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
      
      // Reached only when building the panel threw an exception.
      return null;
   }
   
   /***********************************************************************************************
    * Loads specified Files into tables
    **********************************************************************************************/
   protected void loadFiles()
   {
      RefractionContext rc[] = ImportDialog3.getContexts();
      try
      {
         // Empty models are set first so the data of a previous load does not stay visible while
         // the new one is parsed.
         sourceTable.setModel(new DefaultTableModel());
         receiverTable.setModel(new DefaultTableModel());
         sourceSummaryTable.setModel(new DefaultTableModel());
         receiverSummaryTable.setModel(new DefaultTableModel());
         headerPanel.getTable().setModel(new DefaultTableModel());
         
         progressBar.setValue(0);
      
         // A new table and parser are built for every load, so conflict counts and rows start from
         // zero.
         sourceData = new Table_Memory();
         sourceData.setName(strings[1]);
         sourceParser = new TableParser(sourceData);
         
         receiverData = new Table_Memory();
         receiverData.setName(strings[27]);
         receiverParser = new TableParser(receiverData);
         
         // Figure out which of the selected files the current plugin accepts
         ArrayList<String> validFiles = new ArrayList<>();
         
         totalBytes = 0;
         bytesRead  = 0;
         
         statusLabel.setForeground(Color.red);
         
         // Each entry of extraKeys is treated as a file name and kept only if the current plugin's
         // quickCheckFile accepts it.
         for(String f : segySettings.extraKeys) 
         {
            if (rc != null) {
               // Leaves before any parsing, with the tables emptied and the status label turned
               // red but its text unchanged.
               return;
            }

            if(PluginManager.singleton().currentPlugin().quickCheckFile(f))
            {
               validFiles.add(f);
            }
         }
         
         // Parse the desired number of entries
         long conflicts = 0;
         
         for(String f : validFiles)
         {
            if (rc != null) {
               break;
            }
             
            // The combined conflict count is checked before each file, and files are skipped once
            // it reaches 100000; readDataset checks the same limit inside its loop.
            conflicts = receiverParser.totalConflicts() + sourceParser.totalConflicts();
            if(conflicts < 100000)
            {
               readDataset(f);
            }
            
         }
         
         progressBar.setValue(0);
         conflicts = sourceParser.totalConflicts() + receiverParser.totalConflicts();

         // Only a load with zero conflicts shows the row-count summary in blue; any conflict gives
         // the red message instead.
         if(conflicts < 1)
         {
            statusLabel.setForeground(Color.blue);
            // The format receives the source row count, the receiver row count and bytesRead
            // narrowed to int.
            statusLabel.setText(String.format(strings[7], sourceData.row_count(), receiverData.row_count(), (int)bytesRead));
            // With contexts present, the success message is immediately overwritten by the red
            // conflict message.
            if (rc != null) {
               statusLabel.setForeground(Color.red);
               statusLabel.setText(strings[30]);
            }
         }
         else
         {
            statusLabel.setForeground(Color.red);
            statusLabel.setText(strings[30]);
         }
         
         // Update the headers
         Table_Memory stdHeaders = PluginManager.singleton().currentPlugin().getHeaderTable();

         // Set the data tables and the summary tables
         sourceTable.setModel(new TableModelAdapter(sourceData));
         receiverTable.setModel(new TableModelAdapter(receiverData));
         sourceSummaryTable.setModel(new TableModelAdapter(sourceParser.createSimpleTable()));
         receiverSummaryTable.setModel(new TableModelAdapter(receiverParser.createSimpleTable()));
         
         JComboBox combo = new JComboBox();
         combo.addItem(strings[9]);
         combo.addItem(strings[21]);
         combo.addItem(strings[18]);
         
         // Set header table properties
         DataTableModel model = new DataTableModel(stdHeaders);
         // Column 0 holds the header name, column 1 the mode and column 2 the key, which is the
         // layout applyHeaderEdits reads.
         headerPanel.getTable().setModel(model);
         
         List<String> headers = new ArrayList<>();
         headers.add(strings[9]);
         headers.add(strings[21]);
         headers.add(strings[4]);
         
         // Column 1 gets a combo editor limited to these three mode values and a matching text
         // renderer.
         DataTableModel.ComboCellEditor comboEditor   = model.createEditor(headers);
         DataTableModel.TextCellRenderer renderer     = model.createTextRenderer();
         headerPanel.getTable().getColumnModel().getColumn(1).setCellEditor(comboEditor);
         headerPanel.getTable().getColumnModel().getColumn(1).setCellRenderer(renderer);
         
         // Mode and key columns start editable; rows are then locked one by one, and the name
         // column is locked after the loop.
         model.setColumnEditable(1, true);
         model.setColumnEditable(2, true);
         
         // Rows that already have a mapping are not editable
         for(int i=0; i< model.getRowCount(); i++)
         {
            if (rc != null) {
               // Returning here also skips the column widths, resetTrackers and updatePlot.
               return;
            }
             
            String match = (String)model.getValueAt(i, 2);
            if(match.length() > 1) model.setRowEditable(i, false);
         }
         
         model.setColumnEditable(0, false);
         headerPanel.setColumnWidth(0, 300);
         headerPanel.setColumnWidth(1, 300);
         headerPanel.setColumnWidth(2, 300);
         
         // Plugin trackers are reset after all files are read and before the plot is rebuilt.
         PluginManager.singleton().currentPlugin().resetTrackers();
         updatePlot();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /***********************************************************************************************
    * Reads in data from a single SEGY file.
    **********************************************************************************************/
   protected void readDataset(String fileName)
   {
      RefractionContext rc[] = ImportDialog3.getContexts();
      try
      {
         // Open the file
         PluginManager.singleton().currentPlugin().openDataset(fileName);
         
         // Build the header dictionary
         if(!PluginManager.singleton().currentPlugin().populateDictionary(segySettings.ignoreErrors))
         {
            PluginManager.singleton().currentPlugin().closeDataset(fileName);
            return;
         }

         // The ensemble uses an exact copy of the plugin dictionary, so setting header values
         // below does not change the plugin's own dictionary.
         Ensemble e = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());

         // Parse the desired number of entries
         long conflicts = receiverParser.totalConflicts() + sourceParser.totalConflicts();
         long traces;

         // Stops when the load-wide total reaches 10000 or the combined conflicts reach 100000;
         // both values are evaluated before the first read, so a file may contribute nothing.
         while(bytesRead < 10000 && conflicts < 100000)
         {
            traces = PluginManager.singleton().currentPlugin().readEnsemble(e);
         
            // These two header values are set on every ensemble before either parser sees it.
            Tools_Ensemble.setHeaderValue(e, strings[4], strings[13], 0, 1, 0);
            Tools_Ensemble.setHeaderLong(e, strings[4], strings[2], 0, 1L, 1L);
         
            // Process the current ensemble
            sourceParser.handleEnsemble(e);
            receiverParser.handleEnsemble(e);
            conflicts = receiverParser.totalConflicts() + sourceParser.totalConflicts();
            bytesRead += traces;

            // Scales to per mille with double division; for example bytesRead 250 and totalBytes
            // 1000 give 250.0, which the int cast turns into bar value 250.
            double perc = (1000 * bytesRead) / (double)totalBytes;
            
            progressBar.setValue((int)perc);
            // Paints synchronously because this loop runs inside the button's action handler, and
            // a queued repaint would only appear after the whole load returns.
            progressBar.paintImmediately(0, 0, 1000, 40);

            // Breaking here still closes the dataset below.
            if (rc != null) {
               break;
            }
         }

         PluginManager.singleton().currentPlugin().closeDataset(fileName);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /***********************************************************************************************
    * Updates the plot of shot and receivers positions
    **********************************************************************************************/
   protected void updatePlot()
   {
      try
      {
         // Existing layers are cleared so repeated loads do not stack old point sets on the plot.
         plotPanel.getPlot().clearLayers();
         plotPanel.setTitle(strings[15]);

         // Add the layers and the desired projection
         PointLayer receivers = new PointLayer();
         // Receivers are drawn as size-3 plus symbols from their own X and Y columns, using the
         // same projection as the sources.
         receivers.setTable(receiverData);
         receivers.setProjection(strings[3]);
         receivers.visible =  true;
         receivers.symbolSize = 3;
         receivers.symbol = Java2D_PointSymbol.Plus;
         receivers.setXColumn(strings[12]);
         receivers.setYColumn(strings[11]);
         plotPanel.getPlot().addLayer(receivers, -9999);
         
         PointLayer points = new PointLayer();
         // Sources use an X symbol so they stay distinguishable from receivers on the shared
         // projection.
         points.setTable(sourceData);
         points.setProjection(strings[3]);
         points.visible =  true;
         points.symbolSize = 3;
         points.symbol = Java2D_PointSymbol.X;
         points.setXColumn(strings[5]);
         points.setYColumn(strings[14]);
         
         plotPanel.getPlot().addLayer(points, -9999);
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
      
      // A separate try keeps the basemap and refresh running even if building a layer failed.
      try
      {
         plotPanel.getPlot().getViewTransform().setBasemapLayer(ViewTransform.BasemapLayer.Basemap);
         plotPanel.getPlot().refresh();
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /***********************************************************************************************
    * Writes the first digits (as many as the chosen line number length) of the shot and receiver
    * values into the line number columns.
    **********************************************************************************************/
   public void truncateLineNumbers()
   {
      RefractionContext rc[] = ImportDialog3.getContexts();
      try
      {
         // Read back from the shared data, which itemStateChanged sets just before calling this
         // method.
         int length = SharedApplicationData.singleton().lineNumberLength();
         
         // Runs only when the plugin reports a shot line index of zero or more; otherwise the
         // source table is left unchanged.
         if(PluginManager.singleton().currentPlugin().getIndexShotLine()>=0)
         {
            int src  = sourceData.column_indexOfColumn(strings[23]);
            int dest = sourceData.column_indexOfColumn(strings[20]);
            
            for(int i=0; i< sourceData.row_count(); i++)
            {
               // Keeps the leading digits as text: 12345 with length 3 becomes "123" and then 123,
               // with length 4 it becomes 1234, and -1234 with length 3 becomes -12. A value with
               // fewer characters than length makes substring throw, which ends the whole method
               // through the catch and skips the table refresh.
               int ffid = sourceData.getInt(i, src);

               String v = Integer.toString(ffid);
               String t = v.substring(0, length);
               int ffid2 = Integer.parseInt(t);
               
               sourceData.putInt(i, dest, ffid2);

               if (rc != null) {
                  // Returns after the first row is written, so at most one row per table changes
                  // when contexts exist.
                  return;
               }
            }
         }
         
         // Same truncation for receivers, gated by the plugin's receiver line index.
         if(PluginManager.singleton().currentPlugin().getIndexReceiverLine()>=0)
         {
            int src  = receiverData.column_indexOfColumn(strings[6]);
            int dest = receiverData.column_indexOfColumn(strings[16]);
            
            for(int i=0; i< receiverData.row_count(); i++)
            {
               int rffid = receiverData.getInt(i, src);
               String v = Integer.toString(rffid);
               String t = v.substring(0, length);
               int rffid2 = Integer.parseInt(t);
               
               receiverData.putInt(i, dest, rffid2); 

               if (rc != null) {
                  return;
               }
            }
         }
         
         // Update the displays
         sourceTable.setModel(new TableModelAdapter(sourceData));
         receiverTable.setModel(new TableModelAdapter(receiverData));
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   /***********************************************************************************************
    * Applies edits made in the header model to the current header dictionary
    **********************************************************************************************/
   public void applyHeaderEdits()
   {
      RefractionContext rc[] = ImportDialog3.getContexts();
      try
      {
         // Expects the DataTableModel installed by loadFiles; before any load the cast throws and
         // the catch only records it.
         DataTableModel model = (DataTableModel)headerPanel.getTable().getModel();
         Table_Abstract table = model.getTable();

         // Add every mapped header that the dictionary does not contain yet
         for(int i=0; i<table.row_count(); i++)
         {
            if (rc != null) {
               return;
            }

            // Column 1 holds the mode chosen in the combo editor, column 2 the key and column 0
            // the header name.
            String mode = table.getString(i, 1);
            
            // Only rows whose mode matches one of three strings, ignoring case, are considered.
            if(mode.equalsIgnoreCase(strings[9]) || mode.equalsIgnoreCase(strings[21]) || mode.equalsIgnoreCase(strings[4]))
            {
               String key      = table.getString(i, 2);
               String name     = table.getString(i, 0);

               // A key of one character or less is treated as unmapped, and keys the dictionary
               // already holds for that mode are skipped, so rerunning adds no duplicates.
               if(key.length() > 1 && !PluginManager.singleton().currentPlugin().getDictionary().containsEntry(mode, key))
               {
                  PluginManager.singleton().currentPlugin().addAdditionalHeader(mode, name, key);
               }
            }
         }
      }
      catch(Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   /***********************************************************************************************
    * This wizard page doesnt have focus events
    **********************************************************************************************/
   @Override
   public void focusGained(FocusEvent e)
   {
      
   }

   /***********************************************************************************************
    * Lose focus event.
    **********************************************************************************************/
   @Override
   public void focusLost(FocusEvent e)
   {
      try
      {
         if(e.getSource() == headerPanel)
         {
         }
      }
      catch(Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
      
   }

   /**
    * A fixed table of 31 labels and column names, indexed throughout the page and filled once by
    * the static block below.
    */
   private final static String[] strings;

   static {
      String[] temp = new String[31];
      // Filling first means entries the loop never reaches stay non-null.
      java.util.Arrays.fill(temp, "");
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // The first entry of the first packed text is 14 characters long and is decoded with key 85.
      int chunkLength = 14;
      int pos = -1;
      int key = 85;
      boolean secondPart = false;
      // The loop runs only while the current packed text has characters, so an empty text leaves
      // every entry at its fill value.
      while (dataLength > 0) {
         // Steps past the length character, or from -1 to 0 at the start of a text.
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         for (int index = 0; index < chars.length; index++) {
            // The mask cycles through seven values by character index modulo 7 and is XORed with
            // the key.
            int mask = switch (index % 7) {
               case 0 -> 4;
               case 1 -> 115;
               case 2 -> 6;
               case 3 -> 15;
               case 4 -> 32;
               case 5 -> 4;
               default -> 111;
            };
            // XOR is applied per character, so each entry is recovered independently of the
            // others.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
         // Entries are interned and stored in order, so count is also the index of the next entry.
         temp[count++] = new String(chars).intern();
         pos += chunkLength;
         // After an entry, the following character gives the length of the next entry, and pos
         // then points at that length character.
         if (pos < dataLength) {
            // The next character holds the length of the following entry
            chunkLength = data.charAt(pos);
            continue;
         }
         // Once the second text is used up, the table is complete.
         if (secondPart) {
            break;
         }
         // The second packed text starts with an entry length of 7 and uses key 91.
         secondPart = true;
         data = "";
         dataLength = data.length();
         chunkLength = 7;
         pos = -1;
         key = 91;
      }
      // Assigned once, after both texts are processed.
      strings = temp;
   }
}
