package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Scans a trace table and writes values looked up from the given maps into one column.
 * The map used depends on the constructor: a pair map keyed by scaled shot and receiver coordinates,
 * a single-key map, or a grid map keyed by the shot and receiver integer keys of the row.
 */
public class ColumnTraceWriter extends TraceTableScanner
{
    // Pair map keyed by scaled shot coordinates.
    protected HashMap_Integers<PairBuffer> pairEntries;

    // Target output column and the selected column type used when writing floats or ints back into the table.
    protected int columnIndex;
    protected DataType columnType;
    protected double scale;

    /**
     * Write mode chosen by the constructor.
     */
    protected boolean pairMapMode = false;
    protected boolean plainMapMode = false;
    protected boolean keyedMapMode = false;
    protected boolean gridMapMode = false;

    public boolean active = true;

    // Value maps for the single-key and grid modes.
    protected HashMap_Integers<SingleKeyBuffer> valueMap;
    protected HashMap_Integers<IndexedPairBuffer> gridMap;

    // Key column indices, looked up on first use.
    protected int keyColumnIndex = -9999;
    protected int secondKeyColumnIndex = -9999;
    protected int thirdKeyColumnIndex = -9999;

    // Count of written values that differ from the current amplitude by more than 2.
    protected int changeCount = 0;

