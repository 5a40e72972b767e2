/*
 * Base for typed table columns: it holds the column name, a per-row modification flag array, a
 * visibility switch and a trace-header index, and declares the typed row accessors and binary
 * save/read that each subclass implements. Subclass writes call setModified, which, like
 * modified(), first grows the flag array through resizeModification, so any non-negative row can
 * be queried. The two static factories map a type ID or a class name to a fresh subclass built
 * with its no-argument constructor, so the result has no name yet.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.util.Arrays;

public abstract class Column_Abstract implements java.io.Serializable
{
	/**
	 * Written first by save and checked first by read, so a file position that does not start a
	 * column is rejected.
	 */
	protected static final int magicNumber = 92876464; //Column
	/**
	 * Written right after the magic number; read accepts only this exact value.
	 */
	protected static final int versionNumber = 1000;
	protected String columnName;
	/**
	 * One flag per row, set by setModified; starts at 100 entries and only grows.
	 */
	protected boolean[] modifiedFlags;
	public boolean visible;
	/**
	 * Below zero means unset; the constructor stores -999999 so traceHeader_getIndex throws until
	 * traceHeader_setIndex stores a non-negative value.
	 */
	protected int traceIndex;
	
	private static final String[] lookupStrings;
	static
	{
		// Fills the fixed 12-slot table from two encoded sources: each block is XOR-ed character
		// by character with the key combined with a mask that cycles every 7 positions, the
		// character after a block gives the next block's length, and when the first source runs
		// out the loop switches to the second source with its own block size and key.
		String[] decoded = new String[12];
		// Pre-filled so any slot the loop does not reach holds a non-null string.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int blockSize = 13;
		int key = 102;
		boolean lastSource = false;
		int offset = -1;
		while(sourceLength > 0)
		{
			offset++;
			char[] chars = source.substring(offset, offset + blockSize).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 122;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 37;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			offset += blockSize;
			if(offset < sourceLength)
			{
				blockSize = source.charAt(offset);
				continue;
			}
			if(lastSource)
				break;
			//continue with the second encoded block
			lastSource = true;
			source = "";
			sourceLength = source.length();
			blockSize = 16;
			key = 61;
			offset = -1;
		}
		lookupStrings = decoded;
	}

	/**
	 * Leaves columnName null, so name() throws until a subclass constructor or read() sets it.
	 */
	public Column_Abstract()
	{
		this.columnName = null;
		this.modifiedFlags = new boolean[100];
		this.visible = true;
		this.traceIndex = -999999;

	}
	
	public String name() throws Exception	{
		try
		{
			if(columnName == null)
				throw new Exception(lookupStrings[10]);

			return columnName;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public abstract String uniqueID();
	
	/**
	 * Compares the ID case-insensitively against five table entries in turn and returns a new
	 * column for the first match; no match returns null, and a null id throws inside the try, is
	 * logged and also yields null.
	 */
	public static Column_Abstract getColumnFromID(String id)
	{
		try
		{
			if(id.equalsIgnoreCase(lookupStrings[8]))
				return new Column_Int();

			else if(id.equalsIgnoreCase(lookupStrings[2]))
				return new Column_Text();

			else if(id.equalsIgnoreCase(lookupStrings[5]))
				return new Column_Bool();

			else if(id.equalsIgnoreCase(lookupStrings[11]))
				return new Column_Double();

			else if(id.equalsIgnoreCase(lookupStrings[1]))
				return new Column_Float();		
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	/**
	 * Same mapping keyed on the ending of a class name, so a qualified or a simple name matches;
	 * the first matching suffix wins.
	 */
	public static Column_Abstract getColumnFromClassname(String classname)
	{
		try
		{
			if(classname.endsWith(lookupStrings[4]))
				return new Column_Int();

			else if(classname.endsWith(lookupStrings[9]))
				return new Column_Text();

			else if(classname.endsWith(lookupStrings[6]))
				return new Column_Bool();

			else if(classname.endsWith(lookupStrings[0]))
				return new Column_Double();

			else if(classname.endsWith(lookupStrings[7]))
				return new Column_Float();		
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	public abstract void save(RandomAccessFile raFile) throws Exception;
	
	public abstract void read(RandomAccessFile raFile) throws Exception;
	
	public abstract void sort(int indexOffset);
	
	public abstract DataType type();

	public abstract Column_Abstract createExactCopy();

	public abstract void remove(int index);
	
	/**
	 * Resets every flag but keeps the array length.
	 */
	public void clearModificationFlag()
	{
		for(int i = 0; i < modifiedFlags.length; i++)
			modifiedFlags[i] = false;
	}

	protected void resizeModification(int iSmallestSize) throws Exception
	{ 
		try
		{
			//ensures that the array is at least iSmallestSize in length
			//it takes no action if the array is already bigger than iSmallestSize
			if(iSmallestSize < modifiedFlags.length)
				return;
			// New length is the requested row plus half the old length, e.g. 100 flags and row 100
			// give 150; Arrays.copyOf already fills the new tail with false.
			int arrayLength = iSmallestSize + modifiedFlags.length / 2;
			boolean[] values2 = Arrays.copyOf(modifiedFlags, arrayLength);
			//clear the new entries
			for(int i = modifiedFlags.length; i < arrayLength; i++)
				values2[i] = false;
			//clear space for the old pointer
			modifiedFlags = null;
			modifiedFlags = values2;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected void setModified(int row) throws Exception
	{
		try
		{
			// Grows first so a row past the end does not throw; a negative row passes the size
			// check and fails on the write.
			resizeModification(row);
			modifiedFlags[row] = true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public boolean modified(int row) throws Exception
	{
		try
		{
			// Querying a row never written also grows the array and reports false.
			resizeModification(row);
			return modifiedFlags[row];
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public abstract void putLong(int row, long value) throws Exception;

	public abstract long getLong(int row) throws Exception;

	public abstract void putInt(int row, int value) throws Exception;

	public abstract int getInt(int row) throws Exception;

	public abstract void putBool(int row, boolean value) throws Exception;

	public abstract boolean getBool(int row) throws Exception;

	public abstract void putFloat(int row, float value) throws Exception;
	
	public abstract float getFloat(int row) throws Exception;

	public abstract void putDouble(int row, double value) throws Exception;

	public abstract double getDouble(int row) throws Exception;

	public abstract void putString(int row, String value) throws Exception;

	//returns the entire string
	public abstract String getString(int row) throws Exception;

	public abstract String getString(int row, int length) throws Exception;

	public abstract void putIntArray(int row, int value[]);

	public abstract int[] getIntArray(int row);

	public abstract void putFloatArray(int row, float value[]);

	public abstract float[] getFloatArray(int row);

	public int traceHeader_getIndex() throws Exception
	{
		try
		{
			if(traceIndex < 0)
				throw new Exception(lookupStrings[3]);

			return traceIndex;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void traceHeader_setIndex(int value)
	{
		traceIndex = value;
	}

}
