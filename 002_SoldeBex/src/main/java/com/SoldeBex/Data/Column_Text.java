package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Column_Text extends Column_Abstract implements Serializable
{

    protected ArrayList<String> texts;

    private static final String[] messages;

    // decodes the message table
    static
    {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        outer:
        while (encodedLength > 0)
        {
            int key = 17;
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
                                chunkLength = '\u000e';
                                position = -1;
                                break;
                        }
                        key = 91;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 5;
                            break;
                        case 1:
                            mask = 6;
                            break;
                        case 2:
                            mask = 47;
                            break;
                        case 3:
                            mask = 81;
                            break;
                        case 4:
                            mask = 118;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 111;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
        messages = decoded;
    }


    public Column_Text()
    {
        texts = new ArrayList<>();
    }


    @Override
    public String uniqueID()
    {
        return messages[0];
    }


    public Column_Text(String ColumnName) throws Exception
    {
        texts = new ArrayList<>();
        try
        {
            if (ColumnName.length() < 1)
                throw new Exception(messages[2]);


            columnName = ColumnName;
            clearModificationFlag();

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    public Column_Text(String ColumnName, int BasicSize) throws Exception
    {
        super();
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        texts = new ArrayList<>();

        try
        {
            if (ColumnName.length() < 1)
                throw new Exception(messages[1]);


            columnName = ColumnName;

            for (int i = 0; i < BasicSize; i++)
            {
                texts.add("");
            }


            clearModificationFlag();

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public void remove(int Row)
    {
        try
        {
            texts.remove(Row);

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
        }

    }


    @Override
    public void sort(int longParam)
    {
        try
        {
            Collections.sort(texts);

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
        }

    }


    @Override
    public void save(RandomAccessFile file) throws Exception
    {
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        try
        {
            file.writeInt(92876464);
            file.writeInt(1000);
            file.writeUTF(columnName);
            file.writeInt(texts.size());

            for (int i = 0; i < texts.size(); i++)
            {
                file.writeUTF(texts.get(i));
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }


    @Override
    public void read(RandomAccessFile file) throws Exception
    {
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        try
        {
            texts.clear();

            int Ident = file.readInt();
            try
            {
                if (Ident != 92876464)
                    throw new Exception(messages[3]);


            }
            catch (Exception ex)
            {
                throw ex;
            }


            int Version = file.readInt();
            if (Version == 1000)
            {
                columnName = file.readUTF();

                int ValueCount = file.readInt();
                for (int i = 0; i < ValueCount; i++)
                {
                    texts.add(file.readUTF());
                }

            }
            else
                throw new Exception(messages[4]);


        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }


    @Override
    public Column_Abstract createExactCopy()
    {
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        try
        {
            Column_Text Res = new Column_Text(columnName, texts.size());

            for (int i = 0; i < texts.size(); i++)
            {
                Res.putString(i, texts.get(i));
            }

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
     * @return {@link DataType.Text} (string-fallback-value)
     */
    @Override
    public DataType type()
    {
        return DataType.Text;
    }


    /**
     * @return invalid with this column
     */
    public int getArrayLength()
    { //basic column cannot have arrays
        return 0;
    }


    protected void resize(int Count) throws Exception
    {
        java.lang.String[] tempvar = com.SoldeBex.Data.Table_Abstract.getStringTable();

        try
        {
            if (Count >= texts.size())
            {
                int NewSize = 5 + Count - texts.size();
                for (int i = 0; i < NewSize; i++)
                {
                    texts.add("");
                }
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
        try
        {
            putString(Row, Boolean.toString(Value));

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
            return Boolean.parseBoolean(getString(Row));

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
            putString(Row, Long.toString(Value));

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
            return Long.parseLong(getString(Row));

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
            putString(Row, Integer.toString(Value));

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
            return Integer.parseInt(getString(Row));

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
            putString(Row, Float.toString(Value));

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
            return Float.parseFloat(getString(Row));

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
            putString(Row, Double.toString(Value));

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
            return Double.parseDouble(getString(Row));
        }
        catch (Exception ex)
        {
            return -9999.0;
        }

    }


    @Override
    public void putString(int Row, String Value) throws Exception
    {
        try
        {
            resize(Row);
            texts.set(Row, Value);
            setModified(Row);

        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
            throw Ex;
        }

    }


    @Override
    public String getString(int Row) throws Exception
    {
        try
        {
            resize(Row);
            return texts.get(Row);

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
        return getString(Row);
    }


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
