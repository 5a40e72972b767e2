package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicking;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PlotPickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
	protected String resultName = "";

	protected boolean configurable;
	protected boolean registered;
	protected boolean resultReady;

    protected Ensemble ensemble = null;
    protected float[] buffer = null;
    protected JTabbedPane tabPane;
    protected SliderWidget sizeSlider;
    protected JTextField unusedTextField;
    protected JComboBox<String> pickTypeCombo;
    protected JComboBox<String> valueCombo;
    protected JButton runButton;
    protected JCheckBox flagCheckBox;
    protected JTextField minTextField;
    protected JTextField maxTextField;
    public boolean flag = false;
    public double minValue = 0.0;
    public double maxValue = 0.0;
    protected String label;
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[49];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\t';
        int pos = -1;
        outer: while (encodedLength > 0) {
            int key = 94;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] work = chars;
                int currentKey = key;
                int index = 0;
                while (true) {
                    int remaining = charCount;
                    char[] workCopy = work;
                    int keyCopy = currentKey;
                    charCount = remaining;
                    if (remaining <= index) {
                        String plain = new String(work).intern();
                        int countCopy = charCount;
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = plain;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = plain;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u000e';
                                pos = -1;
                                break;
                        }
                        key = 22;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    char[] target = work;
                    int xorKey = currentKey;
                    int at = index;
                    char ch = target[at];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 109;
                            break;
                        case 1:
                            mask = 34;
                            break;
                        case 2:
                            mask = 46;
                            break;
                        case 3:
                            mask = 98;
                            break;
                        case 4:
                            mask = 38;
                            break;
                        case 5:
                            mask = 53;
                            break;
                        default:
                            mask = 99;
                            break;
                    }
                    target[at] = (char) (ch ^ (xorKey ^ mask));
                    index++;
                }
            }
        }
        strings = decoded;
    }

    public PlotPickWorker() {
        this.label = strings[45];
        try {
            this.registered = true;
            this.title = strings[42];
            this.category = strings[24];
            this.description = strings[43];
            this.configurable = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[15];
    }

    public void handleParameterWidgetChanged(Object source) {
        try {
            this.updateParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.tabPane == null) {
                return;
            }

            this.updateParameters(false);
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
        String pendingTitle = PeakPickerWorker.getPendingTitle();

        try {
            if (this.tabPane == null) {
                RefractionContext context = RefractionContext.getInstance();
                boolean batchMode = context.isBatchMode();
                this.tabPane = new JTabbedPane();
                LinearLayoutWidget page = LinearLayoutWidget.vert(3, null);
                this.tabPane.addTab(strings[41], page);
                JLabel header = new JLabel(strings[20]);
                header.setBorder(BorderFactory.createRaisedBevelBorder());
                page.addComponent(header, 0);
                double size = this.parameters.double_get(strings[0], 20.0);
                this.sizeSlider = new SliderWidget(this, null, strings[9], 0, size, 0.1D, 100.0D);
                this.sizeSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(this.sizeSlider, -1, null, true);
                page.addComponent(this.sizeSlider, 0);
                this.pickTypeCombo = new JComboBox<>();
                this.valueCombo = new JComboBox<>();
                this.pickTypeCombo.addItem(strings[13]);
                this.pickTypeCombo.addItem(strings[38]);
                this.pickTypeCombo.addItem(strings[1]);
                this.pickTypeCombo.addItem(strings[5]);
                this.pickTypeCombo.addItem(strings[27]);
                this.pickTypeCombo.addItem(strings[17]);
                this.valueCombo.addItem(strings[13]);
                this.valueCombo.addItem(strings[38]);
                this.valueCombo.addItem(strings[2]);
                this.valueCombo.addItem(strings[33]);
                this.valueCombo.addItem(strings[29]);
                this.valueCombo.addItem(strings[21]);
                String pickType = this.parameters.string_get(strings[39], strings[2]);
                String value = this.parameters.string_get(strings[16], strings[13]);
                this.pickTypeCombo.setSelectedItem(pickType);
                this.valueCombo.setSelectedItem(value);
                this.pickTypeCombo.addActionListener(this);
                this.valueCombo.addActionListener(this);
                LinearLayoutWidget group = page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[32], 0);
                LinearLayoutWidget row = group.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                row.addComponent(new JLabel(strings[35]), 0);
                row.addComponent(this.pickTypeCombo, 10);
                row = group.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                row.addComponent(new JLabel(strings[22]), 0);
                row.addComponent(this.valueCombo, 10);
                String buttonText = "";
                if (batchMode) {
                    buttonText = strings[23];
                    if (pendingTitle != null) {
                        buttonText = strings[37];
                    }
                } else {
                    buttonText = strings[37];
                }

                this.runButton = page.createButton(buttonText, this, 0);
                page = LinearLayoutWidget.vert(3, null);
                this.tabPane.addTab(strings[40], page);
                GridLayoutWidget grid = page.createGridLayoutWidget(0, strings[3], 0);
                int gridRow = 0;
                this.flagCheckBox = new JCheckBox(strings[30]);
                this.flagCheckBox.setSelected(this.parameters.bool_get(strings[34], false));
                grid.addComponent(this.flagCheckBox, gridRow, 1, 1.0D, 10.0D);
                ++gridRow;
                this.minTextField = new JTextField(this.parameters.string_get(strings[44], ""));
                this.maxTextField = new JTextField(this.parameters.string_get(strings[28], strings[4]));
                grid.addSimple(gridRow++, new JLabel(strings[48]), this.minTextField);
                grid.addSimple(gridRow++, new JLabel(strings[6]), this.maxTextField);
                page.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(this.tabPane, -2, null, true);
            }

            return this.tabPane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void markDirty() {
        try {
            this.parameters.bool_put(strings[14], true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void updateParameters(boolean notify) {
        try {
            if (this.tabPane == null) {
                return;
            }

            this.parameters.double_put(strings[0], this.sizeSlider.getDoubleValue());
            this.parameters.string_put(strings[39], this.pickTypeCombo.getSelectedItem().toString());
            this.parameters.string_put(strings[16], this.valueCombo.getSelectedItem().toString());
            this.parameters.bool_put(strings[18], this.flagCheckBox.isSelected());
            this.parameters.double_put(strings[47], Tools_Widget.extractDouble(this.minTextField, 0.0D, 0.0D, 1000000.0D));
            this.parameters.double_put(strings[8], Tools_Widget.extractDouble(this.maxTextField, 0.0D, 0.0D, 1000000.0D));
            this.flag = this.parameters.bool_get(strings[18], false);
            this.minValue = this.parameters.double_get(strings[47], 0.0D);
            this.maxValue = this.parameters.double_get(strings[8], 1000000.0D);
            if (notify) {
                this.broadcast(this, strings[10]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public String getColumnName() {
        try {
            return this.parameters.string_get(strings[16], strings[13]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return "";
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        try {
            this.updateParameters(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (this.runButton == event.getSource()) {
                this.broadcast(this, strings[7]);
            } else {
                this.updateParameters(true);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void work(Ensemble input) throws Exception {
        try {
            RefractionContext context = RefractionContext.getInstance();
            boolean batchMode = context.isBatchMode();
            this.ensemble = input;
            double size = this.parameters.double_get(strings[11], 20.0);
            size = Math.max(size, 0.1D);
            size = Math.min(size, 100.0D);
            String sourcePick = this.parameters.string_get(strings[36], strings[31]);
            String targetPick = this.parameters.string_get(strings[19], strings[12]);
            this.parameters.bool_get(strings[46], false);
            // percent to fraction
            size = 0.009999999776482582D * size;

            try {
                EnsemblePicking.computePicks(input, sourcePick, targetPick, (float) size);
                input.pickPlotData().addRequiredPick(targetPick);
                if (!batchMode) {
                    input.pickPlotData().add(targetPick, Color.red, 9, Java2D_PointSymbol.FilledOval);
                }
            } catch (Exception e) {
                throw passThrough(e);
            }

            this.resultReady = true;
            this.resultName = targetPick;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.success = false;
            this.errorMessage = e.getMessage();
        }

    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
            return this.ensemble != null;
        } catch (Exception e) {
            try {
                throw passThrough(e);
            } catch (Exception rethrown) {
                throw passThrough(rethrown);
            }
        }
    }

    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return strings[26];
            }
        } catch (Exception e) {
            throw passThrough(e);
        }

        return strings[25];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return this.ensemble;
            }
            return null;
        } catch (Exception e) {
            throw passThrough(e);
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    private static Exception passThrough(Exception e) {
        return e;
    }

}
