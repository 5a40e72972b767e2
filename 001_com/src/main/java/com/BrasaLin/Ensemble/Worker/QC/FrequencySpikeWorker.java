/*
 * Computes a frequency spike value for every trace that has data and writes it into a new Double
 * header entry in the ensemble's dictionary. work adds the header entry, then loops over the
 * traces. For each trace it copies the samples into a reusable float buffer and passes that buffer
 * to an FFT_1D_Wrapper, whose result goes into the trace header. The loop is cut off entirely when
 * NoiseLevelWorker supplies no helper array. The editor is an empty vertical layout, and each
 * parameter callback only calls onParamsChanged. Output 0 is the same ensemble object that work
 * received.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class FrequencySpikeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected boolean configurable;

    /**
     * Fixed text looked up by index: name, category, description, id, the header entry's name and
     * description, and output names. It is filled once when the class loads.
     */
    private static final String[] STRINGS;

    // Decode the packed string table
    static
    {
        // Eight slots, and this class reads indexes 0 to 7. A ninth decoded chunk would throw
        // ArrayIndexOutOfBoundsException while the class loads.
        String[] table = new String[8];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 7;
        int key = 21;
        int pos = -1;
        boolean secondPart = false;

        // Runs the same chunk walk as the string table in DcBiasWorker. Each pass skips one
        // character, decodes chunkLength characters, and reads the next length from the character
        // that follows. After the first source is exhausted it switches once to a second source
        // with length 23 and key 39, and it stops after that one.
        while (packedLength > 0)
        {
            pos++;
            table[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;

            if (pos < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }

            if (secondPart)
            {
                break;
            }

            packed = "";
            packedLength = packed.length();
            chunkLength = 23;
            key = 39;
            pos = -1;
            secondPart = true;
        }

        STRINGS = table;
    }

    /**
     * XORs each character with key ^ mask, where the mask depends on the position modulo 7.
     * Decoding the output again with the same key restores the input.
     */
    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            int mask;

            switch (i % 7)
            {
                case 0:
                    mask = 1;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 15;
                    break;
                case 4:
                    mask = 101;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 34;
                    break;
            }

            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }

        // Interning returns the canonical String instance for the decoded text.
        return new String(chars).intern();
    }

    protected FFT_1D_Wrapper fft;   // Helper class for computing frequency spikes using FFT

    protected Ensemble ensemble;
    /**
     * Sample buffer reused across traces and across work calls. It is reallocated only when a
     * trace's length differs from it.
     */
    protected float[] traceData;

    protected LinearLayoutWidget layout;    // GUI widget to edit the parameters

    //--------------------------------------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------------------------------------

    public FrequencySpikeWorker()
    {
        fft = new FFT_1D_Wrapper(10);

        ensemble = null;

        traceData = null;

        try
        {
            String[] strings = STRINGS;
            // name, category and description are inherited fields. An exception here is logged and
            // construction continues.
            name = strings[1];
            category = strings[4];
            description = strings[6];
            configurable = true;
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    @Override
    public String uniqueID()
    {
        // The lookup is not wrapped, so an exception here reaches the caller.
        return STRINGS[3];
    }

    /**
     * Called by each GUI and parameter callback. It does nothing, so no parameter is read or
     * written by this worker.
     */
    protected void onParamsChanged()
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            onParamsChanged();
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    //--------------------------------------------------------------------------------------------------------
    // Interaction between the parameter editor GUI and parameters.
    //--------------------------------------------------------------------------------------------------------

    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            onParamsChanged();
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }   // End of handleParameterWidgetChanged method

    public void getParametersFromWidget()
    {
        if (layout == null)
        {
            return;
        }

        try
        {
            onParamsChanged();
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }   // End of getParametersFromWidget method

    //--------------------------------------------------------------------------------------------------------
    // Methods related to parameter editor GUI.
    //--------------------------------------------------------------------------------------------------------

    public boolean hasEditorWidget()
    {
        return true;
    }

    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (layout == null)
            {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            }

            return layout;
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
            throw f;
        }
    }   // End of editorWidget method

    public void reloadEditorWidgetFromParams()
    {
    }

    //--------------------------------------------------------------------------------------------------------
    // The method that does the work.
    //--------------------------------------------------------------------------------------------------------

    protected void work(Ensemble inputEnsemble) throws Exception
    {
        RefractionContext[] refractionHelper = NoiseLevelWorker.getHelperArray();

        try
        {
            ensemble = inputEnsemble;

            EnsembleHeaderDictionary header_dict = inputEnsemble.dictionary();
            String[] strings = STRINGS;
            // The entry is added once per call, before the loop, and its returned index is reused
            // for every trace's putDouble. It is added even when the loop later writes nothing.
            int freq_spike_index_hd = header_dict.addEntry(strings[5], strings[2], DataType.Double);

            /////////////////////////////////////////////////////////////////
            // For each trace in the ensemble. Compute the frequency spike for the trace
            /////////////////////////////////////////////////////////////////

            int nTraces = inputEnsemble.traceCount();

            for (int iTrace = 0; iTrace < nTraces; iTrace++)
            {
                EnsembleTrace trace = inputEnsemble.trace(iTrace);

                try
                {
                    // With no helper array, the first pass leaves the loop, so no trace receives a
                    // value. The break does not pass through the catch.
                    if (refractionHelper == null)
                    {
                        break;
                    }

                    // A trace without data is skipped, and its header entry keeps whatever it
                    // already held.
                    if (!trace.hasData())
                    {
                        continue;
                    }
                }
                catch(Exception excSerr)
                {
                    // The inner catch blocks rethrow the same exception through asException. They
                    // only route it to the outer catch, which ends the whole loop.
                    throw asException(excSerr);
                }

                FloatArrayWrapper inputWaveform = trace.data();     // Load data into 'inputWaveform'

                try
                {
                    // Allocates the buffer for the first trace that has data.
                    if (traceData == null)
                    {
                        traceData = new float[inputWaveform.length()];
                    }
                }
                catch(Exception excSerr)
                {
                    throw asException(excSerr);
                }

                try
                {
                    // Resizes only on a length change. For traces of 1000, 1000 and 500 samples,
                    // the first is allocated here or earlier, the second reuses the buffer and the
                    // third causes a new 500-element array.
                    if (traceData.length != inputWaveform.length())
                    {
                        traceData = new float[inputWaveform.length()];
                    }
                }
                catch(Exception excSerr)
                {
                    throw asException(excSerr);
                }

                // The copy gives computeFrequencySpike a plain float array of exactly the trace's
                // length.
                inputWaveform.copyToArray(traceData);

                float noiseLevel = fft.computeFrequencySpike(traceData);

                // The value is stored as a double under the entry added before the loop.
                trace.header().putDouble(freq_spike_index_hd, noiseLevel);
            }   // End of 'iTrace' loop
        }
        catch(Exception excHikv)
        {
            ExceptionMonitor.add(excHikv);
            success = false;
            errorMessage = excHikv.getMessage();
        }
    }   // End of 'work' method

    //--------------------------------------------------------------------------------------------------------
    // Methods related to the outputs.
    //--------------------------------------------------------------------------------------------------------

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int iOutput) throws Exception
    {
        try
        {
            if (iOutput == 0)
            {
                return (ensemble != null);
            }

            return false;
        }
        catch (Exception e)
        {
            throw asException(e);
        }
    }

    public String outputName(int iOutput) throws Exception
    {
        try
        {
            // Every index other than 0 shares one fallback name.
            return (iOutput == 0) ? STRINGS[0]: STRINGS[7];
        }
        catch (Exception e)
        {
            throw asException(e);
        }
    }

    public Ensemble output(int iOutput) throws Exception
    {
        try
        {
            return (iOutput == 0) ? ensemble: null;
        }
        catch (Exception e)
        {
            throw asException(e);
        }
    }

    private static Exception asException(Exception e)
    {
        return e;
    }

}
