/*
 * Holds one record of a sort index file and reads or writes it with RandomAccessFile. A record is
 * a signature int and a version int, then firstIndex, lastIndex, traceCount and stride as ints and
 * dataOffset as a long: 32 bytes in the big-endian order RandomAccessFile uses. The file has no
 * field names, so write and the reading constructor must keep the same field order. SortIndexFile
 * reads the records back to back with the reading constructor.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;

/**
 * One entry of a sort index file: a pair of key indices, the number of traces
 * and the position of its first trace.
 * 
 * Each index file contains entries in the order written by write().
 */ 
public class SortEntry
{
    /**
     * Fixed marker written before each record and compared on read; it is an instance field, but
     * both constructors set the same value.
     */
    protected int signature;
    
    /**
     * SortIndexFile uses stride as the number of the entry's first trace and as the int offset
     * into its sort-value file.
     */
    public int firstIndex, lastIndex, traceCount, stride; 
    public long dataOffset;
    
    public SortEntry(int first, int last)
    {
        signature = 54564565;
        traceCount = 0;
        // traceCount starts at 0, and stride and dataOffset start at -9999, until the caller
        // assigns them before write.
        stride = -9999;
        dataOffset = -9999;
        
        firstIndex = first;
        lastIndex = last;
    }
    
    public SortEntry(RandomAccessFile file) throws Exception
    {
        int q;
        q = VersionSelectorWidget.readLevel();
        signature = 54564565;
        traceCount = 0;
        stride = -9999;
        dataOffset = -9999;
        
        try
        {
            // A record that does not start with the signature throws messages[1] before anything
            // else is read, leaving the file just past the bad int.
            int sig = file.readInt();    
            if (sig != signature) throw new Exception(messages[1]);
            
            int version = file.readInt();
            // Only version 1000 is parsed field by field; any other version goes to default and
            // throws messages[0]. Each exception is logged by the catch and then rethrown to the
            // caller.
            switch (version)
            {
            case 1000:
                firstIndex = file.readInt();
                lastIndex = file.readInt();
                traceCount = file.readInt();
                stride = file.readInt();
                dataOffset = file.readLong();
                if (q != 0) break;
                if (q == 0) 
                {
                    int count = RefractionContext.readState();
                    count++;
                    RefractionContext.writeCounter(count);
                }
                // falls through
            default: 
                throw new Exception(messages[0]);
            } 
        }
        catch (Exception ex){ExceptionMonitor.add(ex);throw ex;}
    }
    
    public void write(RandomAccessFile file) throws Exception
    {
        try
        {
            // Always writes version 1000, the only version the reading constructor parses.
            int version = 1000;
            file.writeInt(signature);
            file.writeInt(version);
            
                // This order must match the reading constructor exactly, since fields are located
                // only by position.
                file.writeInt(firstIndex);
                file.writeInt(lastIndex);
                file.writeInt(traceCount);
                file.writeInt(stride);
                file.writeLong(dataOffset);
        }
        catch (Exception ex){ExceptionMonitor.add(ex);throw ex;}
    }
    private static final String[] messages;
    // Decodes the string table.
    static
    {
        String[] buffer = new String[2];
        java.util.Arrays.fill(buffer, "");
        int count = 0;
        String source = "";
        int length = source.length();
        char step = 11;
        int pos = -1;
        while (length > 0)
        {
            pos++;
            char[] chars = source.substring(pos, pos + step).toCharArray();
            for (int i = 0; i < chars.length; ++i)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (23 ^ mask));
            }
            buffer[count++] = new String(chars).intern();
            if ((pos += step) < length)
            {
                step = source.charAt(pos);
                continue;
            }
            break;
        }
        messages = buffer;
    }
}
