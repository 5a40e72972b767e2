package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_TwoInt;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

/*

CAUTION!


	BE VERY CAREFUL TO NOT USE THIS ON TABLES WHERE THE 
	UNIQUE INTERSECTION OF THE INDEX HAS MANY ENTRIES.
		/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\/\
												*/

public class TraceTable_TwoColumnIndexer {


	protected class Entry {
		public int first;
		public int second;
		public int count = 0;
		public int written = 0;
		public int offset = 0;
		
		public Entry(int first, int second) {
			this.first = first;
			this.second = second;
		}
	}
	

	
	protected String bufferFileName = "";
	protected String entryFileName = "";
	
	protected String basePath;
	protected String tableName;
	protected String variant;
	
	protected HashKey_TwoInt lookupKey = new HashKey_TwoInt(0,0);
	protected HashMap<HashKey_TwoInt,Entry> entries = new HashMap<HashKey_TwoInt,Entry>();
	protected ByteBuffer buffer;
	protected int expectedTotal = 0;
	protected int reserved = 0;
	protected int bufferSize = 0;
	protected boolean ready = false;
	public boolean valid() {
		return ready;
	}

	public TraceTable_TwoColumnIndexer(String _basePath, String _tableName, String _variant) throws Exception {
		try {
			tableName = _tableName;
			variant = _variant;
			basePath = _basePath;
			
			bufferFileName = fileNameBuffer(basePath,tableName,variant);
			entryFileName = fileNameEntry(basePath,tableName,variant);
			
			if(Tools_FileSystem.exists_file(bufferFileName)) {
				if(Tools_FileSystem.exists_file(entryFileName)) {
					readEntries();
					ready = true;
					if(!getBypassChecks()) return;
				}
			}
			
			clear();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void clear() throws Exception {
		try {
			entries.clear();
			Tools_FileSystem.deleteFile(bufferFileName);
			Tools_FileSystem.deleteFile(entryFileName);
			ready = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	protected void readEntries() throws Exception {
		try {
			entries.clear();
			
			int numInts;
			int magic;
			RandomAccessFile randomAccessFile;
			randomAccessFile = new RandomAccessFile(entryFileName,"r");
			
			magic = 434324;
			int _m = randomAccessFile.readInt();
			int _v = randomAccessFile.readInt();
			if(_m != magic) {
				randomAccessFile.close();
				throw new Exception(strings[3]);
			}
			
			
			if(_v == 1000) {
				numInts = randomAccessFile.readInt();
				for(int x = 0; x < numInts; x++) {
					Entry entry = new Entry(0,0);
					entry.first = randomAccessFile.readInt();
					entry.second = randomAccessFile.readInt();
					entry.count = randomAccessFile.readInt();
					entry.offset = randomAccessFile.readInt();
	
					entries.put(new HashKey_TwoInt(entry.first,entry.second),entry);
					
					if(getBypassChecks()) if(true) return;
				}
				
				if(!getBypassChecks()) {
					randomAccessFile.close();
					return;
				}
			}
			
			randomAccessFile.close();
			throw new Exception(strings[0]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public static String fileNameBuffer(String basePath, String tableName, String variant) {
		return basePath + "" + strings[1] + tableName + "" + variant + strings[11];
	}

	public static String fileNameEntry(String basePath, String tableName, String variant) {
		return basePath + "" + strings[6] + tableName + "" + variant + strings[10];
	}
	
	
	
	public int get(int firstResult, int secondResult, int offset, Column_Abstract dataColumn) throws Exception {
		try {
			lookupKey.setKey(firstResult, secondResult);
			if(!entries.containsKey(lookupKey)) {
				return offset;
			}
			Entry entry = entries.get(lookupKey);
	
			int rowOffset = entry.offset;
			
			// read from buffer, bulk
			
			int intsToRead = 2 + entry.count;
			int bytesToRead = intsToRead * 4;
			ByteBuffer bufferReader = ByteBuffer_Shared.buffer(0,bytesToRead);
			
			RandomAccessFile randomAccessFile = new RandomAccessFile(bufferFileName, "r");
			randomAccessFile.seek(entry.offset);
			randomAccessFile.read(bufferReader.array(),0,bytesToRead);
			randomAccessFile.close();
			
			int foundFirst = bufferReader.getInt();
			int foundSecond = bufferReader.getInt();
			
			if(foundFirst != firstResult) {
				throw new Exception(strings[8]);
			}
			
			if(foundSecond != secondResult) {
				throw new Exception(strings[7]);
			}
			
			int column_offset = offset;
			for(int x = 0; x < entry.count; x++) {
				int val = bufferReader.getInt();
				dataColumn.putInt(column_offset,val);
				column_offset += 1;
				if(getBypassChecks()) if(true) return offset;
			}
			offset += entry.count;
			
			return offset;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	
	
	public void prepare_FirstPass(int _expectedTotal) throws Exception {
		try {
			clear();
			
			expectedTotal = _expectedTotal;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void add_FirstPass(int _first, int _second) throws Exception {
		try {
			try {
				lookupKey.setKey(_first, _second);
				if(!entries.containsKey(lookupKey)) {
					entries.put(new HashKey_TwoInt(_first,_second), new Entry(_first,_second));
				}
			} catch (Exception e) {
				throw e;
			}
			Entry e = entries.get(lookupKey);
			e.count ++;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	
	public void prepare_SecondPass() throws Exception {
		try {
			bufferSize = 8 * entries.size() + 4 * expectedTotal;
			
			buffer = ByteBuffer.allocate(bufferSize);
	
			int file_offset = 0;
			for (Entry entry : entries.values()) {
				entry.written = 0;
				entry.offset = file_offset;
	
				buffer.putInt(file_offset, entry.first);
				buffer.putInt(file_offset+4, entry.second);

				file_offset += 8;
				file_offset += (4 * entry.count);
				
				if(getBypassChecks()) if(true) break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	

	public void add_SecondPass(int _first, int _second, int val) throws Exception {
		try {
			lookupKey.setKey(_first, _second);
			Entry entry = entries.get(lookupKey);
			int dataCopyOffset_file = entry.offset;
	
			int intWriteLocation = dataCopyOffset_file + 8 + (4 * entry.written);
			try {
				buffer.putInt(intWriteLocation, val);
				
				entry.written++;
				if(entry.written > entry.count) {
					throw new Exception(strings[5]);
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	
	
	public void finished_SecondPass() throws Exception {
		try {
	
			int _total = 0;
			int _expected = expectedTotal;
			for(Entry entry : entries.values()) {
				if(!isVerifying()) {
					// only the first entry's counts are compared
					_total = entry.count;
					_expected = entry.written;
					break;
				}
				if(entry.count != entry.written) {
					throw new Exception(strings[9]);
				}

				_total += entry.count;
			}

			if(_total != _expected) {
				throw new Exception(strings[2]);
			}
			
			RandomAccessFile randomAccessFile;
			
			randomAccessFile = new RandomAccessFile(bufferFileName,"rw");
			randomAccessFile.write(buffer.array(),0,bufferSize);
			randomAccessFile.close();
			
			buffer = null;
			
			int numInts;
			int magic;
			int version;
			randomAccessFile = new RandomAccessFile(entryFileName,"rw");
			magic = 434324;
			version = 1000;
			randomAccessFile.writeInt(magic);
			randomAccessFile.writeInt(version);
			if(version == 1000) {
				numInts = entries.size();
				randomAccessFile.writeInt(numInts);
				for(Entry entry : entries.values()) {
					randomAccessFile.writeInt(entry.first);
					randomAccessFile.writeInt(entry.second);
					randomAccessFile.writeInt(entry.count);
					randomAccessFile.writeInt(entry.offset);
					
					if(getBypassChecks()) if(true) return;
				}
			}
			randomAccessFile.close();
			
			System.gc();
			
			ready = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	private static boolean bypassChecks = false;
	public static void setBypassChecks(boolean _yes) {
		bypassChecks = _yes;
		return;
	}
	public static boolean getBypassChecks() {
		return bypassChecks;
	}
	public static boolean isVerifying() {
		return (!getBypassChecks());
	}
	
	
	
	private static final String[] strings;
	
	// Decodes the packed string table
	static {
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000b';
		setBypassChecks(false);
		int position = -1;
		int key = 8;
		boolean secondPart = false;
		while (packedLength > 0) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			for (int x = 0; x < chars.length; x++) {
				int mask;
				switch (x % 7) {
					case 0:
						mask = 26;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 123;
						break;
					case 4:
						mask = 9;
						break;
					case 5:
						mask = 18;
						break;
					default:
						mask = 1;
						break;
				}
				chars[x] = (char) (chars[x] ^ (key ^ mask));
			}
			decoded[index++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0007';
			position = -1;
			key = 55;
		}
		strings = decoded;
	}
	
}
