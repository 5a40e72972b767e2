/*
 * Stores one named column of doubles in a growable array. Every typed put and get goes through
 * putDouble and getDouble, so bools, ints, longs, floats and strings are converted to and from
 * doubles. Both call resize first, so reading or writing any index past the end grows the array
 * and fills the new slots with the missing-value flag -999999.0. Writes mark their index as
 * modified, and the constructors and createExactCopy clear that flag once setup is done. save and
 * read share one binary layout: a fixed marker int, version 1000, the name, the slot count and the
 * raw doubles.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

public class Column_Double extends Column_Abstract implements Serializable
{
	protected double[] values = null;
	protected HashMap<Integer, int[]> intArrays = null;
	protected HashMap<Integer, float[]> floatArrays = null;
	/**
	 * Message table filled once by the static block below and read by index in uniqueID, both
	 * constructors and read.
	 */
	private final static String[] strings;

	// decodes the message strings used by this class
	static
	{
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk; each later chunk's length is taken from the character just
		// before that chunk in data.
		char chunkLength = '\u001a';
		int position = -1;
		outer: while (dataLength > 0)
		{
			int seed = 99;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (pass)
						{
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < dataLength)
							{
								chunkLength = data.charAt(position);
								break;
							}
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < dataLength)
							{
								chunkLength = data.charAt(position);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							chunkLength = '\u0014';
							position = -1;
							break;
						}
						seed = 43;
						position++;
						chunk = data.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int key;
					switch (index % 7)
					{
					case 0:
						key = 100;
						break;
					case 1:
						key = 121;
						break;
					case 2:
						key = 4;
						break;
					case 3:
						key = 102;
						break;
					case 4:
						key = 96;
						break;
					case 5:
						key = 23;
						break;
					default:
						key = 23;
						break;
					}
					// Each character is XORed with seed ^ key, where key cycles through seven
					// positions by index; seed is 99 in the first pass and 43 after data is reset.
					chars[index] = (char) (chars[index] ^ (seed ^ key));
					index++;
				}
			}
		}
		strings = decoded;
	}

	public Column_Double()
	{
	}

	@Override
	public String uniqueID()
	{
		return Column_Double.strings[1];
	}

	public Column_Double(String name) throws Exception
	{
		try
		{
			// should have a column name
			if (name.length() < 1)
			{
				throw new Exception(Column_Double.strings[2]);
			}

			columnName = name;
			// create 100 slots to start out..
			values = new double[100];
			clearModificationFlag();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public Column_Double(String name, int initialSize) throws Exception
	{
		try
		{
			// should have a column name
			if (name.length() < 1)
			{
				throw new Exception(Column_Double.strings[0]);
			}

			columnName = name;
			// create at least 100 slots to start out..
			int size = Math.max(100, initialSize + 100);
			values = new double[size];
			clearModificationFlag();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void remove(int index)
	{
		try
		{
			// Shifts every later slot left by one, but the array keeps its length, so the last
			// slot keeps its old value.
			for (int i = index; i < values.length - 1; i++)
			{
				values[i] = values[i + 1];
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void sort(int sortCol)
	{
		// nothing to do for this column type
	}

	@Override
	public void save(RandomAccessFile raFile) throws Exception
	{
		try
		{
			// Fixed marker that read checks before anything else.
			raFile.writeInt(92876464);
			// save current version.
			final int currentVersion = 1000;

			raFile.writeInt(currentVersion);
			raFile.writeUTF(columnName);
			// write number of elements
			raFile.writeInt(values.length);
			// now write the values
			final int byteCount = Double.BYTES * values.length;

			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, byteCount);
			// Writes every slot, including unused padding, so a column made with the one-argument
			// constructor writes 100 doubles (800 bytes).
			for (int i = 0; i < values.length; i++)
			{
				buffer.putDouble(values[i]);
			}
			raFile.write(buffer.array(), 0, byteCount);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void read(RandomAccessFile raFile) throws Exception
	{
		int version;
		try
		{
			int fileID = raFile.readInt();
			if (fileID != 92876464)
			{
				throw new Exception(Column_Double.strings[4]);
			}
			// read the current version
			version = raFile.readInt();
			if (version != 1000)
			{
				throw new Exception(Column_Double.strings[3]);
			}
			columnName = raFile.readUTF();
			// read number of elements
			int length = raFile.readInt();
			// Rejects a count the file cannot hold: a count of 10 needs 80 bytes left after the
			// pointer, and the upper bound keeps the byte count from overflowing an int.
			long remaining = raFile.length() - raFile.getFilePointer();
			if (length < 0 || length > Integer.MAX_VALUE / Double.BYTES
					|| (long) length * Double.BYTES > remaining)
			{
				throw new Exception("Invalid element count: " + length);
			}
			values = new double[length];
			// now read the values
			final int byteCount = Double.BYTES * length;

			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, byteCount);
			raFile.read(buffer.array(), 0, byteCount);
			for (int i = 0; i < values.length; i++)
			{
				values[i] = buffer.getDouble();
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public Column_Abstract createExactCopy()
	{
		Column_Double copy = null;
		try
		{
			// The constructor adds 100 spare slots, so the copy is longer than the source, and its
			// extra slots hold 0.0 rather than -999999.0.
			copy = new Column_Double(columnName, values.length);
			// copy the values
			for (int i = 0; i < values.length; i++)
			{
				copy.putDouble(i, values[i]);
			}
			// putDouble marked every copied index as modified, so the copy is reset to unmodified.
			// Only the double slots are copied; the copy's int and float array maps stay null.
			copy.clearModificationFlag();
		} catch (Exception e)
		{
			// should never happen, if it did something's wrong with live copy
			ExceptionMonitor.add(e);
			return null;
		}
		return copy;
	}

	@Override
	public DataType type()
	{
		return DataType.Double;
	}

	/**
	 * Used to change the size of the buffer if needed. New slots are filled
	 * with -999999.0.
	 * 
	 * @param index
	 *            index that must fit into the buffer
	 * @throws Exception
	 */
	protected void resize(final int index) throws Exception
	{
		try
		{
			if (index < values.length)
			{
				// buffer already big enough, just return
				return;
			}
			// grow past the index by half the current length
			int newLength = index + (values.length / 2);
			// Grows past the index by half the old length: with 100 slots, index 120 gives 170
			// slots, and slots 100 to 169 get the missing-value flag.
			double[] newValues = Arrays.copyOf(values, newLength);
			double defaultValue = -999999.0;
			for (int i = values.length; i < newLength; i++)
			{
				newValues[i] = defaultValue;
			}
			values = null;
			values = newValues;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//
	// Add Methods
	//
	@Override
	public void putBool(int index, boolean value) throws Exception
	{

		try
		{
			if (value)
			{
				putDouble(index, 1.0);
			} else
			{
				putDouble(index, 0.0);
			}

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//
	// Get Methods
	//
	@Override
	public boolean getBool(int index) throws Exception
	{
		try
		{
			// values with an absolute value above 0.1 count as true
			double value = getDouble(index);
			// add a bit of fudge factor
			if (Math.abs(value) > 0.100f)
			{
				// The double is compared against the widened float 0.1f, which is slightly above
				// 0.1, so 0.1 itself gives false, 0.05 gives false and -0.2 gives true.
				return true;
			}
			return false;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//
	// Add Methods
	//
	@Override
	public void putLong(int index, long value) throws Exception
	{
		try
		{
			putDouble(index, value);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//
	// Get Methods
	//
	@Override
	public long getLong(int index) throws Exception
	{
		try
		{
			// Math.round rounds halves upward: 2.5 gives 3, and -2.5 gives -2.
			return Math.round(getDouble(index));
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}

	}

	//
	// Add Methods
	//
	@Override
	public void putInt(int index, int value) throws Exception
	{
		try
		{
			putDouble(index, value);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}

	}

	//
	// Get Methods
	//
	@Override
	public int getInt(int index) throws Exception
	{
		try
		{
			// Rounded as a long and then narrowed to int, so values beyond the int range wrap.
			return (int) Math.round(getDouble(index));
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//
	// Add Methods
	//
	@Override
	public void putFloat(int index, float value) throws Exception
	{
		try
		{
			putDouble(index, value);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	//
	// Get Methods
	//
	@Override
	public float getFloat(int index) throws Exception
	{
		try
		{
			// Narrowing to float drops precision beyond about seven significant digits.
			return (float) getDouble(index);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void putDouble(int index, double value) throws Exception
	{
		try
		{
			// Grows the array first so that any index at or past the current length fits.
			resize(index);
			values[index] = value;
			// mark the element as modified
			this.setModified(index);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public double getDouble(int index) throws Exception
	{
		try
		{
			// Reading also grows the array: with 100 slots, getDouble(150) extends it to 200 slots
			// and returns -999999.0.
			this.resize(index);
			return values[index];
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void putString(int index, String str) throws Exception
	{
		try
		{
			// try to interpret value as a double
			try
			{
				// remove any whitespace
				str = Tools_Strings.removeSpace(str);
				// A failed parse, or a failure inside putDouble, falls to the inner catch, which
				// stores -999999.0. For example, "abc" becomes -999999.0, and " 3.5 " becomes 3.5
				// once spaces are removed.
				double value = Double.parseDouble(str);
				putDouble(index, value);
			} catch (Exception e)
			{
				// use a missing value flag
				putDouble(index, -999999.0);
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public String getString(int index, int decimalPlaces) throws Exception
	{
		try
		{
			double value = getDouble(index);
			return Tools_Strings.getString(value, decimalPlaces);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public String getString(int index) throws Exception
	{
		try
		{
			double value = getDouble(index);
			// Same as the other overload with two decimal places.
			return Tools_Strings.getString(value, 2);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void putIntArray(int index, int[] value)
	{
		// create the hashMap if needed
		if (intArrays == null)
		{
			intArrays = new HashMap<Integer, int[]>();
		}
		// A second put at the same index replaces the earlier array. These maps are not shifted by
		// remove.
		intArrays.put(index, value);
	}

	@Override
	public int[] getIntArray(int index)
	{
		int[] value = null;
		if (intArrays == null)
		{
			// Returns null until putIntArray has been called at least once, and returns null for
			// any index never stored.
			return null;
		}
		value = intArrays.get(index);
		return value;
	}

	@Override
	public void putFloatArray(int index, float[] value)
	{
		// create the hashMap if needed
		if (floatArrays == null)
		{
			floatArrays = new HashMap<Integer, float[]>();
		}
		floatArrays.put(index, value);
	}

	@Override
	public float[] getFloatArray(int index)
	{
		float[] value = null;
		if (floatArrays == null)
		{
			// Returns null until putFloatArray has been called at least once.
			return null;
		}
		value = floatArrays.get(index);
		return value;
	}

	public int getArrayLength()
	{
		// Always 0 here, whatever the arrays stored in the maps hold.
		return 0;
	}

}
