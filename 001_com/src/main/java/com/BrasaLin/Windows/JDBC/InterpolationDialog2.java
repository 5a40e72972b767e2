/*
 * Shows a modal Swing dialog that fills one column of a shot or receiver table with values found
 * by nearest-match lookup in another database table. The constructor chooses the table by name,
 * builds combos for the target column, the source table and its columns, and hides some source
 * rows when certain columns of the table hold a single value. Picking a source table refreshes the
 * column combos through the generic listener. OK runs runCalculation, which uses the checkbox and
 * the two single-value flags to choose one of three lookup routines, writes the target column back
 * and closes the dialog on success; errors go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class InterpolationDialog2 extends JDialog implements GenericObjectListener.Listener, ActionListener {
    /**
     * Lookup table read at fixed indexes for labels, column names, query formats and messages; it
     * is built once in the static initializer.
     */
    private static final String[] STRINGS;

    static {
        // Every one of the 27 slots is filled first, so an index that decoding never reaches still
        // holds a non-null string for equalsIgnoreCase and the labels.
        String[] decoded = new String[27];
        java.util.Arrays.fill(decoded, "");
        // count is passed through both calls so the second group continues filling the slots where
        // the first group stopped.
        int count = 0;
        count = decodeChunks("", 21, 87, decoded, count);
        count = decodeChunks("", 12, 100, decoded, count);
        STRINGS = decoded;
    }

    // The packed text holds several chunks; each chunk after the first is preceded by a char giving its length.
    private static int decodeChunks(String packed, int firstLength, int key, String[] target, int count) {
        int length = firstLength;
        int position = 0;
        while (packed.length() > 0) {
            target[count++] = decodeChunk(packed.substring(position, position + length), key);
            position += length;
            // Stops once the last chunk ends exactly at the end of the text; without this check
            // charAt would read past the end.
            if (position >= packed.length()) {
                return count;
            }
            // The length char is taken as its numeric value, not as a digit.
            length = packed.charAt(position);
            position++;
        }
        return count;
    }

    /**
     * XORs each char with the key combined with a mask that repeats every seven positions, then
     * interns the result so equal strings share one instance.
     */
    private static String decodeChunk(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // Index 7 uses the same mask as index 0, index 8 the same as index 1, and so on.
            switch (index % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 3;
                    break;
                case 4:
                    mask = 78;
                    break;
                case 5:
                    mask = 5;
                    break;
                default:
                    mask = 28;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    protected String tableName;
    protected RefractionContext refractionContext;
    protected Table_Abstract table;
    /**
     * Set from this.table in the constructor. It decides whether the y row is shown and which
     * lookup routine runSelection picks.
     */
    protected boolean receiverHasSingleValue;
    /**
     * Set from this.table in the constructor. It hides the second-column row when true and forces
     * shouldDoSecond in runCalculation.
     */
    protected boolean shotHasSingleValue;
    protected JButton cancelButton = new JButton(STRINGS[23]);
    protected JButton okButton = new JButton(STRINGS[7]);
    /**
     * Lists the database tables. A change of selection reaches handleGenericObjectListener, which
     * refills the four source-column combos.
     */
    protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper valueColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();
    /**
     * Ticking it disables secondColumnCombo and makes shouldDoSecond true, which steers
     * runCalculation away from calculateNearestBySum, the only routine that reads that combo.
     */
    protected JCheckBox useSecondColumnCheckBox = new JCheckBox(STRINGS[5]);
    /**
     * Filled from this.table's own columns, not from the source table.
     */
    protected ComboStringListWrapper targetColumnCombo = new ComboStringListWrapper();

    public InterpolationDialog2(String inTableName) {
        super();
        try {
            tableName = inTableName;
            refractionContext = RefractionContext.getInstance();
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            try {
                // If the name matches neither table, this.table stays null, the column_listOfNames
                // call below throws, and the outer catch reports it, so the rest of the layout is
                // never built.
                if (tableName.equalsIgnoreCase(STRINGS[3])) {
                    this.table = refractionContext.shotTable();
                }
            } catch (Exception e) {
                throw e;
            }

            try {
                if (tableName.equalsIgnoreCase(STRINGS[14])) {
                    this.table = refractionContext.receiverTable();
                }
            } catch (Exception e) {
                throw e;
            }

            LinearLayoutWidget targetWidget = mainWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[18], 0);
            targetWidget.addComponent(targetColumnCombo, 0);
            targetColumnCombo.setStringArray(this.table.column_listOfNames());

            // Both flags read this.table, so they must come after the table is chosen.
            this.shotHasSingleValue = this.table.columnHasSingleValue(STRINGS[9]);
            this.receiverHasSingleValue = this.table.columnHasSingleValue(STRINGS[15]);

            GridLayoutWidget sourceWidget = mainWidget.createGridLayoutWidget(3, STRINGS[22], 0);
            // Counts grid rows so that skipped optional rows leave no gaps.
            int index = 0;

            try {
                sourceWidget.addSimple(index++, new JLabel(STRINGS[13]), tableCombo);
                sourceWidget.addSimple(index++, new JLabel(STRINGS[24]), xColumnCombo);
                // The y row appears only when the receiver column varies, matching
                // calculateNearestByDistance, the only routine that reads yColumnCombo.
                if (!receiverHasSingleValue) {
                    sourceWidget.addSimple(index++, new JLabel(STRINGS[16]), yColumnCombo);
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                // When the shot column is single-valued, the second-column row and checkbox are
                // never shown, and runCalculation treats the checkbox as ticked anyway.
                if (!shotHasSingleValue) {
                    sourceWidget.addSimple(index++, new JLabel(STRINGS[21]), secondColumnCombo);
                    sourceWidget.addSimple(index++, new JLabel(" "), useSecondColumnCheckBox);
                    useSecondColumnCheckBox.addActionListener(this);
                }
            } catch (Exception e) {
                throw e;
            }
            sourceWidget.addSimple(index++, new JLabel(STRINGS[25]), valueColumnCombo);
            tableCombo.listener().addListener(this);
            tableCombo.setStringArray(refractionContext.getDatabaseReader().getTableNames());
            // The returned column list is not kept here. The column combos are filled when
            // showDialog calls refreshColumns.
            String tableName = tableCombo.getSelectedString();
            refractionContext.getDatabaseReader().getColumnNames(tableName);

            LinearLayoutWidget horizontalWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            horizontalWidget.addStretch(10);
            horizontalWidget.addComponent(okButton, 0);
            horizontalWidget.addComponent(cancelButton, 0);
            horizontalWidget.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            this.getContentPane().add(mainWidget, BorderLayout.CENTER);
            this.getContentPane().add(horizontalWidget, BorderLayout.SOUTH);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            this.pack();
            // Keeps the packed height but widens the dialog by 200 pixels.
            this.setSize(this.getSize().width + 200, this.getSize().height);
            this.setTitle(STRINGS[20]);
            this.setLocationRelativeTo(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reloads the table list and the columns each time it opens, so tables added since
     * construction show up. Because the dialog is application-modal, setVisible blocks until the
     * dialog is closed.
     */
    public void showDialog() {
        try {
            try {
                tableCombo.setStringArray(refractionContext.getDatabaseReader().getTableNames());
                refreshColumns();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Puts the same column list into all four source combos. The target combo is left alone
     * because it lists this.table's columns.
     */
    protected void refreshColumns() {
        try {
            String tableName = tableCombo.getSelectedString();
            ArrayList<String> columns = refractionContext.getDatabaseReader().getColumnNames(tableName);
            valueColumnCombo.setStringArray(columns);
            yColumnCombo.setStringArray(columns);
            xColumnCombo.setStringArray(columns);
            secondColumnCombo.setStringArray(columns);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns null if fetching the connection throws.
     */
    protected DatabaseConnection getDatabaseConnection() {
        try {
            return (RefractionContext.getInstance().getDatabaseConnection());
        } catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
        return (null);
    }

    public void handleGenericObjectListener(Object sender, Object parameter) {
        try {
            // Events from any other sender are ignored.
            if (sender == tableCombo) {
                refreshColumns();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * One-dimensional lookup. For each row of this.table, x is read from the STRINGS[19] column
     * and compared with every source row's x column, keeping the value of the closest row strictly
     * nearer than 0.5. For example, x = 10.0 with source x values 9.7 and 10.2 gives distances 0.3
     * and 0.2, so the 10.2 row wins. Because the comparison is strict, the first row of a tie is
     * kept.
     */
    protected boolean calculateNearestSingle() {
        boolean ret = false;
        try {
            String targetColumn = targetColumnCombo.getSelectedString();
            String tableName = tableCombo.getSelectedString();
            String xColumn = xColumnCombo.getSelectedString();
            String valueColumn = valueColumnCombo.getSelectedString();
            // The column and table names chosen in the combos are placed into the STRINGS[0]
            // format.
            String query = String.format(STRINGS[0], xColumn, valueColumn, tableName);
            Table_Abstract table1 = refractionContext.getDatabaseReader().queryTable(tableName, query, com.SoldeBex.Shared.Pecos.NO_ROW_LIMIT);
            int x_index = table1.column_indexOfColumn(xColumn);
            int v_index = table1.column_indexOfColumn(valueColumn);
            int i_index = this.table.column_indexOfColumn(STRINGS[19]);
            int o_index = this.table.column_indexOfColumn(targetColumn);
            for (int row3 = 0; row3 < this.table.row_count(); ++row3) {
                // r starts as the match limit. A row with no source point nearer than 0.5 keeps
                // its old target value.
                double r = 0.5;
                double value = 0.0;
                boolean success = false;
                double x = this.table.getDouble(row3, i_index);
                for (int row2 = 0; row2 < table1.row_count(); ++row2) {
                    double dx = x - table1.getDouble(row2, x_index);
                    double dr = Math.abs(dx);
                    if (dr < r) {
                        r = dr;
                        value = table1.getDouble(row2, v_index);
                        success = true;
                    }
                }
                if (success) {
                    this.table.putDouble(row3, o_index, value);
                }
            }
            // The column is written back only after every row is processed. An exception part way
            // through leaves the in-memory table partly updated and nothing written.
            refractionContext.getDatabaseConnection().writeColumn(this.table, targetColumn);
            // Becomes true only if the query, the loop and the write all complete.
            ret = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return (ret);
    }

    /**
     * Two-dimensional lookup. x comes from STRINGS[12] and y from STRINGS[1] of this.table, and
     * they are matched against the chosen x column and secondColumnCombo's column. Distance is
     * |dx| + |dy|. For example, a row at (100, 5) matches a source point at (100.2, 5.1), distance
     * 0.3, but not one at (100.3, 5.3), distance 0.5, which is not below the limit.
     */
    protected boolean calculateNearestBySum() {
        boolean ret = false;
        try {
            String targetColumn = targetColumnCombo.getSelectedString();
            String tableName = tableCombo.getSelectedString();
            String xColumn = xColumnCombo.getSelectedString();
            String yColumn = secondColumnCombo.getSelectedString();
            String valueColumn = valueColumnCombo.getSelectedString();
            String query = String.format(STRINGS[2], xColumn, yColumn, valueColumn, tableName);
            Table_Abstract table1 = refractionContext.getDatabaseReader().queryTable(tableName, query, com.SoldeBex.Shared.Pecos.NO_ROW_LIMIT);
            int x_index = table1.column_indexOfColumn(xColumn);
            int y_index = table1.column_indexOfColumn(yColumn);
            int v_index = table1.column_indexOfColumn(valueColumn);
            int i_index = this.table.column_indexOfColumn(STRINGS[12]);
            int k_index = this.table.column_indexOfColumn(STRINGS[1]);
            int o_index = this.table.column_indexOfColumn(targetColumn);
            for (int row3 = 0; row3 < this.table.row_count(); ++row3) {
                double r = 0.5;
                double value = 0.0;
                boolean success = false;
                double x = this.table.getDouble(row3, i_index);
                double y = this.table.getDouble(row3, k_index);
                for (int row2 = 0; row2 < table1.row_count(); ++row2) {
                    double dx = x - table1.getDouble(row2, x_index);
                    double dy = y - table1.getDouble(row2, y_index);
                    double dr = Math.abs(dy) + Math.abs(dx);
                    if (dr < r) {
                        r = dr;
                        value = table1.getDouble(row2, v_index);
                        success = true;
                    }
                }
                if (success) {
                    this.table.putDouble(row3, o_index, value);
                }
            }
            refractionContext.getDatabaseConnection().writeColumn(this.table, targetColumn);
            ret = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return (ret);
    }

    /**
     * Uses the same |dx| + |dy| measure and the 0.5 limit as calculateNearestBySum. Here x comes
     * from STRINGS[19] and y from STRINGS[11] of this.table, and they are matched against the x
     * column and yColumnCombo's column.
     */
    protected boolean calculateNearestByDistance() {
        boolean ret = false;
        try {
            String targetColumn = targetColumnCombo.getSelectedString();
            String tableName = tableCombo.getSelectedString();
            String xColumn = xColumnCombo.getSelectedString();
            String yColumn = yColumnCombo.getSelectedString();
            String valueColumn = valueColumnCombo.getSelectedString();
            // The query format is STRINGS[4], filled with the x, y and value columns and then the
            // table name.
            String query = String.format(STRINGS[4], xColumn, yColumn, valueColumn, tableName);
            Table_Abstract interpolationTable = refractionContext.getDatabaseReader().queryTable(tableName, query, com.SoldeBex.Shared.Pecos.NO_ROW_LIMIT);
            int x_index = interpolationTable.column_indexOfColumn(xColumn);
            int y_index = interpolationTable.column_indexOfColumn(yColumn);
            int v_index = interpolationTable.column_indexOfColumn(valueColumn);
            int i_index = this.table.column_indexOfColumn(STRINGS[19]);
            int k_index = this.table.column_indexOfColumn(STRINGS[11]);
            int o_index = this.table.column_indexOfColumn(targetColumn);
            for (int row3 = 0; row3 < this.table.row_count(); ++row3) {
                double r = 0.5;
                double value = 0.0;
                boolean success = false;
                double x = this.table.getDouble(row3, i_index);
                double y = this.table.getDouble(row3, k_index);
                for (int tableRow = 0; tableRow < interpolationTable.row_count(); ++tableRow) {
                    double dx = x - interpolationTable.getDouble(tableRow, x_index);
                    double dy = y - interpolationTable.getDouble(tableRow, y_index);
                    double dr = Math.abs(dx) + Math.abs(dy);
                    if (dr < r) {
                        r = dr;
                        value = interpolationTable.getDouble(tableRow, v_index);
                        success = true;
                    }
                }
                if (success) {
                    this.table.putDouble(row3, o_index, value);
                }
            }
            refractionContext.getDatabaseConnection().writeColumn(this.table, targetColumn);
            ret = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return (ret);
    }

    /**
     * Returns true only when a lookup routine ran and wrote its column. A false result keeps the
     * dialog open.
     */
    protected boolean runCalculation() {
        boolean ret = false;
        try {
            String targetColumn = targetColumnCombo.getSelectedString();
            boolean targetColumnIsInvalid = false;
            try {
                // Five target names are rejected, among them STRINGS[19], STRINGS[11] and
                // STRINGS[1], which the routines read as coordinates.
                if (targetColumn.equalsIgnoreCase(STRINGS[11])) {
                    targetColumnIsInvalid = true;
                } else {
                    if (targetColumn.equalsIgnoreCase(STRINGS[19])) {
                        targetColumnIsInvalid = true;
                    } else {
                        if (targetColumn.equalsIgnoreCase(STRINGS[1])) {
                            targetColumnIsInvalid = true;
                        } else {
                            if (targetColumn.equalsIgnoreCase(STRINGS[6])) {
                                targetColumnIsInvalid = true;
                            } else {
                                if (targetColumn.equalsIgnoreCase(STRINGS[8])) {
                                    targetColumnIsInvalid = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw e;
            }

            if (targetColumnIsInvalid) {
                // Shows the error and leaves the dialog open so the user can pick another target.
                JOptionPane.showMessageDialog(null, STRINGS[17], " ", JOptionPane.ERROR_MESSAGE);
                return (false);
            }
            boolean shouldDoSecond = false;
            try {
                // Also true when the shot column is single-valued, because the checkbox is hidden
                // in that case.
                if (useSecondColumnCheckBox.isSelected() || shotHasSingleValue) {
                    shouldDoSecond = true;
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                // Routine choice: shouldDoSecond with a single-valued receiver runs
                // calculateNearestSingle, no second with a single-valued receiver runs
                // calculateNearestBySum, and second with a varying receiver runs
                // calculateNearestByDistance.
                if (shouldDoSecond && receiverHasSingleValue) {
                    return calculateNearestSingle();
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                if (!shouldDoSecond && receiverHasSingleValue) {
                    return calculateNearestBySum();
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                if (shouldDoSecond && !receiverHasSingleValue) {
                    return calculateNearestByDistance();
                }
            } catch (Exception e) {
                throw e;
            }
            // Reached only when shouldDoSecond is false and the receiver column varies. Nothing is
            // computed, and the dialog stays open.
            return (ret);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return (ret);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // OK closes the dialog only when the calculation succeeds; otherwise the user's
            // choices stay in place.
            if (event.getSource() == okButton) {
                if (!runCalculation()) {
                    return;
                }
                this.dispose();
                return;
            }
            try {
                if (event.getSource() == useSecondColumnCheckBox) {
                    // The combo is enabled only while the box is unticked, the state in which
                    // calculateNearestBySum can be chosen to read it.
                    secondColumnCombo.setEnabled(!useSecondColumnCheckBox.isSelected());
                    return;
                }
            } catch (Exception e) {
                throw e;
            }
            // Events from any other source are ignored.
            if (event.getSource() != cancelButton) {
                return;
            }
            this.dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
