package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.RangedValueTrace;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.CheckBoxPanelWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog that exports a trace table column.
 */
public class TraceTableExportDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor {

	/** A column written into the SEG-Y trace headers: where it is read and where it goes. */
	public static class ColumnSpec
	{
		// the table (shot, receiver or trace table) and column the value is read from
		public String tableName = "";
		public String columnName = "";
		public boolean fromShotTable = false;
		public boolean fromReceiverTable = false;
		public boolean fromTraceTable = false;
		public boolean found = false;
		public int columnIndex = -1;
		public DataType columnType = DataType.Int;

		// whether the coordinate scale factors of the header apply
		public boolean useXScale = false;
		public boolean useYScale = false;

		// the header bytes (1-based) and type the value is written as
		public int bytePosition = 1;
		public DataType headerType = DataType.Int;
	}
	/**
	 * Filter rows.
	 */
	protected ArrayList<ColumnFilterRow> rows = new ArrayList<ColumnFilterRow>();
	/**
	 * Export button.
	 */
	protected JButton exportButton = new JButton(STRINGS[32]);
	/**
	 * Cancel button.
	 */
	protected JButton cancelButton = new JButton(STRINGS[37]);
	/**
	 * All columns radio button.
	 */
	protected JRadioButton allColumnsRadio = new JRadioButton(STRINGS[1]);
	/**
	 * Filtered columns radio button.
	 */
	protected JRadioButton filteredColumnsRadio = new JRadioButton(STRINGS[2]);
	/**
	 * Radio button group.
	 */
	protected ButtonGroup radioGroup = new ButtonGroup();
	/**
	 * Column combo box.
	 */
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	/**
	 * Settings panel.
	 */
	protected CheckBoxPanelWidget settingsPanel = new CheckBoxPanelWidget();
	/**
	 * Header option check box.
	 */
	protected JCheckBox headerCheckBox = new JCheckBox(STRINGS[5]);

	/**
	 * Minimum value to export.
	 */
	protected JTextField minValueField = new JTextField("");

	/**
	 * Max value to export.
	 */
	protected JTextField maxValueField = new JTextField(STRINGS[8]);


	protected JProgressBar progressBar = new JProgressBar();


    public boolean exported = false;


    /**
     * The range mode.
     */
    protected boolean rangeMode;

