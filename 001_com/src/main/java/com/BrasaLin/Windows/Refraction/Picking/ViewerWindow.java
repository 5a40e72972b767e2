/*
 * Builds a picking viewer: on the left a plane selector, a colour widget and a tab pane of
 * settings widgets, and on the right the gather display with two axis range widgets. The settings
 * widgets, the sequence and the basemap all report to this window. It redraws through
 * showEnsemble, which copies the source gather, runs the copy through the sequence and applies the
 * sorting, selection, grouping, symbol and colour widgets to the result before display. Basemap
 * and bin selections first refill the source gather from the shared refraction context.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.ValueWidget;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The gather viewer of the picking menu. Its gather comes from the basemap, the offset bins or the
 * trace bins; the plane, grouping, sort, trace selection and colour widgets and the sequence
 * shape what is shown, and the shot image export runs over the shots with the same widgets.
 * Each viewer type of the menu keeps its widget settings in its own parameter branch.
 */
public class ViewerWindow extends JPanel implements ApplicationTab, GenericObjectListener.Listener, PickingWidget4.PickListener
{
	@Override public String getDisplayName() { return ""; }
	@Override public String getDescription2() { return ""; }
	@Override public String getTooltip() { return ""; }
	@Override public boolean isClosable() { return true; }

	/**
	 * Read from the shared application data at construction. It names the parameter branch the
	 * widgets load and is passed to the sequence editor, so it must be set before a viewer is
	 * created.
	 */
	protected String viewerType;

	protected Ensemble sourceEnsemble = new Ensemble();
	/**
	 * The source gather is copied into this one on each redraw, so the sequence works on the copy
	 * and the source stays as selected for later reruns.
	 */
	protected Ensemble workEnsemble = new Ensemble();
	/**
	 * Null until the first redraw for which the sequence returns a result.
	 */
	protected Ensemble resultEnsemble = null;

	protected PickPlaneCombo planeCombo;
	protected PickingWidget4 basemap;
	protected PickingWidget3 offsetBins;
	protected TracePickingWidget traceBins;
	protected PickingWidget pickingMode;
	protected PickGroupingWidget grouping;
	protected PickSortWidget sorting;
	protected PickingWidget2 selection;
	protected PickingColorWidget coloring;
	protected EnsembleOptionsWidget options;
	protected PointSymbolScrollPane symbols;
	protected SequenceEditorWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequence;
	protected ShotImageExportWidget imageExport;
	protected ValueWidget xAxis, yAxis;
	protected EnsembleDisplay display;

