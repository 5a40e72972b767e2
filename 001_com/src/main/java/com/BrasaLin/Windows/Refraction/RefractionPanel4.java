package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionPath;
import com.BrasaLin.Refraction.RefractionUtil;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PointSetPaintable;
import com.BrasaLin.Windows.Java2D.PixelMapper;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolylineDrawer;
import com.BrasaLin.Windows.Java2D.ValueWidget;
import com.BrasaLin.Windows.Shared.IconTabBar;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel4  extends javax.swing.JSplitPane
										implements java.awt.event.ActionListener,
												GenericObjectListener.Listener, IParameterWidgetListener {

	protected Ensemble sourceEnsemble = new Ensemble();
	protected Ensemble workEnsemble = new Ensemble();  //copy of source to use as ensemble passed to worker
    protected Ensemble resultEnsemble = new Ensemble();
    protected JTabbedPane tabs = new JTabbedPane();
	protected JComboBox<String> offsetCombo = new JComboBox<String>();
	protected EnsembleDisplay traceHeaderView;
	protected EnsembleOptionsWidget wiggleView;
	protected SequenceEditorWidget sequenceWidget;
	protected EnsembleWorker_Sequence sequenceWorker;

	protected ValueWidget firstRangeControl, secondRangeControl;
	
	protected PolylineDrawer eventHandler = new PolylineDrawer();
	
	protected RefractionPath model = new RefractionPath();

	protected double worldX, worldY;

	protected ColorPickerPanel primaryCanvas = new ColorPickerPanel(false);
	protected javax.swing.JButton runButton;

	protected PointLayer basemapLayer = null;
    protected PointLayer overlayLayer = null;


	protected ClickHandler pickHandler;
	protected KeyEventHandler keyHandler;
	protected boolean fullMode;
	
	protected LinearLayoutWidget layoutWidget;
	
	protected ScrollableTable gatherPanel, tracePanel;
	protected ColorPickerPanel auxCanvas = new ColorPickerPanel(false);
	protected JRadioButton cmpRadio = new JRadioButton(TEXT[39]),
							binRadio = new JRadioButton(TEXT[34]),
							shotRadio = new JRadioButton(TEXT[44]);
	protected ButtonGroup modeGroup = new ButtonGroup();

	protected JTextField secondField = new JTextField(TEXT[11]),
						thirdField = new JTextField(TEXT[47]),
						firstField = new JTextField(TEXT[21]);
	protected JButton hookButton;

	protected SliderWidget velocitySlider;

	protected RadioGroupWidget modeSelector; 

	private static final String[] TEXT;

	static {
		String[] table = new String[49];
		java.util.Arrays.fill(table, "");
		int count = decodeInto(table, 0, "", '&', 124);
		decodeInto(table, count, "", '\u0002', 80);
		TEXT = table;
	}

	// Decodes length-prefixed chunks of the packed text into the table, returns the next free slot.
	private static int decodeInto(String[] table, int count, String data, int length, int key) {
		int position = 0;
		while(data.length() > 0) {
			char[] chars = data.substring(position, position + length).toCharArray();
			for(int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ maskAt(i)));
			}
			table[count++] = new String(chars).intern();
			position += length;
			if(position >= data.length()) {
				return count;
			}
			length = data.charAt(position);
			position++;
		}
		return count;
	}

	private static int maskAt(int index) {
		switch(index % 7) {
			case 0: return 29;
			case 1: return 4;
			case 2: return 79;
			case 3: return 92;
			case 4: return 76;
			case 5: return 77;
			default: return 17;
		}
	}

	public RefractionPanel4(boolean fullMode) {
		super(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
		try {
			this.fullMode = fullMode;
			RefractionContext c = RefractionContext.getInstance();
			
			model.initialize(c.getParameters());

			this.eventHandler.refraction = model;

			this.setLeftComponent(this.createSequencePanel());
			this.setRightComponent(this.createTabbedPanel());
			this.loadBasemapLayers();

			this.refreshView();


		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	

	public void loadModelFile(String filepath) {
		try {
			this.model.readModel(filepath);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void loadDataFile(String filepath) {
		try {
			this.model.readData(filepath);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	public void reloadModel() {
		try {
			RefractionContext c = RefractionContext.getInstance();
			this.model.reload(c.getParameters());
			c.saveParameters();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	


	
	
	
	protected JComponent createLeftPanel() {
		try {
			SparseCmpGatherManager m = RefractionContext.getInstance().getCmpGatherManager();
			LinearLayoutWidget p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			LinearLayoutWidget y = p.createVertical(3, TEXT[24], 0);
			y.addComponent(this.cmpRadio, 0);
			y.addComponent(this.binRadio, 0);
			y.addComponent(this.shotRadio, 0);
			
						
			boolean hasCmpDb = true;
			 
			if(!m.valid() || !RefractionContext.getInstance().is3D()) {
				hasCmpDb = false;
			}
						
			
			cmpRadio.setEnabled(hasCmpDb);
			if(hasCmpDb) {
				cmpRadio.setSelected(true);
			}
			else {
				shotRadio.setSelected(true);
			}
			
			cmpRadio.addActionListener(this);
			binRadio.addActionListener(this);
			shotRadio.addActionListener(this);
			modeGroup.add(cmpRadio);
			modeGroup.add(binRadio);
			modeGroup.add(shotRadio);
			
			LinearLayoutWidget hl = p.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, TEXT[0], 0);
			offsetCombo.addItem(TEXT[23]);
			
			
			if(RefractionContext.getInstance().is3D()) {
				for(int i = 1; i < 11; i++) {
					int io = 2 * i + 1;
					String s = String.format(TEXT[1], io, io);
					offsetCombo.addItem(s);
				}
			}
			else {
				for(int i = 1; i < 11; i++) {
					String s = String.format(TEXT[48], 2 * i + 1);
					offsetCombo.addItem(s);
				}
			}
			offsetCombo.setSelectedIndex(1);
			hl.addComponent(offsetCombo, 10);
						
			
			
			p.createLabel(TEXT[43], 2, 0);
			p.createLabel(TEXT[18], 2, 0);
			
			
			primaryCanvas.setLabelAndSwatchVisible(false, false);
			primaryCanvas.setWidgetsVisible(false);
			p.addComponent(primaryCanvas, 10);

			LinearLayoutWidget ll = p.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			this.runButton = ll.createButton(TEXT[38], this, 0);
			ll.addStretch(10);
			
			this.pickHandler = new ClickHandler(1);
			this.pickHandler.addListener(this);
			
			this.keyHandler = new KeyEventHandler();
			this.keyHandler.addListener(this);

			return p;

		}
		catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}

		return null;
	}

	protected JComponent createSequencePanel() {
		try{
			sequenceWidget = new SequenceEditorWidget(TEXT[9], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceWidget.getSequence();
			this.sequenceWorker.addListener(this);
			
			this.wiggleView = new EnsembleOptionsWidget(null);
			wiggleView.setCheckStates(false, true);
			wiggleView.setLabelSelected(true);
			wiggleView.selectCustomRadio();
			
			
			IconTabBar p = new IconTabBar();
			
			p.addTab(IconType.Basemap, this.createLeftPanel(), TEXT[15]);
			p.addTab(IconType.Sequence, this.sequenceWidget, TEXT[13]);
			p.addTab(IconType.Wiggle, this.wiggleView, TEXT[10]);

			return p;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected JComponent createTabbedPanel() {

		try {

			JSplitPane p = new JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
			if(this.fullMode) {
				p.setLeftComponent(this.createFieldsPanel()); 

			}
			else {
				p.setLeftComponent(this.createEnsemblePanel());
			}
			p.setRightComponent(this.createRangeControlsPanel());
			p.setOneTouchExpandable(true);
			p.setResizeWeight(1.0);

			this.tabs.addTab(TEXT[19], p);
			this.tabs.addTab(TEXT[27], new RefractionTablePanel(model, RefractionTablePanel.ViewMode.Velocity));
			this.tabs.addTab(TEXT[5], new RefractionTablePanel(model, RefractionTablePanel.ViewMode.Time));

			return this.tabs;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}

	}
	
	protected JComponent createFieldsPanel() {
		try {
			JSplitPane p = new JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
			p.setLeftComponent(this.createEnsemblePanel());

			LinearLayoutWidget rl = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget hb = rl.createHorizontal(0, null, 0);
			
			GridLayoutWidget g = hb.createGridLayoutWidget(0, 5);
			
			int y = 0;
			g.addSimple(y++, new JLabel(TEXT[12]), this.firstField);
			g.addSimple(y++, new JLabel(TEXT[26]), this.secondField);
			g.addSimple(y++, new JLabel(TEXT[28]), this.thirdField);
			
			LinearLayoutWidget hr = hb.createVertical(0, null, 5);
			hookButton = hr.createButton(TEXT[32], this, 0);
			hr.addStretch(10);
			
			
			JTabbedPane tt = new JTabbedPane();
			this.gatherPanel = new ScrollableTable();
			this.tracePanel = new ScrollableTable();
			tt.addTab(TEXT[17], this.auxCanvas);
			tt.addTab(TEXT[7], this.gatherPanel);
			tt.addTab(TEXT[41], this.tracePanel);
			rl.addComponent(tt, 10);

			
			p.setRightComponent(rl);

			return p;

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createEnsemblePanel() {
		//full mode wraps this in the fields panel, otherwise it is shown on its own
		
		try {
			LinearLayoutWidget rl = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			rl.addComponent(this.createSliderPanel(), 0);
			
			traceHeaderView = new EnsembleDisplay(1);
			this.traceHeaderView.setSortMode(EnsembleSortMode.TraceHeader);
			this.traceHeaderView.setSortKeys(TEXT[6], TEXT[16]);
			this.traceHeaderView.setOptionsWidget(this.wiggleView);
			rl.addComponent(traceHeaderView, 10);
			this.traceHeaderView.initializeLayout();
			
			this.traceHeaderView.setEventHandler(0, this.eventHandler);
			this.eventHandler.wasTriggered = true;
			this.eventHandler.addListener(this);




			return rl;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
		
	}
	
	protected JComponent createSliderPanel() {
		try {
			LinearLayoutWidget ll = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			
			modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, TEXT[46], TEXT[45], TEXT[22], TEXT[14]);
			modeSelector.getListeners().addListener(this);
			
			ll.addComponent(modeSelector, 2);
			
			velocitySlider = new SliderWidget(this, null, TEXT[29], 0, 3000.0, 1000.0, 22000.0);
			ll.addComponent(velocitySlider, 3);
			
			if(!fullMode) {
				ll.addStretch(4);
			}
			
			this.syncModelFromControls();
			
			return ll;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return null;
	}

	protected JComponent createRangeControlsPanel() {
		try {
			LinearLayoutWidget p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			firstRangeControl = new ValueWidget(TEXT[40], TEXT[4]);
			firstRangeControl.getListener().addListener(this);
			secondRangeControl = new ValueWidget(TEXT[2], TEXT[37]);
			secondRangeControl.getListener().addListener(this);

			p.addComponent(firstRangeControl, 0);
			p.addComponent(secondRangeControl, 0);
			p.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(p, -1, null, true);
			return p;

		}
		catch (Exception exc) {
			ExceptionMonitor.add(exc);
		}
		return null;
	}
	
	protected void syncModelFromControls() {
		try {
			
			this.model.constantVelocityMode = modeSelector.getSelectedIndex() == 1;
			this.model.rayTraceMode = modeSelector.getSelectedIndex() == 2;
			this.model.velocity = velocitySlider.getDoubleValue();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void handleParameterWidgetChanged(Object o) {
		try {
			if(o == this.velocitySlider) {
				this.syncModelFromControls();
				this.rebuildEnsemble(false);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}



	protected void loadBasemapLayers() {
		try {
			this.basemapLayer = RefractionUtil.loadPointLayer(TEXT[3]);
			this.overlayLayer = RefractionUtil.loadPointLayer(TEXT[36]);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	protected void refreshView() {
		try {
			ChartPanel2 cp = primaryCanvas.getPlot();
			cp.clearData();
			cp.clearEventHandlers();
			if(basemapLayer != null) {
				cp.addSeries(basemapLayer, -9999);
			}
			
			if(overlayLayer != null) {
				cp.addSeries(overlayLayer, -9999);
			}

			cp.addSeries(this.model, RefractionPath.PaintMode.Map.ordinal());

			
			
			if(this.cmpRadio != null && this.cmpRadio.isSelected()) {
				SparseCmpGatherManager m = RefractionContext.getInstance().getCmpGatherManager();
				if(m.size() > 0) {
					PointSetPaintable cmpPoints = new PointSetPaintable(m);
					cp.addSeries(cmpPoints, -9999);
				}
			}
			

			cp.getPixelMapper().setTransform(PixelMapper.ViewTransform.Basemap);
			cp.fitToData();
			cp.clearEventHandlers();
			cp.autoScaleX();
			
			cp.addEventHandler(this.pickHandler);
			cp.addEventHandler(this.keyHandler);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}



	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if(e.getSource() == this.hookButton) {
				this.onApplyRequested();
				return;
			}
			
			if(e.getSource() == this.runButton) {
				this.model.reset();
				this.sourceEnsemble.clearTraces(true);
				this.rebuildEnsemble(true);
				this.refreshView();
				return;
			}
			if(e.getSource() == this.cmpRadio || e.getSource() == this.shotRadio || e.getSource() == this.binRadio) {
				this.refreshView();
			}

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void updateEnsembleView() {
		try {
			this.traceHeaderView.setEnsemble(0, this.resultEnsemble);
			this.traceHeaderView.setScaling(0, true, 0.0, 0.0, true, 0.0, 0.0);
			this.traceHeaderView.clearPaintables();
			this.traceHeaderView.addPaintable(0, model, RefractionPath.PaintMode.Branch.ordinal());
			this.traceHeaderView.refresh();

		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void rebuildEnsemble(boolean fullIntegrate) {
		try {
			if(this.sourceEnsemble == null) {
				this.resultEnsemble = null;
			}
			else {
				this.sourceEnsemble.copyToOtherEnsemble(this.workEnsemble);
				this.resultEnsemble = this.sequenceWorker.work(this.workEnsemble);
			}
			
			this.applyShifts();

			if(fullIntegrate) {
				this.updateEnsembleView();
			}
			else {
				this.traceHeaderView.repaintTraces();
			}

		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	protected void applyShifts() {
		//shifts each trace's first sample back by the modelled travel time of the selected mode
		try {
			if(this.modeSelector.getSelectedIndex() == 0) return;
			if(this.resultEnsemble == null) return;

			int offsetIdx = resultEnsemble.dictionary().getEntryIndex(TEXT[31], TEXT[25]);
			int sxidx = resultEnsemble.dictionary().getEntryIndex(TEXT[30], TEXT[33]);
			int syidx = resultEnsemble.dictionary().getEntryIndex(TEXT[3], TEXT[35]);

			int rxidx = resultEnsemble.dictionary().getEntryIndex(TEXT[42], TEXT[8]);
			int ryidx = resultEnsemble.dictionary().getEntryIndex(TEXT[36], TEXT[20]);
			
			if(this.modeSelector.getSelectedIndex() == 1) {
				double v = this.velocitySlider.getDoubleValue();
				
				for(int i = 0; i < this.resultEnsemble.traceCount(); i++) {
					FloatArrayWrapper d = this.resultEnsemble.trace(i).data();
					double offset = this.resultEnsemble.trace(i).header().getDouble(offsetIdx);
					
					double t = 1000.0 * offset / v;
					float st = (float) t;
					d.addShiftToFirstSampleCoord(0.0f - st);	
				}
				
			}
			else if(this.modeSelector.getSelectedIndex() == 2) {
				
				for(int i = 0; i < this.resultEnsemble.traceCount(); i++) {

					EnsembleTrace trc = this.resultEnsemble.trace(i);
					FloatArrayWrapper d = trc.data();
					double offset = trc.header().getDouble(offsetIdx);

					double SX = trc.header().getDouble(sxidx);
					double SY = trc.header().getDouble(syidx);
					double RX = trc.header().getDouble(rxidx);
					double RY = trc.header().getDouble(ryidx);
					
					double MP_X = 0.5 * (SX + RX), MP_Y = 0.5 * (SY + RY);
					
					float st = this.model.getTime(MP_X, MP_Y, (float) offset, true);
					
					
					d.addShiftToFirstSampleCoord(0.0f - st);
				}
				
			}

		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}

	}
	
	
	public void onApplyRequested() {
		//does nothing here; subclasses may override
	}


	@Override
	public void handleGenericObjectListener(Object o, Object e2) {

		try {
			if(o == this.modeSelector) {
				
				this.syncModelFromControls();
				this.rebuildEnsemble(true);
				return;
			}
			
			if(o == this.eventHandler) {
				this.model.setControlPoints(this.eventHandler.savedCount, eventHandler.originalXs, eventHandler.originalYs);
				this.model.recompute();
				this.rebuildEnsemble(false);
				this.onApplyRequested();
			}
			
			if(o == this.secondRangeControl) {
				this.traceHeaderView.setSecondRange(secondRangeControl.getMinValue(), secondRangeControl.getMaxValue(), secondRangeControl.isChecked());
				return;
			}
			if(o == this.firstRangeControl) {
				this.traceHeaderView.setFirstRange(firstRangeControl.getMinValue(), firstRangeControl.getMaxValue(), firstRangeControl.isChecked());
				return;
			}

			if(o == this.sequenceWorker) {
			    if(sequenceWorker.status.changed) {
			        this.rebuildEnsemble(false);
			    }
			    return;
			}
			
			if(o == this.keyHandler) {
				if(this.keyHandler.keyCode == KeyEvent.VK_R) {
					this.model.resetAt(keyHandler.pointerX, keyHandler.pointerY);
					this.refreshView();
					this.primaryCanvas.getPlot().repaint();
					if(this.model.currentRefract == null) {
						this.sourceEnsemble.clearTraces(false);
						this.rebuildEnsemble(true);
					}
				}
				return;
			}

			if(o == this.pickHandler) {
				this.updateSelection();
				return;
			}

		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void updateSelection() {
		try {

			worldX = pickHandler.valueX;
			worldY = pickHandler.valueY;
			if(this.binRadio.isSelected()) {
				RefractionContext c = RefractionContext.getInstance();
				this.model.pickLocation(pickHandler.pressX, pickHandler.pressY, worldX, worldY);
				this.model.recompute();
				worldX = model.currentRefract.x;
				worldY = model.currentRefract.y;
				
				if(c.is3D()) {
					Grid3D_Conversion b = c.getGrid3D();
					b.setWorldLocation(worldX, worldY);
					int key = this.offsetCombo.getSelectedIndex();
					this.sourceEnsemble.clearTraces(false);
					c.ensemble_Bin3D(this.sourceEnsemble, b.inlineIndex, b.crosslineIndex, key, true);
				}
				else {
					GridGeometry g = c.getGrid2D();
					int pn = g.toIndex(worldX, worldY);
					int key = this.offsetCombo.getSelectedIndex();
					this.sourceEnsemble.clearTraces(false);
					c.ensemble_Bin2D(this.sourceEnsemble, pn, key, true);
				}
				
			
			}
			if(this.cmpRadio.isSelected()) { 
				SparseCmpGatherManager m = RefractionContext.getInstance().getCmpGatherManager();
				m.selectNearestCMP(pickHandler.valueX, pickHandler.valueY, this.sourceEnsemble);

				RefractionContext.getInstance().loadGather(this.sourceEnsemble, true, true);
				RefractionContext.getInstance().applyGeometry(sourceEnsemble);

				this.model.setCenter(m.currentX, m.currentY, 100.0);

			}
			if(this.shotRadio.isSelected()) {
				this.model.pickLocation(pickHandler.pressX, pickHandler.pressY, worldX, worldY);
				this.model.recompute();
				worldX = model.currentRefract.x;
				worldY = model.currentRefract.y;
				this.sourceEnsemble.clearTraces(true);

				RefractionContext.getInstance().shotTable().selectNearestSpatialPoint(worldX, worldY);
				int n = RefractionContext.getInstance().shotTable().nearestRow;
				RefractionContext.getInstance().ensemble_Shot(this.sourceEnsemble, n, true);
				RefractionContext.getInstance().applyGeometry(sourceEnsemble);

			}
			
			this.rebuildEnsemble(true);
			
			ChartPanel2 p = this.primaryCanvas.getPlot();
			p.refreshPlot();
			p.repaint();


		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}



	protected void ensureModelReady() {
		try {
			if(!this.model.hasControlPoints) {
				return;
			}
			if(this.model.currentRefract.curve == null) {
				this.model.setControlPoints(this.model.controlXs.length, model.controlXs, model.controlYs);
				model.recompute();
			}

		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