    /**
     * Encoded UI strings, decoded once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[38];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char segmentLength = '\u0012';
        int pos = -1;
        outer: while (dataLength > 0) {
            int key = 114;
            pos++;
            String segment = data.substring(pos, pos + segmentLength);
            int phase = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += segmentLength) < dataLength) {
                                    segmentLength = data.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += segmentLength) < dataLength) {
                                    segmentLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                segmentLength = '\u0015';
                                pos = -1;
                                break;
                        }
                        key = 89;
                        pos++;
                        segment = data.substring(pos, pos + segmentLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 28;
                            break;
                        case 1:
                            mask = 18;
                            break;
                        case 2:
                            mask = 38;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 116;
                            break;
                        case 5:
                            mask = 91;
                            break;
                        default:
                            mask = 86;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        STRINGS = decoded;
    }


	/*********************************************************************
  =========================================================Constructor=
	 *********************************************************************/
	/**
	 * Class Constructor.
	 *
     * @param rangeMode  the range mode
	 */
	public TraceTableExportDialog(boolean rangeMode) {
		try {
            this.rangeMode = rangeMode;
			getContentPane().setLayout(new BorderLayout());

			//Layout stuff
			LinearLayoutWidget mainFrame = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3, null);
			GridLayoutWidget columnPanel = mainFrame.createGridLayoutWidget(3, STRINGS[13], 0);
			columnPanel.addSimple(0, new JLabel(STRINGS[15]), columnCombo);
			columnCombo.setPreferredSelected(STRINGS[6]);
            if(rangeMode == false)
            {
                LinearLayoutWidget horiz = mainFrame.createVertical(3, STRINGS[3], 0);
                radioGroup.add(filteredColumnsRadio);
                radioGroup.add(allColumnsRadio);
                filteredColumnsRadio.addActionListener(this); allColumnsRadio.addActionListener(this);
                horiz.addComponent(filteredColumnsRadio, 0);
                horiz.addComponent(allColumnsRadio, 0);
                filteredColumnsRadio.setSelected(true);
            }

            if(rangeMode == true) {
                columnPanel = mainFrame.createGridLayoutWidget(3, STRINGS[18], 0);
                columnPanel.addSimple(0, new JLabel(STRINGS[7]), minValueField);
                columnPanel.addSimple(1, new JLabel(STRINGS[12]), maxValueField);
            }

			if(rangeMode == false)
            {
                LinearLayoutWidget settingsPanel2 = mainFrame.createVertical(3, STRINGS[16], 0);
                settingsPanel2.addComponent(headerCheckBox, 0);
                mainFrame.addComponent(settingsPanel, 0);
                columnPanel = mainFrame.createGridLayoutWidget(2, STRINGS[36], 0);
                int curRow = 0;
                JLabel w = new JLabel(STRINGS[20]);
                w.setForeground(Color.blue);
                columnPanel.addComponent(w, curRow, 0, 1.0D, 1.0D, 1, 5);
                curRow++;
                columnPanel.addComponent(new JLabel(STRINGS[17]), curRow, 0, 1.0D, 1.0D);
                columnPanel.addComponent(new JLabel(STRINGS[26]), curRow, 1, 1.0D, 1.0D);
                columnPanel.addComponent(new JLabel(STRINGS[11]), curRow, 2, 1.0D, 21D);
                columnPanel.addComponent(new JLabel(STRINGS[22]), curRow, 3, 1.0D, 1.0D);
                columnPanel.addComponent(new JLabel(STRINGS[35]), curRow, 4, 1.0D, 1.0D);
                curRow++;
                for(int i = 0; i < 4; i++) {
                    ColumnFilterRow row = new ColumnFilterRow();
                    columnPanel.addComponent(row.enabledCheck, curRow, 0, 1.0D, 1.0D);
                    columnPanel.addComponent(row.operatorCombo, curRow, 1, 1.0D, 1.0D);
                    columnPanel.addComponent(row.columnCombo, curRow, 2, 1.0D, 21D);
                    columnPanel.addComponent(row.minField, curRow, 3, 1.0D, 1.0D);
                    columnPanel.addComponent(row.maxField, curRow, 4, 1.0D, 1.0D);
                    row.operatorCombo.addItemListener(this);
                    rows.add(row);
                    curRow++;
                }
            }

			//Progress bar

			progressBar.setMaximum(1000);
			mainFrame.addComponent(progressBar, 0);

			mainFrame.addStretch(10);

			//Buttons
			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonRow.addComponent(exportButton, 0);
			buttonRow.addComponent(cancelButton, 0);
			exportButton.addActionListener(this); cancelButton.addActionListener(this);
			buttonRow.addStretch(10);

			//Misc
            getContentPane().add(mainFrame, BorderLayout.CENTER);
            getContentPane().add(buttonRow, BorderLayout.SOUTH);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
            setSize(getSize().width + 300,getSize().height);
			this.setTitle(STRINGS[21]);
			this.setLocationRelativeTo(null);

		} catch(Exception e) { ExceptionMonitor.add(e); }
	}

    /**
     * Sets the percent done.
     *
     * @param percentDone the percent done
     */
    @Override
    public void setPercentDone(double percentDone) {
		try {
            percentDone = Math.max(percentDone,0.0d);
            percentDone = Math.min(percentDone,99.99d);
            progressBar.setValue((int) (percentDone * 10.0d));
            progressBar.paintImmediately(0,0,500,30);

		} catch(Exception e) { ExceptionMonitor.add(e); }
	}


    /**
     * Ignores progress messages.
     *
     * @param message  the message
     */
    public void setMessage(String message) {
    }

	/*********************************************************************
  =======================================================getConnection=
	 *********************************************************************/
	/**
	 * Returns the database connection.
	 *
	 * @return DatabaseConnection
	 */
	protected DatabaseConnection getConnection() {
		try {

			return RefractionContext.getInstance().getDatabaseConnection();

		} catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}

	/*********************************************************************
  =====================================================updateColumnLists=
	 *********************************************************************/
	/**
	 * Updates each filter row's column list to match its selected operator.
	 */
	protected void updateColumnLists() {
		try {

			//Get the lists we'll assign to each combobox
			ArrayList<String> intColumns = getConnection().listColumns(STRINGS[27]);
			ArrayList<String> allColumns = getConnection().listColumns(STRINGS[33]);
			ArrayList<String> noColumns = new ArrayList<String>();
			noColumns.add(STRINGS[30]);

			//Loop through the column sets
			Iterator<ColumnFilterRow> i = rows.iterator();
			while(i.hasNext()) {
				ColumnFilterRow row = i.next();
				if(row.operatorCombo.getSelectedIndex() == 0) {
					row.columnCombo.setStringArray(allColumns);
				} else if(row.operatorCombo.getSelectedIndex() == 1) {
					row.columnCombo.setStringArray(intColumns);
				} else {
					row.columnCombo.setStringArray(noColumns);
				}
			}

		} catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/*********************************************************************
  ======================================================itemStateChanged=
	 *********************************************************************/
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {

			updateColumnLists();
		} catch(Exception e1) { ExceptionMonitor.add(e1); }
	}

	/*********************************************************************
  ============================================================LoadColumns=
	 *********************************************************************/
	/**
	 * Loads the column combo list based on the radio options.
	 */
	protected void loadColumns() {
		try {

			ITraceTable traceTable = RefractionContext.getInstance().getTraceTableSource().traceTable();
			ArrayList<String> columns = null;
			if(filteredColumnsRadio.isSelected())
				columns = traceTable.columns(STRINGS[31]);
			else
				columns = traceTable.columns();
			columnCombo.setStringArray(columns);

		} catch(Exception e) { ExceptionMonitor.add(e); }
	}

	/*********************************************************************
  ===================================================================open=
	 *********************************************************************/
	/**
	 * Resets and shows the dialog.
	 */
	public void open() {
		try {
            exported = false;
			loadColumns();
			settingsPanel.updateEnabled();
			updateColumnLists();
			progressBar.setValue(0);
			setVisible(true);
			requestFocus();
		} catch(Exception e) { ExceptionMonitor.add(e); }
	}


	/*********************************************************************
  ========================================================isExportAllowed=
	 *********************************************************************/
	/**
	 * Whether exporting is allowed; always true.
	 *
	 * @return boolean
	 */
	protected boolean isExportAllowed() {
        return true;
	}

	/**********************************************************************
  *==================================================actionPerformed =
	 **********************************************************************/
	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			//Toggle the column list
			if((e.getSource() == allColumnsRadio) || (e.getSource() == filteredColumnsRadio)) {
				loadColumns();
			} else if(e.getSource() == exportButton) {

				ITraceTable traceTable = RefractionContext.getInstance().getTraceTableSource().traceTable();
				String columnName = columnCombo.getSelectedString();

				//Disallow some columns
				boolean noExport = columnName.equalsIgnoreCase(STRINGS[10]) || columnName.equalsIgnoreCase(STRINGS[4]) || columnName.equalsIgnoreCase(STRINGS[24]) || columnName.equalsIgnoreCase(STRINGS[14]) || columnName.equalsIgnoreCase(STRINGS[9]) || columnName.equalsIgnoreCase(STRINGS[29]);
				if(noExport == true) {
					JOptionPane.showMessageDialog(null, STRINGS[19], STRINGS[0], JOptionPane.ERROR_MESSAGE);
					return;
				}

				//Ask the user to proceed
				int choice = JOptionPane.showConfirmDialog(this, STRINGS[34] + columnName + "", STRINGS[23], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
				if(choice != 0) return;

				//Begin progress
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				RangedValueTrace pickWriter = new RangedValueTrace();

				pickWriter.value = -9999;
				pickWriter.columnIndex = traceTable.column_indexOfColumn(columnName);
                pickWriter.rangeActive = rangeMode;
				pickWriter.rangeStart = Tools_Widget.extractDouble(minValueField, 0.0D, 0.0D, 40000.0D);
				pickWriter.rangeEnd = Tools_Widget.extractDouble(maxValueField, 20000.0D, 0.0D, 40000.0D);

				pickWriter.checkMidpointInside = settingsPanel.isThirdSelected();
				pickWriter.checkReceiverInside = settingsPanel.isSecondSelected();
				pickWriter.checkShotInside = settingsPanel.isFirstSelected();

				pickWriter.limitByCount = headerCheckBox.isSelected();

				//Column filters
				Iterator<ColumnFilterRow> i = rows.iterator();
				while(i.hasNext()) {
					ColumnFilterRow row = i.next();
					if(row.enabledCheck.isSelected()) {
						pickWriter.addRange(row.getOperator(), row.getSelectedColumn(), row.getMinimum(), row.getMaximum());
					}
				}

				//Perform export
                pickWriter.scan(traceTable, this);

				//End progress
				setCursor(Cursor.getDefaultCursor());
				progressBar.setValue(0);


                //Remember that this export took place
                exported = true;
			} else if(e.getSource() == cancelButton)
				dispose();

		} catch(Exception e1) { setCursor(Cursor.getDefaultCursor()); ExceptionMonitor.add(e1); }
	}

	/**********************************************************************
  *=============================================ColumnFilterRow =
	 **********************************************************************/
	/**
	 * Stores each GUI column filter set.
	 */
	protected class ColumnFilterRow  {
		public JCheckBox enabledCheck = new JCheckBox(ROW_STRINGS[5]);
        public JComboBox<String> operatorCombo = new JComboBox<String>();
		public ComboStringListWrapper columnCombo = new ComboStringListWrapper();
		public JTextField minField = new JTextField("");
		public JTextField maxField = new JTextField(ROW_STRINGS[6]);

		/**
		 * Encoded row strings, decoded once when the class is loaded.
		 */
		private static final String[] ROW_STRINGS;

		static {
			String[] decoded = new String[8];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = ""
					.length();
			char segmentLength = '\u0004';
			int pos = -1;
			outer: while (dataLength > 0) {
				int key = 117;
				pos++;
				String segment = data.substring(pos, pos + segmentLength);
				int phase = -1;
				while (true) {
					char[] chars = segment.toCharArray();
					int charCount = chars.length;
					int index = 0;
					while (true) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (phase) {
								case 0:
									decoded[count++] = value;
									if ((pos += segmentLength) < dataLength) {
										segmentLength = data.charAt(pos);
										break;
									}
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += segmentLength) < dataLength) {
										segmentLength = data.charAt(pos);
										continue outer;
									}
									data = "";
									dataLength = "".length();
									segmentLength = '\u0004';
									pos = -1;
									break;
							}
							key = 26;
							pos++;
							segment = data.substring(pos, pos + segmentLength);
							phase = 0;
							break;
						}
						int mask;
						switch (index % 7) {
							case 0:
								mask = 80;
								break;
							case 1:
								mask = 110;
								break;
							case 2:
								mask = 8;
								break;
							case 3:
								mask = 4;
								break;
							case 4:
								mask = 60;
								break;
							case 5:
								mask = 64;
								break;
							default:
								mask = 108;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
						index++;
					}
				}
			}
			ROW_STRINGS = decoded;
		}

		/**
		 * Constructor
		 */
		public ColumnFilterRow() {
			operatorCombo.addItem(ROW_STRINGS[0]);
			operatorCombo.addItem(ROW_STRINGS[3]);
			operatorCombo.addItem(ROW_STRINGS[1]);
			operatorCombo.setSelectedIndex(0);
		}
		/**
		 * Gets the GUI minimum value as a double.
		 * @return double
		 */
		public double getMinimum() {
			return Tools_Widget.extractDouble(minField, 0.0D, -1.0E30D, 1.0E30D);
		}
		/**
		 * Gets the GUI maximum value as a double.
		 * @return double
		 */
		public double getMaximum() {
			return Tools_Widget.extractDouble(maxField, 0.0D, -1.0E30D, 1.0E30D);
		}
		/**
		 * Gets the selected column.
		 * @return String
		 */
		public String getSelectedColumn() {
			try {
				return columnCombo.getSelectedString();
			} catch(Exception e) { ExceptionMonitor.add(e); return null; }
		}
		/**
		 * Return the operator as String.
		 * @return String
		 */
		public String getOperator() {
			if(operatorCombo.getSelectedIndex() == 0)
				return ROW_STRINGS[2];
			else if(operatorCombo.getSelectedIndex() == 1)
				return ROW_STRINGS[4];
			else
				return ROW_STRINGS[7];
		}
	}

}
