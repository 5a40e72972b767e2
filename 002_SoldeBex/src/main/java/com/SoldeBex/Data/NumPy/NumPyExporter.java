/*
 * Collects rows of floats in memory and writes them as a single two-dimensional float32 array in
 * NumPy's .npy layout. prep must run first to set the column count and the two numbers used in the
 * file name, and to clear earlier rows. add then builds one row per call: key, offset, weight and
 * the extra values. finish builds the file name, replaces any existing file, writes a header
 * padded to a 16-byte boundary and then every row as little-endian floats. A static guard flag
 * shared by all instances, read through checkGuard, can stop add or finish part-way, and a static
 * string table built at class load supplies the name and header text.
 */
package com.SoldeBex.Data.NumPy;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class NumPyExporter {

    /**
     * Width of every row: three fixed leading values plus the extra column count given to prep;
     * stays 0 until prep runs.
     */
    protected int columns;
    protected ArrayList<float[]> rows;
    /**
     * fileIndex and fileSuffix are numbers placed into the output file name after outputPrefix.
     */
    protected int fileIndex;
    protected String outputPrefix;
    protected int fileSuffix;
	
	public NumPyExporter(String outpath)
    {
        int guard = checkGuard();
        rows = new ArrayList<float[]>();
        outputPrefix = outpath;
        if (guard == 0)
        {
            ExceptionMonitor.setGuardState(ExceptionMonitor.getGuardState());
        }
    }

    public void prep(int keyloc, int id, int extraColumns)
    {
        try
		{
		    // Until this runs, columns is 0, so add would make an empty row, fail on row[0], and
		    // report the error instead of storing the row.
		    columns = 3 + extraColumns;
            fileIndex = keyloc;
            fileSuffix = id;
            rows.clear();
        }
		catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void add(int key, float off, float wt, float[] values)
    {
        int guard = getGuardFlag();
        try
		{
		    // A values array longer than the extra column count overruns the row; the exception is
		    // caught below and that row is dropped. A shorter array leaves the trailing columns at
		    // 0.
		    float[] row = new float[columns];
            row[0] = key;
            row[1] = off;
            row[2] = wt;
            for(int i = 0; i < values.length; i++)
            {
                row[3 + i] = values[i];
                // With a nonzero guard flag this returns after copying the first value, so the row
                // is never added.
                if (guard != 0)
                {
                    return;
                }
            }
            rows.add(row);
        }
		catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void finish()
    {
        // a zero guard value cuts the output short
        int guard = checkGuard();
        try
		{
            // The path is the prefix, fileIndex, a table string, fileSuffix and another table
            // string, joined in that order.
            String path = this.outputPrefix + "" + this.fileIndex + strings[1] + this.fileSuffix + strings[7];
            File f = new File(path);
            if (f.exists())
            {
		        boolean success = f.delete();
                if (!success)
                {
                    throw new Exception(strings[9] + path);
                }
            }
            FileOutputStream fos = new FileOutputStream(f);
            FileChannel fc = fos.getChannel();
            byte[] magicStringBytes = strings[6].getBytes(StandardCharsets.UTF_8);
            byte multiByte = (byte)0b10010011;
            byte version0 = 0x01;
            byte version1 = 0x00;
            byte[] headerLenBytes = new byte[2];
            byte[] versionStringBytes = strings[2].getBytes(StandardCharsets.UTF_8);
            byte[] dictStringBytes = strings[8].getBytes(StandardCharsets.UTF_8);
            // Row count and column count are written into the header text, so this must be built
            // after all add calls.
            byte[] shapeStringBytes = (strings[3] + rows.size() + "" + this.columns + strings[5]).getBytes(StandardCharsets.UTF_8);
            byte[] streamEndingBytes = "\n".getBytes(StandardCharsets.UTF_8);
            // Counts every byte before the data: the lead byte, the magic text, two version bytes,
            // two length bytes, the header text pieces and the closing newline.
            int contentOffset = 1 + magicStringBytes.length + 4 + versionStringBytes.length + dictStringBytes.length + shapeStringBytes.length + streamEndingBytes.length;
            boolean useContentNewLine = contentOffset % 16 != 0;
            // Example: a contentOffset of 70 gives 70 % 16 = 6, so 10 spaces of padding bring the
            // data start to byte 80.
            int newLineMod = 16 - contentOffset % 16;
            // Each float takes 4 bytes, so 2 rows of 5 columns add 40 bytes: 80 + 40 = 120 in the
            // example.
            int finalSize = contentOffset + (useContentNewLine ? newLineMod : 0) + 4 * rows.size() * columns;
            // The stored header length leaves out the fixed 10-byte prefix: 80 − 10 = 70 in the
            // example.
            short headerSize = (short)(contentOffset + (useContentNewLine ? newLineMod : 0) - 10);
            // The length is split into its low byte and then its high byte, so it is written
            // little-endian.
            byte one = (byte)headerSize;
            headerLenBytes[0] = one;
            byte two = (byte)(headerSize >> 8);
            headerLenBytes[1] = two;
            ByteBuffer buffy = ByteBuffer.allocate(finalSize);
            // Makes putFloat write each value in little-endian byte order.
            buffy.order(ByteOrder.LITTLE_ENDIAN);
            buffy.put(multiByte);
            buffy.put(magicStringBytes);
            buffy.put(version0);
            buffy.put(version1);
            buffy.put(headerLenBytes);
            buffy.put(versionStringBytes);
            buffy.put(dictStringBytes);
            buffy.put(shapeStringBytes);
            header:
            {
                // pad the header with spaces up to a multiple of 16 bytes
                if (useContentNewLine)
                {
                    byte[] contentPadding = new byte[newLineMod];
                    for (int i = 0; i < newLineMod; i++)
                    {
                        contentPadding[i] = (byte)0b00100000;
                        if (guard == 0)
                        {
                            break header;
                        }
                    }
                    buffy.put(contentPadding);
                }
                // The newline is written after the padding, so it is the last byte before the
                // data.
                buffy.put(streamEndingBytes);
            }
            writing:
            {
                for(float[] row : rows)
                {
                    if (guard == 0)
                    {
                        // When the guard is zero this leaves the block before flip and write, so
                        // the file is created but nothing is written to it.
                        break writing;
                    }
                    for (int i = 0; i < row.length; i++)
                    {
                        buffy.putFloat(row[i]);
                        if (Float.isNaN(row[i]))
					    {
                            // Reports the row's key and the position among the extra values (i −
                            // 3). A NaN is still written as it is.
                            System.out.println(strings[0] + row[0] + strings[4] + (i - 3));
                        }
                    }
                }
                buffy.flip();
                fc.write(buffy);
            }
            fc.close();
            fos.flush();
            fos.close();
        }
		catch (Exception e) {
		    // Failures are recorded in ExceptionMonitor and not rethrown, so callers get no sign
		    // that the file is missing or incomplete.
		    ExceptionMonitor.add(e);
		}
    }
	
	private static int guardFlag = 0;

    public static void setGuardFlag(int n) {
        guardFlag = n;
    }

    public static int getGuardFlag() {
        return guardFlag;
    }
    
    /**
     * Inverted on purpose: a nonzero flag yields 0, and a zero flag yields 88.
     */
    public static int checkGuard() {
        if (getGuardFlag() != 0) return 0;
        else return 88;
    }

    /**
     * Ten entries are filled in class-load order by the static block below.
     */
    private static final String[] strings;

    static {
        setGuardFlag(0);
        String[] result = new String[10];
        java.util.Arrays.fill(result, "");
        int prevOffset = 0;
        // two encoded blocks of length-prefixed chunks, each decoded with its own key
        String[] nativeStrs = { "", "" };
        char[] firstLengths = { 14, 24 };
        int[] keys = { 64, 76 };
        for (int block = 0; block < nativeStrs.length; block++)
        {
            String nativeStr = nativeStrs[block];
            int lastOffset = nativeStr.length();
            // Only the first chunk's length comes from this table. Each later length is the
            // character right after the previous chunk.
            char k = firstLengths[block];
            int currentOffset = -1;
            while (lastOffset > 0)
            {
                currentOffset++;
                String subStr = nativeStr.substring(currentOffset, currentOffset + k);
                char[] posArr = subStr.toCharArray();
                for (int idx = 0; idx < posArr.length; idx++)
                {
                    // Every character is XORed with the block key and then with one of seven
                    // constants, chosen by its position modulo 7.
                    posArr[idx] ^= keys[block];

                    switch (idx % 7)
                    {
                        case 0:
                            posArr[idx] ^= 16;
                            break;
                        case 1:
                            posArr[idx] ^= 117;
                            break;
                        case 2:
                            posArr[idx] ^= 9;
                            break;
                        case 3:
                            posArr[idx] ^= 38;
                            break;
                        case 4:
                            posArr[idx] ^= 117;
                            break;
                        case 5:
                            posArr[idx] ^= 124;
                            break;
                        default:
                            posArr[idx] ^= 123;
                            break;
                    }
                }
                // Entries from both blocks go into result in order, so the second block continues
                // where the first stopped.
                result[prevOffset++] = new String(posArr).intern();
                currentOffset += k;
                if (currentOffset >= lastOffset)
                {
                    break;
                }
                k = nativeStr.charAt(currentOffset);
            }
        }

        strings = result;
    }

}
