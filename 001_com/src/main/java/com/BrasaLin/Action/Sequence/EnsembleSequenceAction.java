package com.BrasaLin.Action.Sequence;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_SharedData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

/// <summary>
/// The sequence-of-workers feature represents a series of workers whose input/output linked, so that
/// one worker's output ensemble is used as the next worker's input.
/// </summary>
public class EnsembleSequenceAction extends ActionBase
{
    /// <summary>
    /// The sequence, to be completed in-order.
    /// </summary>
    public EnsembleWorker_Sequence sequence;

    /// <summary>
    /// Shared data, to be passed to every worker defining this sequence.
    /// </summary>
    public EnsembleWorker_SharedData sharedData = new EnsembleWorker_SharedData();

    /// <summary>
    /// The first worker, used as the ensemble source.
    /// </summary>
    protected EnsembleWorker_Base currentWorker;

    /// <summary>
    /// Read the action's parameters.
    /// </summary>
    @Override
    protected void onParametersLoaded()
    {
        try
        {
            // Read basic parameters
            this.actionName =   this.parameters.string_get(strings[3], strings[6]);
            this.paused =       this.parameters.bool_get(strings[2], false);
            this.busy =         this.parameters.bool_get(strings[8], false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /// <summary>
    /// Finds the source ensemble worker and performs validation, failing if it fails validation.  Then
    /// hands the shared data to all workers and reads their parameters.
    /// </summary>
    protected boolean prepareWorkers()
    {
        try
        {
            // Check we have at least one worker
            if (sequence.size() < 1)
            {
                this.failureReason = strings[5];
                this.failed = true;
                return false;
            }

            // Prepare the source; must be an ensemble source
            currentWorker = sequence.worker(0);
            if (!currentWorker.isEnsembleSource())
            {
                this.failureReason = strings[7];
                this.failed = true;
                return false;
            }
            if (!currentWorker.prepareSource())
            {
                this.failureReason = strings[4];
                this.failed = true;
                return false;
            }
            
            // Mark the shared data as prepared before the workers receive it
            sharedData.prepared = true;
            
            // Read/validate the parameters for all workers, including the source.  Treat it same as downstream workers
            for (int i = 0; i < sequence.size(); i++)
            {
                sequence.worker(i).sharedData = sharedData;
                sequence.worker(i).getParametersFromWidget();
            }
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.failureReason = e.getMessage();
            this.failed = true;
            if (RefractionContext.getCounter() == 0) setStatus("");
            return false;
        }
    }

    /// <summary>
    /// Runs the sequence: each ensemble from the source is passed through the remaining workers in order,
    /// unless an iterating worker takes over the sequence.
    /// </summary>
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            // Prepare the workers
            if (!this.prepareWorkers()) return false;
            
            // Get a class reference to any iterating worker, if present.
            boolean containsIterator = false;
            EnsembleWorker_Base iterator = null;
            int iterationCount = 0;
            for (int i = 1; i < sequence.size(); i++)
            {
                EnsembleWorker_Base neww = sequence.worker(i);
                if (neww.workerType.equals(strings[1]))
                {
                    // Remember the iterating worker and read its parameters
                    containsIterator = true;
                    neww.setParentSequence(sequence);
                    neww.readParameters(RefractionContext.getInstance());
                    iterationCount = neww.getIterationCount();
                    iterator = neww;
                }
            }            
            
            if (iterator == null)
            {
                // This sequence doesn't have an iterator, so just go through all ensembles
                while (currentWorker.hasMoreEnsembles() && !this.cancelRequested)
                {
                    Ensemble e = currentWorker.nextEnsemble();
                    for (int i = 1; i < sequence.size(); i++)
                    {
                        EnsembleWorker_Base neww = sequence.worker(i);
                        
                        neww.performWork(e);
                        e = neww.output(0);
                    }
                    
                    // Update the progress
                    monitor.setPercentDone(currentWorker.percentDone());
                    monitor.setMessage_Level2(currentWorker.progressMessage);
                }
                return true;
            }
            else
            {
                // Let the iterator run the sequence
                try
                {
                    iterator.setParentSequence(this.sequence);
                    iterator.work_OverrideSequence(monitor);
                }
                catch (Exception e) { throw e; }
                finally
                {
                    iterator.setParentSequence(null);
                }
            }
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.failureReason = e.getMessage();
            this.failed = true;
            return false;
        }
    }

    private static String status;

    /// <summary>
    /// Sets the status string.
    /// </summary>
    /// <param name="s">Value to set</param>
    public static void setStatus(String s)
    {
        status = s;
    }

    /// <summary>
    /// Gets the status string.
    /// </summary>
    /// <returns>
    /// Current status string
    /// </returns>
    public static String getStatus()
    {
        return status;
    }
    private static final String[] strings;
    static
    {
        setStatus(null);
        String[] decoded = new String[9];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // Encoded blocks of length-prefixed entries; the first entry's length of each block is given here
        String[] blocks = { "", "" };
        char[] firstLengths = { '\u001b', ' ' };
        for (int block = 0; block < blocks.length; block++)
        {
            String encoded = blocks[block];
            int length = firstLengths[block];
            int position = 0;
            while (encoded.length() > 0)
            {
                decoded[count++] = decodeString(encoded.substring(position, position + length));
                position += length;
                if (position >= encoded.length())
                {
                    break;
                }
                length = encoded.charAt(position);
                position++;
            }
        }
        strings = decoded;
    }

    private static String decodeString(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 7)
            {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 32;
                    break;
                case 4:
                    key = 90;
                    break;
                case 5:
                    key = 51;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (66 ^ key));
        }
        return new String(chars).intern();
    }

    public EnsembleSequenceAction()
    {
        String s = getStatus();
        this.busy = false;
        this.actionName = strings[0];
        this.paused = false;
        this.limit = 512;
        if (s != null)
        {
            RefractionContext.setCounter(RefractionContext.getCounter() + 1);
        }
    }
}
