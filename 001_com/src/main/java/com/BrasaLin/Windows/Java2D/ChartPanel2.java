/*
 * Shows a chart that is drawn from a cached image made by a ChartRenderer, with its layers, the
 * user event handlers and an optional border painted on top. One ViewTransform is shared by the
 * renderer, the paint context and the handlers, and it maps data values to pixels. Mouse and key
 * events go through dispatchUserEvent to the registered handlers. The built-in rectangle tool and
 * wheel tracker send notifications back through handleGenericObjectListener, and these change the
 * transform's ranges and then repaint. Repaint listeners are told after each completed paint.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventKind;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseWheelTracker;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RectangleSelectTool;
import com.BrasaLin.Windows.Java2D.UserEventHandler.UserEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ChartPanel2 extends JPanel implements ComponentListener, KeyListener, MouseWheelListener, MouseMotionListener, MouseListener, GenericObjectListener.Listener //Image Buffered Panel to Draw Routine Values
{
    /**
     * Callbacks run at the end of each paint that gets past the transform check; oldValuesUsed
     * receives the renderer's rendering flag.
     */
    public interface RepaintListener
    {
        public void onRepaint(ChartPanel2 source, boolean oldValuesUsed);
    }
    public boolean                          debug                                       = false;
    public boolean                          showBorder                                  = false; // Show border around the panel
    public Color                            borderColor                                 = Color.BLACK; // Color of the border
    public int                              borderStyle                                 = 1; // 1 = thin, 2 = medium, 3 = thick
    /**
     * This single instance is given to the paint context and the renderer in the constructor, and
     * to each event through dispatchUserEvent, so every part of the chart maps with the same
     * ranges and pixel size.
     */
    protected ViewTransform                 pixelMapper                                 = new ViewTransform();
    protected PaintContext                  paintContext                                = new PaintContext();
    protected ChartRenderer                 bufferedPlot;
    protected UserEvent                     userEventState                              = new UserEvent();
    /**
     * Handlers get events and paint calls in the order they were added, and a handler added twice
     * gets both.
     */
    protected ArrayList<BaseEventHandler>   userHandlers                                = new ArrayList();
    protected int                           mouseX                                      = -999999;
    protected int                           mouseY                                      = -999999;
    /**
     * This tool only sees events after autoScaleX adds it to userHandlers. Its notifications come
     * back to syncFromAxisState.
     */
    protected RectangleSelectTool           xAxisState                                  = new RectangleSelectTool();
    /**
     * This tracker only sees events after setAutoScale adds it. Its notifications come back to
     * zoomAxes.
     */
    protected MouseWheelTracker             yAxisState                                  = new MouseWheelTracker();
    /**
     * Only zoomAxes reads this flag, and it decides whether the wheel changes the x range.
     */
    protected boolean                       autoScale                                   = false;
    protected boolean                       autoScaleY                                  = false;
    /**
     * The panel holds weak references, so it does not keep a listener alive; the caller must keep
     * its own reference or the listener stops being called.
     */
    protected ArrayList<WeakReference<RepaintListener>> paintListeners                  = new ArrayList();
    private static final String label                                                   = "";
    
    /**
     * The panel registers itself for its own component, mouse, wheel and key events. If any step
     * throws, the exception is logged and the panel is left partly set up.
     */
    public ChartPanel2(ColorScale colorScale)
    {
        try
        {
            this.addComponentListener(this);
            this.addMouseMotionListener(this);
            this.addMouseWheelListener(this);
            this.addMouseListener(this);
            this.addKeyListener(this);
            // The shared pixelMapper is given to both the paint context and the renderer, so
            // layers and the cached image use the same mapping.
            paintContext.colorScale = colorScale;
            paintContext.transform = this.pixelMapper;
            bufferedPlot = new ChartRenderer(this.pixelMapper, colorScale);
            // Both tools report to this panel's handleGenericObjectListener, which uses the source
            // object to choose the reaction.
            xAxisState.addListener(this);
            yAxisState.addListener(this);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * The new scale is stored in both the paint context and the renderer, so the overlay layers
     * and the cached image get the same scale.
     */
    public void setColorScale(ColorScale value)
    {
        try
        {
            this.paintContext.colorScale = value;
            this.bufferedPlot.setScale(value);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void invalidatePlot()
    {
        this.bufferedPlot.invalidate();
    }
    public ViewTransform getPixelMapper()
    {
        return this.pixelMapper;
    }
    /**
     * A null listener is ignored. Adding the same listener twice gives two references, so it is
     * notified twice.
     */
    public void addPaintListener(RepaintListener v)
    {
        try
        {
            if (v == null) return;
            this.paintListeners.add(new WeakReference(v));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void clearPaintListeners()
    {
        this.paintListeners.clear();
    }
    /**
     * References whose listener has been collected are skipped but stay in the list. An exception
     * from one listener is logged and ends the loop, so later listeners miss that paint.
     */
    protected void notifyPaintListeners(boolean oldValuesUsed)
    {
        try
        {
            for (WeakReference<RepaintListener> ref : paintListeners)
            {
                RepaintListener v = ref.get();
                if (v != null)
                {
                    v.onRepaint(this, oldValuesUsed);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * The order is cached image, then layer passes, then handlers, then border, then listeners,
     * and each draws over the one before.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        try
        {
            long start = System.currentTimeMillis();
            Graphics2D g2d = (Graphics2D) g;
    
            //--- Draw the buffered image ---
            paintContext.labels.reset();
            g2d.drawImage(this.bufferedPlot.render(), 0, 0, null);
    
            // With an invalid transform only the cached image is shown. Layers, handlers, border
            // and listeners are all skipped for this paint.
            if (!this.pixelMapper.isValid())
            {
                if (this.debug) System.out.println(label);
                return;
            }
            //--- Paint all Series ---
            ArrayList<LayerEntry> plotSeries = this.bufferedPlot.getLayers();
            // The pass count is the highest maxLevel over all layers. For example, layers
            // reporting 2 and 3 give passes 1 to 3, and both layers are called on every pass. With
            // no layers the count stays 0 and no layer paint runs.
            int numPasses = 0;
            for (LayerEntry se : plotSeries) numPasses = Math.max(numPasses, se.painter.maxLevel(se.layerIndex));
            paintContext.graphics = g2d;
            // Each pass goes through every layer before the next pass starts, so everything drawn
            // in pass 1 by any layer is under everything drawn in pass 2.
            for (int i = 1; i <= numPasses; i++)
            {
                paintContext.pass = i;
                for (final LayerEntry s : plotSeries)
                {
                    s.painter.paint(this.paintContext, s.layerIndex);
                }
            }
            // While the renderer's rendering flag is set, the handlers are reset and not painted.
            // When it is clear, they are painted instead, so a handler gets exactly one of the two
            // calls in each paint.
            if (this.bufferedPlot.rendering) for (final BaseEventHandler h : userHandlers) h.reset();
    
            //--- Paint all user handlers ---
            if (!this.bufferedPlot.rendering) for (final BaseEventHandler h : userHandlers) h.paint(this.paintContext);
            if (showBorder)
            {
                    g2d.setColor(borderColor);
                    // Style 2 gives the medium stroke and 3 the thick one. Any other value,
                    // including the default 1, gives the normal stroke.
                    if(borderStyle == 2) g2d.setStroke(StrokeStyles.MEDIUM_STROKE);
                    else if(borderStyle == 3) g2d.setStroke(StrokeStyles.THICK_STROKE);
                    else g2d.setStroke(StrokeStyles.NORMAL_STROKE);
                    // One is subtracted because the last pixel column and row are at size minus
                    // one. Without it the right and bottom edges would be drawn outside the panel.
                    int width = this.getSize().width-1;
                    int height = this.getSize().height-1;
                    g2d.drawLine(0, 0, width, 0); // Top edge
                    g2d.drawLine(0, height, width, height); // Bottom edge
                    g2d.drawLine(0, 0, 0, height); // Left edge
                    g2d.drawLine(width, 0, width, height);// Right edge
                }
            // The Graphics is cleared from the shared context once painting ends, so later code
            // cannot use it after the paint call.
            paintContext.graphics = null;
            long end = System.currentTimeMillis();
            long timeElapsed = end - start;
            this.notifyPaintListeners(this.bufferedPlot.rendering);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * The renderer's ranges are recomputed, but the transform is not changed here and nothing is
     * repainted.
     */
    public void resetView()
    {
        try
        {
            this.bufferedPlot.updateRanges();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public Range_Double getXRange()
    {
        return this.bufferedPlot.getXRange();
    }

    public Range_Double getYRange()
    {
        return this.bufferedPlot.getYRange();
    }
    
    /**
     * Unlike componentResized, this also invalidates the cached image, so the layers are drawn
     * again at the new size.
     */
    public void updateLayout()
    {
        try
        {
            this.pixelMapper.setPixelSize(this.getSize().width, this.getSize().height);
            this.pixelMapper.update();
            this.bufferedPlot.invalidate();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * The renderer's ranges are recomputed first so they match the current layers. If either range
     * is invalid, the method returns and neither argument is changed.
     */
    public void expandRanges(Range_Double xValuesToExpand, Range_Double yValuesToExpand)
    {
        try
        {
            this.bufferedPlot.updateRanges();
            if (!this.getXRange().rangeValid()) return;
            if (!this.getYRange().rangeValid()) return;
            xValuesToExpand.expandRange(this.getXRange());
            yValuesToExpand.expandRange(this.getYRange());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * The given ranges are copied into the renderer's range objects. The transform only takes them
     * when both are valid, but it is updated and the panel is repainted in every case.
     */
    public void setRanges(Range_Double xRange, Range_Double yRange)
    {
        try
        {
            this.getXRange().setRange(xRange);
            this.getYRange().setRange(yRange);
            if (this.getXRange().rangeValid() && this.getYRange().rangeValid())
            {
                this.pixelMapper.setXRange(this.getXRange().rangeMin(), this.getXRange().rangeMax());
                this.pixelMapper.setYRange(this.getYRange().rangeMin(), this.getYRange().rangeMax());
            }
            this.pixelMapper.update();
            this.repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * The transform is reset and the ranges are recomputed from the layers. When both are valid,
     * they are padded with addPercentBuffer(5) before they are given to the transform. The cached
     * image is invalidated first, so the layers are drawn again at the new view.
     */
    public void fitToData()
    {
        try
        {
            this.bufferedPlot.invalidate();
            this.pixelMapper.reset();
            this.bufferedPlot.updateRanges();
            if (this.getXRange().rangeValid() && this.getYRange().rangeValid())
            {
                this.getXRange().addPercentBuffer(5);
                this.getYRange().addPercentBuffer(5);
                this.pixelMapper.setXRange(this.getXRange().rangeMin(), this.getXRange().rangeMax());
                this.pixelMapper.setYRange(this.getYRange().rangeMin(), this.getYRange().rangeMax());
            }
            this.pixelMapper.update();
            this.repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The layer list is emptied but the user handlers stay. The image is invalidated, but no
     * repaint is asked for here.
     */
    public void clearData()
    {
        try
        {
            this.bufferedPlot.getLayers().clear();
            this.bufferedPlot.invalidate();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * A null paintable is ignored. Layers are painted in the order they were added, so a layer
     * added later draws over earlier ones in each pass.
     */
    public void addSeries(Paintable paintable, int layerNumber)
    {
        try
        {
            if (paintable == null) return;
            LayerEntry v = new LayerEntry(); // Create an entry for the series
            v.painter = paintable;
            v.layerIndex = layerNumber;
            bufferedPlot.getLayers().add(v);
            bufferedPlot.invalidate();  // Need to redraw.
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * The x range is scaled around point c. Rotation above zero uses 1.06 and widens the range,
     * while rotation below zero uses 0.94 and narrows it. For example, range 0 to 100 with c = 50
     * and rotation above zero becomes -3 to 103. The y range is never changed here.
     */
    protected void zoomAxes()
    {
        try
        {
            if (autoScale && yAxisState.wheelRotation != 0)
            {
                double mult = 1.01d;
                if (yAxisState.wheelRotation > 0) mult = 1.06d;
                else mult = 0.94d;
                double xMin = this.getPixelMapper().getXMin();
                double xMax = this.getPixelMapper().getXMax();
                double c = yAxisState.mouseX;
                double xMax1 = c + mult * (xMax - c);
                double xMin1 = c - mult * (c - xMin);
                this.getPixelMapper().setXRange(xMin1, xMax1);
            }
            // The transform is updated and the panel repainted even when autoScale is off or the
            // rotation is 0.
            this.getPixelMapper().update();
            this.repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * While the selection tool is active the view is kept and only repainted. When lineOnly is set
     * the chart fits to its data. Otherwise the dragged rectangle becomes the new view.
     */
    protected void syncFromAxisState() 
    {
        try
        {
            if (xAxisState.active)
            {
                this.repaint();
                return;
            }
            if (xAxisState.lineOnly)
            {
                this.fitToData();
                return;
            }
            // min and max are used so that dragging in any direction gives ascending ranges. For
            // example, a start of 8 and an end of 2 give x0 = 2 and x1 = 8.
            double x0 = Math.min(xAxisState.worldStartX, xAxisState.worldEndX);
            double x1 = Math.max(xAxisState.worldStartX, xAxisState.worldEndX);
            double y0 = Math.min(xAxisState.worldStartY, xAxisState.worldEndY);
            double y1 = Math.max(xAxisState.worldStartY, xAxisState.worldEndY);
            this.getPixelMapper().setXRange(x0, x1);
            this.getPixelMapper().setYRange(y0, y1);
            this.getPixelMapper().update();
            this.repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * Only the two built-in tools are recognised here. Notifications from any other source are
     * ignored.
     */
    @Override
    public void handleGenericObjectListener(Object source, Object args)
    {
        try
        {
            if (source == xAxisState) syncFromAxisState();
            if (source == yAxisState) zoomAxes();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**---Following Use Events in JPanel---**/
    @Override
    public void componentHidden(ComponentEvent arg0)
    {
    }
    @Override
    public void componentMoved(ComponentEvent arg0)
    {
    }
    /**
     * The transform gets the new pixel size and the panel is repainted, but the cached image is
     * not invalidated, unlike updateLayout.
     */
    @Override
    public void componentResized(ComponentEvent arg0)
    {
        try
        {
            this.pixelMapper.setPixelSize(this.getSize().width, this.getSize().height);
            this.pixelMapper.update();
            this.repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void componentShown(ComponentEvent arg0)
    {
    }
    /**
     * Events are dropped before any handler sees them while the transform is invalid. Each
     * listener method passes exactly one non-null event.
     */
    protected void dispatchUserEvent(EventKind eventType, MouseWheelEvent e1, KeyEvent e2, MouseEvent e3)
    {
        try
        {
            if (!this.pixelMapper.isValid()) return;
            // The three modifier flags are cleared first, so a value from an earlier event cannot
            // carry over.
            this.userEventState.valid = this.userEventState.pending = this.userEventState.handled = false;
            if (e3 != null)
            {
                this.mouseX = e3.getX();
                this.mouseY = e3.getY();
                // The flags take the Ctrl, Shift and Alt states in this order: pending, handled,
                // valid.
                this.userEventState.pending = e3.isControlDown();
                this.userEventState.handled = e3.isShiftDown();
                this.userEventState.valid = e3.isAltDown();
            }
            if (e1 != null)
            {
                this.mouseX = e1.getX();
                this.mouseY = e1.getY();
                this.userEventState.pending = e1.isControlDown();
                this.userEventState.handled = e1.isShiftDown();
                this.userEventState.valid = e1.isAltDown();
            }
            // Key events have no position, so the last mouse position is kept in mouseX and mouseY
            // and sent again with the key event.
            if (e2 != null)
            {
                this.userEventState.pending = e2.isControlDown();
                this.userEventState.handled = e2.isShiftDown();
                this.userEventState.valid = e2.isAltDown();
            }
            this.userEventState.type = eventType;
            this.userEventState.keyEvent = e2;
            this.userEventState.mouseEvent = e3;
            this.userEventState.wheelEvent = e1;
            this.userEventState.converter = this.pixelMapper;
            this.userEventState.x = this.mouseX;
            this.userEventState.y = this.mouseY;
            // The pixel position is converted to data values through the current transform, so
            // handlers can work in either space.
            this.userEventState.moveX = this.pixelMapper.toValueX(this.mouseX);
            this.userEventState.moveY = this.pixelMapper.toValueY(this.mouseY);
            boolean needsRefresh = false;
            for (int i = 0; i < this.userHandlers.size(); i += 1)
            {
                BaseEventHandler v = this.userHandlers.get(i);
                // Before each call, each handler gets the transform's view width and height and
                // its two auto-scale values, so they are current even after a resize.
                v.posX = this.pixelMapper.viewWidth;
                v.posY = this.pixelMapper.viewHeight;
                v.prevX = this.pixelMapper.xAutoScale;
                v.prevY = this.pixelMapper.yAutoScale;
                v.handleEvent(this.userEventState);
                // The dirty flags are ORed together, so at most one repaint follows however many
                // handlers ask for one.
                needsRefresh = needsRefresh | v.dirty;
            }
            if (needsRefresh) this.repaint();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    public void addEventHandler(BaseEventHandler v)
    {
        try
        {
            if (v != null) this.userHandlers.add(v);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    //--- the same operations under the names that the panels using the chart call ---
    public void addLayer(Paintable paintable, int layerNumber) { addSeries(paintable, layerNumber); }
    /**
     * These aliases only forward to the methods above, so each pair behaves the same.
     */
    public void addPaintable(Paintable paintable, int layerNumber) { addSeries(paintable, layerNumber); }
    public void addHandler(BaseEventHandler v) { addEventHandler(v); }
    public void addUserEventHandler(BaseEventHandler v) { addEventHandler(v); }
    public void addRepaintListener(RepaintListener v) { addPaintListener(v); }
    public void clear() { clearData(); }
    public void clearLayers() { clearData(); }
    public void removeAllLayers() { clearData(); }
    public void clearHandlers() { clearEventHandlers(); }
    public void removeEventHandlers() { clearEventHandlers(); }
    public void fitToExtent() { fitToData(); }
    public void fitToLayers() { fitToData(); }
    public void rescale() { fitToData(); }
    /**
     * The wheel tracker is added as a handler and the view is fitted to the data.
     */
    public void autoScaleXY() { setAutoScale(true, true); fitToData(); }
    public ViewTransform getTransform() { return getPixelMapper(); }
    public ViewTransform getView() { return getPixelMapper(); }
    public ViewTransform view() { return getPixelMapper(); }
    public ViewTransform getViewTransform() { return getPixelMapper(); }
    public ViewTransform getLayerStyle() { return getPixelMapper(); }
    public ViewTransform getLayerControl() { return getPixelMapper(); }
    public void updateExtent() { updateLayout(); }
    /** Redraws the layers into the buffered image and shows it. */
    public void refresh()
    {
        invalidatePlot();
        repaint();
    }
    public void redraw() { refresh(); }
    public void refreshChart() { refresh(); }
    public void refreshPlot() { refresh(); }
    public void updateLayers() { refresh(); }
    public void updateScale() { refresh(); }
    public void invalidateImage() { invalidatePlot(); }
    /** Drops the rectangle being dragged by the zoom tool. */
    public void clearSelection()
    {
        // After the tool's reset, the repaint removes the rectangle from the screen.
        xAxisState.reset();
        repaint();
    }
    /** Lets the handlers receive the key events too: the chart takes the keyboard focus. */
    public void enableHandlers()
    {
        // Without focus the panel's own key listener does not get key events, so handlers would
        // miss them.
        setFocusable(true);
        requestFocusInWindow();
    }
    /**
     * The tracker is added again on each call, with no check for duplicates. Calling this twice
     * makes it handle every event twice.
     */
    public void setAutoScale(boolean x, boolean y)
    {
        try
        {
            this.autoScale = x;
            this.autoScaleY = y;
            this.addEventHandler(yAxisState);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * This adds the rectangle selection tool to the handlers. Like setAutoScale, each call adds it
     * once more.
     */
    public void autoScaleX()
    {
        try
        {
            this.addEventHandler(xAxisState);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * This removes the built-in tools as well, so zooming and selection stop until autoScaleX or
     * setAutoScale is called again.
     */
    public void clearEventHandlers()
    {
        this.userHandlers.clear();
    }
    @Override
    public void mouseClicked(MouseEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.MouseClicked, null, null, v);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void mouseEntered(MouseEvent v)
    {
        try
        {
            // Focus is taken when the mouse enters, so key events go to this panel while the
            // pointer is over it.
            this.requestFocus();
            this.dispatchUserEvent(EventKind.MouseEntered, null, null, v);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void mouseExited(MouseEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.MouseExited, null, null, v);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void mousePressed(MouseEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.MousePressed, null, null, v);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void mouseReleased(MouseEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.MouseReleased, null, null, v);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void keyPressed(KeyEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.KeyPressed, null, v, null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void keyReleased(KeyEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.KeyReleased, null, v, null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void keyTyped(KeyEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.KeyTyped, null, v, null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void mouseDragged(MouseEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.MouseDragged, null, null, v);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    @Override
    public void mouseMoved(MouseEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.MouseMoved, null, null, v);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * The wheel event goes in the first slot of dispatchUserEvent, so the mouse position and
     * modifier flags are taken from it.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent v)
    {
        try
        {
            this.dispatchUserEvent(EventKind.MouseWheelMoved, v, null, null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
