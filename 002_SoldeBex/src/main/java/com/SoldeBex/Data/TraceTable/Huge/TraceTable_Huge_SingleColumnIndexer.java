package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_Huge_SingleColumnIndexer {
	protected String bufferPath;
	protected String entryPath;
	protected String basePath;
	protected String sectionId;

	protected HashKey_Integer lookupKey;
	protected HashMap<HashKey_Integer, Entry> entries;

	protected long expectedRowCount;
	protected DataType dataType;

	protected boolean ready;

	protected final static int FILE_MAGIC = 434324;

	private static final String[] STRINGS;

	static {
		String[] table = new String[12];
		java.util.Arrays.fill(table, "");
		int count = decodeSegment(table, 0, "", '\u0006', 40);
		decodeSegment(table, count, "", '\u0010', 85);
		STRINGS = table;
	}

	// Splits a segment into length-prefixed chunks and unmasks each chunk into the table.
	private static int decodeSegment(String[] table, int count, String encoded, int firstLength, int key) {
		int length = encoded.length();
		int chunkLength = firstLength;
		int position = -1;
		while (length > 0) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; ++index) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 112;
					break;
				case 1:
					mask = 44;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 74;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 21;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position >= length)
				return count;
			chunkLength = encoded.charAt(position);
		}
		return count;
	}

	public boolean valid() {
		return ready;
	}

	public TraceTable_Huge_SingleColumnIndexer(String basePathVal, String sectionId_Val) throws Exception {
		bufferPath = "";
		entryPath = "";
		lookupKey = new HashKey_Integer(0);
		entries = new HashMap<HashKey_Integer, Entry>();
		ready = false;
		expectedRowCount = 0;
		dataType = DataType.Int;

		try {
			sectionId = sectionId_Val;
			basePath = basePathVal;

			bufferPath = fileNameBuffer(basePath, sectionId);
			entryPath = fileNameEntry(basePath, sectionId);

			if (Tools_FileSystem.exists_file(bufferPath) && Tools_FileSystem.exists_file(entryPath)) {
				readEntries();
				ready = true;
			} else {
				// Section not on disk
				clear();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void clear() throws Exception {
		try {
			entries.clear();
			Tools_FileSystem.deleteFile(bufferPath);
			Tools_FileSystem.deleteFile(entryPath);
			ready = false;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected void readEntries() throws Exception {
		try {
			entries.clear();

			RandomAccessFile file = new RandomAccessFile(entryPath, "r");

			// Read file magic and version
			dataType = DataType.Int;
			int fileMagic = file.readInt();
			int fileVersion = file.readInt();
			if (fileMagic != FILE_MAGIC) {
				file.close();
				throw new Exception(STRINGS[8]);
			}
			if (fileVersion == 1002) {
				dataType = DataType.Long;
				int count = file.readInt();
				for (int index = 0; index < count; ++index) {
					Entry entry = new Entry(0);
					entry.key = file.readInt();
					entry.count = file.readInt();
					entry.fileOffset = file.readLong();
					entries.put(new HashKey_Integer(entry.key), entry);
				}
			} else if (fileVersion == 1001) {
				int count = file.readInt();
				for (int index = 0; index < count; ++index) {
					Entry entry = new Entry(0);
					entry.key = file.readInt();
					entry.count = file.readInt();
					entry.fileOffset = file.readLong();
					entries.put(new HashKey_Integer(entry.key), entry);
				}
			} else if (fileVersion == 1000) {
				int count = file.readInt();
				for (int index = 0; index < count; ++index) {
					Entry entry = new Entry(0);
					entry.key = file.readInt();
					entry.count = file.readInt();
					entry.fileOffset = file.readInt();
					entries.put(new HashKey_Integer(entry.key), entry);
				}
			}

			file.close();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public static String fileNameBuffer(String basePathVal, String sectionId_Val) {
		return basePathVal + "" + STRINGS[11] + sectionId_Val + STRINGS[2];
	}

	public static String fileNameEntry(String basePathVal, String sectionId_Val) {
		return basePathVal + "" + STRINGS[7] + sectionId_Val + STRINGS[0];
	}

	public int get(int key, int firstRow, Column_Abstract column) throws Exception {
		try {
			lookupKey.value = key;

			if (!entries.containsKey(lookupKey))
				return firstRow;

			Entry entry = entries.get(lookupKey);
			ByteBuffer buffer;

			if (dataType == DataType.Long) {
				int size = 4 + 8 * entry.count;
				buffer = ByteBuffer_Shared.buffer(0, size);
				RandomAccessFile file = new RandomAccessFile(bufferPath, "r");
				file.seek(entry.fileOffset);
				file.read(buffer.array(), 0, size);
				file.close();

				int key_Verify = buffer.getInt();
				if (key_Verify != key)
					throw new Exception(STRINGS[10]);

				int rowIndex = firstRow;
				for (int index = 0; index < entry.count; ++index) {
					long value = buffer.getLong();
					column.putLong(rowIndex, value);
					rowIndex++;
				}
				firstRow += entry.count;
			} else if (dataType == DataType.Int) {
				int size = 4 + 4 * entry.count;
				buffer = ByteBuffer_Shared.buffer(0, size);
				RandomAccessFile file = new RandomAccessFile(bufferPath, "r");
				file.seek(entry.fileOffset);
				file.read(buffer.array(), 0, size);
				file.close();

				int key_Verify = buffer.getInt();
				if (key_Verify != key)
					throw new Exception(STRINGS[3]);

				int rowIndex = firstRow;
				for (int index = 0; index < entry.count; ++index) {
					int value = buffer.getInt();
					column.putInt(rowIndex, value);
					rowIndex++;
				}
				firstRow += entry.count;
			}

			return firstRow;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void prepare_FirstPass(long rowCount) throws Exception {
		try {
			// Clear stale data if it exists
			clear();

			expectedRowCount = rowCount;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void add_FirstPass(int key) throws Exception {
		try {
			try {
				lookupKey.value = key;
				if (!entries.containsKey(lookupKey))
					entries.put(new HashKey_Integer(key), new Entry(key));
			} catch (Exception ex) {
				throw ex;
			}

			Entry entry = entries.get(lookupKey);
			entry.count++;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void prepare_SecondPass() throws Exception {
		try {
			for (Entry entry : entries.values()) {
				try {
					entry.filled = 0;
					entry.values = new long[entry.count];
				} catch (Exception ex) {
					throw ex;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void add_SecondPass(int key, long value) throws Exception {
		try {
			lookupKey.value = key;
			Entry entry = entries.get(lookupKey);
			try {
				entry.values[entry.filled] = value;
				entry.filled++;
				if (entry.filled > entry.count)
					throw new Exception(STRINGS[9]);
			} catch (Exception ex) {
				throw ex;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void finished_SecondPass() throws Exception {
		try {

			// Verify fullness
			long valueCount = 0;
			int maxCount = 0;
			for (Entry entry : entries.values()) {
				try {
					if (entry.count != entry.filled)
						throw new Exception(STRINGS[1]);
				} catch (Exception ex) {
					throw ex;
				}

				valueCount += entry.count;

				maxCount = Math.max(maxCount, entry.count);
			}
			try {
				if (valueCount != expectedRowCount)
					throw new Exception(STRINGS[4]);
			} catch (Exception ex) {
				throw ex;
			}

			// Dump values to buffer file
			ByteBuffer buffer;
			RandomAccessFile file = new RandomAccessFile(bufferPath, "rw");

			buffer = ByteBuffer_Shared.buffer(0, 4 + 8 * maxCount);

			for (Entry entry : entries.values()) {
				try {
					entry.fileOffset = file.getFilePointer();

					// Write the values
					buffer.putInt(0, entry.key);
					for (int index = 0; index < entry.count; ++index) {
						buffer.putLong(4 + index * 8, entry.values[index]);
					}
					int len = 4 + 8 * entry.count;

					file.write(buffer.array(), 0, len);

					// Release the value array at the end of each iteration.
					entry.values = null;
				} catch (Exception ex) {
					throw ex;
				}
			}
			file.close();

			file = new RandomAccessFile(entryPath, "rw");

			// Write the file's magic number and file version
			int fileMagic = FILE_MAGIC;
			int fileVersion = 1002;
			file.writeInt(fileMagic);
			file.writeInt(fileVersion);

			if (fileVersion == 1000) {
				/**
				 * Write the entries
				 **/
				file.writeInt(entries.size());
				for (Entry entry : entries.values()) {
					try {
						file.writeInt(entry.key);
						file.writeInt(entry.count);
						file.writeInt((int) entry.fileOffset);
					} catch (Exception ex) {
						throw ex;
					}
				}
				dataType = DataType.Int;
			}

			if (fileVersion == 1001) {
				/**
				 * Write the entries
				 **/
				file.writeInt(entries.size());
				for (Entry entry : entries.values()) {
					try {
						file.writeInt(entry.key);
						file.writeInt(entry.count);
						file.writeLong(entry.fileOffset);
					} catch (Exception ex) {
						throw ex;
					}
				}
				dataType = DataType.Long;
			}

			if (fileVersion == 1002) {
				/**
				 * Write the entries
				 **/
				file.writeInt(entries.size());
				for (Entry entry : entries.values()) {
					try {
						file.writeInt(entry.key);
						file.writeInt(entry.count);
						file.writeLong(entry.fileOffset);
					} catch (Exception ex) {
						throw ex;
					}
				}
				dataType = DataType.Long;
			}

			file.close();

			System.gc();
			System.gc();
			System.gc();
			System.gc();

			ready = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	protected class Entry {
		public int key;
		public int count;
		public int filled;
		public long fileOffset;
		public long[] values;

		public Entry(int keyVal) {
			key = keyVal;
			count = 0;
			filled = 0;
			fileOffset = 0;
		}
	}

}