	public ViewerWindow()
	{
		super(new BorderLayout());
		try
		{
			this.viewerType = SharedApplicationData.singleton().viewerType;

			planeCombo = new PickPlaneCombo(this);
			// The plane combo and basemap take this window as listener in their constructors, and
			// the other widgets are registered through their broadcasters below.
			basemap = new PickingWidget4(this);
			offsetBins = new PickingWidget3(true, false);
			offsetBins.getListener().addListener(this);
			traceBins = new TracePickingWidget();
			traceBins.getBroadcaster().addListener(this);
			pickingMode = new PickingWidget();
			grouping = new PickGroupingWidget();
			grouping.getChangeListener().addListener(this);
			sorting = new PickSortWidget();
			sorting.getChangeListener().addListener(this);
			selection = new PickingWidget2(null);
			selection.getBroadcaster().addListener(this);
			coloring = new PickingColorWidget(null);
			coloring.getListener().addListener(this);
			options = new EnsembleOptionsWidget(null);
			options.getChangeListener().addListener(this);
			symbols = new PointSymbolScrollPane();
			sequenceWidget = new SequenceEditorWidget(viewerType, EnsembleWorker_Sequence.SequenceType.Interactive);
			sequence = sequenceWidget.getSequence();
			sequence.addListener(this);
			xAxis = new ValueWidget("", "");
			xAxis.getListener().addListener(this);
			yAxis = new ValueWidget("", "");
			yAxis.getListener().addListener(this);

			// The export is given the same widget instances the viewer shows, so its images follow
			// these settings. Every field is set before addListeners and updateRunButtonState are
			// called.
			imageExport = new ShotImageExportWidget();
			imageExport.xAxis = xAxis;
			imageExport.yAxis = yAxis;
			imageExport.worker = sequence;
			imageExport.resultProcessor = coloring;
			imageExport.tracePainter = options;
			imageExport.ensembleSummarizer = symbols;
			imageExport.headerPainter = selection;
			imageExport.pickPlaneSource = grouping;
			imageExport.traceHeaderSettings = sorting;
			imageExport.pickingWidget = planeCombo;
			imageExport.addListeners();
			imageExport.updateRunButtonState();

			// Settings are loaded from the branch named by viewerType, after all listeners are
			// registered.
			ParameterTree parameters = RefractionContext.getInstance().getParameterTree().ParameterTree_get(viewerType);
			grouping.loadParameters(parameters);
			sorting.loadParameters(parameters);
			selection.loadParameters(parameters);
			coloring.loadSettings(parameters);

			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("", basemap);
			tabs.addTab("", offsetBins);
			tabs.addTab("", traceBins);
			tabs.addTab("", pickingMode);
			tabs.addTab("", grouping);
			tabs.addTab("", sorting);
			tabs.addTab("", selection);
			tabs.addTab("", options);
			tabs.addTab("", symbols);
			tabs.addTab("", sequenceWidget);
			tabs.addTab("", imageExport);

			LinearLayoutWidget left = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			left.addComponent(planeCombo, 0);
			left.addComponent(coloring, 0);
			left.addComponent(tabs, 10);

			LinearLayoutWidget right = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			display = new EnsembleDisplay(1);
			display.setOptionsWidget(options);
			right.addComponent(display, 10);
			// Called only after the display is placed in its container.
			display.initializeLayout();
			right.addComponent(xAxis, 0);
			right.addComponent(yAxis, 0);

			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
			split.setOneTouchExpandable(true);
			this.add(split, BorderLayout.CENTER);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/** Runs the gather through the sequence and the widgets, as the shot image export does, and shows it. */
	public void showEnsemble(Ensemble ensemble)
	{
		try
		{
			sourceEnsemble = ensemble;
			sourceEnsemble.copyToOtherEnsemble(workEnsemble);
			Ensemble result = sequence.work(workEnsemble);
			// A null result leaves the previous display and resultEnsemble as they were.
			if (result == null)
				return;
			sorting.applyHeaders(result.dictionary());
			selection.setHeader(result.dictionary());
			grouping.setEnsemble(result);
			symbols.setEnsemble(result);
			selection.applySelection(result);
			coloring.applyToEnsemble(result);
			// When the sorting widget reports unsorted, its sortEnsemble runs on the result and
			// traces are drawn evenly spaced. Otherwise the display orders traces by the chosen
			// custom header key and value.
			if (sorting.isUnsorted())
			{
				sorting.sortEnsemble(result);
				display.setSortMode(EnsembleSortMode.UniformSpacing);
			}
			else
			{
				display.setSortMode(EnsembleSortMode.TraceHeader);
				display.setSortHeader(sorting.getCustomKey(), sorting.getCustomValue());
			}
			// Set only after every widget has been applied, so getResultEnsemble returns the
			// gather as last shown.
			resultEnsemble = result;
			basemap.setEnsemble(result);
			display.setEnsemble(0, result);
			display.refresh();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public Ensemble getResultEnsemble()
	{
		return resultEnsemble;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if (sender == planeCombo)
			{
				// A plane change is pushed to four widgets, but nothing is redrawn.
				PickPlaneEnum plane = planeCombo.getSelectedPlane();
				basemap.setPickPlane(plane);
				grouping.setPickPlane(plane);
				sorting.setPickPlane(plane);
				selection.setPickPlane(plane);
				return;
			}
			if (sender == offsetBins)
			{
				showEnsemble(offsetBins.getEnsemble());
				return;
			}
			if (sender == traceBins)
			{
				// The trace bins' picks are written into the source gather before it is redrawn.
				traceBins.applyPicks(sourceEnsemble, false);
				showEnsemble(sourceEnsemble);
				return;
			}
			if (sender == xAxis)
			{
				// An axis change only sets the display range and does not rerun the gather.
				display.setFirstRange(xAxis.getMinValue(), xAxis.getMaxValue(), xAxis.isChecked());
				return;
			}
			if (sender == yAxis)
			{
				display.setSecondRange(yAxis.getMinValue(), yAxis.getMaxValue(), yAxis.isChecked());
				return;
			}
			// A sequence broadcast without a change is ignored. Any other sender, and a changed
			// sequence, reruns the source gather.
			if (sender == sequence && !sequence.status.changed)
				return;
			showEnsemble(sourceEnsemble);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void onEnsembleChanged(Ensemble ens)
	{
		showEnsemble(ens);
	}

	@Override
	public void onBin2DSelected(int bin)
	{
		try
		{
			// The context refills sourceEnsemble in place with the chosen bin, and only then is it
			// redrawn; 3D bin, shot and receiver selections follow the same order.
			RefractionContext.getInstance().ensemble_Bin2D(sourceEnsemble, bin, 0, true);
			showEnsemble(sourceEnsemble);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void onBin3DSelected(int column, int row)
	{
		try
		{
			RefractionContext.getInstance().ensemble_Bin3D(sourceEnsemble, column, row, 0, true);
			showEnsemble(sourceEnsemble);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void onShotSelected(int index)
	{
		try
		{
			RefractionContext.getInstance().ensemble_Shot(sourceEnsemble, index, true);
			showEnsemble(sourceEnsemble);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void onShotItemSelected(int index, int item)
	{
		try
		{
			// The shot index is not used. The item indexes the source gather's traces, and an item
			// outside it is ignored; only the picking widget's trace changes, with no redraw.
			if (item >= 0 && item < sourceEnsemble.traceCount())
				pickingMode.setTrace(sourceEnsemble.trace(item));
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void onReceiverSelected(int index)
	{
		try
		{
			RefractionContext.getInstance().ensemble_Receiver(sourceEnsemble, index, true);
			showEnsemble(sourceEnsemble);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Shot and receiver line drags on the basemap are accepted and do nothing.
	 */
	@Override public void onShotLineDragged(double start, double end) {}
	@Override public void onShotLineFinished(double start, double end) {}
	@Override public void onReceiverLineDragged(double start, double end) {}
	@Override public void onReceiverLineFinished(double start, double end) {}
}
