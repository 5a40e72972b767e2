/*
 * Packs one Ensemble into an in-memory zip of .npy arrays. gatherToNpz sizes eight static
 * per-trace arrays and writes the trace samples through addTraceDataNumpy, which also copies eight
 * header values per trace into those arrays. It then writes each array as its own entry through an
 * addNumpy overload, so addTraceDataNumpy must run first. Each entry follows the .npy version 1.0
 * layout, with a header padded to a multiple of 16 bytes and built from the strings table that the
 * static initializer fills. Numbers become bytes through two shared static ByteBuffers.
 */
package com.SoldeBex.Data.NumPy;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NumPy {
    
    /**
     * Per-trace header values, filled by addTraceDataNumpy and written out by gatherToNpz. They
     * stay null until gatherToNpz allocates one slot per trace.
     */
    protected static float[] traceFloats;
    protected static long[] traceLongs1;
    protected static long[] traceLongs2;
    protected static long[] traceLongs3;
    protected static long[] traceLongs4;
    protected static long[] traceLongs5;
    protected static long[] traceLongs6;
    protected static long[] traceLongs7;
    
    
    /**
     * Writes a .npy header for npts values, then the first npts floats of data at 4 bytes each, so
     * data must hold at least npts values.
     */
    public static void addNumpy(ZipOutputStream zos, float[] data, int npts) {
        
        int n;
        int dataStart;
        
        // In this overload, the padding and data loops return early when the flag is nonzero.
        int flags = NumPyExporter.getGuardFlag();
        
        try {
            
            // This text is written between the 0x93 byte and the version bytes, where the .npy
            // format keeps its magic string.
            String magicStr = strings[10];
            byte[] magicStrArr = magicStr.getBytes(StandardCharsets.UTF_8);
            
            byte magic1 = (byte)0x93;
            byte major = 1;
            byte minor = 0;
            
            // Holds the header length, low byte first.
            byte[] headerlenbytes = new byte[2];
            
            String descr = strings[26];
            
            byte[] descrArr = descr.getBytes(StandardCharsets.UTF_8);
            
            String isFortran = strings[16];
            
            byte[] fortranArr = isFortran.getBytes(StandardCharsets.UTF_8);
            
            String shapeStr = strings[22] + npts + "" + 1 + strings[18];
            
            byte[] shapeStrArr = shapeStr.getBytes(StandardCharsets.UTF_8);
            
            
            String nli = "\n";
            byte[] nlBytes = nli.getBytes(StandardCharsets.UTF_8);
            
            // n counts everything before padding: 1 for 0x93, the magic text, 4 for the two
            // version bytes and two length bytes, then the descriptor, order flag, shape and
            // newline.
            n = 1 + magicStrArr.length + 4 + descrArr.length + fortranArr.length + shapeStrArr.length + nlBytes.length; 
            
            // Padding raises n to the next multiple of 16 so the data starts aligned. For n = 70
            // the remainder is 6, so 10 spaces are added and the data starts at byte 80.
            if (n % 16 == 0) {
                dataStart = 0;
            } else {
                dataStart = 16 - (n % 16);
            }
            
            // The length field excludes the preamble, which the code takes as 10 bytes; n = 70
            // with 10 pad bytes stores 70. The short cast keeps the low 16 bits, which are then
            // split little-endian.
            short headerLen = (short)(n + dataStart - 10);
            headerlenbytes[0] = (byte)headerLen;
            headerlenbytes[1] = (byte)(headerLen >> 8);
            
            zos.write(magic1);
            zos.write(magicStrArr);
            zos.write(major);
            zos.write(minor);
            zos.write(headerlenbytes);
            zos.write(descrArr);
            zos.write(fortranArr);
            zos.write(shapeStrArr);
            
            // Add empty characters to make the total length of this part 
            // an even multiple of 16
            if (dataStart > 0) {
                // Spaces fill the gap, and the newline is written after them so that it ends the
                // header, as the format requires.
                byte[] padding = new byte[dataStart];
                for (int i = 0; i < dataStart; i++) {
                    
                    padding[i] = 0x20;
                    
                    if (flags != 0) {return;}
                }
                
                zos.write(padding);
            }
            
            zos.write(nlBytes);
            
            for (int i = 0; i < npts; i++) {
                
                // float2ByteArray reuses one 4-byte buffer, so each result is written out before
                // the next conversion overwrites it.
                zos.write(float2ByteArray(data[i]));
                
                if (flags != 0) {return;}
            }
            
            
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    
    /**
     * Same layout as the float overload, but with a different descriptor entry and 8 bytes per
     * value from long2ByteArray.
     */
    public static void addNumpy(ZipOutputStream zos, long[] arr, int npts) {
        
        int n;
        int dataStart;
        
        // In this overload, the padding and data loops return when the flag is zero.
        int flags = NumPyExporter.checkGuard();
        
        try {
            
            String magicStr = strings[10];
            byte[] magicStrArr = magicStr.getBytes(StandardCharsets.UTF_8);
            
            byte magic1 = (byte)0x93;
            byte major = 1;
            byte minor = 0;
            
            byte[] headerlenbytes = new byte[2];
            
            String descr = strings[27];
            byte[] descrArr = descr.getBytes(StandardCharsets.UTF_8);
            
            String isFortran = strings[16];
            byte[] fortranArr = isFortran.getBytes(StandardCharsets.UTF_8);
            
            
            String shapeStr = strings[22] + npts + "" + 1 + strings[18];
            byte[] shapeStrArr = shapeStr.getBytes(StandardCharsets.UTF_8);
            
            String nli = "\n";
            byte[] nlBytes = nli.getBytes(StandardCharsets.UTF_8);
            
            n = 1 + magicStrArr.length + 4 + descrArr.length + fortranArr.length + shapeStrArr.length + nlBytes.length; 
            
            if (n % 16 == 0) {dataStart = 0;} else {dataStart = 16 - (n % 16);}
            
            // Same length arithmetic as the float overload: preamble excluded, and the result
            // split little-endian below.
            short headerLen = (short)(n + dataStart - 10);
            headerlenbytes[0] = (byte)headerLen;
            headerlenbytes[1] = (byte)(headerLen >> 8);
            
            zos.write(magic1);
            zos.write(magicStrArr);
            zos.write(major);
            zos.write(minor);
            zos.write(headerlenbytes);
            zos.write(descrArr);
            zos.write(fortranArr);
            zos.write(shapeStrArr);
            
            // Add empty characters to make the total length of this part 
            // an even multiple of 16
            if (dataStart > 0) {
                byte[] padding = new byte[dataStart];
                for (int i = 0; i < dataStart; i++) {
                    
                    padding[i] = 0x20;
                    
                    if (flags == 0) {return;}
                }
                
                zos.write(padding);
            }
            
            zos.write(nlBytes);
            
            for (int i = 0; i < npts; i++) {
                
                zos.write(long2ByteArray(arr[i]));
                
                if (flags == 0) {return;}
            }
            
            
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    
    
    
    
    
    /**
     * Writes the sample matrix as one .npy entry, one row per trace, and fills the static
     * per-trace arrays from each trace header along the way. The ensemble needs at least one
     * trace, and every trace must have as many samples as trace 0, because the shape comes from
     * trace 0 alone.
     */
    public static void addTraceDataNumpy(ZipOutputStream zos, Ensemble ens) {
        
        int n;
        int dataStart;
        
        int flags = NumPyExporter.checkGuard();
        
        try {
            
            String s1 = strings[2];
            byte[] a1 = s1.getBytes(StandardCharsets.UTF_8);
            
            String s2 = strings[3];
            byte[] a2 = s2.getBytes(StandardCharsets.UTF_8);
            
            String s3 = strings[12];
            byte[] a3 = s3.getBytes(StandardCharsets.UTF_8);
            
            
            String s4 = strings[32] + ens.traceCount() + "" + ens.trace(0).data().length() + strings[5];
            byte[] a4 = s4.getBytes(StandardCharsets.UTF_8);
            
            String s5 = "\n";
            byte[] a5 = s5.getBytes(StandardCharsets.UTF_8);
            
            // Same size sum and 16-byte padding as addNumpy, with a4 holding the two-dimensional
            // shape.
            n = 1 + a1.length + 4 + a2.length + a3.length + a4.length + a5.length;
            
            if (n % 16 == 0) {dataStart = 0;} else {dataStart = 16 - (n % 16);}
            
            short s = (short) (n + dataStart - 10);
            
            byte[] headerlenbytes = new byte[2];
            byte magic1 = (byte)0x93;
            
            headerlenbytes[0] = (byte)s;
            headerlenbytes[1] = (byte)(s >> 8);
            
            zos.write(magic1);
            zos.write(a1);
            byte major = 1;
            zos.write(major);
            byte minor = 0;
            zos.write(minor);
            zos.write(headerlenbytes);
            zos.write(a2);
            zos.write(a3);
            zos.write(a4);
            
            if (dataStart > 0) {
                byte[] array1 = new byte[dataStart];
                // Fills the header padding with spaces; returns without writing it when flags is
                // zero.
                for (int i = 0; i < dataStart; i++) {array1[i] = 0x20;if (flags == 0) {return;}}
                zos.write(array1);
            }
            zos.write(a5);
            
            Tools_Ensemble.computeAzimuthAndOffset(ens);
            
            // Header entry indices are looked up once, each by a pair of names from the strings
            // table, and reused for every trace.
            int coordXIndex = ens.dictionary().getEntryIndex(strings[25], strings[9]);
            int coordYIndex = ens.dictionary().getEntryIndex(strings[17], strings[11]);
            int sourceIndex = ens.dictionary().getEntryIndex(strings[21], strings[1]);
            int rcvIndex = ens.dictionary().getEntryIndex(strings[31], strings[6]);
            int recTimeIndex = ens.dictionary().getEntryIndex(strings[31], strings[30]);
            int traceIndIndex = ens.dictionary().getEntryIndex(strings[23], strings[24]);
            int ensembleNumberIndex = ens.dictionary().getEntryIndex(strings[28], strings[14]);
            int ensIndIndex = ens.dictionary().getEntryIndex(strings[28], strings[19]);
            
            for (int i = 0; i < ens.traceCount(); i++) {
                
                EnsembleTrace trc = ens.trace(i);
                
                // Get some data
                float x = trc.header().getFloat(coordXIndex);
                long sourceIdVal = trc.header().getLong(coordYIndex);
                long sourceNum = trc.header().getLong(sourceIndex);
                long rcvId = trc.header().getLong(rcvIndex);
                long recTime = trc.header().getLong(recTimeIndex);
                long traceNumGlobal = trc.header().getLong(traceIndIndex);
                long ensNum = trc.header().getLong(ensembleNumberIndex);
                long ensTraceNum = trc.header().getLong(ensIndIndex);

                // The static arrays must already hold at least traceCount slots; gatherToNpz
                // allocates them just before calling this method.
                traceFloats[i] = x;
                traceLongs1[i] = sourceIdVal;
                traceLongs2[i] = sourceNum;
                traceLongs3[i] = rcvId;
                traceLongs4[i] = recTime;
                traceLongs5[i] = traceNumGlobal;
                traceLongs6[i] = ensNum;
                traceLongs7[i] = ensTraceNum;
                
                if (flags == 0) {return;}

                // Samples are written one trace after another, so each trace becomes one row of
                // the matrix.
                for (int j = 0; j < trc.data().length(); j++) {

                    x = trc.data().getSample(j);

                    // Each sample goes through the shared float buffer in ByteBuffer's default
                    // big-endian order.
                    zos.write(float2ByteArray(x));
                    
                    // A zero flag ends the sample loop, and the check after it then leaves the
                    // method.
                    if (flags == 0) {break;}
                }
                
                if (flags == 0) {return;}
            }
            
            
        } catch (Exception e) {ExceptionMonitor.add(e);}
    }
    
    
    
    
    
    /**
     * Returns the zip bytes. If any step throws, it passes the exception to ExceptionMonitor and
     * returns null.
     */
    public static byte[] gatherToNpz(Ensemble ens) {
        
        try {
            
            
            int ntr = ens.traceCount();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(baos);
            
            // Reallocated on every call and sized to this ensemble, replacing arrays from any
            // earlier call.
            traceFloats = new float[ntr];
            traceLongs1 = new long[ntr];
            traceLongs2 = new long[ntr];
            traceLongs3 = new long[ntr];
            traceLongs4 = new long[ntr];
            traceLongs5 = new long[ntr];
            traceLongs6 = new long[ntr];
            traceLongs7 = new long[ntr];
            
            
            ZipEntry ze;
            
            // The sample matrix entry comes first because addTraceDataNumpy fills the arrays
            // written by the entries after it.
            ze = new ZipEntry(strings[20]);
            zos.putNextEntry(ze);
            addTraceDataNumpy(zos, ens);
            zos.closeEntry();
            
            // Each later entry is named from the strings table and holds one per-trace array:
            // traceFloats first, then traceLongs1 to traceLongs7 in turn.
            ze = new ZipEntry(strings[4]);
            zos.putNextEntry(ze);
            addNumpy(zos, traceFloats, ntr);
            zos.closeEntry();
            
            ze = new ZipEntry(strings[7]);
            zos.putNextEntry(ze);
            addNumpy(zos, traceLongs1, ntr);
            zos.closeEntry();
            
            ze = new ZipEntry(strings[29]);
            zos.putNextEntry(ze);
            addNumpy(zos, traceLongs2, ntr);
            zos.closeEntry();
            
            ze = new ZipEntry(strings[13]);
            zos.putNextEntry(ze);
            addNumpy(zos, traceLongs3, ntr);
            zos.closeEntry();
            
            ze = new ZipEntry(strings[8]);
            zos.putNextEntry(ze);
            addNumpy(zos, traceLongs4, ntr);
            zos.closeEntry();
            
            ze = new ZipEntry(strings[15]);
            zos.putNextEntry(ze);
            addNumpy(zos, traceLongs5, ntr);
            zos.closeEntry();
            
            ze = new ZipEntry(strings[33]);
            zos.putNextEntry(ze);
            addNumpy(zos, traceLongs6, ntr);
            zos.closeEntry();
            
            ze = new ZipEntry(strings[0]);
            zos.putNextEntry(ze);
            addNumpy(zos, traceLongs7, ntr);
            zos.closeEntry();
            
            byte[] array = baos.toByteArray();
            
            return array;
            
        } catch (Exception e) {ExceptionMonitor.add(e);}
        
        return null;
    }
    
    
    
    /**
     * Puts the value at index 0 of the shared 4-byte buffer and returns its backing array. Every
     * call returns that same array, so callers must use the bytes before converting again.
     */
    public static byte[] float2ByteArray (float value) {return floatBuffer.putFloat(0, value).array(); }
    
    
    
    /**
     * Same as float2ByteArray but with the shared 8-byte buffer, so the returned array is also
     * reused on every call.
     */
    public static byte[] long2ByteArray (long value) {return longBuffer.putLong(0, value).array(); }
    
    
    
    private static final ByteBuffer longBuffer;
    private static final ByteBuffer floatBuffer;
    /**
     * Table of 34 strings used for header text, zip entry names and dictionary keys, filled once
     * by the static initializer.
     */
    private static final String[] strings;
    
    static {
        
        // Slots start empty, and count tracks how many chunks have been decoded so far.
        String[] decoded = new String[34];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        
        String data = "";
        int dataLength = "".length();
        int chunkLength = 13;
        int key = 46;
        int position = -1;
        boolean secondPart = false;
        
        // Decodes data in chunks. The first chunk has a fixed length, and the character just after
        // each chunk gives the next chunk's length. When the data runs out, a second pass runs
        // once with its own data, key and first chunk length.
        while (dataLength > 0) {
            
            position++;
            // position first moves past the length character (or from -1 to 0), so each chunk
            // starts right after it.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            
            // Each character is XORed with the key and a mask repeating every 7 characters
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 58; break;
                    case 1: mask = 17; break;
                    case 2: mask = 27; break;
                    case 3: mask = 121; break;
                    case 4: mask = 91; break;
                    case 5: mask = 34; break;
                    default: mask = 91; break;
                }
                // Each character is XORed with key ^ mask, where mask cycles with i % 7, so
                // applying the same key and mask sequence again restores it.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            
            // Decoded strings are interned and stored in order of appearance across both passes.
            decoded[count++] = new String(chars).intern();
            
            // The character after each chunk holds the length of the next chunk
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            
            // Stops after the second pass. After the first pass, the state is reset for the second
            // block with key 8 and first chunk length 10.
            if (secondPart) {break;}
            
            secondPart = true;
            data = "";
            dataLength = "".length();
            chunkLength = 10;
            key = 8;
            position = -1;
        }
        
        strings = decoded;
        traceFloats = null;
        traceLongs1 = null;
        traceLongs2 = null;
        traceLongs3 = null;
        traceLongs4 = null;
        traceLongs5 = null;
        traceLongs6 = null;
        traceLongs7 = null;
        // Buffer sizes match a long (8 bytes) and a float (4 bytes) for the converters above.
        longBuffer = ByteBuffer.allocate(8);
        floatBuffer = ByteBuffer.allocate(4);
    }
}
