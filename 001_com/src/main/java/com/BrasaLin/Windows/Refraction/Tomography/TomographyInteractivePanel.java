/*
 * Provides an interactive Swing tab for picking refraction velocities. The left side holds a
 * basemap with controls, a processing-sequence editor and trace display options. The right side
 * holds a trace display and a model plot. A click on the basemap gathers traces near that point
 * into `primaryEnsemble`, runs the sequence on a copy, applies an offset-over-velocity time shift
 * and shows the result. It also selects or creates a `RefractionModel` in the shared
 * `TomographyModel`. Picks drawn on the trace display are painted into that model and saved. The
 * Eikonal and VNS buttons run solvers on the active picks and broadcast their results through
 * `Messenger`.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ValueWidget;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PointSetPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.InteractionState;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsRunner;
import com.BrasaLin.Windows.Shared.IconTabBar;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * One instance registers itself as listener on buttons, widgets, the sequence worker, the
 * interaction state and the plot's mouse and key handlers. The callbacks then tell sources apart
 * by comparing the sender's identity with these fields.
 */
public class TomographyInteractivePanel extends JSplitPane
        implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener,
            ApplicationTab

{
    /**
     * Holds the raw traces binned around the last pick location; it is refilled by `handlePick`
     * and emptied by the clear button and the R key.
     */
    protected Ensemble primaryEnsemble = new Ensemble();
    /**
     * Scratch copy of `primaryEnsemble` that the sequence works on, so the raw traces stay
     * unchanged between refreshes.
     */
    protected Ensemble workingEnsemble = new Ensemble();
    /**
     * Output of the sequence run; it is what the trace display shows and what
     * `applyShiftCorrection` modifies in place, and it is set to null when `primaryEnsemble` is
     * null.
     */
    protected Ensemble resultEnsemble = new Ensemble();

    /**
     * Entry 0 is a fixed label and entries 1 to 10 carry bin sizes 3, 5, … 21; `handlePick` passes
     * the selected index straight to the binning calls.
     */
    protected JComboBox<String> binSizeCombo = new JComboBox<>();

    protected EnsembleDisplay ensembleView;
    protected EnsembleOptionsWidget ensembleToolbar;
    protected SequenceEditorWidget sequenceWidget;
    protected EnsembleWorker_Sequence sequenceWorker;

    protected ValueWidget offsetWidget;
    protected ValueWidget clipWidget;
    protected ValueWidget scaleWidget;

    protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);

    /**
     * Collects the picks drawn on the trace display; `handleGenericObjectListener` reacts to its
     * hovering and completed flags.
     */
    protected InteractionState interactionState = new InteractionState();
    /**
     * Pick location used for the model, which the gather and 2D branches of `handlePick` snap to a
     * CMP or grid cell rather than the raw click position.
     */
    protected double pickX;
    protected double pickY;
    /**
     * Velocity interpolated from the receiver and shot tables at the pick location, passed to
     * `selectOrCreate` for new models.
     */
    protected double pickVelocity;

    /**
     * Selectable only in sparse mode with a valid gather manager; when selected, clicks snap to
     * the nearest CMP and its points are drawn on the basemap.
     */
    protected JCheckBox gatherCheckBox;

    protected ColorPickerPanel plotPanel = new ColorPickerPanel(false);

    protected JButton clearButton;

    /**
     * Loaded by `loadOverlayPaintables`; stays null if loading fails, and `refreshPlot` then just
     * leaves the layer out.
     */
    protected PointLayer basemapPaintable = null;
    protected PointLayer overlayPaintable = null;

    protected ClickHandler mouseHandler;
    protected KeyEventHandler keyHandler;

    /**
     * The static block below runs at class initialization, before any instance initializer, so
     * `strings` is already filled when this field is created.
     */
    protected JTextField velocityField = new JTextField(strings[2]);
    protected JButton eikonalButton;
    protected JButton vnsButton;

    protected LinearLayoutWidget controlsLayout;
    protected ScrollableTable basemapToggle;
    protected ScrollableTable sequenceToggle;

    protected ColorPickerPanel modelPlot = new ColorPickerPanel(false);

    protected SliderWidget offsetSlider;

    /**
     * Preview model reused for the pick in progress; `updateOverlays` repaints the interaction
     * state into it on every hover update.
     */
    protected RefractionModel pickOverlay = new RefractionModel();
    protected EikonalRunner eikonalSolver;
    protected VnsRunner vnsSolver;
    /**
     * Last selected model drawn on the model plot, kept so its layers and samples are recomputed
     * only when the selection changes or a redraw is forced.
     */
    protected RefractionModel currentPickOverlay = null;

    protected float[] sampleBufferA = new float[100];
    protected float[] sampleBufferB = new float[100];

    /**
     * Table of interface texts and table, column and header names, filled once by the static
     * block; code elsewhere refers to entries only by index.
     */
    private static final String[] strings;

    /**
     * Each entry's characters are XORed with a value built from the current key and a
     * position-dependent mask, and the result is interned into the table in order.
     */
    static
    {
        // Two encoded blocks; entries after the first of a block are preceded by their length.
        String[] decoded = new String[53];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first block starts with an entry length of 6 and key 16; the second block switches
        // to 18 and 124 further down.
        int entryLength = 6;
        int key = 16;
        boolean lastBlock = false;
        int pos = -1;
        while (dataLength > 0)
        {
            // On the first entry this moves `pos` from -1 to 0; afterwards it steps past the
            // length character that `pos` was left on.
            pos++;
            char[] chars = data.substring(pos, pos + entryLength).toCharArray();
            for (int n = 0; n < chars.length; n++)
            {
                int mask;
                // The mask is picked by `n % 7`, so the same seven-value pattern repeats every
                // seven characters within an entry.
                switch (n % 7)
                {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                // XORing twice with the same value restores a character, so the key and the mask
                // table must match the data exactly.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += entryLength;
            // If data remains, the character at `pos` is the length of the next entry and is read
            // as a number.
            if (pos < dataLength)
            {
                entryLength = data.charAt(pos);
                continue;
            }
            // After the first block, the loop loads the second block once with new starting length
            // and key; after the second block it stops.
            if (lastBlock)
                break;
            lastBlock = true;
            data = "";
            dataLength = data.length();
            entryLength = 18;
            key = 124;
            pos = -1;
        }
        strings = decoded;
    }

    /**
     * The texts shown for this tab by the application frame all come from the string table.
     */
    @Override
    public String getDisplayName() { return strings[15]; }

    @Override
    public String getDescription2() { return strings[31]; }

    @Override
    public String getTooltip() { return strings[7]; }

    @Override
    public boolean isClosable() { return true; }

    /**
     * Builds the left panel before the right one, loads basemap layers and draws the basemap; a
     * failure is reported to `ExceptionMonitor` and leaves the tab partly built.
     */
    public TomographyInteractivePanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try
        {
            this.pickOverlay.debug = false;
            RefractionContext.getInstance();
            // Must run before `createSplitPane`, because the trace display built there takes
            // `ensembleToolbar`, which is created inside `createLeftPanel`.
            setLeftComponent(createLeftPanel());
            setRightComponent(createSplitPane());
            // Layers are loaded before `refreshPlot` so they are included. `refreshPlot` also
            // relies on the mouse and key handlers made during `createLeftPanel`.
            loadOverlayPaintables();
            refreshPlot();
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Asks the shared picker to show the context's current selection; this does not touch this
     * panel's own widgets.
     */
    public void refreshView()
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            context.getPicker().show(context.getSelection());
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Builds the basemap tab: the gather option, velocity field, solver buttons, bin-size list,
     * basemap plot and clear button. It also creates the click and key handlers that `refreshPlot`
     * later attaches to the plot. It returns null on failure.
     */
    protected JComponent createControlPanel()
    {
        try
        {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            String[] ss = strings;
            this.gatherCheckBox = new JCheckBox(ss[47]);
            // Gather selection only exists in sparse mode; otherwise the box is shown but disabled
            // and gets no listener, so `handlePick` never takes the gather branch.
            if (RefractionContext.getInstance().isSparseMode())
            {
                LinearLayoutWidget gatherLayout = layout.createVertical(3, ss[51], 0);
                gatherLayout.addComponent(gatherCheckBox, 0);
                gatherLayout.createLabel(ss[43], 0, 0);
                SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                // Selected and enabled only when the gather manager reports valid data, so the box
                // starts checked whenever gathers exist.
                this.gatherCheckBox.setSelected(gatherManager.valid());
                this.gatherCheckBox.setEnabled(gatherManager.valid());
                this.gatherCheckBox.addActionListener(this);
            }
            else
            {
                this.gatherCheckBox.setSelected(false);
                this.gatherCheckBox.setEnabled(false);
            }

            this.eikonalButton = new JButton(ss[25]);
            this.eikonalButton.addActionListener(this);

            this.vnsButton = new JButton(ss[21]);
            this.vnsButton.addActionListener(this);

            this.velocityField.addActionListener(this);
            GridLayoutWidget gridLayout = layout.createGridLayoutWidget(0, ss[48], 0);
            gridLayout.addSimple(0, new JLabel(ss[28]), this.velocityField);
            gridLayout.addSimple(1, new JLabel(" "), this.eikonalButton);
            gridLayout.addSimple(2, new JLabel(" "), this.vnsButton);

            LinearLayoutWidget modeLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, ss[36], 0);
            this.binSizeCombo.addItem(ss[42]);
            if (RefractionContext.getInstance().isSparseMode())
            {
                // The loop gives odd sizes `2n+1` for n = 1..10, so 3, 5, … 21; the sparse format
                // receives the size twice, the other format once.
                for (int n = 1; n < 11; n++)
                {
                    int value = 2 * n + 1;
                    String item = String.format(strings[30], value, value);
                    this.binSizeCombo.addItem(item);
                }
            }
            else
            {
                for (int n = 1; n < 11; n++)
                {
                    int value = 2 * n + 1;
                    String item = String.format(strings[37], value);
                    this.binSizeCombo.addItem(item);
                }
            }

            // Index 1 is the first sized entry, for example bin size 3.
            this.binSizeCombo.setSelectedIndex(1);
            modeLayout.addComponent(this.binSizeCombo, 10);

            layout.createLabel(ss[34], SwingConstants.LEFT, 0);
            layout.createLabel(ss[38], SwingConstants.LEFT, 0);

            this.plotPanel.setLabelAndSwatchVisible(false, false);
            this.plotPanel.setWidgetsVisible(true);

            layout.addComponent(plotPanel, 10);

            LinearLayoutWidget buttonLayout = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            this.clearButton = buttonLayout.createButton(strings[45], this, 0);
            buttonLayout.addStretch(10);

            // Created here but only attached to the basemap chart in `refreshPlot`; both forward
            // events to `handleGenericObjectListener`.
            this.mouseHandler = new ClickHandler(1);
            this.mouseHandler.addListener(this);

            this.keyHandler = new KeyEventHandler();
            this.keyHandler.addListener(this);

            return layout;
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
            return null;
        }
    }

    /**
     * Builds the left tab bar. The sequence editor's worker is wired to this panel so edits can
     * trigger auto-refresh. The display options also created here are later handed to the trace
     * display.
     */
    protected JComponent createLeftPanel()
    {
        try
        {
            String[] ss = strings;
            this.sequenceWidget = new SequenceEditorWidget(ss[6], EnsembleWorker_Sequence.SequenceType.Interactive);
            this.sequenceWorker = this.sequenceWidget.getSequence();
            this.sequenceWorker.addListener(this);

            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            this.ensembleToolbar = new EnsembleOptionsWidget(null);
            this.ensembleToolbar.setCheckStates(false, true);
            this.ensembleToolbar.setLabelSelected(true);
            this.ensembleToolbar.selectCustomRadio();
            layout.addComponent(this.ensembleToolbar, 0);

            layout.addStretch(10);

            // Shrinks fonts only in the display options layout, not in the other two tabs.
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

            IconTabBar tabs = new IconTabBar();
            tabs.addTab(IconType.Basemap, createControlPanel(), ss[19]);
            tabs.addTab(IconType.Sequence, this.sequenceWidget, ss[12]);
            tabs.addTab(IconType.Wiggle, layout, ss[35]);

            return tabs;
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
            return null;
        }
    }

    /**
     * Builds the trace display with a sort on a trace header, the offset range widget and the
     * reduction-velocity slider, and wires the pick interaction to this panel.
     */
    protected JComponent createEnsembleDisplayPanel()
    {
        try
        {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget row = layout.createHorizontal(0, null, 0);
            String[] ss = strings;
            this.offsetWidget = new ValueWidget(ss[49], ss[9]);
            this.offsetWidget.getListener().addListener(this);
            row.addComponent(this.offsetWidget, 2);
            this.offsetSlider = new SliderWidget(this, ss[5], ss[11],
                    0, 3000.0, 1000.0, 22000.0);
            row.addComponent(this.offsetSlider, 3);

            this.ensembleView = new EnsembleDisplay(1);
            this.ensembleView.configure(SwingConstants.HORIZONTAL, 0);
            this.ensembleView.sortIndex = 0;
            this.ensembleView.setSortMode(EnsembleSortMode.TraceHeader);
            this.ensembleView.setSortHeader(ss[26], ss[0]);
            this.ensembleView.setOptions(this.ensembleToolbar);

            layout.addComponent(this.statusLabel, 0);
            layout.addComponent(this.ensembleView, 10);
            this.ensembleView.redraw();
            // The interaction state receives the user's drawing on the trace display; listening to
            // it is what lets hover and completed picks reach the model.
            this.ensembleView.setInteraction(0, this.interactionState);
            this.interactionState.addListener(this);

            return layout;
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
            return null;
        }
    }

    /**
     * Builds the model plot panel whose scale and clip widgets adjust the plot's pixel mapper in
     * `handleGenericObjectListener`.
     */
    protected JComponent createScalingPanel()
    {
        try
        {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget row = layout.createHorizontal(0, null, 0);
            String[] ss = strings;
            this.scaleWidget = new ValueWidget(ss[14], ss[29]);
            this.scaleWidget.getListener().addListener(this);
            row.addComponent(this.scaleWidget, 2);

            this.clipWidget = new ValueWidget(ss[40], ss[9]);
            this.clipWidget.getListener().addListener(this);
            row.addComponent(this.clipWidget, 2);

            this.modelPlot.setWidgetsVisible(false);

            layout.addComponent(this.modelPlot, 10);

            return layout;
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
            return null;
        }
    }

    protected JComponent createSplitPane()
    {
        try
        {
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            split.setLeftComponent(createEnsembleDisplayPanel());
            split.setRightComponent(createScalingPanel());

            return split;
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
            return null;
        }
    }

    /**
     * Only reacts to the slider. It copies its check state and value into the interaction state
     * and the selected model, so picks and the drawn model use the same reduction velocity. It
     * then reruns the display without recomputing overlays.
     */
    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            if (sender == this.offsetSlider)
            {
                this.interactionState.extrapolate = this.offsetSlider.isCheckSelected();
                this.interactionState.timeScale = this.offsetSlider.getDoubleValue();

                TomographyModel model = RefractionContext.getInstance().getTomographyModel();
                if (model.getSelected() != null)
                {
                    model.getSelected().normalized = this.offsetSlider.isCheckSelected();
                    model.getSelected().scale = this.offsetSlider.getDoubleValue();
                }

                refreshDisplay(false);
            }
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Both layers are loaded with the same second argument; an exception leaves whichever was not
     * yet assigned as null.
     */
    protected void loadOverlayPaintables()
    {
        try
        {
            String[] ss = strings;
            this.basemapPaintable = RefractionUtil.loadPointLayer(ss[10], ss[18]);
            this.overlayPaintable = RefractionUtil.loadPointLayer(ss[27], ss[18]);
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Rebuilds the basemap from scratch. It adds optional point layers, gather points when gather
     * mode is on and the model picks, then fits the view and reattaches the click and key
     * handlers.
     */
    protected void refreshPlot()
    {
        try
        {
            ChartPanel2 chart = this.plotPanel.getPlot();
            chart.clearData();
            chart.clearEventHandlers();

            if (this.basemapPaintable != null)
            {
                chart.addSeries(this.basemapPaintable, -9999);
            }

            if (this.overlayPaintable != null)
            {
                chart.addSeries(this.overlayPaintable, -9999);
            }

            // The null check covers the case where the control panel failed to build before the
            // box existed.
            if (this.gatherCheckBox != null && this.gatherCheckBox.isSelected())
            {
                SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                if (gatherManager.size() > 0)
                {
                    PointSetPaintable points = new PointSetPaintable(gatherManager);
                    chart.addSeries(points, -9999);
                }
            }

            TomographyModel model = RefractionContext.getInstance().getTomographyModel();
            // The tomography model is always added, so existing picks are shown even when no point
            // layers loaded.
            chart.addSeries(model, -9999);

            chart.getPixelMapper().setLayer(ViewTransform.BasemapLayer.Basemap);
            chart.fitToData();

            // The click and key handlers are attached last, after this second clear, so picking
            // and the R key work on the rebuilt plot.
            chart.clearEventHandlers();
            chart.autoScaleX();
            chart.addEventHandler(this.mouseHandler);
            chart.addEventHandler(this.keyHandler);
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Needs at least one active pick. It refreshes the model, runs the Eikonal solver and, only on
     * success, opens the model view and broadcasts the solver result.
     */
    public void runEikonalSolver()
    {
        try
        {
            TomographyModel model = RefractionContext.getInstance().getTomographyModel();

            int count = model.countActive();
            // With no active picks an error dialog is shown and the solver is not created or run.
            if (count < 1)
            {
                JOptionPane.showMessageDialog(null, strings[24], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            model.refresh();
            // The runner is created on first use and reused on later clicks.
            if (this.eikonalSolver == null)
                this.eikonalSolver = new EikonalRunner(EikonalRunner.SolverKind.Eikonal3D,
                        EikonalRunner.PickSource.InteractivePicks);
            eikonalSolver.run();
            // A failed run returns silently, without opening the result view or broadcasting.
            if (!eikonalSolver.succeeded)
                return;

            IComponentManager icm = SharedApplicationData.singleton().getComponentManager();
            icm.showComponent(
                    ModelData.class.getName(),
                    strings[8],
                    strings[32],
                    true);
            // Other components listening for this message receive the new model; the broadcast
            // happens after the view is shown.
            Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, this.eikonalSolver.getResult());
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Same steps as `runEikonalSolver`, but it uses the VNS runner, opens the VNS panel and
     * broadcasts the VNS message.
     */
    public void runVnsSolver()
    {
        try
        {
            TomographyModel model = RefractionContext.getInstance().getTomographyModel();

            int count = model.countActive();
            if (count < 1)
            {
                JOptionPane.showMessageDialog(null, strings[1], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            model.refresh();
            if (this.vnsSolver == null)
                this.vnsSolver = new VnsRunner(VnsRunner.VnsMode.InteractivePicks);
            this.vnsSolver.run();
            if (!this.vnsSolver.succeeded)
                return;

            IComponentManager icm = SharedApplicationData.singleton().getComponentManager();
            icm.showComponent(
                    TomographyPanel.class.getName(),
                    strings[17],
                    strings[22],
                    true);
            Messenger.broadcast(
                    Messenger.Message.TomoVNSModelChanged, this,
                    this.vnsSolver.getResult());
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * The velocity field returns early. The other sources are tested one after another, and at
     * most one matches a given event.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == this.velocityField)
            {
                // Entering a velocity reruns the sequence and recomputes the overlay, because
                // `updateEnsembleView` reads this field.
                refreshDisplay(true);
                return;
            }

            if (event.getSource() == this.vnsButton)
                runVnsSolver();

            if (event.getSource() == this.eikonalButton)
                runEikonalSolver();

            // Clearing resets all picks, empties the raw traces and redraws both the trace display
            // and the basemap.
            if (event.getSource() == this.clearButton)
            {
                TomographyModel model = RefractionContext.getInstance().getTomographyModel();
                model.reset();
                this.primaryEnsemble.clearTraces(true);
                refreshDisplay(true);
                refreshPlot();
            }

            if (event.getSource() == this.gatherCheckBox)
            {
                refreshPlot();
            }
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Shows `resultEnsemble` with the display range taken from the velocity field. If a model is
     * selected, its layers and samples are recomputed and drawn over the traces.
     */
    public void updateEnsembleView()
    {
        try
        {
            double velocity = Tools_Widget.extractDouble(this.velocityField, 2000.0, 100.0, 22000.0);
            this.ensembleView.setRange(true, 0.0, velocity);
            this.ensembleView.setEnsemble(0, this.resultEnsemble);
            this.ensembleView.setScaling(0, true, 0.0, 0.0, true, 0.0, 0.0);
            this.ensembleView.updateScale();

            TomographyModel model = RefractionContext.getInstance().getTomographyModel();
            if (model.getSelected() != null)
            {
                // Layers are computed before samples, the same order `updateOverlays` uses.
                model.getSelected().computeLayers();
                model.getSelected().computeSamples();
                this.ensembleView.setOverlay(0, model.getSelected(), 1000);
            }

            this.ensembleView.updateView();
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Reruns the sequence on a fresh copy of the raw traces and applies the time shift. With
     * `updateOverlay` true the view is rebuilt and the model overlay recomputed. Otherwise only
     * the stored view is restored.
     */
    protected void refreshDisplay(boolean updateOverlay)
    {
        try
        {
            if (this.primaryEnsemble == null)
                this.resultEnsemble = null;
            else
            {
                // Copying first means each run starts from unprocessed traces; working on
                // `primaryEnsemble` directly would stack processing on every refresh.
                this.primaryEnsemble.copyToOtherEnsemble(this.workingEnsemble);
                this.resultEnsemble = this.sequenceWorker.work(this.workingEnsemble);
            }

            // The shift is applied after the sequence, so it acts on processed traces and is not
            // undone by the next run, which starts from a new copy.
            applyShiftCorrection();

            if (updateOverlay)
                updateEnsembleView();
            else
                this.ensembleView.restoreView();
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * When the slider is checked, each trace's first-sample time is moved earlier by its offset
     * divided by the slider velocity. Nothing changes if there is no result or the offset header
     * is missing.
     */
    protected void applyShiftCorrection()
    {
        try
        {
            if (this.resultEnsemble == null)
                return;

            String[] ss = strings;
            // Without this header entry the traces are left unshifted.
            if (!this.resultEnsemble.dictionary().containsEntry(ss[50], ss[41]))
                return;

            int OFFSET_X = this.resultEnsemble.dictionary().getEntryIndex(ss[50], ss[41]);
            this.resultEnsemble.dictionary().getEntryIndex(ss[52], ss[46]);
            this.resultEnsemble.dictionary().getEntryIndex(ss[10], ss[39]);
            this.resultEnsemble.dictionary().getEntryIndex(ss[10], ss[18]);
            this.resultEnsemble.dictionary().getEntryIndex(ss[23], ss[46]);
            this.resultEnsemble.dictionary().getEntryIndex(ss[27], ss[39]);
            this.resultEnsemble.dictionary().getEntryIndex(ss[27], ss[18]);

            if (this.offsetSlider.isCheckSelected())
            {
                double slideValue = this.offsetSlider.getDoubleValue();

                // Shift times are in milliseconds.
                for (int t = 0; t < resultEnsemble.traceCount(); t++)
                {
                    FloatArrayWrapper values = resultEnsemble.trace(t).data();
                    double offsetX = resultEnsemble.trace(t).header().getDouble(OFFSET_X);
                    // Offset over velocity in seconds, times 1000 for milliseconds: offset 1500 at
                    // velocity 3000 gives 500 ms, so the first sample coordinate moves by -500.
                    float shiftTime = (float)(1000.0 * offsetX / slideValue);
                    values.addShiftToFirstSampleCoord(0.0f - shiftTime);
                }
            }
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Redraws the model plot with a grid, the selected model and optionally the pick in progress.
     * `useInteraction` adds the preview; `force` recomputes the selected model even if the
     * selection is unchanged.
     */
    public void updateOverlays(boolean useInteraction, boolean force)
    {
        try
        {
            TomographyModel model = RefractionContext.getInstance().getTomographyModel();

            ChartPanel2 plot = this.modelPlot.getPlot();
            String[] ss = strings;
            this.modelPlot.setLabelText(ss[44]);
            this.modelPlot.setSwatchLabel(ss[33]);

            GridPaintable grid = new GridPaintable();
            grid.showHorizontal = true;
            grid.showVertical = true;

            plot.clearData();
            plot.addSeries(grid, 2000);

            // Recomputation is skipped while the same model stays selected, unless forced after a
            // pick is committed.
            if (force || this.currentPickOverlay != model.getSelected())
            {
                this.currentPickOverlay = model.getSelected();
                if (this.currentPickOverlay != null)
                {
                    this.currentPickOverlay.computeLayers();

                    // Only a valid model is colored red and sampled; an invalid one is still added
                    // to the plot below with its computed layers.
                    if (this.currentPickOverlay.isValid())
                    {
                        this.currentPickOverlay.lineColor = Color.RED;
                        this.currentPickOverlay.computeSamples();
                    }
                }
            }

            if (this.currentPickOverlay != null)
                plot.addSeries(this.currentPickOverlay, 2001);

            // The preview model is refilled from the interaction state each time and drawn only if
            // its layers form a valid model.
            if (useInteraction)
            {
                this.interactionState.paintTo(this.pickOverlay, true);
                this.pickOverlay.computeLayers();
                if (this.pickOverlay.isValid())
                    plot.addSeries(this.pickOverlay, 2000);
            }

            // The plot is switched to the inverted layer before fitting, unlike the basemap which
            // uses the basemap layer.
            plot.getPixelMapper().setLayer(ViewTransform.BasemapLayer.Inverted);
            plot.fitToData();
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Central dispatcher for all non-button listeners. Interaction updates are handled first
     * without returning, and every other source returns after its branch.
     */
    public void handleGenericObjectListener(Object sender, Object obj)
    {
        try
        {
            TomographyModel model = RefractionContext.getInstance().getTomographyModel();

            if (sender == this.interactionState)
            {
                this.statusLabel.setText(" ");
                // While hovering, the label shows the state's error in red or the point count in
                // blue, and the preview is redrawn.
                if (this.interactionState.hovering)
                {
                    if (!this.interactionState.isValid())
                    {
                        this.statusLabel.setForeground(Color.RED);
                        this.statusLabel.setText(this.interactionState.getStatus());
                    }
                    else
                    {
                        this.statusLabel.setForeground(Color.BLUE);
                        String message = String.format(strings[13], this.interactionState.getPointCount());
                        this.statusLabel.setText(message);
                    }

                    updateOverlays(true, false);
                }

                // A completed pick is copied into the selected model, the interaction is reset and
                // the model saved. With no selected model the pick is neither stored nor reset.
                if (this.interactionState.completed)
                {
                    if (model.getSelected() != null)
                    {
                        this.interactionState.paintTo(model.getSelected(), false);
                        this.interactionState.reset();
                        model.save();
                    }

                    // Forcing the overlay ensures the newly painted model is recomputed even
                    // though the selection did not change.
                    updateOverlays(false, true);
                    updateEnsembleView();
                }
            }

            // Scale and clip changes only touch the model plot's pixel mapper and refit it; the
            // traces are not reprocessed.
            if (sender == this.scaleWidget)
            {
                this.modelPlot.getPlot().getPixelMapper().setScaleValues(
                        this.scaleWidget.getMinValue(), this.scaleWidget.getMaxValue(), this.scaleWidget.isChecked());
                this.modelPlot.getPlot().fitToData();
                return;
            }

            if (sender == this.clipWidget)
            {
                this.modelPlot.getPlot().getPixelMapper().setClipRange(
                        this.clipWidget.getMinValue(), this.clipWidget.getMaxValue(), this.clipWidget.isChecked());
                this.modelPlot.getPlot().fitToData();
                return;
            }

            if (sender == this.offsetWidget)
            {
                this.ensembleView.setOffsets(this.offsetWidget.getMinValue(), this.offsetWidget.getMaxValue(), this.offsetWidget.isChecked());
                return;
            }

            // Sequence edits rerun processing only when the editor's auto-refresh option is on.
            if (sender == this.sequenceWorker)
            {
                if (this.sequenceWorker.options.autoRefresh)
                    refreshDisplay(false);
                return;
            }

            if (sender == this.keyHandler)
            {
                // The R key removes the pick nearest the key handler's pixel position, then
                // empties the traces and redraws everything as the clear button does, plus a
                // basemap repaint.
                if (this.keyHandler.keyCode == KeyEvent.VK_R)
                {
                    model.removeNearest(this.keyHandler.pixelX, this.keyHandler.pixelY);
                    this.primaryEnsemble.clearTraces(true);
                    refreshDisplay(true);
                    refreshPlot();

                    this.plotPanel.getPlot().repaint();
                }

                return;
            }

            // Any event from the click handler is treated as a new pick location.
            if (sender == this.mouseHandler)
                handlePick();
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Turns a basemap click into a pick location and fills `primaryEnsemble` with the traces for
     * it. The branch depends on gather mode, sparse mode or a 2D grid. The method then selects or
     * creates the model there, copies the slider settings into it and redraws.
     */
    public void handlePick()
    {
        try
        {
            this.pickX = this.mouseHandler.valueX;
            this.pickY = this.mouseHandler.valueY;

            // Gather mode snaps to the nearest CMP, which also loads its traces into
            // `primaryEnsemble`; the ensemble is then prepared and registered with the shared
            // context.
            if (this.gatherCheckBox.isSelected())
            {
                SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                gatherManager.selectNearestCMP(this.mouseHandler.valueX, this.mouseHandler.valueY, this.primaryEnsemble);
                this.pickX = gatherManager.currentX;
                this.pickY = gatherManager.currentY;
                RefractionContext.getInstance().prepareEnsemble(this.primaryEnsemble, true, true);
                RefractionContext.getInstance().registerEnsemble(this.primaryEnsemble);
            }
            else if (RefractionContext.getInstance().isSparseMode())
            {
                // Sparse mode converts the click into inline and crossline indices and bins traces
                // around them with the chosen bin index; the pick keeps the raw click position.
                Grid3D_Conversion grid3D = RefractionContext.getInstance().getGrid3D();
                grid3D.setWorldLocation(this.mouseHandler.valueX, this.mouseHandler.valueY);

                int binIndex = this.binSizeCombo.getSelectedIndex();
                this.primaryEnsemble.clearTraces(false);
                RefractionContext.getInstance().ensemble_Bin3D(
                        this.primaryEnsemble, grid3D.inlineIndex, grid3D.crosslineIndex, binIndex, true);
            }
            else
            {
                // On a 2D grid the click snaps to a cell, and the pick moves to that cell's
                // coordinates so models line up with the binned traces.
                GridGeometry geometry = RefractionContext.getInstance().getGridGeometry();
                int index = geometry.toIndex(this.mouseHandler.valueX, this.mouseHandler.valueY);
                int binIndex = this.binSizeCombo.getSelectedIndex();

                this.pickX = geometry.indexToX(index);
                this.pickY = geometry.indexToY(index);
                this.primaryEnsemble.clearTraces(false);
                RefractionContext.getInstance().ensemble_Bin2D(this.primaryEnsemble, index, binIndex, true);
            }

            TomographyModel model = RefractionContext.getInstance().getTomographyModel();
            double spacing = 50.0;
            if (RefractionContext.getInstance().units_feet())
                spacing = 50.0;

            // The velocity is taken at the snapped location, not the raw click.
            this.pickVelocity = interpolateVelocity(this.pickX, this.pickY);
            // `selectOrCreate` receives the interpolated velocity and a spacing of 50.
            model.selectOrCreate(this.pickX, this.pickY, this.pickVelocity, spacing);
            if (model.getSelected() != null)
            {
                model.getSelected().normalized = this.offsetSlider.isCheckSelected();
                model.getSelected().scale = this.offsetSlider.getDoubleValue();
            }

            refreshDisplay(true);
            ChartPanel2 plot = this.plotPanel.getPlot();
            plot.updateLayout();
            plot.repaint();
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
        }
    }

    /**
     * Weights each active receiver and shot row by `1/(1+d^4)`, where d is the distance to (x, y),
     * and returns the weighted mean of their velocity column. It returns 0 on an exception.
     */
    protected double interpolateVelocity(double x, double y)
    {
        try
        {
            double sum = 0.0;
            // Starting from a tiny positive value avoids division by zero: with no active rows the
            // result is 0/1e-50 = 0.
            double wtSum = 1e-50;

            // Pass 1 reads the receiver table and pass 2 the shot table, so both contribute to one
            // weighted sum.
            for (int pass = 1; pass <= 2; pass++)
            {
                Table_Abstract table = RefractionContext.getInstance().receiverTable();
                if (pass == 2)
                    table = RefractionContext.getInstance().shotTable();

                String[] ss = strings;
                int X = table.column_indexOfColumn(ss[3]);
                int Y = table.column_indexOfColumn(ss[20]);
                int VRMS = table.column_indexOfColumn(ss[16]);
                int INACTIVE = table.column_indexOfColumn(ss[4]);

                for (int row = 0; row < table.row_count(); row++)
                {
                    // Rows flagged inactive add no weight at all.
                    if (table.getBool(row, INACTIVE))
                        continue;

                    double dx = x - table.getDouble(row, X);
                    double dy = y - table.getDouble(row, Y);
                    double wtDist = dx * dx + dy * dy;
                    double velocity = table.getDouble(row, VRMS);

                    // `wtDist` is already the squared distance, so squaring it gives d^4: dx=3 and
                    // dy=4 give wtDist=25 and weight 1/626. Near points dominate sharply.
                    double weight = 1.0 / (1.0 + wtDist * wtDist);
                    sum = sum + weight * velocity;
                    wtSum += weight;
                }
            }

            // With all weights far from the point this is still a weighted mean, because `wtSum`
            // holds the same weights that scaled the velocities.
            return sum / wtSum;
        }
        catch (Exception unhandledException)
        {
            ExceptionMonitor.add(unhandledException);
            return 0.0;
        }
    } // end interpolateVelocity(double, double)
}
