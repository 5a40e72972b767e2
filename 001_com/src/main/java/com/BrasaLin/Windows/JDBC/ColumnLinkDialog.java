package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ProjectContext;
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
import javax.swing.JTextField;

public class ColumnLinkDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
    protected ProjectContext mode;
    protected RefractionContext refraction;
    protected String sourceName;

    protected Table_Abstract dataTable;

    protected JButton cancelButton = new JButton(strings[12]);
    protected JButton okButton = new JButton(strings[17]);

    protected ComboStringListWrapper sourceTableCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper sourceValueCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper sourceKeyCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper targetColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper keyColumnCombo = new ComboStringListWrapper();
    protected JCheckBox fillCheckBox = new JCheckBox(strings[3]);
    protected JTextField defaultValueField = new JTextField(strings[21]);

    public ColumnLinkDialog(ProjectContext mode, String sourceName) {
        super();

        try {
            this.mode = mode;
            this.sourceName = sourceName;

            refraction = RefractionContext.singleton();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget VERTICAL_LAYOUT = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            GridLayoutWidget sourceTabRow = VERTICAL_LAYOUT.createGridLayoutWidget(3, strings[16], 0);
            int rowID = 0;
            sourceTabRow.addSimple(rowID++, new JLabel(strings[5]), sourceTableCombo);
            sourceTabRow.addSimple(rowID++, new JLabel(strings[22]), sourceKeyCombo);
            sourceTabRow.addSimple(rowID++, new JLabel(strings[18]), sourceValueCombo);

            sourceTableCombo.listener().addListener(this);

            switch (this.mode) {
                case Geometry:
                    if (this.sourceName.equalsIgnoreCase(strings[13]))
                        dataTable = this.refraction.shotTable();
                    if (this.sourceName.equalsIgnoreCase(strings[14]))
                        dataTable = this.refraction.receiverTable();
                    break;

                case Import:
                    dataTable = this.refraction.importConnection().query(this.sourceName, strings[8] + this.sourceName, Pecos.NO_ROW_LIMIT);

                    break;
            }

            GridLayoutWidget targetTableRow = VERTICAL_LAYOUT.createGridLayoutWidget(3, strings[0], 0);
            rowID = 0;

            targetTableRow.addSimple(rowID++, new JLabel(strings[11]), keyColumnCombo);

            targetTableRow.addSimple(rowID++, new JLabel(strings[1]), targetColumnCombo);
            targetTableRow.addSimple(rowID++, new JLabel(" "), fillCheckBox);
            targetTableRow.addSimple(rowID++, new JLabel(strings[15]), defaultValueField);

            fillCheckBox.setSelected(false);
            fillCheckBox.addActionListener(this);

            keyColumnCombo.setStringArray(dataTable.column_listOfNames());
            targetColumnCombo.setStringArray(dataTable.column_listOfNames());

            sourceTableCombo.setStringArray(this.refraction.importConnection().tableNames());

            String selectedTable = sourceTableCombo.getSelectedString();
            this.refraction.importConnection().columnNames(selectedTable);

            LinearLayoutWidget BUTTON_BAR = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            BUTTON_BAR.addStretch(10);
            BUTTON_BAR.addComponent(okButton, 0);
            BUTTON_BAR.addComponent(cancelButton, 0);
            BUTTON_BAR.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(VERTICAL_LAYOUT, BorderLayout.CENTER);

            getContentPane().add(BUTTON_BAR, BorderLayout.SOUTH);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            pack();

            refreshColumnChoices();

            setSize(getSize().width + 200, getSize().height);

            setTitle(strings[10]);

            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshColumnChoices() {
        try {
            String sourceTableName = sourceTableCombo.getSelectedString();

            ArrayList<String> columnList = refraction.importConnection().columnNames(sourceTableName);

            sourceValueCombo.setStringArray(columnList);
            sourceKeyCombo.setStringArray(columnList);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected DatabaseConnection getDataSource() {
        DatabaseConnection source = null;

        try {
            source = RefractionContext.singleton().geometryConnection();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return source;
    }

    @Override
    public void handleGenericObjectListener(Object source, Object object) {
        try {
            if (source != sourceTableCombo) return;

            refreshColumnChoices();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean applyMapping() {
        boolean success = false;

        try {
            String targetColumnName = targetColumnCombo.getSelectedString();

            String keyColumnName = keyColumnCombo.getSelectedString();

            boolean stationsAreSelected = (targetColumnName.equalsIgnoreCase(strings[20]) || targetColumnName.equalsIgnoreCase(strings[4]));

            if (stationsAreSelected) {
                JOptionPane.showMessageDialog(null, strings[2], " ", JOptionPane.ERROR_MESSAGE);

                return false;
            }

            int idx;

            String sourceTableName, sourceColumnValueName, sourceColumnKeyName;

            int table1KeyIDX = dataTable.column_indexOfColumn(keyColumnName);
            int targetColumnIDX = dataTable.column_indexOfColumn(targetColumnName);

            HashMap_Integer table1KeyMap = new HashMap_Integer();

            for (idx = 0; idx < dataTable.row_count(); ++idx) {
                int key = dataTable.getInt(idx, table1KeyIDX);

                if (table1KeyMap.containsKey(key)) {
                    JOptionPane.showMessageDialog(null, strings[7], " ", JOptionPane.ERROR_MESSAGE);

                    return false;
                } else
                    table1KeyMap.put(key, idx);
            }

            if (fillCheckBox.isSelected()) {
                double defaultValue = Tools_Widget.extractDouble(defaultValueField, -9999., -1e20, 1e20);

                for (idx = 0; idx < dataTable.row_count(); ++idx)
                    dataTable.putDouble(idx, targetColumnIDX, defaultValue);
            }

            sourceTableName = sourceTableCombo.getSelectedString();
            sourceColumnKeyName = sourceKeyCombo.getSelectedString();
            sourceColumnValueName = sourceValueCombo.getSelectedString();

            String sql = String.format(strings[6], sourceColumnKeyName, sourceColumnValueName, sourceTableName);

            Table_Abstract table2 = refraction.importConnection().query(sourceTableName, sql, Pecos.NO_ROW_LIMIT);

            int table2KeyIDX = table2.column_indexOfColumn(sourceColumnKeyName);
            int table2ValueIDX = table2.column_indexOfColumn(sourceColumnValueName);

            for (idx = 0; idx < table2.row_count(); ++idx) {
                int table2Key = table2.getInt(idx, table2KeyIDX);

                double table2Value = table2.getDouble(idx, table2ValueIDX);

                if (table1KeyMap.containsKey(table2Key)) {
                    int targetIDX = table1KeyMap.get(table2Key);

                    dataTable.putDouble(targetIDX, targetColumnIDX, table2Value);
                }
            }

            if (mode == ProjectContext.Geometry) {
                refraction.geometryConnection().updateColumn(dataTable, targetColumnName);
            }

            if (mode == ProjectContext.Import) {
                refraction.importConnection().updateColumn(dataTable, targetColumnName);
            }

            success = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return success;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == okButton) {
                if (applyMapping() == false) return;
            } else if (e.getSource() != cancelButton)
                return;

            dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] strings;

    // The table is stored as length-prefixed segments, each masked with a block key and a seven-step pattern.
    static {
        String[] decoded = new String[23];
        java.util.Arrays.fill(decoded, "");
        int count = decodeBlock(decoded, 0, "", '\u0019', 2);
        decodeBlock(decoded, count, "", '\u0005', 84);
        strings = decoded;
    }

    private static int decodeBlock(String[] target, int index, String data, char firstLength, int key) {
        int length = firstLength;
        int position = 0;
        while (data.length() > 0) {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 38;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
        return index;
    }
}
