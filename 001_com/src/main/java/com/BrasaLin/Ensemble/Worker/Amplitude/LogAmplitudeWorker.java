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

import javax.swing.JComponent;

public class LogAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] stringArray = new String[14];
        java.util.Arrays.fill(stringArray, "");
        int stringIndex = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int seed = 58;
        boolean lastPart = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 34;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
            }
            stringArray[stringIndex++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u001f';
            position = -1;
            seed = 34;
            lastPart = true;
        }
        strings = stringArray;
    }

    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble ensemble = null;
    protected float[] samples = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget windowSlider;
    protected SliderWidget percentSlider;

    public LogAmplitudeWorker() {
        try {
            title = strings[10];
            category = strings[12];
            description = strings[9];
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return (strings[5]);
    }

    @Override
    public void handleParameterWidgetChanged(Object sender) {
        try {
            getParametersFromWidget();
            broadcast(this, strings[4]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (layout == null) {
                return;
            }
            parameters.double_put(strings[13], percentSlider.getDoubleValue());
            parameters.double_put(strings[8], windowSlider.getDoubleValue());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                double rawVal = parameters.double_get(strings[1], 200.0);
                windowSlider = new SliderWidget(this, null, strings[2], 0, rawVal, 12.0, 2000.0);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

                rawVal = parameters.double_get(strings[3], 10.0);
                percentSlider = new SliderWidget(this, null, strings[6], 0, rawVal, 0.0, 100.0);
                percentSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(percentSlider, -1, null, true);

                layout.addComponent(windowSlider, 0);
                layout.addComponent(percentSlider, 0);

                layout.addStretch(10);
            }
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    protected void work(Ensemble inputEnsemble) throws Exception {
        int workParam = RmsNormalizeWorker.getMode();
        try {
            ensemble = inputEnsemble;

            double applyWindowLength = parameters.double_get(strings[8], 200.0);
            float percent = (float) parameters.double_get(strings[13], 1.0);
            double fraction = 0.01 * percent; // Need a range between [0, 1]

            if (Math.abs(applyWindowLength) < 4.0) {
                success = false;
                errorMessage = strings[7];
                return;
            }

            for (int t = 0; t < inputEnsemble.traceCount(); t++) {
                EnsembleTrace trace = inputEnsemble.trace(t);
                if (workParam != 0) {
                    return;
                }
                if (trace.hasData() == true) {
                    FloatArrayWrapper fd = trace.data();
                    if (samples == null) {
                        samples = new float[fd.length()];
                    }
                    if (samples.length != fd.length()) {
                        samples = new float[fd.length()];
                    }
                    fd.copyToArray(samples);

                    int windowSampleLength = (int) (applyWindowLength / fd.getSampleInterval()); // Window length in samples

                    renormalizer.applyLogAmp(samples, fraction, windowSampleLength); // This actually applies the logarithmic normalization

                    fd.insertArray(samples, samples.length);
                }
            }
            return;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();

        }
    }

    @Override
    public int outputCount() {
        return (1);
    }

    @Override
    public boolean outputValid(int output_index) throws Exception {
        try {
            if (output_index != 0) {
                return (false);
            }
            return (ensemble != null);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public String outputName(int output_index) throws Exception {
        try {
            if (output_index == 0) {
                return (strings[11]);
            }

        } catch (Exception e) {
            throw e;
        }
        return (strings[0]);
    }

    @Override
    public Ensemble output(int output_index) throws Exception {
        try {
            if (output_index == 0) {
                return (ensemble);
            }
        } catch (Exception e) {
            throw e;
        }
        return (null);
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }
}
