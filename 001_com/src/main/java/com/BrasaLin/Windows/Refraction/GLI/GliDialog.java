/*
 * A modal Swing dialog for picking refraction positions on a map, inspecting the gather at that
 * point and shaping a curve over it. It wires three panes together: a tab bar holding the
 * controls, the sequence editor and the display options; a trace display of the processed gather;
 * and a basemap plot of the selected curve. A click on the main plot reaches generateModel through
 * handleGenericObjectListener. generateModel fills the raw ensemble from bins or sparse CMP
 * gathers, places the shared refraction layer at the picked point and reprocesses the gather.
 * Drawing on the traces redraws the basemap, and once a polyline completes its path is written
 * into the selected curve; the shared state lives in the RefractionContext singleton.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridGeometry;
import com.BrasaLin.Refraction.GLI.GliCurve;
import com.BrasaLin.Refraction.GLI.GliLayer;
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayOptions;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplayPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PointSetPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleLineHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolylineHandler;
import com.BrasaLin.Windows.Java2D.ValueWidget;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Shared.IconTabBar;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Receives button and field actions through ActionListener. Events from the click, key and
 * polyline handlers, the value widgets and the sequence worker all arrive through the single
 * GenericObjectListener callback, which tells them apart by comparing the source reference.
 */
public class GliDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener {
  
  public boolean loaded = false;
  protected ColorPickerPanel colorPanel;
  protected RadioGroupWidget radioGroup;
  /**
   * Used as an event source identity and filled with model names by refreshModelList; events
   * coming from it are ignored in handleGenericObjectListener.
   */
  protected ComboStringListWrapper stringList = new ComboStringListWrapper();
  protected JLabel titleLabel = new JLabel(strings[42]);
  protected JLabel statusLabel = new JLabel("");
  protected JLabel labelOne = new JLabel("", SwingConstants.RIGHT);
  protected JLabel labelTwo = new JLabel("", SwingConstants.RIGHT);
  protected JLabel labelThree = new JLabel("", SwingConstants.RIGHT);
  protected JLabel labelFour = new JLabel("", SwingConstants.RIGHT);
  protected JLabel labelFive = new JLabel("", SwingConstants.RIGHT);
  protected JTextField nameField = new JTextField("");
  protected JTextField rangeField = new JTextField(strings[10]);
  protected JTextField offsetField = new JTextField(strings[18]);
  protected JTextField fileNameField = new JTextField("");
  protected JTextField sizeField = new JTextField(strings[48]);
  protected JButton saveButton;
  protected JButton cancelButton;
  protected JButton generateButton;
  protected JCheckBox enableCheck;
  protected JComboBox<String> modelCombo = new JComboBox<>();
  protected AngleLineHandler angleHandler = new AngleLineHandler();
  protected PolylineHandler polylineHandler = new PolylineHandler();
  protected ClickHandler clickHandler;
  protected KeyEventHandler keyHandler;
  protected ValueWidget offsetWidget;
  protected ValueWidget basemapXWidget;
  protected ValueWidget basemapYWidget;
  protected SliderWidget velocityWidget;
  protected EnsembleDisplayPanel ensembleDisplay;
  protected EnsembleDisplayOptions ensembleOptions;
  protected SequenceEditorWidget sequenceEditor;
  protected EnsembleWorker_Sequence sequenceWorker;
  protected ColorPickerPanel mainPanel = new ColorPickerPanel(false);
  protected ColorPickerPanel basemapPanel = new ColorPickerPanel(false);
  protected PointLayer shotLayer = null;
  protected PointLayer receiverLayer = null;
  /**
   * Map position the current gather refers to. It starts as the raw click and generateModel moves
   * it to the bin or CMP location it actually loaded.
   */
  protected double cursorX;
  protected double cursorY;
  /**
   * Value interpolated at the cursor by computeValueAt and handed to the refraction layer together
   * with the position.
   */
  protected double currentValue;
  /**
   * Raw gather filled by generateModel; ensembleCopy is a scratch copy handed to the sequence, and
   * processedEnsemble is the sequence result that is shown.
   */
  protected Ensemble ensemble = new Ensemble();
  protected Ensemble ensembleCopy = new Ensemble();
  protected Ensemble processedEnsemble = new Ensemble();
  protected GliCurve refractionCurve = new GliCurve();
  /**
   * Curve last placed on the basemap. It is compared by reference with the layer's selection, so
   * updateBasemap reconfigures it only when the selection changes or a redraw is forced.
   */
  protected GliCurve selectedCurve = null;
  /**
   * Cleared at the start of every polyline event and set only when a drawing completes; it is
   * pushed into curves as their offset switch.
   */
  protected boolean offsetEnabled;
  protected boolean ready = false;

