package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeRunData;
import com.BrasaLin.Action.Refraction.DelayTime.RefractionDelayAction;
import com.BrasaLin.Action.Refraction.DelayTime.RunParameters;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethods;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActionRegistry {
	
	protected ArrayList<ActionBase> actions = new ArrayList<ActionBase>();
	protected ArrayList<WeakReference<RegistryListener>> listeners = new  ArrayList<WeakReference<RegistryListener>>();

	public void clearActions(){
		try {
		    actions.clear();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void addAction(ActionBase action) {
		
		try {
		if ( action == null ) return;
		actions.add(action);
		 } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Queues a delay-time run set up from the run parameters and runs the queue in an action component: its named options become the action's
	// parameters; the normal delay tolerance is the fixed residual threshold unless the tolerance
	// follows the ray parameters (then the run adapts the threshold to the residuals); the results table holds
	// tableSize offset bins; fixed shots keep their uphole (blanking) delay times; after the run the project's
	// tables are saved with the results, or read back from the project without them
	public void run(RunParameters params) {
		try {
			if ( params == null ) return;
			RefractionDelayAction action = new RefractionDelayAction();
			if ( params.properties != null ) action.parameters = params.properties;
			action.fixedThreshold = params.normalDelayTolerance;
			action.useFixedThreshold = !params.rayParameterTolerance;
			action.maxOffset = params.tableSize * (0.1 + DelayTimeRunData.getInstance().grid.crosslineBinSize());
			if ( params.fixShotsFromBlanking ) RefractionContext.getInstance().setDelayTimeMode(DelayTimeMethods.DelayTimeMode.JustUseUpholeTime);
			addAction(action);
			final boolean save = params.saveResults;
			addAction(new ActionBase() {
				public boolean execute(com.SoldeBex.Windows.Shared.IProgressMonitor progress) {
					if ( save ) RefractionContext.getInstance().flush();
					else RefractionContext.getInstance().notifyTableChanged();
					return true;
				}
			});
			com.BrasaLin.Windows.Action.ActionComponent component = (com.BrasaLin.Windows.Action.ActionComponent) com.SoldeBex.Shared.SharedApplicationData.singleton().getComponentManager().showAndLockComponent(com.BrasaLin.Windows.Action.ActionComponent.class.getName(), "", "");
			component.start(this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public int getActionCount() {
		return actions.size();
	}

	public ActionBase getAction(int idx) {
		try {
		return actions.get(idx);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	public void addListener(RegistryListener listener) {
		
		try {
		
		if ( listener == null ) return;
		
		listeners.add(new WeakReference<RegistryListener>(listener));
		
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	public void clearListeners() {
		try {
		listeners.clear();
		 } catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
	}

	public void notifyListeners() {
		
		boolean debug = ActionBase.isDebugging();
		
		try {
		
		for ( WeakReference<RegistryListener> wa : listeners ) {
			RegistryListener rl = wa.get();
			try {
			if(debug) break;
			if ( rl != null ) {
				rl.onRegistryChanged(this);
			}
			} catch (Exception ex) {
				throw wrapError(ex);
			}
			if(debug) break;
		}
		
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public boolean hasUnfinished() {
		
		boolean debug = ActionBase.isDebugging();
		
		try {
		for ( ActionBase a : actions ) {
			try {
			boolean busy = a.busy;
			if ( debug) return busy;
			if ( busy) {
				return true;
			}
			} catch (Exception ex) {
				throw wrapError(ex);
			}
			if (debug) break;
		}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}
	
	public static interface RegistryListener {
		public void onRegistryChanged(ActionRegistry owner);
	}

	private static Exception wrapError(Exception c) {
		return c;
	}

}
