package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.LogCurveTrace;
import com.BrasaLin.Data.TraceTable.ThresholdTraceRule;
import com.BrasaLin.Refraction.PickActions;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.CheckBoxPanelWidget;
import com.BrasaLin.Windows.Shared.FormDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ColumnPickDialog 
extends JDialog
implements ActionListener, ITraceTableScannerMonitor{
	
	protected JButton addColumnButton;
	protected JButton logCurveButton;
	protected JButton pickButton;
	protected JButton closeButton;
	protected JRadioButton allColumnsRadio;
	protected JRadioButton filteredColumnsRadio;
	protected ButtonGroup columnsGroup;
	protected JCheckBox nonNegativeCheck;
	protected JCheckBox ruleFlagCheck;
	protected CheckBoxPanelWidget insideChecks;
	protected JCheckBox offsetCheck;
	protected JTextField offsetField;
	protected JCheckBox levelCheck;
	protected JComboBox<String> levelCombo;
	protected ComboStringListWrapper sourceColumnCombo;
	protected ComboStringListWrapper targetColumnCombo;
	protected JProgressBar progressBar;
	public boolean completed = false;
	protected ArrayList<ColumnPickDialog.FilterRow> filterRows;
	protected static ColumnPickDialog instance = null;
	protected ArrayList<String> primaryTableColumns = null;
	protected ArrayList<String> secondaryTableColumns = null;
	protected ArrayList<String> traceColumns = null;
	protected ArrayList<String> emptyColumns;
	FormDialog rangeDialog = null;
	protected ColumnNameDialog columnNameDialog;
	protected boolean needsRefresh = false;
	
	public static ColumnPickDialog getInstance() {
		try {
			if (instance == null)
				instance = new ColumnPickDialog();
			return instance;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	protected ColumnPickDialog() {
		addColumnButton = new JButton(ColumnPickDialog.strings[5]);
		pickButton = new JButton(ColumnPickDialog.strings[0]);
		closeButton = new JButton(ColumnPickDialog.strings[38]);
		allColumnsRadio = new JRadioButton(ColumnPickDialog.strings[7]);
		filteredColumnsRadio = new JRadioButton(ColumnPickDialog.strings[50]);
		columnsGroup = new ButtonGroup();
		nonNegativeCheck = new JCheckBox(ColumnPickDialog.strings[48]);
		ruleFlagCheck = new JCheckBox(ColumnPickDialog.strings[57]);
		insideChecks = new CheckBoxPanelWidget();
		PickOptionsPanel.getState();
		offsetCheck = new JCheckBox(ColumnPickDialog.strings[44]);
		offsetField = new JTextField("");
		levelCheck = new JCheckBox(ColumnPickDialog.strings[12]);
		levelCombo = new JComboBox();
		sourceColumnCombo = new ComboStringListWrapper();
		targetColumnCombo = new ComboStringListWrapper();
		progressBar = new JProgressBar();
		completed = false;
		filterRows = new ArrayList();
		emptyColumns = new ArrayList();
		columnNameDialog = new ColumnNameDialog();
		needsRefresh = false;
		try {
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget localLinearLayoutWidget1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget localGridLayoutWidget1 = localLinearLayoutWidget1.createGridLayoutWidget(3, ColumnPickDialog.strings[29], 0);
			localGridLayoutWidget1.addSimple(0, new JLabel(ColumnPickDialog.strings[22]), sourceColumnCombo);
			localGridLayoutWidget1.addSimple(1, new JLabel(ColumnPickDialog.strings[51]), targetColumnCombo);
			sourceColumnCombo.setPreferredSelected(ColumnPickDialog.strings[34]);
			targetColumnCombo.setPreferredSelected(ColumnPickDialog.strings[34]);
			LinearLayoutWidget localLinearLayoutWidget2 = localLinearLayoutWidget1.createVertical(3, ColumnPickDialog.strings[20], 0);
			columnsGroup.add(filteredColumnsRadio);
			columnsGroup.add(allColumnsRadio);
			filteredColumnsRadio.addActionListener(this);
			allColumnsRadio.addActionListener(this);
			localLinearLayoutWidget2.addComponent(filteredColumnsRadio, 0);
			localLinearLayoutWidget2.addComponent(allColumnsRadio, 0);
			filteredColumnsRadio.setSelected(true);
			localLinearLayoutWidget2 = localLinearLayoutWidget1.createVertical(3, ColumnPickDialog.strings[52], 0);
			localLinearLayoutWidget2.addComponent(offsetCheck, 0);
			localLinearLayoutWidget2.addHorzPair(new JLabel(ColumnPickDialog.strings[19]), 0, offsetField, 9);
			localLinearLayoutWidget2 = localLinearLayoutWidget1.createVertical(3, ColumnPickDialog.strings[42], 0);
			localLinearLayoutWidget2.addComponent(nonNegativeCheck, 0);
			ruleFlagCheck.setSelected(true);
			localLinearLayoutWidget2.addComponent(ruleFlagCheck, 0);
			try {
				levelCombo.addItem(ColumnPickDialog.strings[8]);
				for (int j = 1; j < 10; j++) {
					levelCombo.addItem(String.format(ColumnPickDialog.strings[37], new Object[] { Integer.valueOf(j) }));
				}
				levelCombo.setSelectedIndex(0);
				levelCombo.setEnabled(levelCheck.isSelected());
				localLinearLayoutWidget2.addHorzPair(levelCheck, 0, levelCombo, 10);
				levelCheck.addActionListener(this);
				localLinearLayoutWidget1.addComponent(createFilterPanel(), 0);
				localLinearLayoutWidget1.addComponent(insideChecks, 0);
				progressBar.setMaximum(1000);
				localLinearLayoutWidget1.addComponent(progressBar, 0);
				localLinearLayoutWidget1.addStretch(10);
				localLinearLayoutWidget2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				localLinearLayoutWidget2.addComponent(pickButton, 0);
				localLinearLayoutWidget2.addComponent(closeButton, 0);
				pickButton.addActionListener(this);
				closeButton.addActionListener(this);
				localLinearLayoutWidget2.addStretch(10);
				localLinearLayoutWidget2.addComponent(addColumnButton, 0);
				addColumnButton.addActionListener(this);
				getContentPane().add(localLinearLayoutWidget1, BorderLayout.CENTER);
				getContentPane().add(localLinearLayoutWidget2, BorderLayout.SOUTH);
				setModalityType(ModalityType.APPLICATION_MODAL);
				setDefaultCloseOperation(1);
				pack();
				setSize(getSize().width + 100, getSize().height);
				setTitle(ColumnPickDialog.strings[32]);
				setLocationRelativeTo(null);
			}
			catch (Exception localException1)
			{
				throw localException1;
			}
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	}
	
	public JComponent createFilterPanel() {
		PickOptionsPanel.getState();
		try
		{
			try {
				GridLayoutWidget localGridLayoutWidget = new GridLayoutWidget(0, ColumnPickDialog.strings[24]);
				localGridLayoutWidget.addSimple(0, new JLabel(ColumnPickDialog.strings[3]), new JLabel(ColumnPickDialog.strings[10]), new JLabel(ColumnPickDialog.strings[53]), new JLabel(ColumnPickDialog.strings[21]));
				for (int j = 0; j < 4; ++j) {
					ColumnPickDialog.FilterRow localFilterRow = new ColumnPickDialog.FilterRow();
					filterRows.add(localFilterRow);
					localGridLayoutWidget.addSimple(j + 1, new Component[] { localFilterRow.typeCombo, localFilterRow.columnCombo, localFilterRow.minField, localFilterRow.maxField });
				}
				return localGridLayoutWidget;
			}
			catch (Exception localException1)
			{
				throw localException1;
			}
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
		return null;
	}
	
	@Override
	public void setPercentDone(double paramDouble) {
		try {
			paramDouble = Math.max(paramDouble, 0.0D);
			paramDouble = Math.min(paramDouble, 99.99D);
			progressBar.setValue((int)(10.0D * paramDouble));
			progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch (Exception localException)
		{
			ExceptionMonitor.add(localException);
		}
	}
	
	public void setMessage(String paramString) {}
	
	protected void refreshColumns()
	{
		PickOptionsPanel.getState();
		try
		{
			Object localObject = RefractionContext.getInstance().getActiveDataset().traceTable();
			ArrayList<String> localArrayList = null;
			if (filteredColumnsRadio.isSelected())
				localArrayList = ((ITraceTable)localObject).columns(ColumnPickDialog.strings[54]);
			else {
				localArrayList = ((ITraceTable)localObject).columns();
			}
			sourceColumnCombo.setStringArray(localArrayList);
			targetColumnCombo.setStringArray(localArrayList);
			primaryTableColumns = RefractionContext.getInstance().getDatabase().getColumns(ColumnPickDialog.strings[16]);
			secondaryTableColumns = RefractionContext.getInstance().getDatabase().getColumns(ColumnPickDialog.strings[9]);
			traceColumns = ((ITraceTable)localObject).columns();
			traceColumns.add(0, ColumnPickDialog.strings[56]);
			Iterator localIterator = filterRows.iterator();
			while (localIterator.hasNext())
			{
				ColumnPickDialog.FilterRow localFilterRow = (ColumnPickDialog.FilterRow)localIterator.next();
				localFilterRow.updateChoices();
			}
		}
		catch (Exception localException)
		{
			ExceptionMonitor.add(localException);
		}
	}
	
	public void open(String paramString)
	{
		try
		{
			needsRefresh = false;
			completed = false;
			refreshColumns();
			try
			{
				if ((paramString != null) && (paramString.length() >= 1))
					sourceColumnCombo.setPreferredSelected(paramString);
			}
			catch (Exception localException1)
			{
				localException1.printStackTrace();
			}
			progressBar.setValue(0);
			insideChecks.updateEnabled();
			setVisible(true);
			requestFocus();
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	}
	
	protected boolean isReady()
	{
		return true; }
	
	protected void generateLogCurve() {
		try {
			int j = JOptionPane.showConfirmDialog(this, ColumnPickDialog.strings[30], ColumnPickDialog.strings[33], 2, 2, null);
			if (j != 0)
				return;
			try {
				if (rangeDialog == null)
					rangeDialog = new FormDialog(null, ColumnPickDialog.strings[28], ColumnPickDialog.strings[26], ColumnPickDialog.strings[47], ColumnPickDialog.strings[14]);
			}
			catch (Exception localException1) {
				throw localException1;
			}
			rangeDialog.showDialog();
			if (!rangeDialog.accepted) {
				return;
			}
			double d1 = rangeDialog.getDouble(0, 3000.0D, 500.0D, 10000.0D);
			double d2 = rangeDialog.getDouble(1, 500.0D, 100.0D, 2000.0D);
			double d3 = rangeDialog.getDouble(2, d1 + 100.0D, d1 + 50.0D, 30000.0D);
			double d4 = (d3 - d1) / d2;
			LogCurveTrace localLogCurveTrace = new LogCurveTrace();
			localLogCurveTrace.exponent = d4;
			localLogCurveTrace.scale = d1;
			ITraceTable localITraceTable = RefractionContext.getInstance().getActiveDataset().traceTable();
			localLogCurveTrace.scan(localITraceTable, this);
			setCursor(Cursor.getDefaultCursor());
			progressBar.setValue(0);
		}
		catch (Exception localException2)
		{
			ExceptionMonitor.add(localException2);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent paramActionEvent)
	{
		PickOptionsPanel.getState();
		try {
			RefractionContext localRefractionContext = RefractionContext.getInstance();
			try
			{
				if ((paramActionEvent.getSource() == allColumnsRadio) || (paramActionEvent.getSource() == filteredColumnsRadio))
				{
					refreshColumns();
					return;
				}
				if (paramActionEvent.getSource() == logCurveButton)
				{
					generateLogCurve();
					return;
				}
				Object sourceColumn;
				if (paramActionEvent.getSource() == addColumnButton)
				{
					if (!localRefractionContext.getActiveDataset().traceTable().needToExpandTableMemory(DataType.Float)) {
						columnNameDialog.showDialog();
						if (columnNameDialog.accepted) {
							refreshColumns();
							Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
						}
						return; }
					JOptionPane.showMessageDialog(null, ColumnPickDialog.strings[45], ColumnPickDialog.strings[2], 0);
					return;
				}
				if (paramActionEvent.getSource() == levelCheck)
				{
					levelCombo.setEnabled(levelCheck.isSelected());
					return;
				}
				String targetColumn;
				if (paramActionEvent.getSource() == pickButton)
				{
					ITraceTable localITraceTable = RefractionContext.getInstance().getActiveDataset().traceTable();
					sourceColumn = sourceColumnCombo.getSelectedString();
					targetColumn = targetColumnCombo.getSelectedString();
					// Target columns that may not be overwritten
					boolean bool;
					try
					{
						if (targetColumn.equalsIgnoreCase(ColumnPickDialog.strings[18])) {
							bool = true;
						} else if (targetColumn.equalsIgnoreCase(ColumnPickDialog.strings[35])) {
							bool = true;
						} else if (targetColumn.equalsIgnoreCase(ColumnPickDialog.strings[55])) {
							bool = true;
						} else if (targetColumn.equalsIgnoreCase(ColumnPickDialog.strings[36])) {
							bool = true;
						} else if (targetColumn.equalsIgnoreCase(ColumnPickDialog.strings[17])) {
							bool = true;
						} else if (targetColumn.equalsIgnoreCase(ColumnPickDialog.strings[31])) {
							bool = true;
						} else
							bool = false;
					}
					catch (Exception localException1)
					{
						throw localException1;
					}
					if (bool) {
						JOptionPane.showMessageDialog(null, ColumnPickDialog.strings[25], ColumnPickDialog.strings[15], 0);
						return;
					}

					if (JOptionPane.showConfirmDialog(this, ColumnPickDialog.strings[40]+targetColumn+"" , ColumnPickDialog.strings[41], 2, 2, null) != 0)
						return;
					setCursor(Cursor.getPredefinedCursor(3));

					float f1 = -1.0E+030F;
					float f2 = -1.0F;
					int j = levelCombo.getSelectedIndex();
					if (nonNegativeCheck.isSelected()) {
						f1 = 0.0F;
					}
					ThresholdTraceRule localThresholdTraceRule = new ThresholdTraceRule(localITraceTable, (String)sourceColumn, targetColumn, levelCheck.isSelected(), j, ruleFlagCheck.isSelected(), f2, f1);
					localThresholdTraceRule.offsetEnabled = offsetCheck.isSelected();
					localThresholdTraceRule.offset2 = (float)Tools_Widget.extractDouble(offsetField, 0.0D, -20000.0D, 20000.0D);
					localThresholdTraceRule.checkMidpointInside = insideChecks.isThirdSelected();
					localThresholdTraceRule.checkReceiverInside = insideChecks.isSecondSelected();
					localThresholdTraceRule.checkShotInside = insideChecks.isFirstSelected();

					Iterator localIterator = filterRows.iterator();
					while (localIterator.hasNext()) {
						ColumnPickDialog.FilterRow localFilterRow = (ColumnPickDialog.FilterRow)localIterator.next();
						double d1 = Tools_Widget.extractDouble(localFilterRow.minField, 0.0D, -1.0E+020D, 1.0E+020D);
						double d2 = Tools_Widget.extractDouble(localFilterRow.maxField, 0.0D, -1.0E+020D, 1.0E+020D);
						double d3 = 1.0E-008D;
						try
						{
							if (localFilterRow.typeCombo.getSelectedIndex() == 1) {
								localThresholdTraceRule.addCriterion(ColumnPickDialog.strings[6], localFilterRow.columnCombo.getSelectedString(), d1 - d3, d2 + d3);
							}
						} catch (Exception localException2) {
							throw localException2;
						}
						try {
							if (localFilterRow.typeCombo.getSelectedIndex() == 2) {
								localThresholdTraceRule.addCriterion(ColumnPickDialog.strings[27], localFilterRow.columnCombo.getSelectedString(), d1 - d3, d2 + d3);
							}
						} catch (Exception localException3) {
							throw localException3;
						}
						try {
							if (localFilterRow.typeCombo.getSelectedIndex() == 3) {
								localThresholdTraceRule.addCriterion(ColumnPickDialog.strings[4], localFilterRow.columnCombo.getSelectedString(), d1 - d3, d2 + d3);
							}
						} catch (Exception localException4) {
							throw localException4;
						}
					}
					long l1 = System.currentTimeMillis();
					localThresholdTraceRule.scan(localITraceTable, this);
					long l2 = System.currentTimeMillis() - l1;
					double d4 = 0.001D * l2;
					double d5 = d4 / 60.0D;
					double d6 = localITraceTable.rowCount() / (1.0E-05D + d5);
					d6 *= 1.0E-006D;
					System.out.println(ColumnPickDialog.strings[1]+Double.toString(d6)+ColumnPickDialog.strings[43]);

					needsRefresh |= targetColumn.equalsIgnoreCase(ColumnPickDialog.strings[11]);

					 setCursor(Cursor.getDefaultCursor());
					 progressBar.setValue(0);
					 JOptionPane.showMessageDialog(null, ColumnPickDialog.strings[46] + sourceColumn + ColumnPickDialog.strings[49] + targetColumn, ColumnPickDialog.strings[23], 0);
					 completed = true;
				} else if (paramActionEvent.getSource() == closeButton) {
					if (needsRefresh) {
						PickActions.getInstance().refreshPicksAndSections();
						needsRefresh = false;
					}
					dispose();
				}
				return;
			}
			catch (Exception localException6)
			{
				throw localException6;
			}
		}
		catch (Exception localException7) {
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(localException7);
		}
	}

	// Strings are kept as length-prefixed, XOR-masked parts split over two segments.
	private static String[] decodeStrings(int total, String[] segments, char[] firstLengths, int[] keys, int[] masks) {
		String[] decoded = new String[total];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		for (int segment = 0; segment < segments.length; segment++) {
			String source = segments[segment];
			int length = source.length();
			int partLength = firstLengths[segment];
			int pos = -1;
			while (length > 0) {
				pos++;
				char[] chars = source.substring(pos, pos + partLength).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					chars[i] = (char) (chars[i] ^ (keys[segment] ^ masks[i % 7]));
				}
				decoded[count++] = new String(chars).intern();
				pos += partLength;
				if (pos >= length)
					break;
				partLength = source.charAt(pos);
			}
		}
		return decoded;
	}
	
	protected class FilterRow
	implements ItemListener
	{
		public JComboBox<String> typeCombo = new JComboBox();
		public ComboStringListWrapper columnCombo = new ComboStringListWrapper();
		public JTextField minField = new JTextField("");
		
		public JTextField maxField = new JTextField("");

		private static final String[] strings = decodeStrings(4,
				new String[] { "", "" },
				new char[] { '\u0004', '\n' },
				new int[] { 89, 19 },
				new int[] { 28, 125, 70, 63, 34, 99, 49 });
		
		public FilterRow() {
			try {
				typeCombo.addItem(ColumnPickDialog.FilterRow.strings[2]);
				typeCombo.addItem(ColumnPickDialog.FilterRow.strings[3]);
				typeCombo.addItem(ColumnPickDialog.FilterRow.strings[0]);
				typeCombo.addItem(ColumnPickDialog.FilterRow.strings[1]);
				typeCombo.addItemListener(this);
			}
			catch (Exception localException1)
			{
				localException1.printStackTrace();
			}
		}
		
		@Override
		public void itemStateChanged(ItemEvent paramItemEvent)
		{
			try
			{
				updateChoices();
			}
			catch (Exception localException1)
			{
				ExceptionMonitor.add(localException1);
			}
		}
		
		public void updateChoices()
		{
			try
			{
				try
				{
					if (typeCombo.getSelectedIndex() == 0) {
						columnCombo.setStringArray(ColumnPickDialog.this.emptyColumns);
					}
				} catch (Exception localException1) {
					throw localException1;
				}
				try {
					if (typeCombo.getSelectedIndex() == 1) {
						columnCombo.setStringArray(ColumnPickDialog.this.traceColumns);
					}
				} catch (Exception localException2) {
					throw localException2;
				}
				try {
					if (typeCombo.getSelectedIndex() == 2) {
						columnCombo.setStringArray(ColumnPickDialog.this.primaryTableColumns);
					}
				} catch (Exception localException3) {
					throw localException3;
				}
				try {
					if (typeCombo.getSelectedIndex() == 3) {
						columnCombo.setStringArray(ColumnPickDialog.this.secondaryTableColumns);
					}
				} catch (Exception localException4) {
					throw localException4;
				}
			}
			catch (Exception localException5)
			{
				ExceptionMonitor.add(localException5);
			}
		}

	}
	private static final String[] strings = decodeStrings(58,
			new String[] { "", "" },
			new char[] { '\u000b', '\u0006' },
			new int[] { 118, 3 },
			new int[] { 24, 6, 87, 119, 62, 10, 5 });
}
