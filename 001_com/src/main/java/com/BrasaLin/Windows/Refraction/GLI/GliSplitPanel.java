/*
 * Builds a closable application tab split into a control side and a right-hand stack of profile
 * charts for a selected probe model. The left side lists the model directories found under the
 * probes directory and holds a map plot where the user drags a line, along with generate, refresh,
 * start and stop buttons. The right side is a PlotLayoutPanel with plotCount charts, each showing
 * a GliPlotData profile. When the line handler reports a finished line,
 * handleGenericObjectListener calls advancePlot, which samples the selected probe's grids along
 * that line into the next chart in rotation and then rebuilds the map with the active plots added
 * as series. The updating flag stops list changes made by the code itself from counting as user
 * selections, and a static debug flag decides which branches several loops take.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Refraction.GLI.Probe;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleLineHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel3;
import com.BrasaLin.Windows.Shared.MenuButton;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * One object receives button clicks, combo changes, model-list and line-handler events, and
 * application messages. Each handler identifies the source by comparing it with its own fields,
 * and catches failures and passes them to ExceptionMonitor.add instead of throwing them.
 */
public class GliSplitPanel extends JSplitPane
implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, MenuButton.MenuItemListener, ApplicationTab
{
    ///////////////////////////////////////////////////////////////////////////
    // BEGIN ABSTRACT INTERFACE
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public String getDisplayName()
    {
        // The tab's name, description and tooltip are fixed entries of the static string table,
        // read by index.
        return GliSplitPanel.strings[24];
    }

    @Override
    public String getDescription2()
    {
        return GliSplitPanel.strings[27];
    }

    @Override
    public String getTooltip()
    {
        return GliSplitPanel.strings[21];
    }

