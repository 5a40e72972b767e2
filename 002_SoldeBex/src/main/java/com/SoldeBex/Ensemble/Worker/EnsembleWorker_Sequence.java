/*
 * Keeps the workers with a selected index; every edit of the list (add, clear, remove, move) goes
 * through listModified, which marks the sequence dirty, fills the shared ChangeState and
 * broadcasts unless loading is set. Each added worker gets this sequence as parent and listener,
 * so its own updates are relayed to the sequence's listeners with the same ChangeState filled
 * first. work() runs the workers in list order, skipping those switched off or disabled.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

// An ordered list of workers: an ensemble passes through them in turn, each worker's first output
// feeding the next. Tells its listeners when the list, the selection or a worker's parameters change.
public class EnsembleWorker_Sequence implements GenericObjectListener.Listener
{
	public enum SequenceType {Interactive, Processing}

	public enum MessageType {SequenceModified, SelectionModified, WorkerModified}

	// what the last message to the listeners was about
	public static class ChangeState
	{
		public boolean listChanged = false;
		public boolean selectionChanged = false;
		// a worker's parameters changed or the list changed: the output must be worked out again
		public boolean changed = false;
		public boolean modified = false;
		public boolean rerunRequested = false;
		public boolean needsRepaint = false;
		public boolean cachePurged = false;
		public boolean autoRefresh = false;
		public boolean liveUpdate = false;
		public boolean autoUpdate = false;
		public boolean refreshNeeded = false;
		// the last work() failed
		public boolean failed = false;
		public boolean exportRequested = false;
		// the worker that sent the last message
		public Object worker = null;

		/**
		 * The rerun flag is copied into every recompute-related flag; needsRepaint is always set
		 * and exportRequested always cleared, while failed is left as work() last put it.
		 */
		protected void set(boolean list, boolean selection, boolean rerun, Object sender)
		{
			listChanged = list;
			selectionChanged = selection;
			changed = modified = rerunRequested = cachePurged = rerun;
			autoRefresh = liveUpdate = autoUpdate = refreshNeeded = rerun;
			needsRepaint = true;
			exportRequested = false;
			worker = sender;
		}
	}

	public final SequenceType type;
	public final ChangeState changeState = new ChangeState();
	// the names the windows read the change state under
	public final ChangeState status = changeState;
	public final ChangeState state = changeState;
	public final ChangeState lastEvent = changeState;
	public final ChangeState options = changeState;
	public final ChangeState settings = changeState;
	public final ChangeState lastChange = changeState;

	/**
	 * While true, list edits still mark the sequence dirty and update the change state but send no
	 * SequenceModified message.
	 */
	public boolean loading = false;

	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	/**
	 * -1 means nothing is selected; any other value indexes workers.
	 */
	protected int selectedIndex = -1;
	protected boolean dirty = false;
	protected Object project = null;
	protected GenericObjectListener listenerController = new GenericObjectListener();

	public EnsembleWorker_Sequence()
	{
		this(SequenceType.Interactive);
	}

	public EnsembleWorker_Sequence(SequenceType typeIn)
	{
		// A null type falls back to Interactive.
		type = (typeIn == null) ? SequenceType.Interactive : typeIn;
	}

	public SequenceType getType()
	{
		return type;
	}

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	public void add(EnsembleWorker_Base worker)
	{
		if (worker == null) return;
		workers.add(worker);
		worker.setParentSequence(this);
		worker.addListener(this);
		if (project != null) worker.setRefractionStaticsProject(project);
		// The new worker becomes the selection. A project set earlier is passed on above, so
		// late-added workers get it too.
		selectedIndex = workers.size() - 1;
		listModified();
	}

	public void clear()
	{
		workers.clear();
		selectedIndex = -1;
		listModified();
	}

	// removes the selected worker
	public void remove()
	{
		if (selectedIndex < 0 || selectedIndex >= workers.size()) return;
		workers.remove(selectedIndex);
		// Keeps the selection in range after removing the last worker: with three workers and
		// index 2, the size drops to 2 and min(2, 1) gives 1; removing the only worker gives
		// min(0, -1) = -1, no selection.
		selectedIndex = Math.min(selectedIndex, workers.size() - 1);
		listModified();
	}

	public void moveEarlier()
	{
		if (selectedIndex < 1 || selectedIndex >= workers.size()) return;
		// remove returns the worker, which is reinserted one place earlier; [A,B,C] with C
		// selected at 2 becomes [A,C,B] with the selection moved to 1, still on C.
		workers.add(selectedIndex - 1, workers.remove(selectedIndex));
		selectedIndex--;
		listModified();
	}

	public void moveLater()
	{
		if (selectedIndex < 0 || selectedIndex >= workers.size() - 1) return;
		workers.add(selectedIndex + 1, workers.remove(selectedIndex));
		selectedIndex++;
		listModified();
	}

	// switches the selected worker on or off
	public void toggleSelected()
	{
		EnsembleWorker_Base worker = getSelectedWorker();
		if (worker == null) return;
		worker.toggledOn = !worker.toggledOn;
		dirty = true;
		changeState.set(false, false, true, worker);
		emit(MessageType.WorkerModified, worker);
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int index)
	{
		// An index out of range clears the selection instead of throwing.
		selectedIndex = (index >= 0 && index < workers.size()) ? index : -1;
		changeState.set(false, true, false, getSelectedWorker());
		emit(MessageType.SelectionModified, null);
	}

	public EnsembleWorker_Base getSelectedWorker()
	{
		if (selectedIndex < 0 || selectedIndex >= workers.size()) return null;
		return workers.get(selectedIndex);
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean value)
	{
		dirty = value;
	}

	public void getParametersFromWidgets()
	{
		for (EnsembleWorker_Base worker : workers)
		{
			// A worker whose widgets fail to read is recorded, and the remaining workers are still
			// read.
			try {worker.getParametersFromWidget();} catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	}

	public void setRefractionStaticsProject(Object context)
	{
		project = context;
		for (EnsembleWorker_Base worker : workers) worker.setRefractionStaticsProject(context);
	}

	// passes the ensemble through the workers that are switched on; returns the last output
	public Ensemble work(Ensemble input) throws Exception
	{
		try
		{
			Ensemble e = input;
			changeState.failed = false;
			for (EnsembleWorker_Base worker : workers)
			{
				// A worker that output a null ensemble ends the chain, and null is returned.
				if (e == null) break;
				// A skipped worker passes the current ensemble unchanged to the next.
				if (!worker.toggledOn || !worker.enabled) continue;
				// On failure the chain stops and the ensemble that was fed to the failing worker
				// is returned, with failed set.
				if (!worker.performWork(e))
				{
					changeState.failed = true;
					break;
				}
				e = worker.output(0);
			}
			return e;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
	}

	protected void listModified()
	{
		dirty = true;
		// The state is filled before the broadcast so listeners read the current flags.
		changeState.set(true, true, true, null);
		if (!loading) emit(MessageType.SequenceModified, null);
	}

	// --- listeners

	public void addListener(GenericObjectListener.Listener listener)
	{
		listenerController.addListener(listener);
	}

	public void removeAllListeners()
	{
		listenerController.removeAllListeners();
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	public void emit(MessageType message, Object data)
	{
		if (message == MessageType.SequenceModified) changeState.listChanged = true;
		// Listeners get the data object when one is given, otherwise the message type itself.
		listenerController.broadcast(this, (data == null) ? message : data);
	}

	// a worker of the sequence changed its parameters
	@Override
	public void handleGenericObjectListener(Object source, Object update)
	{
		// Updates from workers no longer in the list, for instance after remove(), are ignored.
		if (!(source instanceof EnsembleWorker_Base) || !workers.contains(source)) return;
		dirty = true;
		changeState.set(false, false, true, source);
		// The worker's update object is forwarded unchanged, with this sequence as the source.
		listenerController.broadcast(this, update);
	}
}
