package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import javax.swing.JComponent;

import org.w3c.dom.Element;

// One step of an ensemble sequence: takes an ensemble, works on it and offers its output(s).
// A source worker (isSource) produces the ensembles instead: prepareSource, hasMoreEnsembles, nextEnsemble.
//
// The fields a worker sets to describe itself and report its work:
//   name, title, description, category    - what the menus and the sequence display show
//   parameters                            - the worker's parameters (saved with the sequence)
//   success, errorMessage                 - the outcome of the last work()
//   enabled, isSource, processingWorker, refractionOnly, saveToParameterFile
public class EnsembleWorker_Base
{
	public String name = "";
	public String title = "";
	public String description = "";
	public String category = "";
	public String workerType = "";

	public ParameterTree parameters = new ParameterTree();

	public boolean success = true;
	public String errorMessage = "";

	public boolean enabled = true;
	public boolean isSource = false;
	public boolean processingWorker = true;
	public boolean refractionOnly = false;
	public boolean saveToParameterFile = true;

	// state shown by the sequence display
	public boolean toggledOn = true;
	public boolean hasEverRun = false;
	public boolean working = false;
	public double runtimeSeconds = 0.0;
	public String shortLabel = "";
	public String statusText = "";
	public String progressMessage = "";

	// the sequence action shares one among its workers; a worker run on its own keeps its own
	public EnsembleWorker_SharedData sharedData = new EnsembleWorker_SharedData();
	protected EnsembleWorker_Sequence sequence = null;
	protected Object project = null;

	protected Ensemble lastInput = null;
	protected GenericObjectListener listenerController = new GenericObjectListener();

	public EnsembleWorker_Base()
	{
	}

	/**
	 * Every instance of one class gets the same ID, so two workers of the same class in a sequence
	 * cannot be told apart by it.
	 */
	public String uniqueID()
	{
		return getClass().getName();
	}

	// --- editor

	public boolean hasEditorWidget()
	{
		return false;
	}

	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	// reads the editor's values into the parameters
	public void getParametersFromWidget()
	{
	}

	// shows the parameters in the editor
	public void reloadEditorWidgetFromParams()
	{
	}

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	public String getColumnName()
	{
		return "";
	}

	// the worker's menu text: its category and its name
	public String concat()
	{
		// The name wins over the title. For example, category "Filter" and name "Bandpass" give
		// "Filter Bandpass"; with no category the label stands alone.
		String label = (name.length() > 0) ? name : title;
		if (category.length() < 1) return label;
		if (label.length() < 1) return category;
		return category + " " + label;
	}

	// --- work

	// works on the ensemble; the default passes it through unchanged
	protected void work(Ensemble ensemble) throws Exception
	{
	}

	// runs work() and records its outcome; returns true when it succeeded
	public boolean performWork(Ensemble ensemble)
	{
		long start = System.nanoTime();
		working = true;
		hasEverRun = true;
		// The outcome is reset before each run so that an earlier failure never carries over into
		// a run that succeeds.
		success = true;
		errorMessage = "";
		// This is recorded even when the worker is off. output(0) then hands the ensemble on
		// unchanged, so a disabled worker passes its input through.
		lastInput = ensemble;
		try
		{
			if (enabled && toggledOn) work(ensemble);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			success = false;
			// Some exceptions have no message, so the exception's own text is used and the status
			// never comes out blank.
			errorMessage = (ex.getMessage() == null) ? ex.toString() : ex.getMessage();
		}
		finally
		{
			working = false;
			// The runtime is measured in the finally block, so a failed run still reports how long
			// it took.
			runtimeSeconds = (System.nanoTime() - start) * 1.0e-9;
		}
		statusText = success ? "" : errorMessage;
		return success;
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		// Only output 0 exists, and it becomes valid once performWork has been given an ensemble.
		return index == 0 && lastInput != null;
	}

	public String outputName(int index) throws Exception
	{
		return (index == 0) ? name : "";
	}

