/*
 * Stores one fixed-length int array per row, for a table column, and writes it to or reads it from
 * a RandomAccessFile in a binary layout. The constructors allocate a grid with at least 100 row
 * slots, and resize grows it when more rows are needed. save writes a header, a version, the name,
 * the row count and the array length, then every int in row order through a shared ByteBuffer;
 * read checks the same fields before it allocates. Callers get and set whole rows through
 * putIntArray and getIntArray. Most failures are reported to ExceptionMonitor and then rethrown.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_IntArray extends Column_Abstract implements Serializable {

	/**
	 * Row slots made here hold null arrays until a constructor or read replaces the grid; the
	 * no-argument constructor keeps them.
	 */
	protected int[][] data = new int[100][];
	/**
	 * Every row holds exactly this many ints; save, read, resize and putIntArray all depend on it.
	 */
	int arrayLength;
	
	@Override
	public String uniqueID() {
		return strings[1];
	}
	
	public Column_IntArray(String s, int l) throws Exception {
		try {
		arrayLength = l;
		if (s.length() < 1) {
			throw new Exception (strings[2]);
		}
		this.columnName = s;
		this.data = new int[100][l];
		this.clearModificationFlag();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;		
		}
	}
	
	public Column_IntArray(String s, int rows, int l) throws Exception {
		try {
			arrayLength = l;
			if (s.length() < 1) {
				throw new Exception (strings[4]);
			}
			this.columnName = s;
			// Always leaves 100 spare rows, with 100 as the minimum: rows=50 gives 150, and
			// rows=-80 gives 100.
			rows = Math.max(100,rows + 100);
			this.data = new int[rows][l];
			this.clearModificationFlag();
		}
			catch (Exception e) {
				ExceptionMonitor.add(e);
				throw e;		
			}		
	}
	
	public Column_IntArray() {
	}
	
	@Override
	public void remove (int i) {
		
		try {
		// Moves row references down by one slot without copying values; the number of slots stays
		// the same.
		for (int x=i;x<data.length-1;x++) {
			data[x] = data[x+1];;
		}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);		
		}
	}
	
	@Override
	public void sort(int size) {
		
		try {
		size	= Math.min(data.length,size );
		boolean switched = true;
		while (switched) {
			switched = false;
			for (int i=0;i<size-1;i++) {
				int[] x = data[i];
				int[] y = data[i+1]; 
			}
		}		
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void save(RandomAccessFile s) throws Exception {
		try {
		s.writeInt(92876464); // header
		s.writeInt(1000);  // version
		s.writeUTF(columnName);
		s.writeInt(data.length);
		s.writeInt(arrayLength);
		// The layout is row-major, four bytes per int: 100 rows of 3 ints write 1200 bytes after
		// the fields above.
		int byteSize = 4 * data.length * arrayLength;
		ByteBuffer buffer = ByteBuffer_Shared.buffer(0,byteSize);		
		for (int row=0;row<data.length;row++) {
			for (int i=0;i<arrayLength;i++) {
				buffer.putInt(data[row][i]);
			}
		}		
		s.write(buffer.array(),0,byteSize);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);		
			throw e;
		}
		
	}
	
	@Override
	public void read (RandomAccessFile s) throws Exception {
		try {
			int header = s.readInt();
			if (header != 92876464) {
				throw new Exception(strings[3]);
			}
			int version = s.readInt();
			if (version != 1000) {
				throw new Exception(strings[0]);
			}		
		columnName = s.readUTF();
		int len = s.readInt();
		arrayLength = s.readInt();
		// Computed as a long so that large counts can't overflow before the check: 100000 rows of
		// 10000 ints give 4,000,000,000, which is over Integer.MAX_VALUE and is rejected.
		long totalBytes = 4L * len * arrayLength;
		if (len < 0 || arrayLength < 0 || totalBytes > Integer.MAX_VALUE
				|| totalBytes > s.length() - s.getFilePointer()) {
			throw new Exception("Invalid column size: " + len + " x " + arrayLength);
		}
		data = new int[len][arrayLength];
		int byteSize = (int) totalBytes;
		ByteBuffer buffer = ByteBuffer_Shared.buffer(0,byteSize);		
		s.read(buffer.array(),0,byteSize);
		for (int row=0;row<data.length;row++) {
			for (int i=0;i<arrayLength;i++) {
				data[row][i] = buffer.getInt();
			}
		}		
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public Column_Abstract createExactCopy() {
		try {
		// The new column gets max(100, rows+100) slots, so copying 100 rows gives a copy with 200
		// slots. putIntArray copies values, so the copy does not share row arrays with this
		// column.
		Column_IntArray c = new Column_IntArray(columnName,data.length, arrayLength );
		for (int u=0;u<data.length;u++) {
			c.putIntArray(u,data[u]);
		}
		c.clearModificationFlag();
		return c;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	@Override
	public DataType type() {
		return DataType.Int;

	}
	
	protected void resize(int rows) throws Exception {
		try {
		if (rows < data.length) {
			return;
		}
		// Adds half the current capacity as headroom: asking for 120 rows with 100 slots allocates
		// 170, and rows 100 to 169 are filled with -999999. A request equal to the current length
		// still grows.
		rows += data.length/2;
		int[][] t2 = new int[rows][];	
		int e = 0;	
		for (int i=0; i<data.length;i++) {
			// Copying each row keeps the new grid independent of the old row arrays.
			t2[i] = Arrays.copyOf(data[i],arrayLength);
		}
		e = data.length;
		// new rows are filled with the empty-value marker
		for (int i=e; i<rows;i++) {
			t2[i] = new int[arrayLength];
			for (int x=0;x<arrayLength;x++) {
				t2[i][x] = -999999;
			}
		}
		data = (int[][])null;
		data = t2;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void putBool(int row, boolean b) throws Exception {

	}

	@Override
	public boolean getBool(int row) throws Exception {
		return false;
	}

	@Override
	public void putLong(int row, long l) throws Exception {

	}

	@Override
	public long getLong(int row) throws Exception {
		return 0;
	}

	@Override
	public void putInt(int row, int i) throws Exception {
	
	}

	@Override
	public int getInt(int row) throws Exception {
		return 0;
	}

	@Override
	public void putFloat(int row, float f) throws Exception {

	}

	@Override
	public float getFloat(int row) throws Exception {
		return 0;
	}

	@Override
	public void putDouble(int row, double d) throws Exception {

	}

	@Override
	public double getDouble(int row) throws Exception {
		return 0;
	}

	@Override
	public void putString(int row, String value) throws Exception {

		
	}

	@Override
	public String getString(int row, int si) throws Exception {
		return "";
	}

	@Override
	public String getString(int row) throws Exception {
		return "";
	}

	@Override
	public void putIntArray(int row, int[] data) {
		// Writes are silently ignored when the row is out of range or the array length is wrong.
		// Values are copied into the existing row array, so the caller's array is not kept.
		if (row>=0 && row<this.data.length && data.length == arrayLength) {
			System.arraycopy(data, 0, this.data[row], 0, arrayLength);
		}
	}

	@Override
	public int[] getIntArray(int row) {
		if (row>=0 && row<data.length) {
			// Returns the stored array itself, so changes made by the caller change the column.
			return data[row];
		}
		return null;
	}

	@Override
	public void putFloatArray(int row, float[] data) {
	
		
	}

	@Override
	public float[] getFloatArray(int row) {
		return null;
	}

	public int getArrayLength() {
		return arrayLength;
	}
	
	/**
	 * Filled once by the static block and used for exception messages and for uniqueID.
	 */
	static private final String[] strings;
	
	// Decodes the packed string table: two passes over segments whose length
	// follows each segment, each char XORed with a pass key and a position mask.
	static {
		String[] results = new String[5];
		java.util.Arrays.fill(results, "");
		int r = 0;
		String temp = "";
		int tempLen = temp.length();
		int base = 0x14;
		int key = 21;
		int i = -1;
		boolean secondPass = false;

		while (tempLen > 0) {
			i++;
			char[] chars = temp.substring(i, i + base).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0 :
					mask = 20;
					break;
				case 1 :
					mask = 68;
					break;
				case 2 :
					mask = 71;
					break;
				case 3 :
					mask = 72;
					break;
				case 4 :
					mask = 29;
					break;
				case 5 :
					mask = 103;
					break;
				default :
					mask = 123;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			results[r++] = new String(chars).intern();
			i += base;
			if (i < tempLen) {
				base = temp.charAt(i);
				continue;
			}
			if (secondPass) {
				break;
			}
			secondPass = true;
			temp = "";
			tempLen = temp.length();
			base = 0xE;
			key = 45;
			i = -1;
		}

		strings = results;
	}
	
}
