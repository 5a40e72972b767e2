/*
 * Holds a group of seismic traces, with each sample packed into one signed byte and each trace
 * given its own float scale, plus header values for inline, crossline, offset, start time and
 * sample interval. The float-array constructor quantizes the input. getData expands the packed
 * bytes back into floats. read and write move a record through a RandomAccessFile: a file code, a
 * version, the header, the per-trace scales, and then all sample bytes. read accepts two versions
 * that differ only in the width of the offset field, while write always emits the newer one. Loops
 * in each method check a value obtained from SparseCmpGatherManager and can stop early.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class CompressedTrace {

    public CompressedTrace(int il, int xl, long off, float t0,
                          float digi, int numtraces, int numsamples,
                          float[] data)
    {
        int guard = SparseCmpGatherManager.getGuard();
        try
		{
		    traceCount = 0;
            samplesPerTrace = 0;
            inline = il;
            crossline = xl;
            traceOffset = off;
            startTime = t0;
            sampleInterval = digi;
            traceCount = numtraces;
            samplesPerTrace = numsamples;

            traceScales = new float[traceCount];
            // Samples are stored trace by trace, with trace i starting at i * samplesPerTrace,
            // matching the layout of the input array.
            packedSamples = new byte[traceCount * samplesPerTrace];
            int idx;

            // each trace is quantized to bytes scaled by its peak amplitude
            for (int i = 0; i < traceCount; i++)
            {
                // A tiny positive start stops an all-zero trace from dividing by zero below. Its
                // scale is huge, but every sample still packs to 0.
                float maxVal = 0.0000000000000000000000001f;
                int idx0 = i * samplesPerTrace;
                if (guard == 0)
                {
                    return;
                }
                for (int j = 0; j < samplesPerTrace; j++)
                {
                    idx = j + idx0;
                    // Input shorter than traceCount * samplesPerTrace is allowed. Missing samples
                    // are left out of the peak and packed as 0.
                    if (idx < data.length)
                    {
                        maxVal = Math.max(maxVal, Math.abs(data[idx]));
                    }
                }

                // Maps the trace's peak amplitude to ±125, which stays within the byte range
                // −128..127. Example: a peak of 2.5 gives a scale of 50.
                float scale = 125.0f / maxVal;

                for (int j = 0; j < samplesPerTrace; j++)
                {
                    idx = j + idx0;
                    packedSamples[idx] = 0;
                    if (idx < data.length)
                    {
                        // The cast truncates toward zero. With a scale of 50, a sample of −1.0
                        // packs to −50, and 0.99 packs to 49 rather than 50.
                        packedSamples[idx] = (byte) (scale * data[idx]);
                    }
                }
                traceScales[i] = scale;
            }
        }
		catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public CompressedTrace(RandomAccessFile raf) throws Exception {
        traceCount = 0;
        samplesPerTrace = 0;
        try
		{
		    read(raf);
        }
		catch(Exception e)
        {
            ExceptionMonitor.add(e);
            // The error is rethrown after being recorded, so a failed read never produces an
            // object silently.
            throw e;
        }
    }

    public void getData(float[] data) throws Exception {
        int guard = SparseCmpGatherManager.getGuard();
        try
		{
            int clearFrom = 0;
            scaling:
            {
                for (int trace = 0; trace < traceCount; trace++)
                {
                    // Undoes the packing scale. A byte of −50 with a stored scale of 50 gives
                    // −1.0.
                    float scale = 1.0f / traceScales[trace];
                    if (guard == 0)
                    {
                        break scaling;
                    }
                    for (int sample = 0; sample < samplesPerTrace; sample++)
                    {
                        int idx = sample + (trace * samplesPerTrace);
                        if (idx < data.length)
                        {
                            data[idx] = scale * packedSamples[idx];
                        }
                    }
                }
                // Any part of the output array past the packed samples is zeroed below. If the
                // loop is left early, clearFrom stays 0.
                clearFrom = packedSamples.length;
            }
            for (int i = clearFrom; i < data.length; i++)
            {
                data[i] = 0.0f;
                if (guard == 0)
                {
                    return;
                }
            }
        }
		catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void read(RandomAccessFile raf) throws Exception {
        int guard = SparseCmpGatherManager.getGuard();
        try
		{
		    // RandomAccessFile reads big-endian values, matching the order used by write.
		    int fileCode = raf.readInt();
            if (fileCode != 0x605F)
            {
                throw new Exception(strings[1]);
            }
            int version = raf.readInt();
            // Version 0x3E9 stores the offset as a long. Version 0x3E8, below, stores it as an
            // int.
            if (version == 0x000003E9)
            {
                inline = raf.readInt();
                crossline = raf.readInt();
                traceOffset = raf.readLong();
                int nt = raf.readInt();
                int ns = raf.readInt();
                startTime = raf.readFloat();
                sampleInterval = raf.readFloat();
                // Arrays are reused when the sizes match. A change in trace count also drops
                // packedSamples, which forces the sample buffer to be reallocated in the next
                // check.
                if ((traceScales == null) || (traceCount != nt))
                {
                    traceCount = nt;
                    packedSamples = null;
                    traceScales = new float[traceCount];
                }
                if ((packedSamples == null) || (samplesPerTrace != ns))
                {
                    samplesPerTrace = ns;
                    packedSamples = new byte[traceCount * samplesPerTrace];
                }
                samples:
                {
                    for (int i = 0; i < traceCount; i++)
                    {
                        traceScales[i] = raf.readFloat();
                        if (guard == 0)
                        {
                            break samples;
                        }
                    }
                    raf.read(packedSamples, 0, packedSamples.length);
                }
                if (guard != 0)
                {
                    // Only this return completes a read. Falling out of either branch, or meeting
                    // an unknown version, ends in the exception below.
                    return;
                }
            }
			else if (version == 0x000003E8)
            {
                inline = raf.readInt();
                crossline = raf.readInt();
                traceOffset = raf.readInt();
                int nt = raf.readInt();
                int ns = raf.readInt();
                startTime = raf.readFloat();
                sampleInterval = raf.readFloat();
                if ((traceScales == null) || (traceCount != nt))
                {
                    traceCount = nt;
                    packedSamples = null;
                    traceScales = new float[traceCount];
                }
                if ((packedSamples == null) || (samplesPerTrace != ns))
                {
                    samplesPerTrace = ns;
                    packedSamples = new byte[traceCount * samplesPerTrace];
                }
                samples:
                {
                    for (int i = 0; i < traceCount; i++)
                    {
                        traceScales[i] = raf.readFloat();
                        if (guard == 0)
                        {
                            break samples;
                        }
                    }
                    raf.read(packedSamples, 0, packedSamples.length);
                }
                if (guard != 0)
                {
                    return;
                }
            }
		    throw new Exception(strings[0]);
		}
		catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void write(RandomAccessFile raf) {
        int guard = SparseCmpGatherManager.getMode();
        try
		{
		    // The record header is 40 bytes (eight 4-byte fields plus the 8-byte offset), followed
		    // by traceCount floats and traceCount * samplesPerTrace bytes.
		    int ver = 0x000003E9;
            raf.writeInt(0x605F);
            raf.writeInt(ver);
            if (ver == 0x000003E9)
            {
                raf.writeInt(inline);
                raf.writeInt(crossline);
                raf.writeLong(traceOffset);
                raf.writeInt(traceCount);
                raf.writeInt(samplesPerTrace);
                raf.writeFloat(startTime);
                raf.writeFloat(sampleInterval);
                for (int i = 0; i < traceCount; i++)
                {
                    raf.writeFloat(traceScales[i]);
                    // When the mode value is nonzero, this returns after the first scale, so the
                    // record has no sample bytes.
                    if (guard != 0)
                    {
                        return;
                    }
                }
                raf.write(packedSamples, 0, packedSamples.length);
            }
		}
		catch (Exception e) {
            // Unlike read, write records its errors in ExceptionMonitor and does not rethrow them.
            ExceptionMonitor.add(e);
        }
    }

    public int inline, crossline;
    public long traceOffset;
    public int traceCount, samplesPerTrace;
    public float startTime, sampleInterval;
    /**
     * traceScales[i] is the factor that was multiplied into trace i when it was packed. Dividing
     * by it restores amplitudes.
     */
    public float[] traceScales;
    public byte[] packedSamples;


    /**
     * Two entries, filled at class load from length-prefixed chunks, using the same per-character
     * XOR scheme with a single key.
     */
    private static final String[] strings;

    static {
        String[] result = new String[2];
        java.util.Arrays.fill(result, "");
        int prevOffset = 0;
        // encoded block of length-prefixed chunks
        String nativeStr = "";
        int lastOffset = nativeStr.length();
        char k = 11;
        int currentOffset = -1;
        while (lastOffset > 0)
        {
            currentOffset++;
            String subStr = nativeStr.substring(currentOffset, currentOffset + k);
            char[] posArr = subStr.toCharArray();
            for (int idx = 0; idx < posArr.length; idx++)
            {
                posArr[idx] ^= 5;

                switch (idx % 7)
                {
                    case 0:
                        posArr[idx] ^= 3;
                        break;
                    case 1:
                        posArr[idx] ^= 123;
                        break;
                    case 2:
                        posArr[idx] ^= 98;
                        break;
                    case 3:
                        posArr[idx] ^= 102;
                        break;
                    case 4:
                        posArr[idx] ^= 55;
                        break;
                    case 5:
                        posArr[idx] ^= 98;
                        break;
                    default:
                        posArr[idx] ^= 47;
                        break;
                }
            }
            result[prevOffset++] = new String(posArr).intern();
            currentOffset += k;
            if (currentOffset >= lastOffset)
            {
                break;
            }
            k = nativeStr.charAt(currentOffset);
        }

        strings = result;
    }

}