	// the default output is the input ensemble, as work() left it
	public Ensemble output(int index) throws Exception
	{
		return (index == 0) ? lastInput : null;
	}

	// --- sources

	public boolean isEnsembleSource()
	{
		return isSource;
	}

	public boolean prepareSource()
	{
		return isSource;
	}

	public boolean hasMoreEnsembles()
	{
		return false;
	}

	public Ensemble nextEnsemble()
	{
		return null;
	}

	// starts the source over from its first ensemble
	public void resetInputWorker()
	{
		prepareSource();
	}

	public double percentDone()
	{
		return 0.0;
	}

	// --- iterating workers: run the whole sequence themselves

	public void setParentSequence(EnsembleWorker_Sequence parent)
	{
		sequence = parent;
	}

	public EnsembleWorker_Sequence getParentSequence()
	{
		return sequence;
	}

	public void readParameters(Object context)
	{
		project = context;
	}

	public void setRefractionStaticsProject(Object context)
	{
		project = context;
	}

	public int getIterationCount()
	{
		return 1;
	}

	// runs the parent sequence getIterationCount() times: every ensemble of its source through the other workers
	public void work_OverrideSequence(IProgressMonitor monitor) throws Exception
	{
		try
		{
			// Worker 0 must be the source; the others run in list order after it, and an empty
			// sequence does nothing.
			if (sequence == null || sequence.size() < 1) return;
			EnsembleWorker_Base source = sequence.worker(0);
			// An iteration count below 1 still runs once.
			int count = Math.max(1, getIterationCount());
			for (int iteration = 0; iteration < count; iteration++)
			{
				if (!source.prepareSource()) return;
				while (source.hasMoreEnsembles())
				{
					Ensemble e = source.nextEnsemble();
					// The chain stops for this ensemble as soon as a worker's output is null.
					for (int i = 1; i < sequence.size() && e != null; i++)
					{
						EnsembleWorker_Base w = sequence.worker(i);
						w.performWork(e);
						e = w.output(0);
					}
					if (monitor != null)
					{
						// Progress across all iterations. For example, with 2 iterations, in the
						// second one with the source at 50%: (1 + 0.5) * 100 / 2 = 75%.
						monitor.setPercentDone((iteration + source.percentDone() / 100.0) * 100.0 / count);
						monitor.setMessage_Level2(source.progressMessage);
					}
				}
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	// --- copies and saving

	// a new worker of the same class with a copy of these parameters
	public EnsembleWorker_Base cloneWithParameterTree() throws Exception
	{
		try
		{
			// This needs a no-argument constructor in the subclass; without one it throws. Only
			// the parameters and the on/off toggle are copied, not the parent sequence, listeners
			// or results.
			EnsembleWorker_Base copy = getClass().getDeclaredConstructor().newInstance();
			copy.parameters = parameters.createExactCopy();
			copy.toggledOn = toggledOn;
			copy.reloadEditorWidgetFromParams();
			return copy;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	public void saveParametersInXmlNode(Element node) throws Exception
	{
		// Values still being edited in the editor are taken in first, so the saved node matches
		// what the user sees.
		getParametersFromWidget();
		parameters.writeToNode(node, false, false);
	}

	public void readParametersFromXmlNode(Element node) throws Exception
	{
		// The tree is cleared first so that keys missing from the node do not keep their old
		// values.
		parameters.clear();
		parameters.readFromNode(node);
		reloadEditorWidgetFromParams();
	}

	// --- listeners (the sequence and the windows showing the worker)

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	public void addListener(GenericObjectListener.Listener listener)
	{
		listenerController.addListener(listener);
	}

	public void removeAllListeners()
	{
		listenerController.removeAllListeners();
	}

	// tells the listeners that the parameters changed
	public void notifyListeners(Object data)
	{
		listenerController.broadcast(this, data);
	}

	// tells the listeners that the sender (the worker or one of its parts) changed
	public void broadcast(Object sender, Object data)
	{
		listenerController.broadcast(sender, data);
	}
}
