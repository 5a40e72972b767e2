package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.AngleLineHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class DelayTimePanel3 extends JSplitPane implements GenericObjectListener.Listener, ActionListener, ItemListener, ApplicationTab {
    protected JRadioButton shotRadio = new JRadioButton(labels[12]);
    protected JRadioButton selectedStringRadio = new JRadioButton(labels[14]);
    protected ButtonGroup topRadioGroup = new ButtonGroup();
	protected ComboStringListWrapper stringCombo = new ComboStringListWrapper();
    protected JButton loadButton;
    protected JButton applyButton;
    protected ColorPickerPanel plotPanel;
    protected DelayGridPanel delayGrid;
    protected AngleLineHandler pointPicker = new AngleLineHandler();
	protected JRadioButton firstModeRadio = new JRadioButton(labels[9]);
	protected JRadioButton secondModeRadio = new JRadioButton(labels[6]);
	protected ButtonGroup modeGroup = new ButtonGroup();
    protected JTextField valueField = new JTextField(labels[13]);
    protected int maxDelays = 4;
    protected int currentIndex = 0;
	protected JComboBox<String> delayCombo = new JComboBox<String>();
	protected JCheckBox enableCheckBox = new JCheckBox(labels[5]);
    
    public DelayTimePanel3()
    {
    	//This splitpane is declared as horizontal, but that actually means the left/right panels are
    	//divided vertically. Fun!
    	super(JSplitPane.HORIZONTAL_SPLIT);
    	try
    	{
    		this.setLeftComponent(this.createControlPanel());
    		delayGrid = new DelayGridPanel(maxDelays);
    		this.setRightComponent(delayGrid);
    		delayGrid.setColumns(1 + this.delayCombo.getSelectedIndex());
    		this.populateCombo();
    		this.refreshPlot();
    		pointPicker.extended = false;
    		pointPicker.addListener(this);
    		plotPanel.getPlot().addEventHandler(pointPicker);
    		plotPanel.getPlot().autoScaleX();
    	}catch(Exception e){ExceptionMonitor.add(e);}
    }
    protected JComponent createControlPanel()
    {
    	try
        {	
        	LinearLayoutWidget controlPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        	for(int i = 1; i <= this.maxDelays; i++){delayCombo.addItem(Integer.toString(i) + labels[8]);}
        	delayCombo.setSelectedIndex(2);
        	delayCombo.addItemListener(this);
        	controlPanel.addComponent(delayCombo, 0);
        	controlPanel.addComponent(enableCheckBox, 0);
        	enableCheckBox.setSelected(true);
        	enableCheckBox.addActionListener(this);
        	
        	GridLayoutWidget pickerPanelToggler = controlPanel.createGridLayoutWidget(3, labels[15], 0);
        	int col = 0;
        	pickerPanelToggler.addSimple(col++, firstModeRadio, secondModeRadio);
        	pickerPanelToggler.addSimple(col++, new JLabel(labels[2]), valueField);
        	modeGroup.add(firstModeRadio);
        	modeGroup.add(secondModeRadio);
        	secondModeRadio.setSelected(true);
        	
            LinearLayoutWidget topInnerPanel = controlPanel.createVertical(0, labels[0], 0);	
        	
            topInnerPanel.addComponent(shotRadio, 0);
            topInnerPanel.addComponent(selectedStringRadio, 0);
            topInnerPanel.addComponent(stringCombo, 0);
            loadButton = topInnerPanel.createButton(labels[20], this, 0);
            applyButton = topInnerPanel.createButton(labels[17], this, 0);
            
            stringCombo.setPreferredSelected(labels[7]);
            stringCombo.setEnabled(false);
            stringCombo.listener().addListener(this);
            topRadioGroup.add(shotRadio);
            topRadioGroup.add(selectedStringRadio);
            shotRadio.setSelected(true);
            shotRadio.addActionListener(this);
            selectedStringRadio.addActionListener(this);
            
            Tools_FontChanger.changeSizeOfFont(controlPanel, -2, null, true);
            
            this.plotPanel = new ColorPickerPanel(true);
            this.plotPanel.setLabelAndSwatchVisible(false, false);
            controlPanel.addComponent(this.plotPanel, 10);
            
            return controlPanel;
        }catch(Exception e){ExceptionMonitor.add(e);}
    	return null;
    }
    
    protected void refreshPlot()
    {
    	try
    	{
    		System.out.println(labels[18]);
    		ChartPanel2 plot = this.plotPanel.getPlot();
    		this.plotPanel.setTitle("");
    		plot.clearData();
    		PointLayer pLayer;
    		if(this.shotRadio.isSelected())
    		{
    			pLayer = RefractionUtil.createPointLayer(labels[19]);
    			pLayer.symbol = Java2D_PointSymbol.FilledSquare;
    			plot.addSeries(pLayer, -9999);
    			pLayer = RefractionUtil.createPointLayer(labels[10]);
    			pLayer.symbol = Java2D_PointSymbol.FilledSquare;
    			plot.addSeries(pLayer, -9999);
    		}
    		if(this.selectedStringRadio.isSelected())
    		{
    			String s = this.stringCombo.getSelectedString();
    			this.plotPanel.setTitle(s);
				pLayer = RefractionUtil.createStringLayer(labels[4], s);
				plot.addSeries(pLayer, -9999);
				pLayer = RefractionUtil.createStringLayer(labels[3], s);
				plot.addSeries(pLayer, -9999);
    		}
    		for(int i = 0; i <= this.delayCombo.getSelectedIndex(); i++)
    		{
    			DelayCurveSurface surface = this.delayGrid.delays.get(i);
    			plot.addSeries(surface, DelayCurveSurface.LAYER_OVERLAY);
    		}
    		plot.getTransform().setBasemapLayer(ViewTransform.BasemapLayer.Basemap);
    		plot.autoScaleXY();	
    	}catch(Exception e){ExceptionMonitor.add(e);}
    }
    protected void populateCombo()
    {
    	try
        {
    		ArrayList<String> names = RefractionUtil.getStringNames();
    		this.stringCombo.setStringArray(names);
        }catch(Exception e){ExceptionMonitor.add(e);}
    }
    @Override
	public void itemStateChanged(ItemEvent e)
	{
    	try
        {
    		if(e.getSource() == this.delayCombo)
    		{
    			this.currentIndex = 0;
    			this.delayGrid.setColumns(1 + this.delayCombo.getSelectedIndex());
    			this.refreshPlot();
    		}
        }catch(Exception ex){ExceptionMonitor.add(ex);}
	}
    @Override
    public String getDisplayName(){return labels[16];}
    @Override
    public void actionPerformed(ActionEvent ae)
    {
    	try
        {
    		RefractionContext.getDataSet();
    		if(ae.getSource() == this.enableCheckBox)
    		{
    			this.delayGrid.setPaintEnabled(this.enableCheckBox.isSelected());
    		}
    		
    		if(ae.getSource() == this.loadButton)
    		{
    			this.populateCombo();
    		}
    		if( (shotRadio == ae.getSource()) || (selectedStringRadio == ae.getSource()) || (applyButton == ae.getSource()) )
    		{
    			this.stringCombo.setEnabled(this.selectedStringRadio.isSelected());
    			this.refreshPlot();
    		}
    		
    	}catch(Exception e){ExceptionMonitor.add(e);}
    }
    @Override
    public boolean isClosable(){return true;}
    @Override
    public String getTooltip(){return labels[1];}
    @Override
    public String getDescription2(){return labels[11];}
    protected void recordSample()
    {
    	try
        {
    		if(currentIndex < 0){currentIndex = 0;}
    		if(currentIndex > this.delayCombo.getSelectedIndex())
    		{
    			currentIndex = 0;
    		}
    		DelayCurveSurface surface = this.delayGrid.delays.get(currentIndex);
    		double value = Tools_Widget.extractDouble(this.valueField, 100, 1, 10000);
    		surface.computeGrid(this.pointPicker.startWorldX, this.pointPicker.startWorldY, this.pointPicker.endWorldX, this.pointPicker.endWorldY, 
    				this.secondModeRadio.isSelected(), value);
    		this.delayGrid.plots.get(currentIndex).getPlot().autoScaleXY();
    		this.refreshPlot();
    		currentIndex++;
    	}catch(Exception e){ExceptionMonitor.add(e);}
    }
    public void handleGenericObjectListener(Object source, Object id)
    {
    	try
        {
    		if(source == this.pointPicker)
        	{
        		if(this.pointPicker.pressed){return;}
        		if(this.pointPicker.clicked){return;}
        		this.recordSample();
        	} 
    		if(source == this.stringCombo){this.refreshPlot();}
    	}catch(Exception e){ExceptionMonitor.add(e);}
    }

	public static class DelayGridPanel extends JPanel implements ComponentListener
	{
		public int columns = 1;
		
		public ArrayList<DelayCurveSurface> delays = new ArrayList<DelayCurveSurface>();
		public ArrayList<ColorPickerPanel> plots = new ArrayList<ColorPickerPanel>();
		public ArrayList<GridPaintable> paintables = new ArrayList<GridPaintable>();
		
		public DelayGridPanel(int count)
		{
			try
			{
				this.setLayout(null);
				for(int i = 0; i < count; i++)
				{
					DelayCurveSurface surface = new DelayCurveSurface();
					surface.index = i;
					ColorPickerPanel panel = new ColorPickerPanel(false);
					paintables.add(new GridPaintable());
					panel.getPlot().addSeries(surface, DelayCurveSurface.LAYER_MAIN);
					panel.getPlot().addSeries(paintables.get(i), -9999);
					Color mainColor = Color.BLACK;
					if(i == 0){mainColor = Color.RED;}
					if(i == 1){mainColor = Color.BLUE;}
					if(i == 2){mainColor = Color.MAGENTA;}
					if(i == 3){mainColor = Color.YELLOW;}
					if(i == 4){mainColor = Color.CYAN;}
					surface.color = mainColor;
					Color swatchColor = StrokeStyles.lighten(mainColor);
					panel.setSwatchColor(swatchColor);
					plots.add(panel);
					delays.add(surface);
					this.add(panel);
				}
				this.addComponentListener(this);
				this.layoutGrid();
			}catch(Exception e){ExceptionMonitor.add(e);}
		}
		public void setPaintEnabled(boolean b)
		{
			try
			{
				for(int i = 0; i < this.paintables.size(); i++)
				{
					paintables.get(i).showHorizontal = b;
					this.plots.get(i).getPlot().autoScaleXY();
				}
			}catch(Exception e){ExceptionMonitor.add(e);}
		}
		@Override
		public void componentHidden(ComponentEvent e){}
		@Override
		public void componentMoved(ComponentEvent e){}
		@Override
		public void componentShown(ComponentEvent e){}
		@Override
		public void componentResized(ComponentEvent e)
		{
			try
			{
				this.layoutGrid();
			}catch(Exception ex){ExceptionMonitor.add(ex);}
		}
		public void layoutGrid()
		{
			try
			{
				int width = this.getSize().width;
				int height = this.getSize().height;
				columns = Math.max(1, columns);
				columns = Math.min(columns, plots.size());
				int panelHeight = height / columns;
				int y = 0;
				for(int i = 0; i < plots.size(); i++)
				{
					ColorPickerPanel ccurrent = this.plots.get(i);
					ccurrent.setVisible(i < this.columns);
				}
				for(int i = 0; i < columns; i++)
				{
					ColorPickerPanel current = this.plots.get(i);
					current.setBounds(0, y, width, panelHeight);
					y = y + panelHeight;
				}
			}catch(Exception e){ExceptionMonitor.add(e);}
		}
		public void setColumns(int columns)
		{
			try
			{
				this.columns = columns;
				this.layoutGrid();
			}catch(Exception e){ExceptionMonitor.add(e);}
		}
	}

	
	public static class DelayCurveSurface implements Paintable
	{
		public static int LAYER_MAIN = 1000, LAYER_OVERLAY = 1001;
		public Color color = Color.BLACK;
		/*set once the grids have been computed successfully; nothing is painted otherwise*/
		public boolean valid = false;
		public int index = -999;
		
		public double startX, startY, endX, endY;
		public double stepX, stepY;
		public double totalLength;
		public int gridSize = 500;
		public float[][] timeGrid, amplitudeGrid;
	    public float[] maxTimes = new float[10], maxAmplitudes = new float[10];
	    public float[] minTimes = new float[10], minAmplitudes = new float[10];
	    public float rangeTop, rangeBottom;
		public int layerCount = 0;
		
		private static final String[] columnNames;
		
		static
		{
			String[] decoded = new String[10];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = data.length();
			int chunkLength = '\u0007';
			int pos = -1;
			int key = 29;
			boolean secondPart = false;
			while(dataLength > 0)
			{
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for(int i = 0; i < chars.length; i++)
				{
					int mask;
					switch(i % 7)
					{
						case 0: mask = 48; break;
						case 1: mask = 75; break;
						case 2: mask = 77; break;
						case 3: mask = 58; break;
						case 4: mask = 11; break;
						case 5: mask = 79; break;
						default: mask = 75; break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if(pos < dataLength)
				{
					chunkLength = data.charAt(pos);
					continue;
				}
				if(secondPart){break;}
				secondPart = true;
				data = "";
				dataLength = data.length();
				chunkLength = '\u0006';
				pos = -1;
				key = 124;
			}
			columnNames = decoded;
		}
		
		public DelayCurveSurface()
		{
			try
			{
				timeGrid = new float[10][gridSize];
				amplitudeGrid = new float[10][gridSize];
			}catch(Exception e){ExceptionMonitor.add(e);}
		}
		protected int getMaxColumnIndex(Table_Abstract table)
		{
			try
			{
				int maxIndex = -9999;
				if(!table.column_exists(columnNames[3])){return -9999;}
				maxIndex = table.column_indexOfColumn(columnNames[9]);
				int lockIndex = table.column_indexOfColumn(columnNames[8]);
				double maxXValue = 0.0;
				for(int i = 0; i < table.row_count(); i++)
				{
					boolean b = table.getBool(i, lockIndex);
					if(b){continue;}
					double value = table.getDouble(i, maxIndex);
					maxXValue = Math.max(value, maxXValue);
				}
				if(maxXValue <= 1.0){return -9999;}
				return maxIndex;
			}catch(Exception e){ExceptionMonitor.add(e);}
			return -9999;
		}
		@Override
		public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layer) 
		{
			try
			{
				if(!this.valid){return;}
				if(layer == DelayCurveSurface.LAYER_OVERLAY){return;}
				xRange.expandRange(0.0 - (0.05 * totalLength));
				xRange.expandRange(totalLength * 1.05);
				yRange.expandRange(rangeTop);
				yRange.expandRange(rangeBottom);
			}catch(Exception e){ExceptionMonitor.add(e);}
		}
		@Override
		public boolean isActive(int layer){return false;}
		@Override
		public void accumulateRange(Range_Double levelRange, int layer) 
		{
			try
			{
				if(!this.valid){return;}
				if(layer == DelayCurveSurface.LAYER_OVERLAY){return;}
				for(int i = 0; i <= this.layerCount; i++)
				{
					levelRange.expandRange(minTimes[i]);
					levelRange.expandRange(maxTimes[i]);
				}
			}catch(Exception e){ExceptionMonitor.add(e);}
		}
		@Override
		public void setup(PaintContext pc){}
		@Override
		public int maxLevel(int layer){return 0;}

		@Override
		public void paint(PaintContext context, int layer)
		{
			try
			{
				if(!this.valid){return;}
				if(context.pass != 0){return;}
				ColorScale colorScale = context.colorScale;
				ViewTransform transform = context.transform;
				Graphics2D g2 = context.graphics;
				
				double xScale = transform.getScaleX();
				double xTranslate = transform.getOffsetX();
				double yScale = transform.getScaleY();
				double yTranslate = transform.getOffsetY();
				
				if(layer == DelayCurveSurface.LAYER_OVERLAY)
				{
					g2.setColor(color);
					g2.setStroke(StrokeStyles.THICK_STROKE);
					int ix = (int)((startX * xScale) + xTranslate);
					int iy = (int)((startY * yScale) + yTranslate);
					int ix2 = (int)((endX * xScale) + xTranslate);
					int iy2 = (int)((endY * yScale) + yTranslate);
					g2.drawLine(ix, iy, ix2, iy2);
					
					return;
				}
				
				double step = totalLength / (gridSize - 1);
				int thickness = 1 + (int)(step * xScale);
				
				// fill the band between each layer boundary and the next one, coloured by its value
				for(int i = 0; i <= this.layerCount; i++)
				{
					for(int j = 0; j < gridSize; j++)
					{
						double currentStep = j;
						double wx = ( (currentStep * this.totalLength) / (double)(this.gridSize - 1) );
						int ix = (int)((wx * xScale) + xTranslate);
						int iy = (int)((this.amplitudeGrid[i][j] * yScale) + yTranslate);
						int iy2 = (int)((this.amplitudeGrid[i + 1][j] * yScale) + yTranslate);
						if(!colorScale.isInRange(this.timeGrid[i][j]))
						{
							continue;
						}
						Color c = colorScale.getColor(this.timeGrid[i][j]);
						g2.setColor(c);
						g2.fillRect((ix - (thickness / 2)), iy, thickness + 1, (iy2 - iy));
					}
				}
				g2.setStroke(StrokeStyles.MEDIUM_STROKE);
				g2.setColor(Color.BLACK);
				for(int i = 0; i <= this.layerCount; i++)
				{
					for(int j = 1; j < gridSize; j++)
					{
						double currentStep1 = j - 1;
						double wx1 = ( (currentStep1 * this.totalLength) / (double)(this.gridSize - 1) );
						int x1 = (int)((wx1 * xScale) + xTranslate);
						
						double currentStep2 = j;
						double wx2 = ( (currentStep2 * this.totalLength) / (double)(this.gridSize - 1) );
						int x2 = (int)((wx2 * xScale) + xTranslate);
						
						int y1 = (int)((this.amplitudeGrid[i][j - 1] * yScale) + yTranslate);
						int y2 = (int)((this.amplitudeGrid[i][j] * yScale) + yTranslate);
						
						g2.drawLine(x1, y1, x2, y2);
					}
				}
			}catch(Exception e){ExceptionMonitor.add(e);}
		}
		
		public void computeGrid(double startX, double startY, double endX, double endY, boolean isSquared, double linearScalar)
		{
			try
			{
				this.valid = false;
				RefractionContext.getDataSet();
				layerCount = RefractionContext.getProject().getLayerCount();
				if(layerCount < 1){return;}
				
				Table_Abstract shots = RefractionContext.getDataSet().shotTable();
				Table_Abstract receivers = RefractionContext.getDataSet().receiverTable();
				
				if(!shots.column_exists(Pecos.getColNameVel(0))){return;}
				int shotOffsets = this.getMaxColumnIndex(shots);
				int recvOffsets = this.getMaxColumnIndex(receivers);
				if( (shotOffsets >= 0) && (recvOffsets >= 0) )
				{
					this.computeGridFallback(startX, startY, endX, endY, isSquared, linearScalar);
					return;
				}
				int[] sourceLayersVelocity = new int[20];
				int[] sourceLayersElevation = new int[20];
				int indexWorldX = shots.column_indexOfColumn(columnNames[0]);
				int indexWorldY = shots.column_indexOfColumn(columnNames[1]);
				int indexLock = shots.column_indexOfColumn(columnNames[5]);
				sourceLayersElevation[0] = shots.column_indexOfColumn(columnNames[6]);
				sourceLayersVelocity[0] = shots.column_indexOfColumn(Pecos.getColNameVel(0));
				for(int i = 1; i <= layerCount; i++)
				{
					sourceLayersVelocity[i] = shots.column_indexOfColumn(Pecos.getColNameVel(i));
					sourceLayersElevation[i] = shots.column_indexOfColumn(Pecos.getColNameElev(i));
				}
				int[] receiverLayersVelocity = new int[20];
				int[] receiverLayersElevation = new int[20];
				int recvIndexWorldX = receivers.column_indexOfColumn(columnNames[7]);
				int recvIndexWorldY = receivers.column_indexOfColumn(columnNames[2]);
				int recvIndexLock = receivers.column_indexOfColumn(columnNames[8]);
				receiverLayersElevation[0] = receivers.column_indexOfColumn(columnNames[4]);
				receiverLayersVelocity[0] = receivers.column_indexOfColumn(Pecos.getColNameVel(0));
				for(int i = 1; i <= layerCount; i++)
				{
					receiverLayersVelocity[i] = receivers.column_indexOfColumn(Pecos.getColNameVel(i));
					receiverLayersElevation[i] = receivers.column_indexOfColumn(Pecos.getColNameElev(i));
				}
				
				double linearScalar2 = linearScalar * linearScalar;
				for(int i = 0; i <= layerCount; i++)
				{
					maxAmplitudes[i] = Float.MIN_VALUE;
					minTimes[i] = Float.MAX_VALUE;
					maxTimes[i] = Float.MIN_VALUE;
					minAmplitudes[i] = Float.MAX_VALUE;
				}
				
				double[] sumElevation = new double[20], sumElevationWeight = new double[20];
				double[] sumVelocity = new double[20], sumVelocityWeight = new double[20];
				
				this.startX = startX;
				this.startY = startY;
				this.endX = endX;
				this.endY = endY;
				stepX = this.endX - this.startX;
				stepY = this.endY - this.startY;
				totalLength = Math.sqrt((stepX * stepX) + (stepY * stepY));
				stepX /= (double)(gridSize - 1);
				stepY /= (double)(gridSize - 1);
				
				for(int i = 0; i < gridSize; i++)
				{
					double pointX = this.startX + (stepX * i);
					double pointY = this.startY + (stepY * i);
					for(int j = 0; j <= layerCount; j++)
					{
						sumElevation[j] = 0;
						sumElevationWeight[j] = 1e-24;
						sumVelocity[j] = 0;
						sumVelocityWeight[j] = 1e-24;
					}
					// inverse-distance weighting of every unlocked receiver and shot
					for(int j = 0; j < receivers.row_count(); j++)
					{
						boolean b = receivers.getBool(j, recvIndexLock);
						if(b){continue;}
						double dx = pointX - receivers.getDouble(j, recvIndexWorldX);
						double dy = pointY - receivers.getDouble(j, recvIndexWorldY);
						double lengthSquared = (dx * dx) + (dy * dy);
						double weight = ((10 * linearScalar2) / (linearScalar2 + lengthSquared));
						if(isSquared){weight *= weight;}
						for(int k = 0; k <= layerCount; k++)
						{
							double layerElevation = receivers.getDouble(j, receiverLayersElevation[k]);
							double layerVelocity = receivers.getDouble(j, receiverLayersVelocity[k]);
							sumVelocity[k] += (weight * layerVelocity);
							sumVelocityWeight[k] += weight;
							sumElevation[k] += (weight * layerElevation);
							sumElevationWeight[k] += weight;
						}
					}
					for(int j = 0; j < shots.row_count(); j++)
					{
						boolean b = shots.getBool(j, indexLock);
						if(b){continue;}
						double dx = pointX - shots.getDouble(j, indexWorldX);
						double dy = pointY - shots.getDouble(j, indexWorldY);
						double lengthSquared = (dx * dx) + (dy * dy);
						double weight = ((10 * linearScalar2) / (linearScalar2 + lengthSquared));
						if(isSquared){weight *= weight;}
						for(int k = 0; k <= layerCount; k++)
						{
							double layerElevation = shots.getDouble(j, sourceLayersElevation[k]);
							double layerVelocity = shots.getDouble(j, sourceLayersVelocity[k]);
							sumVelocity[k] += (weight * layerVelocity);
							sumVelocityWeight[k] += weight;
							sumElevation[k] += (weight * layerElevation);
							sumElevationWeight[k] += weight;
						}
					}
					for(int j = 0; j <= layerCount; j++)
					{
						timeGrid[j][i] = (float)(sumVelocity[j] / sumVelocityWeight[j]);
						amplitudeGrid[j][i] = (float)(sumElevation[j] / sumElevationWeight[j]);
						this.minAmplitudes[j] = Math.min(this.minAmplitudes[j], this.amplitudeGrid[j][i]);
						this.maxAmplitudes[j] = Math.max(this.maxAmplitudes[j], this.amplitudeGrid[j][i]);
						this.minTimes[j] = Math.min(this.minTimes[j], this.timeGrid[j][i]);
						this.maxTimes[j] = Math.max(this.maxTimes[j], this.timeGrid[j][i]);
					}
				}
				float range = maxAmplitudes[0] - minAmplitudes[layerCount];
				this.rangeTop = maxAmplitudes[0] + (range * 0.1f);
				this.rangeBottom = minAmplitudes[layerCount] - (range * 0.1f);
				for(int i = 0; i < gridSize; i++)
				{
					amplitudeGrid[layerCount + 1][i] = rangeBottom;
				}
				this.valid = true;
			}catch(Exception e){ExceptionMonitor.add(e); valid = false;}
		}
		protected void computeGridFallback(double startX, double startY, double endX, double endY, boolean isSquared, double linearScalar)
		{
			try
			{
				this.valid = false;
				RefractionContext.getDataSet();
				layerCount = RefractionContext.getProject().getLayerCount();
				if(layerCount < 1){return;}
				
				Table_Abstract shots = RefractionContext.getDataSet().shotTable();
				Table_Abstract receivers = RefractionContext.getDataSet().receiverTable();
				
				if(!shots.column_exists(Pecos.getColNameVel(0))){return;}
				int shotOffsets = this.getMaxColumnIndex(shots);
				int recvOffsets = this.getMaxColumnIndex(receivers);
				double dataMinimumTime = RefractionContext.getDataSet().getMinimumTime();
				
				int[] sourceLayersVelocity = new int[20];
				int[] sourceLayersElevation = new int[20];
				int indexWorldX = shots.column_indexOfColumn(columnNames[7]);
				int indexWorldY = shots.column_indexOfColumn(columnNames[2]);
				int indexLock = shots.column_indexOfColumn(columnNames[8]);
				sourceLayersElevation[0] = shots.column_indexOfColumn(columnNames[4]);
				sourceLayersVelocity[0] = shots.column_indexOfColumn(Pecos.getColNameVel(0));
				for(int i = 1; i <= layerCount; i++)
				{
					sourceLayersVelocity[i] = shots.column_indexOfColumn(Pecos.getColNameVel(i));
					sourceLayersElevation[i] = shots.column_indexOfColumn(Pecos.getColNameElev(i));
				}
				int[] receiverLayersVelocity = new int[20];
				int[] receiverLayersElevation = new int[20];
				int recvIndexWorldX = receivers.column_indexOfColumn(columnNames[7]);
				int recvIndexWorldY = receivers.column_indexOfColumn(columnNames[2]);
				int recvIndexLock = receivers.column_indexOfColumn(columnNames[8]);
				receiverLayersElevation[0] = receivers.column_indexOfColumn(columnNames[4]);
				receiverLayersVelocity[0] = receivers.column_indexOfColumn(Pecos.getColNameVel(0));
				for(int i = 1; i <= layerCount; i++)
				{
					receiverLayersVelocity[i] = receivers.column_indexOfColumn(Pecos.getColNameVel(i));
					receiverLayersElevation[i] = receivers.column_indexOfColumn(Pecos.getColNameElev(i));
				}
				
				double linearScalar2 = linearScalar * linearScalar;
				for(int i = 0; i <= layerCount + 1; i++)
				{
					maxAmplitudes[i] = Float.MIN_VALUE;
					minTimes[i] = Float.MAX_VALUE;
					maxTimes[i] = Float.MIN_VALUE;
					minAmplitudes[i] = Float.MAX_VALUE;
				}
				
				double[] sumElevation = new double[20], sumElevationWeight = new double[20];
				double[] sumVelocity = new double[20], sumVelocityWeight = new double[20];
				
				this.startX = startX;
				this.startY = startY;
				this.endX = endX;
				this.endY = endY;
				stepX = this.endX - this.startX;
				stepY = this.endY - this.startY;
				totalLength = Math.sqrt((stepX * stepX) + (stepY * stepY));
				stepX /= (double)(gridSize - 1);
				stepY /= (double)(gridSize - 1);
				
				for(int i = 0; i < gridSize; i++)
				{
					double pointX = this.startX + (stepX * i);
					double pointY = this.startY + (stepY * i);
					for(int j = 0; j <= layerCount; j++)
					{
						sumElevation[j] = 0.0;
						sumElevationWeight[j] = 1e-24;
						sumVelocity[j] = 0.0;
						sumVelocityWeight[j] = 1e-24;
					}
					double sumMaxOffsets = 0.0, sumMaxOffsetsWeight = 1e-24;
					for(int j = 0; j < receivers.row_count(); j++)
					{
						boolean b = receivers.getBool(j, recvIndexLock);
						if(b){continue;}
						double dx = pointX - receivers.getDouble(j, recvIndexWorldX);
						double dy = pointY - receivers.getDouble(j, recvIndexWorldY);
						double lengthSquared = (dx * dx) + (dy * dy);
						double weight = ((10 * linearScalar2) / (linearScalar2 + lengthSquared));
						if(isSquared){weight *= weight;}
						double value = receivers.getDouble(j, recvOffsets);
						value = Math.max(value, 0);
						sumMaxOffsets += (value * weight);
						sumMaxOffsetsWeight += weight;
						for(int k = 0; k <= layerCount; k++)
						{
							double layerElevation = receivers.getDouble(j, receiverLayersElevation[k]);
							double layerVelocity = receivers.getDouble(j, receiverLayersVelocity[k]);
							sumVelocity[k] += (weight * layerVelocity);
							sumVelocityWeight[k] += weight;
							sumElevation[k] += (weight * layerElevation);
							sumElevationWeight[k] += weight;
						}
					}
					for(int j = 0; j < shots.row_count(); j++)
					{
						boolean b = shots.getBool(j, indexLock);
						if(b){continue;}
						double dx = pointX - shots.getDouble(j, indexWorldX);
						double dy = pointY - shots.getDouble(j, indexWorldY);
						double lengthSquared = (dx * dx) + (dy * dy);
						double weight = ((10 * linearScalar2) / (linearScalar2 + lengthSquared));
						if(isSquared){weight *= weight;}
						double value = shots.getDouble(j, shotOffsets);
						value = Math.max(value, 0);
						sumMaxOffsets += (value * weight);
						sumMaxOffsetsWeight += weight;
						for(int k = 0; k <= layerCount; k++)
						{
							double layerElevation = shots.getDouble(j, sourceLayersElevation[k]);
							double layerVelocity = shots.getDouble(j, sourceLayersVelocity[k]);
							sumVelocity[k] += (weight * layerVelocity);
							sumVelocityWeight[k] += weight;
							sumElevation[k] += (weight * layerElevation);
							sumElevationWeight[k] += weight;
						}
					}
					sumMaxOffsets /= sumMaxOffsetsWeight;
					// an extra band below the surface, as deep as the weighted max offset value
					timeGrid[0][i] = (float)dataMinimumTime;
					amplitudeGrid[0][i] = (float)(sumElevation[0] / sumElevationWeight[0]);
					for(int j = 0; j <= layerCount; j++)
					{
						timeGrid[j + 1][i] = (float)(sumVelocity[j] / sumVelocityWeight[j]);
					}
					amplitudeGrid[1][i] = amplitudeGrid[0][i] - (float)sumMaxOffsets;
					for(int j = 1; j <= layerCount; j++)
					{
						amplitudeGrid[j + 1][i] = (float)(sumElevation[j] / sumElevationWeight[j]);
					}
					for(int j = 0; j <= layerCount + 1; j++)
					{
						this.minAmplitudes[j] = Math.min(this.minAmplitudes[j], this.amplitudeGrid[j][i]);
						this.maxAmplitudes[j] = Math.max(this.maxAmplitudes[j], this.amplitudeGrid[j][i]);
						this.minTimes[j] = Math.min(this.minTimes[j], this.timeGrid[j][i]);
						this.maxTimes[j] = Math.max(this.maxTimes[j], this.timeGrid[j][i]);
					}
				}
				layerCount++;
				float range = maxAmplitudes[0] - minAmplitudes[layerCount];
				this.rangeTop = maxAmplitudes[0] + (range * 0.1f);
				this.rangeBottom = minAmplitudes[layerCount] - (range * 0.1f);
				for(int i = 0; i < gridSize; i++)
				{
					amplitudeGrid[layerCount + 1][i] = rangeBottom;
				}
				this.valid = true;
			}catch(Exception e){ExceptionMonitor.add(e); valid = false;}
		}
	}
	
	private static final String[] labels;
	
	static
	{
		String[] decoded = new String[21];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '\f';
		int pos = -1;
		int key = 95;
		boolean secondPart = false;
		while(dataLength > 0)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 123; break;
					case 1: mask = 20; break;
					case 2: mask = 18; break;
					case 3: mask = 24; break;
					case 4: mask = 82; break;
					case 5: mask = 63; break;
					default: mask = 31; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if(secondPart){break;}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0004';
			pos = -1;
			key = 114;
		}
		labels = decoded;
	}
}
