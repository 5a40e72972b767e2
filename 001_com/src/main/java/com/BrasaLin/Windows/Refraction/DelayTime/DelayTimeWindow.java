package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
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
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.TwoPointPaintable;
import com.BrasaLin.Windows.Java2D.PixelMapper;
import com.BrasaLin.Windows.Java2D.TablePlot.TablePlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleLineHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ArrayUtils;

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

public class DelayTimeWindow extends DelayTimeBase implements ApplicationTab,
		WindowLayoutable, GenericObjectListener.Listener, ActionListener,
		IParameterWidgetListener, ItemListener
{
    protected ColorPickerPanel colorPanel;
    
    
    protected TablePlotPanel tablePlot = new TablePlotPanel();

    protected int firstIndex = 0;
    protected int secondIndex = 1;

    protected JComboBox<String> comboBox = new JComboBox<>();

    protected Table_Abstract table;

    protected JButton selectButton;

    protected TwoPointPaintable paintable = new TwoPointPaintable();
    
    protected JRadioButton firstRadio = new JRadioButton(strings2[1]);
    
    protected JRadioButton secondRadio = new JRadioButton(strings2[4]);
    
    protected ButtonGroup firstGroup = new ButtonGroup();
    
    protected ComboStringListWrapper stringList = new ComboStringListWrapper();

    protected JButton reloadButton;
    
    protected JButton refreshButton;

    protected JRadioButton radioOne = new JRadioButton(strings2[18]);
    
    protected JRadioButton radioTwo = new JRadioButton(strings2[15]);
    
    protected ButtonGroup modeGroup = new ButtonGroup();
                                            
    protected JTextField valueField = new JTextField(strings2[6]);

    protected AngleLineHandler dragHandler = new AngleLineHandler();

    protected KeyEventHandler keyHandler;


    protected int windowLayout = 1;

	 @Override public String getDisplayName()    { return strings[13]; }
	 @Override public String getDescription2()   { return strings[1]; }
	 @Override public String getTooltip()      { return strings[7]; }
	 @Override public boolean isClosable()     { return true; }
	
	// the picks of the computed ensemble, reviewed beside the window's sequence
	protected DelayTimePanel delayPanel;
	protected PickPlanePanel planePanel;

	public DelayTimeWindow()
	{
		super(1000);
		try
		{
			this.delayPanel = new DelayTimePanel();
			this.planePanel = new PickPlanePanel();
			this.planePanel.autoSelect = true;
			this.delayPanel.addComponent(this.planePanel, 3);
			this.setRightComponent(new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.getRightComponent(), this.delayPanel));
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	protected void runSequence()
	{
		super.runSequence();
		this.delayPanel.setEnsemble(this.ensemble);
		this.planePanel.setEnsemble(this.ensemble);
	}
	
	@Override
	public void updateShotHeaders()
	{
		try 
		{
			if (this.ensemble.traceCount() < 1) return;
			
			RefractionContext context = RefractionContext.instance();
			String col_DT = Pecos.getColNameDT(this.layer);
			
			EnsembleHeaderDictionary U = this.ensemble.dictionary();
			int dindex = U.getEntryIndex(strings[2], strings[9]);
			dindex = U.getEntryIndex(strings[4], strings[8]);
			int sindex = 0;
			sindex = U.getEntryIndex(strings[0], strings[11]);
			double amp = Tools_Widget.extractDouble(this.percentField, 50.0, 10.0, 100.0);
			amp *=  0.01;
			
			HashMap_Integer map_A = context.shotIndexMap();
			Table_Abstract shotTable = context.shotTable();
			
			EnsembleTrace trc;
			
			int r_col_DT = shotTable.column_indexOfColumn(col_DT);
			
			for (int v = 0; v < this.ensemble.traceCount(); v++)
			{
				trc       = this.ensemble.trace(v);
				int A_row = map_A.get(trc.ensembleIndex);

				double q = trc.header().getDouble(dindex);
				double T = trc.header().getDouble(sindex);
				
				if ((q > -300.0) && (q < 300.0))
				{
					double t = T + amp * q;
					t = Math.max(t, 0.0);
					shotTable.putDouble(A_row, r_col_DT, t);
					
					getDatabase().writeDouble(strings[0], col_DT, trc.ensembleIndex, t);
				}
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void updateReceiverHeaders()
	{
		try 
		{
			if (this.ensemble.traceCount() < 1) return;
			
			RefractionContext context = RefractionContext.instance();
			String col_DT = Pecos.getColNameDT(this.layer);
			
			EnsembleHeaderDictionary U = this.ensemble.dictionary();
			int dindex = U.getEntryIndex(strings[10], strings[5]);
			dindex = U.getEntryIndex(strings[6], strings[3]);
			int rindex = 0;
			rindex = U.getEntryIndex(strings[12], strings[14]);
			double amp = Tools_Widget.extractDouble(this.percentField, 50.0, 10.0, 100.0);
			amp *=  0.01;
			
			HashMap_Integer map_B = context.receiverIndexMap();
			Table_Abstract rcvrTable = context.receiverTable();
			
			EnsembleTrace trc;
			
			int r_col_DT = rcvrTable.column_indexOfColumn(col_DT);
			
			for (int v = 0; v < this.ensemble.traceCount(); v++)
			{
				trc       = this.ensemble.trace(v);
				int B_row = map_B.get(trc.ensembleIndex);
				
				double p = trc.header().getDouble(dindex);
				double R = trc.header().getDouble(rindex);
				
				if ((p > -300.0) && (p < 300.0))
				{
					double t = R + amp * p;
					t = Math.max(t, 0.0);
					rcvrTable.putDouble(B_row, r_col_DT, t);
					
					getDatabase().writeDouble(strings[12], col_DT, trc.ensembleIndex, t);
				}
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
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
            gl = retval.createGridLayoutWidget(3, strings2[11], 0);

            row = 0;
            gl.addSimple(row++, radioOne, radioTwo);
            gl.addSimple(row++, new JLabel(strings2[10]), valueField);

            modeGroup.add(radioOne);
            modeGroup.add(radioTwo);
            
            valueField.addActionListener(this);
            radioOne.addActionListener(this);
            radioTwo.addActionListener(this);
            
            radioTwo.setSelected(true);

            LinearLayoutWidget vbox = retval.createVertical(0, strings2[19], 0);
            vbox.addComponent(firstRadio, 0);
            vbox.addComponent(secondRadio, 0);
            vbox.addComponent(this.stringList, 0);
            this.reloadButton = vbox.createButton(strings2[5], this, 0);
            this.refreshButton = vbox.createButton(strings2[24], this, 0);

            this.stringList.setPreferredSelected(strings2[13]);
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
            this.dragHandler.addListener(this);
            this.colorPanel.getPlot().addEventHandler(this.dragHandler);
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
            return this.createRightPanel();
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
                this.comboBox.addItem(String.format(strings2[16], i));
                if (flags == null) return vbox;
            }
            this.comboBox.setSelectedIndex(3);
            hbox.addComponent(this.comboBox, 0);
            this.comboBox.addItemListener(this);
            
            hbox.createLabel(strings2[20], 2, 0);
            
            this.selectButton = hbox.createButton(strings2[8], this, 0);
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
            RefractionContext.getInstance().update();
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
            this.table.setName(strings2[17]);

            int numPoints = 200;

            double startX = this.dragHandler.startWorldX;
            double startY = this.dragHandler.startWorldY;
            double dx = this.dragHandler.endWorldX - this.dragHandler.startWorldX;
            double dy = this.dragHandler.endWorldY - this.dragHandler.startWorldY;

            this.paintable.x1 = startX;
            this.paintable.y1 = startY;
            this.paintable.x2 = this.dragHandler.endWorldX;
            this.paintable.y2 = this.dragHandler.endWorldY;
            this.paintable.visible = true;

            double xStep = dx / (numPoints - 1);
            double yStep = dy / (numPoints - 1);

            int colLat = this.table.column_append(strings2[22], DataType.Double);
            int colLon = this.table.column_append(strings2[7], DataType.Double);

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
            System.out.println(strings2[9]);
            
            ChartPanel2 chart = this.colorPanel.getPlot();
            
            this.colorPanel.setTitle("");
            chart.clearData();
            
            if (this.firstRadio.isSelected())
            {
                PointLayer layer = RefractionUtil.createPointLayer(strings2[12]);
                layer.symbol = Java2D_PointSymbol.FilledSquare;
                chart.addSeries(layer, -9999);
                
                layer = RefractionUtil.createPointLayer(strings2[21]);
                layer.symbol = Java2D_PointSymbol.FilledSquare;
                chart.addSeries(layer, -9999);
            }
            
            if (this.secondRadio.isSelected())
            {
                String layerName = this.stringList.getSelectedString();
                this.colorPanel.setTitle(layerName);
                
                PointLayer layer = RefractionUtil.createValueLayer( 
                        strings2[14],
                        layerName);
                chart.addSeries(layer, -9999);
                
                layer = RefractionUtil.createValueLayer(
                        strings2[0],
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

    private static final String[] strings2;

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

        strings2 = decoded;
    }

	private static final String[] strings;
    
	// Decodes the packed string table: each segment is preceded by its length
	// and masked with a per-part key combined with a seven-entry cycle.
	static
	{
		String[] table = new String[15];
		java.util.Arrays.fill(table, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u0004';
		int pos = -1;
		int key = 31;
		boolean lastPart = false;
		
		while (packedLength > 0)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:  mask = 30;  break;
					case 1:  mask = 1;   break;
					case 2:  mask = 34;  break;
					case 3:  mask = 45;  break;
					case 4:  mask = 11;  break;
					case 5:  mask = 66;  break;
					default: mask = 125; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			
			pos += segmentLength;
			if (pos < packedLength)
			{
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			
			packed = "";
			packedLength = packed.length();
			segmentLength = '/';
			pos = -1;
			key = 64;
			lastPart = true;
		}
		strings = table;
	}
}
