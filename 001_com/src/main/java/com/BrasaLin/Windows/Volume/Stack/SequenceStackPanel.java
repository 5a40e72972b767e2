/*
 * Builds a horizontally split Swing panel for stacking trace sequences from a SEG-Y volume. The
 * left side holds a map canvas with display controls and a sequence editor, and the right side
 * holds a spectrogram tab. A map click becomes either a two-coordinate pick or a nearest-trace
 * pick. The picked ensemble is loaded into sourceEnsemble, copied into workEnsemble and run
 * through the sequence worker, and the result is shown in the spectrogram and drawn as a marker
 * layer on the map. Failures are caught and logged to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Volume.SegyVolume;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.Paintables.EnsembleMarkers;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerPositionTracker;
import com.BrasaLin.Windows.Java2D.ViewTransform.BasemapLayer;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Shared.IconTabBar;
import com.BrasaLin.Windows.Signal.TraceSpectrogramPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Stacking panel for sequences of traces.
 * @see EnsembleWorker_Sequence */
public class SequenceStackPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener {
// WIDGETS
	/** Layer controls. */
	protected IconTabBar layerTabs=new IconTabBar();
	/** Sequence source controls. */
	protected SequenceEditorWidget sequenceSource;
	/** Signal display panel. */
	protected TraceSpectrogramPanel signalPanel;
	/** Sequence worker. */
	protected EnsembleWorker_Sequence worker;
	/** Map display panel. */
	protected ColorPickerPanel canvas=new ColorPickerPanel(true);
	/** Status label. */
	protected JLabel statusLabel=new JLabel(" ");
	/** Selection handlers. */
	protected ClickHandler clickHandler=new ClickHandler(1);
	/** Selection handlers. */
	protected PointerPositionTracker selection=new PointerPositionTracker();

	/**
	 * labels is assigned in the static initializer, which finishes during class initialization
	 * before any instance field initializer runs, so labels[6] is already set here even though the
	 * array is declared further down.
	 */
	protected JCheckBox smoothCheckBox=new JCheckBox(labels[6]);
	/**
	 * updateSignal reads widthField as the spectrogram's dynamic range and heightField as its
	 * noise floor, and reads the checkbox as the log-scale switch.
	 */
	protected JTextField widthField=new JTextField(labels[3]), heightField=new JTextField("");
	
	/** Source combo. */
	protected ComboStringListWrapper columnCombo;
	/** Reload button. */
	protected JButton reloadButton;
	/** Refresh button. */
	protected JButton refreshButton;

