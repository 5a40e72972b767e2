/*
 * Builds a horizontal split pane for viewing trace ensembles from a SegyVolume. The left side is a
 * tab bar holding a sequence editor, an ensemble options panel, a refraction pick panel and, only
 * for a type-matched volume, a basemap panel. The right side is a vertical column of StackRow
 * displays. Each row loads a source ensemble from the volume, copies it, and shows an output that
 * is either the copy or the sequence worker's result, with refraction picks applied. All listener
 * messages arrive in handleGenericObjectListener, which matches the sender by identity and sends
 * it to refreshRow, processRow, updateDiagram or a status update.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Volume.SegyVolume;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.EnsembleMarkers;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerPositionTracker;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.ValueWidget;
import com.BrasaLin.Windows.Java2D.ColorPickerPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Shared.IconTabBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.function.IntUnaryOperator;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StackPanel extends JSplitPane
		implements ActionListener, GenericObjectListener.Listener, ItemListener, EnsembleDisplay.Listener {

	/**
	 * Reset in the constructor before any panel is built; createBasemapPanel and createRowsPanel
	 * both loop to this count, so rangeWidgets and rows share indices.
	 */
	protected int rowCount = 2;
	protected SegyVolume volume;

	protected IconTabBar tabs = new IconTabBar();
	protected SequenceEditorWidget sequence;
	protected EnsembleOptionsWidget ensembleSelector;
	protected RefractionPickWidget diagramPanel;
	protected EnsembleWorker_Sequence sequenceWorker;

	protected ColorPickerPanel canvas = new ColorPickerPanel(false);
	protected JLabel statusLabel = new JLabel(" ");
	protected ClickHandler cursorHandler = new ClickHandler(1);
	protected PointerPositionTracker selectionHandler = new PointerPositionTracker();

	protected ValueWidget sizeControl;
	protected ArrayList<StackRow> rows = new ArrayList<StackRow>();
	protected ArrayList<RangeSelector> rangeWidgets = new ArrayList<RangeSelector>();

	/**
	 * Text entries looked up by fixed index for tab titles, labels, format patterns and the
	 * message names compared in handleGenericObjectListener; filled once in the static block
	 * below.
	 */
	private static final String[] strings;

	static {
		String[] table = new String[15];
		java.util.Arrays.fill(table, "");
		// decodeTable returns the next free index, so the second call appends its entries after
		// those written by the first.
		int count = decodeTable(table, 0, "", 13, 119, StackPanel::tableMask);
		decodeTable(table, count, "", 7, 32, StackPanel::tableMask);
		strings = table;
	}

	// each packed chunk is preceded by its length; the first chunk length is passed in
	private static int decodeTable(String[] output, int index, String data, int length, int key,
			IntUnaryOperator mask) {
		// Starts at -1 because it is incremented before every read; after a chunk, position lands
		// on the next length character, and the increment at the top of the loop steps past it.
		int position = -1;
		while (data.length() > 0) {
			position++;
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int offset = 0; offset < chars.length; offset++) {
				// Each character is XORed with key combined with the mask for offset mod 7, so the
				// mask repeats every seven characters; offset 9, for example, uses slot 2.
				chars[offset] = (char) (chars[offset] ^ (key ^ mask.applyAsInt(offset % 7)));
			}
			output[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) {
				return index;
			}
			length = data.charAt(position);
		}
		return index;
	}

	/**
	 * Returns a fixed value for slots 0 to 5 and the default for any other slot; decodeTable only
	 * passes 0 to 6.
	 */
	private static int tableMask(int slot) {
		switch (slot) {
		case 0:
			return 101;
		case 1:
			return 46;
		case 2:
			return 74;
		case 3:
			return 83;
		case 4:
			return 3;
		case 5:
			return 49;
		default:
			return 103;
		}
	}

	/**
	 * Order matters: volume and rowCount must be set before createTabs and createRowsPanel read
	 * them, and redrawCanvas needs the rows list already filled.
	 */
	public StackPanel(SegyVolume input) {
		super(HORIZONTAL_SPLIT);

		try {
			this.volume = input;
			// A type-matched volume gets two rows, each driven by a basemap range selector;
			// otherwise there is a single row.
			rowCount = (volume.isTypeMatch() ? 2 : 1);
			this.setLeftComponent(createTabs());
			this.setRightComponent(createRowsPanel());
			redrawCanvas();

			selectionHandler.addListener(this);
			cursorHandler.addListener(this);
			attachInputHandlers();

			// force-open an ensemble
			if (!volume.isTypeMatch()) {
				// With no basemap there are no range selectors to trigger loading, so the only row
				// loads all traces and is processed at once.
				int defaultRow = 0;
				Ensemble e = rows.get(defaultRow).sourceEnsemble;
				volume.loadAllTraces(e, true);
				processRow(defaultRow, true);
			}

		} catch (Exception e) {
			// Failures are passed to ExceptionMonitor rather than thrown, so construction can
			// finish with some components missing.
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createWigglePanel() {
		try {
			LinearLayoutWidget output = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			// Must run before createRowsPanel, because every StackRow constructor passes
			// ensembleSelector to setOptions.
			ensembleSelector = new EnsembleOptionsWidget(strings[14]);
			output.addComponent(ensembleSelector, 0);
			output.addStretch(10);
			return output;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createBasemapPanel() {
		try {
			LinearLayoutWidget output = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			for (int index = 0; index < rowCount; index++) {
				// set labels
				String label = String.format(strings[11], (index + 1));
				// The RangeSelector constructor reads the volume's geometry through updateModel,
				// so volume has to be set before this panel is built.
				RangeSelector sub = new RangeSelector(label);
				sub.getBroadcaster().addListener(this);
				rangeWidgets.add(sub);
				output.addComponent(sub, 0);
			}

			// set display size
			sizeControl = new ValueWidget(strings[6], strings[3]);
			sizeControl.getListener().addListener(this);
			// Limits the display size control to values between 250 and 600.
			sizeControl.setRange(250.0, 600.0);
			output.addComponent(sizeControl, 0);

			// update display
			Tools_FontChanger.changeSizeOfFont(output, -2, null, true);
			output.addComponent(statusLabel, 0);
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			statusLabel.setForeground(Color.blue);

			// update canvas
			output.addComponent(canvas, 10);
			canvas.setWidgetsVisible(false);

			// Fixes the basemap column at 300 pixels wide.
			output.setPreferredSize(new Dimension(300, 1200));
			output.setMaximumSize(new Dimension(300, 1200));
			return output;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createTabs() {
		try {
			// create tabs for different use cases
			sequence = new SequenceEditorWidget(strings[0], EnsembleWorker_Sequence.SequenceType.Interactive);
			// The panel listens to the editor's worker so that a purged cache makes every row
			// reprocess.
			sequenceWorker = sequence.getSequence();
			sequenceWorker.addListener(this);

			diagramPanel = new RefractionPickWidget();
			diagramPanel.getListener().addListener(this);

			if (volume.isTypeMatch()) {
				// The basemap panel, and with it all range selectors, exists only for a
				// type-matched volume.
				tabs.addTab(IconType.Basemap, createBasemapPanel(), strings[13]);
			}

			tabs.addTab(IconType.Sequence, sequence, strings[10]);
			tabs.addTab(IconType.Wiggle, createWigglePanel(), strings[5]);
			tabs.addTab(IconType.Diagram, diagramPanel, strings[1]);
			tabs.setPreferredSize(new Dimension(300, 500));
			return tabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected JComponent createRowsPanel() {
		try {
			// set row widget for basemap ensemble traces and display
			LinearLayoutWidget output = LinearLayoutWidget.vert(5, null);

			for (int index = 0; index < rowCount; index++) {
				// Rows are appended in index order, so rows.get(i) matches rangeWidgets.get(i).
				StackRow newRow = new StackRow();
				newRow.setListener(this);
				output.addComponent(newRow, 10);
				rows.add(newRow);
			}

			return output;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	@Override
	public void onEnsembleChanged(EnsembleDisplay source, int eventID, boolean displayUpdated) {
		try {
			// called when ensemble display is changed
			redrawCanvas();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reinstalls the pointer tracker and click handler on the basemap plot; redrawCanvas calls it
	 * again because it clears the plot's handlers.
	 */
	protected void attachInputHandlers() {
		try {
			// bind input handlers to view window

			if (!volume.isTypeMatch()) {
				return;
			}

			ChartPanel2 plot = canvas.getPlot();
			// Clearing first keeps repeated calls from registering the same handler twice.
			plot.clearEventHandlers();
			plot.addEventHandler(selectionHandler);
			plot.addEventHandler(cursorHandler);
			plot.autoScaleX();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Rebuilds the basemap plot from the volume geometry plus one marker series per row, then
	 * refits and repaints it.
	 */
	protected void redrawCanvas() {
		try {
			// add all live panels to basemap diagram

			if (!volume.isTypeMatch()) {
				return;
			}

			ChartPanel2 work = canvas.getPlot();
			work.clearData();
			work.clearEventHandlers();
			work.addSeries(volume.getGeometry(), -9999);

			for (StackRow row : rows) {
				// processRow may replace outputEnsemble with a different object, so each marker
				// series is pointed at the current output before it is drawn.
				row.diagram.ensemble = row.outputEnsemble;
				work.addSeries(row.diagram, -9999);
			}

			ViewTransform.BasemapLayer layer = ViewTransform.BasemapLayer.Basemap;
			work.getPixelMapper().setLayer(layer);
			work.fitToData();
			work.repaint();

			// The clearEventHandlers call above removed the input handlers, so they are attached
			// again here.
			attachInputHandlers();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Copies the selector's mode and value into the row, reloads the row's source ensemble from
	 * the volume, then processes it as new data.
	 */
	protected void refreshRow(int index) {
		try {
			// load replacement ensemble for the given index
			if (!volume.isTypeMatch()) {
				return;
			}

			rows.get(index).modeKey = rangeWidgets.get(index).getMode();
			rows.get(index).modeValue = rangeWidgets.get(index).getValue();

			Ensemble target = rows.get(index).sourceEnsemble;

			// A mode equal to this table entry loads by index; any other mode loads by offset with
			// the same value.
			if (rows.get(index).modeKey.equals(strings[9])) {
				volume.loadEnsembleByIndex(target, rows.get(index).modeValue, true);
			} else {
				volume.loadEnsembleByOffset(target, rows.get(index).modeValue, true);
			}

			processRow(index, true);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void updateDiagram() {
		try {
			// pass every row through the diagram panel and redraw it
			for (StackRow target : rows) {
				diagramPanel.applyRefractionPicks(target.outputEnsemble, strings[8]);
				target.refreshDisplay();
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void processRow(int index, boolean useNewData) {
		try {
			// run a filter/sort on the target dataset in the given row
			StackRow target = rows.get(index);

			// The sequence runs on a copy, so the loaded source is never changed and a rerun with
			// useNewData false starts again from the same data.
			target.sourceEnsemble.copyToOtherEnsemble(target.copyEnsemble);

			// An unchecked selector skips the sequence; without a type match the && stops before
			// rangeWidgets.get, which would fail on the empty list.
			if (volume.isTypeMatch() && !rangeWidgets.get(index).isChecked()) {
				target.outputEnsemble = target.copyEnsemble;
			} else {
				target.outputEnsemble = sequenceWorker.work(target.copyEnsemble);
			}

			diagramPanel.applyRefractionPicks(target.outputEnsemble, strings[12]);
			target.setEnsemble(0, target.outputEnsemble);

			// New data resets the display and its markers; otherwise only the existing view is
			// redrawn.
			if (useNewData) {
				target.updateDisplay();
				target.updateMarkers();

			} else {
				target.refreshDisplay();
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
	}

	public void handleGenericObjectListener(Object source, Object message) {
		try {
			// sent by a range selection panel

			for (int currentRow = 0; currentRow < rangeWidgets.size(); currentRow++) {
				if (rangeWidgets.get(currentRow) == source) {
					String type = (String) message;

					if (type.equalsIgnoreCase(strings[4])) {
						refreshRow(currentRow);
						return;
					}

					if (type.equalsIgnoreCase(strings[2])) {
						processRow(currentRow, false);
						return;
					}
				}
			}

			// sent by the diagram panel

			if (source == diagramPanel) {
				updateDiagram();
				return;
			}

			// sent by cursor inputs

			if (source == cursorHandler) {
				// Converts the clicked world position to inline and crossline, puts them in every
				// selector, then reloads every row.
				int inline = volume.getGeometry().getInlineAt(cursorHandler.valueX, cursorHandler.valueY);
				int xline = volume.getGeometry().getCrosslineAt(cursorHandler.valueX, cursorHandler.valueY);

				for (RangeSelector widget : rangeWidgets) {
					// setValues raises each selector's updating flag, so the spinner change does
					// not broadcast and each row reloads only once, in the loop below.
					widget.setValues(inline, xline);
				}

				for (int index = 0; index < rangeWidgets.size(); index++) {
					refreshRow(index);
				}

				return;
			}

			// sent by selection movements

			if (source == selectionHandler) {
				int inline = volume.getGeometry().getInlineAt(selectionHandler.worldX, selectionHandler.worldY);
				int xline = volume.getGeometry().getCrosslineAt(selectionHandler.worldX, selectionHandler.worldY);
				// The status label shows the inline and crossline under the pointer while it
				// moves, without loading anything.
				String inputText = String.format(strings[7], inline, xline);
				statusLabel.setText(inputText);
				return;
			}

			// sent by display size widget

			if (source == sizeControl) {
				// Every row is an EnsembleDisplay, so the size control's enabled state and min/max
				// range go straight to each one.
				for (EnsembleDisplay current : rows) {
					current.setDisplayRange(sizeControl.isChecked(), sizeControl.getMinValue(),
							sizeControl.getMaxValue());
				}

				return;
			}

			// changes from worker seq; reapply filters

			if (source == sequenceWorker) {
				// Worker messages that do not report a purged cache leave the rows as they are.
				if (!sequenceWorker.status.cachePurged) {
					return;
				}

				for (int index = 0; index < rows.size(); index++) {
					processRow(index, false);
				}

				return;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**************************** Nested Class ***********************************/

	protected class RangeSelector extends LinearLayoutWidget implements ItemListener, ChangeListener, ActionListener {
		// panel used to choose the trace ensemble that replaces a row

		public static final String itemChangedName;
		/**
		 * Both names are copied from this class's string table in the static block below.
		 */
		public static final String enableChangeName;
		protected GenericObjectListener broadcaster = new GenericObjectListener();

		protected JComboBox<String> modeCombo = new JComboBox<String>();
		protected JSpinner valueSpinner = new JSpinner();
		protected JCheckBox enableCheckBox;
		/**
		 * Starts true so spinner events are ignored until updateModel has installed the first
		 * model.
		 */
		protected boolean updating = true;
		/**
		 * Last user-chosen value for each mode; the starting value is clamped to the mode's
		 * minimum by updateModel, so with inlines 100 to 500 the first shown value is 100.
		 */
		protected int lastPrimary = -99999;
		protected int lastSecondary = -99999;
		protected SpinnerNumberModel spinnerModel = null;
		private static final String[] strings;

		static {
			String[] table = new String[7];
			java.util.Arrays.fill(table, "");
			int count = decodeTable(table, 0, "", 25, 113, RangeSelector::tableMask);
			decodeTable(table, count, "", 6, 111, RangeSelector::tableMask);
			strings = table;
			enableChangeName = strings[3];
			itemChangedName = strings[5];
		}

		private static int tableMask(int slot) {
			switch (slot) {
			case 0:
				return 98;
			case 1:
				return 24;
			case 2:
				return 124;
			case 3:
				return 45;
			case 4:
				return 15;
			case 5:
				return 108;
			default:
				return 123;
			}
		}

		public GenericObjectListener getBroadcaster() {
			return broadcaster;
		}

		public RangeSelector(String inputTitle) {
			super(Direction.Vertical, 0, inputTitle);

			try {
				// mode and value selectors

				LinearLayoutWidget arrows = createHorizontal(0, null, 0);

				// Item order matters: index 0 is the mode that setValues, updateModel and
				// stateChanged treat as inline, and index 1 as crossline.
				modeCombo.addItem(strings[6]);
				modeCombo.addItem(strings[2]);
				modeCombo.setSelectedIndex(0);
				modeCombo.addItemListener(this);
				valueSpinner.addChangeListener(this);
				arrows.addComponent(modeCombo, 10);
				arrows.addComponent(valueSpinner, 10);

				enableCheckBox = new JCheckBox(strings[0]);
				enableCheckBox.setSelected(true);
				enableCheckBox.addActionListener(this);
				addComponent(enableCheckBox, 0);

				updateModel();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Writes the inline or the crossline depending on the current mode; updating is raised
		 * around the write so stateChanged does not broadcast it.
		 */
		public void setValues(int inline, int crossline) {
			try {
				updating = true;

				if (modeCombo.getSelectedIndex() == 0) {
					spinnerModel.setValue(new Integer(inline));
				} else {
					spinnerModel.setValue(new Integer(crossline));
				}

				updating = false;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		public boolean isChecked() {
			return enableCheckBox.isSelected();
		}

		/**
		 * Returns -9999 when no model exists yet or reading it fails.
		 */
		public int getValue() {
			try {
				if (spinnerModel == null) {
					return -9999;
				}

				return spinnerModel.getNumber().intValue();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				return -9999;
			}
		}

		public String getMode() {
			return (String) modeCombo.getSelectedItem();
		}

		/**
		 * Builds a new spinner model for the current mode from the volume geometry and clamps the
		 * remembered value into it; for crosslines 10 to 80 with lastSecondary 95, the spinner
		 * shows 80.
		 */
		public void updateModel() {
			try {
				int min = 0;
				int max = 10;
				int value = 2;
				updating = true;

				if (modeCombo.getSelectedIndex() == 0) {
					min = volume.getGeometry().getMinInline();
					max = volume.getGeometry().getMaxInline();
					value = lastPrimary;
				} else {
					min = volume.getGeometry().getMinCross();
					max = volume.getGeometry().getMaxCross();
					value = lastSecondary;
				}

				value = Math.max(min, value);
				value = Math.min(max, value);
				spinnerModel = new SpinnerNumberModel(value, min, max, 1);

				valueSpinner.setModel(spinnerModel);
				updating = false;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Any toggle of the enable checkbox is announced to listeners; StackPanel reacts
				// by reprocessing the matching row.
				broadcaster.broadcast(this, strings[4]);
			} catch (Exception f) {
				ExceptionMonitor.add(f);
			}
		}

		/**
		 * Records the value for the current mode so that switching modes and back restores it,
		 * then notifies listeners.
		 */
		@Override
		public void stateChanged(ChangeEvent arg0) {
			try {
				if (updating) {
					return;
				}
				if (spinnerModel == null) {
					return;
				}

				if (modeCombo.getSelectedIndex() == 0) {
					lastPrimary = spinnerModel.getNumber().intValue();
				} else {
					lastSecondary = spinnerModel.getNumber().intValue();
				}

				broadcaster.broadcast(this, strings[1]);
			} catch (Exception f) {
				ExceptionMonitor.add(f);
			}
		}

		/**
		 * JComboBox calls this for both the deselected and the selected item, so the model is
		 * rebuilt and the message sent once per event.
		 */
		@Override
		public void itemStateChanged(ItemEvent arg0) {
			try {
				updateModel();
				broadcaster.broadcast(this, itemChangedName);
			} catch (Exception f) {
				ExceptionMonitor.add(f);
			}
		}
	}

	protected class StackRow extends EnsembleDisplay {
		// class used to contain the diagram and info widgets for one row

		public Ensemble sourceEnsemble = new Ensemble();
		/**
		 * Working copy handed to the sequence worker so the source stays unchanged.
		 */
		public Ensemble copyEnsemble = new Ensemble();
		/**
		 * Either the copy itself or a new ensemble returned by the sequence worker; processRow
		 * replaces it on every run.
		 */
		public Ensemble outputEnsemble = new Ensemble();
		/**
		 * Marker series for this row that redrawCanvas draws on the basemap plot.
		 */
		public EnsembleMarkers diagram = new EnsembleMarkers();

		/**
		 * Starting mode taken from this class's own string table; refreshRow overwrites it with
		 * the selector's mode.
		 */
		public String modeKey = strings[2];
		public int modeValue = 1;
		private static final String[] strings;

		static {
			String[] table = new String[4];
			java.util.Arrays.fill(table, "");
			int count = decodeTable(table, 0, "", 5, 34, StackRow::tableMask);
			decodeTable(table, count, "", 6, 86, StackRow::tableMask);
			strings = table;
		}

		private static int tableMask(int slot) {
			switch (slot) {
			case 0:
				return 120;
			case 1:
				return 68;
			case 2:
				return 7;
			case 3:
				return 125;
			case 4:
				return 105;
			case 5:
				return 12;
			default:
				return 52;
			}
		}

		/**
		 * The grid, labels and mode depend on whether the refraction context is enabled; the
		 * options widget comes from the outer panel, so createTabs must have run first.
		 */
		public StackRow() {
			super(1);

			try {
				if (RefractionContext.getInstance().isEnabled()) {
					mode = 0;
					setGridSize(0, 1);
					setLabels(0, 0, strings[0], strings[1]);
				} else {
					mode = 1;
					setGridSize(0, 0);
					setLabels(0, 0, strings[3], strings[1]);
				}

				// The row starts visible but not ready; it is expected to get data through
				// setEnsemble from processRow.
				visible = true;
				ready = false;

				setOptions(ensembleSelector);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}
}
