/*
 * Builds a modal dialog that loads a delimited text file into an in-memory table and, when a
 * database connection is given, creates that table in the database and inserts its rows. The
 * constructor lays out the widgets, registers this object as listener for the name field, the file
 * chooser and both buttons, then shows the dialog, which blocks until it is disposed. Each name
 * edit or chooser notification re-runs updateOkState, which enables OK only when every check
 * passes. OK runs confirm and then importFile. A successful import fills the table field, which
 * getTable hands back after the constructor returns.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One object serves as listener for every widget; the list-selection and item callbacks are empty,
 * so only document, chooser and button events have an effect.
 */
public class TableImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener {

    /**
     * UI texts and format strings are read from this table by index, so every index used below
     * must stay within its 31 slots.
     */
    private static final String messages_ofs[];

    static {
        String result[] = new String[31];
        // Pre-filling with empty strings keeps any slot that decoding does not reach from being
        // null.
        java.util.Arrays.fill(result, "");
        // The second call starts writing at the count returned by the first, so the two runs fill
        // consecutive slots.
        int count = decodeChunks("", 3, 53, result, 0);
        decodeChunks("", 4, 34, result, count);
        messages_ofs = result;
    }

    // Splits a blob into length-prefixed chunks, XOR-decodes each one and stores it in the target array.
    private static int decodeChunks(String blob, int firstLength, int xorKey, String[] target, int count) {
        // The first chunk's length is passed in; each later chunk's length is the character value
        // stored just after the previous chunk.
        int chunkLength = firstLength;
        int pos = 0;
        while(blob.length() > 0) {
            char chunk[] = blob.substring(pos, pos + chunkLength).toCharArray();
            for(int i = 0; i < chunk.length; i++) {
                int mask;
                // The mask cycles with period seven over positions in the chunk and is combined
                // with the call's key, so the same character decodes differently at different
                // positions.
                switch(i % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chunk[i] = (char)(chunk[i] ^ (xorKey ^ mask));
            }
            // Interning lets equal texts share one instance.
            target[count++] = new String(chunk).intern();
            pos += chunkLength;
            if(pos >= blob.length())
                return count;
            // Reading the next length and then stepping past it leaves pos at that chunk's first
            // character; the loop ends once pos reaches the end of the blob.
            chunkLength = blob.charAt(pos);
            pos++;
        }
        return count;
    }

    protected LinearLayoutWidget buttonPanel;
    protected LinearLayoutWidget mainPanel;
    protected LinearLayoutWidget namePanel;
    protected JTextField nameField;
    protected JCheckBox importCheckBox;
    protected JCheckBox textColumnsCheckBox;
    protected JComboBox<String> delimiterCombo;
    protected JLabel statusLabel;
    protected JButton okButton;
    protected JButton cancelButton;
    protected DatabaseConnection database;
    protected FileChooserWidget fileChooser;
    /**
     * Table names already in the database, used to reject a duplicate name regardless of case; the
     * list stays empty when there is no database.
     */
    protected ArrayList<String> existingNames;
    /**
     * Stays null until importFile builds it; getTable returns this field.
     */
    protected Table_Abstract table;

    public TableImportDialog(Frame parent, String title, DatabaseConnection database1, boolean enforceTextColumns) {
        // The third argument makes the dialog modal, so setVisible(true) at the end of the
        // constructor does not return until the dialog is disposed.
        super(parent, title, true);
        buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
        mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        namePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, messages_ofs[9]);
        nameField = new JTextField("");
        importCheckBox = new JCheckBox(messages_ofs[27]);
        textColumnsCheckBox = new JCheckBox(messages_ofs[10]);
        delimiterCombo = new JComboBox<>();
        // Alignment 0 is SwingConstants.CENTER.
        statusLabel = new JLabel(messages_ofs[17], 0);
        okButton = new JButton(messages_ofs[3]);
        cancelButton = new JButton(messages_ofs[18]);
        existingNames = new ArrayList<>();
        table = null;
        try {
            getContentPane().setLayout(new BorderLayout());
            database = database1;
            if(database != null)
                existingNames = database1.getTableNames();
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            // The name field exists only with a database; without one, importFile uses a fixed
            // table name from the message table.
            if(database != null) {
                mainPanel.addComponent(namePanel, 0);
                namePanel.addComponent(nameField, 0);
                nameField.getDocument().addDocumentListener(this);
            }
            // Passing this registers the dialog for chooser notifications, which arrive in
            // handleGenericObjectListener.
            fileChooser = new FileChooserWidget(false, 3, messages_ofs[6], this);
            mainPanel.addComponent(fileChooser, 0);
            // The import box is ticked and locked here, so through this dialog confirm proceeds to
            // importFile.
            importCheckBox.setSelected(true);
            importCheckBox.setEnabled(false);
            mainPanel.addComponent(importCheckBox, 0);
            mainPanel.addComponent(textColumnsCheckBox, 0);
            // When the caller demands text columns, the box is ticked and locked, forcing every
            // imported data column to Text.
            if(enforceTextColumns) {
                textColumnsCheckBox.setSelected(true);
                textColumnsCheckBox.setEnabled(false);
            }
            // Index 0 selects comma splitting and index 1 whitespace splitting in importFile, so
            // the order of these items matters.
            delimiterCombo.addItem(messages_ofs[28]);
            delimiterCombo.addItem(messages_ofs[2]);
            delimiterCombo.setSelectedIndex(0);
            // Puts the delimiter label and the combo side by side in one row of the main panel.
            LinearLayoutWidget helpWidget = mainPanel.createHorizontal(0, null, 0);
            helpWidget.addComponent(new JLabel(messages_ofs[5]), 0);
            helpWidget.addComponent(delimiterCombo, 10);
            mainPanel.addComponent(statusLabel, 0);
            statusLabel.setForeground(Color.red);
            buttonPanel.addStretch(12);
            buttonPanel.addComponent(okButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addStretch(12);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            okButton.setEnabled(false);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            // 2 is DISPOSE_ON_CLOSE, so closing the window acts like Cancel and returns control to
            // the caller.
            setDefaultCloseOperation(2);
            pack();
            Dimension dim = getSize();
            // Widens the packed dialog by 300 pixels while keeping its packed height.
            setSize(dim.width + 300, dim.height);
            setLocationRelativeTo(null);
            // Runs validation once, so the status line shows the first unmet requirement before
            // any input.
            updateOkState();
            setVisible(true);
        }
        catch(Exception exception2) {
            ExceptionMonitor.add(exception2);
        }
    }

    /**
     * Checks run in a fixed order: empty name, non-alphanumeric name, name starting with a digit,
     * name already taken, then empty path and missing file. The first failure sets a red status
     * text and returns with OK disabled. The name checks are skipped without a database. Only when
     * all checks pass does the status turn blue and OK become enabled.
     */
    protected void updateOkState() {
        boolean entered;

        entered = RenderFlags.isActive();
        try {
            // Disabling first means that every early return leaves OK off.
            okButton.setEnabled(false);
            if(database != null) {
                String name = nameField.getText();
                if(name.length() < 1) {
                    statusLabel.setText(messages_ofs[24]);
                    statusLabel.setForeground(Color.red);
                    return;
                }
                if(!Tools_Strings.isAlphaNumeric(name, true, false)) {
                    statusLabel.setText(messages_ofs[8]);
                    statusLabel.setForeground(Color.red);
                    return;
                }
                if(Tools_Strings.startsWithNumber(name)) {
                    statusLabel.setText(messages_ofs[15]);
                    statusLabel.setForeground(Color.red);
                    return;
                }
                boolean exists = false;
                for(Iterator<String> iterator = existingNames.iterator(); iterator.hasNext();) {
                    String other = iterator.next();
                    if(entered)
                        break;
                    // The comparison ignores case, so "Sales" collides with an existing "SALES".
                    exists = exists || other.equalsIgnoreCase(name);
                }

                if(exists) {
                    statusLabel.setText(messages_ofs[21]);
                    statusLabel.setForeground(Color.red);
                    return;
                }
            }
            // The file checks run whether or not a database is present, so even a dialog without a
            // name field needs an existing file.
            String imported = fileChooser.getPath();
            if(imported.length() < 1) {
                statusLabel.setText(messages_ofs[13]);
                statusLabel.setForeground(Color.red);
                return;
            }
            if(!Tools_FileSystem.exists_file(imported)) {
                statusLabel.setText(messages_ofs[22]);
                statusLabel.setForeground(Color.red);
                return;
            }
            statusLabel.setText(messages_ofs[12]);
            statusLabel.setForeground(Color.blue);
            okButton.setEnabled(true);
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Chooser notifications trigger revalidation, so picking or typing a path updates the status
     * and the OK button.
     */
    public void handleGenericObjectListener(Object sender, Object argument) {
        try {
            updateOkState();
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent objectEvent) {
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
    }

    public Table_Abstract getTable() {
        return table;
    }

    /**
     * Returns true only after the whole file has been read into a new Table_Memory and, with a
     * database, the table has been created and its rows inserted. Any exception is reported to
     * ExceptionMonitor and yields false.
     */
    protected boolean importFile() {
        boolean entered;

        entered = RenderFlags.isActive();
        try {
            // The combo index decides the splitter: 0 means comma, 1 means whitespace. Header and
            // data lines are split the same way, except that comma data lines use
            // tokenizer_improved.
            boolean comma = delimiterCombo.getSelectedIndex() == 0;
            boolean space = delimiterCombo.getSelectedIndex() == 1;
            String tableName = messages_ofs[11];
            if(database != null)
                tableName = nameField.getText();
            String imported = fileChooser.getPath();
            BufferedReader file = new BufferedReader(new FileReader(imported));
            // The first line is the header and names the columns; an empty file shows an error box
            // and returns false.
            String line = file.readLine();
            if(line == null) {
                // Message type 0 is JOptionPane.ERROR_MESSAGE.
                JOptionPane.showMessageDialog(null, messages_ofs[20], messages_ofs[23], 0);
                return false;
            }
            // With comma splitting, a header that containsDoubleChar flags for ',' is rejected
            // before any column is made.
            if(comma && Tools_Strings.containsDoubleChar(line, ',')) {
                JOptionPane.showMessageDialog(null, messages_ofs[7], messages_ofs[26], 0);
                return false;
            }
            ArrayList<String> tokenized = null;
            if(comma)
                tokenized = Tools_Strings.tokenizer_comma(line, true);
            if(space)
                tokenized = Tools_Strings.tokenizer_space(line, false);
            System.out.println(messages_ofs[19] + Integer.toString(tokenized.size()));
            ArrayList<String> columns = new ArrayList<>();
            HashMap<String, String> columnNames = new HashMap<>();
            Iterator<String> iterator = tokenized.iterator();
            boolean textColumns;
            while(true) {
                if(!iterator.hasNext()) {
                    table = new Table_Memory();
                    table.setName(tableName);
                    textColumns = textColumnsCheckBox.isSelected();
                    break;
                }
                String token = iterator.next();
                // Each header token is cleaned by removeCrap. A cleaned name that starts with a
                // digit gets a fixed prefix from the message table, so "2020" becomes that prefix
                // followed by "2020".
                String column = Tools_Strings.removeCrap(token);
                boolean numericStart = Tools_Strings.startsWithNumber(column);
                if(entered) {
                    textColumns = numericStart;
                    break;
                }
                if(numericStart)
                    column = messages_ofs[0] + column;
                System.out.println(String.format(messages_ofs[4], token, column));
                columns.add(column);
                // A duplicate cleaned name aborts the import, so two headers that clean to the
                // same text cannot both become columns.
                if(columnNames.containsKey(column)) {
                    JOptionPane.showMessageDialog(null, messages_ofs[25] + column, messages_ofs[26], 0);
                    return false;
                }
                columnNames.put(column, column);
            }

            // All data columns share one type: Double by default, Text when the text-columns box
            // is ticked.
            DataType dataType = DataType.Double;
            if(textColumns)
                dataType = DataType.Text;
            for(String column : columns)
                table.column_append(column, dataType);

            // The key column is named after the table plus a fixed suffix. createPrimaryKey
            // records whether that name was absent before the append, and key values are written
            // only in that case.
            String pk = tableName + messages_ofs[30];
            boolean createPrimaryKey = false;
            if(!table.column_exists(pk))
                createPrimaryKey = true;
            int pkColIndex = table.column_append(pk, DataType.Int);
            // Key values start at 1000 and rise by one for each stored row, so the third accepted
            // row gets 1002.
            int pkValue = 1000;
            for(line = file.readLine(); line != null; line = file.readLine()) {
                if(entered)
                    return comma;
                tokenized = null;
                if(comma)
                    tokenized = Tools_Strings.tokenizer_improved(line, ',');
                if(space)
                    tokenized = Tools_Strings.tokenizer_space(line, false);
                // Lines with fewer tokens than columns are skipped without adding a row, and extra
                // tokens are ignored. With header "a,b", the line "1,2,3" stores 1 and 2, while
                // the line "4" is dropped and uses no key value.
                if(tokenized.size() >= columns.size()) {
                    int rowIndex = table.row_increment();
                    for(int i = 0; i < columns.size(); i++) {
                        String dataString = tokenized.get(i);
                        // -999999 marks a missing or unparseable number; text cells default to the
                        // empty string.
                        double dataDouble = -999999D;
                        String dataText = "";
                        // A token that is empty, or that equals a fixed marker text regardless of
                        // case, keeps the default value instead of being parsed.
                        if(dataString.length() > 0 && !dataString.equalsIgnoreCase(messages_ofs[29])) {
                            try {
                                if(textColumns)
                                    dataText = Tools_Strings.removeMostSpecialChars(dataString);
                                else
                                    dataDouble = Double.parseDouble(dataString);
                            }
                            catch(Exception exception) {
                                // A parse failure stores the marker value and prints the row,
                                // column and raw text, then the import carries on.
                                dataDouble = -999999D;
                                System.out.println(String.format(messages_ofs[16], Integer.valueOf(rowIndex), Integer.valueOf(i), dataString));
                            }
                        }
                        if(textColumns)
                            table.putString(rowIndex, i, dataText);
                        else
                            table.putDouble(rowIndex, i, dataDouble);
                    }
                    if(createPrimaryKey)
                        table.putInt(rowIndex, pkColIndex, pkValue++);
                }
            }
            file.close();
            if(database != null) {
                database.createTable(table);
                // Rows are inserted starting from row index 0, that is, every row that was read.
                database.insertRows(table, 0);
            }
            return true;
        }
        catch(Exception exception13) {
            ExceptionMonitor.add(exception13);
        }
        return false;
    }

    /**
     * The import runs only when the import box is ticked; a failed import returns false, so the
     * dialog stays open.
     */
    protected boolean confirm() {
        try {
            if(!importCheckBox.isSelected())
                return true;
            if(!importFile()) {
                return false;
            } else {
                return true;
            }
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // Cancel disposes at once and leaves the table field as it is.
            if(actionEvent.getSource() == cancelButton) {
                dispose();
                return;
            }
            if(actionEvent.getSource() != okButton)
                return;
            // The dialog closes only after confirm succeeds, so after a failed import the user can
            // correct the name, file or options and press OK again.
            if(!confirm())
                return;
            else
                dispose();
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Every insertion, removal or attribute change in the name field re-runs validation.
     */
    @Override
    public void insertUpdate(DocumentEvent documentEvent) {
        try {
            updateOkState();
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent) {
        try {
            updateOkState();
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
        try {
            updateOkState();
        }
        catch(Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
}
