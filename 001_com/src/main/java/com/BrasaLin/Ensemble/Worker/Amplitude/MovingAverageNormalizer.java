package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MovingAverageNormalizer extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    protected Ensemble  outputEnsemble = null;
    protected float[]   sourceBuffer = null;
    protected float[]   smoothBuffer = null;

    protected LinearLayoutWidget    editorLayout;
    protected SliderWidget          windowSlider;
    protected JTextField            orderField;

    //  Packed string table, unpacked once when the class is loaded
    private static final String[] STRINGS;

    static {
        String[] table = new String[13];
        java.util.Arrays.fill(table, "");
        int count = unpack(table, 0, "", 28, 19);
        unpack(table, count, "", 6, 76);
        STRINGS = table;
    }

    /**
     * Unpacks length-prefixed chunks of a packed string into the table.
     *
     * @param table         table to fill
     * @param count         first free index in the table
     * @param packed        packed chunks
     * @param firstLength   length of the first chunk
     * @param key           mask key of this packed string
     * @return              next free index in the table
     */
    private static int unpack(String[] table, int count, String packed, int firstLength, int key) {
        int pos = 0;
        int length = firstLength;
        while (packed.length() > 0) {
            table[count++] = unmask(packed.substring(pos, pos + length), key);
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 61;
                    break;
                case 5:
                    mask = 66;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public MovingAverageNormalizer() {
        try {
            title = STRINGS[3];
            category = STRINGS[4];
            description = STRINGS[12];
            enabled = true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return (STRINGS[0]);
    }

    /**
     * Parameter widget changed, update parameters and send out a work-required message
     * @param widgetSource  the widget that changed
     */
    @Override
    public void handleParameterWidgetChanged(Object widgetSource) {
        try {
            this.applyWidgetValues(true);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *
     * @param actionEvent           action event object
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        //  Only an edit of the order field is handled here
        try {
            if (actionEvent.getSource() == orderField) {
                this.applyWidgetValues(true);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void applyWidgetValues(boolean sendBroadcast) {
        try {
            if (editorLayout == null) {
                return;
            }
            final int order = Tools_Widget.extractInteger(orderField, 2, 1, 20);
            parameters.int_put(STRINGS[7], order);
            //  Get parameters from widgets
            parameters.double_put(STRINGS[11], windowSlider.getDoubleValue());
            if (sendBroadcast) {
                this.broadcast(this, STRINGS[2]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) {
                return;
            }
            this.applyWidgetValues(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return (true);
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                //  Sliders...
                double initialValue = parameters.double_get(STRINGS[9], 50.0);
                windowSlider = new SliderWidget(this, null, STRINGS[6], 0, initialValue, 1.0, 500.0);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
                editorLayout.addComponent(windowSlider, 0);

                GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(3, 0);
                int initialOrder = parameters.int_get(STRINGS[1], 2);
                orderField = new JTextField(Integer.toString(initialOrder));
                orderField.addActionListener(this);
                gridLayout.addSimple(1, new JLabel(STRINGS[10]), orderField);

                editorLayout.addStretch(10);
            }
            return (editorLayout);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw (e);
        }
    }

    /**
     * Normalizer implementation of the EnsembleWorker_Base abstract method.
     *
     * @param ensemble  Ensemble to operate on
     */
    @Override
    protected void work(Ensemble ensemble) throws Exception {
        final int workFlag = WorkFlags.haltFlag();
        try {
            //  The ensemble is operated on in place and is also the output
            outputEnsemble = ensemble;

            //  Extract the widget parameters
            int order = parameters.int_get(STRINGS[7], 2);
            double window = parameters.double_get(STRINGS[11], 50.0);

            //  Access the float array for the trace and renormalize it
            for (int n = 0; n < ensemble.traceCount(); ++n) {
                EnsembleTrace   etrace = ensemble.trace(n);
                FloatArrayWrapper   farray;
                try {
                    if (workFlag != 0) {
                        break;
                    }
                    if (!etrace.hasData()) {
                        continue;           //  No data to operate on
                    }
                    farray = etrace.data();
                }
                catch (Exception e) {
                    throw (e);
                }
                try {
                    //  Allocate the source buffer
                    if (sourceBuffer == null) {
                        sourceBuffer = new float[farray.length()];
                    }
                }
                catch (Exception e) {
                    throw (e);
                }
                try {
                    //  Resize work buffer if it doesnt match trace sample length
                    if (sourceBuffer.length != farray.length()) {
                        sourceBuffer = new float[farray.length()];
                    }
                }
                catch (Exception e) {
                    throw (e);
                }
                try {
                    //  Allocate the smoothing buffer
                    if (smoothBuffer == null) {
                        smoothBuffer = new float[farray.length()];
                    }
                }
                catch (Exception e) {
                    throw (e);
                }
                try {
                    //  Resize work buffer if it doesnt match trace sample length
                    if (smoothBuffer.length != farray.length()) {
                        smoothBuffer = new float[farray.length()];
                    }
                }
                catch (Exception e) {
                    throw (e);
                }
                try {
                    //  Copy to our local buffer...
                    farray.copyToArray(sourceBuffer);
                }
                catch (Exception e) {
                    throw (e);
                }

                int filterWidth = (int)(window / farray.getSampleInterval());
                filterWidth = Math.max(2, filterWidth);

                for (int i = 0; i < 2 * filterWidth; ++i) {
                    try {
                        smoothBuffer[i] = 0.0f;
                        if (workFlag != 0) {
                            break;
                        }
                    } catch (Exception e) {
                        throw (e);
                    }
                }

                //  Rectify the data...
                try {
                    for (int i = 2 * filterWidth; i < sourceBuffer.length; ++i) {
                        smoothBuffer[i] = Math.abs(sourceBuffer[i]);
                        if (workFlag != 0) {
                            return;
                        }
                    }
                }
                catch (Exception e) {
                    throw (e);
                }

                //  Sum the first window; the total sum starts near zero to avoid division by zero
                double runningSum = 0.0;
                double runningWin = 1.0e-40;
                double iterationRatio;
                int i = 0;

                for (i = 0; i < filterWidth; ++i) {
                    runningSum += smoothBuffer[i];
                    runningWin += smoothBuffer[i];
                    if (workFlag != 0) {
                        break;
                    }
                }

                i = filterWidth;
                try {
                    while (i < sourceBuffer.length) {
                        runningSum -= smoothBuffer[i - filterWidth];
                        runningSum += smoothBuffer[i];
                        runningWin += smoothBuffer[i];

                        iterationRatio = runningSum / runningWin;
                        iterationRatio = Math.pow(iterationRatio, order);
                        iterationRatio = Math.max(iterationRatio, 0.2);

                        //  Normalize the local buffer...
                        sourceBuffer[i] *= (float)iterationRatio;

                        ++i;
                        if (workFlag != 0) {
                            return;
                        }
                    }
                }
                catch (Exception e) {
                    throw (e);
                }
                //  Now copy the results back into the ensembleTrace copy of data...
                farray.insertArray(sourceBuffer, sourceBuffer.length);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Number of outputs available on this worker. Normalizer has 1 output
     *
     * @return              1
     */
    @Override
    public int outputCount() {
        return (1);
    }

    /**
     * Is the output valid for the specified node. Normalizer has 1 output
     *
     * @param startNode     usually zero
     * @return              true if valid output
     */
    @Override
    public boolean outputValid(int startNode) throws Exception {
        try {
            if (startNode != 0) {
                return false;
            }
            return (outputEnsemble != null);
        } catch (Exception e) {
            throw (e);
        }
    }

    /**
     * Name of the specified output. Normalizer has 1 output
     *
     * @param index         index from 0 to one less than number of ports (output count)
     * @return              output name (short description)
     */
    @Override
    public String outputName(int index) throws Exception {
        //  Return the name of the specified output
        try {
            switch (index) {
                case 0:
                    return (STRINGS[5]);
                default:
                    return (STRINGS[8]);
            }
        } catch (Exception e) {
            throw (e);
        }
    }

    /**
     * Returns the requested output. Normalizer has 1 output
     *
     * @param index         index from 0 to one less than number of ports (output count)
     * @return              output item
     */
    @Override
    public Ensemble output(int index) throws Exception {
        try {
            switch (index) {
                case 0:
                    return (outputEnsemble);
                default:
                    return (null);
            }
        } catch (Exception e) {
            throw (e);
        }
    }
}
