/*
 * Marks each trace of an input ensemble with a DC bias value by passing the ensemble, an on/off
 * flag and a threshold from the worker's parameters to Tools_Ensemble.computeDCBias. A small
 * editor widget, built lazily, holds a check box and a threshold text field; GUI events copy their
 * values back into the parameter tree and broadcast the change. The editor must be built before
 * saving does anything, because every save path returns early while the layout is null. work
 * stores the input ensemble in a field, and the output methods hand that same object back as
 * output 0.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DcBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected boolean configurable;

    /**
     * Fixed text looked up by index: the worker's name, category, description and id, parameter
     * keys, widget labels, output names and the threshold error message. It is filled once when
     * the class loads.
     */
    private static final String[] STRINGS;

    // Decode the packed string table
    static
    {
        // Fourteen slots, and this class reads indexes up to 13. Each chunk fills the next slot,
        // so a fifteenth chunk would throw ArrayIndexOutOfBoundsException during class loading.
        String[] table = new String[14];
        java.util.Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 4;
        int key = 57;
        int pos = -1;
        boolean secondPart = false;

        // Walks the current source only while it has characters. Each pass skips one character,
        // decodes the next chunkLength characters, and then takes the numeric value of the
        // character after the chunk as the next chunk's length. When the first source runs out,
        // the loop restarts on a second source with length 21 and key 100, and it stops when that
        // one runs out too.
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
            chunkLength = 21;
            key = 100;
            pos = -1;
            secondPart = true;
        }

        STRINGS = table;
    }

    /**
     * Returns the chunk with each character XORed against key ^ mask. The mask cycles through
     * seven values by character position, so positions 0 and 7 use the same value.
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
                    mask = 85;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 9;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 56;
                    break;
            }

            // XOR is its own inverse, so applying the same key and mask twice gives back the input
            // character.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }

        // Interning returns the canonical String instance for this text.
        return new String(chars).intern();
    }

    protected ArrayRenormalization renormalizer;   // Helper class for normalizing arrays

    protected Ensemble ensemble;
    protected float[] traceData;

    protected LinearLayoutWidget layout;    // GUI widget to edit the parameters
    protected JCheckBox enableCheckBox;
    protected JTextField thresholdField;

    /**
     * Performs the DC bias computation in work.
     */
    protected Tools_Ensemble ensembleTools;

    //--------------------------------------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------------------------------------

    public DcBiasWorker()
    {
        renormalizer = new ArrayRenormalization();

        ensemble = null;

        traceData = null;

        ensembleTools = new Tools_Ensemble();

        try
        {
            String[] strings = STRINGS;
            // name, category and description are inherited fields. A failure here is logged and
            // not rethrown, so construction still completes.
            name = strings[1];
            category = strings[3];
            description = strings[11];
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
        // This lookup is outside any try block, so an exception from it reaches the caller.
        return STRINGS[12];
    }

    //--------------------------------------------------------------------------------------------------------
    // Interaction between the parameter editor GUI and parameters.
    //--------------------------------------------------------------------------------------------------------

    protected void saveParameters(boolean notifyListeners)
    {
        if (layout == null)
        {
            return;
        }

        try
        {
            ParameterTree paramTree = parameters;
            String[] strings = STRINGS;
            // Tools_Widget.extractDouble receives the text field together with 150.0, 50.0 and
            // 1e+9, and its result is stored under the threshold key.
            paramTree.double_put(strings[10], Tools_Widget.extractDouble(thresholdField, 150.0, 50.0, 1e+9));
            paramTree.bool_put(strings[7], enableCheckBox.isSelected());

            if (notifyListeners)
            {
                broadcast(this, strings[4]);
            }
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            saveParameters(true);
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            saveParameters(true);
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
            saveParameters(false);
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
                ParameterTree paramTree = parameters;
                String[] strings = STRINGS;
                boolean isEnabled = paramTree.bool_get(strings[7], true);
                enableCheckBox = new JCheckBox(strings[9]);
                enableCheckBox.setSelected(isEnabled);
                enableCheckBox.addActionListener(this);
                layout.addComponent(enableCheckBox, 0);
                double threshold = paramTree.double_get(strings[10], 150.0);
                thresholdField = layout.createSubTextField(strings[2], Double.toString(threshold), this);
                thresholdField.addActionListener(this);
                layout.addStretch(10);
            }

            return layout;
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
            throw f;
        }
    }   // End of editorWidget method

    //--------------------------------------------------------------------------------------------------------
    // The method that does the work.
    //--------------------------------------------------------------------------------------------------------

    protected void work(Ensemble inputEnsemble) throws Exception
    {
        RefractionContext[] refractionHelper = NoiseLevelWorker.getHelperArray();

        try
        {
            // The ensemble is stored before validation, so output 0 reports valid even when the
            // threshold is rejected.
            ensemble = inputEnsemble;

            String[] strings = STRINGS;

            double threshold = parameters.double_get(strings[6], 150.0);

            boolean isTarget = parameters.bool_get(strings[0], true);

            // Rejects thresholds whose magnitude is below 4. For example, 3.5 and -2 fail with the
            // stored error message, while the default 150 passes.
            if (Math.abs(threshold) < 4)
            {
                success = false;
                errorMessage = strings[13];
                return;
            }

            // No separate result is kept. Output 0 is this same ensemble object, carrying whatever
            // the computation wrote into it.
            ensembleTools.computeDCBias(inputEnsemble, isTarget, threshold);
        }
        catch(Exception excHikv)
        {
            ExceptionMonitor.add(excHikv);
            success = false;
            errorMessage = excHikv.getMessage();
        }

        // Advance the shared refraction counter when no helper array is available
        if (refractionHelper == null)
        {
            RefractionContext.setCounter(RefractionContext.nextCounter() + 1);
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
            // Every index other than 0 gets the same fallback name.
            return (iOutput == 0) ? STRINGS[5]: STRINGS[8];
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

    public void reloadEditorWidgetFromParams()
    {
    }

    private static Exception asException(Exception e)
    {
        return e;
    }

}
