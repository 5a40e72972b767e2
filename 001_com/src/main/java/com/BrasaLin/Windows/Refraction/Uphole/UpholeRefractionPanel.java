package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.ProjectContext;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Refraction.Uphole.UpholeInfo;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.JDBC.DatabaseTabPane;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.TwoPointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleLineHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.LayerKind;
import com.BrasaLin.Windows.Shared.MenuButton;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed panel for the uphole refraction workflow: model selection, database view and profile plots.
 */

public class UpholeRefractionPanel extends JTabbedPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, MenuButton.MenuItemListener, ApplicationTab,ChangeListener {

  /* --------------------------------------------------------------------- */
  /* ----- References ------------------------------------------------- */
  /* --------------------------------------------------------------------- */
  /**
   * Shared database connection used to list the available model names.
   */
  protected static DatabaseConnection database;
  /**
   * Database view for the current uphole guard.
   */
  protected DatabaseTabPane upholeView;
  /**
   * Control panel holding the basemap plot.
   */
  protected RefractionControlPanel controlPanel;
  /**
   * Split whose right side shows the database view.
   */
  JSplitPane mainSplit;
  /**
   * Split whose changes refresh the plot event handlers.
   */
  JSplitPane plotSplit;
  /**
   * Interpolation grid filled from the shot and receiver tables.
   */
  protected Grid interpolator;

  /**
   * Two-plot panel showing the uphole profile.
   */
  protected ChartPanel plotPanel;
  /**
   * Combo box listing available model names from the database.
   */
  protected ComboStringListWrapper modelSelector = new ComboStringListWrapper();
  /**
   * Button that reloads the list of model names.
   */
  protected JButton reloadButton;
  /**
   * Button that starts the new model wizard.
   */
  protected JButton newModelButton;
  /**
   * Value label in the first row of the info grid.
   */
  protected JLabel shotLabel = new JLabel(" ");
  /**
   * Value label in the second row of the info grid.
   */
  protected JLabel receiverLabel = new JLabel(" ");
  /**
   * Snapshot of the profile line retained for restoring the plot after model reselection.
   */
  protected ModelSnapshot snapshot;
  /**
   * Profile grid painted in the uphole plot.
   */
  protected RefractionGrid grid;
  /**
   * Handler of the profile line drawn on the basemap (device and world end points).
   */
  protected AngleLineHandler settings = new AngleLineHandler();


  /* --------------------------------------------------------------------- */
  /* ----- RefractionGrid ---------------------------------------------- */
  /* --------------------------------------------------------------------- */
  /**
   * Grid of sample points along the profile line and their values per depth layer.
   */
  public class RefractionGrid implements Paintable {

    /* ----------------------------------------------------- */
    /* ----- Variables -------------------------------- */
    /* ----------------------------------------------------- */
    /**
     * The number of sample points along the profile line.
     */
    int count=0;
    /**
     * The length of the profile line, used to check if the selection is valid or not.
     */
    double distance=0;
    /**
     * Spacing between sample points.
     */
    double stepSize = 25;
    /**
     * Allocated size of the sample arrays, kept larger than needed
     */
    int capacity=0;
    /**
     * The number of depth layers
     */
    int layerCount=0;
    /**
     * The depth spacing between layers
     */
    double layerSpacing =0;
    /**
     * X coordinate of samples point
     */
    double pointX[]=new double[50];
    /**
     * Y coordinate of samples point
     */
    double pointY[]=new double[50];
    /**
     * Interpolated model value for each sample point
     */
    double pointValue[]=new double[50];
    /**
     * Values per sample point and layer, filled by the guard
     */
    float velocityGrid[][]=new float[50][50];
    /**
     * The depth of each layer
     */
    float layerDepths[]= new float[50];

    /**
     * Set once a complete profile line is available.
     */
    boolean dirty=false;

    protected int[] xIndices = new int[100];
    protected int[] yIndices = new int[100];

    private final static String text;

    static
    {
      final char[] chars = "".toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        switch (n % 7)
        {
        case 0:
          mask = 107;
          break;
        case 1:
          mask = 91;
          break;
        case 2:
          mask = 20;
          break;
        case 3:
          mask = 66;
          break;
        case 4:
          mask = 122;
          break;
        case 5:
          mask = 24;
          break;
        default:
          mask = 16;
          break;
        }
        chars[n] = (char) (chars[n] ^ (15 ^ mask));
      }
      text = new String(chars).intern();
    }

