/*
 * Stores one boolean per row in a growable array, with lossy conversions to and from numbers and
 * text so the column can be used through the typed accessors of Column_Abstract. Every numeric or
 * string put funnels into putBool, which grows the array through resize, stores the value and
 * marks the row modified. Every numeric or string get funnels through getBool, which also grows
 * the array, so a read past the end returns false. save and read exchange the magic number,
 * version, name, length and then two bytes per value, staging the bytes in shared buffer slot 0.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Bool extends Column_Abstract implements java.io.Serializable
{
	/**
	 * Row values; the array length itself, not a separate row count, is what save writes and read
	 * restores.
	 */
	protected boolean[] values;

	public Column_Bool()
	{
		super();
		values = new boolean[100];
	}

	public String uniqueID()
	{
		// Type ID for this column, taken from the table built in the static block at the end of
		// the class.
		return lookupStrings2[3];
	}

	public Column_Bool(String name) throws Exception
	{
		super();
		try
		{
			// A null name throws NullPointerException here; it is logged and rethrown like the
			// empty-name case.
			if(name.length() < 1)
				throw new Exception(lookupStrings2[4]);
	
			columnName = name;
	
			values = new boolean[100];
			clearModificationFlag();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex; //re-throw error
		}
	}

	public Column_Bool(String name, int iInitialSize) throws Exception
	{
		super();
		try
		{
			if(name.length() < 1)
				throw new Exception(lookupStrings2[0]);
	
			columnName = name;
	
			// Reserves 100 rows beyond the requested size and never fewer than 100 in all: 50
			// gives 150, -500 gives 100.
			int size = Math.max(100, iInitialSize + 100);
			values = new boolean[size];
			clearModificationFlag();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void sort(int indexOffset) { return; }
	
	public void save(RandomAccessFile raFile) throws Exception
	{
		try
		{
			raFile.writeInt(magicNumber);
			raFile.writeInt(versionNumber);
			raFile.writeUTF(columnName);
			raFile.writeInt(values.length);
	
			// Each boolean is written as a two-byte short, so 150 rows need 300 bytes.
			final int byteSize = values.length * 2;
			// Slot 0 is shared with every other user of that index, so nothing else may use it
			// between filling it here and writing it out below.
			ByteBuffer b = ByteBuffer_Shared.buffer(0, byteSize);
			for(int i = 0; i < values.length; i++)
			{
				try
				{
					if(values[i])
						b.putShort((short)1);
					else
						b.putShort((short)0);
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
	
			// Only the filled prefix of the larger shared array is written.
			raFile.write(b.array(), 0, byteSize);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void read(RandomAccessFile raFile) throws Exception
	{
		try
		{
			int mn = raFile.readInt();
			if(mn != magicNumber)
				throw new Exception(lookupStrings2[1]);
		
			int vn = raFile.readInt();
			if(vn == versionNumber)
			{
				this.columnName = raFile.readUTF();
	
				int length = raFile.readInt();
				// Rejects a negative length, or one whose two-bytes-per-row payload exceeds the
				// bytes left in the file, before allocating the array.
				if(length < 0 || (long)length * 2 > raFile.length() - raFile.getFilePointer())
					throw new Exception("Column length " + length + " does not match file size");
				values = new boolean[length];
	
				final int byteSize = values.length * 2;
				ByteBuffer b = ByteBuffer_Shared.buffer(0, byteSize);
				// Reads straight into the backing array; the buffer position is still 0 after
				// clear, so the getShort calls below start at the first value.
				raFile.read(b.array(), 0, byteSize);
				for(int i = 0; i < values.length; i++)
					values[i] = b.getShort() != 0;
			}
			else
				throw new Exception(lookupStrings2[2]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public Column_Abstract createExactCopy()
	{
		try
		{
			// The copy is sized length + 100, so it ends up 100 rows longer than the source with
			// the extra rows false; a null name makes the constructor throw, and this method then
			// logs and returns null.
			Column_Bool copy = new Column_Bool(columnName, values.length);
			for(int i = 0; i < values.length; i++)
				copy.putBool(i, values[i]);

			// putBool marked every copied row, so the flags are cleared to make the copy start
			// unmodified.
			copy.clearModificationFlag();
			return copy;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	public DataType type()
	{
		return DataType.Bool;
	}

	protected void resize(int row) throws Exception
	{
		try
		{
			//ensures that the array is at least length
			//it takes no action if the array is already bigger than length
			if(row < values.length)
				return;
	
			// New length is the row plus half the old length: 100 entries and row 100 give 150,
			// row 400 gives 450.
			int arrayLength = row + values.length / 2*1;
			boolean[] values2 = Arrays.copyOf(values, arrayLength);
			//clear the new entries
			for(int i = values.length; i < arrayLength; i++)
				values2[i] = false;
			//clear space for the old pointer
			values = null;
			values = values2;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public void remove(int index)
	{
		try
		{
			// Shifts later values down one place; the array keeps its length, the last entry keeps
			// its old value, and the modification flags are not shifted.
			for(int i = index; i < values.length - 1; i++)
				values[i] = values[i + 1];
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void putBool(int row, boolean value) throws Exception
	{
		try
		{
			// Grows before writing, and marks the row modified only after the value is stored.
			resize(row);
			values[row] = value;
			setModified(row);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public boolean getBool(int row) throws Exception
	{
		try
		{
			resize(row);
			return values[row];
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void putLong(int row, long value) throws Exception
	{
		try
		{
			// Any nonzero value stores true and reads give back 1 or 0, so storing 5 and reading
			// it returns 1.
			putBool(row, value != 0);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public long getLong(int row) throws Exception
	{
		try
		{
			return getBool(row) ? 1 : 0;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void putInt(int row, int value) throws Exception
	{
		try
		{
			putBool(row, value != 0);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public int getInt(int row) throws Exception
	{
		try
		{
			return getBool(row) ? 1 : 0;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Any nonzero float, NaN included, stores true.
	 */
	public void putFloat(int row, float value) throws Exception
	{
		try
		{
			putBool(row, value != 0); //TODO: add float error threshold?
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public float getFloat(int row) throws Exception
	{
		try
		{
			return getBool(row) ? 1.0f : 0.0f;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void putDouble(int row, double value) throws Exception
	{
		try
		{
			putBool(row, value != 0);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public double getDouble(int row) throws Exception
	{
		try
		{
			return getBool(row) ? 1.0 : 0.0;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void putString(int row, String value) throws Exception
	{
		try
		{
			// Boolean.parseBoolean gives true only for "true" in any letter case; null, "1" or
			// "yes" all store false.
			boolean d = Boolean.parseBoolean(value);
			// TODO: throw ex if value cannot be parsed
			putBool(row, d);	
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * The length argument is ignored; the full text is returned.
	 */
	public String getString(int row, int length) throws Exception
	{
		return getString(row);
	}
	public String getString(int row) throws Exception
	{
		try
		{
			return Boolean.toString(getBool(row));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void putIntArray(int row, int[] value)
	{
		// TODO: throw ex saying we cannot access this column like this
	}

	public int[] getIntArray(int row)
	{
		// TODO: throw ex saying we cannot access this column like this
		return null;
	}

	public void putFloatArray(int row, float[] value)
	{
		// TODO: throw ex saying we cannot access this column like this

	}

	public float[] getFloatArray(int row)
	{
		// TODO: throw ex saying we cannot access this column like this
		return null;
	}

	public int getArrayLength()
	{
		// TODO: throw ex saying we cannot access this column like this
		return 0;
	}
	
	private static final String[] lookupStrings2;
	static {
		// Fills the fixed 5-slot table the same way as the base class: each block is XOR-ed per
		// character with the key combined with a 7-position cycling mask, the character after a
		// block sets the next block's length, and the second source then takes over with block
		// size 11 and key 68.
		String[] obStringArray = new String[5];
		java.util.Arrays.fill(obStringArray, "");
		int iStrCount = 0;
		String obSourceString = "";
		int iSourceLength = obSourceString.length();
		int iBlockSize = 26;
		int iKey = 30;
		boolean bLastSource = false;
		int iOffset = -1;
		while (iSourceLength > 0) {
			iOffset++;
			char[] obCA = obSourceString.substring(iOffset, iOffset + iBlockSize).toCharArray();
			for (int iI = 0; iI < obCA.length; iI++) {
				int iN;
				switch (iI % 7) {
				case 0:
					iN = 36;
					break;
				case 1:
					iN = 64;
					break;
				case 2:
					iN = 52;
					break;
				case 3:
					iN = 78;
					break;
				case 4:
					iN = 15;
					break;
				case 5:
					iN = 7;
					break;
				default:
					iN = 60;
					break;
				}
				obCA[iI] = (char) (obCA[iI] ^ (iKey ^ iN));
			}
			obStringArray[iStrCount++] = new String(obCA).intern();
			iOffset += iBlockSize;
			if (iOffset < iSourceLength) {
				iBlockSize = obSourceString.charAt(iOffset);
				continue;
			}
			if (bLastSource)
				break;
			// continue with the second encoded block
			bLastSource = true;
			obSourceString = "";
			iSourceLength = obSourceString.length();
			iBlockSize = 11;
			iKey = 68;
			iOffset = -1;
		}
		lookupStrings2 = obStringArray;
	}
	

	
}
