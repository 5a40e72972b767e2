package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.Action.Import.SegyImport;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.OptionPairWidget;
import com.BrasaLin.Windows.Shared.SummaryWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Importing SEG-Y files.
 */

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener,
        ListSelectionListener {

    public boolean                                      accepted = false;
    protected JLabel                                    statusLabel = new JLabel("", JLabel.CENTER);
    protected JButton                                   okButton = new JButton(strings[19]);
    protected JButton                                   cancelButton = new JButton(strings[13]);
    protected JCheckBox                                 cleanNameCheckBox = new JCheckBox(strings[24]);

    // Table for SEGY files.
    ///////////////////////

    protected FileChooserWidget                         fileSelector;

    // Table.
    protected JButton                                   addButton;
    protected JButton                                   clearButton;
    protected JButton                                   removeButton;
    protected Table_Abstract                            dataTable = new Table_Memory();
    protected TableModelAdapter                         tableModel;
    protected int                                       pathColumn;
    protected int                                       nameColumn;
    protected int                                       statusColumn;
    protected int                                       traceCountColumn;
    protected JTable                                    fileTable = new JTable();

    protected JCheckBox                                 filterCheckBox = new JCheckBox(strings[2]);
    protected JTextField                                numberField = new JTextField(strings[10]);

    protected OptionPairWidget                          listWidget = new OptionPairWidget(3, strings[4]);
    protected SummaryWidget                             summaryWidget = new SummaryWidget(3);

    protected ActionRegistry                            action = null;

    protected ArrayList<String>                         filePaths = new ArrayList<>();



    public boolean isFilterEnabled() {
        return filterCheckBox.isSelected();
    }

    public int getIntegerValue() {
        return Tools_Widget.extractInteger(numberField, 1000, 100, 10000);
    }

    public OptionPairWidget getListWidget() {
        return listWidget;
    }

    public SummaryWidget getSummaryWidget() {
        return summaryWidget;
    }

    public String getFileSelection() {
        return fileSelector.getPath();
    }

    public Table_Abstract getTable() {
        return dataTable;
    }

    public SegyImportDialog() {

        try {
            // Outermost dialog layout - vertical list of widgets.
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget topLevelWidget = LinearLayoutWidget.vert(3, null);

            // Create Table.
            ///////////////////////
            LinearLayoutWidget topLayout = topLevelWidget.createHorizontal(3, null, 0);
            addButton = topLayout.createButton(strings[21], this, 0);
            clearButton = topLayout.createButton(strings[23], this, 0);
            removeButton = topLayout.createButton(strings[6], this, 0);
            topLayout.addStretch(10);
            topLayout.addComponent(cleanNameCheckBox, 0);
            cleanNameCheckBox.addActionListener(this);
            pathColumn = dataTable.column_append(strings[15], DataType.Text);
            nameColumn = dataTable.column_append(strings[7], DataType.Text);
            traceCountColumn = dataTable.column_append(strings[18], DataType.Int);
            statusColumn = dataTable.column_append(strings[14], DataType.Text);
            tableModel = new TableModelAdapter(dataTable);
            fileTable.setModel(tableModel);
            topLevelWidget.addComponent(new JScrollPane(fileTable), 10);

            // SEGY file chooser.
            ///////////////////////
            fileSelector = new FileChooserWidget(false, false, 3, strings[5], this);
            topLevelWidget.addComponent(fileSelector, 0);

            // Trace lists.
            LinearLayoutWidget listsLayout = topLevelWidget.createHorizontal(3, null, 0);
            listsLayout.addComponent(listWidget, 10);
            listsLayout.addComponent(summaryWidget, 10);

            // Filter panel.
            ///////////////////////
            topLevelWidget.addComponent(createFilterPanel(), 0);

            // Buttons
            ///////////////////////
            LinearLayoutWidget bottomLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            bottomLayout.addComponent(okButton, 0);
            bottomLayout.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            bottomLayout.addComponent(statusLabel, 100);
            getContentPane().add(topLevelWidget, BorderLayout.CENTER);
            getContentPane().add(bottomLayout, BorderLayout.SOUTH);

            // Setup dialog.
            ///////////////////////
            setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(850, 600);
            setTitle(strings[12]);
            updateState();
            setLocationRelativeTo(null);
            fillFileNames();
            setVisible(true);
            requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    protected javax.swing.JComponent createFilterPanel() {

        try {

            LinearLayoutWidget layout = LinearLayoutWidget.vert(3, strings[3]);
            layout.addComponent(new JLabel(strings[17]), 0);

            // Add checkbox for enabling/disabling filter.
            /////////////////////////////////////////////
            layout.addComponent(filterCheckBox, 0);

            // Add integer feauture filter.
            //////////////////////////////
            layout.addHorzPair(new JLabel(strings[22]), 0, numberField, 10);
            numberField.setEnabled(true);
            filterCheckBox.addActionListener(this);
            return layout;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }



    protected void fillFileNames() {

        RefractionContext [] staticsContext = ImportDialog3.getContexts();

        try {

            // Add file names to table
            for (int row = 0; row < dataTable.row_count(); ++row) {

                String filePath = dataTable.getString(row, pathColumn);
                File file = new File(filePath);
                String fileName = file.getName();
                ArrayList<String> nameTokens = Tools_Strings.tokenizer(fileName, "", false);
                try {
                    dataTable.putString(row, nameColumn, nameTokens.get(0));
                }
                catch (Exception e) {
                    throw e;
                }

                if (null != staticsContext) {
                    return;
                }
            }

            updateState();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    @Override
    public void valueChanged(ListSelectionEvent e) {

        try {
            updateState();
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }



    protected void updateState() {

        RefractionContext [] staticsContext = ImportDialog3.getContexts();

        try {

            okButton.setEnabled(false);
            statusLabel.setText(" ");
            statusLabel.setForeground(Color.red);

            // Check that we have at least one file.
            if (dataTable.row_count() < 1) {
                statusLabel.setText(strings[8]);
                return;
            }

            // Check that all names in table don't already exist.
            String projectPath = SharedApplicationData.staticsProjectPath();
            boolean nameExists = false;
            for (int row = 0; row < dataTable.row_count(); ++row) {

                String name = dataTable.getString(row, nameColumn);
                String path = projectPath + "" + name;
                try {
                    boolean pathExists = Tools_FileSystem.exists_path(path);
                    if (null != staticsContext) {
                        nameExists = pathExists;
                        break;
                    }
                    if (pathExists) {
                        nameExists = true;
                        statusLabel.setText(strings[16]);
                        dataTable.putString(row, statusColumn, strings[20]);
                    } else {
                        dataTable.putString(row, statusColumn, " ");
                    }
                }
                catch (Exception e) {
                    throw e;
                }
            }
            // The table is only refreshed when every row was checked.
            if (null == staticsContext) {
                tableModel.fireTableStructureChanged();
            }

            if (nameExists) {
                return;
            }

            // Check that a path has been specified.
            String path = fileSelector.getPath();
            if (path.isEmpty()) {
                statusLabel.setText(strings[11]);
                return;
            }

            okButton.setEnabled(true);
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }



    public void handleGenericObjectListener(Object sender, Object data) {

        try {
            updateState();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    public ActionRegistry getAction() {
        return action;
    }



    public String getSubtitle() {
        return "";
    }



    protected void addFiles() {

        RefractionContext [] staticsContext = ImportDialog3.getContexts();

        try {
            ArrayList<String> fileNames = Tools_Chooser.getFileNames(null);
            for (String name : fileNames) {

                boolean found = false;
                if (null != staticsContext) {
                    return;
                }
                for (int row = 0; row < dataTable.row_count(); ++row) {
                    String value = dataTable.getString(row, pathColumn);
                    try {
                        found = found || value.equals(name);
                    }
                    catch (Exception e) {
                        throw e;
                    }
                }
                try {
                    if (! found) {
                        filePaths.add(name);
                    }
                }
                catch (Exception e) {
                    throw e;
                }
            }
            reloadTable();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }



    protected void reloadTable() {

        RefractionContext [] staticsContext = ImportDialog3.getContexts();

        try {
            dataTable.row_clear(true);

            for (String path : filePaths) {

                // Try to open the Segy file.
                Segy segy = new Segy();
                try {
                    segy.setFileName(path);
                    if (null != staticsContext) {
                        return;
                    }
                    if (! segy.isFileOK()) {
                        continue;
                    }
                }
                catch (Exception e) {
                    throw e;
                }

                // File ok - put file data in table.
                int row = dataTable.row_increment();
                File file = new File(path);
                String name = file.getName();
                name = Tools_Strings.removeFileSuffix(name);
                if (cleanNameCheckBox.isSelected()) {
                    name = Tools_Strings.removeCrap(name, false);
                }
                dataTable.putString(row, nameColumn, name);
                dataTable.putString(row, pathColumn, path);
                dataTable.putInt(row, traceCountColumn, (int) segy.traceCount());

                if (null != staticsContext) {
                    break;
                }
            }

            tableModel.fireTableStructureChanged();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }




    @Override
    public void actionPerformed(ActionEvent e) {

        RefractionContext [] staticsContext = ImportDialog3.getContexts();

        try {

            if (e.getSource() == cleanNameCheckBox) {
                reloadTable();
                updateState();
                return;
            }

            if (e.getSource() == addButton) {
                addFiles();
                updateState();
                return;
            }

            if (e.getSource() == clearButton) {
                filePaths.clear();
                dataTable.row_clear(true);
                reloadTable();
                tableModel.fireTableStructureChanged();
                updateState();
                return;
            }

            if (e.getSource() == removeButton) {
                int [] selectedRows = fileTable.getSelectedRows();
                if (null == selectedRows) {
                    return;
                }
                for (int i = selectedRows.length - 1; i >= 0; --i) {

                    try {
                        filePaths.remove(dataTable.getString(selectedRows[i], pathColumn));
                    }
                    catch (Exception e1) {
                        throw e1;
                    }

                    if (null != staticsContext) {
                        return;
                    }
                }
                reloadTable();
                updateState();
                return;
            }

            if (e.getSource() == okButton) {
                // one new project a file: the row's name in the project folder
                action = new ActionRegistry();
                for (int row = 0; row < dataTable.row_count(); ++row) {
                    SegyImport segyImport = new SegyImport();
                    ArrayList<String> files = new ArrayList<>();
                    files.add(dataTable.getString(row, pathColumn));
                    segyImport.parameters.string_put(strings[0], SharedApplicationData.staticsProjectPath());
                    segyImport.parameters.string_put(strings[1], dataTable.getString(row, nameColumn));
                    segyImport.parameters.stringList_put(strings[9], files);
                    segyImport.parameters.string_put(strings[5], fileSelector.getPath());
                    segyImport.parameters.string_put(strings[4], listWidget.getSelectedText());
                    action.addAction(segyImport);
                }
                accepted = true;
                dispose();
                return;
            }

            if (e.getSource() == cancelButton) {
                dispose();
                return;
            }
        }
        catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    private static final String[] strings;

    // Decodes the dialog's text strings.
    static {
        String[] decoded = new String[25];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int position = -1;
        outer:
        while (packedLength > 0) {
            int key = 100;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0: mask = 9; break;
                        case 1: mask = 27; break;
                        case 2: mask = 56; break;
                        case 3: mask = 23; break;
                        case 4: mask = 55; break;
                        case 5: mask = 22; break;
                        default: mask = 69; break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = text;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = packed.length();
                        chunkLength = '\u0010';
                        position = -1;
                        break;
                }
                key = 51;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
    }

}
