/*
 * Groups recorded values into named columns. Each column keeps a list of entries that hold a
 * value, an index and a stamp. addConflict finds or creates the column by name and then adds the
 * value only if no existing entry in that column is within 0.5 of it. The returned flag tells the
 * caller whether the entry was new.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class TableParserConflict {

    public static class ConflictEntry {

        public double value = 0;
        public int index = 0;
        public long stamp = 0;
    }

    public static class ConflictColumn {

        public ConflictColumn() {
            entries = new ArrayList<ConflictEntry>();
        }

        public String name;
        public double tolerance;
        public ArrayList<ConflictEntry> entries;
    }

    public ArrayList<ConflictColumn> columns = new ArrayList<ConflictColumn>();
    public int id;
    public int startRow;
    public int endRow;
    public int maxValue;
    public int columnCount;
    public int entryCount;
    public int flagCount;
    public int entryTotal;

    public TableParserConflict() {
    }

    /**
     * Names are matched without regard to case. tolerance is stored only when the column is
     * created; a later call with a different tolerance returns the existing column unchanged. A
     * failure is logged and returns null.
     */
    public ConflictColumn getConflictColumn(String name, double tolerance) {
        try {
            for (ConflictColumn col : columns) {
                if (name.equalsIgnoreCase(col.name)) {
                    return col;
                }
            }
            ConflictColumn result = new ConflictColumn();
            result.name = name;
            result.tolerance = tolerance;
            columns.add(result);
            return result;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Returns true only when an entry was added. A near-duplicate value or any failure gives
     * false.
     */
    public boolean addConflict(String colName, double tolerance, double value, int index, long stamp) {
        try {
            ConflictColumn col = getConflictColumn(colName, tolerance);
            for (ConflictEntry entry : col.entries) {
                double delta = Math.abs(value - entry.value);
                // The fixed 0.5 is used rather than the column's tolerance. For example, with an
                // entry 10.0, the value 10.4 is rejected, while 10.5 gives a delta of exactly 0.5
                // and is added.
                if (delta < 0.5) {
                    return false;
                }
            }
            ConflictEntry result = new ConflictEntry();
            result.value = value;
            result.index = index;
            result.stamp = stamp;
            col.entries.add(result);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
}
