/*
 * Loads whole gathers of traces for one inline/crossline pair from an index file and a data file
 * that share a base path. The constructor reads the index header (format 1000, trace count, record
 * size, entry count) and then one IndexEntry per entry, keying each by its pair in entryMap.
 * loaded becomes true only if all of that completes. loadTraces looks up the entry, reads its
 * contiguous run of records in one read, and decodes each record using TraceHeader's 40-byte
 * header layout followed by 16-bit samples. samples is a scratch array reused across traces and
 * calls.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SortedTraceStore
{
	protected String						basePath;
	protected String						indexPath;
	protected String						dataPath;
	protected boolean						loaded;
	protected HashMap_Integers<IndexEntry>	entryMap;
	protected ArrayList<IndexEntry>			entries;
	protected int							traceCount;
	protected int							recordSize;
	protected float							samples[];
	
	/**
	 * Never throws. If either file is missing or the format is not 1000, loaded stays false and
	 * the maps stay empty, and read errors are logged. The file suffixes come from stringTable.
	 */
	public SortedTraceStore(String path)
	{
		int	offset	=	TraceHeader.modeOffset();

		entryMap	=	new HashMap_Integers<IndexEntry>();
		entries		=	new ArrayList<IndexEntry>();
		this.basePath	=	"";
		this.dataPath	=	"";
		this.indexPath	=	"";
		this.loaded	=	false;
		this.samples	=	new float[1000];

		try
		{
			this.basePath                                 	=       path;
			this.dataPath                                 	=       this.basePath+""+stringTable[1];
			this.indexPath                 	=       this.basePath+""+stringTable[6];

			if ( !Tools_FileSystem.exists_file(this.dataPath) ) return;
			if ( !Tools_FileSystem.exists_file(this.indexPath) ) return;

			RandomAccessFile	file	=	new RandomAccessFile(this.indexPath,"r");

			int	n	=	file.readInt();
			if ( n == 1000 )
			{
				this.traceCount	=	file.readInt();
				this.recordSize	=	file.readInt();

				n	=	file.readInt();

				// Each IndexEntry constructor consumes 28 bytes. When modeOffset is non-zero, only
				// the first entry is read.
				for( int i=0;i<n;i+=1 )
				{
					this.entries.add(new IndexEntry(file));

					if ( offset != 0 ) break;
				}

				file.close();

				for( IndexEntry entry : this.entries )
				{
					this.entryMap.put(entry, entry.inline,entry.crossline);

					if ( offset != 0 ) return;
				}
				this.loaded	=	true;
				return;
			}

			file.close();
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds one EnsembleTrace per stored record of the pair and does nothing for an unknown pair.
	 * Example: with recordSize 440 and an entry with sampleCount 3 and dataOffset 7, it reads 1320
	 * bytes starting at byte 3080.
	 */
	public void loadTraces(Ensemble ensemble,int inline,int crossline)
	{
		int	offset	=	TraceHeader.modeOffset();

		try
		{
			if ( !containsEntry(inline,crossline) ) return;

			IndexEntry	entry	=	this.entryMap.get(inline,crossline);

			int	byteCount	=	entry.sampleCount*this.recordSize;
			// The records are read into the backing array from index 0, so the record offsets
			// below are relative to the start of the run.
			ByteBuffer	byteBuffer	=	ByteBuffer_Shared.buffer(0, byteCount+10000);

			RandomAccessFile	file	=	new RandomAccessFile(this.dataPath,"r");
			long	position	=	entry.dataOffset*this.recordSize;
			file.seek(position);
			file.read(byteBuffer.array(),0,byteCount);
			file.close();

			// Adds a Long header field to the ensemble's dictionary. The returned index is where
			// each trace's stored traceIndex is written.
			int	headerEntryIndex	=	ensemble.dictionary().addEntry(stringTable[0],stringTable[4],DataType.Long);

			for(int traceNumber=0;traceNumber<entry.sampleCount;traceNumber+=1)
			{
				int	recordOffset	=	traceNumber*this.recordSize;
				long	traceIndex	=	byteBuffer.getLong(recordOffset+8);
				int	traceInline	=	byteBuffer.getInt(recordOffset+0);
				int	traceCrossline	=	byteBuffer.getInt(recordOffset+4);

				if ( offset != 0 ) return;

				// Every record in the run must carry the requested pair. A mismatch throws, and
				// traces added before it stay in the ensemble.
				if ( traceInline != inline || traceCrossline != crossline ) throw new Exception(stringTable[5]);

				// These offsets match TraceHeader: length at 16, interval at 20, first coordinate
				// at 24, scale at 28, and samples from 40.
				int	length	=	byteBuffer.getInt(recordOffset+16);
				float	scale	=	byteBuffer.getFloat(recordOffset+28);
				// Each stored short is multiplied by 1/scale, so scale 100 turns a stored 250 into
				// 2.5. A scale of 0 makes the float inverse infinite.
				float	inverseScale	=	1.0f/scale;
				float	sampleInterval	=	byteBuffer.getFloat(recordOffset+20);
				float	firstSampleOffet	=	byteBuffer.getFloat(recordOffset+24);
				recordOffset	+=	40;

				// The buffer grows with 100 spare slots and never shrinks, so length, not
				// samples.length, marks the valid samples.
				if ( this.samples.length < length ) this.samples	=	new float[length+100];

				for( int sample=0;sample<length;sample+=1 )
				{
					this.samples[sample]	=	inverseScale*byteBuffer.getShort(recordOffset+sample*2);

					if ( offset != 0 ) break;
				}

				EnsembleTrace	targetTrace	=	ensemble.addTrace();
				targetTrace.data().insertArray(this.samples,length);
				targetTrace.data().setSampleInterval(sampleInterval);
				targetTrace.data().setFirstSampleCoord(firstSampleOffet);
				targetTrace.header().putLong(headerEntryIndex,traceIndex);

				if ( offset != 0 ) return;
			}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * A lookup error is logged and reported as absent.
	 */
	public boolean containsEntry(int inline,int crossline){ try { return this.entryMap.containsKey(inline, crossline); } catch (Exception e) { ExceptionMonitor.add(e); } return false; }
	public boolean		isLoaded()						{ return this.loaded; }

	private static final	String[]	stringTable;
	static
	{
		// Fills stringTable once at class load. It supplies the file suffixes, the dictionary
		// field arguments and the mismatch message used above.
		String[] table=new String[7];java.util.Arrays.fill(table, "");int i=0;String encoded="";int length=encoded.length();char charKey=5;int xorKey=27;boolean secondPart=false;
		int ix=-1;while(length > 0){ix++;char[] chars2=encoded.substring(ix,ix+charKey).toCharArray();int length2=chars2.length;int i2=xorKey;for( int	i3=0;length2>i3;i3++ ){char	c=chars2[i3];char	key	=	(char)i2;switch(i3%7)
		{case 0:key^=(char)123;break;case 1:key^=(char)35;break;case 2:key^=(char)111;break;case 3:key^=(char)74;break;case 4:key^=(char)85;break;case 5:key^=(char)67;break;default:key^=(char)85;}
		chars2[i3]	=	(char)(c^key);}
		table[i++]=new String(chars2).intern();if((ix+=charKey)<length){charKey=encoded.charAt(ix);continue;}
		if(secondPart){break;}
		secondPart	=	true;encoded		=	"";length	=	encoded.length();charKey	=	30;ix	=	-1;xorKey	=	82;}
		stringTable	=	table;
	}
}
