/*
 * Reads and writes a binary ensemble file. The file holds a big-endian header (type marker, sample
 * interval, first-sample time, trace count, samples per trace, header size) followed by each
 * trace's samples as consecutive 4-byte floats. readEnsemble loads the whole file into one buffer,
 * checks the marker and hands the buffer to parseEnsemble, which builds one EnsembleTrace per
 * stored trace. writeEnsemble lays out the same structure with a fixed 1000-byte header and writes
 * it in one call. Every method records a failure with ExceptionMonitor and then rethrows it.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EnsembleFile {

    public Ensemble readEnsemble(String filePath) throws Exception {

        try {

            // The file is opened read-only and closed once its bytes are in the buffer, so parsing
            // never touches the file.
            RandomAccessFile rac = new RandomAccessFile(filePath, "r");
            long nBytes = rac.length();

            ByteBuffer bb = ByteBuffer_Shared.buffer(0, (int) nBytes);
            // This byte order must match the order writeEnsemble uses, or every header field and
            // sample would be misread.
            bb.order(ByteOrder.BIG_ENDIAN);
            // All later reads use absolute offsets into the backing array, so the buffer's
            // position is never relied on.
            rac.read(bb.array(), 0, (int) nBytes);
            rac.close();
            int position = 0;
            int type = bb.getInt(position);

            // 1000 is the same marker writeEnsemble stores at offset 0; any other value rejects
            // the file before parsing.
            if (type != 1000) {

                throw new Exception(strings[1]);

            }

            return parseEnsemble(bb);

        } catch (Exception e) {

            // The exception is recorded and then rethrown, so callers still see the failure.
            ExceptionMonitor.add(e);
            throw e;

        }

    }

    /**
     * Reads header fields at fixed offsets 0, 4, 8, 12, 16 and 20, then locates each trace by
     * arithmetic on those values.
     */
    protected Ensemble parseEnsemble(ByteBuffer bb) throws Exception {

        try {

            Ensemble ed = new Ensemble();

            float dt;
            float t0;
            int nTraces;
            int nSamples;
            int headerSize;
            int traceStartAddress;

            // The marker at offset 0 is read and discarded, because readEnsemble has already
            // checked it.
            bb.getInt(0);
            dt = bb.getFloat(4);
            t0 = bb.getFloat(8);
            nTraces = bb.getInt(12);
            nSamples = bb.getInt(16);
            headerSize = bb.getInt(20);

            // One scratch array of nSamples floats is refilled for every trace.
            float[] tData = new float[nSamples];

            for (int ixTrace = 0; ixTrace < nTraces; ixTrace++) {

                EnsembleTrace ea = ed.addTrace();
                FloatArrayWrapper aw = ea.data();
                // Samples start at the header size stored in the file, not at a fixed offset. For
                // example, with headerSize 1000 and nSamples 250, trace 2 starts at 1000 + 2*4*250
                // = 3000.
                traceStartAddress = headerSize + ixTrace * 4 * nSamples;
                int readAddress = traceStartAddress;

                for (int ix = 0; ix < nSamples; ix++) {

                    tData[ix] = bb.getFloat(readAddress);
                    readAddress += 4;

                }

                aw.insertArray(tData, nSamples);
                // Every trace gets the same first-sample time and interval taken from the header.
                aw.setFirstSampleCoord(t0);
                aw.setSampleInterval(dt);

            }

            return ed;

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            throw e;

        }

    }

    /**
     * nSamples, t0 and dt come from the caller rather than from the traces, and the file stores
     * them once for all traces.
     */
    public void writeEnsemble(String filePath, Ensemble ed, float t0, float dt, int nSamples) throws Exception {

        try {

            int type = 1000;
            // Header fields occupy only bytes 0–23, but sample data always begins at byte 1000,
            // and that value is written at offset 20 for readers.
            int headerSize = 1000;

            int nTraces = ed.traceCount();
            // For example, 3 traces of 500 samples need 4*3*500 = 6000 bytes, giving a total size
            // of 7000.
            int sampleBytes = 4 * nTraces * nSamples;
            int size = headerSize + sampleBytes;

            ByteBuffer bb = ByteBuffer_Shared.buffer(0, size);
            bb.order(ByteOrder.BIG_ENDIAN);

            int position = 0;
            bb.putInt(position, type);

            position = 4;
            bb.putFloat(position, dt);

            position = 8;
            bb.putFloat(position, t0);

            position = 12;
            bb.putInt(position, nTraces);

            position = 16;
            bb.putInt(position, nSamples);

            position = 20;
            bb.putInt(position, headerSize);

            float[] tData = new float[nSamples];

            for (int ixTrace = 0; ixTrace < nTraces; ixTrace++) {

                EnsembleTrace et = ed.trace(ixTrace);

                FloatArrayWrapper fa = et.data();

                // A trace with no data is written as nSamples zeros, so each trace still occupies
                // its full slot and later trace offsets stay aligned.
                if (fa.length() > 0) {

                    fa.copyToArray(tData);

                } else {

                    for (int ix = 0; ix < nSamples; ix++) {

                        tData[ix] = 0.0f;

                    }

                }

                // Uses the same offset formula as parseEnsemble, so a written file reads back
                // trace by trace.
                int traceStartAddress = headerSize + ixTrace * 4 * nSamples;
                int writeAddress = traceStartAddress;

                for (int ix = 0; ix < nSamples; ix++) {

                    float d = tData[ix];
                    bb.putFloat(writeAddress, d);
                    writeAddress += 4;

                }

            }

            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            raf.write(bb.array(), 0, size);
            raf.close();

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            throw e;

        }

    }
    /**
     * Message table filled by the static block below; readEnsemble uses entry 1 as the text of its
     * wrong-marker exception.
     */
    private static final String[] strings;

    // Decodes the string table; each encoded entry is prefixed by its length.
    static {
        String[] s = new String[3];
        java.util.Arrays.fill(s, "");
        int i = 0;
        String z = "";
        int n = z.length();
        char c = 2;
        int j = -1;
        while (n > 0) {
            j++;
            char[] cs = z.substring(j, j + c).toCharArray();
            int m = cs.length;
            for (int i2 = 0; i2 < m; i2++) {
                int p;
                switch (i2 % 7) {
                    case 0:
                        p = 20;
                        break;
                    case 1:
                        p = 26;
                        break;
                    case 2:
                        p = 49;
                        break;
                    case 3:
                        p = 75;
                        break;
                    case 4:
                        p = 45;
                        break;
                    case 5:
                        p = 108;
                        break;
                    default:
                        p = 78;
                }
                cs[i2] ^= p ^ 36;
            }
            s[i++] = new String(cs).intern();
            if ((j += c) < n) {
                c = z.charAt(j);
                continue;
            }
            break;
        }
        strings = s;
    }
}
