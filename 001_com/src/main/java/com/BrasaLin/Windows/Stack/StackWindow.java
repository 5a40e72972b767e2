/*
 * Builds a closable application tab that lets the user pick a location on a basemap plot, gather
 * the seismic traces binned there, run them through an editable processing sequence and show the
 * stacked result. The left side of the split pane is a tab bar holding a sidebar (version
 * selector, stack parameters, binning mode, basemap plot and buttons), a sequence editor and
 * wiggle display options; the right side is a StackPanel. Button, field, pick and key events
 * arrive in actionPerformed and handleGenericObjectListener, which route them to refreshPlot,
 * applyParameters, binEnsemble and computeStack. The selected version id in currentId is the
 * shared key for both the StackManager layer and the StackPanel. Most method bodies catch every
 * exception and pass it to ExceptionMonitor instead of letting it reach the Swing event thread.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsNormalizeWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Stack.Settings;
import com.BrasaLin.Stack.StackLayer;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.PointSetPaintable;
import com.BrasaLin.Windows.Java2D.PlotLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Shared.ControlBinder;
import com.BrasaLin.Windows.Shared.IconTabBar;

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
import javax.swing.JTextField;

/**
 * Registers itself as the listener for its own buttons, fields, plot handlers, sequence, stack
 * manager and messenger, so every dispatch method below compares the event source by identity
 * against these fields.
 */
public class StackWindow extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, StackManager.Listener, ApplicationTab {
    protected IconTabBar tabs = new IconTabBar();
    protected SequenceEditorWidget sequenceBox;
    protected JButton basemapButton;
    protected EnsembleOptionsWidget ensembleWidget;
    /**
     * The sequence owned by sequenceBox, taken in createMainPanel; its change notifications turn
     * the basemap button red until the next computeStack.
     */
    protected EnsembleWorker_Sequence sequenceWorker;
    protected JCheckBox showFirstCheck;
    protected JCheckBox showSecondCheck;
    /**
     * Settings tree read from parameterFile in the constructor and written back by saveSettings
     * after every parameter change.
     */
    protected ParameterTree parameters = new ParameterTree();
    protected String parameterFile;
    /**
     * Binds each parameter text field to a key in the settings tree; storeAll copies the fields
     * back into the tree before it is saved.
     */
    protected ControlBinder eventHub = new ControlBinder();
    protected GridLayoutWidget parameterGrid;
    protected JTextField minSpeedField;
    protected JTextField maxSpeedField;
    protected JTextField sampleCountField;
    protected JTextField minOffsetField;
    protected JTextField maxOffsetField;
    protected JTextField stepField;
    protected JTextField minDistanceField;
    protected JTextField maxDistanceField;
    protected JTextField binSizeField;
    protected JCheckBox interactiveCheck;
    /**
     * Right-hand stack display; it is created after the sidebar because it needs sourceWidget and
     * ensembleWidget to exist.
     */
    protected StackPanel view;
    /**
     * Basemap chart on which the user picks locations; its coordinate conversion is also used to
     * place the selection marker for sparse CMP picks.
     */
    protected ColorPickerPanel plotPanel;
    protected JButton runButton;
    protected JButton refreshButton;
    protected JComboBox<String> modeCombo;
    protected JCheckBox sparseCheck;
    protected JButton chooseButton;
    protected VersionSelectorWidget sourceWidget;
    protected PlotLayer firstOverlay;
    protected PlotLayer secondOverlay;
    /**
     * Gather filled by binning or sparse CMP selection; it is never processed in place, so the
     * same gather can be reprocessed after the sequence changes.
     */
    protected Ensemble traces;
    /**
     * Scratch copy of traces that the processing sequence consumes.
     */
    protected Ensemble workTraces;
    /**
     * Output of the processing sequence that is handed to the stack view.
     */
    protected Ensemble resultTraces;
    /**
     * Version id selected in sourceWidget, used to look up the StackLayer and to key the view.
     */
    protected String currentId;
    protected StackManager stackService;
    protected ClickHandler pickHandler;
    protected KeyEventHandler dragHandler;
    /**
     * True only when the latest refreshPlot drew sparse CMP points; it decides which pick path
     * onNearestCmpPicked takes.
     */
    protected boolean sparseActive;
    /**
     * Labels, parameter keys and log text used throughout the class are read from this table by
     * fixed index.
     */
    private static final String[] strings;

