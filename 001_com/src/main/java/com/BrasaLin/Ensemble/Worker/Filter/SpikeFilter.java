package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpikeFilter extends EnsembleWorker_Base implements
        IParameterWidgetListener,
        ActionListener
    {
	protected boolean initialized;

    protected Ensemble ensemble = null;
    protected float[] buffer = null;
    protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(32);

    protected LinearLayoutWidget
        layoutWidget;
    protected JTextField
        valueField;

    public SpikeFilter()
        {
        super();
        try
            {
            final String[] strings = stringTable;
            name = strings[1];
            category = strings[9];
            description = strings[0];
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
        return strings[7];
        }

    @Override public void handleParameterWidgetChanged(Object iParameterWidget)
        {
        try
            {
        applyValue(true);
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    @Override public void actionPerformed(ActionEvent iActionEvent)
        {
        try
            {
        applyValue(true);
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    protected void applyValue(boolean iNotify)
        {
        try
            {
        if (layoutWidget == null) return;
        float value = (float) Tools_Widget.extractDouble(valueField, 20.0, 10.0, 200.0);
            try
                {
        parameters.double_put(stringTable[6], value);
                if (iNotify) broadcast(this, stringTable[8]);
                }
            catch (Exception e)
                {
                throw e;
                }
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    @Override public void getParametersFromWidget()
        {
        try
            {
        if (layoutWidget == null) return;
        applyValue(false);
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            }
        }

    @Override public boolean hasEditorWidget()
        {
        return true;
        }

    @Override public JComponent editorWidget() throws Exception
        {
        try
            {
        if (layoutWidget == null)
            {
            layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                {
                ParameterTree tree = parameters;
                final String[] strings2 = stringTable;
                float value = (float) tree.double_get(strings2[3], 20.0);
                valueField
                        = new JTextField(Float.toString(value));
                valueField.addActionListener(this);
                final String[] strings = stringTable;

                layoutWidget.addComponent(new JLabel(strings[5]), 0);
                layoutWidget.addComponent(valueField, 0);
                layoutWidget.addStretch(10);
                }
            }

        return layoutWidget;
            }
        catch (Exception e)
            {
            ExceptionMonitor.add(e);
            throw e;
            }
        }

    @Override protected void work(Ensemble iEnsemble) throws Exception
        {
        String abort = FrequencyFilterWorker.getAbortReason();
        try
            {
        ensemble = iEnsemble;
        float spikeFactor = (float) parameters.double_get(stringTable[3], 20.0);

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
                    fft.removeFrequencySpikes(buffer, spikeFactor);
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
        return (index == 0)
                       ? stringTable[2]
                       : stringTable[4];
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
        return (index == 0)
                       ? this.ensemble
                       : null;
            }
        catch (Exception e)
            {
            throw e;
            }
        }

    private static final String[] stringTable;

    static
        {
        String[] strings = new String[10];
        java.util.Arrays.fill(strings, "");
        int count = unpackStrings("", '\u0006', 4, strings, 0);
        unpackStrings("", '\b', 56, strings, count);
        stringTable = strings;
        }

    // Decodes the length-prefixed segments of a packed string into target, starting at count;
    // returns the next free index
    private static int unpackStrings(String packed, int length, int key, String[] target, int count)
        {
        final int[] mask = {110, 52, 31, 104, 29, 1, 81};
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
