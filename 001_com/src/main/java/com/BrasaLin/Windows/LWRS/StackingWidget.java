package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PickingModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.SemblancePicker;
import com.BrasaLin.Stack.StackViewModel;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ChartEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerPositionTracker;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StackingWidget extends LinearLayoutWidget implements ComponentListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener, Messenger.Listener {

    // A reference to the global ensemble
    protected LwrsPanel.FlagHolder ensembleRef;

    // UI
    protected JButton runButton;
    protected ComboStringListWrapper sourceCombo = new ComboStringListWrapper();
    protected JProgressBar progressBar = new JProgressBar();
    protected EnsembleDisplay ensembleWidget;
    protected EnsembleOptionsWidget titleLabel;
    protected SeismicLine dataset;
    protected EnsembleWorker_Sequence worker;

    // Event handlers for user inputs
    protected ChartEventHandler pickHandler = new ChartEventHandler();
    protected KeyEventHandler pointHandler = new KeyEventHandler();
    protected ClickHandler primaryHandler = new ClickHandler(1);
    protected PointerPositionTracker dragHandler = new PointerPositionTracker();
    protected ClickHandler secondaryHandler = new ClickHandler(2);
    protected GenericObjectListener listenerHub = new GenericObjectListener();
    protected StackViewModel stacker = new StackViewModel();
    protected int index = 0;

    public GenericObjectListener getListenerHub() { return this.listenerHub; }
    public StackViewModel getStacker() { return this.stacker; }

    public StackingWidget(LwrsPanel.FlagHolder ensembleRef,
                          GenericObjectListener.Listener listener,
                          EnsembleWorker_Sequence worker)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {

            // Save the ensemble reference and worker
            this.ensembleRef = ensembleRef;
            this.worker = worker;

            // Set up for notifications
            this.listenerHub.addListener(listener);
            Messenger.singleton().addListener(this);

            // Create the horizontal layout for buttons
            LinearLayoutWidget mainLayout = this.createHorizontal(3, null, 0);
            this.runButton = mainLayout.createButton(strings[6], this, 0);
            this.runButton.setEnabled(false);
            mainLayout.addComponent(this.progressBar, 10);

            // Add the profile list widget
            mainLayout.addComponent(new JLabel(strings[10]), 0);
            mainLayout.addComponent(this.sourceCombo, 2);
            this.sourceCombo.listener().addListener(this);

            // Listen for picking model changes
            PickingModel.getInstance().getListenerHub().addListener(this);

            // Create a label for the plot area
            this.titleLabel = new EnsembleOptionsWidget(strings[11]);

            // Create the dataset widget
            this.ensembleWidget = new EnsembleDisplay(4);
            this.ensembleWidget.setTraceStep(1);
            this.ensembleWidget.traceOffset = 0;
            this.ensembleWidget.setBorder(0,0);
            this.ensembleWidget.enableLabels = true;
            this.ensembleWidget.reversed = false;
            this.ensembleWidget.setGridLines(true, Color.BLACK, 2);
            this.ensembleWidget.setOptions(this.titleLabel);
            this.ensembleWidget.setBorder(0,0);
            this.ensembleWidget.setBorder(1,0);
            this.addComponent(this.ensembleWidget, 10);

            // Event handlers for key and user input
            this.pickHandler.addListener(this);
            this.primaryHandler.addListener(this);
            this.dragHandler.addListener(this);
            this.secondaryHandler.addListener(this);
            this.pointHandler.addListener(this);

            // Get ready
            this.refreshMode();

        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Attaches the event handlers for the current picking mode
     */
    protected void refreshMode() {
        try {

            // Flush existing event handlers
            this.ensembleWidget.clearLayers();

            // If the picking model is doing picking, then attach
            // the pick handler instead of the ClickHandler
            PickingModel pickingModel = PickingModel.getInstance();
            boolean needsPick = (pickingModel.mode == PickingModel.ControlPointMode.ControlPointAdd) ||
                    (pickingModel.mode == PickingModel.ControlPointMode.ControlPointKill) ||
                    (pickingModel.mode == PickingModel.ControlPointMode.ControlPointSelect);

            // The "pick handler" is for CP pick selection
            if (needsPick) {
                this.ensembleWidget.addLayer(0, this.pickHandler);
            }else {

                // No picking mode - use the regular click handler
                this.ensembleWidget.addLayer(0, this.primaryHandler);
            }

            // Always add the drag handler and keystroke handler
            this.ensembleWidget.addLayer(0, this.secondaryHandler);
            this.ensembleWidget.addLayer(0, this.dragHandler);
            this.ensembleWidget.addLayer(0, this.pointHandler);
            this.ensembleWidget.refresh();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Loads and plots the ensemble selected in the source list
     */
    protected void refreshPlot() {
        try {

            // Clear the current ensemble
            this.ensembleRef.ensemble = null;

            // If state isnt ready, bail
            if (this.dataset == null) return;

            // Read the selected ensemble from dataset
            this.ensembleRef.ensemble = this.dataset.loadOutputEnsemble
                    (this.sourceCombo.getSelectedString());

            // Create a plot data just for first breaks
            if(ensembleRef.ensemble != null) {
                EnsembleFirstBreakPickPlotData plot = this.ensembleRef.ensemble.pickPlotData();
                plot.add(strings[3], Color.green, 7, Java2D_PointSymbol.FilledOval);
            }

            // Plot the ensemble, and adjust the dataset widget state
            this.ensembleWidget.addLayer(0, this.ensembleRef.ensemble);
            this.ensembleWidget.setSortMode(EnsembleSortMode.UniformSpacing);
            this.ensembleWidget.setGridStyle(Color.DARK_GRAY, 50.0);
            this.ensembleWidget.clearView();
            this.ensembleWidget.redrawPlot();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Update the master form state
     */
    protected void updateButtonState() {
        try {

            // Disable all buttons on null dataset
            this.runButton.setEnabled(false);
            if (this.dataset == null) return;

            // A valid dataset can have its stack run
            this.runButton.setEnabled(true);

            // Allow the new picks to be brought in
            this.refreshSourceList();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Method to set the dataset
     * @param dataset SeismicLine instance
     */
    public void setDataset(SeismicLine dataset) {
        try {
            this.dataset = dataset;
            this.runButton.setEnabled
                    (this.dataset != null);
            this.updateButtonState();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handles messenger notifications
     * @param message Messenger message
     * @param source Message source
     * @param argument Message argument
     */
    @Override
    public void handleMessenger(Messenger.Message message,
                                Object source,
                                Object argument) {
        try {

            // Refresh when the profile semblance was recomputed
            if (message == Messenger.Message.ProfileSemblanceRecomputed) {
                this.updateButtonState();
            }
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Refresh the profile list
     */
    protected void refreshSourceList() {
        try {

            // Ignore on bad state
            if (this.dataset == null) return;

            // Add all profiles to the option list
            ArrayList<String> files = this.dataset.listOutputFiles();
            this.sourceCombo.setStringArray(files);
            this.refreshPlot();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handler for item state changed event
     * @param e Item event
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            this.refreshPlot();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Unused handler for state change event
     * @param e ChangeEvent instance
     */
    @Override
    public void stateChanged(ChangeEvent e) {
    }

    /**
     * Called to run the stack for all traces in the
     * line, using the semblance velocity picks
     */

    public void runStack() {
        try {
            // No dataset - ignore error
            if (this.dataset == null) return;

            // Prepare refraction tool for processing of this trace
            RefractionContext context = RefractionContext.getInstance();

            // Get the trace interpolator
            TraceStack interpolator = this.dataset.getInterpolator();
            int pickCount = interpolator.countNonEmpty();
            if (pickCount < 1) {
                JOptionPane.showMessageDialog(null,
                        strings[14],
                        "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Ask for the name of the output
            String outputName = JOptionPane.showInputDialog(
                    null, strings[12],
                    strings[9], -1);

            // If no name was specified, bail
            if (outputName == null) return;

            // Bail on empty names
            if (outputName.length() < 1) return;

            // Strip unwanted characters from the name
            outputName = Tools_Strings.removeCrap(outputName, true);

            // If the given name is invalid, bail
            if (!this.dataset.isNewName(outputName)) {
                JOptionPane.showMessageDialog(null, strings[5],
                        strings[2], JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Get the semblance grid, bail if it is not valid
            SemblancePicker profile = this.dataset.getGrid();
            if (!profile.isValid()) {
                return;
            }

            // Get the profile dimensions
            double startTime = profile.getStartTime();
            double endTime = profile.getEndTime();
            double timeStep = profile.getSampleInterval();
            int velocityCount = profile.getSampleCount();
            float startVelocity = (float)profile.getMinVelocity();
            float endVelocity = (float)profile.getMaxVelocity();

            // Configure the interpolator for this dimension
            interpolator.configure(startVelocity, endVelocity, velocityCount);

            // Create a separate stacker from the one of the display
            StackViewModel stacker = new StackViewModel();

            // Create a new ensemble for output stacks
            Ensemble outputEnsemble = new Ensemble();

            // Loop over every trace in the dataset
            this.progressBar.setMaximum(this.dataset.getStationCount());
            for(int i=0; i<this.dataset.getStationCount(); i++) {

                // Update the progress bar
                this.progressBar.setValue(i);
                this.progressBar.paintImmediately(0, 0, 600, 30);

                // Read this trace
                Ensemble input = new Ensemble();
                this.dataset.readTrace(i, input);

                // Assume no stack on this trace - that's the fallback
                float[] outputTrace = null;

                // Allow stack if input is valid, otherwise null from above
                if (input.traceCount() >= 1) {

                    // Prepare for refraction processing
                    context.prepare(input, false, false);

                    // Run the refraction processing
                    context.process(input);

                    // Bail if the required header entry is missing
                    if (!input.dictionary().containsEntry(strings[7], strings[1])) {
                        JOptionPane.showMessageDialog(null, strings[13], strings[4], JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // Copy the ensemble for use with sequence, and process the sequence
                    Ensemble processed = this.worker.work(input.clone());

                    // Get the velocities for this trace
                    float[] velocities = interpolator.valuesAt(i);

                    // Run the stack for this trace
                    outputTrace = stacker.stack(processed, velocities, startVelocity, endVelocity,
                            startTime, endTime, timeStep);
                } else {

                    // Input was invalid - create a matching null output
                    outputTrace = new float[velocityCount];
                }

                // Add the stack to the output
                EnsembleTrace stack = outputEnsemble.addTrace();
                stack.data().insertArray(outputTrace, velocityCount);
            }

            // If we got here, save stack to dataset
            this.dataset.saveToOutput(outputName, outputEnsemble, startVelocity,
                    endVelocity, velocityCount);

            // Reset master form status and file list
            this.progressBar.setValue(0);
            this.refreshSourceList();
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Process button action
     * @param e Action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            // Get the source of this action
            if (this.runButton != e.getSource()) return;

            // Run the stack
            this.runStack();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Unused listener override
     * @param e Component event
     */
    @Override
    public void componentResized(ComponentEvent e) {
    }

    /**
     * Unused listener override
     * @param e Component event
     */
    @Override
    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Unused listener override
     * @param e Component event
     */
    @Override
    public void componentShown(ComponentEvent e) {
    }

    /**
     * Unused listener override
     * @param e Component event
     */
    @Override
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Handles events from the source list, the picking model
     * and the event handlers
     */
    @Override
    public void handleGenericObjectListener(Object source, Object arg) {
        try {

            // Selection changed in the source list
            if (source == this.sourceCombo) {
                this.refreshPlot();
                return;
            }

            // If this was a change in controlpoint mode, need
            // to change the mouse handling
            if (source == PickingModel.getInstance()) {
                this.refreshMode();
                return;
            }

            PickingModel pickingModel = PickingModel.getInstance();

            // Handle key events
            if (source == this.pointHandler) {
                this.handleControlPointEdit();
                return;
            }

            // Only the pick handler is handled below
            if (source != this.pickHandler) return;

            // Bail if disabled
            if (this.pickHandler.disabled) return;

            // Bail on mouse coords not over the trace
            if (!this.pickHandler.ready) return;

            // Make sure the header entry exists
            this.ensembleRef.ensemble.dictionary().addEntry
                    (strings[0], strings[8], DataType.Float);

            // Update the picks on the backing data set
            boolean editsMade = pickingModel.updatePick(this.pickHandler, this.ensembleRef.ensemble,
                                                        this.ensembleRef.ensemble);

            // If the pick was applied, refresh view
            if (editsMade) {
                this.ensembleWidget.updateView();
            }
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Method called on key events from the key handler
     */
    protected void handleControlPointEdit() {
        try {

            // Bail on null dataset
            if (this.ensembleRef.ensemble == null) return;

            // Make sure the header entry exists
            this.ensembleRef.ensemble.dictionary().addEntry
                (strings[7], strings[8], DataType.Float);

            // Get the singleton picking model
            PickingModel pickingModel = PickingModel.getInstance();

            // Pass through the digit keys 0-9
            if (this.pointHandler.keyCode >= 48 &&
                this.pointHandler.keyCode <= 57) return;

            // Done if ignored
            if (this.pointHandler.ignored) return;

            // Allow picking model to attend to this event
            if (pickingModel.handleKeyEvent(this.pointHandler)) {
                return;
            }

            // Let the picking model apply the edit
            boolean editsMade = pickingModel.applyEdit(this.pointHandler, this.ensembleRef.ensemble,
                    this.ensembleRef.ensemble, this.worker, true, this.ensembleWidget.getLayer(0),
                    true);

            // Edits need a redraw
            if (editsMade) {
                this.ensembleWidget.updateView();
            }
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // Encoded strings
    private static final String[] strings;
    static {
        String[] buf = new String[15];
        java.util.Arrays.fill(buf, "");
        int bufCount = 0;
        String inp = "";
        int length = inp.length();
        char delimiter = '\u0005';
        int idx = -1;
        int key = 123;
        boolean secondPart = false;
        while(length > 0) {
            idx++;
            char[] arr = inp.substring(idx, idx + delimiter).toCharArray();
            for(int i = 0; i < arr.length; i++) {
                int mask;
                switch (i % 7) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 90;
                    break;
                }
                arr[i] = (char)(arr[i] ^ (key ^ mask));
            }
            buf[bufCount++] = new String(arr).intern();

            // Each part starts with the length of the next string
            if ((idx += delimiter) < length) {
                delimiter = inp.charAt(idx);
                continue;
            }
            if (secondPart) {
                break;
            }

            // Switch to the second encoded part
            inp = "";
            length = inp.length();
            delimiter = '+';
            idx = -1;
            key = 51;
            secondPart = true;
        }
        strings = buf;
    }
}