    static {
        // Every slot is filled up front so that no index in the table is null, even when fewer
        // than 64 pieces are produced.
        String[] decoded = new String[64];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        count = decodeBlock("", 5, 78, decoded, count);
        decodeBlock("", 27, 36, decoded, count);
        strings = decoded;
    }

    // Decodes a block of length-prefixed pieces into out, starting at count; returns the new count.
    private static int decodeBlock(String data, int pieceLength, int key, String[] out, int count) {
        int length = data.length();
        int pos = -1;
        while (length > 0) {
            // pos starts at -1 so this increment lands on 0 for the first piece; on later rounds
            // it steps past the length character that was just read.
            pos++;
            char[] chars = data.substring(pos, pos + pieceLength).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 115;
                        break;
                }
                // Each character is XORed with the block key combined with a mask that repeats
                // every seven positions.
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            }
            // Interning lets the stored strings compare by identity with equal literals.
            out[count++] = new String(chars).intern();
            pos += pieceLength;
            if (pos >= length) {
                // Stops once the position after a piece reaches the end of data, because no length
                // character can follow it.
                return count;
            }
            pieceLength = data.charAt(pos);
        }
        return count;
    }

    public EnsembleWorker_Sequence getSequenceWorker() {
        return this.sequenceWorker;
    }

    @Override
    public String getDisplayName() {
        return strings[61];
    }

    @Override
    public String getDescription2() {
        return strings[51];
    }

    @Override
    public String getTooltip() {
        return strings[50];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    /**
     * Construction order matters: createMainPanel must run before createViewPanel, because it
     * creates sourceWidget and ensembleWidget, which the view panel reads.
     */
    public StackWindow() {
        // Orientation 1 is JSplitPane.HORIZONTAL_SPLIT, so the controls and the stack view sit
        // side by side.
        super(1);
        this.minSpeedField = new JTextField(strings[26]);
        this.maxSpeedField = new JTextField(strings[59]);
        this.sampleCountField = new JTextField(strings[44]);
        this.minOffsetField = new JTextField("");
        this.maxOffsetField = new JTextField(strings[16]);
        this.stepField = new JTextField("");
        this.minDistanceField = new JTextField(strings[17]);
        this.maxDistanceField = new JTextField(strings[12]);
        this.binSizeField = new JTextField(strings[22]);
        this.interactiveCheck = new JCheckBox(strings[7]);
        this.plotPanel = new ColorPickerPanel(false);
        this.modeCombo = new JComboBox<>();
        this.sparseCheck = new JCheckBox(strings[37]);
        this.traces = new Ensemble();
        this.workTraces = new Ensemble();
        this.pickHandler = new ClickHandler(1);
        this.dragHandler = new KeyEventHandler();
        this.sparseActive = false;

        // One try block covers all setup, so a failure at any step skips everything after it,
        // including the messenger registration and the first plot refresh.
        try {
            RefractionContext context = RefractionContext.getInstance();
            this.stackService = RefractionContext.getInstance().getStackManager();
            // Registering before the panels are built means stack events can reach stackChanged
            // during the rest of construction.
            this.stackService.addListener(this);
            this.setLeftComponent(this.createMainPanel());
            this.setRightComponent(this.createViewPanel());
            this.parameterFile = context.getProjectDirectory() + strings[38];
            // The file is read only after the panels exist, because the bindings and
            // ensembleWidget.loadSettings below apply its values to those widgets.
            this.parameters.read(this.parameterFile);
            // Each binding pairs a settings key with its field and a default text; the parameter
            // subtree is handed to the hub only after all nine are registered.
            this.eventHub.addTextField(strings[4], this.minSpeedField, strings[63]);
            this.eventHub.addTextField(strings[48], this.maxSpeedField, strings[2]);
            this.eventHub.addTextField(strings[3], this.sampleCountField, strings[24]);
            this.eventHub.addTextField(strings[30], this.minOffsetField, "");
            this.eventHub.addTextField(strings[8], this.maxOffsetField, strings[32]);
            this.eventHub.addTextField(strings[20], this.stepField, "");
            this.eventHub.addTextField(strings[1], this.minDistanceField, strings[54]);
            this.eventHub.addTextField(strings[47], this.maxDistanceField, strings[0]);
            this.eventHub.addTextField(strings[52], this.binSizeField, strings[46]);
            this.eventHub.setParameters(this.parameters.ParameterTree_get(strings[25]));
            this.ensembleWidget.loadSettings(this.parameters);
            Messenger.singleton().addListener(this);
            // Draws the basemap once at startup; later redraws come from the refresh button, the
            // sparse check, version changes and file loads.
            this.refreshPlot();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Called at the end of applyParameters, so every parameter edit also rewrites the settings
     * file; the fields must be stored into the tree before it is saved.
     */
    public void saveSettings() {
        try {
            this.eventHub.storeAll();
            this.ensembleWidget.reset();
            this.parameters.save(this.parameterFile);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public void stackChanged(String id, StackManager.Event event) {
    }

    /**
     * Returns null on failure, and the split pane then has no right component; later view calls
     * then fail and end up in ExceptionMonitor.
     */
    protected JComponent createViewPanel() {
        try {
            this.view = new StackPanel(this);
            // The view starts on the same version that createSidebarPanel stored in currentId.
            this.view.setStackKey(this.sourceWidget.getSelectedVersion());
            System.out.println(strings[45] + this.sourceWidget.getSelectedVersion());
            this.view.setEnsembleSelector(this.ensembleWidget);
            return this.view;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Lays out the nine parameter fields in a labelled grid; the bin size row comes before the two
     * distance rows, unlike the field order elsewhere.
     */
    protected JComponent createParameterPanel() {
        try {
            GridLayoutWidget grid = new GridLayoutWidget(0, strings[28]);
            int row = 0;
            grid.addSimple(row++, new JLabel(strings[39]), this.minSpeedField);
            grid.addSimple(row++, new JLabel(strings[11]), this.maxSpeedField);
            grid.addSimple(row++, new JLabel(strings[33]), this.sampleCountField);
            grid.addSimple(row++, new JLabel(strings[14]), this.minOffsetField);
            grid.addSimple(row++, new JLabel(strings[35]), this.maxOffsetField);
            grid.addSimple(row++, new JLabel(strings[43]), this.stepField);
            grid.addSimple(row++, new JLabel(strings[56]), this.binSizeField);
            grid.addSimple(row++, new JLabel(strings[23]), this.minDistanceField);
            grid.addSimple(row++, new JLabel(strings[19]), this.maxDistanceField);
            // A text field fires its action when Enter is pressed, so each edit is applied through
            // actionPerformed as soon as the user confirms it.
            this.interactiveCheck.addActionListener(this);
            this.minSpeedField.addActionListener(this);
            this.maxSpeedField.addActionListener(this);
            this.sampleCountField.addActionListener(this);
            this.minOffsetField.addActionListener(this);
            this.maxOffsetField.addActionListener(this);
            this.stepField.addActionListener(this);
            this.minDistanceField.addActionListener(this);
            this.maxDistanceField.addActionListener(this);
            this.binSizeField.addActionListener(this);
            return grid;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Must run before createViewPanel and before any handler that reads currentId, because this is
     * where sourceWidget is created and currentId first set.
     */
    protected JComponent createSidebarPanel() {
        try {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.sourceWidget = new VersionSelectorWidget(this);
            panel.addComponent(this.sourceWidget, 0);
            this.currentId = this.sourceWidget.getSelectedVersion();
            panel.addComponent(this.createParameterPanel(), 0);
            this.chooseButton = panel.createButton(strings[49], this, 0);
            panel.addComponent(this.sparseCheck, 0);
            this.sparseCheck.addActionListener(this);
            LinearLayoutWidget modeRow = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[57], 0);
            // The first mode has index 0; binEnsemble passes the selected index straight to the
            // binning call as the mode, so the order of these items defines the mode numbers 0 to
            // 3.
            this.modeCombo.addItem(strings[34]);
            if (RefractionContext.getInstance().is3D()) {
                for (int step = 1; step <= 3; ++step) {
                    // size takes the odd values 3, 5 and 7 for steps 1 to 3; in 3D the format
                    // receives the size twice (3 and 3 for step 1), in 2D only once.
                    int size = 2 * step + 1;
                    this.modeCombo.addItem(String.format(strings[5], size, size));
                }
            } else {
                for (int step = 1; step <= 3; ++step) {
                    int size = 2 * step + 1;
                    this.modeCombo.addItem(String.format(strings[15], size));
                }
            }

            this.modeCombo.setSelectedIndex(0);
            modeRow.addComponent(this.modeCombo, 10);
            panel.addComponent(new JLabel(strings[13]), 0);
            this.plotPanel.setAxesVisible(false, false);
            this.plotPanel.setLegendVisible(false);
            panel.addComponent(this.plotPanel, 10);
            // The handlers are attached to the chart in refreshPlot; here this window only
            // subscribes to their events.
            this.pickHandler.addListener(this);
            this.dragHandler.addListener(this);
            LinearLayoutWidget buttonRow = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            this.runButton = buttonRow.createButton(strings[40], this, 0);
            this.refreshButton = buttonRow.createButton(strings[10], this, 0);
            buttonRow.addStretch(10);
            // Shrinks the fonts of the whole sidebar by two points.
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
            return panel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Both visibility checks report to actionPerformed, which shows or hides the matching side of
     * the stack view; the first starts selected and the second unselected.
     */
    protected JComponent createWigglePanel() {
        try {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.showFirstCheck = new JCheckBox(strings[29]);
            this.showSecondCheck = new JCheckBox(strings[41]);
            this.showFirstCheck.setSelected(true);
            this.showSecondCheck.setSelected(false);
            this.showFirstCheck.addActionListener(this);
            this.showSecondCheck.addActionListener(this);
            panel.addComponent(this.showFirstCheck, 0);
            panel.addComponent(this.showSecondCheck, 0);
            panel.createGapLabel(20);
            // ensembleWidget is created here, so the constructor's loadSettings call and
            // createViewPanel depend on this panel being built first.
            this.ensembleWidget = new EnsembleOptionsWidget(strings[31]);
            panel.addComponent(this.ensembleWidget, 0);
            panel.addStretch(10);
            return panel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Builds the three tabs; the sidebar tab is built inside this call, so sourceWidget and
     * ensembleWidget exist once it returns.
     */
    protected JComponent createMainPanel() {
        try {
            RefractionContext context = RefractionContext.getInstance();
            // The sequence file sits in the project directory under a path made from two table
            // entries.
            String sequenceFile = context.getProjectDirectory() + strings[36] + strings[42];
            LinearLayoutWidget sequencePanel = LinearLayoutWidget.vert(3, null);
            this.basemapButton = sequencePanel.createButton(strings[58], this, 0);
            this.sequenceBox = new SequenceEditorWidget(strings[21], EnsembleWorker_Sequence.SequenceType.Interactive);
            this.sequenceBox.loadFile(sequenceFile);
            sequencePanel.addComponent(this.sequenceBox, 10);
            this.sequenceWorker = this.sequenceBox.getSequence();
            this.sequenceWorker.addListener(this);
            // A new or empty sequence gets a default chain of AGC followed by RMS normalization,
            // so a stack can be computed before the user edits it.
            if (this.sequenceWorker.size() < 1) {
                this.sequenceWorker.add(new AgcWorker());
                this.sequenceWorker.add(new RmsNormalizeWorker());
            }

            this.tabs.addTab(IconType.Basemap, this.createSidebarPanel(), strings[9]);
            this.tabs.addTab(IconType.Sequence, sequencePanel, strings[27]);
            this.tabs.addTab(IconType.Wiggle, this.createWigglePanel(), strings[53]);
            this.tabs.setPreferredSize(new Dimension(300, 500));
            // Enlarges the basemap button font by two points so the recompute button stands out
            // above the sequence editor.
            Tools_FontChanger.changeSizeOfFont(this.basemapButton, 2);
            return this.tabs;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Copies the field values into the view's stack Settings and then persists them;
     * actionPerformed and computeStack call it before each stack recalculation.
     */
    protected void applyParameters() {
        try {
            Settings params = this.view.getStackParams();
            params.interactive = this.interactiveCheck.isSelected();
            // Each value is clamped by extractDouble or extractInteger; the lower value of every
            // pair is read first because the upper call receives it plus 100 as its third
            // argument, e.g. a min speed of 1500 passes 1600.
            double minDistance = Tools_Widget.extractDouble(this.minDistanceField, 0.0, 0.0, 25000.0);
            double maxDistance = Tools_Widget.extractDouble(this.maxDistanceField, 0.0, minDistance + 100.0, 30000.0);
            params.setDistanceRange(minDistance, maxDistance);
            // The distance range is also passed on to the view itself, not only to Settings.
            this.view.setVelocityRange(minDistance, maxDistance);
            double minSpeed = Tools_Widget.extractDouble(this.minSpeedField, 1000.0, 10.0, 25000.0);
            double maxSpeed = Tools_Widget.extractDouble(this.maxSpeedField, 7000.0, minSpeed + 100.0, 30000.0);
            int sampleCount = Tools_Widget.extractInteger(this.sampleCountField, 50, 20, 200);
            params.setVelocityRange(minSpeed, maxSpeed);
            params.setSampleCount(sampleCount);
            double minOffset = Tools_Widget.extractDouble(this.minOffsetField, 100.0, 0.0, 3000.0);
            double maxOffset = Tools_Widget.extractDouble(this.maxOffsetField, 2000.0, minOffset + 100.0, 100000.0);
            double step = Tools_Widget.extractDouble(this.stepField, 8.0, 1.0, 32.0);
            params.setOffsetRange(minOffset, maxOffset);
            params.setStep(step);
            double binSize = Tools_Widget.extractDouble(this.binSizeField, 25.0, 5.0, 200.0);
            params.setBinSize(binSize);
            // Persisting here means a value that extractDouble changed is also saved as the stored
            // setting.
            this.saveSettings();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Rebuilds the basemap chart from scratch: two loaded background paintables, optional sparse
     * CMP points, then the current stack layer.
     */
    protected void refreshPlot() {
        try {
            RefractionContext.getInstance();
            ChartPanel2 chart = this.plotPanel.getPlot();
            // Clearing the chart also drops the user event handlers, which is why both are added
            // again at the end.
            chart.clear();
            chart.updateExtent();
            chart.addPaintable(RefractionUtil.loadPaintable(strings[55]), -9999);
            chart.addPaintable(RefractionUtil.loadPaintable(strings[18]), -9999);
            StackLayer layer = this.stackService.getLayer(this.currentId);
            // Reset on every redraw, so it stays true only while the sparse check is on and the
            // manager holds at least one gather.
            this.sparseActive = false;
            if (this.sparseCheck.isSelected()) {
                SparseCmpGatherManager gathers = RefractionContext.getInstance().getSparseCmpGatherManager();
                if (gathers.size() > 0) {
                    PointSetPaintable points = new PointSetPaintable(gathers);
                    chart.addPaintable(points, -9999);
                    this.sparseActive = true;
                }
            }

            chart.addPaintable(layer, -9999);
            chart.getTransform().setLayer(ViewTransform.BasemapLayer.Basemap);
            // The extent is updated before fitting so the fit covers the newly added paintables,
            // and again afterwards before the scale is recomputed.
            chart.fitToExtent();
            chart.updateExtent();
            chart.updateScale();
            chart.addUserEventHandler(this.pickHandler);
            chart.addUserEventHandler(this.dragHandler);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public void handleMessenger(Messenger.Message message, Object sender, Object value) {
    }

    /**
     * Returns null instead of throwing if the database cannot be obtained.
     */
    protected DatabaseConnection getDatabase() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
    }

    /**
     * Loads a user-chosen file into the current stack layer, saves that layer through the stack
     * manager and redraws the basemap.
     */
    protected void chooseAndAddFile() {
        try {
            String fileName = Tools_Chooser.getFileName();
            // Names shorter than three characters, including an empty one from a cancelled
            // chooser, are ignored.
            if (fileName.length() < 3) {
                return;
            }

            StackLayer layer = this.stackService.getLayer(this.currentId);
            layer.loadFile(fileName);
            this.stackService.saveLayer(this.currentId);
            this.refreshPlot();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Dispatches by event source identity; most branches return after handling their source.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == this.chooseButton) {
                this.chooseAndAddFile();
                return;
            }

            if (event.getSource() == this.sparseCheck) {
                this.refreshPlot();
                return;
            }

            // The basemap button reruns the sequence and stack on the current gather; its color
            // returns to black, undoing the red set when the sequence changed.
            if (event.getSource() == this.basemapButton) {
                this.basemapButton.setForeground(Color.BLACK);
                this.computeStack(false);
            }

            if (event.getSource() == this.showFirstCheck) {
                this.view.setLeftVisible(this.showFirstCheck.isSelected());
                return;
            }

            if (event.getSource() == this.showSecondCheck) {
                this.view.setRightVisible(this.showSecondCheck.isSelected());
                return;
            }

            // Any parameter field confirmed with Enter updates the Settings and then recalculates
            // the stack, refreshes the plotted data and redraws the axes, in that order.
            if (event.getSource() == this.minSpeedField
                    || event.getSource() == this.maxSpeedField
                    || event.getSource() == this.sampleCountField
                    || event.getSource() == this.minOffsetField
                    || event.getSource() == this.maxOffsetField
                    || event.getSource() == this.minDistanceField
                    || event.getSource() == this.maxDistanceField
                    || event.getSource() == this.stepField
                    || event.getSource() == this.binSizeField) {
                this.applyParameters();
                this.view.recalculateStack();
                this.view.updatePlotData();
                this.view.refreshAxes();
                return;
            }

            if (event.getSource() == this.interactiveCheck) {
            }

            if (event.getSource() == this.refreshButton) {
                this.refreshPlot();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Handles a basemap click in one of two ways, depending on whether sparse CMP points are on
     * the plot.
     */
    public void onNearestCmpPicked() {
        try {
            StackLayer layer = this.stackService.getLayer(this.currentId);
            if (this.sparseActive) {
                RefractionContext context = RefractionContext.getInstance();
                SparseCmpGatherManager gathers = context.getSparseCmpGatherManager();
                // Sparse path: the click's world coordinates select the nearest CMP gather into
                // traces, which then get headers, processing and an update before the stack is
                // computed.
                gathers.selectNearestCMP(this.pickHandler.valueX, this.pickHandler.valueY, this.traces);
                context.getTraceDatabase().traceTable().fillEnsembleHeaders(this.traces);
                context.processEnsemble(this.traces, true, true);
                context.updateEnsemble(this.traces);
                // The chosen gather's world position is converted to plot pixels so the layer's
                // selection marker sits on the gather instead of on the raw click.
                int pixelX = this.plotPanel.convertX(gathers.currentX);
                int pixelY = this.plotPanel.convertY(gathers.currentY);
                layer.selectAt(pixelX, pixelY);
                this.computeStack(true);
            } else {
                // Normal path: the press position in pixels selects a point on the layer, and
                // traces are binned only when that selection succeeds.
                boolean selected = layer.selectAt(this.pickHandler.pressX, this.pickHandler.pressY);
                if (selected) {
                    this.binEnsemble();
                }
            }

            ChartPanel2 chart = this.plotPanel.getPlot();
            // Invalidating the cached image forces the new selection marker to be drawn on the
            // next repaint.
            chart.invalidateImage();
            chart.repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Runs the processing sequence on a copy of the current gather, applies the parameters and
     * recalculates the stack in the view; if traces is null the view gets a null ensemble.
     */
    protected void computeStack(boolean force) {
        try {
            if (this.traces == null) {
                this.resultTraces = null;
            } else {
                // Copying into workTraces keeps traces unchanged by the sequence, so a later rerun
                // after a sequence edit starts from the original gather.
                this.traces.copyToOtherEnsemble(this.workTraces);
                this.resultTraces = this.sequenceWorker.work(this.workTraces);
            }

            this.applyParameters();
            this.view.setEnsemble(this.resultTraces);
            // Only the stack recalculation is timed; the elapsed milliseconds and the trace count
            // are printed to standard output.
            long start = System.currentTimeMillis();
            this.view.recalculateStack();
            long elapsed = System.currentTimeMillis() - start;
            System.out.println(strings[60] + elapsed + strings[6] + this.resultTraces.traceCount());
            this.view.updatePlotData();
            this.view.refreshAxes();
            // Black marks the display as matching the current sequence;
            // handleGenericObjectListener turns the button red when the sequence changes.
            this.basemapButton.setForeground(Color.BLACK);
            this.basemapButton.repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Fills traces with the gather binned at the layer's current selection, using the combo index
     * as the mode, and then computes the stack.
     */
    public void binEnsemble() {
        try {
            this.clearState();
            StackLayer layer = this.stackService.getLayer(this.currentId);
            if (RefractionContext.getInstance().is3D()) {
                Grid3D_Conversion grid = RefractionContext.getInstance().getGrid3D();
                int mode = this.modeCombo.getSelectedIndex();
                // In 3D the grid converts the selected world position into inline and crossline
                // indices, which are read right after the call.
                grid.setWorldLocation(layer.selection.x, layer.selection.y);
                // The gather is emptied before binning so traces from the previous pick do not
                // remain.
                this.traces.clearTraces(false);
                RefractionContext.getInstance().ensemble_Bin3D(this.traces, grid.inlineIndex, grid.crosslineIndex, mode, true);
            } else {
                GridGeometry grid = RefractionContext.getInstance().getGrid2D();
                int mode = this.modeCombo.getSelectedIndex();
                // In 2D the selected world position maps to a single grid index.
                int index = grid.toIndex(layer.selection.x, layer.selection.y);
                this.traces.clearTraces(false);
                RefractionContext.getInstance().ensemble_Bin2D(this.traces, index, mode, true);
            }

            this.computeStack(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public void clearState() {
    }

    /**
     * Dispatches custom notifications by source identity: version selector, key handler,
     * processing sequence and pick handler.
     */
    public void handleGenericObjectListener(Object source, Object value) {
        try {
            if (source == this.view) {
            }

            // A new version switches both the layer key and the view key, clears the view's
            // ensemble so no stack from the old version remains, and redraws the basemap.
            if (source == this.sourceWidget) {
                System.out.println(strings[62]);
                this.currentId = this.sourceWidget.getSelectedVersion();
                this.view.setStackKey(this.currentId);
                this.view.setEnsemble(null);
                this.refreshPlot();
                return;
            }

            if (source == this.dragHandler) {
                // 82 is the key code of 'R'
                if (this.dragHandler.keyCode != 82) {
                    return;
                }

                // Moves the layer's selection to the pixel position reported by the key handler,
                // then notifies stack listeners and repaints the basemap.
                StackLayer layer = this.stackService.getLayer(this.currentId);
                layer.moveTo(this.dragHandler.pixelX, this.dragHandler.pixelY);
                if (layer.selection == null) {
                    this.clearState();
                }

                this.stackService.fireLayerChanged(this.currentId);
                this.plotPanel.getPlot().repaint();
                return;
            }

            if (source == this.sequenceWorker) {
                // A changed sequence marks the current result as out of date until the basemap
                // button triggers computeStack.
                this.basemapButton.setForeground(Color.red);
                return;
            }

            // Any source not matched above is ignored; only the pick handler goes on to the pick
            // logic.
            if (source != this.pickHandler) {
                return;
            }

            this.onNearestCmpPicked();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
