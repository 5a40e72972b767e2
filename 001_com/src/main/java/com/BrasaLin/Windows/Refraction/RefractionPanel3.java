package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.PaintableTraceTable;
import com.BrasaLin.Data.TraceTable.TraceTableApplier;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.GridGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionPath;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ValueWidget;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.BinGrid;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.RangeBoundsPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolylineDrawer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel3 extends JSplitPane 
implements 
GenericObjectListener.Listener,
IParameterWidgetListener,
ActionListener,
ITraceTableScannerMonitor{

	
	//map plot
	protected ColorPickerPanel basemapPlot = new ColorPickerPanel(false);
	
	//trace plot
	protected ColorPickerPanel tracePlot = new ColorPickerPanel(false);
	
	
	protected ValueWidget startPoint;
	protected ValueWidget endPoint;
	protected JButton applyButton;
	
	//input controls
	protected JTabbedPane tabs = new JTabbedPane();
	protected RefractionModel tomographyModel = new RefractionModel();
	protected LinearLayoutWidget modelInputPanel;
	protected GridLayoutWidget optionsGrid;
	protected JTextField startVelocityField = new JTextField(STRINGS[30]);
	protected JTextField maxTimeField = new JTextField(STRINGS[48]);
	protected JButton runModelButton;
	protected JButton reloadButton;
	protected JProgressBar modelProgress = new JProgressBar();
	protected JRadioButton modelRadio = new JRadioButton(STRINGS[34]);
	protected JRadioButton rayRadio = new JRadioButton(STRINGS[52]);
	protected JRadioButton straightRadio = new JRadioButton(STRINGS[3]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JCheckBox optionCheckBox = new JCheckBox(STRINGS[45]);
	protected JTextField rangeField = new JTextField(STRINGS[35]);
	protected JButton computeButton;
	protected ComboStringListWrapper columnCombo;
	protected JProgressBar traceProgress = new JProgressBar();
	
	protected JProgressBar activeProgress;
	
	protected JComboBox<String> sizeCombo = new JComboBox<String>();
	protected ComboStringListWrapper labelCombo;
	
	//base map 
	protected PointLayer staticOverlay = null;
	protected PointLayer gridOverlay = null;

	
	//QC
	protected ClickHandler dragHandler;
	protected KeyEventHandler clickHandler;
	protected String selectedColumn = "";
	protected Ensemble ensemble = new Ensemble();
	protected PointSymbolPaintable tracePaintable = new PointSymbolPaintable();
	protected RangeBoundsPaintable markerPaintable = new RangeBoundsPaintable();

	
	//model
	protected PolylineDrawer modelHandler = new PolylineDrawer();
	protected RefractionPath refractionModel = new RefractionPath();
	protected double lastX;
	protected double lastY;
	protected ValueWidget toPoint;
	protected ValueWidget fromPoint;
	protected ColorPickerPanel sectionPlot = new ColorPickerPanel(false);
	
	private static final String[] STRINGS;

	// decodes the encoded UI strings
	static {
		String[] decoded = new String[53];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (encodedLength > 0) {
			int key = 113;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentMode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = '\n';
								position = -1;
								break;
						}
						key = 94;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					char current = chars[index];
					int salt;
					switch (index % 7) {
						case 0:
							salt = 38;
							break;
						case 1:
							salt = 51;
							break;
						case 2:
							salt = 47;
							break;
						case 3:
							salt = 39;
							break;
						case 4:
							salt = 25;
							break;
						case 5:
							salt = 32;
							break;
						default:
							salt = 56;
							break;
					}
					chars[index] = (char) (current ^ (key ^ salt));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}

	
	//MAIN
	public RefractionPanel3(){
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try{
			RefractionContext context = RefractionContext.getInstance();
			refractionModel.initialize(context.getParameters());
			
			selectedColumn = STRINGS[44];
			
			this.setRightComponent(createMainSplit());
			this.setLeftComponent(createLeftPanel());
			
			loadOverlays();
			refreshBasemap();
		
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected JComponent createMainSplit(){
		try{
			JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitter.setLeftComponent(createTabs());
			splitter.setRightComponent(createControlsPanel());
			splitter.setOneTouchExpandable(true);
			
			return splitter;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	
	
	protected JComponent createControlsPanel(){
		try{
			LinearLayoutWidget controls = LinearLayoutWidget.vert(0, null);
			
			
			LinearLayoutWidget horz = controls.createHorizontal(0, null, 0);
			fromPoint = new ValueWidget(STRINGS[4],STRINGS[21]);
			fromPoint.getListener().addListener(this);
			horz.addComponent(fromPoint, 2);
			
			toPoint = new ValueWidget(STRINGS[7],STRINGS[33]);
			toPoint.getListener().addListener(this);
			horz.addComponent(toPoint, 2);
			
			sectionPlot.setWidgetsVisible(false);
			controls.addComponent(sectionPlot, 10);
			
			return controls;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createTabs(){
		
		try{
			LinearLayoutWidget mainAndTools = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
	
			//LEFT TOOLS
			LinearLayoutWidget directions = mainAndTools.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0, null,0);
			startPoint = new ValueWidget(STRINGS[10],STRINGS[28]);
			startPoint.getListener().addListener(this);
			endPoint = new ValueWidget(STRINGS[36],STRINGS[50]);
			endPoint.getListener().addListener(this);
			directions.addComponent(startPoint, 0); 
			directions.addComponent(endPoint, 0); 
			
			LinearLayoutWidget rangeControls = directions.createVertical(0, STRINGS[43],0);
			rangeControls.addComponent(optionCheckBox, 0);
			rangeControls.addHorzPair(new JLabel(STRINGS[15]), 0, rangeField, 10);
			rangeControls.addStretch(10);
				
			optionCheckBox.addActionListener(this);
			rangeField.addActionListener(this);

			LinearLayoutWidget traceControls = directions.createVertical(0, STRINGS[51],0);
			computeButton = traceControls.createButton(STRINGS[46], this,0);
			columnCombo = createColumnCombo();
			traceControls.addHorzPair(new JLabel(STRINGS[32]), 0, columnCombo, 10);
			traceControls.addComponent(traceProgress, 0);
			traceProgress.setMaximum(1000);
			traceProgress.setMinimum(0);
			traceControls.addStretch(10);
			directions.addStretch(10);
			
			
			Tools_FontChanger.changeSizeOfFont(directions, -2, null, true);
			tracePlot.setLabelAndSwatchVisible(true, true);
			tracePlot.setWidgetsVisible(false);

			modelHandler.addListener(this);
			modelHandler.followPointer = true;
			mainAndTools.addComponent(tracePlot, 10);
			
			tabs.addTab(STRINGS[20], mainAndTools);	
			tabs.addTab(STRINGS[47], new RefractionTablePanel(refractionModel, RefractionTablePanel.ViewMode.Velocity));
			tabs.addTab(STRINGS[27], new RefractionTablePanel(refractionModel, RefractionTablePanel.ViewMode.Time));

			return tabs;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	
	protected JComponent createLeftPanel(){
		try{
			JSplitPane panel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			panel.setMinimumSize(new java.awt.Dimension(300,300));
			panel.setPreferredSize(new java.awt.Dimension(300,300));
			
			panel.setTopComponent(createSettingsPanel());
			panel.setBottomComponent(createBottomPanel());
			
			return panel;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected JComponent createBottomPanel(){
		
		try{
			LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
		

			vert.createLabel(STRINGS[18], 2, 0);
			vert.createLabel(STRINGS[31], 2, 0);
			basemapPlot.setLabelAndSwatchVisible(false, false);
			basemapPlot.setWidgetsVisible(false);
			vert.addComponent(basemapPlot, 10);
			
			LinearLayoutWidget horz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);

			applyButton = horz.createButton(STRINGS[12], this,0);
			horz.addStretch(10);

			
			dragHandler = new ClickHandler(1);
			dragHandler.addListener(this);
			clickHandler = new KeyEventHandler();
			clickHandler.addListener(this);
			
			return vert;
	 	}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	
	protected JComponent createBlankPanel(){
		try{
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
			return panel;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	
	protected JComponent createSettingsPanel(){

		
		try{
			LinearLayoutWidget settings = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

			LinearLayoutWidget settings1a = settings.createVertical(3, STRINGS[19],0);
			settings1a.addComponent(modelRadio, 0);
			settings1a.addComponent(rayRadio, 0);
			settings1a.addComponent(straightRadio,0);
			
			getModel().readFile();
			boolean enabled = (RefractionContext.getInstance()).is3D() && getModel().hasBins();		
			modelRadio.setEnabled(enabled);
			modelRadio.setSelected(enabled);
			straightRadio.setSelected(!enabled);

			
			if((RefractionContext.getInstance()).is3D()){
				modelInputPanel = settings.createVertical(0,STRINGS[1],0);
				GridLayoutWidget panel1 = modelInputPanel.createGridLayoutWidget(3,0);
				panel1.addSimple(0,new JLabel(STRINGS[22]),startVelocityField);
				panel1.addSimple(1,new JLabel(STRINGS[11]),maxTimeField);
				runModelButton = modelInputPanel.createButton(STRINGS[8],this,0);
				reloadButton = modelInputPanel.createButton(STRINGS[23],this,0);
				modelInputPanel.addComponent(modelProgress, 0);
				modelProgress.setMaximum(1000);
				modelProgress.setMinimum(0);
			}
			
			modelRadio.addActionListener(this);
			rayRadio.addActionListener(this);
			straightRadio.addActionListener(this);
			radioGroup.add(modelRadio);
			radioGroup.add(rayRadio);
			radioGroup.add(straightRadio);
			
				
			if((RefractionContext.getInstance()).is3D()){
				optionsGrid = settings.createGridLayoutWidget(0,STRINGS[29],0);
			}else{
				optionsGrid = settings.createGridLayoutWidget(0,0);
			}
			sizeCombo.addItem(STRINGS[39]);
				
			if((RefractionContext.getInstance()).is3D()){
				for(int i=1;i<=10;i++){
					int size = i*2+1;
					sizeCombo.addItem(String.format(STRINGS[9],size,size));
				}
			}else{
				for(int i=1;i<=10;i++){
					int size = i*2+1;
					sizeCombo.addItem(String.format(STRINGS[24],size));
				}
			}
			
			
			sizeCombo.setSelectedIndex(2);
			
			labelCombo = createColumnCombo();

			optionsGrid.addSimple(0,new JLabel(STRINGS[2]), sizeCombo);
			optionsGrid.addSimple(1,new JLabel(STRINGS[40]),labelCombo);
			
			Tools_Widget.setEnabled(optionsGrid, !modelRadio.isSelected(), true);		
			settings.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(settings, -2, null, true);
			return settings;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	

	protected ComboStringListWrapper createColumnCombo(){
		
		try{
			ComboStringListWrapper combo = new ComboStringListWrapper(STRINGS[37]);

			ITraceTable table = (RefractionContext.getInstance()).getTraceData().traceTable();
			ArrayList<String> columns = table.columns(STRINGS[26]);
			combo.setStringArray(columns);
			
			combo.listener().addListener(this);
			return combo;
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected BinGrid getModel(){
		try{
			return (RefractionContext.getInstance()).getBinGrid();
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	
	public void loadModel(String filename){
		try{
			refractionModel.loadFile(filename);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public void saveModel(String filename){
		try{
			refractionModel.saveFile(filename);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public void refreshModel(){
		try{
			RefractionContext context = RefractionContext.getInstance();
			refractionModel.reload(context.getParameters());
			context.saveParameters();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	protected DatabaseConnection getDatabase(){
		try{
			return (RefractionContext.getInstance()).getDatabase();
		}catch(Exception e){
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected void resetSelection(){
		try{
			//clear the bins
			this.getModel().clearAndSave();
			modelRadio.setEnabled(false);
			modelRadio.setSelected(false);
			Tools_Widget.setEnabled(optionsGrid, !modelRadio.isSelected(), true);	

			straightRadio.setSelected(true);
			this.refreshBasemap();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
		


	//========================================
	// PROGRESS
	//========================================

	@Override
	public void setPercentDone(double percent) {
		try{
			if(activeProgress != null){
				System.out.println(STRINGS[17]+percent);
				activeProgress.setValue((int)(10.0*percent));
				activeProgress.paintImmediately(0,0,777,33);
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	public void setMessage(String messages) {		
	}
	
	
	//========================================
	// COMPUTATION
	//========================================
	
	protected void computeTraces(){
		try{	
			//nothing to apply without model points
			if(refractionModel.countPoints(true) < 1){
				JOptionPane.showMessageDialog(null,STRINGS[38],"",JOptionPane.ERROR_MESSAGE);
				return;
			}
				
			//verify
			String column = columnCombo.getSelectedString();
			String message = STRINGS[25]+column+STRINGS[5];
			int result = JOptionPane.showConfirmDialog(null, message, "", JOptionPane.YES_NO_OPTION);
			if(result != JOptionPane.YES_OPTION)return;
				
			//foreground
			activeProgress = traceProgress;
			float radius = (float)Tools_Widget.extractDouble(rangeField, 40, 5, 2000);

			TraceTableApplier applier = new TraceTableApplier(column,radius,refractionModel);
			ITraceTable table = (RefractionContext.getInstance()).getTraceData().traceTable();
			applier.apply(table,this);
			activeProgress = null;
			traceProgress.setValue(0);
			
			JOptionPane.showMessageDialog(null,STRINGS[13],"",JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected void runForwardModel(){
		try{
			resetSelection();
			
			//clear the bins
			this.getModel().clearAndSave();
			this.modelRadio.setEnabled(false);
			this.modelRadio.setSelected(false);
			
			//create the blank grid
			BinGrid grid = getModel();
			double velocity = Tools_Widget.extractDouble(startVelocityField, 5000, 1, 20000);
			double time = Tools_Widget.extractDouble(maxTimeField, 300, 1, 10000);
			grid.buildGrid(velocity,time);
			
			
			//populate the grid from the trace table
			activeProgress = modelProgress;
			PaintableTraceTable applier = new PaintableTraceTable(grid);
			ITraceTable table = (RefractionContext.getInstance()).getTraceData().traceTable();
			applier.scan(table,this);
			
			//cleanup
			grid.compactBins();
			grid.writeFile();
			activeProgress = null;
			modelRadio.setEnabled(grid.hasBins());
			modelRadio.setSelected(grid.hasBins());
			Tools_Widget.setEnabled(optionsGrid, !modelRadio.isSelected(), true);	
			this.refreshBasemap();
			this.modelProgress.setValue(0);
			
			ensemble.clearTraces(false);
			refreshPlot();
	
			return;
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	

	//========================================
	// EVENT HANDLERS 
	//========================================

	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			if(e.getSource() == this.optionCheckBox || e.getSource() == rangeField){

				refractionModel.range = Tools_Widget.extractDouble(rangeField, 40, 5, 2000);
				refractionModel.useRange = optionCheckBox.isSelected();
				tracePlot.getPlot().fitToData();
			}else if(e.getSource() == computeButton){
				computeTraces();
			}else if(e.getSource() ==  runModelButton){
				runForwardModel();
			}else if(e.getSource() == reloadButton){
				getModel().readFile();
				boolean enabled = getModel().hasBins();
				modelRadio.setEnabled(enabled);
				modelRadio.setSelected(enabled);
				straightRadio.setSelected(!enabled);
				Tools_Widget.setEnabled(optionsGrid, !modelRadio.isSelected(), true);
				refreshBasemap();
			}else if(e.getSource() == modelRadio){
				Tools_Widget.setEnabled(optionsGrid, !modelRadio.isSelected(), true);
				refreshBasemap();
				if(modelRadio.isSelected()){	
					refractionModel.reset();
					ensemble.clearTraces(false);
					refreshPlot();
				}
			}else if(e.getSource() == straightRadio || e.getSource() == rayRadio){
				Tools_Widget.setEnabled(optionsGrid, true, true);
				refreshBasemap();
			}else if(e.getSource() == applyButton){
				refractionModel.reset();
				refreshPlot();
				refreshBasemap();
			}
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	public void handleParameterWidgetChanged(Object source) {	}
	
	protected void updateInteractiveModel(){
		try{
		
			//interactive model
			tomographyModel.clearPoints();
			tomographyModel.debug = false;
			for(int i=0;i<modelHandler.pointCount;i++){
				tomographyModel.addPoint(modelHandler.xs[i],modelHandler.ys[i]);
			}
			tomographyModel.addPoint(modelHandler.pointerX, modelHandler.pointerY);
			tomographyModel.computeLayers();
			
			//plot it up
			ChartPanel2 plot = sectionPlot.getPlot();
			sectionPlot.setLabelText(STRINGS[41]);
			sectionPlot.setSwatchLabel(STRINGS[42]);
			
			GridPaintable grid = new GridPaintable();
			grid.showHorizontal = true;
			grid.showVertical = true;
			
			plot.clearData();
			plot.addSeries(tomographyModel,2000);
			plot.addSeries(grid,2000);
			plot.getPixelMapper().setLayer(ViewTransform.BasemapLayer.Inverted);
			plot.fitToData();
			
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	
	public void handleGenericObjectListener(Object source, Object obj){
		try{
			if(source == modelHandler && modelHandler.showPreview){
				updateInteractiveModel();
				return;
			}
			if(source == modelHandler && !modelHandler.showPreview){
				refractionModel.setPoints(modelHandler.savedCount,modelHandler.originalXs,modelHandler.originalYs);
				refractionModel.compute();
				refreshPlot();
			}else if(source == fromPoint){
				this.sectionPlot.getPlot().getPixelMapper().setYAxis(fromPoint.isChecked(),fromPoint.getMinValue(),fromPoint.getMaxValue());
				sectionPlot.getPlot().fitToData();
			}else if(source == toPoint){
				this.sectionPlot.getPlot().getPixelMapper().setXAxis(toPoint.isChecked(),toPoint.getMinValue(),toPoint.getMaxValue());
				sectionPlot.getPlot().fitToData();
			}else if(source == this.labelCombo){
				selectedColumn = this.labelCombo.getSelectedString();
				refreshPlot();
			}else if(source == this.clickHandler && this.clickHandler.keyCode == KeyEvent.VK_R){
				refractionModel.removePoint(clickHandler.x,clickHandler.y);
				this.refreshBasemap();
				basemapPlot.getPlot().repaint();
				if(refractionModel.selected == null){
					ensemble.clearTraces(false);
					refreshPlot();
				}
			}else if(source == this.dragHandler){
				handleClick();
			}else if(source == startPoint || source == endPoint){
				this.refreshPlot();
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
		
	
	
	
	
	public void handleClick(){
		try{
			
			ensemble.clearTraces(false);
			lastX = dragHandler.valueX;
			lastY = dragHandler.valueY;
			
			if(this.straightRadio.isSelected()){//straight lines
				refractionModel.setLocation(dragHandler.pressX,dragHandler.pressY,lastX,lastY);
				refractionModel.compute();
				lastX = refractionModel.selected.x;
				lastY = refractionModel.selected.y;
				
				ensemble.clearTraces(true);
				
				//load the nearest shot into the ensemble
				(RefractionContext.getInstance()).shotTable().selectNearestSpatialPoint(lastX, lastY);
				int n = (RefractionContext.getInstance()).shotTable().nearestRow;
				(RefractionContext.getInstance()).ensemble_Shot(ensemble, n, false);
	
				
			}else if((RefractionContext.getInstance()).is3D() && this.modelRadio.isSelected()){ //model calculation
	
				this.getModel().writeNearestBinTraces(ensemble, dragHandler.pressX,dragHandler.pressY);
				refractionModel.setLocation(this.getModel().selectedInline,this.getModel().selectedCrossline,this.getModel().selectedX,this.getModel().selectedY);
				refractionModel.compute();
				
			}else if((RefractionContext.getInstance()).is3D()){ // raypaths
				refractionModel.setLocation(dragHandler.pressX,dragHandler.pressY,lastX,lastY);
				refractionModel.compute();
				Grid3D_Conversion gridGeom = (RefractionContext.getInstance()).getGrid3D();
				gridGeom.setWorldLocation(dragHandler.valueX, dragHandler.valueY);
				int n = sizeCombo.getSelectedIndex();
				(RefractionContext.getInstance()).ensemble_Bin3D(ensemble, gridGeom.inlineIndex, gridGeom.crosslineIndex, n, false);
			}else{	//simple 2D binning
				refractionModel.setLocation(dragHandler.pressX,dragHandler.pressY,lastX,lastY);
				refractionModel.compute();
				GridGeometry gridGeom = (RefractionContext.getInstance()).getGrid2D();
				int n1 = gridGeom.binIndex(dragHandler.valueX,dragHandler.valueY);
				int n2 = this.sizeCombo.getSelectedIndex();
				(RefractionContext.getInstance()).ensemble_Bin2D(ensemble, n1,n2, false);
			}
			
			refreshPlot();
			ChartPanel2 plot = this.basemapPlot.getPlot();
			plot.updateLayout();
			plot.repaint();
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	
	
	//========================================
	// UTILITIES
	//========================================
	
	protected void loadOverlays(){
		try{
			String filename = STRINGS[49];
			this.staticOverlay = RefractionUtil.loadLayer(filename);
			
			filename = STRINGS[6];
			this.gridOverlay = RefractionUtil.loadLayer(filename);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	
	
	/**
	 * NOTE: this method doesn't clear any basemap series.
	 */
	protected void refreshPlot(){
		
		try{
			ChartPanel2 plot = tracePlot.getPlot();
			
			plot.clearData();
			plot.clearEventHandlers();
			
			if(ensemble.traceCount() < 1){
				plot.fitToData();
				return;
			}
			
			//ensemble
			tracePaintable.setEnsemble(ensemble);
			tracePaintable.setXNames(STRINGS[0],STRINGS[16]);
			tracePaintable.setYNames(STRINGS[14], this.selectedColumn);
			tracePaintable.symbolSize = 5;
			tracePaintable.color = Color.BLACK;
			tracePaintable.symbol = Java2D_PointSymbol.Plus;
			tracePaintable.useColorScale = false;
			tracePaintable.minYValue = 0;
			plot.addSeries(tracePaintable,-9999);
			
			//range bounds
			markerPaintable.hasX = true;
			markerPaintable.minX = -200;
			markerPaintable.maxX = 0;
			markerPaintable.hasY = true;
			markerPaintable.minY = -100;
			markerPaintable.maxY = 0;
			plot.addSeries(markerPaintable,-9999);
			
			//refraction model
			refractionModel.range = Tools_Widget.extractDouble(rangeField, 40, 5, 2000);
			refractionModel.useRange = optionCheckBox.isSelected();
			plot.addSeries(refractionModel,RefractionPath.PathMode.Branch.ordinal());
			
			
			plot.getPixelMapper().setXAxis(startPoint.isChecked(), startPoint.getMinValue(), startPoint.getMaxValue());
			plot.getPixelMapper().setYAxis(endPoint.isChecked(), endPoint.getMinValue(), endPoint.getMaxValue());
			plot.getPixelMapper().setLayer(ViewTransform.BasemapLayer.Inverted);
			plot.fitToData();
			plot.clearEventHandlers();
			plot.autoScaleX();
			plot.addEventHandler(modelHandler);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}


	//==============================================
	// SELECTION MAP 
	//==============================================
	
	
	
	protected void refreshBasemap(){
		
		try{
			//clear the plot
			ChartPanel2 plot = this.basemapPlot.getPlot();
			plot.clearData();
			plot.clearEventHandlers();

			//add static background
			if(staticOverlay != null)plot.addSeries(this.staticOverlay,-9999);
			if(this.gridOverlay != null)plot.addSeries(this.gridOverlay,-9999);
			
			//add model bins
			if(modelRadio != null && this.getModel() != null && modelRadio.isSelected() && this.getModel().hasBins()){
				plot.addSeries(this.getModel(),-9999);
			}
			
			//add map overlay
			plot.addSeries(refractionModel,RefractionPath.PathMode.Map.ordinal());

			//initialize plot for rendering
			plot.getPixelMapper().setLayer(ViewTransform.BasemapLayer.Basemap);
			plot.fitToData();
			plot.clearEventHandlers();
			plot.autoScaleX();
			
			//handlers
			plot.addEventHandler(dragHandler);
			plot.addEventHandler(clickHandler);
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	
	protected void recomputeIfNeeded(){	

		try{
			
			if(!refractionModel.active)return;

			if(refractionModel.selected.values == null){
				refractionModel.setPoints(refractionModel.xs.length,refractionModel.xs,refractionModel.ys);
				refractionModel.compute();
			}
		}catch (Exception e) {		
			ExceptionMonitor.add(e);
		}
	}

}
