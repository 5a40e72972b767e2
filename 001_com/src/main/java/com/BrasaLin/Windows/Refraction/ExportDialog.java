package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public class ExportDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener
{
	protected JButton exportButton;
	protected JButton cancelButton;
	protected FileChooserWidget fileChooser;
	protected JList shotColumnList;
	protected JList receiverColumnList;
	protected JList traceColumnList;
	protected JProgressBar progressBar;
	public boolean exported;
	protected ArrayList<String> shotColumns;
	protected ArrayList<String> receiverColumns;
	protected ArrayList<String> traceColumns;
	
	public ExportDialog()
	{
		exportButton = new JButton(labels[8]);
		cancelButton = new JButton(labels[15]);
		shotColumnList = new JList();
		receiverColumnList = new JList();
		traceColumnList = new JList();
		progressBar = new JProgressBar();
		exported = false;
		
		try {
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			fileChooser = new FileChooserWidget(false, false, 0, labels[1], null);
			fileChooser.openFiles = false;
			mainLayout.addComponent(fileChooser, 0);
			
			GridLayoutWidget gridLayout = mainLayout.createGridLayoutWidget(3, null, 10);
			gridLayout.addComponent(new JLabel(labels[0]), 0, 0, 0D, 5D);
			gridLayout.addComponent(new JScrollPane(shotColumnList), 1, 0, 10D, 5D);
			gridLayout.addComponent(new JLabel(labels[2]), 0, 1, 0D, 5D);
			gridLayout.addComponent(new JScrollPane(receiverColumnList), 1, 1, 10D, 5D);
			gridLayout.addComponent(new JLabel(labels[9]), 0, 2, 0D, 5D);
			gridLayout.addComponent(new JScrollPane(traceColumnList), 1, 2, 10D, 5D);
			
			progressBar.setMaximum(1000);
			mainLayout.addComponent(progressBar, 0);
			
			exportButton.addActionListener(this);
			cancelButton.addActionListener(this);
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(exportButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(10);
			
			getContentPane().add(mainLayout, BorderLayout.CENTER);
			getContentPane().add(buttonLayout, BorderLayout.SOUTH);
			
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 50, getSize().height + 400);
			setTitle(labels[6]);
			setLocationRelativeTo(null);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void setPercentDone(double percentDone)
	{
		try {
			percentDone = Math.max(percentDone, 0d);
			percentDone = Math.min(percentDone, 99.99d);
			progressBar.setValue((int)(percentDone * 10));
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void setMessage(String message)
	{
	}
	
	protected DatabaseConnection openDatabase()
	{
		try {
			return RefractionContext.getInstance().getDatabase();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}
	
	protected void loadColumnLists()
	{
		try {
			ITraceTable traceTable = RefractionContext.getInstance().getTraceDataset().traceTable();
			traceColumns = traceTable.columns();
			traceColumnList.setListData(traceColumns.toArray());
			
			DatabaseConnection dc = openDatabase();
			shotColumns = dc.getColumnNames(labels[4]);
			shotColumnList.setListData(shotColumns.toArray());
			
			receiverColumns = openDatabase().getColumnNames(labels[3]);
			receiverColumnList.setListData(receiverColumns.toArray());
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void showDialog()
	{
		try {
			exported = false;
			loadColumnLists();
			progressBar.setValue(0);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void handleGenericObjectListener(Object sender, Object obj)
	{
	}
	
	public ArrayList<SelectedColumn> buildSelectedColumns(ArrayList<String> sourceColumns, JList<String> columnList, ITraceTable traceTable)
	{
		try {
			ArrayList<SelectedColumn> selectedColumns = new ArrayList<SelectedColumn>();
			int[] selectedIndices = columnList.getSelectedIndices();
			if (selectedIndices == null)
				return selectedColumns;
			int i = 0;
			while (i < selectedIndices.length) {
				SelectedColumn selectedColumn = new SelectedColumn();
				selectedColumn.name = sourceColumns.get(selectedIndices[i]);
				selectedColumn.index = traceTable.column_indexOfColumn(selectedColumn.name);
				selectedColumn.columnType = traceTable.column_type(selectedColumn.index);
				selectedColumns.add(selectedColumn);
				++i;
			}
			return selectedColumns;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	public ArrayList<SelectedColumn> buildSelectedColumns(ArrayList<String> sourceColumns, JList<String> columnList, Table_Abstract table)
	{
		try {
			ArrayList<SelectedColumn> selectedColumns = new ArrayList<SelectedColumn>();
			int[] selectedIndices = columnList.getSelectedIndices();
			if (selectedIndices == null)
				return selectedColumns;
			int i = 0;
			while (i < selectedIndices.length) {
				SelectedColumn selectedColumn = new SelectedColumn();
				selectedColumn.name = sourceColumns.get(selectedIndices[i]);
				selectedColumn.index = table.column_indexOfColumn(selectedColumn.name);
				selectedColumn.columnType = table.column_type(selectedColumn.index);
				selectedColumns.add(selectedColumn);
				++i;
			}
			return selectedColumns;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected void exportData()
	{
		try {
			RefractionContext rc = RefractionContext.getInstance();
			ITraceTable traceTable = rc.getTraceDataset().traceTable();
			int traceShotKeyColumn = traceTable.column_indexOfColumn(labels[16]);
			int traceReceiverKeyColumn = traceTable.column_indexOfColumn(labels[5]);
			Table_Abstract shotTable = rc.shotTable();
			Table_Abstract receiverTable = rc.receiverTable();
			HashMap_Integer shotMap = rc.shotIndexMap();
			HashMap_Integer receiverMap = rc.receiverIndexMap();
			ArrayList<SelectedColumn> selectedShotColumns = buildSelectedColumns(shotColumns, shotColumnList, shotTable);
			ArrayList<SelectedColumn> selectedReceiverColumns = buildSelectedColumns(receiverColumns, receiverColumnList, receiverTable);
			ArrayList<SelectedColumn> selectedTraceColumns = buildSelectedColumns(traceColumns, traceColumnList, traceTable);
			String filePath = fileChooser.getPath();
			BufferedWriter fileWriter = new BufferedWriter(new FileWriter(filePath));
			
			// header line: shot, receiver and trace column names
			boolean needComma = false;
			for (SelectedColumn shotColumn : selectedShotColumns) {
				if (needComma) {
					fileWriter.write(labels[7]);
				}
				fileWriter.write(labels[14] + shotColumn.name);
				needComma = true;
			}
			for (SelectedColumn receiverColumn : selectedReceiverColumns) {
				if (needComma) {
					fileWriter.write(labels[10]);
				}
				fileWriter.write(labels[17] + receiverColumn.name);
				needComma = true;
			}
			for (SelectedColumn traceColumn : selectedTraceColumns) {
				if (needComma) {
					fileWriter.write(labels[10]);
				}
				fileWriter.write(labels[11] + traceColumn.name);
				needComma = true;
			}
			fileWriter.newLine();
			
			// one line per trace, joined with its shot and receiver rows
			for (int traceRow = 0; traceRow < traceTable.rowCount(); ++traceRow) {
				int shotKey = traceTable.getInt(traceRow, traceShotKeyColumn);
				int shotRow = shotMap.get(shotKey);
				int receiverKey = traceTable.getInt(traceRow, traceReceiverKeyColumn);
				int receiverRow = receiverMap.get(receiverKey);
				needComma = false;
				for (SelectedColumn shotColumn : selectedShotColumns) {
					if (needComma) {
						fileWriter.write(labels[10]);
					}
					fileWriter.write(shotTable.getString(shotRow, shotColumn.index));
					needComma = true;
				}
				for (SelectedColumn receiverColumn : selectedReceiverColumns) {
					if (needComma) {
						fileWriter.write(labels[10]);
					}
					fileWriter.write(receiverTable.getString(receiverRow, receiverColumn.index));
					needComma = true;
				}
				for (SelectedColumn traceColumn : selectedTraceColumns) {
					if (needComma) {
						fileWriter.write(labels[10]);
					}
					fileWriter.write(traceTable.getString(traceRow, traceColumn.index));
					needComma = true;
				}
				if (traceRow % 10000 == 0) {
					setPercentDone(100D * traceRow / traceTable.rowCount());
				}
				fileWriter.newLine();
			}
			fileWriter.close();
			exported = true;
			dispose();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			if (e.getSource() == exportButton) {
				exportData();
				return;
			}
			if (e.getSource() == cancelButton) {
				dispose();
			}
		}
		catch (Exception ex) {
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}
	
	static private final String[] labels;
	
	// Decodes the dialog's string table from two encoded blocks.
	static {
		String[] strings = new String[18];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0013';
		int position = -1;
		int key = 4;
		boolean secondBlock = false;
		while (length > 0) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++) {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 104;
						break;
					case 3:
						mask = 4;
						break;
					case 4:
						mask = 115;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 61;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			secondBlock = true;
			encoded = "";
			length = "".length();
			chunkLength = '\u0006';
			position = -1;
			key = 39;
		}
		labels = strings;
	}
	
	protected class SelectedColumn
	{
		public String name;
		public int index;
		public DataType columnType;
		
		protected SelectedColumn()
		{
		}
	}
}
