package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.NumPy.NumPyExporter;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class ShotExporter2 extends ActionBase
{
	public String outputPath;

	protected Table_Abstract shotTable = RefractionContext.getInstance().getShotTable();

	protected Ensemble ensemble = new Ensemble();

	protected NumPyExporter exporter;

	private static final String[] STRINGS;

	static
	{
	    String[] strings = new String[33];
	    java.util.Arrays.fill(strings, "");
	    int count = 0;
	    String packed = "";
	    int packedLength = packed.length();
	    char partLength = '\u0005';
	    int position = -1;
	    int key = 28;
	    boolean lastPart = false;
	    while(packedLength > 0)
	    {
	        position++;
	        char[] chars = packed.substring(position, position + partLength).toCharArray();
	        for(int i = 0; i < chars.length; i++)
	        {
	            int mask;
	            switch(i % 7)
	            {
	                case 0:
	                    mask = 98;
	                    break;
	                case 1:
	                    mask = 39;
	                    break;
	                case 2:
	                    mask = 64;
	                    break;
	                case 3:
	                    mask = 74;
	                    break;
	                case 4:
	                    mask = 35;
	                    break;
	                case 5:
	                    mask = 82;
	                    break;
	                default:
	                    mask = 58;
	                    break;
	            }
	            chars[i] = (char)(chars[i] ^ (key ^ mask));
	        }
	        strings[count++] = new String(chars).intern();
	        position += partLength;
	        if(position < packedLength)
	        {
	            // Each following part is prefixed by its length.
	            partLength = packed.charAt(position);
	            continue;
	        }
	        if(lastPart) break;

	        // Second packed block, decoded with another key.
	        packed = "";
	        packedLength = packed.length();
	        partLength = '\n';
	        position = -1;
	        key = 123;
	        lastPart = true;
	    }
	    STRINGS = strings;
	}

	@Override
	public boolean execute(final IProgressMonitor pm)
    {
	    String projectPath = ShotExporter.getProjectPath();
	    try
	    {
	        pm.setMessage_Level1(STRINGS[8]);
	        
	        exporter = new NumPyExporter(outputPath);
	        
	        int colSelected = shotTable.column_indexOfColumn(STRINGS[25]);
	        for(int keyIndex = 0; keyIndex < shotTable.row_count(); keyIndex++)
	        {
	            boolean selected = shotTable.getBool(keyIndex, colSelected);
	            if(projectPath == null) return selected;
	            if(selected) continue;
	            
	            exportShot(keyIndex);
	            pm.setPercentDone(100.0 * (keyIndex + 1) / shotTable.row_count());
	        }
	        return true;
	    }
	    catch(Exception ex)
	    {
	        ExceptionMonitor.add(ex);
	    }
        return false;
    }

	protected void exportShot(final int shotKey)
	{
	    String projectPath = ShotExporter.getProjectPath();
	    try
	    {
	        int colShot = shotTable.column_indexOfColumn(STRINGS[7]);
	        int shotNumber = shotTable.getInt(shotKey, colShot);

	        RefractionContext.getInstance().ensemble_Shot(ensemble, shotNumber, true);
	        ensemble.sortInt(0, STRINGS[9], STRINGS[23], STRINGS[9], STRINGS[21]);
	        Tools_Ensemble.computeAzimuthAndOffset(ensemble);

	        // Determine if all header and data is okay.
	        int okayTraceCount = 0;
	        for(int keyTrace = 0; keyTrace < ensemble.traceCount(); keyTrace++)
	        {
	            EnsembleTrace trace = ensemble.trace(keyTrace);
	            boolean hasData = trace.hasData();
	            if(projectPath == null)
	            {
	                okayTraceCount = hasData ? 1 : 0;
	                break;
	            }
	            if(!hasData) continue;
	            if(!trace.traceOkay()) continue;
	            ++okayTraceCount;
	        }

	        if(okayTraceCount == 0)
	        {
	            System.out.println(STRINGS[15] + shotNumber + STRINGS[1] + shotNumber);
	            return;
	        }

	        EnsembleHeaderDictionary dict = ensemble.dictionary();
	        int colOffset   = dict.getEntryIndex(STRINGS[19], STRINGS[13]);
	        int colFldepth  = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[17]);
	        int colChannel  = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[23]);
	        int colGndElv   = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[12]);

	        int chan = 0; // Does nothing but make Eclipse quiet.
	        boolean init = true;
	        float dt = ensemble.trace(0).data().getSampleInterval();
	        for(int keyTrace = 0; keyTrace < ensemble.traceCount(); keyTrace++)
	        {
	            EnsembleTrace trace = ensemble.trace(keyTrace);
	            if(projectPath == null) return;
	            // A skipped trace still closes its channel group below.
	            boolean okay = trace.hasData() && trace.traceOkay();

	            int channel = trace.header().getInt(colChannel);

	            if( init && okay )
	            {
	                init = false;
	                chan = channel;
	                exporter.prep(shotNumber, chan, trace.data().length());
	            }

	            if(okay && channel == chan)
	            {
	                int fileChannel = trace.header().getInt(colFldepth);
	                float gndElv = trace.header().getFloat(colGndElv);
	                float offset = trace.header().getFloat(colOffset);

	                float samples = offset/dt;
	                exporter.add(fileChannel, samples, gndElv, trace.normalize());
	            }

	            if(!init && (keyTrace == ensemble.traceCount()-1 || ensemble.trace(keyTrace+1).header().getInt(colChannel) != channel))
                {
	                exporter.finish();
	                init = true;
	            }
	        }
	    }
	    catch(Exception ex)
	    {
	        ExceptionMonitor.add(ex);
	    }
	}

	@Deprecated
	protected void writeSegyFile(final int shotKey, final String path)
	{
	    String projectPath = ShotExporter.getProjectPath();
	    try
	    {
	        Table_Abstract shotTable = RefractionContext.getInstance().getShotTable();
	        final int colShot = shotTable.column_indexOfColumn(STRINGS[28]);
	        final int shotNumber = shotTable.getInt(shotKey, colShot);

	        Ensemble ensemble = new Ensemble();
	        RefractionContext.getInstance().ensemble_Shot(ensemble, shotNumber, true);
	        ensemble.sortInt(0, STRINGS[6], STRINGS[14], STRINGS[9], STRINGS[10]);
	        Tools_Ensemble.computeAzimuthAndOffset(ensemble);

	        final int sampleCount = 4 + ensemble.trace(0).data().length();
	        int dataKey = 0;
	        final int offsetIndex = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[22]);
	        final int fldepthIndex = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[29]);
	        final int channelIndex = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[23]);
	        final int gndElvIndex = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[4]);

	        // ===================================================================================================== //
	        // Determine if all header and data is okay. //
	        // ----------------------------------------------------------------------------------------------------------- //
	        for(int traceKey = 0; traceKey < ensemble.traceCount(); traceKey++)
	        {
	            EnsembleTrace trace = ensemble.trace(traceKey);
	            boolean hasData = trace.hasData();
	            if(projectPath == null)
	            {
	                dataKey = hasData ? 1 : 0;
	                break;
	            }
	            if(!hasData) continue;
	            if(!trace.traceOkay()) continue;
	            ++dataKey;
	        }

	        if(dataKey == 0)
	        {
	            System.out.println(STRINGS[5]);
	            return;
	        }

	        File file = new File(path);
	        if(file.exists())
	        {
	            boolean bool = file.delete();
	            if(!bool) throw new Exception(STRINGS[3] + path);
	        }

	        FileOutputStream fileOutputStream = new FileOutputStream(file);
	        FileChannel fileChannel = fileOutputStream.getChannel();

	        final String magic = STRINGS[16];
	        final byte magicPrefix = -109;
	        final byte[] magicBytes = magic.getBytes(StandardCharsets.UTF_8);
	        final byte version = 1;
	        final byte reserved = 0;
	        final String keysOrder = STRINGS[27];
	        final byte[] keysOrderBytes = keysOrder.getBytes(StandardCharsets.UTF_8);
	        final String keysFormat = STRINGS[24];
	        final byte[] keysFormatBytes = keysFormat.getBytes(StandardCharsets.UTF_8);
	        final String dataFormat = STRINGS[31] + dataKey + "" + sampleCount + STRINGS[18];
	        final byte[] dataFormatBytes = dataFormat.getBytes(StandardCharsets.UTF_8);
	        final String newline = "\n"; // newline string
	        final byte[] newlineBytes = newline.getBytes(StandardCharsets.UTF_8);

	        int headerSize = 1 + magicBytes.length + 4 + keysOrderBytes.length + keysFormatBytes.length
	                + dataFormatBytes.length + newlineBytes.length;
	        int remainder = headerSize % 16;
	        int extra = 0;
	        if(remainder != 0)
	        {
	            extra = 16 - remainder;
	        }
	        short magicNumberSize = (short)(headerSize + extra - 10);
	        byte[] magicNumberSizeBytes = new byte[2];
	        magicNumberSizeBytes[0] = (byte)(magicNumberSize);
	        magicNumberSizeBytes[1] = (byte)(magicNumberSize >> 8);

	        int totalDataSize = headerSize + extra + 4 * dataKey * sampleCount;
	        ByteBuffer buffer = ByteBuffer.allocate(totalDataSize);
	        buffer.order(ByteOrder.LITTLE_ENDIAN);
	        buffer.put(magicPrefix);
	        buffer.put(magicBytes);
	        buffer.put(version);
	        buffer.put(reserved);
	        buffer.put(magicNumberSizeBytes);
	        buffer.put(keysOrderBytes);
	        buffer.put(keysFormatBytes);
	        buffer.put(dataFormatBytes);
	        padding:
	        {
	            if(extra > 0)
	            {
	                byte[] extraBytes = new byte[extra];
	                for(int i = 0; i < extra; i++) // Fill header with spaces.
    	            {
	                    extraBytes[i] = 32;
	                    if(projectPath == null) break padding;
                    }
	                buffer.put(extraBytes);
	            }
	            buffer.put(newlineBytes);
	        }

	        writeData:
	        {
	            for(int traceKey = 0; traceKey < ensemble.traceCount(); traceKey++)
	            {
	                EnsembleTrace trace = ensemble.trace(traceKey);
	                boolean hasData = trace.hasData();
	                if(projectPath == null) break writeData;
	                if(!hasData) continue;
	                if(!trace.traceOkay()) continue;

	                final float offset = trace.header().getInt(channelIndex);
	                final float fldepth = trace.header().getInt(fldepthIndex);
	                final float oo = trace.header().getFloat(gndElvIndex);
	                final float channel = trace.header().getFloat(offsetIndex);
	                buffer.putFloat(offset);
	                buffer.putFloat(fldepth);
	                buffer.putFloat(channel);
	                buffer.putFloat(oo);
	                final float[] data = trace.normalize();
	                for(int i = 0; i < trace.data().length(); i++)
	                {
	                    buffer.putFloat(data[i]);
	                }
	            }
	            buffer.flip();
	            fileChannel.write(buffer);
	        }
	        fileChannel.close();
	        fileOutputStream.flush();
	        fileOutputStream.close();
	    }
	    catch(Exception ex)
	    {
	        ExceptionMonitor.add(ex);
	    }
	}

	public void printFileHeader(final String filename)
	{
	    String projectPath = ShotExporter.getProjectPath();
	    try
	    {
	        RandomAccessFile file 				= new RandomAccessFile(filename, "r");
	        long length 							= file.length();
	        ByteBuffer buffer 					= ByteBuffer.allocate((int)length);
	        file.read(buffer.array());
	        buffer.order(ByteOrder.LITTLE_ENDIAN);
	        int version 							= buffer.get() & 255;

	        final int magicSize = 5;
	        byte[] magicBytes = new byte[magicSize];
	        for(int i = 0; i < magicSize; i++)
	        {
	            magicBytes[i] = buffer.get();
	            if(projectPath == null) return;
	        }
	        String magic = new String(magicBytes);
	        byte reserved1 					= buffer.get();
	        byte reserved2 					= buffer.get();
	        short headerSize 				= buffer.getShort();
	        System.out.println(STRINGS[11] + version);
	        System.out.println(STRINGS[20] + magic);
	        System.out.println(STRINGS[2] + (reserved1 & 255));
	        System.out.println(STRINGS[32] + (reserved2 & 255));
	        System.out.println(STRINGS[26] + headerSize);
	        byte[] headerBytes 				= new byte[headerSize];
	        buffer.get(headerBytes);
	        String head 					= new String(headerBytes);
	        head.toCharArray();
	        System.out.println(STRINGS[30] + head);

	        file.close();
	    }
	    catch(Exception ex)
	    {
	        ExceptionMonitor.add(ex);
	    }
	}
}
