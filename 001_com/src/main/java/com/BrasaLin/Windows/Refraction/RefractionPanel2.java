/*
 * Shows a map of shot points and receivers, lets the user set the bin grid by dragging an angle
 * line on it, and bins every trace by its shot-receiver midpoint. The constructor builds the panel
 * and draws the layers. Mouse drags reach handleGenericObjectListener, which opens a grid dialog
 * on the panel's own grid copies and then redraws. rebinTraces copies that grid into the shared
 * RefractionContext, writes bin indices into the trace table and writes a fold report. Buttons and
 * the refresh timer dispatch through actionPerformed.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Math.GridGeometry;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleLineHandler;
import com.BrasaLin.Windows.Java2D.ViewTransform.BasemapLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class RefractionPanel2 extends JPanel implements ActionListener, GenericObjectListener.Listener
{
  /**
   * Callback pair for the owner of the panel: the cancel button calls attach, and the end of a
   * rebin calls detach.
   */
  public interface RefractionListener
  {
    void attach(RefractionPanel2 panel) ;
    void detach(RefractionPanel2 panel) ;
  }
  
  protected ColorPickerPanel plotWidget = new ColorPickerPanel(false) ;
  protected AngleLineHandler eventHandler = new AngleLineHandler() ;
  protected PointLayer shotPaintable = new PointLayer() ;
    // XY locations of shot points.
  protected PointLayer receiverPaintable = new PointLayer() ;
    // XY locations of receivers.
  protected JButton rebinButton ;
    // Rebin input traces.
  protected JButton cancelButton ;
    // Cancel changes.
  protected JButton calcButton ;
    // Reset the bin grid.
  protected JButton statsButton ;
    // Diagnostic information.
  protected JProgressBar progressBar = new JProgressBar() ;
    // Show progress when processing input traces.
  
  protected boolean isEmbedded ;
  /**
   * Set from gridEditingEnabled at construction; when true, redrawPlot also draws the bin grid
   * outline under the point layers.
   */
  protected boolean showLayer ;
  /**
   * The panel's own working copy of the bin grid; dialogs and GridReset act on it, and rebinTraces
   * copies its five settings into the context's bin grid.
   */
  protected Grid3D_Conversion binGrid ;
  /**
   * Clone of the context grid geometry; rebinTraces installs it into the context only when
   * rebinning is enabled.
   */
  protected GridGeometry velocityModel ;
  /**
   * Held weakly, so the panel does not keep its listener alive; it is cleared after the first
   * rebin so detach is called at most once per listener.
   */
  protected WeakReference<RefractionListener> listenerRef ;
  
  /**
   * Fires every 300 ms with this panel as listener; actionPerformed stops it on the second tick
   * and starts a rebin, so a timer started in the constructor rebins about 600 ms later.
   */
  protected Timer refreshTimer = new Timer(300, this) ;
  protected int timerTicks = 0 ;
  
  private static final String[] strings ;
  
  public RefractionPanel2(boolean isEmbedded, RefractionListener listener, boolean startTimer)
  {
    try
    {
      if (listener != null) listenerRef = new WeakReference<RefractionListener>(listener) ;
      
      RefractionContext context = RefractionContext.instance() ;
      this.showLayer = context.gridEditingEnabled() ;
      this.isEmbedded = isEmbedded ;
      this.plotWidget.setControlsVisible(false) ;
      
      Grid3D_Conversion grid = RefractionUtil.currentGrid() ;
      // The panel works on a clone so that grid edits stay local until rebinTraces writes them
      // into the context grid.
      this.binGrid = grid.clone() ;
      RefractionUtil.updateGrid(this.binGrid) ;
      
      this.velocityModel = RefractionContext.instance().gridGeometry().clone() ;
      
      LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null) ;
      // Cancel appears only when embedded, and calc and stats only when grid editing is on;
      // actionPerformed compares the event source against these fields, so a button left null
      // never matches.
      if (this.isEmbedded) cancelButton = buttonPanel.createButton(strings[33], this, 0) ;
      if (RefractionContext.instance().gridEditingEnabled())
      {
        calcButton = buttonPanel.createButton(strings[27], this, 0) ;
        statsButton = buttonPanel.createButton(strings[16], this, 0) ;
      }
      rebinButton = buttonPanel.createButton(strings[2], this, 0) ;
      buttonPanel.addComponent(progressBar, 10) ;
      
      JLabel titleLabel = new JLabel(strings[4], SwingConstants.CENTER) ;
      titleLabel.setBorder(BorderFactory.createRaisedBevelBorder()) ;
      this.setLayout(new BorderLayout()) ;
      this.add(titleLabel, BorderLayout.NORTH) ;
      this.add(plotWidget, BorderLayout.CENTER) ;
      this.add(buttonPanel, BorderLayout.SOUTH) ;
  
      context = RefractionContext.instance() ;
      
      // Set up plot data layers and plot area.
      shotPaintable.setTable(context.shotTable()) ;
      shotPaintable.drawLines = false ;
      shotPaintable.symbolSize = 3 ;
      shotPaintable.color = Color.RED ;
      shotPaintable.symbol = Java2D_PointSymbol.X ;
      shotPaintable.setXColumn(strings[31]) ;
      shotPaintable.setYColumn(strings[29]) ;
      
      receiverPaintable.setTable(context.receiverTable()) ;
      receiverPaintable.drawLines = false ;
      receiverPaintable.symbolSize = 3 ;
      receiverPaintable.color = Color.BLUE ;
      receiverPaintable.symbol = Java2D_PointSymbol.Plus ;
      receiverPaintable.setXColumn(strings[24]) ;
      receiverPaintable.setYColumn(strings[22]) ;
      
      // Existing handlers are removed so that drags on the chart reach only the angle-line
      // handler, whose events come back through handleGenericObjectListener.
      plotWidget.chart().clearEventHandlers() ;
      plotWidget.chart().addHandler(eventHandler) ;
      eventHandler.addListener(this) ;
      
      redrawPlot() ;
      if (startTimer) refreshTimer.start() ;
    }
    catch (Exception ex) { ExceptionMonitor.add(ex) ; }
  }
  
  /**
   * Rebuilds the layer list from scratch on every call, so repeated redraws after grid edits do
   * not stack duplicate layers.
   */
  protected void redrawPlot()
  {
    try
    {
      ChartPanel2 panel = plotWidget.chart() ;
      
      // Add background gridlines, shotpoint layer, and receiver layer.
      panel.clearLayers() ;
      if (this.showLayer)
      {
        // The outline is made from the panel's binGrid, so it shows edits that have not yet been
        // applied by a rebin.
        Grid basemapGrid = new Grid(this.binGrid) ;
        basemapGrid.colored = false ;
        basemapGrid.outlineOnly = true ;
        panel.addLayer(basemapGrid, -9999) ;
      }
      panel.addLayer(receiverPaintable, -9999) ;
      panel.addLayer(shotPaintable, -9999) ;
      
      panel.view().setMode(BasemapLayer.Basemap) ;
      panel.updateLayers() ;
    }
    catch (Exception ex) { ExceptionMonitor.add(ex) ; }
  }

  /**
   * Reacts only to events from the angle-line handler. While the button is held it does nothing;
   * on release it repaints to clear the marker, and a plain click stops there. A real drag hands
   * its start point and its angle to a dialog. The angle arrives in radians and is converted to
   * degrees, for example pi/4 becomes 45.
   */
  @Override
  public void handleGenericObjectListener(Object sourceObj, Object messageObj)
  {
    try
    {
      if (sourceObj != this.eventHandler) return ;
      
      int length = (int) this.eventHandler.length ;
      double angleDegrees = this.eventHandler.angle * 180 / Math.PI ;
      
      if (this.eventHandler.pressed)
      {
        // Button still held down: nothing to do yet.
        return ;
      }
      
      // If user released mouse button, redraw to get rid of angle marker.
      this.plotWidget.chart().repaint() ;
      
      // If user clicked, just remove the angle marker.
      if (this.eventHandler.clicked) return ;
      
      // Prompt user to set grid alignment.
      if (RefractionContext.instance().gridEditingEnabled())
      {
        // With grid editing on, the binning dialog receives binGrid and the drag, and updateGrid
        // is then applied to the result.
        new GridBinningDialog(this.binGrid, angleDegrees, this.eventHandler.startWorldX, this.eventHandler.startWorldY) ;
        RefractionUtil.updateGrid(this.binGrid) ;
      }
      else if (velocityModel instanceof RotatedGrid)
      {
        // Without grid editing, the alignment dialog is offered only when the velocity model is a
        // RotatedGrid; any other model leaves the grid unchanged apart from the redraw.
        RotatedGrid rotGrid = (RotatedGrid) velocityModel ;
        new GridAlignmentDialog(this.binGrid, rotGrid, angleDegrees, this.eventHandler.startWorldX, this.eventHandler.startWorldY) ;
      }
      
      redrawPlot() ;
    }
    catch (Exception ex) { ExceptionMonitor.add(ex) ; }
  }

  /**
   * Resets binGrid through GridReset, applies updateGrid and redraws. On failure it logs the
   * exception and shows an error dialog, leaving binGrid in whatever state the reset reached.
   */
  public void runSurvey()
  {
    try
    {
      new GridReset(this.binGrid, true) ;
      RefractionUtil.updateGrid(this.binGrid) ;
      
      redrawPlot() ;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex) ;
      
      try { JOptionPane.showMessageDialog(null, strings[26], strings[39], JOptionPane.ERROR_MESSAGE) ; }
      catch (Exception exy) { ExceptionMonitor.add(exy) ; }
    }
  }
  
  /**
   * Main binning pass, run on the Swing event thread from a button or the timer. It applies the
   * panel's grid to the context, rebuilds the context grids, then visits every trace. For each one
   * it writes inline and crossline bin indices from the midpoint, counts hits for fold, and when
   * rebinning it also stores a local bin from the grid geometry. Offset limits and fold area are
   * saved as parameters, and a fold-by-area table is written to a project file.
   */
  public void rebinTraces(boolean showMessage)
  {
    try
    {
      RefractionContext context = RefractionContext.instance() ;
      context.beginRebin() ;
      
      // With rebinning on, the panel's velocityModel replaces the context geometry, and localModel
      // is re-read from the context so that binAt uses the installed model.
      boolean isRebin = context.rebinEnabled() ;
      
      // When rebinning, use this panel's grid geometry.
      GridGeometry localModel = context.gridGeometry() ;
      Grid3D_Conversion grid1s = context.binGrid() ;
      if (isRebin)
      {
        context.setGridGeometry(this.velocityModel) ;
        localModel = context.gridGeometry() ;
      }
      
      // The five settings are copied one by one into the context grid rather than replacing it, so
      // other holders of context.binGrid() see the new geometry.
      grid1s.setBinSize(this.binGrid.inlineBinSize(), this.binGrid.crosslineBinSize()) ;
      grid1s.setOrigin(this.binGrid.originX(), this.binGrid.originY()) ;
      grid1s.setInlineAngle(this.binGrid.inlineAngle()) ;
      grid1s.setCrosslineAtOrigin(this.binGrid.crosslineAtOrigin()) ;
      grid1s.setInlineAtOrigin(this.binGrid.inlineAtOrigin()) ;
      RefractionUtil.updateGrid(grid1s) ;
      
      context.rebuildGrids() ;
      
      // The hit grid is fetched only after rebuildGrids, then zeroed so that counts from an
      // earlier rebin do not carry over.
      Grid hitGrid = context.hitGrid() ;
      hitGrid.fill(0.0F) ;
      float[][] hitArr = hitGrid.values() ;
      
      int errorCount = 0 ;
      int ix, iy ;
      double binWidth = 0 ;
      
      // Update max and min value of shot-receiver distances.
      int maxDist = 0 ;
      // Starts at Integer.MAX_VALUE so the first offset replaces it; if no trace has a known shot
      // and receiver, this value is what gets saved.
      int minDist = Integer.MAX_VALUE ;
      
      ITraceTable traces = context.traceData().traceTable() ;
      // The bar counts in thousands of rows; for example, 2,500,000 rows gives a maximum of 2500.
      this.progressBar.setMaximum((int) (traces.rowCount() / 1000)) ;
      
      int traceBinX = traces.column_indexOfColumn(strings[8]) ;
      int traceBinY = traces.column_indexOfColumn(strings[40]) ;
      int traceShot = traces.column_indexOfColumn(strings[0]) ;
      int traceRcvr = traces.column_indexOfColumn(strings[20]) ;
      int traceLocalBin = -9999 ;
      // The local-bin column is appended only when rebinning; the -9999 placeholder is never used
      // because every write to it is guarded by isRebin.
      if (isRebin) traceLocalBin = traces.column_append(strings[32], DataType.Int) ;
    
      Table_Abstract shotTable = context.shotTable() ;
      HashMap_Integer shotMap = context.shotIndexMap() ;
      int shotX = shotTable.column_indexOfColumn(strings[24]) ;
      int shotY = shotTable.column_indexOfColumn(strings[22]) ;
      int shotFlg = shotTable.column_indexOfColumn(strings[3]) ;
      
      Table_Abstract rcvrTable = context.receiverTable() ;
      HashMap_Integer rcvrMap = context.receiverIndexMap() ;
      int rcvrX = rcvrTable.column_indexOfColumn(strings[24]) ;
      int rcvrY = rcvrTable.column_indexOfColumn(strings[22]) ;
      int rcvrFlg = rcvrTable.column_indexOfColumn(strings[13]) ;
      
      long row ;
      int s, r, offset, iBin, loc, rloc ;
      double midx, midy, xvec, yvec ;
      
      for (row = 0 ; row < traces.rowCount() ; row++)
      {
        s = traces.getInt(row, traceShot) ;
        r = traces.getInt(row, traceRcvr) ;
        
        // Skip traces whose shot or receiver is unknown.
        if (!shotMap.containsKey(s) || !rcvrMap.containsKey(r)) continue ;
        
        // Look up xy locations of the trace's shotpoint and associated receiver. Determine midpoint.
        loc = shotMap.get(s) ;
        // The index maps turn shot and receiver ids into table rows; the containsKey check above
        // guarantees both lookups succeed.
        rloc = rcvrMap.get(r) ;
        double sx = shotTable.getDouble(loc, shotX) ;
        double sy = shotTable.getDouble(loc, shotY) ;
        boolean shotFlag = shotTable.getBool(loc, shotFlg) ;
        
        double rx = rcvrTable.getDouble(rloc, rcvrX) ;
        double ry = rcvrTable.getDouble(rloc, rcvrY) ;
        boolean rcvrFlag = rcvrTable.getBool(rloc, rcvrFlg) ;
        
        // The midpoint decides the bin: a shot at (0,0) and a receiver at (100,50) give a midpoint
        // of (50,25).
        midx = 0.5 * (sx + rx) ;
        midy = 0.5 * (sy + ry) ;
        
        xvec = rx - sx ;
        yvec = ry - sy ;
        
        // Shot-receiver distance.
        offset = (int) Math.sqrt(0.001 + xvec * xvec + yvec * yvec) ;
        maxDist = Math.max(maxDist, offset) ;
        minDist = Math.min(minDist, offset) ;
        
        // Compute bin location for each row.
        grid1s.setWorldLocation(midx, midy) ;
        // setWorldLocation leaves its result in the shared grid1s fields, so they must be read
        // right after each call, before the next trace moves it.
        traces.putInt(row, traceBinX, grid1s.inlineIndex) ;
        traces.putInt(row, traceBinY, grid1s.crosslineIndex) ;
        
        // Count grid hits only if neither shot nor receiver is flagged.
        boolean validTrace = shotFlag || rcvrFlag ;
        if (!validTrace)
        {
          try
          {
            hitGrid.setWorldLocation(midx, midy) ;
            ix = hitGrid.indexX ;
            iy = hitGrid.indexY ;
            // Midpoints outside the hit grid throw here; they are counted instead of stopping the
            // pass, and only the first nine stack traces are printed.
            hitArr[ix][iy]++ ;
          }
          catch (Exception ex)
          {
            errorCount++ ;
            if (errorCount < 10) ex.printStackTrace() ;
          }
        }
        
        // Do local grid binning only when rebinning.
        if (isRebin)
        {
          iBin = localModel.binAt(midx, midy) ;
          traces.putInt(row, traceLocalBin, iBin) ;
        }
        
        // Every 100,000 rows the bar is painted at once, because this loop holds the event thread
        // and a normal repaint would wait until it ends.
        if (row % 100000 == 0)
        {
          progressBar.setValue((int) (row / 1000)) ;
          progressBar.paintImmediately(0, 0, 1200, 25) ;
        }
      }
      
      this.progressBar.setValue(0) ;
      // The trace table is saved once, after all rows hold their new bin values.
      traces.saveCurrentSection() ;
      
      ParameterTree desc = context.parameters() ;
      desc.string_put(strings[6], Integer.toString(maxDist)) ;
      context.parameters().string_put(strings[34], Integer.toString(minDist)) ;
      context.saveParameters() ;
      
      // Compute fold statistics.
      binWidth = grid1s.inlineBinSize() / 1000.0 * (grid1s.crosslineBinSize() / 1000.0) ;
      if (context.units_feet()) binWidth = grid1s.inlineBinSize() / 5280.0 * (grid1s.crosslineBinSize() / 5280.0) ;
      
      String fileName = context.projectPath() + strings[42] ;
      BufferedWriter writer = null ;
      
      try
      {
        writer = new BufferedWriter(new FileWriter(fileName)) ;
        
        writer.write(strings[30]) ;
        writer.write(Integer.toString(shotTable.row_count())) ;
        writer.newLine() ;
        
        writer.write(strings[28]) ;
        writer.write(Integer.toString(rcvrTable.row_count())) ;
        writer.newLine() ;
        
        writer.write(strings[41]) ;
        writer.newLine() ;
        
        int record = 0 ;
        boolean done = false ;
        float half = 0.5F ;
        
        // Record n counts bins with more than n - 0.5 hits, which means at least n hits: record 1
        // counts every bin with a hit, record 2 every bin with two or more. The loop stops after
        // writing the first record with no bins, so the last line always shows zero, and an empty
        // hit grid writes just one line.
        while (!done)
        {
          record++ ;
          
          int numBins = 0 ;
          float fold = record - half ;
          
          for (ix = 0 ; ix < hitArr.length ; ix++)
          {
            for (iy = 0 ; iy < hitArr[ix].length ; iy++) if (hitArr[ix][iy] > fold) numBins++ ;
          }
          
          double area = numBins * binWidth ;
          String str = String.format(strings[11], record, numBins, (float) area) ;
          writer.write(str) ;
          writer.newLine() ;
          
          // Save the first-fold area, rounded to three decimals.
          if (record == 1)
          {
            // The cast truncates instead of rounding: an area of 1.23456 is stored as 1.234.
            int iFraction = (int) (1000.0 * area) ;
            area = iFraction / 1000.0 ;
            context.parameters().string_put(strings[9], Double.toString(area)) ;
            context.saveParameters() ;
          }
          
          if (numBins < 1) done = true ;
        }
      }
      catch (Exception ex) { ex.printStackTrace() ; }
      finally
      {
        try
        {
          if (writer != null)
          {
            writer.flush() ;
            writer.close() ;
          }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex) ; }
      }
      
      if (showMessage) JOptionPane.showMessageDialog(null, strings[35], " ", JOptionPane.INFORMATION_MESSAGE) ;
      
      // Detach is sent only once; clearing the reference makes later rebins skip it.
      if (this.listenerRef != null) this.listenerRef.get().detach(this) ;
      this.listenerRef = null ;
    }
    
    catch (Exception ex) { ExceptionMonitor.add(ex) ; }
  }
  
  /**
   * Estimates the mean receiver spacing vector from a database query and prints the results to
   * standard output. Each row is paired with up to ten following rows that share its group value
   * and whose receiver numbers differ by 1 to 9. Each difference is divided by that separation to
   * give a per-channel vector; receivers 5 and 8 at (0,0) and (30,0) give (10,0). A second pass
   * averages only the vectors within 20% of the first mean in both x and y.
   */
  protected void computeStatics()
  {
    try
    {
      DatabaseConnection connection = RefractionContext.instance().database() ;
      Table_Abstract prodTable = connection.query(strings[5], strings[37], Pecos.NO_ROW_LIMIT) ;
      System.out.println(strings[25] + prodTable.row_count()) ;
      
      int prodGS = prodTable.column_indexOfColumn(strings[17]) ;
      int prodRec = prodTable.column_indexOfColumn(strings[12]) ;
      int prodX = prodTable.column_indexOfColumn(strings[24]) ;
      int prodY = prodTable.column_indexOfColumn(strings[22]) ;
      
      int i, i2 ;
      int gs1, gs2, irec1, irec2, recSep ;
      double x1, y1, x2, y2, sumx, sumy, xvec, yvec ;
      
      sumx = sumy = 0 ;
      // Starting at 1e-20 avoids dividing by zero when no pairs qualify; the means are then 0.
      double count = 1e-20 ;
      int minRange = 1 ;
      int maxRange = 10 ;
      
      for (i = 0 ; i < prodTable.row_count() ; i++)
      {
        x1 = prodTable.getDouble(i, prodX) ;
        y1 = prodTable.getDouble(i, prodY) ;
        gs1 = prodTable.getInt(i, prodGS) ;
        irec1 = prodTable.getInt(i, prodRec) ;
        
        // Caps the inner scan at the last row, so the final row has no partner and adds nothing.
        int i2Last = Math.min(i + maxRange, prodTable.row_count() - 1) ;
        for (i2 = i + 1 ; i2 <= i2Last ; i2++)
        {
          gs2 = prodTable.getInt(i2, prodGS) ;
          if (gs1 != gs2) continue ;
          irec2 = prodTable.getInt(i2, prodRec) ;
          recSep = irec2 - irec1 ;
          if (recSep < minRange || recSep >= maxRange) continue ;
          
          x2 = prodTable.getDouble(i2, prodX) ;
          y2 = prodTable.getDouble(i2, prodY) ;
          xvec = (x2 - x1) / recSep ; //Adjust for channel separation.
          yvec = (y2 - y1) / recSep ; //Adjust for channel separation.
          
          sumx += xvec ;
          sumy += yvec ;
          count++ ;
        }
      }
      
      double meanx = sumx / count ;
      double meany = sumy / count ;
      System.out.println(strings[1] + meanx) ;
      System.out.println(strings[18] + meany) ;
      
      double length = Math.sqrt(meanx * meanx + meany * meany) ;
      System.out.println(strings[19] + length) ;
      
      // Now go through the dataset again, discarding values more than 20% away from the mean.
      double maxDeviationX = 0.20 * Math.abs(meanx) ;
      double maxDeviationY = 0.20 * Math.abs(meany) ;
      sumx = sumy = 0 ;
      count = 1e-20 ;
      
      for (i = 0 ; i < prodTable.row_count() ; i++)
      {
        x1 = prodTable.getDouble(i, prodX) ;
        y1 = prodTable.getDouble(i, prodY) ;
        gs1 = prodTable.getInt(i, prodGS) ;
        irec1 = prodTable.getInt(i, prodRec) ;
        
        int i2Last = Math.min(i + maxRange, prodTable.row_count() - 1) ;
        for (i2 = i + 1 ; i2 <= i2Last ; i2++)
        {
          gs2 = prodTable.getInt(i2, prodGS) ;
          if (gs1 != gs2) continue ;
          irec2 = prodTable.getInt(i2, prodRec) ;
          recSep = irec2 - irec1 ;
          if (recSep < minRange || recSep >= maxRange) continue ;
          
          x2 = prodTable.getDouble(i2, prodX) ;
          y2 = prodTable.getDouble(i2, prodY) ;
          xvec = (x2 - x1) / recSep ;
          yvec = (y2 - y1) / recSep ;
          
          double deviationX = Math.abs(xvec - meanx) ;
          double deviationY = Math.abs(yvec - meany) ;
          
          if (deviationX < maxDeviationX && deviationY < maxDeviationY)
          {
            sumx += xvec ;
            sumy += yvec ;
            count++ ;
          }
        }
      }
      
      meanx = sumx / count ;
      meany = sumy / count ;
      System.out.println(strings[7] + meanx) ;
      System.out.println(strings[10] + meany) ;
      
      length = Math.sqrt(meanx * meanx + meany * meany) ;
      System.out.println(strings[15] + length) ;
      
      double angle = Math.atan2(meany, meanx) ;
    }
    
    catch (Exception ex) { ExceptionMonitor.add(ex) ; }
  }
  
  /**
   * Dispatches on the event source. Timer ticks only count toward the automatic rebin and return
   * early, so they never fall through to the button checks.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      if (event.getSource() == this.refreshTimer)
      {
        System.out.println(strings[14]) ;
        this.timerTicks++ ;
        if (this.timerTicks == 2)
        {
          this.refreshTimer.stop() ;
          System.out.println(strings[36]) ;
          rebinTraces(false) ;
        }
        return ;
      }
      
      if (event.getSource() == this.statsButton)
      {
        computeStatics() ;
        return ;
      }
      
      if (event.getSource() == this.calcButton)
      {
        runSurvey() ;
        return ;
      }
      
      if (event.getSource() == this.rebinButton)
      {
        rebinTraces(true) ;
        // The Rebinned broadcast is sent only when embedded, and only after rebinTraces has
        // returned.
        if (this.isEmbedded) Messenger.broadcast(Messenger.Message.Rebinned, null, null) ;
        return ;
      }
      
      if (event.getSource() == this.cancelButton)
      {
        if (this.listenerRef != null) this.listenerRef.get().attach(this) ;
        return ;
      }
    }
    catch (Exception ex) { ExceptionMonitor.add(ex) ; }
  }
  
  /**
   * Fills the 43-entry string table once, when the class loads, before any constructor or method
   * can index into it.
   */
  static
  {
    String[] s = new String[43] ;
    java.util.Arrays.fill(s, "");
    int i = 0 ;
    String S = "" ;
    int l = S.length() ;
    int n = 6 ;
    int j = -1 ;
    int key = 13 ;
    boolean second = false ;
    while (l > 0)
    {
      j++ ;
      String s1 = S.substring(j, j + n) ;
      char[] c = s1.toCharArray() ;
      for (int o = 0 ; o < c.length ; o++)
      {
        int p ;
        switch (o % 7)
        {
          case 0: p = 75 ; break ;
          case 1: p = 121 ; break ;
          case 2: p = 116 ; break ;
          case 3: p = 119 ; break ;
          case 4: p = 117 ; break ;
          case 5: p = 66 ; break ;
          default: p = 117 ; break ;
        }
        // Each character is XORed with the block key combined with a value chosen by its position
        // modulo 7.
        c[o] = (char) (c[o] ^ (key ^ p)) ;
      }
      s[(i++)] = new String(c).intern() ;
      if ((j += n) < l)
      {
        // After each block, the next character holds the length of the following block, and j is
        // advanced past it by the pre-increment at the top of the loop.
        n = S.charAt(j) ;
        continue ;
      }
      // Two blocks are read in turn, each with its own starting length and key; the second flag
      // stops the loop after the second block.
      if (second) break ;
      // Continue with the second encoded block.
      S = "" ;
      l = S.length() ;
      n = 31 ;
      j = -1 ;
      key = 69 ;
      second = true ;
    }
    strings = s ;
  }
}