  /**
   * The order matters. createLeftPanel must run before createMainPanel because the trace display
   * is given the ensembleOptions built in the left panel. The click and key handlers created there
   * must also exist before refreshMainPlot installs them. loadLayers runs before the first
   * refreshMainPlot so the shot and receiver layers get drawn. Any failure is logged and leaves a
   * partly built dialog instead of throwing.
   */
  public GliDialog() {
    
    try {
      getContentPane().setLayout(new BorderLayout());
      refractionCurve.debug = false;

      JSplitPane mainSplit;

      //Main split.
      mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      JComponent leftComp = createLeftPanel();
      mainSplit.setLeftComponent(leftComp);
      JComponent tempComp = createMainPanel();
      mainSplit.setRightComponent(tempComp);

      loadLayers();
      refreshMainPlot();

      getContentPane().add(mainSplit, BorderLayout.CENTER);
      // With application modality, setVisible(true) blocks until the dialog is hidden. Closing
      // only hides it, so the same instance can be shown again.
      setModalityType(ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      this.setSize(950, 750);
      this.setTitle(strings[31]);
      this.setLocationRelativeTo(null);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Replaces the wrapper's contents with the model names the context currently holds; a failure is
   * logged and leaves the old list.
   */
  protected void refreshModelList() {
    try {
      ArrayList<String> tempList = RefractionContext.getInstance().getModelNames();
      stringList.setStringArray(tempList);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Rebuilds the plots and the gather view before showing the dialog, because for a modal dialog
   * setVisible does not return until the dialog is hidden again.
   */
  public void showDialog() {
    try {
      loaded = false;
      refresh();
      this.setVisible(true);
      this.requestFocus();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Builds the left tab bar of controls, sequence editor and display options. The options widget
   * is created here and later shared with the trace display, and only the options tab has its
   * fonts shrunk.
   */
  protected JComponent createLeftPanel() {
    try {
      sequenceEditor = new SequenceEditorWidget(strings[24], EnsembleWorker_Sequence.SequenceType.Interactive);
      // The editor's worker is kept so its change notifications reach handleGenericObjectListener
      // and so refreshEnsembles can run the same sequence on each new gather.
      sequenceWorker = sequenceEditor.getSequence();
      sequenceWorker.addListener(this);
      LinearLayoutWidget tempLinearWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      
      ensembleOptions = new EnsembleDisplayOptions(null);
      ensembleOptions.setCheckStates(false, true);
      ensembleOptions.setLabelSelected(true);
      ensembleOptions.selectCustomRadio();
      tempLinearWidget.addComponent(ensembleOptions, 0);
      tempLinearWidget.addStretch(10);
      Tools_FontChanger.changeSizeOfFont(tempLinearWidget, -2, null, true);
      
      IconTabBar tabBar = new IconTabBar();
      tabBar.addTab(IconType.Basemap, createControlPanel(), strings[35]);
      tabBar.addTab(IconType.Sequence, sequenceEditor, strings[41]);
      tabBar.addTab(IconType.Wiggle, tempLinearWidget, strings[26]);
      return tabBar;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }
  
  /**
   * Splits the area to the right of the tab bar into the trace display on the left and the basemap
   * on the right.
   */
  protected JComponent createMainPanel() {
    try {
      JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      mainSplit.setLeftComponent(createTracePanel());
      mainSplit.setRightComponent(createRightPanel());
      return mainSplit;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }
  
  /**
   * Stacks the offset-range widget and velocity slider above a status label and the trace display.
   * The polyline handler is installed as handler 0, so drawing on the traces produces polyline
   * events.
   */
  protected JComponent createTracePanel() {
    try {
      LinearLayoutWidget tracePanel = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget varyPanel = tracePanel.createHorizontal(0, null, 0);
      offsetWidget = new ValueWidget(strings[58], strings[12]);
      offsetWidget.getListener().addListener(this);
      varyPanel.addComponent(offsetWidget, 2);
      velocityWidget = new SliderWidget(this, strings[57],  strings[37], 0, 3000.0, 1000.0, 22000.0);
      varyPanel.addComponent(velocityWidget, 3);
      
      ensembleDisplay = new EnsembleDisplayPanel(1);
      ensembleDisplay.setDisplayRange(0, 0);
      ensembleDisplay.mode = 0;
      ensembleDisplay.setSortMode(EnsembleSortMode.TraceHeader);
      ensembleDisplay.setAxisLabels(strings[56], strings[8]);
      ensembleDisplay.setOptions(ensembleOptions);
      tracePanel.addComponent(statusLabel, 0);
      tracePanel.addComponent(ensembleDisplay, 10);
      ensembleDisplay.refresh();
      ensembleDisplay.setHandler(0, polylineHandler);
      polylineHandler.addListener(this);
      
      return tracePanel;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }
  
  /**
   * Basemap column: X and Y range widgets above the basemap plot; their events set fixed axis
   * limits in handleGenericObjectListener.
   */
  protected JComponent createRightPanel() {
    try {
      LinearLayoutWidget basemapPanel2 = LinearLayoutWidget.vert(0, null);
      LinearLayoutWidget editPanel = basemapPanel2.createHorizontal(0, null, 0);
      basemapXWidget = new ValueWidget(strings[45], strings[16]);
      basemapXWidget.getListener().addListener(this);
      editPanel.addComponent(basemapXWidget, 2);
      basemapYWidget = new ValueWidget(strings[20], strings[12]);
      basemapYWidget.getListener().addListener(this);
      editPanel.addComponent(basemapYWidget, 2);
      
      basemapPanel.setWidgetsVisible(false);
      basemapPanel2.addComponent(basemapPanel, 10);
      return basemapPanel2;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }
  
  /**
   * Builds the control tab: the sparse-gather checkbox, the file name and size fields with the
   * save button, the model combo, the optional main map plot and the generate button. It also
   * creates the click and key handlers.
   */
  protected JComponent createControlPanel() {
    
    int debugVar = GliSplitPanel.getDebugFlag();
        
    try {
      LinearLayoutWidget tempPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      
      enableCheck = new JCheckBox(strings[21]);
      if (RefractionContext.getInstance().isCmpMode()) {
        LinearLayoutWidget checkPanel = tempPanel.createVertical(3, strings[11], 0);
        checkPanel.addComponent(enableCheck, 0);
        checkPanel.createLabel(strings[28], 0, 0);
        SparseCmpGatherManager manager = RefractionContext.getInstance().getGatherManager();
        // The checkbox starts selected and usable only when the gather manager reports valid data;
        // outside CMP mode it is off and disabled.
        enableCheck.setSelected(manager.valid());
        enableCheck.setEnabled(manager.valid());
        enableCheck.addActionListener(this);
        if (debugVar == 0) {
          enableCheck.setSelected(false);
          enableCheck.setEnabled(false);
        }
      }
      else {
        enableCheck.setSelected(false);
        enableCheck.setEnabled(false);
      }
      
      saveButton = new JButton(strings[14]);
      saveButton.addActionListener(this);
      // Pressing Enter in these fields fires actionPerformed, where only saveButton and the other
      // listed sources are acted on.
      sizeField.addActionListener(this);
      fileNameField.addActionListener(this);

      
      GridLayoutWidget offsetPanel = tempPanel.createGridLayoutWidget(0, strings[7], 0);
        offsetPanel.addSimple(0, new JLabel(strings[50]), fileNameField);
        offsetPanel.addSimple(1, new JLabel(strings[29]), sizeField);
        offsetPanel.addSimple(2, new JLabel(" "), saveButton);
      
      LinearLayoutWidget comboPanel = tempPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[46], 0);
      modelCombo.addItem(strings[15]);
      if (RefractionContext.getInstance().isCmpMode()) {
        // Sized entries use odd counts 2i+1: i=1 gives 3 and i=10 gives 21, so up to ten entries
        // follow the fixed entry at index 0. The selected index is later passed unchanged as
        // nModel to the binning calls, and in CMP mode the pattern receives the size twice.
        for (int i = 1; i < 11; i++) {
          int nValue = (i * 2) + 1;
          String tempString = String.format(strings[19], nValue, nValue);
          modelCombo.addItem(tempString);
          if (debugVar == 0) {
            break;
          }
        }
      }
      else {
        for (int i = 1; i < 11; i++) {
          int nValue = (i * 2) + 1;
          String tempString = String.format(strings[43], nValue);
          modelCombo.addItem(tempString);
          if (debugVar == 0) {
            break;
          }
        }
      }
      // Without the flag only the first model entry is added and the plot section is skipped.
      if (debugVar != 0) {
        // Index 1 is the first sized entry and is preselected when the full list is present.
        modelCombo.setSelectedIndex(1);
        comboPanel.addComponent(modelCombo, 10);
        
        tempPanel.createLabel(strings[54], 2, 0);
        tempPanel.createLabel(strings[2], 2, 0);
        mainPanel.setLabelAndSwatchVisible(false, false);
        mainPanel.setWidgetsVisible(true);
        tempPanel.addComponent(mainPanel, 10);
      }
      
      LinearLayoutWidget buttonPanel = tempPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
      generateButton = buttonPanel.createButton(strings[9], this, 0);
      buttonPanel.addStretch(10);
      
      // These handlers are not attached to any plot here; refreshMainPlot adds them each time it
      // rebuilds the plot.
      clickHandler = new ClickHandler(1);
      clickHandler.addListener(this);
      keyHandler = new KeyEventHandler();
      keyHandler.addListener(this);
      
      return tempPanel;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }
  
  /**
   * Builds a black plus-symbol point layer from a database query. The query text is a format
   * pattern filled with the x and y columns, a label column (the table name plus a fixed suffix)
   * and the table name. If the query or setup throws, the error is logged and null is returned.
   */
  protected PointLayer createPointLayer(String tableName, String xColName, String yColName) {
    try {
      PointLayer tempLayer = new PointLayer();
      String labelCol = tableName + strings[22];
      String queryText = String.format(strings[49], xColName, yColName, labelCol, tableName);
      Table_Abstract tempTable = getDatabase().query(tableName, queryText, Pecos.NO_ROW_LIMIT);
      tempLayer.setTable(tempTable);
      tempLayer.connectLines = false;
      tempLayer.color = Color.BLACK;
      tempLayer.symbol = Java2D_PointSymbol.Plus;
      tempLayer.showLabels = false;
      tempLayer.visible = true;
      tempLayer.symbolSize = 3;
      tempLayer.setName(xColName);
      tempLayer.setLabel(yColName);
      return tempLayer;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return null;
  }
  
  /**
   * Returns null when the context throws, so callers have to cope with a null connection.
   */
  protected DatabaseConnection getDatabase() {
    try {
      return RefractionContext.getInstance().getDatabase();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }
  
  /**
   * Checks the name in fileNameField and writes the cleaned text back into the field, so save
   * later reads the cleaned value. Each rejection shows an error dialog and returns false.
   */
  protected boolean validateFileName() {
    try {
      String fileName = fileNameField.getText();
      if (fileName == null ) {
        JOptionPane.showMessageDialog(null, strings[1], strings[39], JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // Cleaning happens before the length check, so a name that shrinks below two characters is
      // rejected.
      fileName = Tools_Strings.removeCrap(fileName, true);
      fileNameField.setText(fileName);

      // A one-character name such as "a" stops here.
      if (fileName.length() < 2) {
        JOptionPane.showMessageDialog(null, strings[44], strings[40], JOptionPane.ERROR_MESSAGE);
        return false;
      }

      String candidateTable = "";

      if (Tools_FileSystem.exists_path(candidateTable)) {
        JOptionPane.showMessageDialog(null, strings[5], strings[40], JOptionPane.ERROR_MESSAGE);
        return false;
      }

      if (fileName.equalsIgnoreCase(strings[6])) {
        JOptionPane.showMessageDialog(null, strings[32], strings[40], JOptionPane.ERROR_MESSAGE);
        return false;
      }

      return true;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return false;
    }
  }
  
  /**
   * A model is created only for a name that passes validation. The new model carries just that
   * name, is registered with the context, and the dialog is then disposed.
   */
  protected void save() {
    try {
      if (!validateFileName()) {
        return;
      }

      // Read after validateFileName has rewritten the field, so the cleaned name is used.
      String tableName = fileNameField.getText();
      GliModel tempModel = new GliModel();
      tempModel.setName(tableName);
      RefractionContext.getInstance().addModel(tempModel);
      dispose();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * A table qualifies only when both named columns exist. A null table throws inside the try, is
   * logged and yields false.
   */
  protected boolean isValidTable(Table_Abstract table) {
    try {
      if (!table.column_exists(strings[52])) {
        return false;
      }
      if (!table.column_exists(strings[0])) {
        return false;
      }
      return true;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return false;
  }
  
  /**
   * Both the shot and the receiver table must pass isValidTable, and the first failure returns
   * false at once.
   */
  protected boolean hasRequiredColumns() {
    try {
      RefractionContext context = RefractionContext.getInstance();
      Table_Abstract shotTable = context.shotTable();
      Table_Abstract receiverTable = context.receiverTable();

      if (!isValidTable(shotTable)) {
        return false;
      }
      if (!isValidTable(receiverTable)) {
        return false;
      }
      return true;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return false;
  }
  
  /**
   * Redraws the main plot, then the gather view from the current processed ensemble, then the
   * basemap without copying the polyline and without forcing a curve update.
   */
  protected void refresh() {
    try {
      refreshMainPlot();
      updateGather();

      updateBasemap(false, false);
      
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Rebuilds the map plot from scratch. Shot and receiver layers are added only when loaded, and
   * the sparse CMP point set only when the checkbox is selected and the manager holds points. The
   * shared refraction layer is always added last.
   */
  public void refreshMainPlot() {
    try {
      ChartPanel2 tempPlot = mainPanel.getPlot();
      
      tempPlot.clearData();
      tempPlot.clearEventHandlers();
      if (shotLayer != null) {
        tempPlot.addSeries(shotLayer, -9999);
      }
      if (receiverLayer != null) {
        tempPlot.addSeries(receiverLayer, -9999);
      }
      // Guards against a checkbox that was never built because createControlPanel failed before
      // creating it.
      if (enableCheck != null) {
        if (enableCheck.isSelected()) {
          SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
          if (gatherManager.size() > 0) {
            PointSetPaintable tempLayer = new PointSetPaintable(gatherManager);
            tempPlot.addSeries(tempLayer, -9999);
          }
        }
      }
      GliLayer refractionLayer = RefractionContext.getInstance().getRefractionLayer();
      tempPlot.addSeries(refractionLayer, -9999);
      tempPlot.getPixelMapper().setBasemapLayer(ViewTransform.BasemapLayer.Basemap);
      tempPlot.fitToData();
      // Handlers are cleared again after fitting and scaling and then re-added, so each call ends
      // with the click and key handlers attached once rather than piling up across refreshes.
      tempPlot.clearEventHandlers();
      tempPlot.autoScaleX();
      tempPlot.addEventHandler(clickHandler);
      tempPlot.addEventHandler(keyHandler);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  
  
  /**
   * Redraws the basemap with a fresh grid, the selected curve and optionally the live curve.
   * updateCurve=true copies the in-progress polyline into refractionCurve. forceChange=true
   * reapplies the offset switch and colour even if the selection reference is unchanged.
   */
  public void updateBasemap(boolean updateCurve, boolean forceChange) {
    try {
      GliLayer modelLayer = RefractionContext.getInstance().getRefractionLayer();
      ChartPanel2 basePlot = basemapPanel.getPlot();
      
      basemapPanel.setLabelText(strings[38]);
      basemapPanel.setSwatchLabel(strings[4]);
      GridPaintable tempGrid = new GridPaintable();
      tempGrid.showHorizontal = true;
      tempGrid.showVertical = true;
      basePlot.clearData();
      basePlot.addSeries(tempGrid, 2000);
      // For example, after a polyline completes, modelLayer.clear() may leave the same selection
      // reference, so the caller passes forceChange to refresh it anyway.
      if (forceChange || (selectedCurve != modelLayer.getSelected())) {
        selectedCurve = modelLayer.getSelected();
        
        if (offsetEnabled) {
          
        }
        
        if (selectedCurve != null) {
          selectedCurve.setOffsetEnabled(offsetEnabled);
          // Only curves that report ready are recoloured red.
          if (selectedCurve.isReady()) {
            selectedCurve.curveColor = Color.RED;
          }
        }
        
      }
      if (selectedCurve != null) {
        basePlot.addSeries(selectedCurve, 2001);
      }
      
      if (updateCurve) {
        polylineHandler.emitPath(refractionCurve, true);
        refractionCurve.setOffsetEnabled(offsetEnabled);
        // The live curve is drawn only once it is ready, so a path too short to form a curve adds
        // nothing.
        if (refractionCurve.isReady()) {
          basePlot.addSeries(refractionCurve, 2000);
        }
      }
      
      // The basemap uses the Inverted layer mode, while the main plot uses Basemap mode.
      basePlot.getPixelMapper().setBasemapLayer(ViewTransform.BasemapLayer.Inverted);
      basePlot.fitToData();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Turns the last click into a gather and a model position. It loads traces from 3D bins, 2D bins
   * or the sparse CMP manager into ensemble, moves the cursor to the location actually used and
   * interpolates a value there. It then places the refraction layer with a unit-dependent window
   * and copies the velocity settings to the selected curve. Finally it reprocesses the gather and
   * repaints the main plot.
   */
  public void generateModel() {
    
    int debugVar = GliSplitPanel.getDebugFlag();
    
    try {
      
      cursorX = clickHandler.valueX;
      cursorY = clickHandler.valueY;
      
      // The flag decides whether the binned gathers fall through to the next gather source.
      boolean useSparseGather = enableCheck.isSelected();
      if (!useSparseGather) {
        boolean use2DBins = true;
        if (RefractionContext.getInstance().isCmpMode()) {
          // The conversion turns the world click into inline and crossline indices, which select
          // the 3D bin.
          Grid3D_Conversion conversion = RefractionContext.getInstance().getGridConversion();
          conversion.setWorldLocation(clickHandler.valueX, clickHandler.valueY);
          int nModel = modelCombo.getSelectedIndex();
          // Traces are cleared before every fill so a new pick never mixes with the previous
          // gather.
          ensemble.clearTraces(false);
          RefractionContext.getInstance().ensemble_Bin3D(ensemble, conversion.inlineIndex, conversion.crosslineIndex, nModel, true);
          use2DBins = debugVar == 0;
        }
        if (use2DBins) {
          GridGeometry binGeometry = RefractionContext.getInstance().getGridGeometry();
          int binId = binGeometry.toIndex(clickHandler.valueX, clickHandler.valueY);
          int nModel = modelCombo.getSelectedIndex();
          // The cursor is replaced by the coordinates the geometry gives for the chosen bin index,
          // so the later interpolation uses the bin's position rather than the raw click.
          cursorX = binGeometry.indexToX(binId);
          cursorY = binGeometry.indexToY(binId);
          ensemble.clearTraces(false);
          RefractionContext.getInstance().ensemble_Bin2D(ensemble, binId, nModel, true);
          useSparseGather = debugVar == 0;
        }
      }
      if (useSparseGather) {
        SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
        // The manager chooses a CMP from the click and loads it into ensemble, and the cursor then
        // follows the manager's current position.
        gatherManager.selectNearestCMP(clickHandler.valueX, clickHandler.valueY, ensemble);
        cursorX = gatherManager.currentX;
        cursorY = gatherManager.currentY;
        RefractionContext.getInstance().fillSparseEnsemble(ensemble, true, true);
        RefractionContext.getInstance().finishEnsemble(ensemble);
      }
      
      GliLayer refractionLayer = RefractionContext.getInstance().getRefractionLayer();
      
      // The window is 300 in metric mode and 1000 when the context reports feet.
      double windowSize = 300;
      if (RefractionContext.getInstance().units_feet()) {
        windowSize = 1000;
      }
      currentValue = computeValueAt(cursorX, cursorY);
      refractionLayer.setPosition(cursorX, cursorY, currentValue, windowSize);
      
      // Mirrors handleParameterWidgetChanged so the newly placed curve picks up the current slider
      // state at once.
      if (refractionLayer.getSelected() != null) {
        refractionLayer.getSelected().moveoutEnabled = velocityWidget.isCheckSelected();
        refractionLayer.getSelected().moveoutVelocity = velocityWidget.getDoubleValue();
      }
      
      // true makes refreshEnsembles also rebuild the gather view with the selected curve overlaid.
      refreshEnsembles(true);
      ChartPanel2 tempPlot = mainPanel.getPlot();
      tempPlot.updateLayout();
      tempPlot.repaint();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Inverse-distance weighted average of the third coordinate column over shot and receiver rows
   * whose flag column reads false, using weight 1/(1+d^4). Example: a row 1 unit away with value
   * 10 gets weight 1/2, and one 2 units away with value 20 gets 1/17. The result is
   * (5+1.176)/(0.5+0.0588) ≈ 11.05. Any exception is logged and 0 is returned.
   */
  protected double computeValueAt(double x, double y) {
    
    int debugVar = GliSplitPanel.checkDebugFlag();
    
    try {
      double num = 0;
      // A tiny starting denominator keeps the division finite: if no row contributes, the result
      // is 0/1e-50 = 0 rather than NaN.
      double den = 1e-50;
      
      Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
      Table_Abstract receiverTable = RefractionContext.getInstance().receiverTable();
      int xSourceCol = shotTable.column_indexOfColumn(strings[53]);
      int ySourceCol = shotTable.column_indexOfColumn(strings[13]);
      int zSourceCol = shotTable.column_indexOfColumn(strings[34]);
      int xReceiverCol = receiverTable.column_indexOfColumn(strings[51]);
      int yReceiverCol = receiverTable.column_indexOfColumn(strings[30]);
      int zReceiverCol = receiverTable.column_indexOfColumn(strings[27]);
      int sourceActiveCol = shotTable.column_indexOfColumn(strings[33]);
      int receiverActiveCol = receiverTable.column_indexOfColumn(strings[23]);
      
      boolean tempActive;
      int receiverStart = 0;
      
      for (int i = 0; i < shotTable.row_count(); i++) {
        tempActive = shotTable.getBool(i, sourceActiveCol);
        // With the flag set the first shot row only picks the receiver start row.
        if (debugVar != 0) {
          receiverStart = tempActive ? 1 : 0;
          break;
        }
        if (!tempActive) {
          double sourceX = shotTable.getDouble(i, xSourceCol);
          double sourceY = shotTable.getDouble(i, ySourceCol);
          double sourceZ = shotTable.getDouble(i, zSourceCol);
          double xDist = x - sourceX;
          double yDist = y - sourceY;
          double distSqr = (xDist * xDist) + (yDist * yDist);
          // Squaring the squared distance makes the weight fall off with the fourth power: at
          // distance 0 the weight is 1, at distance 10 it is 1/10001, so nearby rows dominate.
          double wt = 1 / (1 + (distSqr * distSqr));
          num = num + (wt * sourceZ);
          den = den + wt;
        }
      }

      for (int i = receiverStart; i < receiverTable.row_count(); i++) {
        tempActive = receiverTable.getBool(i, receiverActiveCol);
        if (!tempActive) {
          double receiverX = receiverTable.getDouble(i, xReceiverCol);
          double receiverY = receiverTable.getDouble(i, yReceiverCol);
          double receiverZ = receiverTable.getDouble(i, zReceiverCol);
          double xDist = x - receiverX;
          double yDist = y - receiverY;
          double distSqr = (xDist * xDist) + (yDist * yDist);
          double wt = 1 / (1 + (distSqr * distSqr));
          num = num + (wt * receiverZ);
          den = den + wt;
        }
        if (debugVar != 0) {
          break;
        }
      }

      return num / den;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    return 0;
  }
  
  /**
   * Copies the raw ensemble into ensembleCopy before running the sequence, so processing never
   * alters the raw gather and a changed sequence can be reapplied to the same traces. The moveout
   * is then applied to the result, and when updateCurve is true the gather view is rebuilt with
   * the curve overlay.
   */
  protected void refreshEnsembles(boolean updateCurve) {
    
    int debugVar = GliSplitPanel.getDebugFlag();
    
    try {
      
      if (ensemble == null) {
        processedEnsemble = null;
      }
      if (ensemble != null || debugVar == 0) {
        ensemble.copyToOtherEnsemble(ensembleCopy);
        processedEnsemble = sequenceWorker.work(ensembleCopy);
      }
      
      applyMoveout();
      if (updateCurve) {
        updateGather();
      }
      if (!updateCurve || debugVar == 0) {
        ensembleDisplay.rebuild();
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Applies a linear moveout to the processed gather when the header dictionary holds the named
   * offset entry and the velocity check is on. Its only caller here is refreshEnsembles, right
   * after reprocessing, so shifts from earlier refreshes do not stack.
   */
  protected void applyMoveout() {
    
    int debugVar = GliSplitPanel.getDebugFlag();
    
    try {
      
      if (processedEnsemble == null) {
        return;
      }
      if (!processedEnsemble.dictionary().containsEntry(strings[17], strings[55])) {
        return;
      }
      int offsetColumn = processedEnsemble.dictionary().getEntryIndex(strings[17], strings[55]);
      
      if (velocityWidget.isCheckSelected()) {
        double velocity = velocityWidget.getDoubleValue();
        for (int i = 0; i < processedEnsemble.traceCount(); i++) {
          FloatArrayWrapper tempVector = processedEnsemble.trace(i).data();
          double offset = processedEnsemble.trace(i).header().getDouble(offsetColumn);
          // Example: offset 1500 and velocity 3000 give a shift of 1000*1500/3000 = 500, applied
          // as -500 to the trace's first-sample coordinate.
          double timeShift = 1000 * (offset / velocity);
          tempVector.addShiftToFirstSampleCoord(0 - (float)timeShift);
          if (debugVar == 0) {
            break;
          }
        }
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Shows processedEnsemble with an offset window taken from the size field and overlays the
   * selected curve. Series must be added between updateDisplay and finishUpdate.
   */
  public void updateGather() {
    try {
      // The window comes from the size field through Tools_Widget.extractDouble, using the
      // fallback and limits passed here.
      double windowSize = Tools_Widget.extractDouble(sizeField, 2000.0, 10.0, 22000.0);
      ensembleDisplay.setOffset(true, 0, windowSize);
      ensembleDisplay.setEnsemble(0, processedEnsemble);
      ensembleDisplay.setStyle(0, true, 0, 0, true, 0, 0);
      ensembleDisplay.updateDisplay();
      
      GliLayer modelLayer = RefractionContext.getInstance().getRefractionLayer();
      if (modelLayer.getSelected() != null) {
        modelLayer.getSelected().setOffsetEnabled(offsetEnabled);
        ensembleDisplay.addSeries(0, modelLayer.getSelected(), 1000);
      }
      
      ensembleDisplay.finishUpdate();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Loads the shot and receiver point layers through RefractionUtil; refreshMainPlot draws them
   * whenever they are not null.
   */
  public void loadLayers() {
    try {
      shotLayer = RefractionUtil.createLayer(strings[47], strings[27]);
      receiverLayer = RefractionUtil.createLayer(strings[3], strings[27]);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Dispatches events by source identity. Polyline events update the status line and basemap, and
   * a completed drawing is copied into the selected curve. Widget events set axis or offset
   * limits, sequence changes reprocess the gather, R rebuilds the map plot, and a click builds a
   * new model position.
   */
  public void handleGenericObjectListener(Object source, Object extra) {
    
    int debugVar = GliSplitPanel.getDebugFlag();
    
    try {
      GliLayer modelLayer = RefractionContext.getInstance().getRefractionLayer();
      
      if (source == polylineHandler) {
        statusLabel.setText(" ");
        offsetEnabled = false;
        // While hovering, the status line shows the handler's rate truncated to an integer (1234.9
        // shows as 1234), or the handler's own status text in red when the rate is unknown.
        if (polylineHandler.hovering) {
          boolean showRate = true;
          if (!polylineHandler.isRateKnown()) {
            statusLabel.setForeground(Color.RED);
            statusLabel.setText(polylineHandler.getStatusText());
            showRate = debugVar == 0;
          }
          if (showRate) {
            statusLabel.setForeground(Color.BLUE);
            String statusText = String.format(strings[25], (int)polylineHandler.getCurrentRate());
            statusLabel.setText(statusText);
          }
          updateBasemap(true, false);
        }
        // On completion the drawn path becomes the selected curve. The handler is reset and the
        // layer cleared, and the basemap is forced to refresh because the selection reference may
        // not have changed.
        if (polylineHandler.completed) {
          offsetEnabled = true;
          if (modelLayer.getSelected() != null) {
            polylineHandler.emitPath(modelLayer.getSelected(), false);
            polylineHandler.reset();
            modelLayer.clear();
          }
          
          updateBasemap(false, true);
          updateGather();
        }
      }
      
      if (source == stringList) {
        return;
      }
      
      if (source == angleHandler) {
        double radians = angleHandler.angle;
        // Converts radians to degrees, for example pi/2 gives 90.0, and the text is placed in
        // nameField.
        double degrees = 180.0 * radians / 3.141592653589793;
        nameField.setText(Double.toString(degrees));
        
        refresh();
      }
      if (source == basemapXWidget) {
        // When checked, the widget's min and max become fixed X limits for the basemap before it
        // refits.
        basemapPanel.getPlot().getPixelMapper().setLimits(basemapXWidget.isChecked(), basemapXWidget.getMinValue(), basemapXWidget.getMaxValue());
        basemapPanel.getPlot().fitToData();
        return;
      }
      if (source == basemapYWidget) {
        basemapPanel.getPlot().getPixelMapper().setLimitsY(basemapYWidget.isChecked(), basemapYWidget.getMinValue(), basemapYWidget.getMaxValue());
        basemapPanel.getPlot().fitToData();
        return;
      }
      if (source == offsetWidget) {
        ensembleDisplay.setOffsetValue(offsetWidget.isChecked(), offsetWidget.getMinValue(), offsetWidget.getMaxValue());
        return;
      }
      
      // Sequence edits reprocess the gather only when the change asks for it, and pass false so
      // the curve overlay is not rebuilt.
      if (source == sequenceWorker) {
        if (sequenceWorker.lastChange.refreshNeeded) {
          refreshEnsembles(false);
        }
        return;
      }
      
      if (source == keyHandler) {
        if (keyHandler.keyCode == KeyEvent.VK_R) {
          refreshMainPlot();
          mainPanel.getPlot().repaint();
        }
      }
      
      // A map click rebuilds the gather and model position from scratch.
      if (source == clickHandler) {
        generateModel();
        return;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Velocity slider changes become the polyline handler's time settings and the selected curve's
   * moveout, then the gather is reprocessed so the new moveout shows.
   */
  public void handleParameterWidgetChanged(Object intArg) {
    try {
      if (intArg == velocityWidget) {
        polylineHandler.timeAxis = velocityWidget.isCheckSelected();
        polylineHandler.timeWindow = velocityWidget.getDoubleValue();
        GliLayer modelLayer = RefractionContext.getInstance().getRefractionLayer();
        if (modelLayer.getSelected() != null) {
          modelLayer.getSelected().moveoutEnabled = velocityWidget.isCheckSelected();
          modelLayer.getSelected().moveoutVelocity = velocityWidget.getDoubleValue();
        }
        refreshEnsembles(false);
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  @Override
  public void itemStateChanged(ItemEvent e) {
  }

  /**
   * Dispatches button and field actions by source. The generate button resets the shared layer and
   * clears the raw traces, then reprocesses and redraws so the display starts empty.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if (event.getSource() == nameField) {
        refresh();
        return;
      }
      if (event.getSource() == rangeField) {
        refresh();
        return;
      }
      if (event.getSource() == offsetField) {
        refresh();
        return;
      }
      if (event.getSource() == cancelButton) {
        dispose();
        return;
      }
      if (event.getSource() == saveButton) {
        save();
        return;
      }
      if (event.getSource() == generateButton) {
        GliLayer modelLayer = RefractionContext.getInstance().getRefractionLayer();
        modelLayer.reset();
        ensemble.clearTraces(true);
        refreshEnsembles(true);
        refreshMainPlot();
        return;
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }



  /**
   * Shared table of labels, column names and format patterns, indexed by position throughout the
   * class and filled once by the static initializer.
   */
  private static final String[] strings;

  // Decodes the string table.
  static {
    // Prefilling every slot means a lookup never returns null, even for slots the loop below does
    // not reach.
    String[] decoded = new String[59];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The first chunk length is preset; after that each chunk's length is the character stored
    // just before it in the data.
    char partLength = '\n';
    int position = -1;
    outer:
    while (dataLength > 0) {
      int key = 14;
      position++;
      String part = data.substring(position, position + partLength);
      int mode = -1;
      while (true) {
        char[] chars = part.toCharArray();
        for (int k = 0; k < chars.length; k++) {
          int mask;
          // The mask cycles with period seven over character positions and is combined with the
          // key by XOR. The first chunk uses key 14 and later chunks use key 70.
          switch (k % 7) {
            case 0:
              mask = 3;
              break;
            case 1:
              mask = 10;
              break;
            case 2:
              mask = 58;
              break;
            case 3:
              mask = 100;
              break;
            case 4:
              mask = 74;
              break;
            case 5:
              mask = 41;
              break;
            default:
              mask = 56;
              break;
          }
          chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        // Interning lets equal entries share one String instance.
        String value = new String(chars).intern();
        switch (mode) {
          case 0:
            decoded[count++] = value;
            if ((position += partLength) < dataLength) {
              partLength = data.charAt(position);
              break;
            }
            break outer;
          default:
            decoded[count++] = value;
            if ((position += partLength) < dataLength) {
              partLength = data.charAt(position);
              continue outer;
            }
            data = "";
            dataLength = "".length();
            partLength = '\u0014';
            position = -1;
            break;
        }
        key = 70;
        position++;
        part = data.substring(position, position + partLength);
        mode = 0;
      }
    }
    strings = decoded;
  }

}
