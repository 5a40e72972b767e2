/*
 * Stores one column of long values in a growable array and converts bool, int, float, double and
 * string values to and from long. Each typed put passes through putLong, and each typed get except
 * getString(Row, Col) passes through getLong. Both call resize first, so touching a row past the
 * current end grows the array instead of failing on the index. save writes an identifier, a
 * version, the name, the count and then the raw longs, and read expects exactly that layout.
 * Errors are reported to ExceptionMonitor; most methods rethrow them, while remove, sort and
 * putString only log them, and createExactCopy returns null.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * holds a single column of long values
 */
public class Column_Long extends Column_Abstract implements Serializable
{

    /**
     * The array length is the capacity, not a row count. Slots that were never written hold 0 from
     * allocation, or -999999 when resize added them.
     */
    protected long[] values;

    /**
     * Holds the exception and identifier texts used by the constructors, read and uniqueID,
     * indexed 0 to 4, and is filled once by the static block below.
     */
    private static final String[] messages;

    // decodes the message table
    static
    {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001a';
        int position = -1;
        outer:
        while (encodedLength > 0)
        {
            int key = 32;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String text = new String(chars).intern();
                        switch (currentPass)
                        {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0014';
                                position = -1;
                                break;
                        }
                        key = 125;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 18;
                            break;
                        case 1:
                            mask = 27;
                            break;
                        case 2:
                            mask = 120;
                            break;
                        case 3:
                            mask = 90;
                            break;
                        case 4:
                            mask = 78;
                            break;
                        case 5:
                            mask = 51;
                            break;
                        default:
                            mask = 71;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
        messages = decoded;
    }


    /**
     * Allocates 100 slots but sets no column name and does not clear the modification flag, unlike
     * the named constructors.
     */
    public Column_Long()
    {
        values = new long[100];
    }


    @Override
    public String uniqueID()
    {
        // Returns the last entry of the message table as this column kind's identifier.
        return messages[4];
    }


    /**
     * creates a long-column without any values (except
     * default empty values)
     *
     * @param ColumnName name of this column
     * throws Exceptions
     */
    public Column_Long(String ColumnName) throws Exception
    {
        try
        {
            // A null name fails here with a NullPointerException, which is logged and rethrown
            // like the empty-name exception.
            if (ColumnName.length() < 1)
                throw new Exception(messages[0]);


            columnName = ColumnName;
            values = new long[100];

            clearModificationFlag();

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    /**
     * creates a long-column with room for at least
     * the given number of values
     *
     * @param ColumnName name of this column
     * @param BasicSize initial size of list-data-structure
     *                  for this column;
     * throws Exceptions
     */
    public Column_Long(String ColumnName, int BasicSize) throws Exception
    {
        try
        {
            if (ColumnName.length() < 1)
                throw new Exception(messages[1]);


            columnName = ColumnName;
            // Always reserves 100 slots beyond the requested size: 50 gives 150 and -300 gives
            // 100. If BasicSize + 100 overflows to a negative number, the result is also 100.
            int BlockSize = Math.max(100, BasicSize + 100);
            values = new long[BlockSize];

            clearModificationFlag();

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    /**
     * removes a value from this column
     * useful for erasing rows
     *
     * @param RowIndex index of value to remove
     */
    @Override
    public void remove(int RowIndex)
    {
        String[] tempvar = Table_Abstract.getStringTable();

        try
        {

            // Shifts every later value one slot left over the whole array, not just the used rows.
            // The last slot keeps its old value, so it appears twice and the length is unchanged.
            // A negative RowIndex throws on the first access, and that is only logged.
            for (int i = RowIndex; i < values.length - 1; i++)
            {
                values[i] = values[i + 1];
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }


    }


    /**
     * sorts the leading values of this column ascending.
     *
     * @param longParam number of leading values to sort
     */
    @Override
    public void sort(int longParam)
    {
        String[] tempvar = Table_Abstract.getStringTable();

        try
        {
            // Clamps the count to the capacity. A count of 0 or 1 leaves the loop below with no
            // comparisons, so nothing moves.
            longParam = Math.min(values.length, longParam);

            boolean Going = true;
            // Bubble sort: passes repeat until one pass makes no swap. For example, [3,1,2]
            // becomes [1,3,2] and then [1,2,3], and a third pass confirms the order. Only
            // positions below longParam are touched.
            while (Going)
            {
                Going = false;
                for (int i = 0; i < longParam - 1; i++)
                {
                    int comp = Long.compare(values[i], values[i + 1]);
                    if (comp > 0)
                    {
                        Going = true;
                        long tmp = values[i];
                        values[i] = values[i + 1];
                        values[i + 1] = tmp;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }


    }


    /**
     * saves this column to a file
     *
     * @param file
     * throws Exception
     */
    @Override
    public void save(RandomAccessFile file) throws Exception
    {
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        try
        {
            // The identifier and version written here are the exact values read checks before
            // accepting the data.
            file.writeInt(92876464);
            file.writeInt(1000);
            file.writeUTF(columnName);
            file.writeInt(values.length);

            // The whole capacity is stored, including unused slots, so 100 slots always take 800
            // bytes after the header.
            int ByteCount = Long.BYTES * values.length;

            ByteBuffer Buffer = com.SoldeBex.Data.ByteBuffer_Shared.buffer(0, ByteCount);

            for (int i = 0; i < values.length; i++)
            {
                Buffer.putLong(values[i]);
            }

            // Writes the buffer's backing array directly, from index 0 up to ByteCount bytes.
            file.write(Buffer.array(), 0, ByteCount);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }


    /**
     * reads this column from a file
     *
     * @param file
     * throws Exception
     */
    @Override
    public void read(RandomAccessFile file) throws Exception
    {
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        try
        {
            int Ident = file.readInt();
            try
            {
                // A wrong identifier is rejected before the version is read, so a stream that is
                // not positioned at a column header fails early.
                if (Ident != 92876464)
                    throw new Exception(messages[2]);


                int Version = file.readInt();
                if (Version == 1000)
                {
                    columnName = file.readUTF();

                    int ValueCount = file.readInt();
                    // Replaces the array with one sized exactly to the stored count, with no spare
                    // slots. The next write past the end goes through resize.
                    values = new long[ValueCount];

                    int ByteCount = Long.BYTES * ValueCount;
                    ByteBuffer Buffer = com.SoldeBex.Data.ByteBuffer_Shared.buffer(0, ByteCount);

                    int StartPos = 0;
                    // Reads all value bytes into the shared buffer's array in one call; the loop
                    // below then decodes them with getLong.
                    file.read(Buffer.array(), StartPos, ByteCount);

                    for (int i = 0; i < values.length; i++)
                    {
                        values[i] = Buffer.getLong();
                    }

                }
                else
                    throw new Exception(messages[3]);

            }
            catch (Exception ex)
            {
                // Rethrows unchanged, so the outer handler logs each failure once.
                throw ex;
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }


    /**
     * creates a copy of this column
     *
     * @return the copy, or null on failure
     */
    @Override
    public Column_Abstract createExactCopy()
    {
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        try
        {
            // The copy gets values.length + 100 slots. Its extra slots hold 0, not the -999999
            // marker.
            Column_Long Res = new Column_Long(columnName, values.length);

            for (int i = 0; i < values.length; i++)
            {
                Res.putLong(i, values[i]);
            }

            // The putLong calls above mark rows as modified, so the flag is cleared after copying
            // to leave the copy unmodified.
            Res.clearModificationFlag();
            return Res;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }


    }


    /**
     * @return {@link DataType.Long} (long-value)
     */
    @Override
    public DataType type()
    {
        return DataType.Long;
    }


    /**
     * @return invalid with this column
     */
    public int getArrayLength()
    { //basic column cannot have arrays
        return 0;
    }


    /**
     * Grows only when Count is not a valid index. The new length is Count plus half the old
     * length: with 100 slots, Count 100 gives 150 slots, and slots 100 to 149 get -999999.
     * Existing values keep their positions.
     */
    protected void resize(int Count) throws Exception
    { //grows the value array when Count is out of range
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        try
        {
            if (Count >= values.length)
            {
                int NewBlockSize = values.length / 2;

                long[] Replace = Arrays.copyOf(values, Count + NewBlockSize);

                for (int i = values.length; i < Count + NewBlockSize; i++)
                {
                    Replace[i] = -999999; //new slots get the empty marker
                }


                values = null;
                values = Replace;
            }
        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public void putBool(int Row, boolean Value) throws Exception
    {
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        try
        {
            try
            {
                // Stores true as 1 and false as 0. getBool treats any nonzero value as true.
                if (Value)
                    putLong(Row, 1);
                else
                    putLong(Row, 0);
            }
            catch (Exception ex)
            {
                throw ex;
            }

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public boolean getBool(int Row) throws Exception
    {
        try
        {
            try
            {
                return (getLong(Row) != 0);
            }
            catch (Exception ex)
            {
                throw ex;
            }

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public void putLong(int Row, long Value) throws Exception
    {
        try
        {
            // resize runs before the store, so a write at or past the current capacity grows the
            // array first.
            resize(Row);
            values[Row] = Value;

            setModified(Row);

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public long getLong(int Row) throws Exception
    {
        try
        {
            // Reads also call resize, so reading a row past the end grows the array and returns
            // -999999 for that new slot.
            resize(Row);
            return values[Row];

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public void putInt(int Row, int Value) throws Exception
    {
        try
        {
            putLong(Row, Value);

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public int getInt(int Row) throws Exception
    {
        try
        {
            // The narrowing cast keeps only the low 32 bits: 4294967297 becomes 1.
            return (int) getLong(Row);

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public void putFloat(int Row, float Value) throws Exception
    {
        try
        {
            // Math.round(float) returns an int and rounds halves upward, so 2.5f gives 3 and -2.5f
            // gives -2. Values outside the int range clamp to the int limits before being stored
            // as long.
            putLong(Row, Math.round(Value));

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public float getFloat(int Row) throws Exception
    {
        try
        {
            // Widening to float can lose precision for large values; above 2^24, consecutive longs
            // may map to the same float.
            return getLong(Row); //automatic upscale

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public void putDouble(int Row, double Value) throws Exception
    {
        try
        {
            // Math.round(double) returns a long, so the full long range is kept. Halves round
            // upward, so 2.5 gives 3.
            putLong(Row, Math.round(Value));

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public double getDouble(int Row) throws Exception
    {
        try
        {
            return getLong(Row); //automatic upscale

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public void putString(int Row, String Value) throws Exception
    {
        try
        {
            try
            {
                // Spaces are removed by Tools_Strings.removeSpace before parsing.
                Value = Tools_Strings.removeSpace(Value);

                long Parsed = Long.parseLong(Value);
                putLong(Row, Parsed);

            }
            catch (Exception ex)
            {
                // Any parse failure stores -999999, the same marker resize uses for new slots, so
                // a bad string cannot be told apart from an unwritten row.
                putInt(Row, -999999);
            }

        }
        catch (Exception Ex)
        {
            // Failures are logged but not rethrown, so callers of putString never see an exception
            // from it.
            ExceptionMonitor.add(Ex);
        }

    }


    @Override
    public String getString(int Row) throws Exception
    {
        try
        {
            return Long.toString(getLong(Row));

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public String getString(int Row, int Col) throws Exception
    { //as this is a single column, forward to getString
        // The column index is ignored, so every Col returns the same text for the row.
        return getString(Row);
    }


    /**
     * Array values are not supported: the array puts ignore their input and the array gets return
     * null.
     */
    @Override
    public void putIntArray(int Row, int[] Values)
    {
    }


    @Override
    public int[] getIntArray(int Row)
    {
        return null;
    }


    @Override
    public void putFloatArray(int Row, float[] Value)
    {
    }


    @Override
    public float[] getFloatArray(int Row)
    {
        return null;
    }


    private static Exception passThrough(Exception ex)
    {
        return ex;
    }
};
