/*
 * Keeps one column of int cells in a growable array, converts values of other types to and from
 * int on the way in and out, and can sort, shift out or deep-copy the cells. The array is the only
 * state that all methods share: every typed put and get goes through putInt or getInt, which call
 * resize first, so touching an index past the end grows the array and fills the new slots with the
 * missing-value marker -999999. save and read share one binary layout: a magic int, a version int,
 * the column name in UTF, the slot count, then four bytes per slot. Most failures are passed to
 * ExceptionMonitor and then rethrown, while remove, sort and putString only log them.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Int extends Column_Abstract implements Serializable
{
    /**
     * Starts at 100 slots. The constructors with a name allocate a fresh array, and read replaces
     * it with one of exactly the saved length.
     */
    protected int[] values = new int[100];
    /**
     * Five messages filled once by the static block. Exception messages and uniqueID index into it
     * by fixed position.
     */
    private static final String[] TEXTS;

    //Decodes the packed string table used by this class
    static
    {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u001a';
        int position = -1;
        // The loop runs only while the current packed source has characters. Each chunk's length
        // is read from the character just before it, and the first length comes from the starting
        // value of chunkLength.
        outer: while (packedLength > 0)
        {
            int seed = 38;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String text = new String(chars).intern();
                        // Mode -1 marks the first source. When it runs out, decoding moves to a
                        // second source with a new seed and mode 0. Mode 0 ends the whole loop
                        // once its source is used up.
                        switch (mode)
                        {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0014';
                                position = -1;
                                break;
                        }
                        seed = 124;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    char current = chars[index];
                    int key;
                    switch (index % 7)
                    {
                        case 0:
                            key = 2;
                            break;
                        case 1:
                            key = 57;
                            break;
                        case 2:
                            key = 83;
                            break;
                        case 3:
                            key = 73;
                            break;
                        case 4:
                            key = 15;
                            break;
                        case 5:
                            key = 89;
                            break;
                        default:
                            key = 115;
                            break;
                    }
                    // Each character is XORed with the seed combined with one of seven keys picked
                    // by its position modulo 7, so one chunk is decoded per pass.
                    chars[index] = (char) (current ^ (seed ^ key));
                    index++;
                }
            }
        }
        TEXTS = decoded;
    }
    
    /**
     * Leaves columnName at its inherited default and keeps the default 100-slot array, so read can
     * fill both later.
     */
    public Column_Int()
    {
    }
    
    @Override public String uniqueID()
    {
        return TEXTS[2];
    }
    
    /**
     * An empty name is rejected. A null name throws NullPointerException from length(). Both cases
     * are logged and rethrown.
     */
    public Column_Int(String colName) throws Exception
    {
        try 
        {
            if (colName.length() <1)
            {
                throw new Exception(TEXTS[4]);
            }
            
            this.columnName = colName;
            values = new int[100];
            clearModificationFlag();
        } 
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex); throw ex;
        }
    }
    
    public Column_Int(String colName, int size) throws Exception
    {
        try
        {
            if (colName.length() <1)
            {
                throw new Exception(TEXTS[0]); 
            }
            
            this.columnName = colName;
            // Adds 100 slots of headroom with a floor of 100: size 50 gives 150, size -200 gives
            // 100. If size+100 overflows to a negative number, 100 wins as well.
            int cap = Math.max(100, size+100);
            values = new int[cap];
            clearModificationFlag();
        } 
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex); throw ex;
        }
    }
    
    /**
     * Shifts every later cell one place left. The last slot keeps its old value, so it now appears
     * twice. A rowId at or past the length does nothing, and a negative rowId throws inside the
     * loop, which is only logged.
     */
    @Override public void remove(int rowId)
    {
        try
        {
            for(int i=rowId; i<values.length-1; i++)
            {
                values[i] = values[i+1];
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    //Bubble Sort
    @Override public void sort(int amount)
    {
        try
        {
            amount = Math.min(values.length, amount);
            boolean foundChange = true;
            
            while (foundChange)
            {
                foundChange = false;
                for(int i=0; i<amount-1; i++)
                {
                    int left = values[i];
                    int right = values[i+1];
                    if (left > right)
                    {
                        foundChange = true;
                        values[i] = right;
                        values[i+1] = left;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override public void save(RandomAccessFile randomAccessFile) throws Exception
    {
        try
        {
            // read compares this magic number and the version below before it trusts the rest of
            // the data.
            randomAccessFile.writeInt(92876464);

            randomAccessFile.writeInt(1000);
            randomAccessFile.writeUTF(columnName);

            // Writes the full capacity, not a row count, so unused slots and marker slots are
            // saved too.
            randomAccessFile.writeInt(values.length);

            //Write Array
            int size = values.length * (Integer.SIZE / Byte.SIZE);
            ByteBuffer dataByteBuffer = ByteBuffer_Shared.buffer(0, size);
            for(int i=0; i<values.length; i++)
            {
                dataByteBuffer.putInt(values[i]);
            }
            randomAccessFile.write(dataByteBuffer.array(), 0, size);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex); throw ex;
        }
    }
    
    @Override public void read(RandomAccessFile randomAccessFile) throws Exception
    {
        try
        {
            int magicNumber = randomAccessFile.readInt();
            if (magicNumber != 92876464)
            {
                throw new Exception(TEXTS[1]);
            }

            int fileFormatVersionNumber = randomAccessFile.readInt();
            if (fileFormatVersionNumber != 1000)
            {
                throw new Exception(TEXTS[3]);
            }
            
            String colNameString = randomAccessFile.readUTF();
            columnName = colNameString;

            int arraySize = randomAccessFile.readInt();
            // Rejects a negative or oversized count before allocating. The long cast keeps the
            // product exact: a count of 600,000,000 times 4 is 2.4e9, which would overflow an int.
            long remaining = randomAccessFile.length() - randomAccessFile.getFilePointer();
            if (arraySize < 0 || (long) arraySize * (Integer.SIZE / Byte.SIZE) > remaining)
            {
                throw new Exception("Invalid array size: " + arraySize);
            }
            // Capacity after reading equals the saved capacity, with no extra headroom.
            values = new int[arraySize];
            
            int size = arraySize * (Integer.SIZE / Byte.SIZE);
            ByteBuffer dataByteBuffer = ByteBuffer_Shared.buffer(0, size);
            randomAccessFile.read(dataByteBuffer.array(), 0, size);
            for(int i=0; i<values.length; i++)
            {
                values[i] = dataByteBuffer.getInt();
            }
            
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex); throw ex;
        }
    }
    
    @Override public Column_Abstract createExactCopy()
    {
        try
        {
            // The constructor gives the copy length+100 slots. The slots past the copied range
            // stay 0, not the marker.
            Column_Int c = new Column_Int(columnName, values.length);
            for(int i=0; i<values.length; i++)
            {
                c.putInt(i, values[i]);
            }
            // Each putInt above flagged its row as modified, so the flags are cleared and the copy
            // starts unmodified.
            c.clearModificationFlag();
            
            return c;
        } 
        catch (Exception ex)
        {
            // On failure the caller gets null instead of an exception.
            ExceptionMonitor.add(ex); return null;
        }
    }
    
    @Override public DataType type()
    {
        return DataType.Int;
    }

    /**
     * Grows only when index >= length, to index + length/2 slots: a length of 100 with index 100
     * gives 150, and index 300 gives 350. A negative index causes no growth, and the caller's
     * array access then throws.
     */
    protected void resize(int index) throws Exception
    {
        try
        {
            // Getters also call this, so reading past the end enlarges the array and returns the
            // marker.
            if (index >= values.length) 
            {
                //grow past the requested index and fill the new slots with the missing-value marker
                int newSize = index + (values.length / 2);
                int[] newArray = Arrays.copyOf(values, newSize);
                for(int i=values.length; i<newSize; i++)
                {
                    newArray[i] = -999999;
                }

                values = null;
                values = newArray;
            }
        } 
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex); throw ex;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------
    //---Override-Methods----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------
    @Override public void putBool(int index, boolean value) throws Exception 
    {
        try
        {
            // Stores true as 1 and false as 0.
            if (value)
            {
                putInt(index, 1);
            }
            else
            {
                putInt(index, 0);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e); throw e;
        }
    }
    @Override public boolean getBool(int index) throws Exception 
    {
        try
        {
            int v = getInt(index);
            // Only 0 reads as false. Any other value, including the marker -999999, reads as true.
            if (v == 0) {return false;}
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e); throw e;
        }
    }
    @Override public void putLong(int index, long value) throws Exception
    { 
        try
        {
            resize(index);
            // The cast keeps the low 32 bits: 4294967297L is stored as 1.
            values[index] = (int)value;
            setModified(index);
        } 
        catch (Exception ex)
        { 
            ExceptionMonitor.add(ex); throw ex; 
        }
    }
    @Override public long getLong(int index) throws Exception
    { 
        try
        {
            resize(index);
            return values[index];
        } 
        catch (Exception ex)
        { 
            ExceptionMonitor.add(ex); throw ex; 
        }
    }

    @Override public void putInt(int index, int value) throws Exception
    { 
        try
        {
            resize(index);
            values[index] = value;
            setModified(index);
        } 
        catch (Exception ex)
        { 
            ExceptionMonitor.add(ex); throw ex; 
        }
    }
    @Override public int getInt(int index) throws Exception
    { 
        try
        {
            resize(index);
            return values[index]; 
        } 
        catch (Exception ex)
        { 
            ExceptionMonitor.add(ex); throw ex; 
        }
    }

    @Override public void putFloat(int index, float value) throws Exception
    { 
        try
        {
            // Math.round on a float returns floor(x+0.5) as an int: 2.5f gives 3, and -2.5f gives
            // -2.
            putInt(index, Math.round(value));
        } 
        catch (Exception ex)
        { 
            ExceptionMonitor.add(ex); throw ex; 
        }
    }
    @Override public float getFloat(int index) throws Exception
    { 
        try
        {
            // Ints above 2^24 in size may not convert to float exactly.
            return (float)getInt(index);
        } 
        catch (Exception ex)
        { 
            ExceptionMonitor.add(ex); throw ex; 
        }
    }

    @Override public void putDouble(int index, double value) throws Exception
    { 
        try
        {
            // The value is narrowed to float before rounding, so precision beyond float is lost:
            // 16777217.0 becomes 16777216.
            putInt(index, Math.round((float) value));
        } 
        catch (Exception ex)
        { 
            ExceptionMonitor.add(ex); throw ex; 
        }
    }
    @Override public double getDouble(int index) throws Exception
    { 
        try
        {
            return (double)getInt(index);
        } 
        catch (Exception ex)
        { 
            ExceptionMonitor.add(ex); throw ex; 
        }
    }

    @Override public void putString(int index, String value) throws Exception
    { 
        try
        {
            try
            {
                // Any exception from cleaning or parsing the text, such as for "12a", stores the
                // marker -999999 instead.
                value = Tools_Strings.removeSpace(value);
                int intAsString = Integer.parseInt(value);
                putInt(index, intAsString);
            }
            catch (Exception ex)
            {
                putInt(index, -999999);
            }
        } 
        catch (Exception ex)
        { 
            // Errors from storing the value are only logged here and never rethrown.
            ExceptionMonitor.add(ex); 
        }
    }
    @Override public String getString(int index, int size) throws Exception
    { 
        // The size argument is ignored, so the result is the plain decimal text.
        return getString(index);
    }
    @Override public String getString(int index) throws Exception
    { 
        try
        {
            // A marker cell reads back as "-999999".
            return Integer.toString(getInt(index));
        } 
        catch (Exception ex)
        { 
            ExceptionMonitor.add(ex); throw ex; 
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    //----------CLASS LOGIC--------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------

    @Override public void putIntArray(int index, int[] value) {}
    /**
     * The int-array and float-array accessors store nothing, and their getters return null.
     */
    @Override public int[] getIntArray(int index) {return null;}

    @Override public void putFloatArray(int index, float[] value) {}
    @Override public float[] getFloatArray(int index) {return null;}

    /**
     * Always reports 0, whatever the column holds.
     */
    public int getArrayLength(){return 0;}
}
