/*
 * Lays out a row of side-by-side charts for ensemble data, each with an optional stack of header,
 * title, info, detail and value panels above its main plot and an axis bar beneath it. A summary
 * pane sits at the left and a vertical footer bar at the right. The constructor builds the rows,
 * registers this panel for chart repaints, rectangle selections, resizes and messenger messages,
 * then calls relayout, which places every child by absolute bounds. updateRanges gives all visible
 * rows one shared vertical range and each row its own horizontal range; selections narrow the
 * shared vertical range. Each method catches its exceptions and reports them to ExceptionMonitor
 * instead of throwing.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.ControlFlow;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.InteractivePlotPanel;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PrimaryMarker;
import com.BrasaLin.Windows.Java2D.Paintables.TracePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RectangleSelectTool;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class EnsemblePanel extends JPanel implements ComponentListener, RangeScrollBar.RangeListener, ChartPanel2.RepaintListener, GenericObjectListener.Listener, Messenger.Listener {

    /**
     * Holds the listener through a weak reference, so this panel does not keep it alive. Null is
     * ignored; adding the same listener twice stores it twice, and onRepaint then notifies it
     * twice.
     */
    public void addListener(PanelListener L) {
        try {
            if (L != null) {
                listeners.add(new WeakReference(L));
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Cleared references stay in the list; onRepaint skips them by checking get() but never
     * removes them.
     */
    protected ArrayList<WeakReference<PanelListener>> listeners = new ArrayList<WeakReference<PanelListener>>();
    protected boolean headerVisible = false;
    /**
     * setHeaderHeight never lets this fall below 20.
     */
    protected int headerHeight = 24;
    protected boolean showInfoRow = true;
    protected boolean showLowerPlot = true;
    protected boolean showBottomPane = true;
    /**
     * relayout multiplies the first row's value panel row height by this to get the bottom pane
     * height; applyVisibility hides value panels when it is below 1.
     */
    protected int rowScale = 2;
    protected boolean showTitle = true;

    /**
     * The first visibleCount rows are shown and laid out; later rows stay in the list but are
     * hidden. relayout clamps it to 1..rows.size().
     */
    protected int visibleCount = 1;
    public boolean showPrimaryMarks;
    public boolean showSecondaryMarks;
    /**
     * Filled once by the constructor; the row count never changes afterwards.
     */
    protected ArrayList<EnsembleRow> rows = new ArrayList<EnsembleRow>();

    /**
     * onRepaint copies the first row's vertical range into this pane.
     */
    protected PlotPanel summaryPane = new PlotPanel();
    protected boolean autoRange;
    protected RangeScrollBar footer = null;

    /**
     * Vertical range merged across all visible rows by updateRanges and applied to every row's
     * transform.
     */
    protected Range_Double range;
    /**
     * One instance is handed to every row's chart, so all charts share a single color scale.
     */
    protected ColorScale sharedScale;

    /**
     * Pushes the scale to every row's value panel, then relayout recomputes the bottom pane height
     * from it.
     */
    public void setRowScale(int val) {
        boolean flagged = ExceptionMonitor.isFlagged();
        try {
            rowScale = Math.max(val, 1);
            rowScale = Math.min(val, 10);
            for (EnsembleRow e : rows) {
                e.valuePanel.setScale(rowScale);
                // If the monitor was already flagged on entry, only the first row is updated and
                // relayout is skipped.
                if (flagged) {
                    return;
                }
            }
            relayout();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void setHeaderHeight(int val) {
        try {
            // Values below 20 become 20, e.g. 12 gives a 20 pixel header band.
            headerHeight = Math.max(20, val);
            relayout();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * The visibility setters only store their flag and call relayout; they neither reload data nor
     * recompute ranges.
     */
    public void setHeaderVisible(boolean val) {
        try {
            headerVisible = val;
            relayout();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void setLowerPlotVisible(boolean val) {
        try {
            showLowerPlot = val;
            relayout();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void setTitleVisible(boolean val) {
        try {
            showTitle = val;
            relayout();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void setBottomPaneVisible(boolean val) {
        try {
            showBottomPane = val;
            relayout();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void setInfoRowVisible(boolean val) {
        try {
            showInfoRow = val;
            relayout();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }


    // the component manager creates it without arguments (StackMenu): one row, as visibleCount starts
    public EnsemblePanel() {
        this(1);
    }

    /**
     * Builds between 1 and 20 rows: 0 becomes 1 and 35 becomes 20. Each row's transform is its
     * chart's pixel mapper, so updateRanges and applySelection move that chart's view by changing
     * row.scale.
     */
    public EnsemblePanel(int NumRows) {
        boolean flagged = ExceptionMonitor.isFlagged();
        showPrimaryMarks = true;
        showSecondaryMarks = false;
        autoRange = true;
        range = new Range_Double();
        sharedScale = new ColorScale(10);
        try {
            // With no layout manager, children get position and size only from relayout; without
            // that call they would have zero size.
            setLayout(null);
            NumRows = Math.max(NumRows, 1);
            NumRows = Math.min(NumRows, 20);
            visibleCount = NumRows;

            for (int x = 0; x < NumRows; x++) {
                EnsembleRow row = new EnsembleRow();
                row.plotPanel = new ChartPanel2(sharedScale);
                row.plotPanel.addPaintListener(this);
                row.scale = row.plotPanel.getPixelMapper();

                // Rows use scroll bar index 0 and the footer index 1; onRangeChanged has no body,
                // so moving either bar changes nothing here.
                row.axisPanel = new RangeScrollBar(0, this);

                // The row's select tool reports to handleGenericObjectListener, but it only
                // receives mouse input once applyDisplayRanges attaches it to the chart.
                row.dataListener.addListener(this);

                // The grid drawn by the range marker shows horizontal lines only.
                row.rangeMarker.showHorizontal = true;
                row.rangeMarker.showVertical = false;

                // All six row components are added whatever their visibility. The header component
                // is never added here; relayout only sets its bounds.
                add(row.plotPanel);
                add(row.infoPanel);
                add(row.titleLabel);
                add(row.axisPanel);
                add(row.valuePanel);
                add(row.detailPanel);

                rows.add(row);

                if (flagged) {
                    return;
                }
            }

            // Created after the rows; relayout dereferences it, so it must exist before relayout
            // runs.
            footer = new RangeScrollBar(1, this);

            add(summaryPane);
            add(footer);
            this.addComponentListener(this);

            // handleMessenger has no body, so messages received here have no effect.
            Messenger.singleton().addListener(this);

            // The first layout uses the current size, which may be zero before the panel is shown;
            // componentResized runs it again.
            relayout();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * An out-of-range row number throws inside the try, is reported, and leaves the panel
     * unchanged; the other per-row setters behave the same way.
     */
    public void setRowTitle(int rowNum, String val) {
        try {
            rows.get(rowNum).titleLabel.setText(val);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Only stores the component; relayout sizes it inside the header band when the header is
     * visible.
     */
    public void setRowComponent(int rowNum, JComponent component) {
        try {
            rows.get(rowNum).headerComponent = component;
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Applies to every row, hidden ones included. Nothing is repainted here, so call repaintAll to
     * show the change.
     */
    public void setStyle(boolean val, Color c, int alpha) {
        boolean flagged = ExceptionMonitor.isFlagged();
        try {
            for (EnsembleRow e : rows) {
                e.plotPanel.showBorder = val;
                e.plotPanel.borderColor = c;
                e.plotPanel.borderStyle = alpha;
                if (flagged) {
                    return;
                }
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * The width value is written to each range marker's lowerBound, and the color to its grid
     * color, on every row.
     */
    public void setRangeColor(Color c, double width) {
        boolean clear = !ExceptionMonitor.isFlagged();
        try {
            for (EnsembleRow e : rows) {
                e.rangeMarker.lowerBound = width;
                e.rangeMarker.gridColor = c;
                if (!clear) {
                    return;
                }
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void handleMessenger(Messenger.Message message, Object data1, Object data2) {

    }

    /**
     * Does nothing until a data source is set. Otherwise it applies the source's settings to every
     * row's primary marker, then invalidates and repaints every chart.
     */
    protected void refreshData() {
        boolean flagged = ExceptionMonitor.isFlagged();
        try {
            if (dataSource == null) {
                return;
            }

            for (EnsembleRow e : rows) {
                dataSource.applySettings(e.primaryMarker);
                if (flagged) {
                    return;
                }
            }

            refreshPanels();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    protected EnsembleOptionsWidget dataSource = null;

    /**
     * With a null argument, dataSource becomes null and the call on obj throws, which is reported.
     * Registering the same source twice makes each change refresh twice.
     */
    public void setDataSource(EnsembleOptionsWidget obj) {
        try {
            dataSource = obj;
            obj.getChangeListener().addListener(this);
            refreshData();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Clears every chart's handlers, including select tools attached by applyDisplayRanges, so
     * rectangle selection stops until they are attached again.
     */
    public void resetAllPanels() {
        boolean clear = !ExceptionMonitor.isFlagged();
        try {
            for (EnsembleRow e : rows) {
                e.plotPanel.clearEventHandlers();
                if (!clear) {
                    return;
                }
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void resetPanel(int row) {
        try {
            rows.get(row).plotPanel.clearEventHandlers();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Attaches each row's own select tool to its chart; from then on finished selections reach
     * applySelection.
     */
    public void applyDisplayRanges() {
        boolean clear = !ExceptionMonitor.isFlagged();
        try {
            for (EnsembleRow e : rows) {
                e.plotPanel.addEventHandler(e.dataListener);
                if (!clear) {
                    return;
                }
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void setRowHandler(int rowNum, BaseEventHandler handler) {
        try {
            rows.get(rowNum).plotPanel.addEventHandler(handler);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Decides whether the range grid is added before or after the markers in updateMarkers.
     */
    public boolean rangeLocked = false;

    /**
     * relayout clamps the count and rearranges the columns, then updateRanges recomputes the
     * ranges over the new set of visible rows.
     */
    public void setVisibleCount(int c) {
        try {
            visibleCount = Math.max(c, 1);
            visibleCount = Math.min(c, rows.size());
            relayout();
            updateRanges();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Rebuilds each visible row's series: the chart's data is cleared, then the range grid is
     * added with z-order -1 and each marker with -9999. Series added through setRowData before
     * this call are cleared with the rest.
     */
    public void updateMarkers() {
        boolean flagged = ExceptionMonitor.isFlagged();
        try {
            for (int x = 0; x < visibleCount; x++) {
                rows.get(x).plotPanel.clearData();
                if (flagged) {
                    return;
                }

                // Unlocked adds the grid first; locked adds it last, after the markers.
                if (!rangeLocked) {
                    rows.get(x).plotPanel.addSeries(rows.get(x).rangeMarker, -1);
                }
                // A marker is added only when its flag is on and it has an ensemble, so rows
                // without data get only the grid.
                if (showPrimaryMarks && rows.get(x).primaryMarker.getEnsemble() != null) {
                    rows.get(x).plotPanel.addSeries(rows.get(x).primaryMarker, -9999);
                }

                if (showSecondaryMarks && rows.get(x).secondaryMarker.getEnsemble() != null) {
                    rows.get(x).plotPanel.addSeries(rows.get(x).secondaryMarker, -9999);
                }

                if (rangeLocked) {
                    rows.get(x).plotPanel.addSeries(rows.get(x).rangeMarker, -1);
                }
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * The first pass resets each visible chart's view, keeps its horizontal range in the row's
     * localRange and merges its vertical range into the shared range. The second pass pads the
     * ranges, applies them to each transform and repaints. For example, rows with vertical spans
     * 0..100 and 50..300 both receive 0..300 plus padding, while each keeps its own horizontal
     * span.
     */
    public void updateRanges() {
        boolean clear = !ExceptionMonitor.isFlagged();
        try {
            range.clearRange();
            boolean stopped = false;
            for (int x = 0; x < visibleCount; x++) {
                rows.get(x).localRange.clearRange();
                // Each view is reset before its ranges are read.
                rows.get(x).plotPanel.resetView();
                rows.get(x).localRange.expandRange(rows.get(x).plotPanel.getXRange());
                range.expandRange(rows.get(x).plotPanel.getYRange());

                if (!clear) {
                    stopped = true;
                    break;
                }
            }

            // stopped is set only when the monitor was flagged, and then the validity check is
            // skipped.
            if (!stopped) {
                // When the merged range is not valid, no transform is changed; rows are only
                // repainted and onRangeSettled still runs.
                if (range.rangeValid()) {
                    range.addPercentBuffer(1.0d);
                } else {
                    for (int x = 0; x < visibleCount; x++) {
                        rows.get(x).plotPanel.repaint();
                        if (!clear) {
                            return;
                        }
                    }

                    onRangeSettled(true);
                    return;
                }
            }

            for (int x = 0; x < visibleCount; x++) {

                // Horizontal ranges get 2 percent padding, while the shared vertical range got 1
                // percent.
                rows.get(x).localRange.addPercentBuffer(2.0d);

                rows.get(x).scale.setMode(ViewTransform.BasemapLayer.Inverted);
                rows.get(x).scale.setXRange(rows.get(x).localRange.rangeMin(), rows.get(x).localRange.rangeMax());

                // Every visible row takes the same vertical range, which keeps the rows
                // comparable.
                rows.get(x).scale.setYRange(range.rangeMin(), range.rangeMax());

                // Each transform is refreshed after its ranges are set and before the chart
                // repaints.
                rows.get(x).scale.refresh();
                rows.get(x).plotPanel.repaint();

                if (!clear) {
                    return;
                }
            }

            onRangeSettled(true);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Hook for subclasses; empty here. updateRanges calls it with true once the ranges are
     * applied, even when they were invalid.
     */
    protected void onRangeSettled(boolean scaleChanged) {


    }

    /**
     * Both texts go to the primary marker, and the info panel title shows them joined by the
     * separator.
     */
    public void setRowValue(int rowNum, String arg1, String arg2) {
        try {
            rows.get(rowNum).primaryMarker.setLabels(arg1, arg2);
            rows.get(rowNum).infoPanel.setTitle(arg1 + separator + arg2);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Keeps the row's sort mode and its primary marker's mode the same.
     */
    public void setRowType(int rowNum, EnsembleSortMode type) {
        try {
            rows.get(rowNum).ensembleType = type;
            rows.get(rowNum).primaryMarker.setSortMode(type);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Sets the vertical limits on every row's transform, then updateRanges reapplies the ranges so
     * the limits take effect.
     */
    public void setScaleBounds(boolean val, double arg1, double arg2) {
        boolean flagged = ExceptionMonitor.isFlagged();
        try {
            for (EnsembleRow e : rows) {
                e.scale.setYLimits(val, arg1, arg2);
                if (flagged) {
                    return;
                }
            }

            updateRanges();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Only hands the ensemble to the row; call updateMarkers and updateRanges afterwards so the
     * charts show it.
     */
    public void setRowEnsemble(int row, Ensemble chunk) {
        try {
            rows.get(row).setEnsemble(chunk);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Returns null when the index is out of range.
     */
    public Ensemble getEnsemble(int row) {
        try {
            return rows.get(row).getEnsemble();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
        return null;
    }

    /**
     * Null data is ignored; the series is added alongside whatever the chart already holds.
     */
    public void setRowData(int rowNum, Paintable data, int zOrder) {
        try {
            if (data == null) {
                return;
            }

            rows.get(rowNum).plotPanel.addSeries(data, zOrder);
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }


    /**
     * A line-only selection restores the full ranges through updateRanges. Otherwise every visible
     * row's vertical range becomes the selected span, ordered so drag direction does not matter: a
     * drag from 40 down to 10 gives 10..40.
     */
    protected void applySelection(RectangleSelectTool listener) {
        boolean flagged = ExceptionMonitor.isFlagged();
        try {
            RectangleSelectTool TA = (RectangleSelectTool) listener;

            if (TA.lineOnly) {
                updateRanges();
                return;
            }

            double dataMin = Math.min(TA.worldStartY, TA.worldEndY);
            double dataMax = Math.max(TA.worldStartY, TA.worldEndY);
            double dataLeft = Math.min(TA.worldStartX, TA.worldEndX);
            double dataRight = Math.max(TA.worldStartX, TA.worldEndX);

            for (int x = 0; x < visibleCount; x++) {
                rows.get(x).scale.setYRange(dataMin, dataMax);
                rows.get(x).scale.refresh();
                rows.get(x).plotPanel.repaint();
                if (flagged) {
                    return;
                }
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * A change from the data source reloads the data. A select tool that is still active is
     * mid-drag and ignored, so a selection applies once, when it is finished. Other sources are
     * ignored.
     */
    @Override
    public void handleGenericObjectListener(Object src, Object data1) {
        try {
            if (src == dataSource) {
                refreshData();
                return;
            }
            if (src instanceof RectangleSelectTool) {
                RectangleSelectTool TA = (RectangleSelectTool)src;
                if (TA.active) {
                    return;
                }
                applySelection((RectangleSelectTool) src);
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }


    @Override
    public void onRangeChanged(RangeScrollBar sender, int rangeIndex, double width, double offset) {

    }

    /**
     * Runs after any row's chart repaints. The first row's chart also updates the summary pane's
     * range, and rows.get(0) exists because the constructor always builds at least one row.
     */
    @Override
    public void onRepaint(ChartPanel2 ctrl, boolean scaleChanged) {
        boolean flagged = ExceptionMonitor.isFlagged();
        try {
            if (rows.get(0).plotPanel == ctrl) {
                double min = rows.get(0).scale.getYMin();
                double max = rows.get(0).scale.getYMax();
                summaryPane.setRange(min, max);

                summaryPane.repaint();
                summaryPane.invalidate();
            }

            // Only visible rows are matched, so a hidden chart's repaint reaches neither its side
            // panels nor the listeners.
            for (int x = 0; x < visibleCount && !flagged; x++) {
                if (rows.get(x).plotPanel != ctrl) {
                    continue;
                }

                rows.get(x).valuePanel.repaint();
                rows.get(x).valuePanel.invalidate();

                rows.get(x).detailPanel.repaint();
                rows.get(x).detailPanel.invalidate();

                double min = rows.get(x).scale.getXMin();
                double max = rows.get(x).scale.getXMax();
                // The info panel shows the chart's current horizontal extent.
                rows.get(x).infoPanel.setRange(min, max);

                // Each live listener is told the row index and whether the scale changed.
                for (WeakReference<PanelListener> R : listeners) {
                    if (R.get() != null) {
                        R.get().onRowChanged(this, x, scaleChanged);
                    }
                }
            }

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Invalidates and repaints every chart, hidden ones included; repaintAll below only repaints.
     */
    public void refreshPanels() {
        boolean flagged = ExceptionMonitor.isFlagged();
        try {
            for (EnsembleRow e : rows) {
                e.plotPanel.invalidatePlot();
                e.plotPanel.repaint();
                if (flagged) {
                    return;
                }
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void repaintAll() {
        boolean clear = !ExceptionMonitor.isFlagged();
        try {
            for (EnsembleRow e : rows) {
                e.plotPanel.repaint();
                if (!clear) {
                    return;
                }
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }


    /**
     * Set once when the class is initialized; setRowValue places it between the two row values.
     */
    private static final String separator;

    // Decodes the text placed between the two row values.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 60;
                    break;
                case 3:
                    mask = 72;
                    break;
                case 4:
                    mask = 91;
                    break;
                case 5:
                    mask = 22;
                    break;
                default:
                    mask = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (4 ^ mask));
        }
        separator = new String(chars).intern();
    }

    /**
     * Places every child by absolute bounds. The vertical band above the plots is the sum of the
     * enabled parts: header (headerHeight), title 20, info 30, detail 80, and value strip height
     * times rowScale. The main plots fill the space from that sum down to a 15 pixel axis bar at
     * the bottom, and are never less than 10 pixels high. Horizontally, a 54 pixel summary pane
     * comes first, then the rows 5 pixels apart, then the 15 pixel footer.
     */
    public void relayout() {
        boolean clear = !ExceptionMonitor.isFlagged();
        try {
            int w = getSize().width;
            int h = getSize().height;

            visibleCount = Math.max(1, visibleCount);
            visibleCount = Math.min(visibleCount, rows.size());

            int index = visibleCount;
            boolean stopped = false;
            // Rows past visibleCount are hidden, but keep their bounds.
            while (index < rows.size()) {
                rows.get(index).hideAll();
                index++;
                if (!clear) {
                    stopped = true;
                    break;
                }
            }
            if (!stopped) {
                index = 0;
            }

            int infoRowHeight = 30;
            // Visible rows are shown, with each part following its flag.
            while (index < visibleCount) {
                rows.get(index).applyVisibility(true, rowScale, showBottomPane, showLowerPlot, showInfoRow, showTitle);
                index++;
                if (!clear) {
                    infoRowHeight = index;
                    break;
                }
            }


            int titleHeight = 20;
            int axisHeight = 15;
            int summaryWidth = 54;
            int lowerPlotHeight = 80;

            // The strip height is read from the first row, which always exists.
            int stripHeight = rows.get(0).valuePanel.rowHeight;
            int bottomPaneHeight = stripHeight * rowScale;
            int spacing = 5;

            int fieldTop = 0;
            int plotTop;
            int axisTop;
            int plotHeight;
            int rowWidth;

            // fieldTop is built in the same order as the per-row stack below, so the bottom of
            // each stack meets plotTop.
            if (headerVisible) {
                fieldTop += headerHeight;
            }

            if (showTitle) {
                fieldTop += titleHeight;
            }

            if (showInfoRow) {
                fieldTop += infoRowHeight;
            }

            if (showLowerPlot) {
                fieldTop += lowerPlotHeight;
            }

            if (showBottomPane) {
                fieldTop += bottomPaneHeight;
            }

            // Example: with height 500, header hidden, title, info and detail shown, and a value
            // strip 20 high at rowScale 2, fieldTop is 20+30+80+40 = 170, plotHeight is 500-170-15
            // = 315 and axisTop is 485.
            plotTop = fieldTop;
            axisTop = h - axisHeight;
            plotHeight = h - fieldTop - axisHeight;
            plotHeight = Math.max(plotHeight, 10);

            // The summary pane, the footer and spacing 5 before, between and after the rows are
            // subtracted, then the remainder is split evenly. Example: width 600 with 3 rows gives
            // 600-54-15-20 = 511 and a row width of 170, so the rows start at 59, 234 and 409 and
            // the footer at 584.
            int plotW = w - summaryWidth - axisHeight - (spacing * (2 + (visibleCount - 1)));
            rowWidth = plotW / visibleCount;
            rowWidth = Math.max(rowWidth, 10);
            int plotLeft = 0;

            summaryPane.setBounds(plotLeft, plotTop, summaryWidth, plotHeight);
            plotLeft = plotLeft + summaryWidth + spacing;

            for (int x = 0; x < visibleCount; x++) {
                rows.get(x).left = plotLeft;
                rows.get(x).width = rowWidth;
                rows.get(x).right = plotLeft + rowWidth;

                if (!clear) {
                    footer.setVisible(true);
                    return;
                }

                // Each row's stack restarts at the top. A null header component is skipped, but
                // its band is still reserved, so the other parts line up across rows.
                int top = 0;
                if (headerVisible) {
                    if (rows.get(x).headerComponent != null) {
                        rows.get(x).headerComponent.setBounds(plotLeft, top, rowWidth, headerHeight);
                    }

                    top += headerHeight;
                }

                if (showTitle) {
                    rows.get(x).titleLabel.setBounds(plotLeft, top, rowWidth, titleHeight);
                    top += titleHeight;
                }

                if (showInfoRow) {
                    rows.get(x).infoPanel.setBounds(plotLeft, top, rowWidth, infoRowHeight);
                    top += infoRowHeight;
                }

                if (showLowerPlot) {
                    rows.get(x).detailPanel.setBounds(plotLeft, top, rowWidth, lowerPlotHeight);
                    top += lowerPlotHeight;
                }

                if (showBottomPane) {
                    rows.get(x).valuePanel.setBounds(plotLeft, top, rowWidth, bottomPaneHeight);
                    top += bottomPaneHeight;
                }

                // The main plot and the axis use the shared plotTop and axisTop, so all rows align
                // regardless of their stacks.
                rows.get(x).plotPanel.setBounds(plotLeft, plotTop, rowWidth, plotHeight);

                rows.get(x).axisPanel.setBounds(plotLeft, axisTop, rowWidth, axisHeight);
                rows.get(x).axisPanel.setVisible(true);

                // The next column starts one spacing after this row's right edge.
                plotLeft = rows.get(x).right + spacing;
            }

            // The footer stands as a vertical bar after the last row, matching the plots' height.
            footer.setBounds(plotLeft, plotTop, axisHeight, plotHeight);
            footer.setVisible(true);

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    /**
     * Only resizes relayout the panel; moves, shows and hides are ignored.
     */
    @Override
    public void componentResized(ComponentEvent componentEvent) {
        try {
            relayout();
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    @Override
    public void componentMoved(ComponentEvent componentEvent) {

    }

    @Override
    public void componentShown(ComponentEvent componentEvent) {

    }

    @Override
    public void componentHidden(ComponentEvent componentEvent) {

    }

    /**
     * Called from onRepaint with the index of the visible row whose chart repainted.
     */
    public static interface PanelListener {
        public void onRowChanged(EnsemblePanel grid, int row, boolean scaleChanged);
    }

    /**
     * The components and per-row state of one column. The panel constructor fills plotPanel,
     * axisPanel and scale; a row made any other way has them null, and hideAll or relayout would
     * fail on it.
     */
    public static class EnsembleRow {
        public ChartPanel2 plotPanel;
        public InteractivePlotPanel infoPanel = new InteractivePlotPanel();
        public RangeScrollBar axisPanel;
        public ViewTransform scale;
        public TraceValuePanel valuePanel = new TraceValuePanel();
        public TraceDetailPanel detailPanel = new TraceDetailPanel();
        /**
         * labels is filled by the static initializer before any row exists, so it can be used in
         * field initializers.
         */
        public JLabel titleLabel = new JLabel(labels[0], SwingConstants.CENTER);
        public JComponent headerComponent = null;
        public RectangleSelectTool dataListener = new RectangleSelectTool();
        public EnsembleSortMode ensembleType = EnsembleSortMode.TraceHeader;
        public String titleText = labels[2];
        public String subtitleText = labels[1];
        /**
         * Pixel columns written by relayout; right is always left plus width.
         */
        public int left = 0;
        public int right = 0;
        public int width = 0;
        public PrimaryMarker primaryMarker = new PrimaryMarker();
        public TracePaintable secondaryMarker = new TracePaintable();
        public GridPaintable rangeMarker = new GridPaintable();
        /**
         * This row's padded horizontal range, rebuilt by updateRanges.
         */
        public Range_Double localRange = new Range_Double();
        protected Ensemble ensemble;

        public EnsembleRow() {
            if (ExceptionMonitor.isFlagged()) {
                int count = ControlFlow.getCounter();
                count++;
                ControlFlow.setCounter(count);
            }
        }

        /**
         * The detail panel, value panel and both markers all get the same ensemble, so every view
         * of the row draws the same data. updateMarkers checks the markers' ensembles, not this
         * field.
         */
        public void setEnsemble(Ensemble E) {
            try {
                ensemble = E;

                detailPanel.setEnsemble(E);
                valuePanel.setEnsemble(E);
                primaryMarker.setEnsemble(E);
                secondaryMarker.setEnsemble(E);
            } catch (Exception x) {
                ExceptionMonitor.add(x);
            }
        }

        public Ensemble getEnsemble() {
            return ensemble;
        }


        /**
         * The header component is not hidden here.
         */
        public void hideAll() {
            plotPanel.setVisible(false);
            titleLabel.setVisible(false);
            detailPanel.setVisible(false);
            valuePanel.setVisible(false);
            axisPanel.setVisible(false);
            infoPanel.setVisible(false);
        }

        /**
         * When plot is false every part is hidden; otherwise each secondary part shows only when
         * its own flag is set, and the value panel also needs rowScale of at least 1.
         */
        public void applyVisibility(boolean plot, int rowScale, boolean bottom, boolean lowPlot, boolean info, boolean title) {
            boolean flagged = ExceptionMonitor.isFlagged();
            plotPanel.setVisible(plot);
            titleLabel.setVisible(plot && title);
            detailPanel.setVisible(plot && lowPlot);
            valuePanel.setVisible(plot && bottom && rowScale >= 1);
            axisPanel.setVisible(plot);
            infoPanel.setVisible(plot && info);
            if (ControlFlow.getStage() != 0) {
                ExceptionMonitor.setFlagged(!flagged);
            }
        }

        /**
         * Three entries: index 0 is the title label's initial text, 1 the subtitle and 2 the title
         * text.
         */
        private static final String[] labels;

        // Decodes the packed label texts; each part is preceded by its length.
        static {
            // Every slot is prefilled, so a slot that is never decoded stays non-null.
            String[] decoded = new String[3];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char partLength = '\u0014';
            int offset = -1;
            while (packedLength > 0) {
                // Steps past the length character so that the substring starts at the part's text.
                offset++;
                char[] chars = packed.substring(offset, offset + partLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 122;
                            break;
                        case 1:
                            mask = 71;
                            break;
                        case 2:
                            mask = 19;
                            break;
                        case 3:
                            mask = 87;
                            break;
                        case 4:
                            mask = 36;
                            break;
                        case 5:
                            mask = 106;
                            break;
                        default:
                            mask = 63;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (87 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                // After each part, the character at the new offset gives the next part's length;
                // the loop ends once the offset reaches the packed length.
                if ((offset += partLength) < packedLength) {
                    partLength = packed.charAt(offset);
                    continue;
                }
                break;
            }
            labels = decoded;
        }
    }
}