    /* ----------------------------------------------------- */
    /* ----- Constructor -------------------------------- */
    /* ----------------------------------------------------- */
    /**
     * Constructor for the refraction grid
     * @param spacing layer spacing
     */
    public RefractionGrid(float spacing)
    {
      try
      {
        if (RefractionContext.getInstance().getGuard() == null)
          throw new Exception(text);

        layerSpacing = spacing;
        layerCount = (int)(RefractionContext.getInstance().getGuard().getDepth()/layerSpacing)+1;
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }

    /* ----------------------------------------------------- */
    /* ----- Logic ---------------------------------------- */
    /* ----------------------------------------------------- */

    /**
     * Calculate the sample points along the line and their interpolated values
     * @param startX  x coordinate of start point
     * @param startY  y coordinate of start point
     * @param endX    x coordinate of end point
     * @param endY    y coordinate of end point
     */
    public void addPoint(double startX,double startY,double endX, double endY)
    {
      try
      {
        count=0;
        double diffX = endX-startX;
        double diffY = endY-startY;
        distance = Math.sqrt(1e-8+diffX*diffX+diffY*diffY);
        /**
         * Ensure the distance is valid
         */
        if (distance < 5)
          return;
        /**
         * Calculated the approximate number of sample point
         */
        int total = (int) (distance / stepSize)+2;

        try
        {
          /**
           * Enlarge the array size
           */
          count = total+1;
          if (count >= capacity)
          {
            capacity = count + 50;
            resizeArrays();
          }
        }
        catch (Exception ex)
        {
          throw ex;
        }

        try
        {
          /**
           * Enlarge the array size
           */
          if (layerDepths.length < layerCount)
            resizeArrays();
        }
        catch (Exception ex)
        {
          throw ex;
        }

        /**
         * Calculate the unit vector
         */
        double unitX = diffX / distance;
        double unitY = diffY / distance;
        /**
         * Store all the sample point
         */
        for (int i = 0; i < capacity; i++)
        {
          try
          {
            pointX[i] = startX + unitX * stepSize * i;
            pointY[i] = startY + unitY * stepSize * i;
            pointValue[i] = interpolator.getValue(pointX[i],pointY[i]);
          }
          catch (Exception ex)
          {
            throw ex;
          }

        }
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }

    /**
     * Update all the layer of the grid
     */
    public void updateLayers()
    {
      try
      {
        if (RefractionContext.getInstance().getGuard() == null)
          return;
        if (dirty == false)
          return;
        try
        {
          /**
           * Assigned all the sample point
           */
          addPoint(settings.startWorldX, settings.startWorldY, settings.endWorldX, settings.endWorldY);
          if (RefractionContext.getInstance().getGuard().getMinimumDepth() <= 0)
            RefractionContext.getInstance().getGuard().setDepthRange(0.5, RefractionContext.getInstance().getGuard().getDepth());
        }
        catch (Exception ex)
        {
          throw ex;
        }

        /**
         * Setup all the layer depth
         */
        float previousDepth = 0f;
        for (int i = 0; i < layerCount; i++)
        {
          layerDepths[i] = previousDepth;
          previousDepth += layerSpacing;

        }
        /**
         * Calculate and store all the sample point of each layer
         */
        for (int i = 0; i <= count; i++)
        {
          RefractionContext.getInstance().getGuard().addSample(pointX[i],pointY[i],pointValue[i],layerDepths,velocityGrid[i]);
          int count = 0;

        }
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }
    /*###################################################################*/
    /* ##### private ####################################################*/
    /*###################################################################*/
    /**
     * Recreate the array if not large enough
     */
    protected void resizeArrays()
    {
      try
      {
        pointX = new double[capacity];
        pointY = new double[capacity];
        pointValue = new double[capacity];
        velocityGrid = new float[capacity][layerCount];
        layerDepths = new float[layerCount];
        float previousDepth = 0f;
        for (int i = 0; i < layerCount; i++)
        {
          layerDepths[i] = previousDepth;
          previousDepth += layerSpacing;

        }
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }
    /* ----------------------------------------------------- */
    /* ----- Paintable ---------------------------------- */
    /* ----------------------------------------------------- */

    /**
     * Extends the plot bounds to cover all sample points and the guard depth.
     *
     * @param xExtent The current extent of the plot's X axis.
     * @param yExtent The current extent of the plot's Y axis.
     * @param space   Data space of the current plot.
     */
    @Override
    public void accumulateRanges(final Range_Double xExtent, final Range_Double yExtent, final int space)
    {
      try
      {
        xExtent.expandRange(-stepSize);
        xExtent.expandRange(stepSize+stepSize*count);

        for (int i=0;i<capacity;i++)
        {
          yExtent.expandRange(pointValue[i]+stepSize);
          yExtent.expandRange(pointValue[i]-RefractionContext.getInstance().getGuard().getDepth());
        }
        yExtent.rangeValid();

      }
      catch (Exception ex)
      {
      }
    }

    /**
     * Expand the grid's data bound according to the velocity
     * @param r   Range holder
     * @param axis for x or y
     */
    @Override
    public void accumulateRange(final Range_Double r, final int axis)
    {
      for (int i=0;i<capacity;i++)
      {
          for (int j=0;j<layerCount;j++)
          {
            r.expandRange(velocityGrid[i][j]);
          }
      }
    }
    @Override
    public int maxLevel(final int layer)
    {
      return 0;
    }
    /**
     * Called by the plotting system before painting; nothing to do here.
     *
     * @param context A reference to the pertinent PaintContext.
     */
    @Override
    public void setup(final PaintContext context) {
    }

    /**
     * This paintable never generates a Layer.
     *
     * @return always false
     */
    @Override
    public boolean isActive(final int layer)
    {
      return false;
    }

    /**
     * Paints one colored cell per sample point and layer.
     *
     * @param context A reference to the pertinent PaintContext.
     * @param layer
     */
    @Override
    public void paint(final PaintContext context, final int layer)
    {
      try
      {
        if (context.pass != 0)
          return;

        ColorScale cs = context.colorScale;
        ViewTransform vt = context.transform;
        Graphics2D g2d = context.graphics;
        g2d.setStroke(StrokeStyles.THIN_STROKE);
        double xScale = vt.getXScale();
        double xOffset = vt.getXOffset();
        double yScale = vt.getYScale();
        double yOffset = vt.getYOffset();

        double leftDataX;
        int deviceX;
        int deviceY;
        int deviceWidth = (int) (xScale * stepSize)+1;
        int deviceHeight = 0;

        /**
         * Create cell array if not large enough
         */
        try
        {
          if (xIndices.length < layerCount+1)
          {
            xIndices = new int[layerCount + 10];
            yIndices = new int[layerCount + 10];
          }
        }
        catch (Exception ex)
        {
          throw ex;
        }

        xIndices[0] = 0;
        yIndices[0] = -(int)(yScale*layerDepths[0]);
        xIndices[layerCount-1] = -(int)(yScale*(layerDepths[layerCount-1]+layerDepths[layerCount-2]));
        yIndices[layerCount-1] = -(int)(yScale*layerDepths[layerCount-1]);

        for (int r = 1; r < layerCount-1; r++)
        {
          try
          {
            xIndices[r] = -(int) (yScale * (layerDepths[r] + layerDepths[r - 1]));
            yIndices[r] = -(int) (yScale * (layerDepths[r] + layerDepths[r + 1]));
          }
          catch (Exception ex)
          {
            throw ex;
          }
        }

        Color cellColor = Color.black;
        /**
         * Paint each cell, column by column, layer by layer
         */
        for (int r = 0; r <= count; r++)
        {
          leftDataX = stepSize * r - 0.5 * stepSize;
          deviceX = (int) (leftDataX * xScale + xOffset);

          double bottomData = 0;
          double topData = 0;

          /**
           *  Value at this sample point, used as the reference for the cell heights
           */
          double depth = pointValue[r];

          for (int i=0;i<layerCount;i++)
          {
            if (i==0)
            {
              bottomData = depth;

            }
            else
            {
              bottomData = depth-0.5*(layerDepths[i-1]+layerDepths[i]);
            }
            if (i==layerCount-1)
            {
              topData = depth-layerDepths[layerCount-1];

            }
            else
              topData = depth-0.5*(layerDepths[i+1]+layerDepths[i]);


            int bottom = (int) (bottomData * yScale + yOffset);
            int top = (int) (topData * yScale + yOffset);
            deviceHeight = Math.abs(top - bottom) + 1;
            deviceY = Math.min(top, bottom);

            cellColor = Color.white;
            /**
             * Color the cell if the cell's velocity is higher than zero
             */
            if (velocityGrid[r][i]>0)
            {
              cellColor = cs.getColor(velocityGrid[r][i]);
            }

            g2d.setColor(cellColor);
            g2d.fillRect(deviceX, deviceY, deviceWidth, deviceHeight);

          }

        }
        g2d.setColor(Color.black);

      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }
  }

  /* --------------------------------------------------------------------- */
  /* ----- ModelSnapshot ---------------------------------------------- */
  /* --------------------------------------------------------------------- */
  /**
   * Snapshot of the profile line end points preserved across model switches.
   */
  public class ModelSnapshot {
    /**
     * Saved start X device coordinate of the profile line.
     */
    protected int minX;
    /**
     * Saved start Y device coordinate of the profile line.
     */
    protected int minY;
    /**
     * Saved end X device coordinate of the profile line.
     */
    protected int maxX;
    /**
     * Saved end Y device coordinate of the profile line.
     */
    protected int maxY;
    /**
     * Saved start X world coordinate of the profile line.
     */
    protected double startDepth;
    /**
     * Saved start Y world coordinate of the profile line.
     */
    protected double endDepth;
    /**
     * Saved end X world coordinate of the profile line.
     */
    protected double minVelocity;
    /**
     * Saved end Y world coordinate of the profile line.
     */
    protected double maxVelocity;
  }

  /* --------------------------------------------------------------------- */
  /* ----- RefractionControlPanel ---------------------------------------------- */
  /* --------------------------------------------------------------------- */
  /**
   * Vertical widget holding a repaint button and the basemap plot for the refraction model.
   */
  protected class RefractionControlPanel extends LinearLayoutWidget implements ActionListener, ItemListener {

    /* ----------------------------------------------------- */
    /* ----- Variables -------------------------------- */
    /* ----------------------------------------------------- */
    /**
     * Widget holding the basemap plot.
     */
    public ColorPickerPanel plotWidget;
    /**
     * Button that repaints the plot.
     */
    public JButton actionButton;
    /**
     * Paintable used to display the Angle Line.
     */
    public TwoPointPaintable layerPaintable = new TwoPointPaintable();

    public PolygonPaintable paintable;
    protected PointLayer overlay = null;

    public LinearLayoutWidget buttonRow;
    private final static String[] labels;

    /* ----------------------------------------------------- */
    /* ----- Constructor -------------------------------- */
    /* ----------------------------------------------------- */
    public RefractionControlPanel(boolean relative) {
      super(Direction.Vertical, 0, null);
      try
      {

        buttonRow = createHorizontal(0, null, 0);
        actionButton = buttonRow.createButton(labels[2], this, 0);
        buttonRow.addStretch(10);
        Tools_FontChanger.changeSizeOfFont(buttonRow, -2, null, true);


        plotWidget =new ColorPickerPanel(true);
        plotWidget.setLabelAndSwatchVisible(true,true);
        plotWidget.setSlidersVisible(true,true);
        plotWidget.getPlot().autoScaleX();
        addComponent(plotWidget, 10);

      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }

    /* ----------------------------------------------------- */
    /* ----- Logic ---------------------------------------- */
    /* ----------------------------------------------------- */
    /**
     * Hide the Angle Line
     */
    public void disablePaintable()
    {
      try
      {
        layerPaintable.visible = false;
        if (RefractionContext.getInstance().getGuard() == null)
          return;

      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }

    /**
     * Refresh the refraction plot
     */
    public void repaintPlot()
    {
      try{
        overlay = null;
        ChartPanel2 plot = plotWidget.getPlot();
        plot.clearData();
        if (RefractionContext.getInstance().getGuard() == null)
        {
          plot.fitToData();
          return;
        }

        Grid grid = null;
        try
        {

          if (grid != null)
          {
            grid.generatorChanged = true;
            plot.addSeries(grid, 0);
          }

        }
        catch (Exception ex)
        {
          throw ex;
        }


        try
        {
          overlay = this.createOverlay();
          plot.addSeries(overlay, 0);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        plot.addSeries(layerPaintable, 0);
        plot.getPixelMapper().setBasemap(ViewTransform.BasemapLayer.Basemap);
        plot.fitToData();

      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }
    }
    /*###################################################################*/
    /* ##### private ####################################################*/
    /*###################################################################*/

    @Override
    public void itemStateChanged(ItemEvent e)
    {

    }
    /*###################################################################*/
    /* ##### Listener ####################################################*/
    /*###################################################################*/
    @Override
    public void actionPerformed(ActionEvent e)
    {
      try
      {
        repaintPlot();
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
      }

    }
    /**
     * Builds the point layer of the current guard, or returns null without a guard.
     */
    public PointLayer createOverlay()
    {
      try{
        if (RefractionContext.getInstance().getGuard() == null)
          return null;

        PointLayer overlay = new PointLayer();
        overlay.setPoints(RefractionContext.getInstance().getGuard().getPoints());
        overlay.setName(labels[0]);
        overlay.setDescription(labels[1]);
        overlay.filled = false;
        overlay.color = Color.BLACK;
        overlay.size = 3;

        return overlay;
      }
      catch (Exception ex)
      {
        ExceptionMonitor.add(ex);
        return null;
      }


    }

    static
    {
      final String[] decoded = new String[3];
      java.util.Arrays.fill(decoded, "");
      int index = 0;
      String packed = "";
      int packedLength = "".length();
      char partLength = '\u0007';
      int position = -1;
      while (packedLength > 0)
      {
        position++;
        final char[] chars = packed.substring(position, position + partLength).toCharArray();
        for (int n = 0; n < chars.length; n++)
        {
          int mask;
          switch (n % 7)
          {
          case 0:
            mask = 88;
            break;
          case 1:
            mask = 18;
            break;
          case 2:
            mask = 63;
            break;
          case 3:
            mask = 66;
            break;
          case 4:
            mask = 1;
            break;
          case 5:
            mask = 20;
            break;
          default:
            mask = 48;
            break;
          }
          chars[n] = (char) (chars[n] ^ (78 ^ mask));
        }
        decoded[index++] = new String(chars).intern();
        position += partLength;
        if (position >= packedLength)
          break;
        partLength = packed.charAt(position);
      }
      labels = decoded;
    }
  }

  private final static String[] resourceStrings;

  /**
   * ApplicationTab: display name of the tab.
   */
  @Override
  public String getDisplayName()
  {
    return resourceStrings[2];
  }

  /**
   * ApplicationTab: description of the tab.
   */
  @Override
  public String getDescription2()
  {
    return resourceStrings[18];
  }

  /**
   * ApplicationTab: tooltip of the tab.
   */
  @Override
  public String getTooltip()
  {
    return resourceStrings[16];
  }

  /**
   * ApplicationTab
   *
   * @return true for being closable
   */
  @Override
  public boolean isClosable()
  {
    return true;
  }


  /* --------------------------------------------------------------------- */
  /* ----- Constructors ------------------------------------------------ */
  /* --------------------------------------------------------------------- */
  /**
   * Constructor. Registers the panel with the line handler and the messenger and builds its two splits as tabs.
   */
  public UpholeRefractionPanel()
  {

    try
    {
      settings.addListener(this);
      Messenger.singleton().addListener(this);
      mainSplit = buildLeftSplit();
      plotSplit = buildRightSplit();
      addTab("", mainSplit);
      addTab("", plotSplit);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /* --------------------------------------------------------------------- */
  /* ----- Logic ------------------------------------------------------ */
  /* --------------------------------------------------------------------- */
  /**
   * Builds the split with the model selector on the left and the database view on the right.
   */
  protected JSplitPane buildLeftSplit()
  {
    try
    {
      JSplitPane left = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);


      if (RefractionContext.getInstance().getGuard() == null)
        upholeView = DatabaseTabPane.create(ProjectContext.Uphole);
      else
        upholeView = new DatabaseTabPane(RefractionContext.getInstance().getGuard().getDatabase(),RefractionContext.getInstance().getGuard().getSchemaName(),ProjectContext.Uphole);

      LinearLayoutWidget left_Panel = LinearLayoutWidget.vert(0,null);

      /**
       * Add model selection row
       */
      LinearLayoutWidget combo = left_Panel.createHorizontal(0, resourceStrings[15], 0);
      combo.addComponent(modelSelector, 10);
      modelSelector.listener().addListener(this);

      reloadButton = combo.createButton(resourceStrings[19], this, 0);
      newModelButton = combo.createButton(resourceStrings[6], this, 0);

      GridLayoutWidget gridLayout = left_Panel.createGridLayoutWidget(0, resourceStrings[9],  0);
      int gridRow = 0;
      gridLayout.addSimple(gridRow++, new JLabel(resourceStrings[8]), shotLabel);
      gridLayout.addSimple(gridRow++, new JLabel(resourceStrings[1]), receiverLabel);

      /**
       * Add tabbed data view panel
       */
      left.setLeftComponent(left_Panel);
      left.setRightComponent(upholeView);
      if (RefractionContext.getInstance().getGuard() == null)
        return left;
      if (RefractionContext.getInstance().getGuard().getDatabase()!=null)
        RefractionContext.getInstance().getGuard().getDatabase().refresh();

      return left;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected JSplitPane buildRightSplit()
  {
    try
    {
      JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);


      controlPanel = new RefractionControlPanel(true);
      right.setLeftComponent(controlPanel);
      controlPanel.addStretch(10);
      controlPanel.setMinimumSize(new Dimension(300, 300));

      plotPanel = new ChartPanel(2);
      right.setRightComponent(plotPanel);
      refreshPlotControls();
      return right;


    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      return null;
    }
  }
  protected void refreshRightSplit()
  {
    try
    {
      if (RefractionContext.getInstance().getGuard() == null)
        upholeView = DatabaseTabPane.create(ProjectContext.Uphole);
      else
        upholeView = new DatabaseTabPane(RefractionContext.getInstance().getGuard().getDatabase(),RefractionContext.getInstance().getGuard().getSchemaName(),ProjectContext.Uphole);
      mainSplit.setRightComponent(upholeView);
      if (RefractionContext.getInstance().getGuard() != null)
      {
        if (RefractionContext.getInstance().getGuard().getDatabase()!=null)
          RefractionContext.getInstance().getGuard().getDatabase().refresh();
      }
      fillInterpolatorGrid();

    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void reloadModelList()
  {
    try
    {
      String projectPath =RefractionContext.getInstance().projectPath();
      Tools_FileSystem.confirmSubDirectoryExists(projectPath, resourceStrings[3]);

      ArrayList<String> names = database.getModelNames();
      modelSelector.setStringArray(names);

    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  protected void refreshPlotControls()
  {
    try
    {
      controlPanel.plotWidget.getPlot().clearEventHandlers();
      controlPanel.plotWidget.getPlot().autoScaleX();
      controlPanel.plotWidget.getPlot().addEventHandler(settings);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Updates the plot to display the current model data, then repaints the control panel.
   */
  protected void updateRefractionPlot() {


    try {

      plotPanel.reset();
      if (RefractionContext.getInstance().getGuard() == null)
        return;

      double minX = settings.startWorldX;
      double minY = settings.startWorldY;
      double maxX = settings.endWorldX;
      double maxY = settings.endWorldY;

      try
      {
        if (grid == null)
        {
          System.out.println(resourceStrings[11]);
          grid = new RefractionGrid(0.5f);
        }
      }
      catch (Exception ex)
      {
        throw ex;
      }

      if (settings.startWorldX != 0)
      {
        if (settings.startWorldY != 0)
        {
          if (settings.endWorldX != 0)
          {
            if (settings.endWorldY != 0)
            {
              controlPanel.layerPaintable.visible = true;
              controlPanel.layerPaintable.drawSymbols = false;
              controlPanel.layerPaintable.x1 = minX;
              controlPanel.layerPaintable.y1 = minY;
              controlPanel.layerPaintable.x2 = maxX;
              controlPanel.layerPaintable.y2 = maxY;
              controlPanel.layerPaintable.lineColor = Color.BLACK;

              grid.dirty = true;
            }
          }
        }
      }

      grid.updateLayers();

      this.plotPanel.getPlot(0).addSeries(grid,0);
      this.plotPanel.getPlot(1).addSeries(null,1);
      this.plotPanel.setPlotTitle(0, resourceStrings[14]);
      this.plotPanel.setBasemap(ViewTransform.BasemapLayer.Normal);
      this.plotPanel.refresh();

      plotPanel.addLayer(grid, LayerKind.Role.Uphole);

      controlPanel.plotWidget.getPlot().repaint();

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }




  /**
   * Saves the profile line, creates a guard for the selected model name and loads it.
   */
  protected void applySelectedModel()
  {
    try
    {
      /**
       * Save model snapshot
       */
      try{
        if (snapshot==null)
          snapshot =new ModelSnapshot();
      }
      catch (Exception ex)
      {
        throw ex;
      }

      snapshot.minX = settings.startX;
      snapshot.minY = settings.startY;
      snapshot.maxX = settings.endX;
      snapshot.maxY = settings.endY;
      snapshot.startDepth =  settings.startWorldX;
      snapshot.endDepth =  settings.startWorldY;
      snapshot.minVelocity = settings.endWorldX;
      snapshot.maxVelocity = settings.endWorldY;

      grid =null;


      String selected = modelSelector.getSelectedString();

      RefractionContext.getInstance().setGuard(new Guard());
      RefractionContext.getInstance().getGuard().setName(selected);


      /**
       * Load model state
       */
      loadModelState();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }

  /**
   * Reloads the views for the current guard and restores the saved profile line.
   */
  protected void loadModelState()
  {
    try
    {
      if (RefractionContext.getInstance().getGuard() == null)
        return;

      Guard guard =RefractionContext.getInstance().getGuard();
      if (guard.getSchemaName()==null)
        return;
      if (!guard.isValid())
      {
      }
      refreshRightSplit();
      refreshPlotControls();

      grid = null;
      controlPanel.disablePaintable();

      if (snapshot == null)
      {
      }

      controlPanel.repaintPlot();

      if (snapshot == null)
        return;

      if (snapshot.startDepth != 0)
      {
        if (snapshot.endDepth != 0)
        {
          if (snapshot.minVelocity != 0)
          {
            if (snapshot.maxVelocity != 0)
            {
              /**
               * Transfer the saved line back to the line handler
               */
              settings.startX = snapshot.minX;
              settings.startY = snapshot.minY;
              settings.endX = snapshot.maxX;
              settings.endY = snapshot.maxY;
              settings.startWorldX = snapshot.startDepth;
              settings.startWorldY =  snapshot.endDepth;
              settings.endWorldX = snapshot.minVelocity;
              settings.endWorldY = snapshot.maxVelocity;
            }
          }
        }
      }

      updateRefractionPlot();

    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  /**
   * Extract the data from the table and store them into the grid
   */
  public void fillInterpolatorGrid()
  {
    try{
      interpolator = RefractionContext.getInstance().getGrid();
      interpolator.clear();
      Table_Abstract table_shot = RefractionContext.getInstance().getShotTable();
      Table_Abstract table_rec = RefractionContext.getInstance().getRecTable();

      int xIndex_Shot = table_shot.column_indexOfColumn(resourceStrings[5]);
      int yIndex_Shot = table_shot.column_indexOfColumn(resourceStrings[13]);
      int vIndex_Shot = table_shot.column_indexOfColumn(resourceStrings[10]);

      int xIndex_Rec = table_rec.column_indexOfColumn(resourceStrings[21]);
      int yIndex_Rec = table_rec.column_indexOfColumn(resourceStrings[12]);
      int vIndex_Rec = table_rec.column_indexOfColumn(resourceStrings[20]);

      double x_Shot, y_Shot, v_Shot;
      double x_Rec, y_Rec, v_Rec;

      for (int row = 0; row < table_shot.row_count(); row++)
      {
        x_Shot = table_shot.getDouble(row, xIndex_Shot);
        y_Shot = table_shot.getDouble(row, yIndex_Shot);
        v_Shot = table_shot.getDouble(row, vIndex_Shot);

        try
        {
          interpolator.addPoint(x_Shot, y_Shot, (float) v_Shot, 1.0f);
        } catch (Exception ex)
        {
          throw ex;
        }

      }

      for (int row = 0; row < table_rec.row_count(); row++)
      {
        x_Rec = table_rec.getDouble(row, xIndex_Rec);
        y_Rec = table_rec.getDouble(row, yIndex_Rec);
        v_Rec = table_rec.getDouble(row, vIndex_Rec);

        try
        {
          interpolator.addPoint(x_Rec, y_Rec, (float) v_Rec, 1.0f);
        } catch (Exception ex)
        {
          throw ex;
        }

      }

      interpolator.build(1);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }
  /* --------------------------------------------------------------------- */
  /* ----- Listener ---------------------------------------------------- */
  /* --------------------------------------------------------------------- */

  /**
   * Refreshes the plot event handlers when the plot split changes.
   *
   * @param s event source
   */

  @Override
  public void stateChanged(ChangeEvent s)
  {
    try
    {
      if (s.getSource()==plotSplit)
        refreshPlotControls();
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }



  @Override
  public void onItemSelected(MenuButton button, String id)
  {

  }

  public void handleMessenger(Messenger.Message message, Object source, Object value)
  {
    try
    {
      if (message == Messenger.Message.UpholeModelChanged)
      {
        reloadModelList();
        RefractionContext.getInstance();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e)
  {

  }

  /**
   * Handles events from the Angle Line and the model selector.
   * <p>
   * For the Angle Line: updates the plot while pressed, otherwise fits the basemap plot to its data.
   * For the model selector: applies the selected model.
   */
  public void handleGenericObjectListener(Object sender, Object v)
  {
    try
    {
      if (sender == settings)
      {
        if (settings.pressed)
          updateRefractionPlot();
        else
        {
          System.out.println(resourceStrings[22]);
          controlPanel.plotWidget.getPlot().fitToData();

        }
      }

      if (sender==modelSelector)
      {
        applySelectedModel();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource()==newModelButton)
      {
        runNewModelWizard();
        refreshRightSplit();

      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    try
    {
      if (e.getSource()==reloadButton)
      {
        reloadModelList();
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }


  }

  protected void runNewModelWizard()
  {
    try
    {
      UpholeInfo info = new UpholeInfo();
      ArrayList<WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();

      TableNameWidget nameWidget = new TableNameWidget(info);
      ColumnSelectionPanel selectionPanel = new ColumnSelectionPanel(info);

      pages.add(new WizardPage(nameWidget, resourceStrings[7], resourceStrings[4]));
      pages.add(new WizardPage(selectionPanel, resourceStrings[0], resourceStrings[17]));

      WizardDialog dialog = new WizardDialog(pages, resourceStrings[23], 600, 900);
      dialog.display();

      if (dialog.finished)
      {
        selectionPanel.renameMatchingItems();

        Guard guard = Guard.create(info);
        /**
         * Set the created guard as the current guard
         */
        RefractionContext.getInstance().setGuard(guard);
      }

      refreshRightSplit();
    } catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  protected void runEditDialog()
  {
    try
    {
      ColumnPickerDialog colDialog = new ColumnPickerDialog();
      colDialog.showDialog();

      if (!colDialog.confirmed)
        return;

      RefractionContext.getInstance().getGuard().setColumns(colDialog.rows, colDialog.enableChecked);
      applySelectedModel();

    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  /* --------------------------------------------------------------------- */
  /* ----- Sentinel ---------------------------------------------------- */
  /* --------------------------------------------------------------------- */

  private static int[] sentinel;

  public static void setSentinel(final int[] _sentinel) {
    sentinel = _sentinel;
  }

  public static int[] getSentinel() {
    return sentinel;
  }

  /* --------------------------------------------------------------------- */
  /* ----- Resource Strings ----------------------------------------------- */
  /* --------------------------------------------------------------------- */

  /**
   * Resource strings using encoded string constants.
   */
  static {
    final String[] decoded = new String[24];
    java.util.Arrays.fill(decoded, "");
    int index = 0;
    String packed = "";
    int packedLength = "".length();
    setSentinel(null);
    char partLength = '\u000b';
    int position = -1;
    int key = 51;
    boolean secondBlock = false;
    while (packedLength > 0)
    {
      position++;
      final char[] chars = packed.substring(position, position + partLength).toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        switch (n % 7)
        {
        case 0:
          mask = 58;
          break;
        case 1:
          mask = 103;
          break;
        case 2:
          mask = 85;
          break;
        case 3:
          mask = 39;
          break;
        case 4:
          mask = 103;
          break;
        case 5:
          mask = 106;
          break;
        default:
          mask = 76;
          break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      decoded[index++] = new String(chars).intern();
      position += partLength;
      if (position < packedLength)
      {
        partLength = packed.charAt(position);
        continue;
      }
      if (secondBlock)
        break;
      // continue with the second packed block, which uses its own key
      secondBlock = true;
      packed = "";
      packedLength = "".length();
      partLength = '>';
      position = -1;
      key = 98;
    }
    resourceStrings = decoded;
  }
}
