/*
 * Runs a per-station pass over a seismic line. Each station's traces are read into one reused
 * ensemble, cleaned by the refraction context, run through the worker sequence and stacked. The
 * semblance engine then optionally recomputes that station and fills one row of the HVA matrix.
 * The caller must set source, m_worker and (for HVA) colorTableMargin before execute, because the
 * constructor leaves them unset. Once every station is done, the results are written onto the line
 * and broadcast, and any exception is recorded in failed and failureReason instead of being
 * thrown.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackViewModel;
import com.BrasaLin.Stack.VersionSelectorWidget;

public class HvaComputeAction extends ActionBase
{
    public StackViewModel m_stack;
    /**
     * Built around m_stack in the constructor, so the engine and the stack share one view model.
     */
    public VersionSelectorWidget m_semblanceEngine;
    public SeismicLine source;
    /**
     * Receives a clone of each station's ensemble rather than the reused instance, which is
     * cleared on the next station.
     */
    public EnsembleWorker_Sequence m_worker;
    public boolean m_recomputeSemblance;
    public boolean m_computeHva;
    /**
     * Holds one row per station, each as wide as the engine's envelope resolution, and is
     * allocated only when m_computeHva is set.
     */
    protected float[][] hvaMatrix;
    /**
     * Indexed by station, so with m_computeHva set it needs at least getStationCount() entries; a
     * shorter array throws inside the loop, and the run is reported as failed.
     */
    public double[] colorTableMargin;
    private static int[] flags;
    private static final String ACTION_NAME;

    static {
        // Creates the shared flags array once, at class load, unless it was already set.
        if (getFlags() == null) {
            setFlags(new int[5]);
        }
        // XOR-decode the action name
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 120;
                    break;
                case 4:
                    key = 105;
                    break;
                case 5:
                    key = 74;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (15 ^ key));
        }
        ACTION_NAME = new String(chars).intern();
    }

    public float[][] getHvaMatrix() {
        return hvaMatrix;
    }

    /**
     * By default the semblance is recomputed and HVA is off; callers turn on m_computeHva
     * explicitly.
     */
    public HvaComputeAction() {
        final int[] flags = getFlags();
        m_stack = new StackViewModel();
        m_semblanceEngine = new VersionSelectorWidget(m_stack);
        m_recomputeSemblance = true;
        m_computeHva = false;
        super.busy = true;
        super.actionName = ACTION_NAME;
        super.paused = false;
        super.limit = 512;
        if (flags == null) {
            int counter = RefractionContext.getCounter();
            counter++;
            RefractionContext.setCounter(counter);
        }
    }

    @Override
    public boolean execute(final IProgressMonitor progressMonitor) {
        final int[] flags = getFlags();
        try {
            final RefractionContext instance = RefractionContext.getInstance();
            final Ensemble ensemble = new Ensemble();
            this.m_semblanceEngine.init(this.source.getStationCount(), this.source.getGrid());
            if (this.m_computeHva) {
                this.hvaMatrix = new float[this.source.getStationCount()][this.m_semblanceEngine.getEnvelopeResolution()];
            }
            int i = 0;
            boolean recompute;
            while (true) {
                if (i < this.source.getStationCount()) {
                    // Clears the reused ensemble so the previous station's traces are not carried
                    // into this one.
                    ensemble.clearTraces(false);
                    this.source.readTrace(i, ensemble);
                    instance.preserveDeadTracesByBlockIndex(ensemble, true, true);
                    instance.rectifySuperset(ensemble);
                    final Ensemble work = this.m_worker.work(ensemble.clone());
                    this.m_stack.process(work, true);
                    this.m_semblanceEngine.setProgressTier(80, 8);
                    recompute = this.m_recomputeSemblance;
                    if (flags == null) {
                        break;
                    }
                    if (recompute) {
                        // Recomputes semblance for station i only; the grid itself is refreshed
                        // once, after the loop.
                        this.m_semblanceEngine.process(i, this.source.getGrid());
                    }
                    if (this.m_computeHva) {
                        this.m_semblanceEngine.fillRow(this.colorTableMargin[i], this.hvaMatrix[i]);
                    }
                    // Progress is reported before i advances, so with 200 stations station 50
                    // shows 25% and the last shows 99.5%.
                    progressMonitor.setPercentDone(100.0 * i / this.source.getStationCount());
                    ++i;
                    if (flags != null) {
                        continue;
                    }
                }
                recompute = this.m_recomputeSemblance;
                break;
            }
            if (recompute) {
                this.source.getGrid().refresh();
            }
            if (this.m_recomputeSemblance) {
                Messenger.broadcast(Messenger.Message.ProfileSemblanceRecomputed, null, null);
            }
            if (this.m_computeHva) {
                // Attaches the matrix and the engine's indexes to the line before HvaComputed is
                // broadcast, so listeners already see the new values; this action is passed as the
                // message sender.
                this.source.attachedContainerId = this.hvaMatrix;
                this.source.gainFactor = this.m_semblanceEngine.geometryListIndex();
                this.source.floorFactor = this.m_semblanceEngine.worksetRootId();
                Messenger.broadcast(Messenger.Message.HvaComputed, this, null);
            }
            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.failureReason = ex.getMessage();
            this.failed = true;
            return false;
        }
    }

    public static void setFlags(final int[] flags) {
        HvaComputeAction.flags = flags;
    }

    public static int[] getFlags() {
        return HvaComputeAction.flags;
    }

    @Override
    protected void onParametersLoaded() {
    }
}
