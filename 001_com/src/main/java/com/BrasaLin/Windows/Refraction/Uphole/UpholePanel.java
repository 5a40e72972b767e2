/*
 * Builds a tab whose left side holds file, thickness and display controls above a shot map, and
 * whose right side is a tabbed pane with two cross-section plots, a receiver-map grid view and a
 * two-plot velocity view. Every view draws the one PointPlot taken from the RefractionContext
 * singleton. Button, field and combo events arrive in actionPerformed, while mouse handlers on the
 * two maps report to handleGenericObjectListener, which routes by sender to selection, smoothing
 * or velocity-line updates. applyParameters is the shared refresh path: it rescales the model,
 * redraws maps and sections, and stores the thickness in the settings. All UI text is looked up by
 * index in the static strings table.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridInterpolator2;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.PointPlot;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleLineHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerPositionTracker;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.TwoPointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.VelocityPaintable;
import com.BrasaLin.Windows.Shared.MenuButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Top-level uphole refraction panel.
 */
public class UpholePanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener,
        Messenger.Listener, MenuButton.MenuItemListener, ApplicationTab, ChangeListener {
    protected JButton loadButton;
    protected JButton saveButton;
    protected JButton importButton;
    protected JCheckBox showShotsBox;
    protected JCheckBox showReceiversBox;
    protected JButton redrawButton;
    protected JComboBox modeCombo;
    /**
     * Shared point model from RefractionContext. Most drawing methods check model.points.size()
     * first, so an empty model leaves the maps without grids or pick handlers.
     */
    protected PointPlot model;
    protected ColorPickerPanel shotMap;
    /**
     * Mouse handlers built once in the constructor and attached to or detached from the shot and
     * receiver maps by updateMaps. Their events are told apart in handleGenericObjectListener by
     * comparing the sender's identity.
     */
    protected ClickHandler shotPicker;
    protected PointerPositionTracker receiverPicker;
    protected AngleLineHandler velocityPicker;
    protected JTextField thicknessField;
    protected ColorPickerPanel receiverMap;
    protected JTextField maxOffsetField;
    protected JTextField gridSpacingField;
    protected JComboBox gridTypeCombo;
    protected JButton computeButton;
    /**
     * Cross-section views filled by updateSections. buildTabs places rightMap in the left half of
     * the split and leftMap in the right half.
     */
    protected ColorPickerPanel leftMap;
    protected ColorPickerPanel rightMap;
    protected ChartPanel velocityPanel;
    /**
     * Line picked with velocityPicker, drawn over both maps. An x1 below -9999 is treated by
     * updateVelocity as "no line picked".
     */
    public TwoPointPaintable pickOverlay;

    public UpholePanel() {
        // The horizontal split puts the control and shot-map column on the left and the tabbed
        // views on the right.
        super(JSplitPane.HORIZONTAL_SPLIT);

        loadButton = new JButton(strings[4]);
        saveButton = new JButton(strings[20]);
        importButton = new JButton(strings[38]);
        showShotsBox = new JCheckBox(strings[22]);
        showReceiversBox = new JCheckBox(strings[31]);
        redrawButton = new JButton(strings[14]);
        modeCombo = new JComboBox();
        thicknessField = new JTextField(strings[9]);
        maxOffsetField = new JTextField(strings[17]);
        gridSpacingField = new JTextField(strings[24]);
        gridTypeCombo = new JComboBox();
        computeButton = new JButton(strings[11]);
        pickOverlay = new TwoPointPaintable();

        // Handlers must exist and be listened to before the maps are built. applyParameters must
        // run last because it touches shotMap, receiverMap, leftMap and rightMap, which only
        // buildMainSplit and buildTabs create.
        try {
            model = RefractionContext.getInstance().getPointPlot();
            shotPicker = new ClickHandler(1);
            shotPicker.addListener(this);
            receiverPicker = new PointerPositionTracker();
            receiverPicker.addListener(this);
            velocityPicker = new AngleLineHandler();
            velocityPicker.addListener(this);
            setLeftComponent(buildMainSplit());
            setRightComponent(buildTabs());
            RefractionContext ctx = RefractionContext.getInstance();
            // Seeds the thickness field from the stored settings subtree, using 20.0 when no value
            // is stored. applyParameters then reads it back from the field.
            ParameterTree settings = ctx.getParameters().ParameterTree_get(strings[16]);
            double dval = settings.double_get(strings[29], 20.0);
            String text = Double.toString(dval);
            thicknessField.setText(text);
            text = thicknessField.getText();
            applyParameters();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Build the left-side button panel with file actions and data-source and display options.
     */
    protected JComponent buildControlPanel() {
        try {
            // Stacks the three file buttons, the thickness row, a row of display toggles with
            // redraw, and the mode combo. Each widget's events go to actionPerformed.
            LinearLayoutWidget result = LinearLayoutWidget.vert(0, null);
            result.addComponent(loadButton, 0);
            result.addComponent(saveButton, 0);
            result.addComponent(importButton, 0);
            importButton.addActionListener(this);
            loadButton.addActionListener(this);
            saveButton.addActionListener(this);
            result.addHorzPair(new JLabel(strings[5]), 1, thicknessField, 8);
            thicknessField.addActionListener(this);
            result.addStretch(10);
            LinearLayoutWidget panel = LinearLayoutWidget.horz(0, null);
            panel.addComponent(showShotsBox, 0);
            panel.addComponent(showReceiversBox, 0);
            panel.addComponent(redrawButton, 0);
            panel.addStretch(10);
            result.addComponent(panel, 0);
            showShotsBox.addActionListener(this);
            showReceiversBox.addActionListener(this);
            redrawButton.addActionListener(this);
            panel = LinearLayoutWidget.horz(0, null);
            panel.addComponent(new JLabel(strings[41]), 0);
            panel.addComponent(modeCombo, 0);
            // Mode index 0 is the picking mode that updateMaps checks for. Any other index
            // attaches only the velocity line handler.
            modeCombo.addItem(strings[30]);
            modeCombo.addItem(strings[34]);
            modeCombo.addActionListener(this);
            panel.addStretch(10);
            result.addComponent(panel, 0);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Build the shot map panel.
     */
    protected JComponent buildShotMap() {
        try {
            shotMap = new ColorPickerPanel(true);
            shotMap.setLabelAndSwatchVisible(true, true);
            shotMap.setSlidersVisible(true, true);
            shotMap.getPlot().autoScaleX();
            return shotMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Attach the mouse handlers on the shot and receiver maps according to the selected mode.
     */
    protected void updateMaps() {
        // Handlers are cleared on both maps every time, so repeated calls do not stack duplicates.
        // Nothing is reattached while the model has no points.
        int[] sentinel = UpholeRefractionPanel.getSentinel();
        int which = 0;
        try {
            ChartPanel2 splot = shotMap.getPlot();
            splot.clearEventHandlers();
            ChartPanel2 rplot = receiverMap.getPlot();
            rplot.clearEventHandlers();
            if (model.points.size() >= 1) {
                which = modeCombo.getSelectedIndex();
                // With a null sentinel, mode 0 attaches only the click and pointer handlers and
                // returns. Any other selected index falls through to attach only the velocity line
                // handler.
                if (which == 0) {
                    splot.addEventHandler(shotPicker);
                    splot.addEventHandler(receiverPicker);
                    rplot.addEventHandler(shotPicker);
                    rplot.addEventHandler(receiverPicker);
                    if (sentinel == null) {
                        return;
                    }
                }
                splot.addEventHandler(velocityPicker);
                rplot.addEventHandler(velocityPicker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuild the layers of the shot map and reattach the mouse handlers.
     */
    protected void redrawMaps() {
        // Rebuilds the shot map from scratch: optional shot and receiver layers, then the model,
        // then the pick overlay. The overlay gets order value 1000, against 0 for the data series.
        PointLayer p = null;
        try {
            ChartPanel2 splot = shotMap.getPlot();
            splot.clearData();
            splot.clearEventHandlers();
            if (showShotsBox.isSelected()) {
                p = createPaintable(strings[32]);
                splot.addSeries(p, 0);
            }
            if (showReceiversBox.isSelected()) {
                p = createPaintable(strings[8]);
                splot.addSeries(p, 0);
            }
            splot.addSeries(model, 0);
            splot.addSeries(pickOverlay, 1000);
            // fitToData runs after all series are added so the view covers every layer. updateMaps
            // then restores the handlers cleared above.
            splot.getPixelMapper().setMode(ViewTransform.BasemapLayer.Basemap);
            splot.fitToData();
            updateMaps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the exception unchanged, so a "throw rethrow(e)" inside a nested try sends e on to
     * the enclosing catch.
     */
    private static Exception rethrow(Exception e) { return e; }

    protected PointLayer createPaintable(String mode) {
        try {
            // Builds a disabled, light-gray, unlabeled point layer without connecting lines. A
            // table and symbol are set only when mode is the same object (==) as one of two
            // entries of the strings table. Otherwise the layer has no table.
            PointLayer result = new PointLayer();
            String fullName = mode + strings[23];
            result.clear();
            result.enabled = false;
            RefractionContext ctx = RefractionContext.getInstance();
            try { if (mode == strings[40]) {
                // The receiver table is drawn with plus symbols; the shot table below uses hollow
                // squares.
                result.setTable(ctx.receiverTable());
                result.symbol = Java2D_PointSymbol.Plus;
            } } catch (Exception ex) { throw rethrow(ex); }
            try { if (mode == strings[0]) {
                result.setTable(ctx.shotTable());
                result.symbol = Java2D_PointSymbol.HollowSquare;
            } } catch (Exception ex) { throw rethrow(ex); }
            result.showLabels = false;
            result.color = Color.LIGHT_GRAY;
            result.showLine = false;
            result.setName(strings[37]);
            result.setLabel(strings[13]);
            return result;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Create the split panel containing the control panel and the shot map.
     */
    protected JComponent buildMainSplit() {
        try {
            // The control panel sits on top and the shot map below. The shot map is built here, so
            // shotMap exists once this returns.
            JSplitPane result = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            result.setTopComponent(buildControlPanel());
            result.setBottomComponent(buildShotMap());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compute and display the interpolated grid of the current model on the receiver map.
     */
    protected void computeUphole() {
        GridInterpolator2 grid = null;
        try {
            // Replaces the receiver map contents with an interpolated grid of the model. The model
            // itself is always added at order 2000, even when it has no points and no grid is
            // built.
            ChartPanel2 rplot = receiverMap.getPlot();
            rplot.clearData();
            rplot.clearEventHandlers();
            if (model.points.size() >= 1) {
                // Maximum offset and grid spacing are read through Tools_Widget.extractDouble with
                // the literal bounds shown, instead of being parsed directly.
                double maxDist = Tools_Widget.extractDouble(maxOffsetField, 0.0, 0.0, 2000.0);
                double gridSpacing = Tools_Widget.extractDouble(gridSpacingField, 100.0, 5.0, 1000.0);
                boolean verifyPicks;
                try {
                    // Grid type index 0 turns on pick verification in the interpolator; index 1
                    // turns it off.
                    verifyPicks = gridTypeCombo.getSelectedIndex() == 0;
                } catch (Exception e) {
                    throw rethrow(e);
                }
                grid = new GridInterpolator2(model, gridSpacing, verifyPicks, maxDist);
                rplot.addSeries(grid, 0);
                rplot.addSeries(pickOverlay, 1000);
            }
            rplot.addSeries(model, 2000);
            rplot.getPixelMapper().setMode(ViewTransform.BasemapLayer.Basemap);
            rplot.fitToData();
            // Handlers were cleared with the data above, so updateMaps reattaches them for the
            // current mode.
            updateMaps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Build the velocity analysis panel containing the interactive velocity plot.
     */
    protected JComponent buildVelocityPanel() {
        try {
            LinearLayoutWidget result = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget panel = LinearLayoutWidget.horz(0, null);
            // Two plots are created here; updateVelocity addresses them as getPlot(0) and
            // getPlot(1). The horizontal row above them holds only a stretch.
            velocityPanel = new ChartPanel(2);
            panel.addStretch(10);
            result.addComponent(panel, 0);
            result.addComponent(velocityPanel, 10);
            return result;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Build the receiver map tab panel with grid controls and the receiver map.
     */
    protected JComponent buildReceiverPanel() {
        try {
            LinearLayoutWidget result = LinearLayoutWidget.vert(0, null);
            // Receiver map with a control row for grid type, maximum offset, grid spacing and
            // compute. Each of these fires actionPerformed, which calls computeUphole.
            receiverMap = new ColorPickerPanel(false);
            receiverMap.setLabelAndSwatchVisible(true, true);
            receiverMap.setSlidersVisible(true, true);
            receiverMap.getPlot().autoScaleX();
            LinearLayoutWidget panel = LinearLayoutWidget.horz(0, null);
            gridTypeCombo.addItem(strings[10]);
            gridTypeCombo.addItem(strings[36]);
            panel.addComponent(gridTypeCombo, 1);
            panel.addComponent(new JLabel(strings[12]), 0);
            panel.addComponent(maxOffsetField, 1);
            gridTypeCombo.addActionListener(this);
            maxOffsetField.addActionListener(this);
            panel.addComponent(new JLabel(strings[33]), 0);
            panel.addComponent(gridSpacingField, 1);
            gridSpacingField.addActionListener(this);
            panel.addComponent(computeButton, 1);
            computeButton.addActionListener(this);
            panel.addStretch(10);
            result.addComponent(panel, 0);
            result.addComponent(receiverMap, 10);
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Build the main tabbed pane containing the cross-section split, the receiver map and the velocity panel.
     */
    protected JComponent buildTabs() {
        try {
            JTabbedPane result = new JTabbedPane();
            // Both section maps hide their extra widgets but keep label, swatch and sliders. The
            // 300x300 minimum sizes stop the divider from collapsing either side.
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            leftMap = new ColorPickerPanel(false);
            leftMap.setLabelAndSwatchVisible(true, true);
            leftMap.setWidgetsVisible(false);
            leftMap.setSlidersVisible(true, true);
            leftMap.getPlot().autoScaleX();
            rightMap = new ColorPickerPanel(false);
            rightMap.setLabelAndSwatchVisible(true, true);
            rightMap.setWidgetsVisible(false);
            rightMap.setSlidersVisible(true, true);
            rightMap.getPlot().autoScaleX();
            leftMap.setMinimumSize(new Dimension(300, 300));
            rightMap.setMinimumSize(new Dimension(300, 300));
            split.setLeftComponent(rightMap);
            split.setRightComponent(leftMap);
            // Tab order: section split, receiver panel, velocity panel.
            result.add(strings[21], split);
            result.add(strings[42], buildReceiverPanel());
            result.add(strings[15], buildVelocityPanel());
            return result;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * These listener methods, and the three after them, are no-ops, so state-change, menu-item,
     * messenger and item events are ignored by this panel.
     */
    @Override
    public void stateChanged(ChangeEvent arg0) {
    }

    @Override
    public void onItemSelected(MenuButton sender, String item) {

    }

    @Override
    public void handleMessenger(Messenger.Message m, Object sender, Object arg) {

    }

    @Override
    public void itemStateChanged(ItemEvent arg0) {

    }

    /**
     * Rebuild the velocity plots along the picked line and refresh the maps.
     */
    protected void updateVelocity() {
        // The velocity plots are cleared before the checks, so an unpicked line or an empty model
        // leaves them blank.
        try {
            velocityPanel.clearAll();
            if (pickOverlay.x1 < -9999.0) {
                return;
            }
            pickOverlay.drawSymbols = false;
            pickOverlay.visible = true;
            pickOverlay.layer = 0;
            // The overlay is styled as a plain black line without endpoint symbols once a real
            // pick exists.
            pickOverlay.lineColor = Color.BLACK;
            RefractionContext ctx = RefractionContext.getInstance();
            if (model.points.size() < 1) {
                return;
            }
            // One VelocityPaintable sampling the model between the picked endpoints is shared by
            // both velocity plots, at orders 2000 and 2001. Only horizontal grid lines are drawn
            // behind it.
            VelocityPaintable v = new VelocityPaintable(strings[26], pickOverlay.x1, pickOverlay.y1, pickOverlay.x2, pickOverlay.y2, 200);
            v.setSource(model);
            velocityPanel.getPlot(0).addSeries(v, 2000);
            velocityPanel.getPlot(1).addSeries(v, 2001);
            GridPaintable g = new GridPaintable();
            g.showHorizontal = true;
            g.showVertical = false;
            velocityPanel.getPlot(0).addSeries(g, 1000);
            velocityPanel.getPlot(1).addSeries(g, 1000);
            velocityPanel.setMode(ViewTransform.BasemapLayer.Normal);
            velocityPanel.refresh();
            // Refitting both maps picks up the overlay's new extent, since pickOverlay is a series
            // on each map.
            shotMap.getPlot().fitToData();
            receiverMap.getPlot().fitToData();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object arg) {
        try {
            // While velocityPicker.pressed is true the event is ignored. The overlay endpoints are
            // copied from the handler's start and end world coordinates only once pressed is
            // false, and only when the model has points.
            if (sender == velocityPicker) {
                if (velocityPicker.pressed) {
                    return;
                }
                if (model.points.size() >= 1) {
                    pickOverlay.x1 = velocityPicker.startWorldX;
                    pickOverlay.y1 = velocityPicker.startWorldY;
                    pickOverlay.x2 = velocityPicker.endWorldX;
                    pickOverlay.y2 = velocityPicker.endWorldY;
                    updateVelocity();
                }
                return;
            }
            // Pointer movement over a map smooths the model at the world position, then refits the
            // two section views that display the model.
            try { if (sender == receiverPicker) {
                if (model.points.size() >= 1) {
                    model.smoothSeries(receiverPicker.worldX, receiverPicker.worldY);
                    leftMap.getPlot().fitToData();
                    rightMap.getPlot().fitToData();
                }
                return;
            } } catch (Exception ex) { throw rethrow(ex); }
            // A click selects the nearest model point. updateSections runs after the refits
            // because it needs model.selected to fill the section views.
            if (sender == shotPicker) {
                model.selectNearest(shotPicker.valueX, shotPicker.valueY);
                receiverMap.getPlot().fitToData();
                shotMap.getPlot().fitToData();
                updateSections();
                return;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent arg0) {
        try {
            // The checks below are independent ifs rather than else-ifs, but each compares the
            // event source with a different widget, so one event triggers at most one branch.
            if (arg0.getSource() == computeButton || arg0.getSource() == gridSpacingField || arg0.getSource() == maxOffsetField || arg0.getSource() == gridTypeCombo) {
                computeUphole();
            }
            if (arg0.getSource() == modeCombo) {
                updateMaps();
            }
            if (arg0.getSource() == thicknessField) {
                // applyParameters rescales the model first, so updateVelocity then samples the
                // rescaled data.
                applyParameters();
                updateVelocity();
            }
            if (arg0.getSource() == redrawButton || arg0.getSource() == showReceiversBox || arg0.getSource() == showShotsBox) {
                redrawMaps();
            }
            if (arg0.getSource() == importButton) {
                importFile();
            }
            if (arg0.getSource() == loadButton) {
                loadFile();
            }
            if (arg0.getSource() == saveButton) {
                saveFile();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Load point data from a user-selected file into the point model.
     */
    protected void loadFile() {
        try {
            // Reads narrow-format points into the shared model and recomputes the per-point
            // corrections before refreshing the context and every view.
            String pathname = Tools_Chooser.getFileName();
            RefractionContext ctx = RefractionContext.getInstance();
            ctx.getPointPlot().loadPointsNarrow(pathname);
            computeCorrections();
            ctx.refreshData();
            applyParameters();
        } catch (Exception e2) {
            ExceptionMonitor.add(e2);
        }
    }

    /**
     * Pass a user-selected file to the point model and refresh the displays.
     */
    protected void saveFile() {
        try {
            String pathname = Tools_Chooser.getFileName();
            RefractionContext ctx = RefractionContext.getInstance();
            // Passes the chosen path to loadPointsWide and refreshes. Unlike loadFile and
            // importFile, it does not call computeCorrections.
            ctx.getPointPlot().loadPointsWide(pathname);
            ctx.refreshData();
            applyParameters();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Import a user-selected path file into the point model.
     */
    protected void importFile() {
        try {
            String pathname = Tools_Chooser.getFileName();
            RefractionContext ctx = RefractionContext.getInstance();
            // Loads a path file into the shared model, then follows the same correction, refresh
            // and redraw sequence as loadFile.
            ctx.getPointPlot().loadPathFile(pathname);
            computeCorrections();
            ctx.refreshData();
            applyParameters();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * For each model point, compute a distance-weighted average of the unmasked shot and receiver table values.
     */
    public void computeCorrections() {
        // When the sentinel is null, each model point makes two passes: which 0 reads the shot
        // table and which 1 the receiver table. Both passes accumulate into the same sum and
        // weight total.
        int[] sentinel = UpholeRefractionPanel.getSentinel();
        int which = 0;
        try {
            RefractionContext ctx = RefractionContext.getInstance();
            PointPlot pmodel = ctx.getPointPlot();
            perModel: for (UpholeModel item : pmodel.points) {
                double sum = 0.0;
                // The tiny starting weight total keeps the final division defined. If every row is
                // masked, the point's thickness becomes 0.
                double wsum = 1.0E-20;
                if (sentinel == null) {
                    which = 0;
                    passLoop: while (which <= 1) {
                        Table_Abstract table = ctx.shotTable();
                        int zcol;
                        int vcol;
                        int ccol;
                        int mcol;
                        zcol = 1;
                        // zcol briefly holds 1 only so that pass 1 switches to the receiver table.
                        // It is then overwritten by the column lookup.
                        if (which == zcol) {
                            table = ctx.receiverTable();
                        }
                        // Columns are found by name, so the shot and receiver tables may order
                        // their columns differently.
                        zcol = table.column_indexOfColumn(strings[7]);
                        vcol = table.column_indexOfColumn(strings[27]);
                        ccol = table.column_indexOfColumn(strings[19]);
                        mcol = table.column_indexOfColumn(strings[28]);
                        int r = 0;
                        while (r < table.row_count()) {
                            boolean masked = table.getBool(r, mcol);
                            if (sentinel != null) continue perModel;
                            if (!masked) {
                                double z = table.getDouble(r, zcol);
                                double v = table.getDouble(r, vcol);
                                double c = table.getDouble(r, ccol);
                                // The squared distance in (depth, velocity) space is squared
                                // again, and weight = 1e6 / (1e6 + dist). For example, dz = 30 and
                                // dv = 10 give 900 + 100 = 1000, squared 1e6, so the weight is
                                // 0.5. A row exactly at the point weighs 1.
                                double dz = z - item.depth;
                                double dv = v - item.velocity;
                                double dist = dz * dz + dv * dv;
                                dist *= dist;
                                double weight = 1000000.0;
                                weight /= 1000000.0 + dist;
                                sum += c * weight;
                                wsum += weight;
                            }
                            ++r;
                            if (sentinel == null) continue;
                        }
                        ++which;
                        if (sentinel == null) continue;
                    }
                    // The point's thickness becomes the weighted mean of the unmasked rows'
                    // correction-column values over both tables.
                    item.thickness = sum /= wsum;
                    if (sentinel == null) continue perModel;
                }
                return;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Apply current UI parameters to the model and refresh all displays and settings.
     */
    protected void applyParameters() {
        try {
            String text = thicknessField.getText();
            double thickness = 10.0;
            // The 10.0 assigned above is replaced by the value Tools_Widget.extractDouble reads
            // from the field with the literal bounds shown.
            thickness = Tools_Widget.extractDouble(thicknessField, 10.0, 3.0, 100.0);
            // Samples are refreshed and the scale prepared before any redraw, so the maps and
            // sections paint the updated model.
            model.refreshSamples();
            model.prepareScale(150, thickness);
            redrawMaps();
            updateSections();
            RefractionContext ctx = RefractionContext.getInstance();
            ParameterTree pt = ctx.getParameters();
            // The thickness is written under a settings subtree and persisted at once through
            // saveSettings.
            ParameterTree settings = pt.ParameterTree_get(strings[25]);
            settings.double_put(strings[1], thickness);
            ctx.saveSettings();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Refresh the left and right cross-section panels showing the selected item of the model.
     */
    protected void updateSections() {
        try {
            // Both section plots are cleared first. If nothing is selected they stay empty, since
            // the method returns before adding anything.
            ChartPanel2 plot = leftMap.getPlot();
            plot.clearData();
            plot.clearEventHandlers();
            plot = rightMap.getPlot();
            plot.clearData();
            plot.clearEventHandlers();
            if (model.selected == null) {
                return;
            }
            // The whole model goes in at order 4001 on rightMap and 4000 on leftMap. The selected
            // item and a full grid are layered at the lower orders added below.
            plot.addSeries(model, 4001);
            plot = leftMap.getPlot();
            plot.addSeries(model, 4000);
            plot = rightMap.getPlot();
            plot.addSeries(model.selected, 1000);
            plot = leftMap.getPlot();
            plot.addSeries(model.selected, 2000);
            GridPaintable grid = new GridPaintable();
            grid.showHorizontal = true;
            grid.showVertical = true;
            plot = rightMap.getPlot();
            plot.addSeries(grid, 1000);
            plot.addSeries(model.selected, 1000);
            grid = new GridPaintable();
            grid.showHorizontal = true;
            grid.showVertical = true;
            plot = leftMap.getPlot();
            plot.addSeries(grid, 1000);
            plot.addSeries(model.selected, 2000);
            plot = rightMap.getPlot();
            // Both section plots use the inverted mode, unlike the basemap mode used by the two
            // maps.
            plot.getPixelMapper().setMode(ViewTransform.BasemapLayer.Inverted);
            plot = leftMap.getPlot();
            plot.getPixelMapper().setMode(ViewTransform.BasemapLayer.Inverted);
            rightMap.setLabelText(strings[35]);
            rightMap.setSwatchLabel(strings[39]);
            leftMap.setLabelText(strings[43]);
            leftMap.setSwatchLabel(strings[2]);
            rightMap.getPlot().fitToData();
            leftMap.getPlot().fitToData();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getDisplayName() {
        // Tab metadata for ApplicationTab is served from the strings table, and the tab can always
        // be closed.
        return strings[3];
    }

    @Override
    public String getDescription2() {
        return strings[6];
    }

    @Override
    public String getTooltip() {
        return strings[18];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    private static final String[] strings;
    static {
        // Holds 44 entries, matching the highest index (43) used in this class. The fill means no
        // slot is ever null, even one the loop does not assign.
        String[] ss = new String[44];
        java.util.Arrays.fill(ss, "");
        int si = 0;
        String bs = "";
        int bi = bs.length();
        char bn = 4;
        int bb = -1;
        // bs is read as chunks, each preceded by one character holding its length. bn is the
        // current chunk length, bb the read position and bi the end of the block.
        b: while (bi > 0) {
            int bn2 = 49;
            bb++;
            String bt = bs.substring(bb, bb + bn);
            int ci = -1;
            while (true) {
                int n;
                char[] bc = bt.toCharArray();
                // Each character is XORed with the block's base value bn2 combined with a key that
                // cycles through seven values by position.
                for (int i = 0, cn = (n = bc.length); i < cn; i++) {
                    int k;
                    switch (i % 7) {
                    case 0: k = 14; break;
                    case 1: k = 19; break;
                    case 2: k = 55; break;
                    case 3: k = 26; break;
                    case 4: k = 51; break;
                    case 5: k = 124; break;
                    default: k = 6; break;
                    }
                    bc[i] ^= bn2 ^ k;
                }
                // Interning makes each decoded entry the canonical instance of its text, which the
                // == comparisons in createPaintable depend on.
                String text = new String(bc).intern();
                // ci is -1 while reading the first block and 0 in the second. The default branch
                // keeps reading the first block and, once it runs out, resets bs, bi, bn and bb
                // for the second block.
                switch (ci) {
                case 0:
                    ss[si++] = text;
                    if ((bb += bn) < bi) {
                        bn = bs.charAt(bb);
                        break;
                    }
                    break b;
                default:
                    ss[si++] = text;
                    if ((bb += bn) < bi) {
                        bn = bs.charAt(bb);
                        continue b;
                    }
                    // first block exhausted: switch to the second encoded block
                    bs = "";
                    bi = bs.length();
                    bn = 22;
                    bb = -1;
                    break;
                }
                // The second block uses base value 21. After this its entries go through case 0,
                // which stops the outer loop when that block runs out.
                bn2 = 21;
                bb++;
                bt = bs.substring(bb, bb + bn);
                ci = 0;
            }
        }
        strings = ss;
    }
}
