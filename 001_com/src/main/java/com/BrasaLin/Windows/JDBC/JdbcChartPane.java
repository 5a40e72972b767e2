package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Math.InterpolationLayer;
import com.BrasaLin.Math.KrigingSurface;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class JdbcChartPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, Messenger.Listener, ItemListener, ApplicationTab {

    @Override
    public String getDisplayName() {
        return STRINGS[17];
    }

    @Override
    public String getDescription2() {
        return STRINGS[10];
    }

    @Override
    public String getTooltip() {
        return STRINGS[3];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

    protected ComboStringListWrapper tableListCombo = new ComboStringListWrapper();

    protected JButton refreshButton;

    protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();

    protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();

    protected ComboStringListWrapper zColumnCombo = new ComboStringListWrapper();

    protected JTextField offsetField = new JTextField("");

    protected JTextField scaleField;

    protected JTextField limitField;

    protected JTextField bandwidthField;

    protected ColorPickerPanel chartPanel;

    protected JButton quadraticFitButton;

    protected JButton linearFitButton;

    protected JButton expFitButton;

    protected Range_Double xRange;

    protected Range_Double yRange;

    protected double[] xValues;

    protected double[] yValues;

    protected double[] zValues;

    protected KrigingSurface quadraticModel;

    protected InterpolationLayer linearModel;

    protected GridInterpolator expModel;

    private static final String[] STRINGS;

    // Decodes the encoded string table in two passes, each with its own key.
    static {
        String[] decoded = new String[27];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0016';
        int position = -1;
        while (encodedLength > 0) {
            position++;
            decoded[count++] = decodeChunk(encoded.substring(position, position + chunkLength), 66);
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        encoded = "";
        encodedLength = "".length();
        chunkLength = '\u0003';
        position = -1;
        while (encodedLength > 0) {
            position++;
            decoded[count++] = decodeChunk(encoded.substring(position, position + chunkLength), 88);
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 96;
                    break;
                case 4:
                    mask = 55;
                    break;
                case 5:
                    mask = 62;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public JdbcChartPane() {

        super(1);
        this.scaleField = new JTextField(STRINGS[20]);
        this.limitField = new JTextField(STRINGS[22]);
        this.bandwidthField = new JTextField(STRINGS[5]);
        this.chartPanel = new ColorPickerPanel(true);
        this.xRange = new Range_Double();
        this.yRange = new Range_Double();
        this.xValues = null;
        this.yValues = null;
        this.zValues = null;
        this.quadraticModel = null;
        this.linearModel = null;
        this.expModel = null;
        try {
            this.setRightComponent(this.chartPanel);
            this.setLeftComponent(this.createControlPanel());
            Messenger.singleton().addListener(this);
            this.loadTables();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    public JComponent createControlPanel() {

        try {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget section = panel.createVertical(0, STRINGS[18], 0);
            section.addComponent(this.tableListCombo, 0);
            this.tableListCombo.listener().addListener(this);
            this.refreshButton = section.createButton(STRINGS[4], this, 0);
            GridLayoutWidget grid = panel.createGridLayoutWidget(0, STRINGS[8], 0);
            int row = 0;
            grid.addSimple(row++, new JLabel(STRINGS[2]), this.xColumnCombo);
            grid.addSimple(row++, new JLabel(STRINGS[11]), this.yColumnCombo);
            grid.addSimple(row++, new JLabel(STRINGS[16]), this.zColumnCombo);
            grid.addSimple(row++, new JLabel(STRINGS[1]), this.bandwidthField);
            this.xColumnCombo.listener().addListener(this);
            this.yColumnCombo.listener().addListener(this);
            this.zColumnCombo.listener().addListener(this);
            this.xColumnCombo.setPreferredSelected("");
            this.yColumnCombo.setPreferredSelected("");
            this.zColumnCombo.setPreferredSelected(STRINGS[12]);
            JTabbedPane tabs = new JTabbedPane();
            this.quadraticFitButton = new JButton(STRINGS[23]);
            this.quadraticFitButton.addActionListener(this);
            grid = new GridLayoutWidget(0, null);
            row = 0;
            grid.addSimple(row++, new JLabel(STRINGS[13]), this.offsetField);
            grid.addSimple(row++, new JLabel(STRINGS[7]), this.scaleField);
            grid.addSimple(row++, new JLabel(STRINGS[9]), this.limitField);
            grid.addSimple(row++, new JLabel(" "), this.quadraticFitButton);
            tabs.addTab(STRINGS[21], grid);
            section = panel.createVertical(0, null, 0);
            this.linearFitButton = section.createButton(STRINGS[0], this, 0);
            section.addStretch(10);
            tabs.addTab(STRINGS[25], section);
            section = panel.createVertical(0, null, 0);
            this.expFitButton = section.createButton(STRINGS[15], this, 0);
            section.addStretch(10);
            tabs.addTab(STRINGS[26], section);
            panel.addComponent(tabs, 0);
            panel.addStretch(10);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void loadTables() {

        try {
            DatabaseConnection connection = RefractionContext.getCurrent().getConnection();
            ArrayList<String> tableNames = connection.getTableNames();
            this.tableListCombo.setStringArray(tableNames);
            this.loadColumns();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void loadColumns() {

        try {
            DatabaseConnection connection = RefractionContext.getCurrent().getConnection();
            ArrayList<String> names = connection.getTableNames();
            if (names.size() < 1) {
                this.xColumnCombo.setStringArray(new ArrayList<>());
                this.yColumnCombo.setStringArray(new ArrayList<>());
                this.zColumnCombo.setStringArray(new ArrayList<>());
            } else {
                String tableName = this.tableListCombo.getSelectedString();
                names = connection.getColumnNames(tableName);
                this.xColumnCombo.setStringArray(names);
                this.yColumnCombo.setStringArray(names);
                this.zColumnCombo.setStringArray(names);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void redrawChart() {

        try {
            ChartPanel2 plot = this.chartPanel.getPlot();
            plot.clearData();
            if (this.quadraticModel != null) {
                this.chartPanel.setTitle(STRINGS[19]);
                plot.addSeries(this.quadraticModel, -9999);
            }
            if (this.linearModel != null) {
                this.chartPanel.setTitle(STRINGS[6]);
                plot.addSeries(this.linearModel, -9999);
            }
            if (this.expModel != null) {
                this.chartPanel.setTitle(STRINGS[24]);
                plot.addSeries(this.expModel, -9999);
            }
            plot.getPixelMapper().setBasemap(ViewTransform.BasemapLayer.Basemap);
            plot.fitToData();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void loadData() {

        boolean renderFlag = RenderFlags.continueLoops();

        try {
            this.xRange.clearRange();
            this.yRange.clearRange();
            this.xValues = null;
            this.yValues = null;
            this.zValues = null;
            RefractionContext context = RefractionContext.getCurrent();
            String tableName = this.tableListCombo.getSelectedString();
            String xColumn = this.xColumnCombo.getSelectedString();
            String yColumn = this.yColumnCombo.getSelectedString();
            String zColumn = this.zColumnCombo.getSelectedString();
            String query = String.format(STRINGS[14], tableName);
            DatabaseConnection connection = context.getConnection();
            Table_Abstract table = connection.query(tableName, query, Pecos.NO_ROW_LIMIT);
            ArrayList<Integer> validRows = new ArrayList<>();
            int xIndex = table.column_indexOfColumn(xColumn);
            int yIndex = table.column_indexOfColumn(yColumn);
            int zIndex = table.column_indexOfColumn(zColumn);

            int length;
            int row = 0;
            while (true) {
                if (row >= table.row_count()) {
                    length = validRows.size();
                    break;
                }
                String xText = table.getString(row, xIndex);
                String yText = table.getString(row, yIndex);
                String zText = table.getString(row, zIndex);

                length = xText.length();
                if (!renderFlag) {
                    break;
                }

                boolean valid = length > 0 && yText.length() > 0 && zText.length() > 0;
                try {
                    Double.parseDouble(xText);
                    Double.parseDouble(yText);
                    Double.parseDouble(zText);
                    valid = true;
                } catch (Exception e) {
                    // a non-numeric value leaves the row out
                    valid = false;
                }

                if (valid) {
                    validRows.add(new Integer(row));
                }
                row++;
            }

            if (length < 1) {
                return;
            }

            this.xValues = new double[validRows.size()];
            this.yValues = new double[validRows.size()];
            this.zValues = new double[validRows.size()];
            int index = 0;

            for (Integer validRow : validRows) {
                int rowIndex = validRow;
                this.xValues[index] = table.getDouble(rowIndex, xIndex);
                this.yValues[index] = table.getDouble(rowIndex, yIndex);
                this.zValues[index] = table.getDouble(rowIndex, zIndex);
                this.xRange.expandRange(this.xValues[index]);
                this.yRange.expandRange(this.yValues[index]);
                index++;
                if (!renderFlag) {
                    return;
                }
            }

            this.xRange.addPercentBuffer(10.0D);
            this.yRange.addPercentBuffer(10.0D);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void runExpFit() {

        try {
            this.clearModels();
            this.loadData();
            if (this.xValues == null) {
                return;
            }

            this.expModel = new GridInterpolator();
            this.expModel.skipFit = true;
            this.expModel.setSamples(this.xValues, this.yValues, this.zValues);
            double bandwidth = Tools_Widget.extractDouble(this.bandwidthField, 100.0D, 20.0D, 2000.0D);
            this.expModel.gridPointsAuto(2000.0D, bandwidth, true);
            this.redrawChart();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void runLinearFit() {

        try {
            this.clearModels();
            this.loadData();
            if (this.xValues == null) {
                return;
            }

            this.linearModel = new InterpolationLayer();
            this.linearModel.setData(this.xValues, this.yValues, this.zValues);
            double bandwidth = Tools_Widget.extractDouble(this.bandwidthField, 100.0D, 20.0D, 2000.0D);
            this.linearModel.fitGrid(2000.0D, bandwidth);
            this.redrawChart();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void runQuadraticFit() {

        try {
            this.clearModels();
            this.loadData();
            double bandwidth = Tools_Widget.extractDouble(this.bandwidthField, 100.0D, 20.0D, 2000.0D);
            if (this.xValues == null) {
                return;
            }

            this.quadraticModel = new KrigingSurface();
            this.quadraticModel.setData(this.xValues, this.yValues, this.zValues);
            double offset = Tools_Widget.extractDouble(this.offsetField, 0.0D, 0.0D, 100.0D);
            double scale = Tools_Widget.extractDouble(this.scaleField, 10.0D, 1.0D, 100.0D);
            double limit = Tools_Widget.extractDouble(this.limitField, 100.0D, 1.0D, 50000.0D);
            this.quadraticModel.fitKriging(offset, scale, limit);
            this.quadraticModel.buildGrid(2000.0D, bandwidth);
            this.redrawChart();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    protected void clearModels() {

        this.quadraticModel = null;
        this.linearModel = null;
        this.expModel = null;
    }

    public void handleMessenger(Messenger.Message message, Object source, Object data) {

    }

    public void handleGenericObjectListener(Object source, Object value) {

        try {
            if (source == this.tableListCombo) {
                this.loadColumns();
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }

    }

    @Override
    public void itemStateChanged(ItemEvent event) {

    }

    @Override
    public void actionPerformed(ActionEvent event) {

        try {
            if (event.getSource() == this.refreshButton) {
                this.loadTables();
                return;
            }

            if (event.getSource() == this.linearFitButton) {
                this.runLinearFit();
                return;
            }

            if (event.getSource() == this.expFitButton) {
                this.runExpFit();
                return;
            }

            if (event.getSource() == this.quadraticFitButton) {
                this.runQuadraticFit();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

}
