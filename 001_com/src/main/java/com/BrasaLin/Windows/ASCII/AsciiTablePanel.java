/*
 * Builds a horizontal split panel that shows an ASCII text source on the left. On the right are
 * two tabs: the source editor, and a page that turns the source's lines into an in-memory table
 * and writes that table to the application database. Each layout index has its own settings file.
 * setWindowLayout reads it to restore the file name and start row, and saveSettings rewrites it
 * whenever the source panel notifies this panel. loadTable fills a Table_Memory through the source
 * panel's table model, and addColumn then names that table, appends an integer column, creates and
 * fills the database table, and reloads.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.ApplicationFrames.WindowLayoutable;
import com.BrasaLin.Windows.Shared.ControlBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class AsciiTablePanel extends JSplitPane implements WindowLayoutable, GenericObjectListener.Listener,
        ActionListener, ApplicationTab {

    /**
     * Holds the UI texts and settings keys, filled once by the static initializer and read by
     * fixed index throughout the class.
     */
    private static final String[] strings;
    // decodes the string table: segments are XORed with a key and a 7-step mask
    static {
        // Every slot starts non-null, so later lookups by index never return null.
        final String[] eStrings = new String[25];
        java.util.Arrays.fill(eStrings, "");
        int iEStrings = 0;

        String encodedStrings = "";
        int strLength = encodedStrings.length();
        int segmentLength = 20;
        // Starts at -1 because substring pre-increments it: the first segment is read from index
        // 0, and each later segment starts one past the length character that precedes it.
        int iEncodedStrings = -1;
        int encodedKey = 8;
        boolean lastPart = false;
        while (strLength > 0) {
            final String stringSegment = encodedStrings.substring(++iEncodedStrings, iEncodedStrings + segmentLength);
            final char[] characters = stringSegment.toCharArray();
            for (int i = 0; i < characters.length; i++) {
                final char c = characters[i];
                int maskKey = 0;
                // The mask cycles with period 7 over the positions inside each segment, for
                // example position 8 gives 8 % 7 = 1 and so mask 103.
                switch (i % 7) {
                case 0:
                    maskKey = 66;
                    break;
                case 1:
                    maskKey = 103;
                    break;
                case 2:
                    maskKey = 102;
                    break;
                case 3:
                    maskKey = 111;
                    break;
                case 4:
                    maskKey = 88;
                    break;
                case 5:
                    maskKey = 78;
                    break;
                default:
                    maskKey = 70;
                    break;
                }
                // Each char is XORed with key ^ mask; with the first block's key 8 at position 0
                // the combined value is 8 ^ 66 = 74.
                characters[i] = (char) (c ^ (encodedKey ^ maskKey));
            }
            // Interning makes equal decoded strings share one instance.
            final String s = new String(characters).intern();

            eStrings[iEStrings++] = s;
            iEncodedStrings += segmentLength;
            // While characters remain, the char right after a segment gives the next segment's
            // length as its numeric code. For example, a first segment of 20 leaves the index at
            // 20, so charAt(20) is read as the length and the next segment starts at 21.
            if (iEncodedStrings < strLength) {
                segmentLength = encodedStrings.charAt(iEncodedStrings);
                continue;
            }
            // Ends after the second block; after the first block, the loop switches to the second.
            if (lastPart) {
                break;
            }

            // second block of encoded strings
            encodedStrings = "";
            // The second block restarts the index and uses its own first-segment length of 28 and
            // key 21, and lastPart makes its end terminate the loop.
            strLength = encodedStrings.length();
            segmentLength = 28;
            iEncodedStrings = -1;
            encodedKey = 21;
            lastPart = true;
        }
        strings = eStrings;
    }

    @Override
    public String getDisplayName() {
        return strings[18];
    }

    @Override
    public String getDescription2() {
        return strings[16];
    }

    @Override
    public String getTooltip() {
        return strings[17];
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    /**
     * Supplies the lines, the file name and the start row, and its widgets fill both sides of the
     * split.
     */
    protected AsciiEditor sourcePanel;
    protected JTabbedPane tabs = new JTabbedPane();
    /**
     * Non-null only after loadTable succeeds; addColumn treats null as nothing loaded.
     */
    protected Table_Abstract table = null;
    protected JTable dataTable = new JTable();
    protected JButton loadButton;
    protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
    protected JButton addColumnButton;
    protected JTextField columnNameField = new JTextField(strings[8]);

    protected ParameterTree settings = new ParameterTree();
    protected String settingsPath;

    protected ControlBinder sharedHelper = new ControlBinder();
    /**
     * Layout index, starting at 1, set by setWindowLayout and used to build the settings file
     * path.
     */
    protected int currentIndex = 1;
    protected boolean dirty = false;
    protected double tolerance = 0.001;

    /**
     * sourcePanel must exist before either side is built, because both sides take its widgets. A
     * failure is reported to ExceptionMonitor and leaves the panel partly built.
     */
    public AsciiTablePanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            sourcePanel = new AsciiEditor(true, true, null);
            sourcePanel.getListener().addListener(this);

            setLeftComponent(this.createLeftComponent());
            setRightComponent(createRightComponent());

            // Applied after both sides are added, so the font change reaches all of their
            // components.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            sourcePanel.getListener().addListener(this);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public int getWindowLayout() {
        return currentIndex;
    }

    @Override
    public void setWindowLayout(final int index) {
        currentIndex = index;
        try {
            final RefractionContext context = RefractionContext.getInstance();
            // The path is the settings folder, a fixed prefix, the index and a fixed suffix, so
            // index 2 gives folder + prefix + "2" + suffix.
            settingsPath = context.getSettingsFolder() + "" + strings[1] + Integer.toString(currentIndex) + strings[21];
            settings.read(settingsPath);

            // Missing keys fall back to an empty file name and start row 1.
            final String fileName = settings.string_get(strings[13], "");
            sourcePanel.setHeaderText(fileName);
            sourcePanel.getNavigator().loadFile(fileName);
            final int startRow = settings.int_get(strings[9], 1);
            sourcePanel.setSizeValue(startRow);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns null if the source panel throws, leaving that side of the split empty.
     */
    protected JComponent createLeftComponent() {
        try {
            return sourcePanel.getTableWidget();
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected JComponent createRightComponent() {
        try {
            tabs.addTab(strings[7], sourcePanel.getMainWidget());
            tabs.addTab(strings[19], createTablePane());
            return tabs;
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * The top row holds the load button and status, the middle holds the grid, and the bottom row
     * holds the add-column button and name field. clearTable runs last because it disables
     * addColumnButton, which must already exist.
     */
    protected JComponent createTablePane() {
        try {
            final LinearLayoutWidget thisFrame = LinearLayoutWidget.vert(3, null);
            LinearLayoutWidget frame = thisFrame.createHorizontal(3, null, 0);
            loadButton = frame.createButton(strings[11], this, 0);
            frame.addComponent(statusLabel, 10);
            thisFrame.addComponent(new JScrollPane(dataTable), 10);
            dataTable.setGridColor(Color.LIGHT_GRAY);
            dataTable.setShowGrid(true);
            frame = thisFrame.createHorizontal(3, null, 0);
            addColumnButton = frame.createButton(strings[20], this, 0);
            frame.addComponent(new JLabel(strings[3]), 0);
            frame.addComponent(columnNameField, 1);
            frame.addStretch(8);

            clearTable();
            return thisFrame;
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected void loadTable() {
        try {
            // Clearing first means every early return leaves table null and the add-column button
            // disabled.
            clearTable();
            if (sourcePanel.getNavigator().getLines().size() < 1) {
                statusLabel.setText(strings[2]);
                statusLabel.setForeground(Color.red);
                return;
            }
            final ArrayList<String> cols = sourcePanel.getNavigator().getLines();
            if (sourcePanel.getNavigator().getLines().size() < 1) {
                statusLabel.setText(strings[5]);
                statusLabel.setForeground(Color.red);
                return;
            }

            table = new Table_Memory();
            // The source panel's table model defines the columns, and on false the half-built
            // table is dropped.
            if (!sourcePanel.getTableModel().prepareTable(table)) {
                table = null;
                statusLabel.setText(strings[23]);
                statusLabel.setForeground(Color.red);
                return;
            }

            // The start row is 1-based, so start row 3 begins at list index 2, and values of 0 or
            // below clamp to index 0. Empty lines are skipped, so the row count can be smaller
            // than the number of lines read.
            for (int i = Math.max(sourcePanel.getSizeValue() - 1, 0); i < cols.size(); i++) {
                final String colName = cols.get(i);
                if (!colName.isEmpty()) {
                    sourcePanel.getTableModel().appendRow(table, colName, -999999);
                }
            }

            // A table with no rows is treated as a failure, just like a failed prepare.
            if (table.row_count() < 1) {
                table = null;
                statusLabel.setText(strings[10]);
                statusLabel.setForeground(Color.red);
                return;
            }

            // On success the status shows fixed text, the row count and more fixed text in blue,
            // and only then is adding a column allowed.
            statusLabel.setText(strings[12] + table.row_count() + strings[14]);
            statusLabel.setForeground(Color.blue);
            dataTable.setModel(new TableModelAdapter(table));
            addColumnButton.setEnabled(true);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void addColumn() {
        try {
            // Without a loaded table, this only resets the page.
            if (table == null) {
                clearTable();
                return;
            }

            // The name is stripped of spaces and special characters and written back so the user
            // sees the value that will be used. It must keep at least 2 characters.
            String name = columnNameField.getText();
            name = Tools_Strings.removeSpace(name);
            name = Tools_Strings.removeCrap(name);
            name = Tools_Strings.removeMostSpecialChars(name);
            columnNameField.setText(name);

            if (name.length() < 2) {
                JOptionPane.showMessageDialog(null, strings[24], strings[15], JOptionPane.ERROR_MESSAGE);
                return;
            }

            final DatabaseConnection connection = RefractionContext.getInstance().getDatabase();
            // Refuses any name the connection already reports.
            if (connection.containsName(name)) {
                JOptionPane.showMessageDialog(null, strings[6], strings[0], JOptionPane.ERROR_MESSAGE);
                return;
            }

            table.setName(name);
            // The appended integer column is named after the table plus a fixed suffix and
            // numbered from 1000, so three rows get 1000, 1001 and 1002.
            final String indexName = name + strings[22];
            final int index = table.column_append(indexName, DataType.Int);
            for (int i = 0; i < table.row_count(); i++) {
                table.putInt(i, index, i + 1000);
            }

            // The table is created first and then filled starting at row 0, after which loadTable
            // rebuilds a new table from the source lines.
            connection.createTable(table);
            connection.insertRows(table, 0);

            this.loadTable();
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Resets the status, grid, table and add-column button together, so the page never shows a
     * grid without a matching table.
     */
    protected void clearTable() {
        try {
            statusLabel.setText(" ");
            dataTable.setModel(new DefaultTableModel());
            table = null;
            addColumnButton.setEnabled(false);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Reloads and refreshes the navigator from the header's file name, and an empty name does
     * nothing.
     */
    protected void addEntry() {
        try {
            final String fileName = sourcePanel.getHeaderText();
            if (fileName.isEmpty()) {
                return;
            }
            sourcePanel.getNavigator().loadFile(fileName);
            sourcePanel.getNavigator().refresh();
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        try {
            if (event.getSource() == addColumnButton) {
                addColumn();
                return;
            }
            if (event.getSource() == loadButton) {
                this.loadTable();
                return;
            }
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void onChanged(final AsciiViewPanel sender, final int sheet, final int row) {
    }

    /**
     * Stores the header text under a key and writes the file to settingsPath, which is only set
     * once setWindowLayout has run.
     */
    protected void saveSettings() {
        try {
            settings.string_put(strings[4], sourcePanel.getHeaderText());
            settings.save(settingsPath);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(final Object sender, final Object args) {
        try {
            if (sender == sourcePanel) {
                this.saveSettings();
            }
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
