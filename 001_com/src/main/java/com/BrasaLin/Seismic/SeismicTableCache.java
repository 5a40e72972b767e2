/*
 * Builds and reads an on-disk cache that sorts seismic traces into fixed-width offset bins, one
 * file per bin, and shows the bins as a read-only three-column Swing table. To build it, call
 * configure (which needs the path to exist and sets open), then indexTraces for each ensemble,
 * then save, which flushes every CacheBlock's write buffer and writes the header file. The
 * constructor reads that header back, and loadBlock reads one bin file into an Ensemble. The
 * header and every block file share the per-trace byte size traceBytes, which the inner CacheBlock
 * reads directly from the outer instance.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SeismicTableCache extends AbstractTableModel {

    /**
     * Cache directory; the header file name and every block file name are built by appending a
     * suffix from the string table to it.
     */
    protected String path;
    protected String cacheFile;
    /**
     * True once a header was read in the constructor or written by save; the table reports no rows
     * while it is false.
     */
    protected boolean loaded;
    protected int sampleCount;
    protected int headerBytes;
    /**
     * Bytes per trace record in every block file: headerBytes of record header followed by
     * sampleCount 16-bit samples.
     */
    protected int traceBytes;
    protected float sampleInterval;
    protected double binSize;
    protected ArrayList<CacheBlock> blocks;
    /**
     * Reused across traces and across calls to loadBlock; it is reallocated only when sampleCount
     * changes.
     */
    protected float[] sampleBuffer;
    /**
     * Set only by configure when the path exists; indexTraces and save throw while it is false.
     */
    protected boolean open;
    /**
     * Receiver keys already indexed since the last configure, so a receiver met again in a later
     * ensemble is skipped.
     */
    protected HashMap_Integers<Integer> traceKeys;
    
    /**
     * Stays -9999 when no header file was found; once a file is opened it holds 1001 or the
     * version read from it.
     */
    protected int version;
    
    public boolean isLoaded() {
        return loaded;
    }
    
    public double getBinSize() {
        return binSize;
    }
    
    public int getBlockCount() {
        return blocks.size();
    }
    
    public CacheBlock getBlock(int index) {
        return blocks.get(index);
    }
    
    /**
     * Reads the header file if both the directory and the file exist. A missing file, a wrong
     * marker or an unknown version leaves loaded false with no blocks. An I/O error is reported to
     * ExceptionMonitor rather than thrown, and it also leaves loaded false.
     */
    public SeismicTableCache(String path) {
        super();
        
        this.loaded = false;
        blocks = new ArrayList();
        this.open = false;
        
        this.version = -9999;
        
        try {
            this.loaded = false;
            
            this.path = path;
            this.cacheFile = this.path + "" + strings[12];
            if (!Tools_FileSystem.exists_path(this.path)) {
                return;
            }
            if (!Tools_FileSystem.exists_file(this.cacheFile)) {
                return;
            }

            // RandomAccessFile reads big-endian values, the same order in which save writes them.
            RandomAccessFile file = new RandomAccessFile(this.cacheFile, "rw");
            this.version = 1001;
            
            int markerInt = file.readInt();
            if (markerInt != 5645645) {
                file.close();
                return;
            }

            this.version = file.readInt();
            if (this.version != 1000 && this.version != 1001) {
                // Unsupported version: leave the cache unloaded
                file.close();
                return;
            }
            
            // Cache header
            this.sampleInterval = file.readFloat();
            this.headerBytes = file.readInt();
            this.sampleCount = file.readInt();
            // Number of 24-byte block entries that follow the 32-byte fixed header.
            int blockCount = file.readInt();
            this.binSize = file.readDouble();
            // traceBytes is derived here rather than stored, e.g. 64 header bytes and 1000 samples
            // give 64 + 2000 = 2064 bytes per trace.
            this.traceBytes = this.headerBytes + 2 * this.sampleCount;
            
            // One entry per block file
            int index = 0;
            // Each entry holds the block index, its trace count, then the start and end of its
            // offset range as doubles.
            while (index < blockCount) {
                CacheBlock block = new CacheBlock();
                
                block.index = file.readInt();
                block.traceCount = file.readInt();
                block.startTime = file.readDouble();
                block.endTime = file.readDouble();
                // The block file name is the directory, a table suffix and the stored index, so
                // index 3 gives a name ending in 3.
                block.filePath = this.path + "" + strings[18] + Integer.toString(block.index);
                this.blocks.add(block);
                
                index++;
                
            }
            
            // Set only after every entry is read, so a truncated file throws inside the loop and
            // leaves loaded false.
            this.loaded = true;

            file.close();
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Same as the four-argument form with clearTraces true, so the ensemble ends up holding only
     * this block's traces.
     */
    public void loadBlock(int blockIndex, Ensemble ensemble, boolean flag) throws Exception {

        this.loadBlock(blockIndex, ensemble, flag, true);
    }
    
    
    /**
     * Reads the whole block file in one call and turns each fixed-size record into a trace of the
     * ensemble. An out-of-range index or an empty block returns after the optional clear and adds
     * nothing. Any failure is reported to ExceptionMonitor and rethrown.
     */
    public void loadBlock(int blockIndex, Ensemble ensemble, boolean flag, boolean clearTraces) throws Exception {
        try {
            if (clearTraces) {
                ensemble.clearTraces(false);
            }
            
            if (blockIndex < 0 || blockIndex >= this.blocks.size()) {
                return;
            }
            CacheBlock block = this.blocks.get(blockIndex);
            // Returns before opening the file, which a block with no appended traces never gets.
            if (block.traceCount < 1) {
                return;
            }
            // Expected file size, e.g. 100 traces of 2064 bytes is 206400; a file of any other
            // length throws before anything is read.
            int byteCount = block.traceCount * this.traceBytes;

            // Read the whole block file into memory
            RandomAccessFile reader = new RandomAccessFile(block.filePath, "r");
            long length = reader.length();
            
            
            if (length != byteCount) {
                reader.close();
                throw new Exception(strings[0]);
            }
            
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, byteCount);
            // Starts big-endian; the order changes below only when a record's marker does not
            // match.
            buffer.order(ByteOrder.BIG_ENDIAN);
            int bytesRead = reader.read(buffer.array(), 0, byteCount);
            reader.close();
            // A short read also throws, because the sample loop assumes the whole buffer is
            // filled.
            if (bytesRead != byteCount) {
                throw new Exception(strings[7]);
            }

            // addEntry runs on every load, and the indexes it returns are used to write each
            // trace's header fields.
            int sequenceNoKey = ensemble.dictionary().addEntry(strings[6], strings[10], DataType.Int);
            int stationKey = ensemble.dictionary().addEntry(strings[19], strings[21], DataType.Int);
            int groupNoKey = ensemble.dictionary().addEntry(strings[19], strings[4], DataType.Long);

            if (this.sampleBuffer == null) {
                this.sampleBuffer = new float[this.sampleCount];
            }
            if (this.sampleBuffer.length != this.sampleCount) {
                this.sampleBuffer = new float[this.sampleCount];
            }

            int traceIndex = 0;
            while (traceIndex < block.traceCount) {
                // Byte offset of record traceIndex, e.g. 2 * 2064 = 4128.
                int bitshift = (traceIndex * this.traceBytes);
                
                // Each trace record starts with a marker; switch to little-endian if it doesn't match
                int marker = buffer.getInt(bitshift + 0);
                if (marker != 8254829) {
                    // Once switched, the buffer stays little-endian for the remaining records of
                    // this block; a record that matches in neither order throws.
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    marker = buffer.getInt(bitshift + 0);
                    if (marker != 8254829) {
                        throw new Exception(strings[1]);
                    }
                }

                // Record header fields: station number at byte 4, sequence number at 8, amplitude
                // scale as a float at 12, and a 32-bit value at 16 that is stored as a long header
                // entry.
                int sequenceNo = buffer.getInt(bitshift + 8);
                int stationNo = buffer.getInt(bitshift + 4);
                float amplitudeScale = buffer.getFloat(bitshift + 12);
                int pos = buffer.getInt(bitshift + 16);

                EnsembleTrace trace = ensemble.addTrace();
                trace.header().putInt(sequenceNoKey, sequenceNo);
                trace.header().putInt(stationKey, stationNo);
                trace.header().putLong(groupNoKey, pos);

                // Samples are stored as shorts after the trace header
                int sampleBitshift = bitshift + this.headerBytes;
                int sampleIndex = 0;
                while (sampleIndex < this.sampleCount) {
                    short rawSample = buffer.getShort(sampleBitshift + (sampleIndex * 2));
                    // Stored shorts are scaled back by division, e.g. raw 1500 with scale 100
                    // gives 15.0; a zero scale yields infinity or NaN, not an exception.
                    this.sampleBuffer[sampleIndex] = rawSample / amplitudeScale;

                    sampleIndex++;
                }

                trace.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
                trace.data().setSampleInterval(this.sampleInterval);
                
                traceIndex++;
            }
            
            Tools_Ensemble.killTraces(ensemble);
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            
            throw e;
        }
    }
    
    
    /**
     * Starts a new build: clears every block and the loaded state, stores the trace layout, and
     * opens the cache only if the directory exists. Here traceBytes is taken as given rather than
     * derived from headerBytes and sampleCount.
     */
    public void configure(double binSize, int headerBytes, int traceBytes, float sampleInterval, int sampleCount) {
        try {
            this.open = false;
            
            this.blocks.clear();
            this.loaded = false;

            // The bin width has a floor of 10, e.g. 4.0 becomes 10.0.
            this.binSize = Math.max(binSize, 10.0);
            this.headerBytes = headerBytes;
            this.traceBytes = traceBytes;
            this.sampleInterval = sampleInterval;
            this.sampleCount = sampleCount;

            if (!Tools_FileSystem.exists_path(this.path)) {
                return;
            }

            this.traceKeys = new HashMap_Integers();
            this.open = true;
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Appends each trace of the ensemble to the block for its offset bin, skipping receivers
     * already seen since configure. An ensemble lacking the three required dictionary entries is
     * left unindexed without error. Traces sit in the block buffers and reach disk when a buffer
     * fills or in save.
     */
    public void indexTraces(Ensemble ensemble) throws Exception {
        try {
            if (!this.open) {
                throw new Exception(strings[20]);
            }

            boolean containsEssentialHeaders = false;
            if (ensemble.dictionary().containsEntry(strings[19], strings[22])) {
                if (ensemble.dictionary().containsEntry(strings[19], strings[13])) {
                    if (ensemble.dictionary().containsEntry(strings[19], strings[24])) {
                        containsEssentialHeaders = true;
                    }
                }
            }
            if (!containsEssentialHeaders) {
                return;
            }

            int offsetIndex = ensemble.dictionary().getEntryIndex(strings[19], strings[5]);
            int rpNoIndex = ensemble.dictionary().getEntryIndex(strings[19], strings[13]);;
            int rlNoIndex = ensemble.dictionary().getEntryIndex(strings[19], strings[24]);;

            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace trace = ensemble.trace(traceIndex);

                // Each receiver is indexed only once
                int receiverLineKey = trace.header().getInt(rlNoIndex);
                int receiverKey = trace.header().getInt(rpNoIndex);
                // The key is the pair of receiver number and receiver line, so only the first
                // trace for each pair is kept; later ones, in this ensemble or any later one, are
                // dropped.
                if (this.traceKeys.containsKey(receiverKey, receiverLineKey )) {
                    traceIndex++;
                    continue;
                }
                this.traceKeys.put(0, receiverKey, receiverLineKey);
                
                double offset = trace.header().getDouble(offsetIndex);

                // The offset is truncated to a bin number, e.g. 237.5 with binSize 50 gives 4;
                // offsets between -50 and 0 also truncate to 0.
                int blockIndex = (int) (offset / this.binSize);

                // Create blocks up to the one covering this offset
                CacheBlock cacheBlock;
                // Grows the list with consecutive empty bins, e.g. bin 4 with two blocks present
                // adds blocks 2, 3 and 4, each covering index * binSize up to the next multiple.
                while (blockIndex >= this.blocks.size()) {
                    cacheBlock = new CacheBlock();
                    cacheBlock.startTime = this.binSize * this.blocks.size();
                    cacheBlock.endTime = cacheBlock.startTime + this.binSize;
                    cacheBlock.index = this.blocks.size();
                    cacheBlock.filePath = this.path + "" + strings[14] + Integer.toString(cacheBlock.index);
                    this.blocks.add(cacheBlock);
                }

                cacheBlock = this.blocks.get(blockIndex);

                // Copies the trace's raw bytes; the block writes its buffer to disk first if the
                // buffer is full.
                cacheBlock.appendSample(trace.rawBuffer);

                traceIndex++;
            }
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            
            throw e;
        }
    }
    
    /**
     * Flushes every block's remaining buffered traces, then writes the header in the layout the
     * constructor reads. It then sets loaded and notifies table listeners so the rows appear.
     * Requires open; failures are reported and rethrown.
     */
    public void save() throws Exception {
        try {
            if (!this.open) {
                throw new Exception(strings[11]);
            }

            // Write pending traces of every block first
            for (CacheBlock block : this.blocks) {
                block.flush();
            }

            // Opened read-write and written from the start, so an earlier header is overwritten in
            // place.
            RandomAccessFile file = new RandomAccessFile(this.cacheFile, "rw");
            
            this.version = 1001;
            int markerInt = 5645645;
            file.writeInt(markerInt);
            file.writeInt(this.version);
            
            if (this.version == 1000 || this.version == 1001) {
                file.writeFloat(this.sampleInterval);
                file.writeInt(this.headerBytes);
                file.writeInt(this.sampleCount);
                file.writeInt(this.blocks.size());
                file.writeDouble(this.binSize);
                for (CacheBlock block : this.blocks) {
                    file.writeInt(block.index);
                    file.writeInt(block.traceCount);
                    file.writeDouble(block.startTime);
                    file.writeDouble(block.endTime);
                }
            }

            file.close();

            this.loaded = true;
            // Tells any table bound to this model to query the rows again; they now come from
            // blocks.
            this.fireTableDataChanged();
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            
            throw e;
        }
    }

    public boolean isCacheable() {
        return true;
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Column 0 is a block's start, 1 its end and 2 its trace count, matching getValueAt.
     */
    @Override
    public String getColumnName(int column) {
        try {
            if (column == 0) {
                return strings[15];
            } else if (column == 1) {
                return strings[23];
            } else if (column == 2) {
                return strings[17];
            }

            return strings[9];
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            
            return strings[3];
        }
    }

    @Override
    public int getRowCount() {
        // Zero rows until a header is read or saved, even while indexTraces is adding blocks.
        if (!this.loaded) {
            return 0;
        }
        
        return this.blocks.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    /**
     * Rows are positions in the block list; start and end are shown truncated to whole numbers,
     * e.g. 237.9 as 237.
     */
    @Override
    public Object getValueAt(int row, int column) {
        try {
            if (!this.loaded) {
                return "";
            }

            if (column == 0) {
                return Integer.toString((int) this.blocks.get(row).startTime);
            } else if (column == 1) {
                return Integer.toString((int) this.blocks.get(row).endTime);
            } else if (column == 2) {
                return Integer.toString(this.blocks.get(row).traceCount);
            }

            return strings[2];
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            
            return strings[2];
        }
    }
    
    /**
     * One offset bin and its block file; traceCount counts every trace read from the header or
     * appended, while bufferedCount counts only those not yet written to disk.
     */
    public class CacheBlock {
        
        public double startTime;
        public double endTime;
        
        public int index;
        public int traceCount;
        public String filePath;
        
        public ArrayList<TraceRecord> records;
        public int bufferedCount;
        /**
         * Traces held in memory before a flush; the write buffer is sized blockSize * traceBytes,
         * e.g. 100 * 2064 = 206400 bytes.
         */
        public int blockSize;
        
        public ByteBuffer buffer;
        
        public CacheBlock() {
            this.index = 0;
            this.traceCount = 0;
            
            this.records = new ArrayList();
            this.bufferedCount = 0;
            this.blockSize = 100;
            
            this.buffer = null;
        }
        
        // Copies one raw trace into the write buffer, flushing it to disk when full
        public void appendSample(ByteBuffer sample) {
            try {
                if (this.buffer == null) {
                    // Allocated on the first append using the outer traceBytes, so configure must
                    // have set that value beforehand.
                    this.buffer = ByteBuffer.allocate(this.blockSize * traceBytes);
                }

                // Flushing before the copy frees room, e.g. the 101st trace triggers a write of
                // traces 1 to 100 and then lands at offset 0.
                if (this.bufferedCount >= this.blockSize) {
                    this.flush();
                }
                
                int offset = (this.bufferedCount * traceBytes);
                
                // Copies exactly traceBytes bytes from the start of the source's backing array; a
                // shorter array throws, which is caught and reported, leaving both counts
                // unchanged.
                byte[] destinationArray = sample.array();
                byte[] sourceArray = this.buffer.array();
                int byteIndex = 0;
                while (byteIndex < traceBytes) {
                    sourceArray[byteIndex + offset] = destinationArray[byteIndex];

                    byteIndex++;
                }
                
                this.bufferedCount++;
                this.traceCount++;
                
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
        
        // Appends the buffered traces to the end of the block file
        public void flush() {
            try {
                if (this.bufferedCount < 1) {
                    return;
                }
                
                RandomAccessFile file = new RandomAccessFile(this.filePath, "rw");
                
                // Seeking to the end makes each flush an append, so the file grows in order toward
                // traceCount * traceBytes, the length loadBlock requires.
                file.seek(file.length());
                file.write(this.buffer.array(), 0, this.bufferedCount * traceBytes);
                
                file.close();
                
                // Reset only after a successful write; on failure the traces stay buffered and a
                // later append or flush writes them again.
                this.bufferedCount = 0;
                
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
        
        private static final String appendMode;

        static {
            char[] chars = "".toCharArray();
            int charCount = chars.length;
            int charIndex = 0;
            while (charCount > charIndex) {
                int key;
                switch (charIndex % 7) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 41;
                        break;
                    case 3:
                        key = 26;
                        break;
                    case 4:
                        key = 83;
                        break;
                    case 5:
                        key = 55;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (5 ^ key));
                charIndex++;
            }
            appendMode = new String(chars).intern();
        }
        
    }
    
    
    
    /**
     * Text the class uses by index: column names, error messages, file suffixes and dictionary
     * entry names. The static block below fills its 25 slots, each of which starts as an empty
     * string.
     */
    private static final String[] strings;

    // Decodes the string table from two packed, length-prefixed sources
    static {
        String[] decoded = new String[25];
        java.util.Arrays.fill(decoded, "");
        int decodedCount = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001f';
        int position = -1;
        decoding:
        while (packedLength > 0) {
            int seed = 53;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[decodedCount++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    // Chunks are length-prefixed: the character at the current
                                    // position gives the length of the next chunk.
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                break decoding;
                            default:
                                decoded[decodedCount++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue decoding;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\n';
                                position = -1;
                                break;
                        }
                        seed = 56;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int key;
                    switch (charIndex % 7) {
                        case 0:
                            key = 108;
                            break;
                        case 1:
                            key = 61;
                            break;
                        case 2:
                            key = 81;
                            break;
                        case 3:
                            key = 1;
                            break;
                        case 4:
                            key = 29;
                            break;
                        case 5:
                            key = 12;
                            break;
                        default:
                            key = 99;
                            break;
                    }
                    // Each character is XORed with the current seed combined with one of seven
                    // keys, chosen by the character's position modulo 7.
                    chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
                    charIndex++;
                }
            }
        }
        strings = decoded;
    }
}
