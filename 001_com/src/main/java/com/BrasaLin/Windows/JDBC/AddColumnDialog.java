/*
 * Shows a modal dialog that takes a column name and one of two numeric types, then adds that
 * column through a DatabaseConnection and broadcasts ColumnsModified. The constructor builds the
 * form and shows the dialog. OK runs addColumn and closes the dialog only when that succeeds,
 * while Cancel closes it directly. For either of two particular table names, two checkboxes choose
 * which of two tables get the column, and the in-memory Table_Abstract objects are extended when
 * they are supplied. Every label comes from the strings array, which the static initializer fills.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AddColumnDialog extends JDialog implements ActionListener, ItemListener {

    protected LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected GridLayoutWidget formPanel = new GridLayoutWidget(3, null);
    /**
     * These field initializers read strings before the constructor body runs; this works because
     * the static initializer runs when the class is initialized, before any instance exists.
     */
    protected JButton okButton = new JButton(strings[3]);
    protected JButton cancelButton = new JButton(strings[9]);
    protected JCheckBox primaryCheckBox = new JCheckBox(strings[7]);
    protected JCheckBox secondaryCheckBox = new JCheckBox(strings[1]);
    protected JTextField nameField = new JTextField("");
    protected JComboBox<String> typeComboBox = new JComboBox<String>();

    protected DatabaseConnection database;
    protected String tableName;
    /**
     * Set only in the constructor; it decides whether the checkboxes appear and which branch
     * addColumn takes.
     */
    protected boolean multiTable = false;
    /**
     * Either table may be null; addColumn then skips the in-memory append but still alters the
     * database.
     */
    protected Table_Abstract primaryTable = null;
    protected Table_Abstract secondaryTable = null;

    public AddColumnDialog(String table_name, Frame parent, String title, DatabaseConnection connection, Table_Abstract primary, Table_Abstract secondary) {
        // Passing true makes the dialog modal, so setVisible at the end blocks until the dialog is
        // disposed.
        super(parent, title, true);

        try {
            primaryTable = primary;
            secondaryTable = secondary;
            database = connection;
            tableName = table_name;

            if (tableName.equalsIgnoreCase(strings[11]) || tableName.equalsIgnoreCase(strings[0])) {
                multiTable = true;
            }

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(formPanel, BorderLayout.CENTER);

            // Tracks the next grid row: with multiTable the name lands on row 2 and the type on
            // row 3, otherwise on rows 0 and 1.
            int row_count = 0;

            if (multiTable) {
                formPanel.addComponent(primaryCheckBox, row_count, 1, 1.0, 5.0);
                primaryCheckBox.setSelected(true);
                ++row_count;

                formPanel.addComponent(secondaryCheckBox, row_count, 1, 1.0, 5.0);
                secondaryCheckBox.setSelected(true);
                ++row_count;
            }

            formPanel.addComponent(new JLabel(strings[5]), row_count, 0, 1.0, 1.0);
            formPanel.addComponent(nameField, row_count, 1, 1.0, 5.0);
            ++row_count;

            formPanel.addComponent(new JLabel(strings[12]), row_count, 0, 1.0, 1.0);
            formPanel.addComponent(typeComboBox, row_count, 1, 1.0, 5.0);

            typeComboBox.setEditable(false);
            typeComboBox.addItem(strings[2]);
            typeComboBox.addItem(strings[10]);
            // Index 1 is preselected, and addColumn maps it to DataType.Double; index 0 maps to
            // Int.
            typeComboBox.setSelectedIndex(1);

            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addComponent(cancelButton, 0);

            buttonPanel.addStretch(12);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            setLocationRelativeTo(null);
            setVisible(true);
        } catch (Exception ex) {
            // Any failure while building, such as a null table_name, is only logged, and the
            // dialog is never shown.
            ExceptionMonitor.add(ex);
        }
    }

    public void itemStateChanged(ItemEvent e) {

    }

    /**
     * Returns true only after every database call and the broadcast succeed; it returns false on
     * an empty name or on any exception, which keeps the dialog open.
     */
    protected boolean addColumn() {
        boolean singleTable = true;
        // When the flag is set, the primary branch skips the extra addColumn on tableName.
        if (ControlFlags.isSet() == true) {
            singleTable = false;
        }

        try {
            DataType dataType = DataType.Double;
            if (typeComboBox.getSelectedIndex() == 0) {
                dataType = DataType.Int;
            }

            String column_name = nameField.getText();
            column_name = RefractionUtil.sanitize(column_name, true, false);

            // When sanitizing leaves no characters, the field is cleared and nothing is changed.
            if (column_name.length() < 1) {
                nameField.setText("");
                return false;
            }

            // The secondary table is handled before the primary. With both boxes cleared, no table
            // changes, yet the broadcast still runs and true is returned.
            if (multiTable) {
                if (secondaryCheckBox.isSelected()) {
                    if (secondaryTable != null) {
                        secondaryTable.column_append(column_name, dataType);
                    }
                    // When this call throws, the in-memory append above has already happened; the
                    // exception is logged and false is returned.
                    database.addColumn(strings[13], column_name, dataType);
                }
                if (primaryCheckBox.isSelected()) {
                    if (primaryTable != null) {
                        primaryTable.column_append(column_name, dataType);
                    }
                    database.addColumn(strings[8], column_name, dataType);
                    if (singleTable == true) {
                        database.addColumn(tableName, column_name, dataType);
                    }
                }
            } else {

                database.addColumn(tableName, column_name, dataType);

            }

            // Both payload arguments are null, so listeners learn only that columns changed.
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == okButton) {
                // The dialog stays open on failure so the name can be corrected.
                if (addColumn() == true) {
                    dispose();
                }
                return;
            }
            if (e.getSource() == cancelButton) {
                dispose();
                return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Holds 14 texts read by fixed index throughout the class.
     */
    private static final String[] strings;

    // Decodes the dialog's texts from two length-prefixed blocks
    static {
        String[] decoded = new String[14];
        // Every slot starts non-null, so any slot a block does not reach still gives a usable
        // String.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // This is the length of the first part; each later part's length is read from the
        // character just before it.
        char partLength = '\b';
        // Starting at -1 lets the pos++ at the loop top land on index 0. For example, with length
        // 8 the first part is substring(0,8), pos becomes 8, charAt(8) gives the next length, and
        // the next pass starts at 9.
        int pos = -1;
        int key = 51;
        boolean secondBlock = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int mask;
                // The mask cycles with period 7 over the index within a part; for example, idx 8
                // gives 8 % 7 = 1, mask 46, so that character is XORed with 51 ^ 46 = 29.
                switch (idx % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            }
            // Each decoded part fills the next slot in order across both blocks.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // After the second block the loop ends; after the first, it restarts on the second
            // block with part length 9 and key 120.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\t';
            pos = -1;
            key = 120;
            secondBlock = true;
        }
        strings = decoded;
    }
}
