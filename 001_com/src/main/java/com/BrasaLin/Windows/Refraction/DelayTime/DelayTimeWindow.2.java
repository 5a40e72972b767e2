package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.ApplicationFrames.WindowLayoutable;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.PixelMapper;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.TwoPointPaintable;
import com.BrasaLin.Windows.Java2D.TablePlot.TablePlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleLineHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class DelayTimeWindow
    extends JSplitPane
    implements WindowLayoutable, GenericObjectListener.Listener, ActionListener,
            IParameterWidgetListener,
            ItemListener,
            ApplicationTab
{
    protected ColorPickerPanel colorPanel;
    
    
    protected TablePlotPanel tablePlot = new TablePlotPanel();

    protected int firstIndex = 0;
    protected int secondIndex = 1;

    protected JComboBox<String> comboBox = new JComboBox<>();

    protected Table_Abstract table;

    protected JButton selectButton;

    protected TwoPointPaintable paintable;
    
    protected JRadioButton firstRadio = new JRadioButton(strings[1]);
    
    protected JRadioButton secondRadio = new JRadioButton(strings[4]);
    
    protected ButtonGroup firstGroup = new ButtonGroup();
    
    protected ComboStringListWrapper stringList = new ComboStringListWrapper();

    protected JButton reloadButton;
    
    protected JButton refreshButton;

    protected JRadioButton radioOne = new JRadioButton(strings[18]);
    
    protected JRadioButton radioTwo = new JRadioButton(strings[15]);
    
    protected ButtonGroup modeGroup = new ButtonGroup();
                                            
    protected JTextField valueField = new JTextField(strings[6]);

    protected AngleLineHandler dragHandler;

    protected KeyEventHandler keyHandler;


    protected int windowLayout = 1;


    private static final String[] strings;

    static
    {
        String[] decoded = new String[25];
        java.util.Arrays.fill(decoded, "");
        int stringsPos = 0;
        String text = "";
        int textLength = "".length();
        char segmentLength = '\b';
        int pos = -1;
        int key = 21;
        boolean secondText = false;

        while (textLength > 0)
        {
            char[] decodeInWork = text.substring(++pos, pos + segmentLength).toCharArray();
            for (int indexWork = 0; indexWork < decodeInWork.length; indexWork++)
            {
                decodeInWork[indexWork] = (char) (decodeInWork[indexWork] ^ (key ^ (
                    indexWork % 7 == 0 ? '@' :
                    indexWork % 7 == 1 ? '\u001c' :
                    indexWork % 7 == 2 ? '\n' :
                    indexWork % 7 == 3 ? 'L' :
                    indexWork % 7 == 4 ? '\r' :
                    indexWork % 7 == 5 ? 'O' :
                    '?')));
            }

            decoded[stringsPos++] = new String(decodeInWork).intern();

            if ((pos += segmentLength) < textLength)
            {
                segmentLength = text.charAt(pos);
                continue;
            }

            if (secondText)
            {
                break;
            }

            // The second encoded block is decoded with another key
            secondText = true;
            text = "";
            textLength = "".length();
            segmentLength = '\b';
            pos = -1;
            key = 101;
        }

        strings = decoded;
    }

    @Override
    public String getDisplayName()
    {
        return strings[3];
    }

    @Override
    public String getDescription2()
    {
        return strings[23];
    }

    @Override
    public String getTooltip()
    {
        return strings[2];
    }

    @Override
    public boolean isClosable()
    {
        return false;
    }
    
    public DelayTimeWindow()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try
        {
            this.setLeftComponent(this.createLeftPanel());
            this.setRightComponent(this.createRightComponent());

            this.reloadStringList();

            this.paintable = new TwoPointPaintable();
            this.paintable.visible = false;
            this.paintable.lineColor = Color.RED;
            this.paintable.drawSymbols = false;
            this.updateMapLayers();

            int colIndex = 0;
            tablePlot.setColumnName(colIndex++, Pecos.getColNameDT(1));
            tablePlot.setColumnName(colIndex++, Pecos.getColNameElev(0));
            tablePlot.setColumnName(colIndex++, Pecos.getColNameVel(0));

            tablePlot.setLayerCount(colIndex);

            this.keyHandler = new KeyEventHandler();
            this.keyHandler.addListener(this);

            this.dragHandler = new AngleLineHandler();
            this.dragHandler.extended = false;
            this.dragHandler.addListener(this);

            this.colorPanel.getPlot().addEventHandler(this.dragHandler);
            this.colorPanel.getPlot().addEventHandler(this.keyHandler);

            this.colorPanel.getPlot().autoScaleX();

            this.refreshPlot();

        }
        catch (Exception err)
        {

            ExceptionMonitor.add(err);
        }
    }

    protected JComponent createLeftPanel()
    {
        try
        {
            LinearLayoutWidget retval = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 0, null);

            double defaultMaxOffset = 1200;
            double defaultMaxDepth = 10000;
            if (!RefractionContext.getSettings().units_feet())
            {
                defaultMaxOffset = 360;
                defaultMaxDepth = 3000;
            }

            GridLayoutWidget gl;

            int row = 0;
            gl = retval.createGridLayoutWidget(3, strings[11], 0);

            row = 0;
            gl.addSimple(row++, radioOne, radioTwo);
            gl.addSimple(row++, new JLabel(strings[10]), valueField);

            modeGroup.add(radioOne);
            modeGroup.add(radioTwo);
            
            valueField.addActionListener(this);
            radioOne.addActionListener(this);
            radioTwo.addActionListener(this);
            
            radioTwo.setSelected(true);

            LinearLayoutWidget vbox = retval.createVertical(0, strings[19], 0);
            vbox.addComponent(firstRadio, 0);
            vbox.addComponent(secondRadio, 0);
            vbox.addComponent(this.stringList, 0);
            this.reloadButton = vbox.createButton(strings[5], this, 0);
            this.refreshButton = vbox.createButton(strings[24], this, 0);

            this.stringList.setPreferredSelected(strings[13]);
            this.stringList.setEnabled(false);
            this.stringList.listener().addListener(this);
            
            this.firstGroup.add(firstRadio);
            this.firstGroup.add(secondRadio);
            this.firstRadio.setSelected(true);
            this.firstRadio.addActionListener(this);
            this.secondRadio.addActionListener(this);

            Tools_FontChanger.changeSizeOfFont(retval, -2, null, true);

            this.colorPanel = new ColorPickerPanel(true);
            this.colorPanel.setDisplayOptions(false, false);
            retval.addComponent(this.colorPanel, 10);

            return retval;

        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
            return null;
        }
    }

    protected JComponent createRightComponent()
    {
        try
        {
            JComponent c = this.createRightPanel();
            return c;
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
            return null;
        }
    }

    protected JComponent createRightPanel()
    {
        String[] flags = ArrayUtils.getFlags(); 
        try
        {
            LinearLayoutWidget vbox = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget hbox;

            hbox = vbox.createHorizontal(3, null, 0);
            for (int i = 1; i <= 10; i++)
            {
                this.comboBox.addItem(String.format(strings[16], i));
                if (flags == null) return vbox;
            }
            this.comboBox.setSelectedIndex(3);
            hbox.addComponent(this.comboBox, 0);
            this.comboBox.addItemListener(this);
            
            hbox.createLabel(strings[20], 2, 0);
            
            this.selectButton = hbox.createButton(strings[8], this, 0);
            hbox.addStretch(10);

        
            Tools_FontChanger.changeSizeOfFont(hbox, -2, null, true);

            vbox.addComponent(this.tablePlot, 10);

            return vbox;

        }
        catch (Exception err)
        {

            ExceptionMonitor.add(err);
            return null;
        }
    }

    @Override
    public int getWindowLayout()
    {
        return windowLayout;
    }

    @Override
    public void setWindowLayout(int layout)
    {
        windowLayout = layout;
    }


    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            if (e.getSource() == this.comboBox)
            {

                this.refreshPlot();
            }            
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }


    @Override
    public void handleParameterWidgetChanged(Object source)
    {
    }

    // Reloads the selectable names of the string list
    protected void reloadStringList()
    {
        try
        {
            ArrayList<String> list = RefractionUtil.getLayerNames();
            this.stringList.setStringArray(list);
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if ((e.getSource() == this.selectButton)
                    || (e.getSource() == this.radioTwo)
                    || (e.getSource() == this.radioOne) 
                    || (e.getSource() == this.valueField))
            {
                this.computeRefraction();
                return;
            }

            if (e.getSource() == this.reloadButton)
            {
                this.reloadStringList();
                return;
            }
            
            if ((this.firstRadio == e.getSource()) ||
                    (this.secondRadio == e.getSource()) ||
                    (this.refreshButton == e.getSource()))
            {
                this.stringList.setEnabled(this.secondRadio.isSelected());
                this.updateMapLayers();
                return;
            }
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }
    
    protected void refreshPlot()
    {
        try
        {
            this.tablePlot.setLayerCount(1 + comboBox.getSelectedIndex());
            RefractionContext.getInstance().getModel().update();
            this.tablePlot.setTable(this.table);
            this.tablePlot.repaint();

        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }

    // Samples points along the drawn line and runs the delay-time computation on them.
    protected void computeRefraction()
    {
        String[] flags = ArrayUtils.getFlags(); 
        try
        {
            if (SharedApplicationData.singleton().appFrame() != null)
            {
                // Change cursor to 'system wait' 
                SharedApplicationData.singleton().appFrame().setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }

        try
        {
            this.table = new Table_Memory();
            this.table.setName(strings[17]);

            int numPoints = 200;

            double startX = this.dragHandler.x1;
            double startY = this.dragHandler.y1;
            double dx = this.dragHandler.x2 - this.dragHandler.x1;
            double dy = this.dragHandler.y2 - this.dragHandler.y1;

            this.paintable.x1 = startX;
            this.paintable.y1 = startY;
            this.paintable.x2 = this.dragHandler.x2;
            this.paintable.y2 = this.dragHandler.y2;
            this.paintable.visible = true;

            double xStep = dx / (numPoints - 1);
            double yStep = dy / (numPoints - 1);

            int colLat = this.table.column_append(strings[22], DataType.Double);
            int colLon = this.table.column_append(strings[7], DataType.Double);

            fill:
            {
                for (int i = 0; i < numPoints; i++)
                {
                    int r = this.table.row_increment();
                    this.table.putDouble(r, colLat, startX + xStep * i);
                    this.table.putDouble(r, colLon, startY + yStep * i);

                    if (flags == null) break fill;
                }

                double maxGap = Tools_Widget.extractDouble(this.valueField, 50,
                        1, 1000);
                boolean metric = this.radioTwo.isSelected();
                RefractionUtil.computeDelayTime(this.table, maxGap, metric);

                refreshPlot();
            }
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }

        try
        {
            if (SharedApplicationData.singleton().appFrame() != null)
            {
                // Change cursor back to 'default' 
                SharedApplicationData.singleton().appFrame().setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object event)
    {
        try
        {
            if (source == this.stringList)
            {
                this.updateMapLayers();
                return;
            }
            
            if (source != this.dragHandler)
                return;

            if (!this.dragHandler.pressed)
            {
                computeRefraction();
                this.refreshPlot();
                this.updateMapLayers();
            }
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }
    
    protected void updateMapLayers()
    {
        try
        {
            System.out.println(strings[9]);
            
            ChartPanel2 chart = this.colorPanel.getPlot();
            
            this.colorPanel.setTitle("");
            chart.clearData();
            
            if (this.firstRadio.isSelected())
            {
                PointLayer layer = RefractionUtil.createPointLayer(strings[12]);
                layer.symbol = Java2D_PointSymbol.FilledSquare;
                chart.addSeries(layer, -9999);
                
                layer = RefractionUtil.createPointLayer(strings[21]);
                layer.symbol = Java2D_PointSymbol.FilledSquare;
                chart.addSeries(layer, -9999);
            }
            
            if (this.secondRadio.isSelected())
            {
                String layerName = this.stringList.getSelectedString();
                this.colorPanel.setTitle(layerName);
                
                PointLayer layer = RefractionUtil.createValueLayer( 
                        strings[14],
                        layerName);
                chart.addSeries(layer, -9999);
                
                layer = RefractionUtil.createValueLayer(
                        strings[0],
                        layerName);
                chart.addSeries(layer, -9999);
            }
            
            chart.addSeries(this.paintable, -9999);
            
            chart.getPixelMapper().setLayer(PixelMapper.BasemapLayer.Basemap);

            chart.fitToData();
        }
        catch (Exception err)
        {
            ExceptionMonitor.add(err);
        }
    }


}
