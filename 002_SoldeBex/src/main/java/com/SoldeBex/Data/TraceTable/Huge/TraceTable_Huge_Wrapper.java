/*
 * Wraps a TraceTable_Huge opened from a path and speeds up row selection with two single-column
 * indexers, one bound to the column named by stringTable[0] and one to stringTable[4]. The
 * constructor opens the table, then builds each indexer from scratch when it is not valid and the
 * table has its column. Selection methods collect matching row numbers into the shared rowIndices
 * buffer, and preparedCount marks how many entries are live. populateEnsemble hands that buffer to
 * the table, while setIntValueUsingPreparedIndices writes through it and so relies on an earlier
 * prepareIndexColumn call. A column without a valid indexer falls back to a full row scan or to
 * the table's own lookup.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper {

    /**
     * Wrapped table; every read, write and lookup goes through it, and it stays null if opening
     * fails in the constructor.
     */
    protected TraceTable_Huge table;
    
    protected TraceTable_Huge_SingleColumnIndexer shotIndexer;
    protected TraceTable_Huge_SingleColumnIndexer receiverIndexer;

    protected Column_Long rowIndices; // used by different types of indexers
    /**
     * Number of live entries at the front of rowIndices; entries past this count are left over
     * from earlier selections and are ignored by every reader here.
     */
    protected int preparedCount = 0;

    /**
     * Column names and a file suffix, filled once in the static block and read by index throughout
     * the class.
     */
    private static final String[] stringTable;

    static {
        // Every slot is pre-filled so that any slot the decoding does not reach still holds a
        // non-null string.
        String[] strings = new String[6];
        java.util.Arrays.fill(strings, "");
        int count = decodeStrings("", 6, 110, strings, 0);
        // The second call starts writing at the index the first call returned, so its strings
        // follow the first call's strings in the table.
        decodeStrings("", 10, 76, strings, count);
        stringTable = strings;
    }

    // Decodes length-prefixed, XOR-masked segments of data into out, starting at index count.
    private static int decodeStrings(String data, int firstLength, int key, String[] out, int count) {
        int length = data.length();
        // The first segment's length comes from the argument; each later length is read as the
        // char that directly follows the previous segment.
        int segmentLength = firstLength;
        // Starting at -1 lets the increment at the top of the loop land on 0 at first, and later
        // step past the length char into the next segment.
        int position = -1;
        while (length > 0) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask repeats every 7 characters within a segment and is combined with key by
                // XOR before being applied to each char.
                switch (i % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            out[count++] = new String(chars).intern();
            position += segmentLength;
            // Stops once no length char remains after the current segment, returning the next free
            // index in out.
            if (position >= length)
                return count;
            segmentLength = data.charAt(position);
        }
        return count;
    }

    public TraceTable_Huge_Wrapper(String path) {
        // Created before the try so the buffer exists even when opening the table throws.
        rowIndices = new Column_Long();
        
        // Any failure here is recorded in ExceptionMonitor and swallowed, so a failed open leaves
        // table or the indexers null for later calls.
        try {
            this.table = new TraceTable_Huge(path, stringTable[3]);            
            
            this.receiverIndexer = new TraceTable_Huge_SingleColumnIndexer(path, stringTable[4]);
            // An index is built only when the stored one is not valid and the column exists;
            // otherwise the loaded indexer is kept as is.
            if (!this.receiverIndexer.valid()) {
                try {
                    if (table.column_exists(stringTable[4]))
                        createIndex(this.receiverIndexer, stringTable[4]);
                } catch (final Exception ex) {
                    throw ex;
                }
            }
            
            this.shotIndexer = new TraceTable_Huge_SingleColumnIndexer(path, stringTable[0]);
            if (!this.shotIndexer.valid()) {
                try {
                    if (table.column_exists(stringTable[0]))
                        createIndex(this.shotIndexer, stringTable[0]);
                } catch (final Exception ex) {
                    throw ex;
                }
            }
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);             
        }
    }

    public TraceTable_Huge_SingleColumnIndexer shotIndexer() { return this.shotIndexer; }

    public TraceTable_Huge_SingleColumnIndexer receiverIndexer() { return this.receiverIndexer; }
    
    @Override
    public void recreateIndexers() {
        // Both rebuilds share one try, so if the shot index throws, the receiver index is not
        // rebuilt.
        try {
            this.createIndex(this.shotIndexer, stringTable[0]);
            this.createIndex(this.receiverIndexer, stringTable[4]);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);             
        }
    }

    @Override
    public void recreateReceiverIndex() {
        try {
            this.createIndex(this.receiverIndexer, stringTable[4]);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);             
        }
    }

    @Override
    public void exportColumn(final String columnName, final boolean isFloatingPoint) {
        try {
            // A missing column exits silently and creates no file.
            if (!table.column_exists(columnName))
                return;

            final int columnIndex = table.column_indexOfColumn(columnName);
            // Int and Short columns are read with getInt; every other type is read with getFloat.
            boolean integerColumn = false;
            {
                final DataType dt = table.column_type(columnIndex);
                if (dt == DataType.Int || dt == DataType.Short)
                    integerColumn = true;
            }

            // The output file is the table path, then the column name, then the suffix in
            // stringTable[5], written one value per row in row order.
            final String filePath = table.path() + "" + columnName + stringTable[5];
            final PrintWriter sw = new PrintWriter(new BufferedWriter(new FileWriter(filePath)));

            for (long r = 0; r < table.rowCount(); ++r) {
                if (integerColumn) {
                    sw.println(Integer.toString(table.getInt(r, columnIndex)));
                } else {
                    final float val = table.getFloat(r, columnIndex);

                    if (isFloatingPoint)
                        sw.println(Integer.toString(Math.round(val)));
                    else
                        sw.println(Float.toString(val));
                }
                // Progress is printed at rows 0, 100000, 200000 and so on.
                if (r % 100000 == 0)
                    System.out.println(" " + r);
            }
            sw.close();
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void populateEnsemble(final Ensemble ensemble, final String key_columnName, final int key_minValue, final int key_maxValue, final String index_columnName, final int index_minValue, final int index_maxValue) throws Exception {
        try {
            final long t = System.currentTimeMillis();
            // Selects by key and index ranges together inside the table; failures are recorded and
            // then rethrown to the caller.
            table.populateEnsemble(ensemble, key_columnName, key_minValue, key_maxValue, index_columnName, index_minValue, index_maxValue);
            final long t2 = System.currentTimeMillis();
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void prepareIndexColumn(String column_name, int minimum, int maximum) throws Exception {
        try {
            // Only the count is reset; rowIndices keeps stale entries past it, which later reads
            // skip.
            preparedCount = 0;

            if (column_name.equalsIgnoreCase(stringTable[0])
                && shotIndexer.valid()) {

                // Each get receives the running count and returns the new one, so rows for
                // successive values pile up in rowIndices in value order; if minimum exceeds
                // maximum nothing is collected.
                for (int i = minimum; i <= maximum; ++i)
                    preparedCount = shotIndexer.get(i, preparedCount, rowIndices);
            } else if (column_name.equalsIgnoreCase(stringTable[4])
                    && receiverIndexer.valid()) {

                for (int i = minimum; i <= maximum; ++i)
                    preparedCount = receiverIndexer.get(i, preparedCount, rowIndices);
            } else {
                final int columnIndex = table.column_indexOfColumn(column_name);

                // Full scan with inclusive bounds: with minimum 10, maximum 12 and row values 9,
                // 10, 12, 13, rows 1 and 2 are stored and preparedCount ends at 2.
                for (long row = 0; row < table.rowCount(); ++row) {
                    final int val = table.getInt(row, columnIndex);

                    if (val < minimum || val > maximum)
                        continue;

                    rowIndices.putLong(preparedCount, row);
                    ++preparedCount;
                }
            }
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;   
        }
    }

    @Override
    public void setIntValueUsingPreparedIndices(final String column_name, final int value) throws Exception {
        try {
            // A missing column returns without writing anything.
            if (!table.column_exists(column_name))
                return;

            final int columnIndex = table.column_indexOfColumn(column_name);

            // Writes value to each of the first preparedCount rows gathered by the last selection.
            for (int i = 0; i < preparedCount; ++i) {
                final long row = rowIndices.getLong(i);
                table.putInt(row, columnIndex, value);
            }
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void populateEnsemble(final Ensemble ensemble, final String column_name, final int minValue, final int maxValue) throws Exception {
        try {
            // Same indexed selection as prepareIndexColumn, then the buffer goes to the table;
            // this replaces any selection an earlier prepareIndexColumn left for
            // setIntValueUsingPreparedIndices.
            if (column_name.equalsIgnoreCase(stringTable[0]) && shotIndexer.valid()) {
                preparedCount = 0;
                for (int i = minValue; i <= maxValue; ++i)
                    preparedCount = shotIndexer.get(i, preparedCount, rowIndices);
                table.populateEnsemble(ensemble, rowIndices, preparedCount);
            } else if (column_name.equalsIgnoreCase(stringTable[4]) && receiverIndexer.valid()) {
                preparedCount = 0;
                for (int i = minValue; i <= maxValue; ++i)
                    preparedCount = receiverIndexer.get(i, preparedCount, rowIndices);
                table.populateEnsemble(ensemble, rowIndices, preparedCount);
            } else
                table.populateEnsemble(ensemble, column_name, minValue, maxValue);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void populateEnsemble(final Ensemble ensemble, final String column_name, final List<Integer> values) throws Exception {
        try {
            // Matches the column against stringTable[1] and stringTable[2]; values are looked up
            // in list order, and a repeated value adds its rows again.
            if (column_name.equalsIgnoreCase(stringTable[1]) && shotIndexer.valid()) {
                preparedCount = 0;
                for (final int i : values)
                    preparedCount = shotIndexer.get(i, preparedCount, rowIndices);
                table.populateEnsemble(ensemble, rowIndices, preparedCount);
            } else if (column_name.equalsIgnoreCase(stringTable[2]) && receiverIndexer.valid()) {
                preparedCount = 0;
                for (final int i : values)
                    preparedCount = receiverIndexer.get(i, preparedCount, rowIndices);
                table.populateEnsemble(ensemble, rowIndices, preparedCount);
            } else
                table.populateEnsemble(ensemble, column_name, values);
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * @param indexer
     * @param column_name
     * @throws Exception
     */
    public void createIndex(final TraceTable_Huge_SingleColumnIndexer indexer, final String column_name) throws Exception {
        try {
            // Cleared before the existence check, so a missing column leaves the indexer empty.
            indexer.clear();

            if (!table.column_exists(column_name))
                return;
            final long count = table.rowCount();
            // The first pass is sized with the row count and sees every value; the second pass
            // then receives each value with its row. For values 5, 3, 5 it gets 5, 3, 5, then
            // (5,0), (3,1), (5,2).
            indexer.prepare_FirstPass(count);

            final int columnIndex = table.column_indexOfColumn(column_name);

            for (long row = 0; row < count; ++row) {
                final int val = table.getInt(row, columnIndex);
                
                indexer.add_FirstPass(val);
            }
            indexer.prepare_SecondPass();

            for (long row = 0; row < count; ++row) {
                final int val = table.getInt(row, columnIndex);
                
                indexer.add_SecondPass(val, row);
            }
            // Called once both passes are done; failures are recorded and rethrown.
            indexer.finished_SecondPass();
        } catch (final Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;   
        }
    }

    @Override
    public String path() {
        return table.path();
    }

    @Override
    public ITraceTable traceTable() {
        // Returns the wrapped table, which is null if the constructor could not open it.
        return table;
    }
}
