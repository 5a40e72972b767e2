package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PaintableEntry;
import com.BrasaLin.Windows.Java2D.Paintables.PickOverlayPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PointSetPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ChartEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragLineHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointSelectHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PickingWidget4 extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener
{
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static interface PickListener
    {
        void onEnsembleChanged(Ensemble ens);
        void onBin2DSelected(int bin);
        void onBin3DSelected(int column, int row);
        void onShotSelected(int index);
        void onShotItemSelected(int index, int item);
        void onShotLineDragged(double start, double end);
        void onShotLineFinished(double start, double end);
        void onReceiverSelected(int index);
        void onReceiverLineDragged(double start, double end);
        void onReceiverLineFinished(double start, double end);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public Ensemble getEnsemble()
    {
        return this.selectedEnsemble;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected JButton refreshButton;
    protected ArrayList<WeakReference<PickListener>> listeners = new ArrayList<WeakReference<PickListener>>();
    protected ColorPickerPanel plotWidget;
    protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
    protected JButton reloadButton;
    protected ComboStringListWrapper stringCombo = new ComboStringListWrapper(strings[28]);
    protected ArrayList<String> availableStrings = null;
    protected JCheckBox overlayCheckBox = new JCheckBox(strings[17]);
    protected JCheckBox offsetCheckBox = new JCheckBox(strings[20]);
    protected JCheckBox stackCheckBox = new JCheckBox(strings[36]);
    protected JCheckBox fillCheckBox = new JCheckBox(strings[40]);
    protected JCheckBox sideCheckBox = new JCheckBox(strings[5]);
    protected JComboBox<String> modeCombo = new JComboBox<String>();
    protected boolean updating = true;
    protected JButton applyButton;
    protected PointLayer primaryLayer = null;
    protected PointLayer secondaryLayer = null;
    protected boolean basemapActive = false;
    protected ClickHandler clickHandler;
    protected PointSelectHandler dragHandler;
    protected ChartEventHandler polygonHandler;
    protected DragLineHandler pickHandler;
    protected KeyEventHandler userHandler = null;
    protected PickOverlayPaintable pickState = new PickOverlayPaintable();
    protected Ensemble selectedEnsemble = new Ensemble();
    protected ArrayList<PaintableEntry> markers = new ArrayList<PaintableEntry>();

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public PickingWidget4(PickListener listener)
    {
        super(Direction.Vertical, 0, null);

        try
        {
            this.listeners.add(new WeakReference<PickListener>(listener));

            LinearLayoutWidget horzPanel = LinearLayoutWidget.horz(0, null);

            horzPanel.addComponent(this.overlayCheckBox, 0);

            horzPanel.addComponent(this.offsetCheckBox, 0);

            horzPanel.addComponent(this.fillCheckBox, 0);

            horzPanel.addComponent(this.stackCheckBox, 10);

            this.fillCheckBox.setSelected(true);
            this.fillCheckBox.addActionListener(this);

            this.overlayCheckBox.setSelected(true);
            this.overlayCheckBox.addActionListener(this);

            this.offsetCheckBox.setSelected(true);
            this.offsetCheckBox.addActionListener(this);

            this.stackCheckBox.setSelected(true);
            this.stackCheckBox.addActionListener(this);

            GridLayoutWidget gridLayoutWidget = this.createGridLayoutWidget(0, 0);

            int row = 0;

            this.refreshButton = gridLayoutWidget.createButton(strings[38], this, row, 0);

            gridLayoutWidget.addComponent(horzPanel, row, 1, 0.0, 0.0);

            ++row;

            this.reloadButton = gridLayoutWidget.createButton(strings[4], this, row, 0);

            gridLayoutWidget.addComponent(this.stringCombo, row, 1, 0.0, 10.0, 1, 2);

            ++row;

            this.stringCombo.listener().addListener(this);

            this.applyButton = gridLayoutWidget.createButton(strings[21], this, row, 0);

            gridLayoutWidget.addComponent(this.modeCombo, row, 1, 0.0, 10.0, 1, 2);

            ++row;

            this.modeCombo.addItem(strings[29]);

            this.modeCombo.addItem(strings[25]);

            this.modeCombo.setSelectedIndex(0);

            this.modeCombo.addItemListener(this);

            this.plotWidget = new ColorPickerPanel(true);

            this.plotWidget.setAxesVisible(false, false);
            this.plotWidget.setZoomEnabled(true, true);

            this.sideCheckBox.setSelected(false);
            this.sideCheckBox.addActionListener(this);

            this.addComponent(this.sideCheckBox, 0);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            this.addComponent(this.plotWidget, 10);

            this.reloadHeaders();

            this.redraw(true);
            this.refreshView();

            Messenger.singleton().addListener(this);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setUserHandler(KeyEventHandler handler)
    {
        try
        {
            this.userHandler = handler;
            this.refreshView();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setHighlightEnabled(boolean flag)
    {
        try
        {
            this.pickState.highlightEnabled = flag;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void handleMessenger(Messenger.Message message, Object sender, Object data)
    {
        try
        {
            boolean doRefresh = false;

            if(message == Messenger.Message.ProjectPolygonModified)
            {
                doRefresh = true;
            }

            if(message == Messenger.Message.ProjectVersionChanged)
            {
                doRefresh = true;
            }

            if(message == Messenger.Message.ReceiverGeometryChanged)
            {
                doRefresh = true;
            }

            if(message == Messenger.Message.ShotGeometryChanged)
            {
                doRefresh = true;
            }

            if(message == Messenger.Message.ShotKilled)
            {
                doRefresh = true;
            }

            if(message == Messenger.Message.ReceiverKilled)
            {
                doRefresh = true;
            }

            if(doRefresh)
            {
                this.redraw(false);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void zoomIn()
    {
        try
        {
            this.getPlotWidget().activate();
        }
        catch(Exception ee)
        {

        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void zoomOut()
    {
        try
        {
            this.getPlotWidget().deactivate();
        }
        catch(Exception ee)
        {

        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void addListener3(PickListener listener)
    {
        try
        {
            if(listener != null)
            {
                this.listeners.add(new WeakReference<PickListener>(listener));
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected DatabaseConnection getDatabase()
    {
        try
        {
            return RefractionContext.getInstance().getDatabase();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected PointLayer createPickLayer(String table, String xHeader, String yHeader, String column)
    {
        final int[] state = PickOptionsPanel.getState();

        try
        {
            PointLayer temp = new PointLayer();

            String nameColumn = table + strings[10];

            temp.reset();

            temp.fillEnabled = false;

            RefractionContext context = RefractionContext.getInstance();

            boolean hasColumn = false;

            if(table.equalsIgnoreCase(strings[12]))
            {
                hasColumn = context.shotTable().column_exists(strings[18]);
            }

            if(table.equalsIgnoreCase(strings[24]))
            {
                hasColumn = context.receiverTable().column_exists(strings[41]);
            }

            if(column != null)
            {
                boolean fill = hasColumn && this.fillCheckBox.isSelected();

                temp.fillEnabled = fill;

                String query = "";

                if(temp.fillEnabled)
                {
                    query = String.format(strings[1], strings[11], strings[14], strings[41], strings[39], xHeader, yHeader, column, nameColumn, table);

                    if(state == null)
                    {
                        query = String.format(strings[0], strings[35], strings[26], xHeader, yHeader, column, nameColumn, table);
                    }
                }
                else
                {
                    query = String.format(strings[0], strings[35], strings[26], xHeader, yHeader, column, nameColumn, table);
                }

                Table_Abstract pickTable = this.getDatabase().select(table, query, Pecos.NO_ROW_LIMIT);

                temp.setTable(pickTable);

                temp.setValueColumn(column);

                temp.colored = true;
                temp.symbol = Java2D_PointSymbol.FilledSquare;
                temp.stacked = this.stackCheckBox.isSelected();

                if(state != null)
                {
                    temp.setXColumn(xHeader);
                    temp.setYColumn(yHeader);

                    return temp;
                }
            }

            String query = String.format(strings[15], xHeader, yHeader, nameColumn, table);

            Table_Abstract plainTable = this.getDatabase().select(table, query, Pecos.NO_ROW_LIMIT);

            temp.setTable(plainTable);

            temp.colored = false;
            temp.color = Color.LIGHT_GRAY;

            temp.symbol = Java2D_PointSymbol.Plus;
            temp.stacked = false;

            temp.setXColumn(xHeader);
            temp.setYColumn(yHeader);

            return temp;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setCursorPosition(int x, int y)
    {
        try
        {
            this.pickState.cursorY = y;
            this.pickState.cursorX = x;

            this.plotWidget.repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setEnsemble(Ensemble ensemble)
    {
        try
        {
            if(this.pickHandler != null)
            {
                if(this.pickHandler.valid && this.pickHandler.pressed)
                {
                    return;
                }
            }

            this.pickState.ensemble = ensemble;

            this.plotWidget.repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public ColorPickerPanel getPlotWidget()
    {
        return this.plotWidget;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void onSelectionChanged()
    {
        try
        {
            if(this.availableStrings == null)
            {
                return;
            }

            String text = this.stringCombo.getSelectedString();

            boolean refreshPlot = false;

            if(text.equalsIgnoreCase(strings[41]))
            {
                refreshPlot = true;
            }
            else
            {
                if(text.equalsIgnoreCase(strings[37]))
                {
                    refreshPlot = true;
                }
                else
                {
                    if(text.startsWith(strings[23]))
                    {
                        refreshPlot = true;
                    }
                    else
                    {
                        if(text.startsWith(strings[2]))
                        {
                            refreshPlot = true;
                        }
                    }
                }
            }

            if(refreshPlot)
            {
                this.redraw(false);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void clearMarkers()
    {
        this.markers.clear();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void addMarker(Paintable marker, int wavelet)
    {
        try
        {
            if(marker == null)
            {
                return;
            }

            PaintableEntry entry = new PaintableEntry();

            entry.paintable = marker;
            entry.order = wavelet;

            this.markers.add(entry);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setBasemapVisible(boolean flag)
    {
        try
        {
            this.pickState.basemapVisible = flag;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void redraw(boolean skipActivate)
    {
        final int[] state = PickOptionsPanel.getState();

        try
        {
            this.pickState.cursorY = -9999;
            this.pickState.cursorX = -9999;

            if(!skipActivate)
            {
                this.getPlotWidget().activate();
            }

            ChartPanel2 theChart = this.plotWidget.getPlot();

            theChart.clearData();

            {
                Iterator<PaintableEntry> iterator = this.markers.iterator();

                while (iterator.hasNext())
                {
                    PaintableEntry next = iterator.next();

                    theChart.addSeries(next.paintable, next.order);

                    if(state == null)
                    {
                        return;
                    }
                }
            }

            String xHeader = strings[42];
            String yHeader = strings[27];
            String column = strings[16];

            if(this.availableStrings != null)
            {
                column = this.stringCombo.getSelectedString();
            }

            boolean baseMapActive = false;

            this.pickState.xHeader = xHeader;
            this.pickState.yHeader = yHeader;

            if(xHeader.equalsIgnoreCase(strings[19]))
            {
                if(yHeader.equalsIgnoreCase(strings[8]))
                {
                    baseMapActive = true;
                }
            }

            this.basemapActive = baseMapActive;

            if(this.basemapActive)
            {
                PolygonPaintable thePolygon = RefractionContext.getInstance().getPolygon();

                if(thePolygon.isValid())
                {
                    theChart.addSeries(thePolygon, -9999);
                }
            }

            this.secondaryLayer = null;
            this.primaryLayer = null;

            if(this.pickPlane == PickPlaneEnum.Sparse)
            {
                this.primaryLayer = this.createPickLayer(strings[3], xHeader, yHeader, null);

                theChart.addSeries(this.primaryLayer, -9999);

                this.secondaryLayer = this.createPickLayer(strings[22], xHeader, yHeader, null);

                theChart.addSeries(this.secondaryLayer, -9999);

                RefractionContext context = RefractionContext.getInstance();

                SparseCmpGatherManager smgm = context.getSparseCmpGatherManager();

                if(smgm.size() > 0)
                {
                    PointSetPaintable pointSetPaintable = new PointSetPaintable(smgm);

                    theChart.addSeries(pointSetPaintable, -9999);
                }
            }

            if(this.pickPlane == PickPlaneEnum.Bin)
            {
                this.primaryLayer = this.createPickLayer(strings[3], xHeader, yHeader, column);

                theChart.addSeries(this.primaryLayer, -9999);

                this.secondaryLayer = this.createPickLayer(strings[22], xHeader, yHeader, column);

                theChart.addSeries(this.secondaryLayer, -9999);
            }

            if(this.pickPlane == PickPlaneEnum.Shot)
            {
                if(this.basemapActive)
                {
                    if(this.offsetCheckBox.isSelected())
                    {
                        this.secondaryLayer = this.createPickLayer(strings[22], xHeader, yHeader, null);

                        theChart.addSeries(this.secondaryLayer, -9999);
                    }
                }

                this.primaryLayer = this.createPickLayer(strings[3], xHeader, yHeader, column);

                theChart.addSeries(this.primaryLayer, -9999);
            }

            if(this.pickPlane == PickPlaneEnum.Receiver)
            {
                if(this.basemapActive)
                {
                    if(this.offsetCheckBox.isSelected())
                    {
                        this.primaryLayer = this.createPickLayer(strings[3], xHeader, yHeader, null);

                        theChart.addSeries(this.primaryLayer, -9999);
                    }
                }

                this.secondaryLayer = this.createPickLayer(strings[22], xHeader, yHeader, column);

                theChart.addSeries(this.secondaryLayer, -9999);
            }

            if(this.pickPlane == PickPlaneEnum.Offset)
            {
                this.primaryLayer = this.createPickLayer(strings[3], xHeader, yHeader, column);

                theChart.addSeries(this.primaryLayer, -9999);

                this.secondaryLayer = this.createPickLayer(strings[22], xHeader, yHeader, column);

                theChart.addSeries(this.secondaryLayer, -9999);
            }

            this.pickState.pickPlane = this.pickPlane;

            theChart.addSeries(this.pickState, -9999);

            boolean normalLayer = true;

            if(this.basemapActive)
            {
                theChart.getPixelMapper().setLayer(ViewTransform.BasemapLayer.Basemap);

                if(state != null)
                {
                    normalLayer = false;
                }
            }

            if(normalLayer)
            {
                theChart.getPixelMapper().setLayer(ViewTransform.BasemapLayer.Normal);
            }

            this.plotWidget.setXHeader(xHeader);
            this.plotWidget.setYHeader(yHeader);
            this.plotWidget.setValueHeader(column);

            theChart.fitToData();

            this.refreshView();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        try
        {
            this.getPlotWidget().deactivate();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void refreshView()
    {
        final int[] state = PickOptionsPanel.getState();

        try
        {
            ChartPanel2 theChart = this.plotWidget.getPlot();

            theChart.removeEventHandlers();
            theChart.clearSelection();

            if(this.userHandler != null)
            {
                theChart.addEventHandler(this.userHandler);
            }

            if(this.pickHandler == null)
            {
                this.pickHandler = new DragLineHandler();

                this.pickHandler.addListener(this);
            }

            if(this.dragHandler == null)
            {
                this.dragHandler = new PointSelectHandler(theChart);

                this.dragHandler.addListener(this);
            }

            this.dragHandler.sideMode = this.sideCheckBox.isSelected();

            if(this.clickHandler == null)
            {
                this.clickHandler = new ClickHandler(1);

                this.clickHandler.addListener(this);
            }

            if(this.modeCombo.getSelectedIndex() == 2)
            {
                this.pickHandler.valid = false;

                if(this.pickPlane == PickPlaneEnum.Shot)
                {
                    this.pickHandler.loadHeaderRange(this.pickState.ensemble, strings[3]);
                }

                if(this.pickPlane == PickPlaneEnum.Receiver)
                {
                    this.pickHandler.loadHeaderRange(this.pickState.ensemble, strings[22]);
                }

                if(this.pickHandler.valid)
                {
                    theChart.addEventHandler(this.pickHandler);

                    if(state != null)
                    {
                        return;
                    }
                }

                System.err.println(strings[13]);

                return;
            }

            if(this.modeCombo.getSelectedIndex() == 0)
            {
                if(this.pickPlane == PickPlaneEnum.Bin || this.pickPlane == PickPlaneEnum.Sparse)
                {
                    theChart.addEventHandler(this.clickHandler);

                    return;
                }

                if(this.pickPlane == PickPlaneEnum.Receiver)
                {
                    theChart.addEventHandler(this.dragHandler);

                    this.dragHandler.layer = this.secondaryLayer;

                    return;
                }

                if(this.pickPlane == PickPlaneEnum.Shot)
                {
                    theChart.addEventHandler(this.dragHandler);

                    this.dragHandler.layer = this.primaryLayer;

                    return;
                }
            }

            if(this.modeCombo.getSelectedIndex() != 1)
            {
                return;
            }

            if(this.polygonHandler == null)
            {
                this.polygonHandler = new ChartEventHandler();

                this.polygonHandler.addListener(this);

                this.polygonHandler.closed = true;
            }

            theChart.addEventHandler(this.polygonHandler);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void reloadHeaders()
    {
        try
        {
            this.availableStrings = null;

            if(this.pickPlane == PickPlaneEnum.Shot)
            {
                this.availableStrings = this.getDatabase().getColumnNames(strings[3]);
            }

            if(this.pickPlane == PickPlaneEnum.Receiver)
            {
                this.availableStrings = this.getDatabase().getColumnNames(strings[22]);
            }

            if(this.pickPlane == PickPlaneEnum.Bin)
            {
                this.availableStrings = this.getDatabase().getCommonColumnNames(strings[22], strings[3]);
            }

            if(this.pickPlane == PickPlaneEnum.Sparse)
            {
                this.availableStrings = this.getDatabase().getCommonColumnNames(strings[22], strings[3]);
            }

            if(this.pickPlane == PickPlaneEnum.Offset)
            {
                this.availableStrings = this.getDatabase().getCommonColumnNames(strings[22], strings[3]);
            }

            this.stringCombo.removeAllItems();

            this.stringCombo.setEnabled(this.availableStrings != null);

            if(this.availableStrings != null)
            {
                this.stringCombo.setStringArray(this.availableStrings);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setPickPlane(PickPlaneEnum pickPlane)
    {
        try
        {
            this.pickPlane = pickPlane;

            this.updating = true;

            int lastChoice = this.modeCombo.getSelectedIndex();

            this.modeCombo.removeAllItems();

            if(pickPlane == PickPlaneEnum.Shot)
            {
                this.modeCombo.addItem(strings[33]);
            }

            if(pickPlane == PickPlaneEnum.Receiver)
            {
                this.modeCombo.addItem(strings[6]);
            }

            if(pickPlane == PickPlaneEnum.Bin)
            {
                this.modeCombo.addItem(strings[7]);
            }

            if(pickPlane == PickPlaneEnum.Sparse)
            {
                this.modeCombo.addItem(strings[34]);
            }

            if(pickPlane == PickPlaneEnum.Shot)
            {
                this.offsetCheckBox.setText(strings[31]);
            }

            if(pickPlane == PickPlaneEnum.Receiver)
            {
                this.offsetCheckBox.setText(strings[32]);
            }

            boolean visible = pickPlane != PickPlaneEnum.Bin;

            this.offsetCheckBox.setVisible(visible);

            this.modeCombo.addItem(strings[30]);

            if(pickPlane == PickPlaneEnum.Shot)
            {
                this.modeCombo.addItem(strings[9]);
            }

            if(pickPlane == PickPlaneEnum.Receiver)
            {
                this.modeCombo.addItem(strings[43]);
            }

            this.modeCombo.setSelectedIndex(Math.min(lastChoice, this.modeCombo.getItemCount() - 1));

            this.updating = false;

            this.reloadHeaders();
            this.redraw(true);
            this.refreshView();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected JComponent createContentPanel()
    {
        try
        {
            LinearLayoutWidget thePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            return thePanel;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if(e.getSource() == this.modeCombo)
            {
                if(!this.updating)
                {
                    this.refreshView();
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();

            if(event.getSource() == offsetCheckBox)
            {
                this.redraw(false);

                return;
            }
            else
            {
                if(event.getSource() == stackCheckBox || event.getSource() == fillCheckBox)
                {
                    this.redraw(false);

                    return;
                }
                else
                {
                    if(event.getSource() == this.sideCheckBox)
                    {
                        this.refreshView();

                        return;
                    }
                    else
                    {
                        if(event.getSource() == this.overlayCheckBox)
                        {
                            this.pickState.showOverlay = this.overlayCheckBox.isSelected();

                            this.plotWidget.repaint();

                            return;
                        }
                        else
                        {
                            if(event.getSource() == this.reloadButton)
                            {
                                this.reloadHeaders();

                                return;
                            }
                            else
                            {
                                if(event.getSource() == this.refreshButton)
                                {
                                    this.redraw(false);

                                    return;
                                }
                                else
                                {
                                    if(this.applyButton == event.getSource())
                                    {
                                        PolygonPaintable poly = context.getPolygon();

                                        poly.clear();

                                        context.storePolygon();

                                        Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);

                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public int getHandlerX()
    {
        return this.clickHandler.pressX;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public int getHandlerY()
    {
        return this.clickHandler.pressY;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public double getWorldX()
    {
        return this.clickHandler.valueX;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public double getWorldY()
    {
        return this.clickHandler.valueY;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void handleGenericObjectListener(Object source, Object data)
    {
        final int[] state = PickOptionsPanel.getState();

        try
        {
            if(source == this.stringCombo)
            {
                this.redraw(false);

                return;
            }

            RefractionContext context = RefractionContext.getInstance();

            if(source == this.pickHandler)
            {
                if(this.pickHandler.pressed)
                {
                    Iterator<WeakReference<PickListener>> iterator = this.listeners.iterator();

                    while (iterator.hasNext())
                    {
                        PickListener theListener = iterator.next().get();

                        if(theListener != null)
                        {
                            if(this.pickPlane == PickPlaneEnum.Shot)
                            {
                                theListener.onShotLineDragged(this.pickHandler.startX, this.pickHandler.endX);
                            }

                            if(this.pickPlane == PickPlaneEnum.Receiver)
                            {
                                theListener.onReceiverLineDragged(this.pickHandler.startX, this.pickHandler.endX);
                            }
                        }

                        if(state == null)
                        {
                            break;
                        }
                    }

                    return;
                }

                if(this.pickHandler.released)
                {
                    this.modeCombo.setSelectedIndex(0);

                    Iterator<WeakReference<PickListener>> iterator = this.listeners.iterator();

                    while (iterator.hasNext())
                    {
                        PickListener theListener = iterator.next().get();

                        if(theListener != null)
                        {
                            if(this.pickPlane == PickPlaneEnum.Receiver)
                            {
                                theListener.onReceiverLineFinished(this.pickHandler.startX, this.pickHandler.endX);
                            }

                            if(this.pickPlane == PickPlaneEnum.Shot)
                            {
                                theListener.onShotLineFinished(this.pickHandler.startX, this.pickHandler.endX);
                            }
                        }

                        if(state == null)
                        {
                            break;
                        }
                    }

                    return;
                }
            }

            if(source == this.polygonHandler)
            {
                if(this.polygonHandler.cancelled)
                {
                    return;
                }

                if(!this.polygonHandler.finished)
                {
                    return;
                }

                int vertexCount = this.polygonHandler.getPointCount();

                if(this.polygonHandler.getPointCount() < 3)
                {
                    return;
                }

                PolygonPaintable poly = RefractionContext.getInstance().getPolygon();

                poly.xs = new double[vertexCount];
                poly.ys = new double[vertexCount];

                int i = 0;

                while (i < vertexCount)
                {
                    poly.xs[i] = this.polygonHandler.getX(i);
                    poly.ys[i] = this.polygonHandler.getY(i);

                    ++i;

                    if(state == null)
                    {
                        return;
                    }
                }

                RefractionContext.getInstance().storePolygon();

                Messenger.broadcast(Messenger.Message.ProjectPolygonModified, source, null);

                return;
            }

            if(source == this.dragHandler)
            {
                if(this.pickPlane == PickPlaneEnum.Receiver)
                {
                    int index = this.dragHandler.selectedIndex;

                    if(index < 0)
                    {
                        return;
                    }

                    Iterator<WeakReference<PickListener>> iterator = this.listeners.iterator();

                    while (iterator.hasNext())
                    {
                        PickListener theListener = iterator.next().get();

                        if(state == null)
                        {
                            if(theListener != null)
                            {
                                if(this.dragHandler.subIndex >= 0)
                                {
                                    theListener.onShotItemSelected(index, this.dragHandler.subIndex);
                                }

                                theListener.onShotSelected(index);
                            }

                            return;
                        }

                        if(theListener != null && this.dragHandler.subIndex < 0)
                        {
                            theListener.onReceiverSelected(index);
                        }
                    }
                }

                if(this.pickPlane != PickPlaneEnum.Shot)
                {
                    return;
                }

                int index = this.dragHandler.selectedIndex;

                if(index < 0)
                {
                    return;
                }

                Iterator<WeakReference<PickListener>> iterator = this.listeners.iterator();

                while (iterator.hasNext())
                {
                    PickListener theListener = iterator.next().get();

                    if(theListener != null)
                    {
                        if(this.dragHandler.subIndex >= 0)
                        {
                            theListener.onShotItemSelected(index, this.dragHandler.subIndex);
                        }

                        if(this.dragHandler.subIndex < 0 || state == null)
                        {
                            theListener.onShotSelected(index);
                        }
                    }

                    if(state == null)
                    {
                        return;
                    }
                }

                return;
            }

            if(source != this.clickHandler)
            {
                return;
            }

            if(this.pickPlane == PickPlaneEnum.Bin && this.basemapActive && context.isGeometry2D())
            {
                int index = context.getGrid2D().toIndex(this.clickHandler.valueX, this.clickHandler.valueY);

                boolean notifyListeners = true;

                if(this.clickHandler.shiftDown)
                {
                    Messenger.broadcastBin2DSelected(this, index);

                    if(state != null)
                    {
                        notifyListeners = false;
                    }
                }

                if(notifyListeners)
                {
                    Iterator<WeakReference<PickListener>> iterator = this.listeners.iterator();

                    while (iterator.hasNext())
                    {
                        PickListener theListener = iterator.next().get();

                        if(state == null)
                        {
                            if(theListener != null)
                            {
                                theListener.onReceiverSelected(index);
                            }

                            return;
                        }

                        if(theListener != null)
                        {
                            theListener.onBin2DSelected(index);
                        }
                    }
                }
            }

            if(this.pickPlane == PickPlaneEnum.Sparse && this.basemapActive && context.isGeometry3D())
            {
                RefractionContext ctx = RefractionContext.getInstance();

                SparseCmpGatherManager smgm = RefractionContext.getInstance().getSparseCmpGatherManager();

                smgm.selectNearestCMP(this.clickHandler.valueX, this.clickHandler.valueY, this.selectedEnsemble);

                ctx.getSeismicData().traceTable().fillEnsembleHeaders(this.selectedEnsemble);

                ctx.loadEnsemble(this.selectedEnsemble, true, true);
                ctx.prepareEnsemble(this.selectedEnsemble);

                for(WeakReference<PickListener> next : this.listeners)
                {
                    PickListener theListener = next.get();

                    if(state == null)
                    {
                        return;
                    }

                    if(theListener != null)
                    {
                        theListener.onEnsembleChanged(this.selectedEnsemble);
                    }
                }
            }

            if(this.pickPlane == PickPlaneEnum.Bin && this.basemapActive && context.isGeometry3D())
            {
                context.getGrid3D().setWorldLocation(this.clickHandler.valueX, this.clickHandler.valueY);

                int inlineIndex = context.getGrid3D().inlineIndex;

                int crosslineIndex = context.getGrid3D().crosslineIndex;

                boolean notifyListeners = true;

                if(this.clickHandler.shiftDown)
                {
                    Messenger.broadcastBin3DSelected(this, inlineIndex, crosslineIndex);

                    if(state != null)
                    {
                        notifyListeners = false;
                    }
                }

                if(notifyListeners)
                {
                    for(WeakReference<PickListener> next : this.listeners)
                    {
                        PickListener theListener = next.get();

                        if(state == null)
                        {
                            return;
                        }

                        if(theListener != null)
                        {
                            theListener.onBin3DSelected(inlineIndex, crosslineIndex);
                        }
                    }
                }
            }

            if(this.pickPlane == PickPlaneEnum.Shot)
            {
                int shotIndex = this.primaryLayer.findNearestPoint(this.clickHandler.pressX, this.clickHandler.pressY);

                if(shotIndex < 0)
                {
                    return;
                }

                if(this.clickHandler.shiftDown)
                {
                    Messenger.broadcastShotSelected(this, shotIndex);

                    if(state != null)
                    {
                        return;
                    }
                }

                Iterator<WeakReference<PickListener>> iterator = this.listeners.iterator();

                while (iterator.hasNext())
                {
                    PickListener theListener = iterator.next().get();

                    if(state == null)
                    {
                        if(theListener != null)
                        {
                            theListener.onReceiverSelected(shotIndex);
                        }

                        return;
                    }

                    if(theListener != null)
                    {
                        theListener.onShotSelected(shotIndex);
                    }
                }
            }

            if(this.pickPlane != PickPlaneEnum.Receiver)
            {
                return;
            }

            int recIndex = this.secondaryLayer.findNearestPoint(this.clickHandler.pressX, this.clickHandler.pressY);

            if(recIndex < 0)
            {
                return;
            }

            if(this.clickHandler.shiftDown)
            {
                Messenger.broadcastReceiverSelected(this, recIndex);

                if(state != null)
                {
                    return;
                }
            }

            Iterator<WeakReference<PickListener>> iterator = this.listeners.iterator();

            while (iterator.hasNext())
            {
                PickListener theListener = iterator.next().get();

                if(state == null)
                {
                    return;
                }

                if(theListener != null)
                {
                    theListener.onReceiverSelected(recIndex);
                }
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String[] strings;

    // Decodes the class's string table when the class is loaded.
    static
    {
        String[] decoded = new String[44];
        java.util.Arrays.fill(decoded, "");

        int count = 0;

        String encoded = "";

        int encodedLength = "".length();

        char chunkLength = ';';

        int position = -1;

        decode:
        while(encodedLength > 0)
        {
            int key = 55;

            ++position;

            String chunk = encoded.substring(position, position + chunkLength);

            int pass = -1;

            while(true)
            {
                char[] chars = chunk.toCharArray();

                int length = chars.length;

                int j = 0;

                while(true)
                {
                    if(length <= j)
                    {
                        decoded[count++] = new String(chars).intern();

                        position += chunkLength;

                        if(position < encodedLength)
                        {
                            chunkLength = encoded.charAt(position);

                            if(pass != 0)
                            {
                                continue decode;
                            }
                        }
                        else if(pass == 0)
                        {
                            break decode;
                        }
                        else
                        {
                            encoded = "";
                            encodedLength = "".length();
                            chunkLength = '\u0007';
                            position = -1;
                        }

                        key = 72;

                        ++position;

                        chunk = encoded.substring(position, position + chunkLength);

                        pass = 0;

                        break;
                    }

                    int mask;

                    switch (j % 7)
                    {
                        case 0:
                            mask = 108;
                            break;
                        case 1:
                            mask = 109;
                            break;
                        case 2:
                            mask = 19;
                            break;
                        case 3:
                            mask = 60;
                            break;
                        case 4:
                            mask = 45;
                            break;
                        case 5:
                            mask = 33;
                            break;
                        default:
                            mask = 68;
                            break;
                    }

                    chars[j] = (char) (chars[j] ^ (key ^ mask));

                    ++j;
                }
            }
        }

        strings = decoded;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
}
