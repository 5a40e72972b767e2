package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.Settings;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Well.WellInterpolator;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RefractionPickWidget extends LinearLayoutWidget implements ListSelectionListener, ActionListener, GenericObjectListener.Listener, IParameterWidgetListener {

    protected GenericObjectListener listener = new GenericObjectListener();

    public GenericObjectListener getListener() { return this.listener; }

    protected JCheckBox enableCheckBox;
    protected ComboStringListWrapper sourceCombo;
    protected JButton refreshButton;
    protected ComboStringListWrapper xCombo;
    protected ComboStringListWrapper yCombo;
    protected ComboStringListWrapper timeCombo;

    protected SliderWidget offsetSlider;
    protected SliderWidget velocitySlider;
    protected RadioGroupWidget modeWidget;
    protected JButton applyButton;

    protected Table_Abstract wellTable;
    protected String timeColumnName;

    protected GridInterpolator interpolator;

    private static final String[] labels;

    public RefractionPickWidget() {
        super(Direction.Vertical, 3, null);

        enableCheckBox = new JCheckBox(labels[18]);

        sourceCombo = new ComboStringListWrapper();
        refreshButton = new JButton(labels[7]);
        xCombo = new ComboStringListWrapper();
        yCombo = new ComboStringListWrapper();
        timeCombo = new ComboStringListWrapper();

        try {
            {

                JLabel label = new JLabel(labels[9]);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                this.addComponent(label, 0);
            }
            this.createGapLabel(12);

            this.addComponent(enableCheckBox, 0);
            enableCheckBox.addActionListener(this);

            {
                GridLayoutWidget grid = this.createGridLayoutWidget(0, labels[3], 0);

                int row = 0;
                grid.addSimple(row++, new JLabel(labels[14]), sourceCombo);

                grid.addSimple(row++, new JLabel(" "), refreshButton);
                refreshButton.addActionListener(this);

                grid.addSimple(row++, new JLabel(labels[11]), xCombo);
                grid.addSimple(row++, new JLabel(labels[5]), yCombo);
                grid.addSimple(row++, new JLabel(labels[13]), timeCombo);

                sourceCombo.listener().addListener(this);
                xCombo.listener().addListener(this);
                yCombo.listener().addListener(this);
                timeCombo.listener().addListener(this);

                xCombo.setPreferredSelected(labels[12]);
                yCombo.setPreferredSelected(labels[4]);
                timeCombo.setPreferredSelected(labels[1]);
            }

            this.offsetSlider = new SliderWidget(this, null, labels[17], 0, 500.0, 0.0, 4000.0);
            this.addComponent(this.offsetSlider, 0);

            this.modeWidget = new RadioGroupWidget(Direction.Vertical, labels[19], labels[20], labels[6], labels[24]);
            modeWidget.selectIndex(1);
            this.addComponent(this.modeWidget, 0);
            this.modeWidget.getListeners().addListener(this);

            this.velocitySlider = new SliderWidget(this, null, labels[2], 0, 10000.0, 100.0, 15000.0);
            this.addComponent(this.velocitySlider, 0);

            this.applyButton = this.createButton(labels[8], this, 0);

            this.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            this.reloadSources();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected DatabaseConnection getNameProvider() {

        return ProjectVolume.getInstance().getDatabase();
    }

    public void applyRefractionPicks(Ensemble ensemble, String pickType) {

        try {

            if (!this.enableCheckBox.isSelected()) {
                return;
            }

            if (ensemble == null) {
                return;
            }

            if ((interpolator == null)) {
                this.rebuildInterpolator();
            }

            if (this.interpolator == null) {
                return;
            }

            boolean useFieldStatic = false;
            Settings fieldStaticSettings = RefractionContext.getInstance().getStackManager().getSettings();

            if ((modeWidget.getSelectedIndex() == 1) && (fieldStaticSettings != null)) {

                if (fieldStaticSettings.count() > 0) {
                    useFieldStatic = true;
                }
            }

            boolean cutStrip = (modeWidget.getSelectedIndex() == 2);

            EnsembleFirstBreakPickPlotData plotData = ensemble.pickPlotData();
            plotData.clear();
            plotData.add(pickType, Color.black, 3, Java2D_PointSymbol.FilledSquare);

            int timeColumnIndex = ensemble.dictionary().addEntry(labels[0], pickType, DataType.Float);
            int offsetColumnIndex = ensemble.dictionary().addEntry(labels[21], labels[22], DataType.Float);

            for (int i = 0; (i < ensemble.traceCount()); i++) {

                ensemble.trace(i).header().putFloat(timeColumnIndex, (float) -9999);
                ensemble.trace(i).header().putFloat(offsetColumnIndex, (float) -9999);
            }

            {
                int wellXIndex = this.wellTable.column_indexOfColumn("");
                int wellYIndex = this.wellTable.column_indexOfColumn("");
                int wellTimeIndex = this.wellTable.column_indexOfColumn("");

                if (!ensemble.dictionary().containsEntry(labels[21], labels[23])) {
                    return;
                }

                if (!ensemble.dictionary().containsEntry(labels[21], labels[25])) {
                    return;
                }

                int trcXIndex = ensemble.dictionary().getEntryIndex(labels[21], labels[16]);
                int trcYIndex = ensemble.dictionary().getEntryIndex(labels[21], labels[10]);

                double offset = this.offsetSlider.getDoubleValue();
                double velocity = this.velocitySlider.getDoubleValue();

                for (int i = 0; (i < ensemble.traceCount()); i++) {

                    Column_Abstract colArray = ensemble.trace(i).header();

                    double tx = colArray.getDouble(trcXIndex);
                    double ty = colArray.getDouble(trcYIndex);

                    if (useFieldStatic) {

                        velocity = fieldStaticSettings.velocityAt(tx, ty, offset);
                    }

                    float timeValue = this.interpolator.valueAt(tx, ty);
                    float offsetValue = timeValue;
                    double travelTime = offset - (1000.0 * 2.0 * timeValue) / velocity;

                    if (cutStrip) {

                        travelTime = offset + timeValue;
                    }

                    colArray.putDouble(offsetColumnIndex, offsetValue);
                    colArray.putDouble(timeColumnIndex, travelTime);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void computeWeightedHeaders(Ensemble ensemble, String pickType) {
        try {
            if (ensemble == null) {
                return;
            }
            EnsembleFirstBreakPickPlotData plotData = ensemble.pickPlotData();
            plotData.clear();
            plotData.add(pickType, Color.black, 3, Java2D_PointSymbol.FilledSquare);

            int timeColumnIndex = ensemble.dictionary().addEntry(labels[21], pickType, DataType.Float);
            int offsetColumnIndex = ensemble.dictionary().addEntry(labels[21], labels[15], DataType.Float);
            int velocityCommentIndex = ensemble.dictionary().addEntry(labels[21], this.timeColumnName, DataType.Float);

            for (int i = 0; (i < ensemble.traceCount()); i++) {
                ensemble.trace(i).header().putFloat(timeColumnIndex, (float) -9999);
                ensemble.trace(i).header().putFloat(offsetColumnIndex, (float) -9999);
                ensemble.trace(i).header().putFloat(velocityCommentIndex, (float) -9999);
            }
            if (!enableCheckBox.isSelected()) {
                return;
            }
            if (this.wellTable == null) {
                return;
            }
            if (this.wellTable.row_count() < 1) {
                return;
            }
            int wellXIndex = this.wellTable.column_indexOfColumn("");
            int wellYIndex = this.wellTable.column_indexOfColumn("");
            int wellTimeIndex = this.wellTable.column_indexOfColumn("");
            int wellVelIndex = this.wellTable.column_indexOfColumn(this.timeColumnName);
            if (!ensemble.dictionary().containsEntry(labels[21], labels[16])) {
                return;
            }
            if (!ensemble.dictionary().containsEntry(labels[21], labels[10])) {
                return;
            }

            int trcXIndex = ensemble.dictionary().getEntryIndex(labels[21], labels[16]);
            int trcYIndex = ensemble.dictionary().getEntryIndex(labels[21], labels[10]);
            double offset = this.offsetSlider.getDoubleValue();
            double velocity = this.velocitySlider.getDoubleValue();
            for (int i = 0; (i < ensemble.traceCount()); i++) {
                Column_Abstract colArray = ensemble.trace(i).header();
                double tx = colArray.getDouble(trcXIndex);
                double ty = colArray.getDouble(trcYIndex);

                double sum_z = 0.0;
                double sum_velocity = 0.0;

                double div = 1e-60;
                for (int x = 0; (x < this.wellTable.row_count()); x++) {
                    double evx = tx - this.wellTable.getDouble(x, wellXIndex);
                    double evy = ty - this.wellTable.getDouble(x, wellYIndex);
                    double eth = this.wellTable.getDouble(x, wellTimeIndex);
                    double velocity_value = this.wellTable.getDouble(x, wellVelIndex);
                    // inverse-distance weight, squared
                    double ev = 1.0 / (1.0 + (evx * evx) + (evy * evy));
                    ev = ev * ev;
                    sum_velocity += ev * velocity_value;
                    sum_z += ev * eth;
                    div += ev;
                }
                double velocity_average = sum_velocity / div;
                double z = sum_z / div;
                double travelTime = offset - (1000.0 * 2.0 * z) / velocity;
                colArray.putDouble(velocityCommentIndex, velocity_average);
                colArray.putDouble(offsetColumnIndex, z);
                colArray.putDouble(timeColumnIndex, travelTime);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void rebuildInterpolator() {

        try {
            this.interpolator = null;
            this.wellTable = null;
            String tableName = this.sourceCombo.getSelectedString();

            String xColumn = this.xCombo.getSelectedString();

            String yColumn = this.yCombo.getSelectedString();

            this.timeColumnName = this.timeCombo.getSelectedString();

            this.wellTable = WellInterpolator.loadWellTable(tableName, xColumn, yColumn, this.timeColumnName);

            if (this.wellTable == null) {
                return;
            }

            int sampleCount = this.wellTable.row_count();

            if (sampleCount < 1) {
                return;
            }

            int xIndex = this.wellTable.column_indexOfColumn("");
            int yIndex = this.wellTable.column_indexOfColumn("");
            int thIndex = this.wellTable.column_indexOfColumn("");
            double[] xPoints = new double[sampleCount];
            double[] yPoints = new double[sampleCount];
            double[] thPoints = new double[sampleCount];
            for (int i = 0; (i < sampleCount); i++) {
                xPoints[i] = this.wellTable.getDouble(i, xIndex);
                yPoints[i] = this.wellTable.getDouble(i, yIndex);
                thPoints[i] = this.wellTable.getDouble(i, thIndex);
            }
            interpolator = new GridInterpolator();
            interpolator.setSamples(xPoints, yPoints, thPoints);
            double multi = 200.0; // metric
            if (RefractionContext.getInstance().units_feet()) {
                multi = 500.0; // feet
            }
            this.interpolator.skipFit = true;
            this.interpolator.gridPointsAuto(2000.0, multi, true);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void reloadSources() {

        try {
            this.interpolator = null;

            ArrayList<String> array = this.getNameProvider().getTableNames();
            this.sourceCombo.setStringArray(array);
            this.reloadSubCombos();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void reloadSubCombos() {

        try {
            String tableName = this.sourceCombo.getSelectedString();
            if (tableName == null) {
                return;
            }
            if (tableName.length() < 1) {
                return;
            }
            ArrayList<String> array = this.getNameProvider().getColumnNames(
                    tableName);

            this.xCombo.setStringArray(array);
            this.yCombo.setStringArray(array);
            this.timeCombo.setStringArray(array);
            this.interpolator = null;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleParameterWidgetChanged(Object source) {

        try {

            this.listener.broadcast(this, null);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {

            if (e.getSource() == this.refreshButton) {

                this.reloadSources();
                return;
            }

            if (e.getSource() == this.enableCheckBox) {

                this.listener.broadcast(this, null);
                return;
            }

            if (e.getSource() != this.applyButton) {
                return;
            }

            this.listener.broadcast(this, null);

        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }

    }

    public void handleGenericObjectListener(Object source, Object arg) {

        try {

            if (source == this.sourceCombo) {

                this.reloadSubCombos();
                this.interpolator = null;
                return;
            }

            if ((source == this.xCombo) || (source == this.yCombo) || (source == this.timeCombo)) {

                this.interpolator = null;
                return;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    static {
        String[] decoded = new String[26];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0005';
        int position = -1;

        outer:
        while (length > 0) {
            int key = 59;
            ++position;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;

            while (true) {
                char[] chars = chunk.toCharArray();

                for (int index = 0; chars.length > index; ++index) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 71;
                            break;
                        case 1:
                            mask = 85;
                            break;
                        case 2:
                            mask = 127;
                            break;
                        case 3:
                            mask = 22;
                            break;
                        case 4:
                            mask = 58;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 58;
                            break;
                    }

                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }

                String value = new String(chars).intern();

                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        break outer;

                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '+';
                        position = -1;
                        break;
                }

                key = 124;
                ++position;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }

        labels = decoded;
    }
}
