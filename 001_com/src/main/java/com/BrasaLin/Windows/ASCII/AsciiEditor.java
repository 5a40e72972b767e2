/*
 * Builds a Swing editor that pairs a table of entries, backed by an AsciiLoader model, with an
 * AsciiViewPanel preview of a separately chosen file and a vertical scroll bar. Table buttons and
 * the filter menu change the model, fire a table refresh, then call updateModel, which saves the
 * model to the path shown in pathField and repaints the preview. A range picked in the preview is
 * written into the selected table row. The scroll bar and preview stay in step through scrollScale
 * and the scrollSuppressed and scrollFromModel flags. Callers place getTableWidget and
 * getMainWidget in their own layout once the constructor has built both.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Windows.Shared.MenuButton;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

public class AsciiEditor implements GenericObjectListener.Listener, ActionListener, AsciiViewPanel.SelectionListener, AdjustmentListener, MenuButton.MenuItemListener, ListSelectionListener {

	public AsciiLoader getTableModel() { return tableModel; }
	public GenericObjectListener getListener() { return listener; }
	public LinearLayoutWidget getMainWidget() { return mainWidget; }
	public LinearLayoutWidget getTableWidget() { return tableWidget; }

	public String getPath()  { return pathField.getText(); }
	/**
	 * Writes the path into the read-only field before loading, so that later saves from
	 * updateModel and commitPath go to the same file.
	 */
	public void setPathAndLoad(String path) {
		try {
			pathField.setText(path);
			tableModel.load(path);
			tableModel.fireTableDataChanged();
			navigator.refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Read-only mode hides the open, save-as and new buttons and shows lockedSaveButton instead;
	 * saveButton stays visible in both modes.
	 */
	public void setEditingEnabled(boolean enabled) {
		try {
			openButton.setVisible(enabled);
			saveAsButton.setVisible(enabled);
			newButton.setVisible(enabled);
			pathField.setEnabled(enabled);
			lockedSaveButton.setVisible(!enabled);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Hide or show the bar at the top (Open, Save, Save As, New) */
	public void setFileBarHidden(boolean hidden) {
		try {
			fileBar.setVisible(!hidden);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public FileChooserWidget getHeaderField() { return headerField; }
	public String getHeaderText()    { return headerField.getPath(); }
	/**
	 * Setting the header path goes through refreshStatus, which reloads the preview from that path
	 * and updates the line-count status.
	 */
	public void setHeaderText(String text) {
		try {
			headerField.setPath(text);
			refreshStatus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	public int getSizeValue()  { return Tools_Widget.extractInteger(sizeField, 1, 1, 10000000); }
	public void setSizeValue(int value)  { sizeField.setText(Integer.toString(value)); }

	public AsciiViewPanel getNavigator() { return navigator; }

	// ------------------------------------------------------------------------
	//
	// Construction
	//
	// ------------------------------------------------------------------------

	public AsciiEditor(boolean showSize, boolean typed, AsciiLoader model) {
		// The filter menu matches its items against these four command strings, so they must be
		// assigned before initTable adds them as items.
		try {
			clearCommand = strings[16];
			removeCommand = strings[15];
			sortCommand = strings[17];
			resetCommand = strings[20];
			// A null model keeps the default AsciiLoader created in the field initializer.
			if (model != null)
				tableModel = model;

			// typed must be set before initTable, which installs the data-type combo editor on
			// column 1 only when typed is true.
			tableModel.typed = typed;
			showSizeField = showSize;
			initTable();
			buildLayout();
			// Registered last, so model broadcasts reach handleGenericObjectListener only once
			// navigator and the table exist.
			tableModel.getListener().addListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected JTable table = new JTable();
	protected AsciiLoader tableModel = new AsciiLoader();
	protected GenericObjectListener listener = new GenericObjectListener();
	protected LinearLayoutWidget mainWidget, tableWidget;
	/**
	 * Returns the bar it built and also stores it in fileBar, which setFileBarHidden toggles;
	 * returns null if building fails.
	 */
	protected JComponent createFileBar(LinearLayoutWidget widget) {
		try {
			fileBar = widget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[27], 0);
			pathField = fileBar.createTextField("", null, 0);
			// The path is set only through the open, new and save dialogs or setPathAndLoad, never
			// typed by hand.
			pathField.setEditable(false);
			Tools_FontChanger.changeSizeOfFont(pathField, -2);
			LinearLayoutWidget fileSection = fileBar.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			openButton = ToolIcons.addButton(fileSection, IconType.FileOpen, strings[4], this);
			saveButton = ToolIcons.addButton(fileSection, IconType.FileSave, strings[13], this);
			saveAsButton = ToolIcons.addButton(fileSection, IconType.FileSaveAs, strings[18], this);
			newButton = ToolIcons.addButton(fileSection, IconType.FileNew, strings[9], this);
			fileSection.addStretch(10);
			return fileBar;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }

		return null;
	}
	protected JTextField pathField = new JTextField();
	protected JButton openButton;
	protected JButton saveButton;
	protected JButton saveAsButton;
	protected JButton newButton;
	protected JButton lockedSaveButton;
	protected JButton addButton;
	protected JButton deleteButton;
	protected JButton deleteAllButton;
	protected MenuButton filterWidget;
	protected String clearCommand;
	protected String removeCommand;
	protected String sortCommand;
	protected String resetCommand;
	protected JComboBox<String> dataTypeCombo = new JComboBox<String>();

	protected void initTable() {
		try {
			tableWidget = LinearLayoutWidget.vert(3, null);
			createFileBar(tableWidget);
			LinearLayoutWidget btns = tableWidget.createHorizontal(0, null, 0);
			addButton = ToolIcons.addButton(btns, IconType.Add, strings[10], this);
			deleteButton = ToolIcons.addButton(btns, IconType.Delete, strings[2], this);
			deleteAllButton = ToolIcons.addButton(btns, IconType.DeleteAll, strings[26], this);
			btns.addStretch(10);
			lockedSaveButton = ToolIcons.addButton(btns, IconType.FileSave, strings[5], this);
			lockedSaveButton.setVisible(false);
			filterWidget = new MenuButton(null, strings[19], this);
			btns.addComponent(filterWidget, 0);
			filterWidget.addItem(clearCommand);
			filterWidget.addItem(removeCommand);
			filterWidget.addItem(sortCommand);
			filterWidget.addItem(resetCommand);

			table.setModel(tableModel);
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			// Pads rows: a default height of 16 becomes 22, and anything under 12 is first raised
			// to 12, giving at least 18.
			int h = table.getRowHeight();
			h = Math.max(h, 12);
			table.setRowHeight(h+6);
			if (tableModel.typed) {
				dataTypeCombo.addItem(DataType.Int.Description);
				dataTypeCombo.addItem(DataType.Double.Description);
				dataTypeCombo.addItem(DataType.Text.Description);
				// Column 1 edits through a combo offering the Int, Double and Text descriptions.
				TableColumn col = table.getColumnModel().getColumn(1);
				col.setCellEditor(new DefaultCellEditor(dataTypeCombo));
			}

			JScrollPane scrollPane = new JScrollPane(table);
			tableWidget.addComponent(scrollPane, 10);
			// Single selection keeps table.getSelectedRow and tableModel.selectedRow referring to
			// one row.
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void onItemSelected(MenuButton button, String item) {
		try {
			// Commands are compared case-insensitively and only when the event comes from
			// filterWidget; each branch changes the model, refreshes the table, then saves through
			// updateModel.
			if (button == filterWidget && item.equalsIgnoreCase(clearCommand)) {
				tableModel.clearEntries();
				tableModel.fireTableDataChanged();
				updateModel(false);
			}
			else if (button == filterWidget && item.equalsIgnoreCase(removeCommand)) {
				tableModel.removeEntries();
				tableModel.fireTableDataChanged();
				updateModel(false);
			}
			else if (button == filterWidget && item.equalsIgnoreCase(sortCommand)) {
				tableModel.sortEntries();
				tableModel.fireTableDataChanged();
				updateModel(false);
			}
			else if (button == filterWidget && item.equalsIgnoreCase(resetCommand)) {
				tableModel.resetEntries();
				tableModel.fireTableDataChanged();
				updateModel(false);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	private static final String[] strings;

	// Decodes the packed string table
	static {
		// Every one of the 28 slots is filled first, so no slot is null even if the loop below
		// writes nothing.
		String[] decoded = new String[28];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '6';
		int pos = -1;
		chunks: while (packedLength > 0) {
			int seed = 100;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx++) {
					int key;
					switch (idx % 7) {
						case 0:
							key = 26;
							break;
						case 1:
							key = 48;
							break;
						case 2:
							key = 118;
							break;
						case 3:
							key = 87;
							break;
						case 4:
							key = 67;
							break;
						case 5:
							key = 72;
							break;
						default:
							key = 68;
							break;
					}
					// Each char is XORed with the seed combined with a key chosen by the char's
					// index modulo 7.
					chars[idx] = (char) (chars[idx] ^ (seed ^ key));
				}
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						break chunks;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue chunks;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u0012';
						pos = -1;
						break;
				}
				seed = 103;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}

	protected FileChooserWidget headerField;
	protected JTextField sizeField = new JTextField("");
	protected boolean showSizeField = true;
	/**
	 * Declared after the static block, so strings is already populated when this initializer runs.
	 */
	protected JLabel statusLabel = new JLabel(strings[22], JLabel.CENTER);
	protected JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
	/**
	 * Starts true so scroll bar events are ignored until updateScrollBar has given the bar real
	 * values.
	 */
	protected boolean scrollSuppressed = true;
	protected AsciiViewPanel navigator;
	protected LinearLayoutWidget fileBar;
	protected void buildLayout() {
		try {
			mainWidget = LinearLayoutWidget.vert(0, null);
			headerField = new FileChooserWidget(false, false, JFileChooser.FILES_ONLY, strings[14], this);
			mainWidget.addComponent(headerField, 0);
			LinearLayoutWidget top = mainWidget.createHorizontal(0, null, 0);
			if (showSizeField) {
				top.addComponent(new JLabel(strings[8]), 0);
				top.addComponent(sizeField, 1);
			}
			top.addComponent(statusLabel, 10);
			top = mainWidget.createHorizontal(3, null, 10);
			navigator = new AsciiViewPanel(this, tableModel);
			top.addComponent(navigator, 10);
			top.addComponent(scrollBar, 0);
			scrollBar.addAdjustmentListener(this);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }

	}

	/**
	 * An empty path means no file has been chosen yet, so nothing is saved.
	 */
	protected void commitPath() {
		try {
			String path = pathField.getText();
			if (path.isEmpty())
				return;
			tableModel.save(path);
			navigator.refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	boolean selectionUpdating = false;
	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			// Ignores intermediate drag events and events from other selection models.
			if (e.getValueIsAdjusting() == true)
				return;
			if (e.getSource() != table.getSelectionModel())
				return;
			// Set by onRangeSelected while it restores the selection after fireTableDataChanged,
			// which clears the JTable selection; without this guard that clearing would reset
			// selectedRow to -1.
			if (selectionUpdating)
				return;
			if (tableModel.getRowCount() < 1) {
				tableModel.selectedRow = -1;
				navigator.refresh();
			}

			// Copies the table's selection into the model, using -1 when the row is outside the
			// model's rows, and repaints the preview.
			int row = table.getSelectedRow();
			if (row < 0  || row >= tableModel.getRowCount()) {
				tableModel.selectedRow = -1;
				navigator.refresh();
			}
			else {
				tableModel.selectedRow = row;
				navigator.refresh();
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == addButton) {
				tableModel.addEntry();
				tableModel.fireTableDataChanged();
				updateModel(false);
			}
			else if (e.getSource() == deleteButton) {
				tableModel.deleteEntry(table.getSelectedRow());
				tableModel.fireTableDataChanged();
				updateModel(false);
			}
			else if (e.getSource() == deleteAllButton) {
				// Deleting all entries needs an OK from the confirmation dialog; cancel or close
				// leaves the model untouched.
				int choice = JOptionPane.showConfirmDialog(null, strings[11],
					strings[7], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
					null);
				if (choice != JOptionPane.OK_OPTION)
					return;
				tableModel.deleteAllEntries();
				tableModel.fireTableDataChanged();
				updateModel(false);
			}
			else if (e.getSource() == lockedSaveButton || e.getSource() == saveButton) {
				String name = pathField.getText();
				// Without a path the user picks one first; the chosen name is given the suffix,
				// saved and broadcast through updateModel(true), and then commitPath saves it
				// again.
				if (name.isEmpty()) {
					name = Tools_Chooser.getSaveFileName(strings[12]);
					if (name == null)
						return;
					name = Tools_Strings.confirmSuffix(name, strings[6]);
					pathField.setText(name);
					tableModel.fireTableDataChanged();
					updateModel(true);
				}
				commitPath();
			}
			else if (e.getSource() == saveAsButton) {
				String name = Tools_Chooser.getSaveFileName(strings[6]);
				if (name == null)
					return;
				// Save As only redirects the path and saves the current entries there,
				// broadcasting so listeners can update a title.
				name = Tools_Strings.confirmSuffix(name, strings[6]);
				pathField.setText(name);
				tableModel.fireTableDataChanged();
				updateModel(true);
			}
			else if (e.getSource() == newButton) {
				String name = Tools_Chooser.getSaveFileName(strings[6]);
				if (name == null)
					return;
				name = Tools_Strings.confirmSuffix(name, strings[6]);
				// New clears all entries before switching the path, so the empty model is what
				// gets saved to the new file.
				tableModel.deleteAllEntries();
				tableModel.fireTableDataChanged();
				pathField.setText(name);
				updateModel(true);
			}
			else if (e.getSource() == openButton) {
				FileNameExtensionFilter filter =
						new FileNameExtensionFilter(strings[24], strings[6]);
				String name = Tools_Chooser.getFileName(strings[1], filter);
				if (name == null)
					return;
				pathField.setText(name);
				tableModel.load(name);
				tableModel.fireTableDataChanged();
				updateModel(false);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void onRangeSelected(AsciiViewPanel ref, int start, int end) {
		// Apply the range to the selected row
		try {
			// A range needs a selected row inside the model; otherwise an error dialog is shown
			// and nothing changes.
			if (table.getSelectedRow() < 0 || table.getSelectedRow() >= tableModel.getRowCount()) {
				JOptionPane.showMessageDialog(null, strings[23], strings[25], JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (tableModel.selectedRow != table.getSelectedRow()) {
				System.out.println(strings[0]);
			}
			tableModel.setEntryRange(table.getSelectedRow(), start, end);
			selectionUpdating = true;
			tableModel.fireTableDataChanged();
			// Reselects the model's row after the refresh cleared the selection, with
			// selectionUpdating keeping valueChanged from reacting.
			table.getSelectionModel().setSelectionInterval(tableModel.selectedRow, tableModel.selectedRow);
			selectionUpdating = false;
			updateModel(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		try {
			if (scrollSuppressed)
				return;
			if (!scrollBar.isEnabled())
				return;
			int scrollDistance = (int)(scrollBar.getValue() / scrollScale);
			scrollFromModel = true;
			scrollDistance = Math.max(scrollDistance, 0);
			navigator.setScrollOffset(scrollDistance);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Maps the preview onto a 0..100000 bar whose thumb size is the visible share. With 200 lines
	 * and 50 visible: range = 25000, scrollScale = 75000 / 150 = 500, offset 30 gives value 15000,
	 * and the largest value 75000 maps back to offset 150 = total - visible.
	 */
	public void updateScrollBar() {
		try {
			// Suppresses adjustment events while setValues runs so they do not feed back into
			// setScrollOffset; when every line fits, the bar is disabled and stays suppressed.
			scrollSuppressed = true;
			int total = navigator.getLines().size();
			int visible = navigator.visibleLines;
			if (total <= navigator.visibleLines) {
				scrollBar.setEnabled(false);
				scrollBar.setValues(0, 10000, 0, 10000);
				return;
			}

			double range = 100000.0 * visible / total;
			scrollScale = (100000.0 - range) / (total - visible);
			double delt = scrollScale * navigator.getScrollOffset();
			scrollBar.setValues((int)delt, (int)range, 0, 100000);
			scrollBar.setEnabled(true);
			scrollSuppressed = false;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void onLineSelected(AsciiViewPanel ref, int ndx) {
		try {
			ndx = Math.max(ndx, 1);
			sizeField.setText(Integer.toString(ndx));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	boolean scrollFromModel = false;
	double scrollScale = 0.001;
	@Override
	public void onPainted(AsciiViewPanel ref) {
		try {
			if (scrollFromModel) {
				scrollFromModel = false;
				return;
			}
			updateScrollBar();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	// ------------------------------------------------------------------------
	//
	// Local
	//
	// ------------------------------------------------------------------------
	protected void refreshStatus() {
		try {
			// The status turns red when the header file yields no lines, and otherwise shows the
			// line count in blue.
			navigator.loadFile(headerField.getPath());
			if (navigator.getLines().size() < 1) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[21]);
				navigator.refresh();
				return;
			}
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(Integer.toString(navigator.getLines().size()) + strings[3]);
			navigator.refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Every model change is saved at once to the current path; only path changes pass true, which
	 * broadcasts the model to this editor's own listeners.
	 */
	protected void updateModel(boolean updateTitle) {
		try {
			tableModel.save(pathField.getText());
			navigator.refresh();
			if (updateTitle)
				listener.broadcast(this, tableModel);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Events from the header chooser reload the preview; events from the model save it and
	 * repaint.
	 */
	public void handleGenericObjectListener(Object sender, Object recipient) {
		try {
			if (sender == headerField) {
				refreshStatus();
			}
			else if (sender == tableModel) {
				updateModel(false);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

}