	/** Map layer for ensemble. */
	public EnsembleMarkers sequenceLayer=new EnsembleMarkers();
	/** Source ensemble. */
	public Ensemble sourceEnsemble=new Ensemble();
	/** Work ensemble. */
	public Ensemble workEnsemble=new Ensemble();
	/** Result ensemble. */
	public Ensemble resultEnsemble=new Ensemble();
	/** Volume to be filtered. */
	protected SegyVolume volume;
	
// CONSTRUCTOR
	/** Creates a new panel for the given volume.
	* @param volume associated volume */
	public SequenceStackPanel(SegyVolume volume) {
		super(HORIZONTAL_SPLIT);
		try {
			// volume must be assigned before the panes are built, because reloadColumns and
			// refreshView read it straight away.
			this.volume=volume;
			//Split
			setLeftComponent(createSequencePane());
			// Building the left pane first also creates columnCombo through createMapControls,
			// which reloadColumns depends on below.
			setRightComponent(createSignalPane());

			//Start
			selection.addListener(this);
			clickHandler.addListener(this);
			// Registers both handlers on the plot; refreshView later clears and re-registers them
			// each time it rebuilds the layers.
			attachHandlers();
			// Fills the header-column combo and draws the first map, so this call must stay after
			// both panes exist.
			reloadColumns();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
// FUNCTIONS
	/** Creates the signal view pane. */
	protected JComponent createSignalPane() {
		try {
			JTabbedPane tabs=new JTabbedPane();
			//Spectrogram panel
			{
				// If this pane fails to build, signalPanel stays unset, and later updateSignal
				// calls end in the catch block.
				signalPanel=new TraceSpectrogramPanel();
				String text=labels[10];
				tabs.addTab(text, signalPanel);
			}
			return tabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Creates the map control panel. */
	protected JComponent createMapControls() {
		try {
			LinearLayoutWidget vert=LinearLayoutWidget.vert(0, null);
			//Controls
			{
				int row=0;
				GridLayoutWidget grid=vert.createGridLayoutWidget(0, labels[11], 0);
				grid.addSimple(row++, new JLabel(labels[15]), widthField);
				grid.addSimple(row++, new JLabel(labels[12]), heightField);
				grid.addSimple(row++, new JLabel(" "), smoothCheckBox);
				// All three inputs route to actionPerformed, which re-runs updateSignal so the
				// spectrogram picks up the new settings.
				heightField.addActionListener(this);
				widthField.addActionListener(this);
				smoothCheckBox.addActionListener(this);
			}
			
			//Header key
			{
				columnCombo=new ComboStringListWrapper();
				// Combo selection changes arrive in handleGenericObjectListener, which rebuilds
				// the map for the newly chosen column.
				columnCombo.listener().addListener(this);

				LinearLayoutWidget horiz=vert.createHorizontal(0, labels[7], 0);
				horiz.addComponent(columnCombo, 10);
			}

			//Buttons
			{
				LinearLayoutWidget horiz=vert.createHorizontal(0, null, 0);
				reloadButton=horiz.createButton(labels[9], this, 10);
				refreshButton=horiz.createButton(labels[5], this, 10);
			}

			//Finish
			Tools_FontChanger.changeSizeOfFont(vert, -2, null, true);
			// The font reduction is applied before the canvas is added, so the canvas keeps its
			// own font size.
			vert.addComponent(canvas, 10);
			canvas.setActive(true);
			return vert;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Creates the sequence creation panel.
	* @return the sequence creation panel */
	protected JComponent createSequencePane() {
		try {
			//Editor
			sequenceSource=new SequenceEditorWidget(labels[14], EnsembleWorker_Sequence.SequenceType.Interactive);
			// The worker comes from the editor widget, so settings changed in the sequence tab
			// apply to the same worker that updateSignal runs.
			worker=sequenceSource.getSequence();
			// Worker events reach handleGenericObjectListener, which re-runs the filter only when
			// live update is on.
			worker.addListener(this);
			//Panel
			{
				// Calling createMapControls here is what builds columnCombo, the text fields and
				// the buttons.
				layerTabs.addTab(IconType.Basemap, createMapControls(), labels[4]);//Map
				layerTabs.addTab(IconType.Sequence, sequenceSource, labels[0]);//Sequence
				layerTabs.setPreferredSize(new Dimension(300, 500));
			}
			//Finish
			return layerTabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Loads column combo. */
	protected void reloadColumns() {
		try {
			// The combo is filled with the names of the volume's header columns, and the map is
			// then redrawn so the point layer uses the current selection.
			ArrayList<String> columns=volume.getHeaderTable().column_listOfNames();
			columnCombo.setStringArray(columns);
			refreshView();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Attaches selection handlers. */
	protected void attachHandlers() {
		try {
			// clearHandlers runs first so repeated calls, such as the one at the end of every
			// refreshView, do not register the same handler twice.
			ChartPanel2 plot=canvas.getPlot();
			//Empty
			plot.clearHandlers();
			//Add
			plot.addHandler(selection);
			plot.addHandler(clickHandler);
			plot.enableHandlers();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/** Fills in the panel. */
	protected void refreshView() {
		try {
			// Rebuilds the layers in a fixed order: the volume geometry when isTypeMatch holds,
			// then the header points, then the sequence result.
			ChartPanel2 plot=canvas.getPlot();
			//Empty
			try {
				plot.clearLayers();
				plot.clearHandlers();
				//Spatial projector
				if(volume.isTypeMatch())
					plot.addLayer(volume.getGeometry(), -9999);
			} catch (Exception e) {
				// Rethrowing hands any clearing or geometry failure to the outer catch, so the
				// rest of the refresh is skipped.
				throw e;
			}
			//Live points
			{
				// The point layer colours the header table by whichever column the combo currently
				// shows.
				String column=columnCombo.getSelectedString();
				PointLayer headerLayer=new PointLayer();
				headerLayer.symbol=Java2D_PointSymbol.FilledOval;
				headerLayer.symbolSize=3;
				headerLayer.visible=true;
				headerLayer.setTable(volume.getHeaderTable());
				headerLayer.setColumn(column);
				headerLayer.setTitle(labels[1]);
				headerLayer.setSubtitle(labels[13]);
				plot.addLayer(headerLayer, -9999);
			}
			//Sequence layer
			{
				// The layer is repointed on every refresh because updateSignal replaces
				// resultEnsemble with a new object from the worker.
				sequenceLayer.ensemble=resultEnsemble;
				sequenceLayer.visible=true;
				plot.addLayer(sequenceLayer, -9999);
			}
			plot.getLayerControl().select(BasemapLayer.Basemap);
			plot.rescale();
			plot.repaint();
			// Handlers were cleared above, so they must be re-added here or map clicks would stop
			// working.
			attachHandlers();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

// FUNCTIONS
	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	/** Gets the ensemble for the given coordinate pick.
	* @param x1 1st coordinate
	* @param x2 2nd coordinate */
	protected void setValueAt(int x1, int x2) {
		try {
			// updateSignal runs before refreshView so the map's sequence layer shows the newly
			// computed result rather than the previous one.
			volume.loadEnsemble(sourceEnsemble, x1, x2, true);
			updateSignal(true);
			refreshView();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Gets the ensemble for the given index pick.
	* @param x1 trace index */
	protected void setValueAtIndex(int x1) {
		try {
			// Sequential counterpart of setValueAt, loading the ensemble by trace number instead
			// of by two coordinates.
			volume.loadTraceEnsemble(sourceEnsemble, x1, true);
			updateSignal(true);
			refreshView();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Updates the signal panel. */
	protected void updateSignal(boolean force) {
		try {
			//Filter
			sourceEnsemble.copyToOtherEnsemble(workEnsemble);
			resultEnsemble=worker.work(workEnsemble);
			//Display
			signalPanel.dynamicRange=(float)Tools_Widget.extractDouble(widthField, 64.0, 16.0, 2000.0);
			signalPanel.noiseFloor=(float)Tools_Widget.extractDouble(heightField, 8.0, 8.0, 2000.0);
			signalPanel.logScale=smoothCheckBox.isSelected();
			signalPanel.setEnsemble(resultEnsemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

// FUNCTIONS
	@Override
	public void handleGenericObjectListener(Object source, Object data) {
		try {
			//Work
			{
				if(source==columnCombo)
					refreshView();
				//Select
				else if(source==clickHandler) {
					//Full map mode
					if(volume.isTypeMatch()) {
						// The click handler carries no position itself; the pointer tracker's last
						// world coordinates give the location, which the geometry turns into two
						// coordinates.
						int x1=volume.getGeometry().firstCoordinateAt(selection.worldX, selection.worldY);
						int x2=volume.getGeometry().secondCoordinateAt(selection.worldX, selection.worldY);
						String label=String.format(labels[2], x1, x2);
						setValueAt(x1, x2);
						statusLabel.setText(label);
					}
					//Sequential mode
					else {
						// Without a matching geometry, the pick falls back to the trace nearest
						// the clicked world position.
						int x1=volume.getNearestTraceNumber(selection.worldX, selection.worldY);
						String label=String.format(labels[8], x1);
						setValueAtIndex(x1);
						statusLabel.setText(label);
					}
				}
				if(source==selection) {
				}
				else if(source==worker) {
					// liveUpdate lets the worker's settings be edited without recomputing after
					// each change.
					if(worker.options.liveUpdate)
						updateSignal(false);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The three display inputs share one path because each only changes how updateSignal
			// draws the result.
			if(e.getSource()==smoothCheckBox || e.getSource()==widthField || e.getSource()==heightField) {
				updateSignal(true);
			}
			else if(e.getSource()==reloadButton)
				reloadColumns();
			else if(e.getSource()==refreshButton)
				refreshView();
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	
// BUILT-IN
	/** labels */
	private static final String[] labels;

	//Decodes the label table
	static {
		// Every slot starts as an empty string, so an index that is never filled still gives a
		// non-null label.
		String[] decoded=new String[16];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		String packed="";
		int packedLength="".length();
		// The first chunk length is preset; each later chunk length is read from the character
		// just after the previous chunk.
		char chunkLength='\u001c';
		int offset=-1;
		outer:
		while(packedLength > 0) {
			int key=18;
			offset++;
			String chunk=packed.substring(offset, offset+chunkLength);
			int pass=-1;
			while(true) {
				char[] chars=chunk.toCharArray();
				for(int index=0; index<chars.length; index++) {
					int mask;
					switch(index%7) {
						case 0:
							mask=69;
							break;
						case 1:
							mask=98;
							break;
						case 2:
							mask=72;
							break;
						case 3:
							mask=100;
							break;
						case 4:
							mask=97;
							break;
						case 5:
							mask=104;
							break;
						default:
							mask=37;
							break;
					}
					// Each character is XORed with the current key combined with a mask that
					// cycles every seven positions.
					chars[index]=(char)(chars[index]^(key^mask));
				}
				String text=new String(chars).intern();
				if(pass==0) {
					decoded[count++]=text;
					offset+=chunkLength;
					if(offset>=packedLength)
						break outer;
					chunkLength=packed.charAt(offset);
				}
				else {
					decoded[count++]=text;
					offset+=chunkLength;
					if(offset<packedLength) {
						chunkLength=packed.charAt(offset);
						continue outer;
					}
					packed="";
					packedLength="".length();
					chunkLength='\u0011';
					offset=-1;
				}
				key=63;
				offset++;
				chunk=packed.substring(offset, offset+chunkLength);
				pass=0;
			}
		}
		// The array is assigned once, after the loop, so the final field holds either a fully
		// built table or the empty defaults.
		labels=decoded;
	}
}
