/*
 * Runs a registry's actions in order on a daemon thread, all sharing one progress monitor, and
 * exposes their progress through an inner table model. The control methods cancel, abort and
 * togglePause only set volatile flags, which run and the current action read. run stamps each
 * action's start and end times into arrays indexed like the registry, and the table model reads
 * them to show elapsed seconds.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;

import javax.swing.table.AbstractTableModel;

/**
 * Thread that runs the actions of a registry one after the other, with one progress monitor, and
 * shows them in a table model (name, description, elapsed time, percent done). The run can be
 * paused between and inside actions, cancelled (the current action is asked to stop and no other
 * action starts) or aborted (cancelled and interrupted).
 */
public class ActionRunner extends Thread
{
    public final int COLUMN_NAME = 0;
    public final int COLUMN_DESCRIPTION = 1;
    public final int COLUMN_ELAPSED = 2;
    public final int COLUMN_PERCENT = 3;

    protected ActionRegistry registry = new ActionRegistry();
    protected ActionProgressMonitor progressMonitor = new ActionProgressMonitor();
    protected volatile boolean done = false;
    protected volatile boolean cancelRequested = false;
    protected volatile boolean paused = false;
    protected volatile ActionBase current = null;
    protected long[] startMillis = new long[0];
    protected long[] endMillis = new long[0];
    protected ActionTableModel tableModel = new ActionTableModel();

    public ActionRunner()
    {
        setDaemon(true);
    }

    public void setRegistry(ActionRegistry registry)
    {
        this.registry = registry;
        // One timing slot per action; a zero start time means the action has not started, and the
        // table model shows it as an empty cell.
        startMillis = new long[registry.getActionCount()];
        endMillis = new long[registry.getActionCount()];
    }

    public ActionRegistry getRegistry() { return registry; }

    public ActionProgressMonitor getProgressMonitor() { return progressMonitor; }

    public AbstractTableModel getTableModel() { return tableModel; }

    public boolean isDone() { return done; }

    public boolean isPaused() { return paused; }

    public ActionBase getCurrentAction() { return current; }

    /** Asks the current action to stop; no further action starts. */
    public void cancel()
    {
        cancelRequested = true;
        paused = false;
        // Reads the volatile field once, so the null check and the writes act on the same action
        // even if run moves to the next one meanwhile.
        ActionBase action = current;
        if (action != null)
        {
            action.cancelRequested = true;
            action.paused = false;
        }
    }

    /** Cancels and interrupts the thread. */
    public void abort()
    {
        cancel();
        // The interrupt ends the pause wait in run and can wake a blocking call inside the current
        // action; cancel runs first so the flags are already set when the thread wakes.
        interrupt();
    }

    /** Pauses or resumes the run. */
    public void togglePause()
    {
        paused = !paused;
        ActionBase action = current;
        if (action != null)
        {
            action.paused = paused;
            action.state = paused ? JavaSeisViewer.Paused : JavaSeisViewer.Running;
        }
        progressMonitor.setPaused(true);
    }

    @Override
    public void run()
    {
        try
        {
            for (int i = 0; i < registry.getActionCount(); i++)
            {
                // Grows the timing arrays when the registry holds more actions than when they were
                // sized and keeps earlier times; for example, arrays of length 2 are copied to
                // length 3 when a third action appears at i = 2.
                if (startMillis.length <= i)
                {
                    startMillis = java.util.Arrays.copyOf(startMillis, registry.getActionCount());
                    endMillis = java.util.Arrays.copyOf(endMillis, registry.getActionCount());
                }
                ActionBase action = registry.getAction(i);
                if (action == null) continue;
                // After a cancel, the remaining actions are only marked Cancelled and never
                // executed, so every row still gets a final state.
                if (cancelRequested)
                {
                    action.state = JavaSeisViewer.Cancelled;
                    continue;
                }
                while (paused && !cancelRequested)
                {
                    // Polls every 200 ms until the run is resumed or cancelled; an interrupt also
                    // ends the wait.
                    try { Thread.sleep(200); } catch (InterruptedException ie) { break; }
                }
                // current, owner and monitor are set before execute, so cancel and togglePause
                // reach this action and it can report progress.
                current = action;
                action.owner = new WeakReference<ActionRunner>(this);
                action.state = JavaSeisViewer.Running;
                action.busy = true;
                action.monitor = progressMonitor;
                startMillis[i] = System.currentTimeMillis();
                progressMonitor.setDescription(action.actionName);
                progressMonitor.setPercentDone(0.0);
                boolean ok = false;
                try
                {
                    // A false return and a thrown exception both mark the action failed; only the
                    // exception path fills failureReason.
                    ok = action.execute(progressMonitor);
                }
                catch (Exception ex)
                {
                    ExceptionMonitor.add(ex);
                    action.failed = true;
                    action.failureReason = ex.toString();
                }
                endMillis[i] = System.currentTimeMillis();
                action.busy = false;
                if (!ok) action.failed = true;
                // Cancellation outranks failure in the final state, and percentDone is forced to
                // 100 only when the action did not fail.
                if (action.cancelRequested) action.state = JavaSeisViewer.Cancelled;
                else action.state = action.failed ? JavaSeisViewer.Failed : JavaSeisViewer.Finished;
                if (!action.failed) action.percentDone = 100.0;
                progressMonitor.setPaused(true);
                registry.notifyListeners();
            }
        }
        catch (Exception ex) {ExceptionMonitor.add(ex);}
        finally
        {
            // The finally block clears current and sets done even when the loop throws, so isDone
            // becomes true at the end of every run.
            current = null;
            done = true;
        }
    }

    /** The actions of the registry, one a row. */
    protected class ActionTableModel extends AbstractTableModel
    {
        @Override
        public int getRowCount() { return registry == null ? 0 : registry.getActionCount(); }

        @Override
        public int getColumnCount() { return 4; }

        @Override
        public Object getValueAt(int row, int column)
        {
            ActionBase action = registry.getAction(row);
            if (action == null) return "";
            if (column == COLUMN_NAME) return action.actionName;
            if (column == COLUMN_DESCRIPTION)
            {
                // Shows failureReason first, then finishMessage once the action is Finished,
                // otherwise the live statusMessage.
                if (action.failed) return action.failureReason;
                if (action.state == JavaSeisViewer.Finished) return action.finishMessage;
                return action.statusMessage;
            }
            if (column == COLUMN_ELAPSED)
            {
                // Shows whole elapsed seconds, using the current time while no end is recorded: a
                // start of 10000 ms, no end and a current time of 13500 ms gives "3".
                if (row >= startMillis.length || startMillis[row] == 0) return "";
                long end = endMillis[row] != 0 ? endMillis[row] : System.currentTimeMillis();
                return Long.toString((end - startMillis[row]) / 1000);
            }
            if (column == COLUMN_PERCENT) return String.format("%.1f", action.percentDone);
            return "";
        }
    }
}
