/*
 * Builds a tabbed editor for three lookup tables kept by a GeometryIndex, plus validation,
 * geometry-editor and list panels that share the same GeometryIndex. Each of the three editor tabs
 * pairs an AsciiEditor, loaded from the path stored under its key, with a PageTab whose run button
 * and status label sit over a table of parsed rows. loadRows turns an editor's lines into a fresh
 * Table_Memory and stores it in settings.tables under the tab's key. The constructor calls it for
 * all three tabs through refreshAll, and a press of a tab's run button calls it for that tab
 * alone. Edits in an editor's header field are written back to settings through
 * handleGenericObjectListener, so the header text and the stored value stay in step.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiEditor;
import com.BrasaLin.Windows.ASCII.AsciiLoader;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

public class GeometryTabbedPane extends JTabbedPane implements ActionListener, GenericObjectListener.Listener
{
    /**
     * Shared with the validation, editor and list panels, and receives the tables that loadRows
     * builds, so every tab works on one set of data.
     */
    protected GeometryIndex settings;

    protected AsciiEditor pagesEditor;
    protected AsciiEditor namesEditor;
    protected AsciiEditor valuesEditor;

    protected PageTab pagesTab;
    protected PageTab namesTab;
    protected PageTab valuesTab;

    protected ValidationPanel summaryTab;
    protected GeometryEditorWidget detailTab;
    protected SegyGeometryPanel listTab;

    /**
     * Per-tab state read and written by loadRows: key selects the slot in settings.tables, filter
     * is the prefix a line needs to become a row, and table is the parsed result shown in
     * tableHolder.
     */
    protected class PageTab
    {
        /**
         * Decoded once per class load, so all three run buttons share one label.
         */
        private static final String buttonLabel = decodeButtonLabel("");

        public boolean dirty = false;
        public String filter = "";
        public String key = "";
        public ScrollableTable tableHolder = new ScrollableTable();
        public JButton runButton = new JButton(buttonLabel);
        public JLabel statusLabel = new JLabel("",JLabel.CENTER);
        public Table_Abstract table = new Table_Memory();

        protected PageTab()
        {
        }
    }

    private static final String[] labels;

    // The labels are stored as length-prefixed, XOR-masked segments in two packed strings.
    static
    {
        // Filling every slot first keeps each label non-null even when fewer segments are unpacked
        // than the array holds.
        String[] decoded = new String[11];
        java.util.Arrays.fill(decoded, "");
        // The first call returns the next free index, so the second call appends its segments
        // after those of the first rather than overwriting them.
        int count = unpack("", ')', 28, decoded, 0);
        unpack("", '\u001c', 35, decoded, count);
        labels = decoded;
    }

    public GeometryTabbedPane(String root)
    {
        super();

        try
        {
            // Everything below depends on settings; an exception anywhere is reported to
            // ExceptionMonitor, and the tabs after the failing step are then never added.
            settings = new GeometryIndex(root);

            pagesEditor = new AsciiEditor(false, true, settings.loadTable(GeometryIndex.lookupNameA));
            namesEditor = new AsciiEditor(false, true, settings.loadTable(GeometryIndex.lookupNameB));
            valuesEditor = new AsciiEditor(false, true, settings.loadTable(GeometryIndex.lookupNameC));

            pagesTab = new PageTab();
            namesTab = new PageTab();
            valuesTab = new PageTab();

            // buildTab must run before refreshAll, because it sets each tab's key and filter and
            // loads the editor contents that loadRows parses.
            JComponent component = buildTab(pagesEditor, pagesTab, "",GeometryIndex.lookupNameA);
            addTab(labels[1],component);

            component = buildTab(namesEditor, namesTab, "",GeometryIndex.lookupNameB);
            addTab(labels[8],component);

            component = buildTab(valuesEditor, valuesTab, "",GeometryIndex.lookupNameC);
            addTab(labels[7],component);

            summaryTab = new ValidationPanel(settings);
            addTab(labels[5],summaryTab);
            
            detailTab = new GeometryEditorWidget(settings);
            addTab(labels[3],detailTab);

            listTab = new SegyGeometryPanel(settings);
            addTab(labels[2],listTab);
            
            refreshAll();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reports each outcome only through the tab's status label: red for the four failure cases (no
     * lines, no loader rows, prepareTable failing, no rows left after filtering) and blue with the
     * row count on success.
     */
    protected void loadRows(ArrayList<String> lines, AsciiLoader loader, PageTab tab)
    {
        try
        {
            // Clearing the visible model first keeps rows from an earlier run off the screen when
            // a later check returns early.
            tab.tableHolder.getTable().setModel(new DefaultTableModel());
            tab.table = new Table_Memory();
            // The new table is registered before any check, so on failure the key maps to an empty
            // table and never to the previous result.
            settings.tables.put(tab.key, tab.table);

            if (lines.size() < 1)
            {
                tab.statusLabel.setText(labels[6]);
                tab.statusLabel.setForeground(Color.red);
                return;
            }

            if (loader.getRowCount() < 1)
            {
                tab.statusLabel.setText(labels[0]);
                tab.statusLabel.setForeground(Color.red);
                return;
            }

            Table_Abstract target = tab.table;
            boolean success = loader.prepareTable(target);

            if (success == false)
            {
                tab.statusLabel.setText(labels[9]);
                tab.statusLabel.setForeground(Color.red);
                return;
            }

            for (int i = 0; i < lines.size(); i++)
            {
                String line = lines.get(i);

                // Only lines beginning with the tab's filter prefix are appended; the others are
                // skipped silently and so are not counted.
                boolean include = line.startsWith(tab.filter);

                if (include)
                {
                    loader.appendRow(target, line, 0);
                }
            }

            long count = target.row_count();
            if (count < 1)
            {
                target = null;

                tab.statusLabel.setText(labels[4]);
                tab.statusLabel.setForeground(Color.red);
                return;
            }

            // The row count is read again for the label after all appends, so it reflects only the
            // lines that passed the filter.
            tab.statusLabel.setText(labels[10] + target.row_count());
            tab.statusLabel.setForeground(Color.blue);
            // The adapter wraps the same table that is stored in settings.tables, so the grid and
            // the shared GeometryIndex show one object.
            tab.tableHolder.getTable().setModel(new TableModelAdapter(tab.table));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshAll()
    {
        try
        {
            // The three tabs are reloaded one after another; a failure inside loadRows is caught
            // there and does not stop the later tabs.
            loadRows(namesEditor.getNavigator().getLines(), namesEditor.getTableModel(), namesTab);
            loadRows(valuesEditor.getNavigator().getLines(), valuesEditor.getTableModel(), valuesTab);
            loadRows(pagesEditor.getNavigator().getLines(), pagesEditor.getTableModel(), pagesTab);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Matching is by object identity against each tab's own button; events from any other
            // source do nothing.
            if (e.getSource() == namesTab.runButton)
            {
                loadRows(namesEditor.getNavigator().getLines(), namesEditor.getTableModel(), namesTab);
                return;
            }

            if (e.getSource() == valuesTab.runButton)
            {
                loadRows(valuesEditor.getNavigator().getLines(), valuesEditor.getTableModel(), valuesTab);
                return;
            }

            if (e.getSource() == pagesTab.runButton)
            {
                loadRows(pagesEditor.getNavigator().getLines(), pagesEditor.getTableModel(), pagesTab);
                return;
            }
        }
        catch (Exception er)
        {
            ExceptionMonitor.add(er);
        }
    }

    protected JComponent buildTab(AsciiEditor editor, PageTab tab, String filter, String key)
    {
        try
        {
            // Registers this pane on both the editor's table model and its header field; only
            // header field events are acted on in handleGenericObjectListener.
            editor.getTableModel().getListener().addListener(this);
            editor.getHeaderField().getListeners().addListener(this);

            JSplitPane upperPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // The file path comes from the key's alternate value and the header text from its main
            // value, the same value that handleGenericObjectListener later overwrites.
            editor.setPathAndLoad(settings.getAltValue(key));
            editor.setHeaderText(settings.getValue(key));
            
            // Only the header field stays editable, so a change made here can reach settings only
            // through the header listener.
            editor.setEditingEnabled(false);
            editor.getHeaderField().enableEditing();
            
            upperPane.setLeftComponent(editor.getTableWidget());
            upperPane.setRightComponent(editor.getMainWidget());

            tab.filter = filter;
            tab.key = key;

            LinearLayoutWidget vpane = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget hpane = vpane.createHorizontal(0, null, 0);
            hpane.addComponent(tab.runButton, 0);
            hpane.addComponent(tab.statusLabel, 10);
            // All three run buttons share this one listener, and actionPerformed tells them apart
            // by source.
            tab.runButton.addActionListener(this);

            vpane.addComponent(tab.tableHolder, 10);

            JSplitPane mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            mainPane.setTopComponent(upperPane);
            mainPane.setBottomComponent(vpane);

            return mainPane;
        }
        catch (Exception er)
        {
            ExceptionMonitor.add(er);
        }
        // Reached only after an exception, so the caller then passes null to addTab.
        return null;
    }

    /**
     * Copies the changed header text into settings under the key of the editor whose header field
     * raised the event; any source other than the three header fields is ignored.
     */
    public void handleGenericObjectListener(Object source, Object info)
    {
        try
        {
            if (source == pagesEditor.getHeaderField())
            {
                settings.setValue(GeometryIndex.lookupNameA, pagesEditor.getHeaderText());
                return;
            }

            if (source == namesEditor.getHeaderField())
            {
                settings.setValue(GeometryIndex.lookupNameB, namesEditor.getHeaderText());
                return;
            }

            if (source == valuesEditor.getHeaderField())
            {
                settings.setValue(GeometryIndex.lookupNameC, valuesEditor.getHeaderText());
                return;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Walks the packed string as a run of segments: the first length comes from firstLength, and
     * after each segment the next char's numeric value gives the following segment's length. Each
     * segment is decoded with key into target, and the return value is the index after the last
     * slot written.
     */
    private static int unpack(String packed, char firstLength, int key, String[] target, int count)
    {
        int length = firstLength;
        int pos = 0;

        while (packed.length() > 0)
        {
            target[count++] = decode(packed.substring(pos, pos + length), key);
            pos += length;

            // Stops once the position reaches the end, so a trailing segment needs no length char
            // after it.
            if (pos >= packed.length())
            {
                return count;
            }

            length = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    /**
     * XORs each char with key combined with one of seven constants, picked by the char's position
     * modulo 7; position 8 gives 8 % 7 = 1 and so uses key ^ 71. The result is interned so that
     * equal labels share one instance.
     */
    private static String decode(String x, int key)
    {
        StringBuilder v = new StringBuilder();

        for(int i=0; i<x.length(); i++)
        {
            int n = i%7;
            char c = x.charAt(i);

            switch(n)
            {
                case 0:
                {
                    c = (char)(c ^ (key ^ 46));
                    break;
                }
                case 1:
                {
                    c = (char)(c ^ (key ^ 71));
                    break;
                }
                case 2:
                {
                    c = (char)(c ^ (key ^ 89));
                    break;
                }
                case 3:
                {
                    c = (char)(c ^ (key ^ 126));
                    break;
                }
                case 4:
                {
                    c = (char)(c ^ (key ^ 82));
                    break;
                }
                case 5:
                {
                    c = (char)(c ^ (key ^ 29));
                    break;
                }
                default:
                {
                    c = (char)(c ^ (key ^ 38));
                    break;
                }
            }

            v.append(c);
        }

        return v.toString().intern();
    }

    /**
     * Works like decode, but the key 120 is fixed in place of a parameter.
     */
    private static String decodeButtonLabel(String x)
    {
        StringBuilder v = new StringBuilder();

        for(int i=0; i<x.length(); i++)
        {
            int n = i%7;
            char c = x.charAt(i);

            switch(n)
            {
                case 0:
                {
                    c = (char)(c ^ (120 ^ 17));
                    break;
                }
                case 1:
                {
                    c = (char)(c ^ (120 ^ 118));
                    break;
                }
                case 2:
                {
                    c = (char)(c ^ (120 ^ 105));
                    break;
                }
                case 3:
                {
                    c = (char)(c ^ (120 ^ 105));
                    break;
                }
                case 4:
                {
                    c = (char)(c ^ (120 ^ 36));
                    break;
                }
                case 5:
                {
                    c = (char)(c ^ (120 ^ 38));
                    break;
                }
                default:
                {
                    c = (char)(c ^ (120 ^ 121));
                    break;
                }
            }

            v.append(c);
        }

        return v.toString().intern();
    }
}