    @Override
    public boolean isClosable()
    {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // END ABSTRACT INTERFACE. BEGIN CLASS
    ///////////////////////////////////////////////////////////////////////////
    
    protected JLabel nameLabel        = new JLabel("", JLabel.RIGHT);
    protected JLabel sizeLabel        = new JLabel("", JLabel.RIGHT);
    protected JLabel typeLabel        = new JLabel("", JLabel.RIGHT);
    protected JLabel rangeLabel       = new JLabel("", JLabel.RIGHT);
    protected JLabel scaleLabel       = new JLabel("", JLabel.RIGHT);
    protected JLabel offsetLabel      = new JLabel("", JLabel.RIGHT);    
    protected JLabel colorLabel       = new JLabel("", JLabel.RIGHT);
    protected JLabel widthLabel       = new JLabel("", JLabel.RIGHT);
    protected JLabel heightLabel      = new JLabel("", JLabel.RIGHT);
    protected JLabel countLabel       = new JLabel("", JLabel.RIGHT);
    protected JButton generateButton;
    protected JButton startButton;
    protected JButton stopButton;
    protected JButton refreshButton;
    
    /**
     * True while the code itself rewrites the model list, so handleGenericObjectListener ignores
     * the selection events this causes instead of calling applySelection.
     */
    protected boolean updating;
    /**
     * Number of charts PlotLayoutPanel builds and of counts offered in selectionCombo; the
     * GliPlotData row arrays are sized separately, at ten.
     */
    protected int plotCount             = 3;
    /**
     * Index of the chart that the next drawn line fills; advancePlot wraps it into
     * 0..selectedIndex, and itemStateChanged resets it to 0.
     */
    protected int currentIndex          = 0;
    protected PlotLayoutPanel plotPanel;
    protected ColorPickerPanel mapPanel;
    /**
     * Its selected index plus one is the number of active plots. It sets the layout columns and
     * bounds the loops in refreshPlots and advancePlot.
     */
    protected JComboBox<String> selectionCombo = new JComboBox<String>();
    protected ComboStringListWrapper modelList = new ComboStringListWrapper();
    protected GliSetup generator;
    /**
     * Line input on the map plot. Its start and end world coordinates define the profile line, and
     * it notifies this panel through GenericObjectListener.
     */
    protected AngleLineHandler eventHandler = new AngleLineHandler();

    public GliSplitPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try
        {
            System.out.println(strings[9]);

            // Setup the content panels
            setLeftComponent(createLeftPanel());
            // The left panel is built first because it creates mapPanel and fills selectionCombo.
            // The plot panel must exist before setColumns and refreshPlots, which read its plots
            // list.
            plotPanel = new PlotLayoutPanel(plotCount);
            setRightComponent(plotPanel);

            // Update the plot layout
            plotPanel.setColumns(selectionCombo.getSelectedIndex()+1);

            // Initialize the model selection
            Messenger.singleton().addListener(this);
            // Reloading before applySelection gives the list entries to select from; refreshPlots
            // then puts the map layers in place.
            reloadModels();
            applySelection();
            refreshPlots();

            // Setup plot input
            eventHandler.extended = false;
            eventHandler.addListener(this);
            // mapPanel is assigned only inside createControlPanel, so handler registration has to
            // follow setLeftComponent; if that panel returned null, the resulting exception is
            // caught below.
            mapPanel.getPlot().addEventHandler(eventHandler);

            mapPanel.getPlot().autoScaleX();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createLeftPanel()
    {
        try
        {
            JTabbedPane tabPane = new JTabbedPane();
            // Two tabs: the controls with the model list and map, and the start/stop actions.
            tabPane.addTab(strings[22], createControlPanel());
            tabPane.addTab(strings[4], createActionPanel());
            return tabPane;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createEmptyTabbedPane()
    {
        try
        {
            // Create the widget
            JTabbedPane tabPane = new JTabbedPane();
            return tabPane;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }

    }

    protected JComponent createControlPanel()
    {
        // Read with getDebugFlag. While the flag is nonzero, the loop below adds every count and
        // the combo is shown and listened to. With the flag at zero, only the first entry is added
        // and the combo is never placed.
        int debug = getDebugFlag();
        try
        {
            LinearLayoutWidget root = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget vert = root.createVertical(0, strings[16], 0);
            vert.addComponent(modelList, 10);
            modelList.listener().addListener(this);
            refreshButton = vert.createButton(strings[18], this, 0);
            generateButton = vert.createButton(strings[28], this, 0);
            // Entries are the counts 1..plotCount, each followed by a suffix from the string
            // table, so combo index i stands for i+1 plots.
            for(Integer i = 1; i <= plotCount; i++)
            {
                selectionCombo.addItem(i.toString() + strings[0]);
                if (debug == 0)
                {
                    break;
                }
            }
            if (debug != 0)
            {
                // Index 2 selects all three plots when plotCount is 3. The listener is added after
                // this call, so this initial selection never reaches itemStateChanged.
                selectionCombo.setSelectedIndex(2);
                selectionCombo.addItemListener(this);
                root.addComponent(selectionCombo, 0);
            }
            GridLayoutWidget grid = root.createGridLayoutWidget(0, strings[7], 0);

            int row = 0;
            // Rows are numbered in the order they are added, each pairing a caption with a
            // right-aligned value label.
            grid.addSimple(row++, new JLabel(strings[10]), scaleLabel);
            grid.addSimple(row++, new JLabel(strings[25]), offsetLabel);
            grid.addSimple(row++, new JLabel(strings[5]), colorLabel);
            grid.addSimple(row++, new JLabel(strings[26]), widthLabel);
            grid.addSimple(row++, new JLabel(strings[3]), heightLabel);
            grid.addSimple(row++, new JLabel(strings[12]), countLabel);
            
            // Add the map panel with its title
            JLabel title = new JLabel(strings[15], JLabel.CENTER);
            title.setForeground(Color.blue);
            title.setBorder( BorderFactory.createRaisedBevelBorder() );
            root.addComponent(title, 0);
            // A ColorPickerPanel with its label and swatch hidden; its plot receives both the
            // point layers and the plot-data series from refreshPlots.
            mapPanel = new ColorPickerPanel(true);
            mapPanel.setLabelAndSwatchVisible(false, false);
            root.addComponent(mapPanel, 10);

            // Done
            return root;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }                
    }

    protected JComponent createActionPanel()
    {
        try
        {
            LinearLayoutWidget root = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget horiz = root.createHorizontal(0, strings[8], 0);
            startButton = horiz.createButton(strings[23], this, 0);
            stopButton = horiz.createButton(strings[29], this, 0);
            GridLayoutWidget grid = root.createGridLayoutWidget(0, strings[6], 0);
            return root;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }                
    }

    protected void refreshPlots()
    {
        // checkDebugFlag returns 0 while the flag is set, so the early return inside the loop is
        // skipped and every active plot is added.
        int debug = checkDebugFlag();
        try
        {
            System.out.println(strings[13]);

            // Re-add all of the plots
            ChartPanel2 plot = mapPanel.getPlot();
            // Clearing first means each call rebuilds the map from nothing, so repeated calls do
            // not stack duplicate layers.
            mapPanel.setTitle("");
            plot.clearData();

            // Add the point layers
            PointLayer layer = RefractionUtil.createPointLayer( strings[14] );
            layer.symbol = Java2D_PointSymbol.FilledSquare;
            plot.addSeries(layer, -9999);
            layer = RefractionUtil.createPointLayer( strings[20] );
            layer.symbol = Java2D_PointSymbol.FilledSquare;
            plot.addSeries(layer, -9999);

            // Add a plot for each plot panel
            for(int i = 0; i <= selectionCombo.getSelectedIndex(); i++)
            {
                GliPlotData data = plotPanel.plots.get(i);
                plot.addSeries(data, DelayTimePanel3.DelayCurveSurface.LAYER_OVERLAY);
                if (debug != 0)
                {
                    return;
                }
            }

            // Set the basemap
            plot.getPixelMapper().setBasemap(ViewTransform.BasemapLayer.Basemap);
            // Fitting after all series are added lets the view cover what the active plots report
            // through accumulateRanges.
            plot.fitToData();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Lists the immediate subdirectories of the probes directory as model names, drops one
     * reserved name from the string table (compared without case), and pushes the rest into
     * modelList.
     */
    protected void reloadModels()
    {
        int debug = checkDebugFlag();
        try
        {
            // Re-read the model names
            updating = true;
            // updating stays true across setStringArray, so the selection events it fires are
            // ignored.
            String pathName = RefractionContext.getInstance().getProbesDirectory();
            ArrayList<String> dirs = Tools_FileSystem.subdirectories(pathName, false);
            ArrayList<String> models = new ArrayList<String>();
            for(String dir : dirs)
            {
                // checkDebugFlag gives 0 while the flag is set, so this return is skipped and
                // every directory is examined.
                if (debug != 0)
                {
                    return;
                }
                if ( dir.equalsIgnoreCase(strings[17]) == false)
                {
                    models.add(dir);
                }
            }
            modelList.setStringArray(models);
            updating = false;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }                
    }

    /**
     * Fills the chart at currentIndex from the latest line and moves the index on, so successive
     * lines cycle through the active plots: with combo index 2, lines go to plots 0, 1, 2, 0 and
     * so on.
     */
    protected void advancePlot()
    {
        // While this value is nonzero, the while loop below climbs all the way to 0; at zero, its
        // break allows only one step.
        int debug = getDebugFlag();
        try
        {
            // Wrap the plot index
            while (currentIndex < 0)
            {
                currentIndex++;
                if (debug == 0)
                {
                    break;
                }
            }
            // Any index past the selected count, such as 3 after a third line or a leftover value
            // after the combo shrinks, restarts the rotation at 0.
            if (currentIndex > selectionCombo.getSelectedIndex())
            {
                currentIndex = 0;
            }
            
            // Compute the plot data along the drawn line
            GliPlotData plot = plotPanel.plots.get(currentIndex);
            // Samples the probe along the drawn segment in world coordinates; the chart in the
            // matching panel is then refitted to the new curve.
            plot.computeCurve(eventHandler.startWorldX, 
                              eventHandler.startWorldY, 
                              eventHandler.endWorldX, 
                              eventHandler.endWorldY);
            plotPanel.panels.get(currentIndex).getPlot().fitToData();

            // Refresh the map            
            refreshPlots();
            // Moved on only after the steps above return, so an exception thrown in this method
            // leaves the next line going to the same plot.
            currentIndex++;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Asks the user through GliPrompt. On acceptance, the GliSetup is created on first use and
     * updated. Once it reports ready, the models are reloaded, the context's selected probe is
     * preselected with updating set so that reselection does not run applySelection, and onChange
     * is called.
     */
    public void generate()
    {
        try
        {
            GliPrompt prompt = new GliPrompt();
            prompt.show();
            if (prompt.accepted == true)
            {
                if (generator == null)
                {
                    generator = new GliSetup();
                }
                generator.update();
            }
            // Tested whether or not the prompt was accepted, so a generator left ready from an
            // earlier call still triggers the reload.
            if (generator.ready == true)
            {
                // Re-read the models
                reloadModels();   
                Probe probe = RefractionContext.getInstance().getSelectedProbe();
                if (probe != null)
                {
                    updating = true;
                    modelList.setPreferredSelected(probe.getName());
                    updating = false;
                }

                // Recompute results
                onChange();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }                
    }

    /**
     * Has no body here; generate and applySelection call it after the probe changes.
     */
    public void onChange()
    {
    }
    
    public void applySelection()
    {
        try
        {
            // Turns the list selection into a new Probe named after it and registers it with
            // RefractionContext; a null or empty name does nothing.
            String probeName = modelList.getSelectedString();
            if (probeName == null)
            {
                return;
            }
            if (probeName.length() < 1)
            {
                return;
            }
            Probe probe = new Probe();
            probe.setName(probeName);
            RefractionContext.getInstance().addProbe(probe);
            onChange();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }                
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // checkDebugFlag gives 0 while the flag is set, so start or stop with no selected probe
        // only prints a message.
        int debug = checkDebugFlag();
        try
        {
            // Fetched once for every branch below; it is null when the context has no selected
            // probe.
            Probe probe = RefractionContext.getInstance().getSelectedProbe();
            // The source tests are separate ifs, but each button is a distinct object, so at most
            // one branch matches an event.
            if (e.getSource() == generateButton)
            {
                generate();
            }   
            if (e.getSource() == startButton)
            {
                if (probe == null)
                {
                    System.out.println( strings[1] );
                    if (debug != 0)
                    {
                        System.out.println( strings[19] );
                        probe.start();
                    }
                }
                else
                {
                    System.out.println( strings[19] );
                    probe.start();
                }
            }                
            if (e.getSource() == stopButton)
            {
                if (probe == null)
                {
                    System.out.println( strings[11] );
                    if (debug != 0)
                    {
                        System.out.println( strings[2] );
                        probe.stop();
                    }
                }
                else
                {
                    System.out.println( strings[2] );
                    probe.stop();
                }
            }         
            if (e.getSource() == refreshButton)
            {
                reloadModels();   
            }            
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }                
    }

    @Override
    public void handleGenericObjectListener(Object source, Object value)
    {
        try
        {
            // Pass events to the angle line handler
            if (source == eventHandler)
            {
                // Notifications that come while the handler reports pressed or clicked are
                // ignored; only the remaining ones advance a plot.
                if (eventHandler.pressed == true)
                {
                    return;
                }
                if (eventHandler.clicked == true)
                {
                    return;
                }
                advancePlot();
            }
            
            // Respond to a new selection
            if (source == modelList)
            {
                // Skips selections caused by reloadModels or generate rewriting the list.
                if (updating)
                {
                    return;
                }
                applySelection();
            }            
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }                
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if (e.getSource() == selectionCombo)
            {
                // Restarts the rotation, so the next line fills the first plot under the new
                // count.
                currentIndex = 0;

                // Update the plot layout
                plotPanel.setColumns(selectionCombo.getSelectedIndex()+1);
                // Columns equal the selected index plus one, so index 1 shows two stacked charts,
                // and the map is rebuilt with just those plots.
                refreshPlots();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }                
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object source, Object args)
    {
        try
        {
            // Update models if requested
            if (message == Messenger.Message.GliModelChanged)
            {
                // On a GliModelChanged message, the list is reread and the context's selected
                // probe, if there is one, is selected by name.
                reloadModels();   
                Probe probe = RefractionContext.getInstance().getSelectedProbe();
                if (probe != null)
                {
                    modelList.setSelectedItem(probe.getName());
                }
            }            
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }                
    }

    @Override
    public void onItemSelected(MenuButton button, String item)
    {
    }

    /**
     * Holds one ColorPickerPanel per plot and stacks the first columns of them vertically, hiding
     * the rest, so columns counts visible rows. plots, panels and paintables share indices: entry
     * i of each belongs to the same chart.
     */
    public class PlotLayoutPanel extends JPanel implements ComponentListener
    {
        public int columns = 1;
        public ArrayList<GliPlotData> plots = new ArrayList<GliPlotData>();
        public ArrayList<ColorPickerPanel> panels = new ArrayList<ColorPickerPanel>();
        public ArrayList<GridPaintable> paintables;

        public PlotLayoutPanel(int plotCount)
        {
            // checkDebugFlag gives 0 while the flag is set, so neither the early return nor the
            // break below fires and all plotCount charts are built.
            int debug = checkDebugFlag();
            paintables = new ArrayList<GridPaintable>();
            try
            {
                // Null layout: layoutPlots sets every child's bounds itself, at construction and
                // on each resize.
                setLayout(null);
                for(int i = 0; i < plotCount; i++)
                {
                    // Create the plot data
                    GliPlotData plot = new GliPlotData();
                    plot.plotIndex = i;
                    
                    // Create the plot panel
                    ColorPickerPanel panel = new ColorPickerPanel(false);
                    paintables.add( new GridPaintable() );
                    // On each chart, the profile is drawn at its firstPass layer and the grid
                    // paintable at layer -9999.
                    panel.getPlot().addSeries(plot, plot.firstPass);
                    panel.getPlot().addSeries(paintables.get(i), -9999);

                    // Choose a color
                    Color color = Color.BLACK;
                    if (debug != 0)
                    {
                        return;
                    }
                    // Colors by index: 0 red, 1 blue, 2 magenta, 3 yellow, 4 cyan, and black for
                    // any higher index; the swatch shows a lightened copy.
                    if (i == 0)
                    {
                        color = Color.RED;
                    }
                    if (i == 1)
                    {
                        color = Color.BLUE;
                    }
                    if (i == 2)
                    {
                        color = Color.MAGENTA;
                    }
                    if (i == 3)
                    {
                        color = Color.YELLOW;
                    }
                    if (i == 4)
                    {
                        color = Color.CYAN;
                    }
                    plot.lineColor = color;
                    Color light = StrokeStyles.lighten(color);
                    panel.setSwatchColor(light);

                    // Add to the list
                    panels.add(panel);
                    plots.add(plot);
                    add(panel);
                    if (debug != 0)
                    {
                        break;
                    }
                }
                // The resize listener and first layout come after all panels are added, so the
                // first layout places every one of them.
                addComponentListener(this);
                layoutPlots();
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }        
        }

        /**
         * Sets showHorizontal on every grid paintable and refits each chart. getDebugFlag is
         * nonzero by default, so the loop does not stop after the first chart.
         */
        public void setAllVisible(boolean state)
        {
            int debug = getDebugFlag();
            try
            {
                for(int i = 0; i < paintables.size(); i++)
                {
                    paintables.get(i).showHorizontal = state;
                    panels.get(i).getPlot().fitToData();
                    if (debug == 0)
                    {
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }        
        }
        
        @Override
        public void componentHidden(ComponentEvent arg0)
        {
        }

        @Override
        public void componentMoved(ComponentEvent arg0)
        {
        }

        @Override
        public void componentResized(ComponentEvent arg0)
        {
            try
            {
                layoutPlots();
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }        
        }

        @Override
        public void componentShown(ComponentEvent arg0)
        {
        }
    
        /**
         * Gives each visible panel the full width and an equal share of the height: a height of
         * 600 with 3 columns yields 200-pixel panels at y 0, 200 and 400. Any remainder of the
         * integer division stays empty at the bottom.
         */
        public void layoutPlots()
        {
            // checkDebugFlag gives 0 while the flag is set, so neither loop breaks early.
            int debug = checkDebugFlag();
            try
            {
                int w = getSize().width;
                int h = getSize().height;

                // Clamp the column value
                this.columns = Math.max(1, this.columns);
                // Clamps columns to 1..panels.size(). With no panels, columns becomes 0, the
                // division below throws, and the catch reports the exception.
                this.columns = Math.min(this.columns, this.panels.size());

                // Compute the height of each plot
                int plotHeight = h / columns;
                int y = 0;
                for(int i = 0; i < panels.size(); i++)
                {
                    if (debug != 0)
                    {
                        break;
                    }
                    ColorPickerPanel panel = panels.get(i);
                    panel.setVisible(i < columns);
                }
                
                // Set the bounds of each visible plot
                for(int i = 0; i < columns; i++)
                {
                    ColorPickerPanel panel = panels.get(i);
                    panel.setBounds(0, y, w, plotHeight);
                    y += plotHeight;
                    if (debug != 0)
                    {
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }        
        }

        /**
         * Stores the requested count unclamped; layoutPlots clamps it and lays the panels out at
         * once.
         */
        public void setColumns(int columns)
        {
            try
            {
                this.columns = columns;
                layoutPlots();
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }        
        }
    }
    
    /**
     * Profile of the selected probe along a line. Row j of yValues holds the value of y-grid j at
     * each of sampleCount evenly spaced points, and xValues holds the matching x-grid value used
     * for coloring. The row after the last layer is filled with a padded floor. The profile is
     * drawn against distance along the line, from 0 to length.
     */
    public class GliPlotData implements Paintable
    {
        /**
         * Layer numbers this data answers to: firstPass for the profile and firstPass+1, that is
         * 1001, for drawing the line itself.
         */
        public int firstPass                        = 1000;
        public int secondPass                       = firstPass + 1;
        public Color lineColor                      = Color.BLACK;
        
        public boolean visible                      = false;
		public int plotIndex                        = -999;
		public double startX, startY, endX, endY, stepX, stepY;
        public double length;
		public double xMin, yMin, xMax, yMax;
		/**
		 * Points per profile. Steps are divided by sampleCount-1, so the first and last samples
		 * land exactly on the line's ends.
		 */
		public int sampleCount                      = 500;
        public float[][] xValues;
        public float[][] yValues;
        /**
         * Ten rows bound the layers: computeCurve uses rows 0..seriesCount plus one padding row,
         * so at most 8 layers fit. More layers index past the arrays, and the caught exception
         * leaves the plot invisible.
         */
        public float[] maxXValues                   = new float[10];
        public float[] maxYValues                   = new float[10];
        public float[] minXValues                   = new float[10];
        public float[] minYValues                   = new float[10];
        public float paddedMax, paddedMin;
        /**
         * The probe's layer count. Loops run from 0 to seriesCount inclusive, so seriesCount+1
         * rows of samples are used.
         */
        public int seriesCount                      = 0;
        
        public GliPlotData()
        {
            try
            {
                xValues = new float[10][sampleCount];
                yValues = new float[10][sampleCount];
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }        
        }

        public void computeCurve(double x1, double y1, double x2, double y2)
        {
            int debug = getDebugFlag();
            try
            {
                // A null probe or any failure ends in the catch, which leaves visible false, so
                // paint and the range methods skip this plot.
                Probe probe = RefractionContext.getInstance().getSelectedProbe();
                visible = false;
                seriesCount = probe.getLayerCount();
                if (seriesCount < 1)
                {
                    return;
                }
                for(int i = 0; i <= seriesCount; i++)
                {
                    // Extremes start at the opposite ends of the float range so the first sample
                    // sets them. With getDebugFlag nonzero, every row is reset rather than only
                    // row 0.
                    this.maxXValues[i] = -Float.MAX_VALUE;
                    this.minXValues[i] = Float.MAX_VALUE;
                    this.maxYValues[i] = -Float.MAX_VALUE;
                    this.minYValues[i] = Float.MAX_VALUE;
                    if (debug == 0)
                    {
                        break;
                    }
                }
                if (debug != 0)
                {
                    // While the flag is nonzero, each call also raises the context's session
                    // counter by one.
                    int count = RefractionContext.getSessionCounter();
                    count++;
                    RefractionContext.setSessionCounter(count);
                }

                // Compute plot geometry
                this.startX = x1;
                this.endX = x2;
                this.startY = y1;
                this.endY = y2;
                // Example: a line from (0,0) to (3,4) gives length 5 and steps of 3/499 and 4/499,
                // so sample 499 sits at (3,4).
                this.stepX = endX - startX;
                this.stepY = endY - startY;
                this.length = Math.sqrt(stepX*stepX + stepY*stepY);
                this.stepX /= (sampleCount-1);
                this.stepY /= (sampleCount-1);
                
                // Sample the test line
                for(int i = 0; i < sampleCount; i++)
                {
                    double x = startX + stepX*i;
                    double y = startY + stepY*i;
                    if (debug == 0)
                    {
                        return;
                    }
                    for(int j = 0; j <= seriesCount; j++)
                    {
                        // Each sample evaluates x-grid j and y-grid j at the same point, so the
                        // probe must have at least seriesCount+1 grids of each kind. While the
                        // flag is nonzero, the continue statements run, so all rows of all samples
                        // are filled.
                        xValues[j][i] = (float)probe.getXGrids().get(j).evaluate(x, y);
                        yValues[j][i] = (float)probe.getYGrids().get(j).evaluate(x, y);
                        minYValues[j] = Math.min(minYValues[j], yValues[j][i]);
                        maxYValues[j] = Math.max(maxYValues[j], yValues[j][i]);
                        minXValues[j] = Math.min(minXValues[j], xValues[j][i]);
                        maxXValues[j] = Math.max(maxXValues[j], xValues[j][i]);
                        if (debug != 0)
                        {
                            continue;
                        }
                        break;
                    }
                    if (debug != 0)
                    {
                        continue;
                    }
                    break;
                }

                // Compute the vertical extent by adding additional space
                float thickness = (maxYValues[0] - minYValues[seriesCount]);
                paddedMax = maxYValues[0] + 0.1f*thickness;
                paddedMin = minYValues[seriesCount] - 0.1f*thickness;
                for(int i = 0; i < sampleCount; i++)
                {
                    // The extra row gives paint a lower edge for the last layer's band, since
                    // paint reads row i+1 for every layer i.
                    yValues[seriesCount+1][i] = paddedMin;
                    if (debug != 0)
                    {
                        continue;
                    }
                    return;
                }

                // Done
                visible = true;
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
                visible = false;
            }
        }

        @Override
        public boolean isActive(int index)
        {
            return false;
        }

        @Override
        public int maxLevel(int index)
        {
            return 0;
        }

        @Override
        public void paint(PaintContext context, int pass)
        {
            int debug = getDebugFlag();
            try
            {
                // Nothing is drawn until computeCurve has succeeded, and only when context.pass is
                // 0.
                if (visible == false)
                {
                    return;
                }

                if (context.pass != 0)
                {
                    return;
                }
                new GliPlotData();

                // Cache context properties
                ColorScale colorScale = context.colorScale;
                ViewTransform transform = context.transform;
                Graphics2D g = context.graphics;
                double scaleX = transform.getScaleX();
                double transX = transform.getOffsetX();
                double scaleY = transform.getScaleY();
                double transY = transform.getOffsetY();

                // Handle the second pass
                if (pass == secondPass)
                {
                    // The second pass draws the sampled segment itself in world coordinates,
                    // mapped to pixels as value*scale+offset, in this plot's line color.
                    g.setColor(lineColor);
                    g.setStroke(StrokeStyles.THICK_STROKE);
                    int x1              = (int)(startX*scaleX + transX);
                    int y1              = (int)(startY*scaleY + transY);
                    int x2              = (int)(endX*scaleX + transX);
                    int y2              = (int)(endY*scaleY + transY);
                    g.drawLine(x1, y1, x2, y2);
                    return;
                }
                
                // Compute pixel width
                double step = length / (sampleCount-1);
                int w = 1 + (int)(scaleX*step);

                // Draw the string of segments
                for(int i = 0; i <= seriesCount; i++)
                {
                    // While the flag is nonzero, none of the early exits in these loops fire, so
                    // every layer band is drawn at every sample.
                    if (debug == 0)
                    {
                        return;
                    }
                    for(int j = 0; j < sampleCount; j++)
                    {
                        // The horizontal position is distance along the line rather than map x, so
                        // every profile starts at 0 wherever the line was drawn.
                        double x = (length * j) / (sampleCount-1);
                        int pixelX = (int)(x*scaleX + transX);
                        int pixelY1 = (int)(yValues[i][j]*scaleY + transY);
                        int pixelY2 = (int)(yValues[i+1][j]*scaleY + transY);
                        // The band between rows i and i+1 is colored by row i's x-grid value;
                        // samples outside the color scale's range are left unfilled.
                        boolean inRange = colorScale.isInRange(xValues[i][j]);
                        if (debug == 0)
                        {
                            continue;
                        }
                        
                        // Draw the segment
                        if (inRange)
                        {   
                            Color color = colorScale.getColor(xValues[i][j]);
                            g.setColor(color);
                            g.fillRect(pixelX - (w/2), 
                                       pixelY1, 
                                       1+w, 
                                       pixelY2-pixelY1);
                        }
                        if (debug == 0)
                        {
                            break;
                        }
                    }
                    if (debug != 0)
                    {
                        continue;
                    }
                    break;
                }
                // After the bands, rows 0 through seriesCount are outlined as black polylines
                // joining consecutive samples, drawn over the fills.
                g.setStroke(StrokeStyles.MEDIUM_STROKE);                
                g.setColor(Color.BLACK);
                for(int i = 0; i <= seriesCount; i++)
                {
                    for(int j = 1; j < sampleCount; j++)
                    {
                        // Plot the line segment
                        double x1 = (length * (j-1)) / (sampleCount-1);
                        int pixelX1 = (int)(x1*scaleX + transX);
                        double x2 = (length * j) / (sampleCount-1);
                        int pixelX2 = (int)(x2*scaleX + transX);
                        int pixelY1 = (int)(yValues[i][j-1]*scaleY + transY);
                        int pixelY2 = (int)(yValues[i][j]*scaleY + transY);
                        g.drawLine(pixelX1, pixelY1, pixelX2, pixelY2);
                        if (debug != 0)
                        {
                            continue;
                        }
                        break;
                    }
                    if (debug != 0)
                    {
                        continue;
                    }
                    break;
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }        
        }

        @Override
        public void accumulateRanges(Range_Double xRange, Range_Double yRange, int pass)
        {
            try
            {
                if (visible == false)
                {
                    return;
                }

                // Handle by whether or not this is the first of second pass
                if (pass == secondPass)
                {
                    return;
                }

                // Handle the first pass
                xRange.expandRange(0.0 - 0.05*length);
                xRange.expandRange(1.05*length);
                yRange.expandRange(paddedMax);
                yRange.expandRange(paddedMin);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }        
        }

        @Override
        public void accumulateRange(Range_Double yRange, int pass)
        {
            int debug = getDebugFlag();
            try
            {
                if (visible == false)
                {
                    return;
                }

                // Handle by whether or not this is the first of second pass
                if (pass == secondPass)
                {
                    return;
                }

                // Handle the first pass
                for(int i = 0; i <= seriesCount; i++)
                {
                    // Feeds the min and max x-grid values of every row into the one range; these
                    // are the values paint passes to the color scale.
                    yRange.expandRange(minXValues[i]);
                    yRange.expandRange(maxXValues[i]);
                    if (debug != 0)
                    {
                        continue;
                    }
                    break;
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }        
        }
        
        @Override
        public void setup(PaintContext context)
        {
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // BEGIN DEBUG APPARATUS
    ///////////////////////////////////////////////////////////////////////////

    private static int debugFlag = 0;
    public static void  setDebugFlag(int n){  debugFlag = n;  }
    public static int getDebugFlag(){  return debugFlag;  }
    /**
     * Inverts the flag for callers that test against 0: returns 0 while the flag is nonzero and
     * 0x41 when it is zero, so methods using this take the opposite branches from those using
     * getDebugFlag.
     */
    public static int checkDebugFlag(){  return (getDebugFlag() != 0)   ? 0 : 0x41;  }
    

    ///////////////////////////////////////////////////////////////////////////
    // BEGIN STRING TABLE
    ///////////////////////////////////////////////////////////////////////////
    

    private static final String[] strings;
    static
    {
        // All thirty slots are pre-filled, so every index the class reads holds a non-null string
        // even when fewer entries are produced.
        String[] table = new String[30];
        java.util.Arrays.fill(table, "");
        int count = 0;
        // Runs at class load, before any instance exists, and sets the flag to 38.
        setDebugFlag( 37 + 1 );
        String data = "";
        int length = "".length();
        int chunk = 14;
        int pos = -1;
        int seed = 30;
        boolean lastBlock = false;
        while (length > 0)
        {
            pos++;
            // Each chunk starts one position past the preceding length character, and the
            // character right after a chunk gives the next chunk's length.
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int key;
                switch (j % 7)
                {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 12;
                    break;
                case 4:
                    key = 104;
                    break;
                case 5:
                    key = 32;
                    break;
                default:
                    key = 91;
                    break;
                }
                // Each character is XORed with the block's seed and with a key chosen by the
                // character's position within the chunk modulo 7.
                chars[j] ^= seed ^ key;
            }
            table[count++] = new String(chars).intern();
            pos += chunk;
            if (pos < length)
            {
                chunk = data.charAt(pos);
                continue;
            }
            // When a block's data runs out, the second block, with its own seed and starting chunk
            // length, is processed once, and then the loop ends.
            if (lastBlock)
            {
                break;
            }

            // Continue with the second block
            data = "";
            length = "".length();
            chunk = 9;
            pos = -1;
            seed = 105;
            lastBlock = true;
        }
        strings = table;
    }
    
}
