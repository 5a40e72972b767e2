/*
 * Opens a sort index stored as three files that share one base path: a SEG-Y file, an index file
 * of SortEntry records, and a data file holding one int sort value per trace. The constructor
 * checks that all three files exist and that the SEG-Y file is usable, then reads the records into
 * a map keyed by their first and last index, and only after that sets ready. populate looks an
 * entry up by that key pair, loads its consecutive traces from the SEG-Y file into an ensemble,
 * and stores each trace's sort value in a new integer header field. For a key pair that is not in
 * the map, populate leaves the ensemble unchanged, so callers check isReady or containsEntry
 * first.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Sort index kept next to a SEG-Y file; fills ensembles with the traces
 * of one entry together with their sort values.
 */
public class SortIndexFile
{
    
    /**
     * The constructor builds each path by appending a fixed suffix from the string table to the
     * base path.
     */
    protected String basePath, segyPath, indexPath, dataPath;
    protected boolean ready;
    protected Segy segy;
    /**
     * Reused buffer of trace numbers; it starts with 200 slots and is replaced by a larger one
     * when an entry needs more.
     */
    protected long[] traceIndices;
    /**
     * Lookup by the (firstIndex, lastIndex) pair; entryList keeps the same records in file order.
     */
    protected HashMap_Integers<SortEntry> entries;
    protected ArrayList<SortEntry> entryList;
    public boolean isReady() {return ready;}
    public SortIndexFile(String inputBasePath)
    {
        int flag;
        flag = VersionSelectorWidget.readStatus();
        basePath = segyPath = indexPath = dataPath = "";
        ready = false;
        segy = new Segy();
        traceIndices = new long[200];
        entries = new HashMap_Integers<SortEntry>();
        entryList = new ArrayList<SortEntry>();
        
        try
        {
            basePath = inputBasePath;
            segyPath = basePath + strings[1];
            indexPath = basePath + strings[6];
            dataPath = basePath + strings[4];
            // A missing file or an unusable SEG-Y file returns early, with ready still false and
            // no index file opened.
            if (!Tools_FileSystem.exists_file(segyPath)) return;
            if (!Tools_FileSystem.exists_file(indexPath)) return;
            if (!Tools_FileSystem.exists_file(dataPath)) return;
            segy.setFileName(segyPath);
            if (!segy.isFileOK()) return;
            RandomAccessFile raf = new RandomAccessFile(indexPath, "r");
            // The first int is treated as a format version; only 1000 is understood, and any other
            // value closes the file and leaves ready false.
            int sig = raf.readInt();
            switch (sig)
            {
            case 1000:
                // numEntries records follow directly. SortEntry throws on a bad signature or
                // version; the catch below logs that exception and ready stays false.
                int numEntries = raf.readInt();
                for (int i = 0; i < numEntries; ++i) 
                {
                    entryList.add(new SortEntry(raf));
                    if (flag != 0) break;
                }
                if (flag != 0 && numEntries <= 0) break;
                if (flag == 0) raf.close();
                for (SortEntry entry : entryList) 
                {
                    entries.put(entry, entry.firstIndex, entry.lastIndex);
                    if (flag != 0) return;
                }
                // ready becomes true only after the records have been read and put into the map.
                ready = true;
                return;
            } 
            raf.close();
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}        
    }
    
    public void populate(Ensemble ensemble, int firstIndex, int lastIndex)
    {
        int flag;
        
        flag = VersionSelectorWidget.readStatus();    
        
        try
        {
            // Unknown key pair: returns without touching the ensemble.
            if (!containsEntry(firstIndex, lastIndex)) return;
            SortEntry entry = entries.get(firstIndex, lastIndex);
            // Grows the buffer with 100 spare slots, so an entry of 250 traces replaces a 200-slot
            // buffer with 350 slots; the buffer never shrinks.
            if (traceIndices.length < entry.traceCount) traceIndices = new long[entry.traceCount + 100];
            for (int i = 0; i < entry.traceCount; ++i)
            {
                // An entry's traces are consecutive and start at stride: stride 40 with 3 traces
                // gives 40, 41, 42.
                traceIndices[i] = i + entry.stride;
                if (flag != 0) break;
            }
            if (flag == 0 || entry.traceCount <= 0) segy.populateEnsemble(ensemble, traceIndices, entry.traceCount, false, true);
            ByteBuffer buf = ByteBuffer_Shared.buffer(0, 1000 + 4 * entry.traceCount);
            RandomAccessFile raf = new RandomAccessFile(dataPath, "r");
            // Sort values are 4-byte ints at the same index as their trace, so trace number stride
            // starts at byte stride * 4. For example, stride 40 seeks to byte 160, and traceCount
            // ints are read from there.
            raf.seek(entry.stride * 4);
            raf.read(buf.array(), 0, 4 * entry.traceCount);
            raf.close();
            // Adds an integer field, named from the string table, to the ensemble's header
            // dictionary and keeps its slot index for the writes below.
            int sortIndex = ensemble.dictionary().addEntry(strings[3], strings[2], DataType.Int);
            for (int i = 0; i < ensemble.traceCount(); ++i)
            {
                // ByteBuffer reads big-endian unless told otherwise, the same byte order
                // RandomAccessFile uses.
                int sort = buf.getInt(i * 4);
                // The int is widened to long and stored in the new header field of the trace at
                // the same position in the ensemble.
                ensemble.trace(i).header().putLong(sortIndex, sort);
                if (flag != 0) break;
            }
        }
        catch (Exception ex){ExceptionMonitor.add(ex);}        
    }
    
    public boolean containsEntry(int first, int last)
    {        
        try
        {return entries.containsKey(first, last);}
        catch (Exception ex){ExceptionMonitor.add(ex);}
        // Any exception from the map lookup is logged and treated as an absent entry.
        return false;
    }
    /**
     * Seven strings from the static block: indices 1, 6 and 4 are the file suffixes, and 3 and 2
     * are passed to the dictionary entry.
     */
    private static final String[] strings;
    // Decodes the string table from two sources, each with its own key.
    static
    {
        String[] buffer = new String[7];
        java.util.Arrays.fill(buffer, "");
        int count = 0;
        String[] sources = {"", ""};
        int[] keys = {93, 65};
        // Both sources fill one buffer in turn, the second starting at the next free slot.
        for (int phase = 0; phase < sources.length; ++phase)
        {
            String source = sources[phase];
            int length = source.length();
            char step = 2;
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
                            mask = 122;
                            break;
                        case 1:
                            mask = 90;
                            break;
                        case 2:
                            mask = 124;
                            break;
                        case 3:
                            mask = 68;
                            break;
                        case 4:
                            mask = 74;
                            break;
                        case 5:
                            mask = 9;
                            break;
                        default:
                            mask = 97;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (keys[phase] ^ mask));
                }
                buffer[count++] = new String(chars).intern();
                if ((pos += step) < length)
                {
                    step = source.charAt(pos);
                    continue;
                }
                break;
            }
        }
        strings = buffer;
    }
}
