/*
 * Holds one index record that maps an inline/crossline pair to a run of fixed-size trace records
 * in the data file. It is stored as a magic int, a format int that must be 1000, three ints and a
 * long, which is 28 bytes. SortedTraceStore calls the reading constructor once per record, so each
 * call leaves the file positioned at the next record. write emits the same layout. Reading also
 * checks, and may change, the shared TraceHeader mode.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;

public class IndexEntry
{
	public IndexEntry(int inline, int crossline)
	{
		this.inline = inline;
		this.crossline = crossline;
	}
	
	/**
	 * Reads one record from the current file position. A wrong magic throws with the first
	 * message, and a format other than 1000 or a non-zero modeOffset throws with the second.
	 * Errors are logged to ExceptionMonitor and rethrown, which ends the caller's read loop.
	 */
	public IndexEntry(RandomAccessFile file) throws Exception
	{
		int	offset	=	TraceHeader.modeOffset();

		try
		{
			int	m		=	file.readInt();
			if ( m != magic ) throw new Exception(errorMessages[0]);
			
			int	n	=	file.readInt();
			if ( n == 1000 )
			{
				inline			=	file.readInt();
				crossline		=	file.readInt();
				sampleCount		=	file.readInt();
				dataOffset		=	file.readLong();

				if ( offset != 0 ) throw new Exception(errorMessages[1]);
			}
			else throw new Exception(errorMessages[1]);
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			throw e;
		}

		// advance the shared mode while the refraction context is active
		if ( RefractionContext.getState() != 0 ) TraceHeader.setMode(offset+1);
	}

	/**
	 * Since n is fixed at 1000 the branch always runs, so every write produces exactly the 28
	 * bytes the reading constructor consumes.
	 */
	public void write(RandomAccessFile file) throws Exception
	{
		try
		{
			int	n	=	1000;
			
			file.writeInt(magic);
			file.writeInt(n);
			if ( n == 1000 )
			{
				file.writeInt(inline);
				file.writeInt(crossline);
				file.writeInt(sampleCount);
				file.writeLong(dataOffset);
			}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected int	magic	=	9101444;

	public int		inline;
	public int		crossline;
	public int		sampleCount	=	0;
	/**
	 * sampleCount is the number of consecutive trace records stored for this pair, and dataOffset
	 * is a record index. loadTraces multiplies both by recordSize to get the byte count and the
	 * byte position.
	 */
	public long		dataOffset	=	-9999L;

	private static final	String[]	errorMessages;
	static
	{
		// Fills errorMessages once at class load. Its two entries are the exception texts thrown
		// by the reading constructor.
		String[] table=new String[2];java.util.Arrays.fill(table, "");int i=0;String encoded="";int length=encoded.length();char charKey=16;
		int ix=-1;while(length > 0){ix++;char[] chars=encoded.substring(ix,ix+charKey).toCharArray();
		char[] chars2=chars;int length2=chars2.length;int i2=68;for( int i3=0;length2>i3;i3++ ){char c=chars2[i3];char key=(char)i2;switch(i3%7)
		{case 0:key^=(char)93;break;case 1:key^=(char)72;break;case 2:key^=(char)72;break;case 3:key^=(char)64;break;case 4:key^=(char)60;break;case 5:key^=(char)67;break;default:key^=(char)60;}
		chars2[i3]=(char)(c^key);}table[i++]=new String(chars2).intern();if((ix+=charKey)>=length){break;}charKey=encoded.charAt(ix);}
		errorMessages=table;
	}
}
