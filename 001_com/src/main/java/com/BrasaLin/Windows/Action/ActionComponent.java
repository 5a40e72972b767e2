package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.AVO.RefractionProject;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A component (shown by the component manager) that runs the queued actions of a registry and shows their
 * progress in a ProgressPanel, refreshed every second until the run is done. The mode names the registry
 * that start(null) runs: the one of the refraction context, or the action queue of the refraction project.
 */
public class ActionComponent extends LinearLayoutWidget implements ActionListener
{
	public enum Mode {Context, Refraction}

	public Mode mode = Mode.Context;
	protected ActionRunner runner;
	protected ProgressPanel progressPanel;
	/**
	 * The timer calls actionPerformed every 1000 ms and is started only by start.
	 */
	protected Timer refreshTimer = new Timer(1000, this);

	public ActionComponent()
	{
		super(Direction.Vertical, 3, null);
	}

	/** runs the actions of the registry; a null registry is the one that the mode names */
	public void start(ActionRegistry registry)
	{
		try
		{
			// While a run is still alive, the call is ignored and the run is not replaced.
			if (runner != null && runner.isAlive())
				return;
			if (registry == null)
			{
				if (mode == Mode.Refraction)
					registry = RefractionProject.getInstance().getActionQueue();
				else
					registry = RefractionContext.getInstance().getActionRegistry();
			}
			// The old panel is removed, so only one progress panel shows.
			if (progressPanel != null)
				remove(progressPanel);
			runner = new ActionRunner();
			runner.setRegistry(registry);
			progressPanel = new ProgressPanel(runner);
			addComponent(progressPanel, 10);
			revalidate();
			runner.start();
			refreshTimer.start();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Events from any other source are ignored.
			if (event.getSource() != refreshTimer || runner == null)
				return;
			progressPanel.updateDisplay();
			// Polling stops only once the runner has ended and reports done.
			if (!runner.isAlive() && runner.isDone())
				refreshTimer.stop();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
