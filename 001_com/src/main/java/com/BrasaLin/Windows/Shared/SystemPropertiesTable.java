/*
 * Shows the JVM system properties as a sorted two-column key/value table, built the same way as
 * the environment table. While copying the values, the model picks out two properties whose keys
 * match entries 1 and 2 of columnNames, ignoring case. If the first of these values is longer than
 * five characters, it is split on the second, and the pieces are printed to standard output under
 * a heading. The outer constructor sizes the columns after it installs the model.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public class SystemPropertiesTable extends ScrollableTable {
    protected class SystemPropertiesTableModel extends AbstractTableModel {
        protected ArrayList<String> keys = new ArrayList<String>();
        protected ArrayList<String> values = new ArrayList<String>();

        public SystemPropertiesTableModel() {
            super();
            int[] widthTester = getColumnWidths();

            try {
                Properties properties = System.getProperties();
                Iterator<Object> iterator = properties.keySet().iterator();

                // Each key is stored as its toString form; as in the environment table, only the
                // first key is gathered if the shared widths array is null.
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    keys.add(object.toString());
                    if (widthTester == null) {
                        break;
                    }
                }

                Collections.sort(keys);
                // Both start empty, so if neither key is present, pathName stays at length 0 and
                // nothing is split or printed.
                String seperator = "";
                String pathName = "";

                for (String key : keys) {
                    String value = properties.getProperty(key);
                    // One value is added per sorted key, in order, so values stays index-aligned
                    // with keys.
                    values.add(value);

                    try {
                        // A later match replaces an earlier one, so if two keys differ only in
                        // case, the one that sorts last wins.
                        if (key.equalsIgnoreCase(columnNames[2]) == true) {
                            seperator = value;
                        }

                        if (key.equalsIgnoreCase(columnNames[1]) == true) {
                            pathName = value;
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    if (widthTester == null) {
                        break;
                    }
                    if (widthTester != null) {
                        continue;
                    }
                    break;
                }

                try {
                    // Values of five characters or fewer are skipped; for example, a six-character
                    // value is split and a four-character one is not.
                    if (pathName.length() > 5) {
                        ArrayList<String> paths = Tools_Strings.tokenizer(pathName, seperator, false);
                        // Entry 3 of columnNames serves as the heading line printed above the
                        // list.
                        System.out.println(columnNames[3]);

                        for (String path : paths) {
                            System.out.println(path);
                            if (widthTester == null) {
                                break;
                            }
                            if (widthTester != null) {
                                continue;
                            }
                            break;
                        }

                        // A line with a single space ends the printed list.
                        System.out.println(" ");
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        @Override
        public int getRowCount() {
            return keys.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int row, int column) {
            try {
                // Rows outside the list give an empty string, and any column past 1 gives a single
                // space.
                if (row < 0 || row >= keys.size()) {
                    return "";
                }

                if (column == 0) {
                    return keys.get(row);
                } else if (column == 1) {
                    return values.get(row);
                } else {
                    return " ";
                }
            } catch (Exception error) {
                ExceptionMonitor.add(error);

                return " ";
            }
        }

        @Override
        public String getColumnName(int column)
        {
            try
            {
                // Headings use entries 0 and 5, and any other column uses entry 4; entries 1 to 3
                // are used only in the constructor.
                if (column == 0)
                {
                    return columnNames[0];
                }
                else if (column == 1)
                {
                    return columnNames[5];
                }
            }
            catch (Exception error)
            {
                ExceptionMonitor.add(error);
            }

            return columnNames[4];
        }

        // Also holds the property keys looked up and the heading printed in the constructor.
        private static final String[] columnNames = new String[] {"".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern()};
    }

    public SystemPropertiesTable()
    {
        try
        {
            table.setModel(new SystemPropertiesTableModel());
            // These calls come after setModel, because until then the table has no columns and
            // setColumnWidth would ignore them.
            setColumnWidth(0, 400);
            setColumnWidth(1, 800);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
}
