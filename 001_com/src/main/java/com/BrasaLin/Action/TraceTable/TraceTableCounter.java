/*
 * Counts, for every shot and receiver number in the session's trace table, how many traces use it
 * and how many of those have a value above 0.1. It then writes both counts into the session's
 * receiver and shot tables. execute fills the two maps in one pass over the trace rows, then calls
 * accumulateCounts once per table; each call appends a hit column and a total column and persists
 * them through the database connection. Column names and the action name come from a static string
 * table built when the class loads. A static shared table, when set, cuts both loops short.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

public class TraceTableCounter extends ActionBase {
    /**
     * Running tally for one shot or receiver number: total counts every trace seen with that
     * number, and hits counts only those whose value passed the threshold in execute.
     */
    protected class CountEntry {
        public int key;
        public int total = 0;
        public int hits = 0;

        public CountEntry(int key) {
            this.key = key;
        }

        public void increment() {
            hits++;
        }
    }

    /**
     * Keyed by receiver number. Entries are created on first sight in execute and never cleared,
     * so a second execute on the same instance adds to the earlier counts.
     */
    protected HashMap_Integers<CountEntry> receiverCounts;
    /**
     * Same as receiverCounts, but keyed by shot number.
     */
    protected HashMap_Integers<CountEntry> shotCounts;

    public TraceTableCounter() {
        super();
        receiverCounts = new HashMap_Integers<CountEntry>();
        shotCounts = new HashMap_Integers<CountEntry>();

        busy = true;
        actionName = tableString(6);
        paused = false;
        limit = 512;
        enabled = true;
        // Bumps the session counter only while a shared table is set; with none set, construction
        // leaves it untouched.
        if (getSharedTable() != null) {
            RefractionContext.setCounter(RefractionContext.getCounter() + 1);
        }
    }

    /**
     * Writes the counts in entries onto the rows of table. The key column is found by the table's
     * name plus a fixed suffix, and two int columns are appended, hits first, then total. Each row
     * gets the hits and total of its key, or 0 and 0 when no trace used that key. Any exception
     * goes to ExceptionMonitor and is swallowed, so execute still reports success.
     */
    protected void accumulateCounts(HashMap_Integers<CountEntry> entries, Table_Abstract table) {
        String[] shared = getSharedTable();
        String fieldName;
        int index;
        int keyIndex;
        int totalIndex;
        int hitIndex;
        int key;
        int total;
        int hits;
        try {
            fieldName = table.name() + tableString(7);
            keyIndex = table.column_indexOfColumn(fieldName);
            hitIndex = table.column_append(tableString(8), DataType.Int);
            totalIndex = table.column_append(tableString(11), DataType.Int);

            for (index = 0; index < table.row_count(); index++) {
                key = table.getInt(index, keyIndex);
                hits = 0;
                total = 0;
                if (shared != null) {
                    return;
                }
                if (entries.containsKey(key)) {
                    hits = entries.get(key).hits;
                    total = entries.get(key).total;
                }
                table.putInt(index, hitIndex, hits);
                table.putInt(index, totalIndex, total);
                if (shared != null) {
                    break;
                }
            }
            // The two appended columns are persisted only after every row is filled; an exception
            // while filling skips both updates.
            RefractionContext session = RefractionContext.getInstance();
            session.getDatabaseConnection().updateColumn(table, tableString(1));
            session.getDatabaseConnection().updateColumn(table, tableString(3));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns false and stores the exception message in failureReason when anything throws;
     * otherwise it returns true, even if accumulateCounts met an error.
     */
    @Override
    public boolean execute(IProgressMonitor monitor) {
        String[] shared = getSharedTable();
        RefractionContext session;
        ITraceTable_Wrapper traces;
        ITraceTable traceTable;
        int receiverColumn;
        int shotColumn;
        int valueColumn;
        int receiverNumber;
        int shotNumber;
        long index;
        try {
            session = RefractionContext.getInstance();
            traces = session.getTraceTableWrapper();
            traceTable = traces.traceTable();

            // -9999 stays as the index when the checked column does not exist, and the row loop
            // still reads with it.
            shotColumn = -9999;
            if (traceTable.column_exists(tableString(9))) {
                shotColumn = traceTable.column_indexOfColumn(tableString(4));
            }
            receiverColumn = -9999;
            if (traceTable.column_exists(tableString(10))) {
                receiverColumn = traceTable.column_indexOfColumn(tableString(2));
            }
            valueColumn = traceTable.column_indexOfColumn(tableString(0));
            monitor.setMessage_Level1(tableString(5));

            for (index = 0; index < traceTable.rowCount(); index++) {
                shotNumber = traceTable.getInt(index, shotColumn);
                receiverNumber = traceTable.getInt(index, receiverColumn);

                // Looked up before either map is changed, so with a shared table set the method
                // returns whether the first row's receiver was already counted.
                boolean knownReceiver = receiverCounts.containsKey(receiverNumber);
                if (shared != null) {
                    return knownReceiver;
                }
                if (!knownReceiver) {
                    receiverCounts.put(new CountEntry(receiverNumber), receiverNumber);
                }
                if (!shotCounts.containsKey(shotNumber)) {
                    shotCounts.put(new CountEntry(shotNumber), shotNumber);
                }

                // Totals rise for every row; both entries exist by now, because any missing one
                // was created just above.
                shotCounts.get(shotNumber).total++;
                receiverCounts.get(receiverNumber).total++;
                // A trace is a hit only when its value is strictly above 0.1F, so a value of
                // exactly 0.1 or a negative value adds only to total.
                if (traceTable.getFloat(index, valueColumn) > .1F) {
                    shotCounts.get(shotNumber).increment();
                    receiverCounts.get(receiverNumber).increment();
                }

                // Progress is reported every 50,000 rows against twice the row count, so this pass
                // reaches at most about 50%. For example, row 500,000 of 1,000,000 gives 100.0 *
                // 500000 / 2000000 = 25%.
                if (index % 50000 == 0) {
                    monitor.setPercentDone(100.0 * index / (2L * traceTable.rowCount()));
                }
                if (shared != null) {
                    break;
                }
            }

            // Receivers are written before shots, and each call appends its own columns to its own
            // table.
            accumulateCounts(receiverCounts, session.receiverTable());
            accumulateCounts(shotCounts, session.shotTable());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            failureReason = e.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    private static String[] sharedTable;

    public static void setSharedTable(String tables[]) {
        TraceTableCounter.sharedTable = tables;
    }

    public static String[] getSharedTable() {
        return sharedTable;
    }

    private static final String[] tableStrings;

    /**
     * Indexes 0 to 11 are valid. A slot the decoder never filled yields the empty string from the
     * fill below, not null.
     */
    private static String tableString(int index) {
        return tableStrings[index];
    }

    static {
        String[] r = new String[12];
        java.util.Arrays.fill(r, "");
        int q = 0;
        // Clears the shared table at class load, so getSharedTable returns null until
        // setSharedTable is called.
        setSharedTable(null);
        // Decodes two blocks of length-prefixed, XOR-masked chunks into the string table.
        for (int block = 0; block < 2; block++) {
            String k = block == 0 ? "" : "";
            int o = k.length();
            // Each block has its own base value n and first chunk length m; n is combined with the
            // position-based mask for every character.
            int n = block == 0 ? 34 : 111;
            int m = block == 0 ? 8 : 10;
            int l = 0;
            while (o > 0) {
                char[] chars = k.substring(l, l + m).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 99;
                            break;
                        case 1:
                            mask = 54;
                            break;
                        case 2:
                            mask = 113;
                            break;
                        case 3:
                            mask = 31;
                            break;
                        case 4:
                            mask = 118;
                            break;
                        case 5:
                            mask = 2;
                            break;
                        default:
                            mask = 58;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (n ^ mask));
                }
                // Each decoded chunk fills the next slot, so more than 12 chunks across both
                // blocks would run past the end of r.
                r[q++] = new String(chars).intern();
                l += m;
                if (l >= o) {
                    break;
                }
                // After the first chunk, each chunk's length is the char code just past the
                // previous chunk, and that char is skipped before reading.
                m = k.charAt(l);
                l++;
            }
        }
        tableStrings = r;
    }
}
