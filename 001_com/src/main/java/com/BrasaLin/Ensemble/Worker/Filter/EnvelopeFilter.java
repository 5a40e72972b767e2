package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class EnvelopeFilter extends EnsembleWorker_Base implements IParameterWidgetListener
    {
	protected boolean initialized;

    protected Ensemble ensemble = null;

    protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(512);
    protected float[] buffer = null;

    protected LinearLayoutWidget
        layoutWidget;

    public EnvelopeFilter()
        {
        try
            {
            final String[] strings = stringTable;
            name = strings[2];
            category = strings[1];
            description = strings[3];
            initialized = true;
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    @Override public String uniqueID()
        {
        final String[] strings = stringTable;
        return strings[4];
        }

    @Override public void handleParameterWidgetChanged(Object iParameterWidget)
        {
        }

    @Override public void reloadEditorWidgetFromParams()
        {
        }

    @Override public void getParametersFromWidget()
        {
        if (layoutWidget == null) return;
        }

    @Override public boolean hasEditorWidget()
        {
        return false;
        }

    @Override public JComponent editorWidget() throws Exception
        {
        try
            {
        if (layoutWidget == null)
            layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        return layoutWidget;
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            throw e;
            }
        }

    protected void work(Ensemble iEnsemble) throws Exception
        {
        String abort = FrequencyFilterWorker.getAbortReason();
        try
            {
            ensemble = iEnsemble;

            // replace each trace's samples with their envelope, in place
            for (int traceIndex = 0;
                 traceIndex < iEnsemble.traceCount();
                 traceIndex += 1)
                {
                EnsembleTrace trace = iEnsemble.trace(traceIndex);

                if (abort != null) return;

                if (trace.hasData())
                    {
                    FloatArrayWrapper data = trace.data();

                    if (buffer == null) buffer = new float[data.length()];
                    if (buffer.length != data.length()) buffer = new float[data.length()];
                    data.copyToArray(buffer);
                    fft.envelope(buffer);

                    data.insertArray(buffer, buffer.length);
                    }
                }
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
            }
        }

    @Override public int outputCount()
        {
        return 1;
        }

    @Override public boolean outputValid(int index) throws Exception
        {
        try
            {
        return (index == 0) && (ensemble != null);
            }
        catch (Exception e)
            {
            throw e;
            }
        }

    @Override public String outputName(int index) throws Exception
        {
        try
            {
        final String[] strings = stringTable;

        return (index == 0)
                       ? strings[0]
                       : strings[5];
            }
        catch (Exception e)
            {
            throw e;
            }
        }

    @Override public Ensemble output(int index) throws Exception
        {
        try
            {
        final Ensemble ensemble = (index == 0)
                         ? this.ensemble
                         : null;

        return ensemble;
            }
        catch (Exception e)
            {
            throw e;
            }
        }

    private static final String[]
        stringTable;

    static
        {
        String[] strings = new String[6];
        java.util.Arrays.fill(strings, "");
        int count = unpackStrings("", '\u0007', 22, strings, 0);
        unpackStrings("", '\u0017', 22, strings, count);
        stringTable = strings;
        }

    // Decodes the length-prefixed segments of a packed string into target, starting at count;
    // returns the next free index
    private static int unpackStrings(String packed, int length, int key, String[] target, int count)
        {
        final int[] mask = {26, 93, 49, 100, 98, 117, 34};
        int position = 0;
        while (packed.length() > 0)
            {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) return count;
            length = packed.charAt(position);
            position++;
            }
        return count;
        }
    }
