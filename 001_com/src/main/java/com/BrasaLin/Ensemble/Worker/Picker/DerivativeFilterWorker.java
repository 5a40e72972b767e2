/*
 * Squares every sample of each trace in an ensemble and writes back either those squares or a
 * centred-difference slope of them, depending on an integer parameter. Settings come from a lazily
 * built editor panel. Every Swing or widget callback funnels into updateParameters, which copies
 * the radio selection and spinner value into the inherited parameters store and, for user edits,
 * broadcasts a change. work reads its settings back from parameters and reuses four grow-only
 * scratch arrays across traces and calls. It keeps the ensemble it processed so the single output
 * can hand it back, and nothing reaches parameters from the panel until editorWidget has run once.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>
 * DerivativeFilterWorker is a data filter that works on the squared amplitude of each trace.
 * It can write back either the squared samples or their smoothed slope.
 * </p>
 *
 */
public class DerivativeFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener,ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener
{
	protected boolean configurable;


    /**
     * Last ensemble passed to work; it stays null until then, and that is what outputValid and
     * output report on.
     */
    protected Ensemble ensemble = null;

    /**
     * Scratch buffers shared by every trace and every call. They start at 10 floats and are
     * replaced, never shrunk, so slots past the current trace length can hold values from earlier
     * traces.
     */
    protected float[] samples = new float[10], cumulativeSquares = new float[10], squares = new float[10], derivatives = new float[10];

    /**
     * Table of 17 strings that the rest of the class reads by index for display text, the
     * identifier and parameter keys; the static block below fills it once.
     */
    private static final String[] STRINGS;

    // decodes the string table
    static
    {
        String[] table = new String[17];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = 17;
        int pos = -1;
        int key = 91;
        boolean lastBlob = false;
        // Each character of a chunk is XORed with the key XORed with one of seven masks chosen by
        // its position modulo 7. After a chunk, the character that follows it gives the next chunk
        // length. A second pass with a new key and chunk length runs once before the table is
        // published.
        while (blobLength > 0)
        {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength)
            {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
                break;
            blob = "";
            blobLength = "".length();
            chunkLength = 5;
            pos = -1;
            key = 27;
            lastBlob = true;
        }
        STRINGS = table;
    }