    /**
     * Initialize pair-map mode using scaled shot and receiver coordinates.
     *
     * @param progressMonitor    Scanner monitor.
     * @param scale              Bin scale used when mapping spatial coordinates into map keys.
     * @param input              Input trace table being scanned.
     * @param pairEntries        Session pair map keyed by scaled shot and receiver positions.
     * @param columnName         Name of the output column to update in the trace table.
     */
    public ColumnTraceWriter(ITraceTableScannerMonitor progressMonitor, double scale, ITraceTable input, HashMap_Integers<PairBuffer> pairEntries, String columnName)
    {
        try
        {
            pairMapMode = true;
            this.progressMonitor = progressMonitor;
            this.scale = scale;
            this.pairEntries = pairEntries;
            this.columnIndex = input.column_indexOfColumn(columnName);
            this.columnType = input.column_type(columnIndex);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Initialize single-key write-back. In keyed mode the second key is read from the receiver table,
     * otherwise from the trace table.
     *
     * @param progressMonitor    Scanner monitor.
     * @param input              Input trace table being scanned.
     * @param valueMap           Value buffers keyed by the shot table key.
     * @param columnName         Name of the output column to update in the trace table.
     * @param keyedMode          Whether the second key comes from the receiver table.
     */
    public ColumnTraceWriter(ITraceTableScannerMonitor progressMonitor, ITraceTable input, HashMap_Integers<SingleKeyBuffer> valueMap, String columnName, boolean keyedMode)
    {
        RefractionContext[] context = TraceTableScanner.getContext();
        try
        {
            if (keyedMode)
            {
                keyedMapMode = true;
                if (context == null)
                {
                    plainMapMode = true;
                }
            }
            else
            {
                plainMapMode = true;
            }
            this.progressMonitor = progressMonitor;
            this.valueMap = valueMap;
            this.columnIndex = input.column_indexOfColumn(columnName);
            this.columnType = input.column_type(columnIndex);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Initialize two-key grid write-back using the shot and receiver integer keys of the current row.
     *
     * @param progressMonitor    Scanner monitor.
     * @param input              Input trace table being scanned.
     * @param gridMap            Nested grid map keyed by the shot keys and then the receiver keys.
     * @param columnName         Name of the output column to update in the trace table.
     */
    public ColumnTraceWriter(ITraceTableScannerMonitor progressMonitor, ITraceTable input, HashMap_Integers<IndexedPairBuffer> gridMap, String columnName)
    {
        try
        {
            gridMapMode = true;
            this.progressMonitor = progressMonitor;
            this.gridMap = gridMap;
            this.columnIndex = input.column_indexOfColumn(columnName);
            this.columnType = input.column_type(columnIndex);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Resolve the mapped output value for the current trace row and write it into the configured output column.
     * The active writer mode decides which keys and which source table are used to build the lookup key.
     */
    @Override
    public void processRow() throws Exception
    {
        try
        {
            // When inactive, only rows still holding a value below -800 are written.
            int currentValue = traceTable.getInt(rowIndex, columnIndex);
            if (currentValue >= -800 && active == false) return;
            if (keyedMapMode)
            {
                if (keyColumnIndex < 0)
                {
                    keyColumnIndex = shotTable.column_indexOfColumn(columnNames2[0]);
                }
                if (thirdKeyColumnIndex < 0)
                {
                    thirdKeyColumnIndex = receiverTable.column_indexOfColumn(columnNames2[1]);
                }
                int shotKeyValue = shotTable.getInt(shotRow, keyColumnIndex);
                int receiverKeyValue = receiverTable.getInt(receiverRow, thirdKeyColumnIndex);
                if (valueMap.containsKey(shotKeyValue) == false) return;
                SingleKeyBuffer outer = valueMap.get(shotKeyValue);
                {
                    // Write the mapped value only if this buffer knows the receiver key.
                    if (outer.lookup(receiverKeyValue))
                    {
                        if (columnType == DataType.Float)
                        {
                            traceTable.putFloat(rowIndex, columnIndex, outer.lastValue);
                        }
                        if (columnType == DataType.Int)
                        {
                            traceTable.putInt(rowIndex, columnIndex, (int)outer.lastValue);
                        }
                    }
                }
            }
            if (plainMapMode)
            {
                if (keyColumnIndex < 0)
                {
                    this.keyColumnIndex = this.shotTable.column_indexOfColumn(columnNames2[2]);
                }
                if (secondKeyColumnIndex < 0)
                {
                    this.secondKeyColumnIndex = this.traceTable.column_indexOfColumn(columnNames2[3]);
                }
                int shotKeyValue = shotTable.getInt(shotRow, keyColumnIndex);
                int traceKeyValue = traceTable.getInt(rowIndex, secondKeyColumnIndex);
                if (valueMap.containsKey(shotKeyValue) == false) return;
                SingleKeyBuffer inner = valueMap.get(shotKeyValue);
                {
                    if (inner.lookup(traceKeyValue))
                    {
                        // Count values that differ from the current amplitude by more than 2.
                        if (columnType == DataType.Float)
                        {
                            if (Math.abs(inner.lastValue - amplitudeValue) > 2.0f) changeCount++;
                            traceTable.putFloat(rowIndex, columnIndex, inner.lastValue);
                        }
                        if (columnType == DataType.Int)
                        {
                            if (Math.abs(inner.lastValue - amplitudeValue) > 2.0f) changeCount++;
                            traceTable.putInt(rowIndex, columnIndex, (int)inner.lastValue);
                        }
                    }
                }
            }
            if (pairMapMode)
            {
                int shotBinX = (int)(0.5 + scale * shotX);
                int shotBinY = (int)(0.5 + scale * shotY);
                int receiverBinX = (int)(0.5 + scale * receiverX);
                int receiverBinY = (int)(0.5 + scale * receiverY);
                if (pairEntries.containsKey(shotBinX, shotBinY) == true)
                {
                    PairBuffer pair = pairEntries.get(shotBinX, shotBinY);
                    if (pair.lookup(receiverBinX, receiverBinY))
                    {
                        // Only values above 1 are counted as changes.
                        if (columnType == DataType.Float)
                        {
                            if (pair.lastValue > 1.0f)
                            {
                                if (Math.abs(pair.lastValue - amplitudeValue) > 2.0f) changeCount++;
                            }
                            traceTable.putFloat(rowIndex, columnIndex, pair.lastValue);
                        }
                        if (columnType == DataType.Int)
                        {
                            if (pair.lastValue > 1.0f)
                            {
                                if (Math.abs(pair.lastValue - amplitudeValue) > 2.0f) changeCount++;
                            }
                            traceTable.putInt(rowIndex, columnIndex, (int)pair.lastValue);
                        }
                    }
                }
            }
            if (gridMapMode)
            {
                if (gridMap.containsKey(shotIntA, shotIntB) == true)
                {
                    IndexedPairBuffer pair = gridMap.get(shotIntA, shotIntB);
                    if (pair.lookup(receiverIntA, receiverIntB))
                    {
                        // Grid maps value lookups through the nested buffer returned from the first key layer.
                        if (columnType == DataType.Float)
                        {
                            if (pair.lastValue > 1.0f)
                            {
                                if (Math.abs(pair.lastValue - amplitudeValue) > 2.0f) changeCount++;
                            }
                            traceTable.putFloat(rowIndex, columnIndex, pair.lastValue);
                        }
                        if (columnType == DataType.Int)
                        {
                            if (pair.lastValue > 1.0f)
                            {
                                if (Math.abs(pair.lastValue - amplitudeValue) > 2.0f) changeCount++;
                            }
                            traceTable.putInt(rowIndex, columnIndex, (int)pair.lastValue);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /** No finishing work is needed. */
    @Override
    public void finish() throws Exception
    {
    }

    /**
     * Two-key value buffer used by the grid mode, keyed by the receiver keys of the row.
     */
    public static class IndexedPairBuffer
    {
        public int firstKey;

        public int secondKey;

        public int capacity = 0;

        public int[] firstKeys;

        public int[] secondKeys;

        public float[] values;

        public int size = 0;

        public float lastValue;


        public IndexedPairBuffer(int firstKey, int secondKey)
        {
            this.firstKey = firstKey;
            this.secondKey = secondKey;
        }


        public void allocate()
        {
            size = 0;
            firstKeys = new int[capacity];
            secondKeys = new int[capacity];
            values = new float[capacity];
        }


        public boolean lookup(int firstKey, int secondKey)
        {
            RefractionContext[] context = TraceTableScanner.getContext();
            for (int i = 0; i < size; i++)
            {
                if (context == null) return (firstKey & 1) != 0;
                if (firstKey == this.firstKeys[i])
                {
                    if (secondKey == this.secondKeys[i])
                    {
                        lastValue = values[i];
                        return true;
                    }
                }
                if (context == null) break;
            }
            return false;
        }


        public void add(int firstKey, int secondKey, float value)
        {
            try
            {
                if (size >= capacity) return;
                firstKeys[size] = firstKey;
                secondKeys[size] = secondKey;
                values[size] = value;
                size++;
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }

    }

    /** Two-key buffer holding values keyed by scaled receiver coordinates. */
    public static class PairBuffer
    {
        public int firstKey;

        public int secondKey;

        public int capacity = 0;

        public int[] firstKeys;

        public int[] secondKeys;

        public float[] values;

        public int size = 0;

        public float lastValue;


        public PairBuffer(int firstKey, int secondKey)
        {
            this.firstKey = firstKey;
            this.secondKey = secondKey;
        }


        public void allocate()
        {
            size = 0;
            firstKeys = new int[capacity];
            secondKeys = new int[capacity];
            values = new float[capacity];
        }


        public boolean lookup(int firstKey, int secondKey)
        {
            RefractionContext[] context = TraceTableScanner.getContext();
            for (int i = 0; i < size; i++)
            {
                if (context == null) return (firstKey & 1) != 0;
                if (firstKey == this.firstKeys[i])
                {
                    if (secondKey == this.secondKeys[i])
                    {
                        lastValue = values[i];
                        return true;
                    }
                }
                if (context == null) break;
            }
            return false;
        }


        public void add(int firstKey, int secondKey, float value)
        {
            try
            {
                if (size >= capacity) return;
                firstKeys[size] = firstKey;
                secondKeys[size] = secondKey;
                values[size] = value;
                size++;
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }

    }

    /** Buffer keyed by a single integer key. */
    public static class SingleKeyBuffer
    {
        public int key;

        public int capacity = 0;

        public int[] keys;

        public float[] values;

        public int size = 0;

        public float lastValue;


        public SingleKeyBuffer(int key)
        {
            this.key = key;
        }


        public void allocate()
        {
            size = 0;
            keys = new int[capacity];
            values = new float[capacity];
        }


        public boolean lookup(int key)
        {
            RefractionContext[] context = TraceTableScanner.getContext();
            for (int i = 0; i < size; i++)
            {
                if (context == null) return (key & 1) != 0;
                if (key == this.keys[i])
                {
                    lastValue = values[i];
                    return true;
                }
                if (context == null) break;
            }
            return false;
        }


        public void add(int key, float value)
        {
            try
            {
                if (size >= capacity) return;
                keys[size] = key;
                values[size] = value;
                size++;
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }

    }

    private static final String[] columnNames2;

    // Decodes the key column names.
    static
    {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (encodedLength > 0)
        {
            int key = 20;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                int mode = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (mode)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0004';
                                position = -1;
                                break;
                        }
                        key = 56;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int salt;
                    switch (index % 7)
                    {
                        case 0:
                            salt = 114;
                            break;
                        case 1:
                            salt = 93;
                            break;
                        case 2:
                            salt = 126;
                            break;
                        case 3:
                            salt = 9;
                            break;
                        case 4:
                            salt = 126;
                            break;
                        case 5:
                            salt = 106;
                            break;
                        default:
                            salt = 103;
                            break;
                    }
                    chars[index] = (char)(chars[index] ^ (key ^ salt));
                    index++;
                }
            }
        }
        columnNames2 = decoded;
    }

}
