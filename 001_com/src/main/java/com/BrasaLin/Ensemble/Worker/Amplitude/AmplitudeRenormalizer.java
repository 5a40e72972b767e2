package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AmplitudeRenormalizer extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    protected ArrayRenormalization renormalizer = new ArrayRenormalization();

    protected Ensemble  outputEnsemble = null;
    protected float[]   workBuffer = null;

    protected LinearLayoutWidget    editorLayout;
    protected SliderWidget          lengthSlider;
    protected SliderWidget          gainSlider;

    protected JCheckBox             checkBox;

    protected JCheckBox             altOptionCheckBox;

    //  Packed string table, unpacked once when the class is loaded
    private static final String[] STRINGS;

    static {
        String[] table = new String[20];
        java.util.Arrays.fill(table, "");
        int count = unpack(table, 0, "", 5, 39);
        unpack(table, count, "", 16, 106);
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
                    mask = 126;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 18;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public AmplitudeRenormalizer() {
        try {
            this.title = STRINGS[2];
            this.category = STRINGS[13];
            this.description = STRINGS[5];
            this.enabled = true;

            //  Default parameter values
            parameters.double_put(STRINGS[15], 50.0);
            parameters.double_put(STRINGS[9], 2.0);
            parameters.bool_put(STRINGS[19], false);
            parameters.bool_put(STRINGS[14], false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return (STRINGS[6]);
    }

    /**
     * Stores a window length of at least 20.
     *
     * @param windowLength  requested window length
     */
    public void setWindowLength(double windowLength) {
        try {
            windowLength = Math.max(20.0, windowLength);
            parameters.double_put(STRINGS[4], windowLength);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Parameter widget changed, update parameters and send out a work-required message
     * @param widgetSource  the widget that changed
     */
    @Override
    public void handleParameterWidgetChanged(Object widgetSource) {
        try {
            this.getParametersFromWidget();
            this.broadcast(this, STRINGS[11]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *
     * @param actionEvent           action event object
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        //  We can get here if the user has clicked on one of the check boxes.
        //  Read the info from the widgets, then broadcast to all listeners
        try {
            this.getParametersFromWidget();
            this.broadcast(this, STRINGS[17]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *
     * @return  true
     */
    @Override
    public boolean hasEditorWidget() {
        return (true);
    }

    /**
     *
     * @return      editorWidget
     */
    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                //  Sliders...
                double initialValue = parameters.double_get(STRINGS[15], 50.0);
                lengthSlider = new SliderWidget(this, null, STRINGS[1], 0, initialValue, 12.0, 400.0);
                lengthSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(lengthSlider, -1, null, true);

                initialValue = parameters.double_get(STRINGS[9], 2.0);
                gainSlider = new SliderWidget(this, null, STRINGS[9], 0, initialValue, 1.0, 50.0);
                gainSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(gainSlider, -1, null, true);

                //  Checkbox...
                checkBox = new JCheckBox(STRINGS[16]);
                checkBox.addActionListener(this);
                checkBox.setSelected(parameters.bool_get(STRINGS[19], false));

                altOptionCheckBox = new JCheckBox(STRINGS[3]);
                altOptionCheckBox.addActionListener(this);
                altOptionCheckBox.setSelected(parameters.bool_get(STRINGS[14], false));

                editorLayout.addComponent(lengthSlider, 0);
                editorLayout.addComponent(gainSlider, 0);
                editorLayout.addComponent(checkBox, 0);
                editorLayout.addComponent(altOptionCheckBox, 0);
                editorLayout.addStretch(10);
            }
            return (editorLayout);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw (e);
        }
    }

    //  Empty function
    @Override
    public void reloadEditorWidgetFromParams() {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) {
                return;
            }
            //  Get parameters from widgets
            parameters.double_put(STRINGS[15], lengthSlider.getDoubleValue());
            parameters.double_put(STRINGS[9], gainSlider.getDoubleValue());
            parameters.bool_put(STRINGS[19], checkBox.isSelected());
            parameters.bool_put(STRINGS[14], altOptionCheckBox.isSelected());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *
     * @param ensemble  Ensemble
     */
    @Override
    protected void work(Ensemble ensemble) throws Exception {
        final int workFlag = WorkFlags.runFlag();
        try {
            //  The ensemble is operated on in place and is also the output
            outputEnsemble = ensemble;

            //  Extract the widget parameters
            double  windowLength = parameters.double_get(STRINGS[15], 200.0);
            float   outputGain = (float)parameters.double_get(STRINGS[8], 2.0);
            boolean antiPhase = parameters.bool_get(STRINGS[7], false);
            boolean altOption = parameters.bool_get(STRINGS[10], false);

            //  In percent
            outputGain *= 0.01F;

            if (Math.abs(windowLength) < 4.0) {
                success = false;
                errorMessage = STRINGS[18];
                return;
            }

            //  Access the float array for the trace and renormalize it
            for (int n = 0; n < ensemble.traceCount(); ++n) {
                EnsembleTrace   etrace = ensemble.trace(n);
                FloatArrayWrapper   farray;
                try {
                    if (workFlag == 0) {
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
                    //  Allocate the work buffer
                    if (workBuffer == null) {
                        workBuffer = new float[farray.length()];
                    }
                }
                catch (Exception e) {
                    throw (e);
                }
                try {
                    //  Resize work buffer if it doesnt match trace sample length
                    if (workBuffer.length != farray.length()) {
                        workBuffer = new float[farray.length()];
                    }
                }
                catch (Exception e) {
                    throw (e);
                }
                try {
                    farray.copyToArray(workBuffer);
                }
                catch (Exception e) {
                    throw (e);
                }

                //  Work out the filter width in samples
                final int filterWidth = (int)(windowLength / farray.getSampleInterval());

                //  Renormalize the copy of data in workBuffer
                try {
                    renormalizer.applyPrePost(workBuffer, outputGain, filterWidth, !antiPhase, altOption);
                }
                catch (Exception e) {
                    throw (e);
                }
                //  Now copy the results back into the ensembleTrace copy of data...
                farray.insertArray(workBuffer, workBuffer.length);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    /**
     * Number of outputs available on this worker
     *
     * @return              1
     */
    @Override
    public int outputCount() {
        return (1);
    }

    /**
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
                    return (STRINGS[12]);
                default:
                    return (STRINGS[0]);
            }
        } catch (Exception e) {
            throw (e);
        }
    }

    /**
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