    public DerivativeFilterWorker()
    {
        // Fills the inherited identity fields; a failure is only logged, so the worker is still
        // constructed.
        try
        {
            configurable = true;
            name = STRINGS[4];
            description = STRINGS[2];
            category = STRINGS[11];
            enabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object originator, Object infoObject)
    {
        try
        {
            updateParameters(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }//end handleGenericObjectListener()



    /**
     * @return globally unique identifier for task implementation
     */
    @Override
    public String uniqueID()
    {
        return STRINGS[9];
    }//end uniqueID()

    @Override
    public void handleParameterWidgetChanged(Object Originator)
    {
        try
        {
            updateParameters(true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }//end handleParameterWidgetChanged()

    @Override
    public void getParametersFromWidget()
    {
        try
        {

            // Without the panel there is nothing to read, so parameters keep whatever values they
            // already hold.
            if (widget == null)
                return;
            // Passing false means pulling values for the framework does not trigger another
            // broadcast.
            updateParameters(false);

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }//end getParametersFromWidget()

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    protected LinearLayoutWidget widget;
    protected RadioGroupWidget radioGroup;
    protected SpinnerNumberModel spinnerModel;
    protected JSpinner spinner;

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // Built once and then returned as it is, so the listeners attached below are
            // registered only once.
            if (widget == null)
            {
                RefractionContext ctx = RefractionContext.getInstance();
                ctx.prepare();

                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                // Horizontal group of four option labels whose selected index later becomes a
                // parameter.
                radioGroup = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, STRINGS[5], STRINGS[15], STRINGS[1], STRINGS[0]);

                widget.addComponent(radioGroup, 0);
                radioGroup.getListeners().addListener(this);
                // Spinner starts at 1 and is limited to 1 through 20 in steps of 1.
                spinnerModel = new SpinnerNumberModel(1, 1, 20, 1);
                spinner = new JSpinner(spinnerModel);
                widget.addHorzPair(new JLabel(STRINGS[10]), 2, spinner, 2);
                spinner.addChangeListener(this);
                widget.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(widget, -2, null, true);

            }
            return widget;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // Rethrown after logging, so callers see the failure, unlike the other handlers here,
            // which only log.
            throw e;
        }
    }//end editorWidget()

    public void enableOption()
    {
        try
        {
            parameters.bool_put(STRINGS[14], true);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

    }//end enableOption()



    protected void updateParameters(boolean emitSignal)
    {
        try
        {
            // This guard is needed because radioGroup and spinnerModel exist only after
            // editorWidget has built them.
            if (widget == null)
                return;
            // Stores the zero-based index of the chosen radio button and the spinner's integer
            // value.
            parameters.int_put(STRINGS[5], radioGroup.getSelectedIndex());
            parameters.int_put(STRINGS[13], spinnerModel.getNumber().intValue());
            if (emitSignal)
                broadcast(this, STRINGS[3]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }//end updateParameters()

    @Override
    public void stateChanged(ChangeEvent e)
    {
        try
        {
            updateParameters(true);
        }
        catch (Exception ee)
        {
            ExceptionMonitor.add(ee);
        }
    }//end stateChanged()

    public void reloadEditorWidgetFromParams()
    {
    }//end reloadEditorWidgetFromParams()

    @Override
    public String
    getColumnName()
    {
        try
        {
            return STRINGS[12];
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return "";
        }
    }//end getColumnName()




    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            updateParameters(true);
        }
        catch (Exception ee)
        {
            ExceptionMonitor.add(ee);
        }
    }//end itemStateChanged()

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            updateParameters(true);
        }
        catch (Exception ee)
        {
            ExceptionMonitor.add(ee);
        }
    }//end actionPerformed()




    protected void work(Ensemble inputEnsemble) throws Exception
    {
        // The halt reason is read once, before any trace, and tested at the start of each trace. A
        // non-null value returns early, leaving traces already handled rewritten and the ensemble
        // kept.
        String haltReason = PickerState.haltReason();
        float derivative;
        try
        {
            RefractionContext ctx = RefractionContext.getInstance();
            ctx.prepare();
            this.ensemble = inputEnsemble;
            // output selection: 1 writes the squared samples, 2 the derivative
            int order = parameters.int_get(STRINGS[6], 0);
            // dGap sets how many neighbours on each side enter the slope and how many samples at
            // each end are forced to zero.
            int dGap = parameters.int_get(STRINGS[7], 0);
            int i, j, length;

            EnsembleTrace trace;



            // process each trace
            for (int z = 0; z < ensemble.traceCount(); z++)
            {
                trace = ensemble.trace(z);
                length = trace.data().length();
                if (haltReason != null)
                    return;

                //grow the work arrays as needed
                if (length > samples.length)
                {
                    // The 100 extra slots let slightly longer later traces reuse these buffers
                    // without another allocation.
                    samples = new float[length + 100];
                    cumulativeSquares = new float[length + 100];
                    squares = new float[length + 100];
                    derivatives = new float[length + 100];
                }

                //copy data to samples array
                trace.data().copyToArray(samples);
                // running sum of squared samples
                cumulativeSquares[0] = samples[0] * samples[0];
                for (i = 1; i < length; i++)
                {
                    cumulativeSquares[i] = cumulativeSquares[i - 1] + samples[i] * samples[i];
                }

                // convert samples into squares
                for (i = 0; i < length; i++)
                {
                    // These squares feed both possible outputs.
                    squares[i] = samples[i] * samples[i];
                }

                // set derivative values with beginning and end gaps to zero
                for (i = 0; i <= dGap; i++)
                {
                    // Zeroes the first and last dGap+1 slots. For length 10 and dGap 2 this clears
                    // 0..2 and 7..9, leaving 3..6 to compute, and i=6 reads squares[8], still
                    // inside the trace.
                    derivatives[i] = 0;
                    derivatives[length - 1 - i] = 0;
                }

                // calculate derivatives for region between the beginning and end gaps
                for (i = dGap + 1; i < length - 1 - dGap; i++)
                {

                    // Averages dGap centred differences of the squares, each divided by its span
                    // 2j. For dGap 2 and squares rising by 1 per sample, (2/2 + 4/4)/2 gives a
                    // slope of 1.
                    derivative = 0;
                    for (j = 1; j <= dGap; j++)
                    {
                        derivative += (squares[i + j] - squares[i - j]) / (2 * j);
                    }
                    derivatives[i] = derivative / dGap;
                }

                // copy result back to trace
                if (order == 1)
                    trace.data().insertArray(squares, length);

                // Any other order value leaves the trace data untouched, while the ensemble is
                // still kept for output.
                if (order == 2)
                    trace.data().insertArray(derivatives, length);

            }

        }
        catch (Exception e)
        {
            // Errors are not thrown from here; they are logged and reported through success and
            // errorMessage.
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }


    }//end work()


    /**
     * Exactly one output, at index 0.
     */
    public int outputCount()
    {
        return 1;
    }//end outputCount()

    public boolean
    outputValid(int output) throws Exception
    {
        try
        {
            // Index 0 counts as valid only once work has stored an ensemble.
            if (0 != output)
                return false;
            return (ensemble != null);
        }
        catch (Exception e)
        {
            throw e;
        }
    }//end outputValid()

    public String
    outputName(int output) throws Exception
    {
        try
        {
            // Index 0 and every other index get different names from the table.
            return (0 == output) ? STRINGS[16] : STRINGS[8];
        }
        catch (Exception e)
        {
            throw e;
        }
    }//end outputName()

    public Ensemble output(int i) throws Exception
    {
        try
        {
            // Hands back the ensemble object that work last received, after its traces were
            // rewritten.
            if (0 == i)
                return ensemble;
            return null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }//end output()






};
