/*
 * Builds table rows from the trace headers of an Ensemble and stamps an id and a parent value back
 * into every trace header. The constructor appends the parent and id columns to the table. Each
 * loadFromEnsemble call then adds header dictionary entries, appends a table column for each
 * matching dictionary entry, and walks the traces in order. rowIndexById, keyToIndex and nextIndex
 * persist across calls. An id already seen in an earlier call therefore gets no new row, and its
 * traces receive the parent stored in the first row written for it.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

// Copies one row per distinct header id of an Ensemble's traces into a
// table, and writes the id and the resulting parent value back into
// each trace header.
//
// In strict mode the id is read from a header entry the ensemble must
// already carry; otherwise ids are assigned from pairs of header values.

public class EnsembleRowLoader
{

    public Table_Abstract table;
    public int rowCount = 1000;
    public int parentColumn;
    public int idColumn;

    /**
     * Maps an id to the table row written for it. It is filled only when a new row is appended and
     * never cleared, so it spans every loadFromEnsemble call on this loader.
     */
    protected HashMap_Integers<Integer> rowIndexById = new HashMap_Integers<Integer>();
    protected HashKey_Integer hashKey = new HashKey_Integer(1);
    protected HashMap_Integer cache = new HashMap_Integer();
    protected boolean strictMode;
    /**
     * In non-strict mode this maps a pair of base header values to its assigned id. nextIndex,
     * starting at 1, is the next id handed out: the first new pair gets 1, the second gets 2, and
     * a repeated pair reuses its earlier id.
     */
    protected HashMap_Integers<Integer> keyToIndex = new HashMap_Integers<Integer>();
    protected int nextIndex = 1;
    /**
     * These are parallel arrays indexed by mapped column position, holding the source header
     * index, its data type and the matching table column. They start at 60 slots and are regrown
     * in loadFromEnsemble when the dictionary is larger.
     */
    protected int[] targetColumns = new int[60];
    protected int[] sourceIndexes = new int[60];
    protected DataType[] sourceTypes = new DataType[60];

    public boolean includeAll = false; // also process traces whose include flag is not 1

    /**
     * Names used as dictionary table and column names, filled once by the static block and
     * referenced by fixed index.
     */
    static private final String[] lookupNames;

    static
    {
        String[] names = new String[12];
        java.util.Arrays.fill(names, "");
        int count = 0;
        count = decodeBlock("", 3, 46, names, count);
        decodeBlock("", 5, 45, names, count);
        lookupNames = names;
    }

    // Each block holds length-prefixed chunks; every chunk is XOR-decoded with the key and a 7-step mask.
    private static int decodeBlock(String block, int firstLength, int key, String[] target, int count)
    {
        // Reads one chunk per pass. The first chunk has firstLength chars, and each later chunk's
        // length is the char code that follows the previous chunk; the increment at the loop top
        // skips over that length char. For example, with firstLength 3, chars 0 to 2 form chunk
        // one, char 3 holds the next length L, and chunk two is chars 4 to 3+L. The returned count
        // lets the next block keep filling target after it.
        int chunkLength = firstLength;
        int position = -1;
        while (block.length() > 0)
        {
            position++;
            char[] chars = block.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 117;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= block.length())
            {
                return count;
            }
            chunkLength = block.charAt(position);
        }
        return count;
    }

    /**
     * The parent and id columns are appended here, before any columns mapped by loadFromEnsemble.
     * A failure is passed to ExceptionMonitor instead of thrown, which leaves any unset column
     * index at 0.
     */
    public EnsembleRowLoader(Table_Abstract table, boolean strictMode)
    {
        try
        {
            this.strictMode = strictMode;
            this.table = table;
            parentColumn = this.table.column_append(lookupNames[4], DataType.Int);
            idColumn = table.column_append(lookupNames[9], DataType.Int);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void loadFromEnsemble(Ensemble source)
    {
        try
        {
            Column_Abstract header;
            int headerIdValue;
            int headerParentValue;
            int valueColumn;

            int columnCount = 0;

            EnsembleHeaderDictionary sourceDictionary = source.dictionary();

            int baseColumn0 = -9999;
            int baseColumn1 = -9999;

            // Strict mode returns without touching the table or headers if the required entry is
            // absent. Otherwise the two base column indexes are recorded, and their values form
            // the pair key.
            if (strictMode == true)
            {
                if ((sourceDictionary.containsEntry(lookupNames[0], lookupNames[9]) == false)) {
                    return; // the ensemble lacks the required entry
                }
            }
            else
            {
                baseColumn0 = sourceDictionary.getEntryIndex(lookupNames[9], lookupNames[2]);
                baseColumn1 = sourceDictionary.getEntryIndex(lookupNames[9], lookupNames[8]);
            }

            sourceDictionary.getEntryIndex(lookupNames[10], lookupNames[11]);
            sourceDictionary.getEntryIndex(lookupNames[7], lookupNames[5]);

            // The -9999 sentinel means there is no include column, so isIncluded stays 1 and every
            // trace counts as included.
            int includedColumn = -9999;
            if (source.dictionary().containsEntry(lookupNames[7], lookupNames[1]) == true)
            {
                includedColumn = source.dictionary().getEntryIndex(lookupNames[7], lookupNames[3]);
            }

            // These are header indexes used below to write the id and the two parent values into
            // each trace.
            int headerID = sourceDictionary.addEntry(lookupNames[9], lookupNames[9], DataType.Int);
            int headerParentID = sourceDictionary.addEntry(lookupNames[9], lookupNames[6], DataType.Int);
            int parentID = sourceDictionary.addEntry(lookupNames[7], lookupNames[4], DataType.Int);

            // grow the mapping arrays if needed
            if (targetColumns.length < sourceDictionary.size())
            {
                targetColumns = new int[sourceDictionary.size() + 10];
                sourceIndexes = new int[sourceDictionary.size() + 10];
                sourceTypes = new DataType[sourceDictionary.size() + 10];
            }

            // Each entry whose table name matches case-insensitively gets a new table column with
            // the same name and type.
            for (int n = 0; n < sourceDictionary.size(); n++)
            {
                EnsembleHeaderDictionary.Entry element = sourceDictionary.getEntry(n);
                if ((element.tableName.equalsIgnoreCase(lookupNames[9]) == true))
                {
                    sourceIndexes[columnCount] = element.index;
                    sourceTypes[columnCount] = element.dataType;
                    targetColumns[columnCount] = table.column_append(element.columnName, element.dataType);

                    columnCount++;
                }
            }

            for (int traceIndex = 0; traceIndex < source.traceCount(); traceIndex++)
            {
                header = source.trace(traceIndex).header();

                headerIdValue = -9999;
                if (strictMode == true)
                {
                    headerIdValue = header.getInt(headerID);
                }
                else
                {
                    // Pairs are assigned ids in the order they are first met. On a fresh loader,
                    // traces with base values (5,7), (5,8), (5,7) get ids 1, 2, 1.
                    int baseID0 = header.getInt(baseColumn0);
                    int baseID1 = header.getInt(baseColumn1);

                    if (keyToIndex.containsKey(baseID0, baseID1) == true)
                    {
                        headerIdValue = keyToIndex.get(baseID0, baseID1);
                    }
                    else
                    {
                        headerIdValue = nextIndex;
                        keyToIndex.put(new Integer(nextIndex), baseID0, baseID1);
                        nextIndex++;
                    }

                    header.putInt(headerID, headerIdValue);
                }

                int isIncluded = 1;
                if (includedColumn >= 0)
                {
                    isIncluded = header.getInt(includedColumn);
                }

                // Excluded traces keep -9999, and that is the parent written into their headers at
                // the end of the loop.
                headerParentValue = -9999;
                if ((includeAll == true) || (isIncluded == 1))
                {
                    // On the first trace with this id, the id becomes its own parent, a row is
                    // appended and every mapped header value is copied into it.
                    if (rowIndexById.containsKey(headerIdValue) == false)
                    {
                        headerParentValue = headerIdValue;
                        int targetRow = table.row_increment();

                        for (int mapIndex = 0; mapIndex < columnCount; mapIndex++)
                        {
                            // Int and Short values are copied through getInt and putInt; any other
                            // type is copied as a double.
                            if ((sourceTypes[mapIndex] == DataType.Int) || (sourceTypes[mapIndex] == DataType.Short))
                            {
                                valueColumn = header.getInt(sourceIndexes[mapIndex]);
                                table.putInt(targetRow, targetColumns[mapIndex], valueColumn);
                            }
                            else
                            {
                                double valueColumnDouble = header.getDouble(sourceIndexes[mapIndex]);
                                table.putDouble(targetRow, targetColumns[mapIndex], valueColumnDouble);
                            }
                        }

                        table.putInt(targetRow, parentColumn, headerParentValue);
                        table.putInt(targetRow, idColumn, headerIdValue);

                        // Recording the row lets later traces with the same id reuse it instead of
                        // appending.
                        rowIndexById.put(new Integer(targetRow), headerIdValue);
                        rowCount++;
                    }
                    else
                    {
                        // For a repeated id, the parent is read back from the stored row. Every
                        // trace sharing an id thus gets the parent of the first row written for
                        // it, even if that row came from an earlier call.
                        Integer targetRowValue = rowIndexById.get(headerIdValue);
                        int targetRow = targetRowValue.intValue();

                        headerParentValue = table.getInt(targetRow, parentColumn);

                        header.putInt(parentID, headerParentValue);
                    }
                }

                // Both parent entries are set for every trace, whether or not it was included.
                header.putInt(parentID, headerParentValue);
                header.putInt(headerParentID, headerParentValue);
            }
        }
        catch (Exception error)
        {
            // Rows and header values written before a failure stay in place; the error is reported
            // to ExceptionMonitor rather than thrown.
            ExceptionMonitor.add(error);
        }
    }
}
