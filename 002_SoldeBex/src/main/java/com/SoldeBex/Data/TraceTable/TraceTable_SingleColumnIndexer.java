/*
 * Builds an on-disk index from integer keys to the int values that occur with each key, and reads
 * it back per key. It is built in two passes: prepare_FirstPass and add_FirstPass count how many
 * values each key has, then prepare_SecondPass sizes an array per key, add_SecondPass fills it,
 * and finished_SecondPass checks the totals and writes two files. The buffer file holds, for each
 * key, the key followed by its values; the entry file holds a header and one record per key giving
 * its key, count and byte offset in the buffer file. The constructor reloads those records when
 * both files exist, and get copies one key's values into a column.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_SingleColumnIndexer {
  protected String bufferPath;
  protected String entryPath;
  protected String indexName;
  protected String columnName;
  /**
   * Reusable probe key; its value is overwritten before each lookup, so it must never be stored in
   * the map itself.
   */
  protected HashKey_Integer lookupKey;

  protected HashMap<HashKey_Integer, Entry> entries;
  /**
   * Total number of values announced to prepare_FirstPass; finished_SecondPass rejects the build
   * unless the per-key counts sum to it.
   */
  protected int expectedCount = 0;
  protected int counter = 0;
  /**
   * True once entries were loaded from disk or a build was written out; clear resets it.
   */
  protected boolean valid = false;
  /**
   * First int of the entry file; readEntries and finished_SecondPass compare and write the same
   * value as a literal.
   */
  protected static final int INDEX_MAGIC = 434324;
  /**
   * Message texts and file-name parts, looked up by position and filled once in the static block.
   */
  private static final String[] STRINGS;

  //decodes the class's string table
  static {
    String[] decoded = new String[11];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u001c';
    int pos = -1;
    int key = 14;
    boolean lastBlock = false;
    while (packedLength > 0) {
      ++pos;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 29;
            break;
          case 1:
            mask = 100;
            break;
          case 2:
            mask = 13;
            break;
          case 3:
            mask = 95;
            break;
          case 4:
            mask = 23;
            break;
          case 5:
            mask = 9;
            break;
          default:
            mask = 93;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      lastBlock = true;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0012';
      pos = -1;
      key = 36;
    }
    STRINGS = decoded;
  }

  public boolean valid() {
    return valid;
  }

  /**
   * Derives both file paths from the index and column names, loads the entries when both files
   * exist and marks the index valid, otherwise deletes whichever file is left and stays invalid;
   * every failure is recorded in ExceptionMonitor and rethrown.
   */
  public TraceTable_SingleColumnIndexer(String name, String column) throws Exception {
    try {
      lookupKey = new HashKey_Integer(0);
      entries = new HashMap<HashKey_Integer, Entry>();
      bufferPath = "";
      entryPath = "";
      this.columnName = column;
      this.indexName = name;
    
      bufferPath = fileNameBuffer(name, column);
      entryPath = fileNameEntry(name, column);

      try {
        if (Tools_FileSystem.exists_file(bufferPath) && Tools_FileSystem.exists_file(entryPath)) {
          readEntries();
          valid = true;
          return;
        }
        clear();
      } catch (Exception e) {
        throw wrapException(e);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Empties the in-memory entries and deletes both files, so an index is never left half on disk.
   */
  public void clear() throws Exception {
    try {
      entries.clear();
      Tools_FileSystem.deleteFile(bufferPath);
      Tools_FileSystem.deleteFile(entryPath);
      valid = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Entry file layout: magic, version, record count, then records. Version 1001 stores the offset
   * as a long (16-byte records), version 1000 as an int widened to long (12-byte records).
   */
  protected void readEntries() throws Exception {
    try {
      entries.clear();
      RandomAccessFile raf = new RandomAccessFile(entryPath, "r");
      int magic = raf.readInt();
      int version = raf.readInt();
      try {
        if (magic != 434324) {
          raf.close();
          throw new Exception(STRINGS[9]);
        }
      } catch (Exception e) {
        throw wrapException(e);
      }
      if (version == 1001) {
        Entry e;
        int num = raf.readInt();
        for (int i = 0; i < num; i++) {
          e = new Entry(0);
          try {
            e.key = raf.readInt();
            e.count = raf.readInt();
            e.offset = raf.readLong();
            entries.put(new HashKey_Integer(e.key), e);
          } catch (Exception exception) {
            throw wrapException(exception);
          }
        }
        raf.close();
      } else if (version == 1000) {
        Entry e;
        int num = raf.readInt();
        for (int i = 0; i < num; i++) {
          e = new Entry(0);
          try {
            e.key = raf.readInt();
            e.count = raf.readInt();
            e.offset = (long)raf.readInt();
            entries.put(new HashKey_Integer(e.key), e);
          } catch (Exception exception) {
            throw wrapException(exception);
          }
        }
        raf.close();
      } else {
        raf.close();
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Name parts are appended after basePath, which the constructor gives as the index name.
   */
  public static String fileNameBuffer(String basePath, String column) {
    return basePath+""+STRINGS[7]+column+STRINGS[3];
  }

  public static String fileNameEntry(String basePath, String column) {
    return basePath+""+STRINGS[6]+column+STRINGS[4];
  }

  /**
   * Returns index unchanged when the key is absent. Otherwise it reads 4+4*count bytes at the
   * entry's offset, for example 16 bytes for count 3, checks the leading key, writes the values to
   * positions index..index+count-1 of the column and returns index+count.
   */
  public int get(int key, int index, Column_Abstract column) throws Exception {
    try {
      lookupKey.value = key;
      if (!entries.containsKey(lookupKey)) {
        return index;
      }
      Entry e = entries.get(lookupKey);
      int sz = 4+4*e.count;
      ByteBuffer buffer = ByteBuffer_Shared.buffer(0, sz);
      RandomAccessFile raf = new RandomAccessFile(bufferPath, "r");
      raf.seek(e.offset);
      raf.read(buffer.array(), 0, sz);
      raf.close();
      int storedKey = buffer.getInt();
      try {
        if (storedKey != key) {
          throw new Exception(STRINGS[10]);
        }
      } catch (Exception exception) {
        throw wrapException(exception);
      }

      int ix = index;
      for (int i = 0; i < e.count; ++i) {
        int val = buffer.getInt();
        column.putInt(ix, val);
        ++ix;
      }
      index+=e.count;
      return index;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  //first pass just counts the keys
  public void prepare_FirstPass(int count) throws Exception {
    // Starting a build discards any previous index and its files.
    try {
      clear();
      expectedCount = count;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * The first sighting of a key creates its entry with count 0 and the increment makes it 1, so
   * key 7 seen three times ends with count 3.
   */
  public void add_FirstPass(int key) throws Exception {
    try {
      try {
        lookupKey.value = key;
        if (!entries.containsKey(lookupKey)) {
          // A fresh key object is stored because lookupKey changes on every call.
          entries.put(new HashKey_Integer(key), new Entry(key));
        }
      } catch (Exception e) {
        throw wrapException(e);
      }
      Entry e = entries.get(lookupKey);
      e.count++;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  //must be called after first pass
  public void prepare_SecondPass() throws Exception {
    // Each values array is sized from the first-pass count, and filled restarts at 0 for this
    // pass.
    try {
      for (Entry e : entries.values()) {
        e.filled = 0;
        e.values = new int[e.count];
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * The key must have been counted in the first pass; its values are kept in arrival order.
   */
  public void add_SecondPass(int key, int value) throws Exception {
    try {
      lookupKey.value = key;
      Entry e = entries.get(lookupKey);
      try {
        e.values[e.filled] = value;
        e.filled++;
        if (e.filled > e.count) {
          throw new Exception(STRINGS[0]); //should never happen
        }
      } catch (Exception exception) {
        throw wrapException(exception);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Verifies that each entry received exactly its counted values and that all counts sum to
   * expectedCount, then writes the buffer and entry files.
   */
  public void finished_SecondPass() throws Exception {
    try {
      int sum = 0;
      int high = 0;

      for (Entry e : entries.values()) {
        try {
          if (e.count != e.filled) {
            throw new Exception(STRINGS[8]);
          }
        } catch (Exception exception) {
          throw wrapException(exception);
        }
        sum += e.count;
        high = Math.max(high, e.count);
      }
      try {
        if (sum != expectedCount) {
          throw new Exception(STRINGS[2]);
        }
      } catch (Exception exception) {
        throw wrapException(exception);
      }
    
      //concat the values
      RandomAccessFile raf = new RandomAccessFile(bufferPath, "rw");
      // Sized for the largest entry so that one buffer serves every entry, for example high 5
      // gives 24 bytes.
      ByteBuffer buf = ByteBuffer_Shared.buffer(0, 4+4*high);
      for (Entry entry : entries.values()) {
        // Entries are written back to back in map iteration order, and each offset is the file
        // position just before that entry is written.
        entry.offset = raf.getFilePointer();
        buf.putInt(0, entry.key);
        for (int i = 0; i < entry.count; ++i) {
          try {
            buf.putInt(4+i*4, entry.values[i]);
          } catch (Exception exception) {
            throw wrapException(exception);
          }
        }
        int len = 4+4*entry.count;
        raf.write(buf.array(), 0, len);

        // The array is dropped once written; only key, count and offset remain in memory.
        entry.values = null;
      }
      raf.close();

      raf = new RandomAccessFile(entryPath, "rw");
      int magic = 434324;
      // The version is fixed at 1001, so long offsets are written and the 1000 branch below is
      // skipped.
      int version = 1001;
      raf.writeInt(magic);
      raf.writeInt(version);
      if (version == 1000) {
        raf.writeInt(entries.size());
        for (Entry entry : entries.values()) {
          try {
            raf.writeInt(entry.key);
            raf.writeInt(entry.count);
            raf.writeInt((int)entry.offset);
          } catch (Exception exception) {
            throw wrapException(exception);
          }
        }
      }
      if (version == 1001) {
        raf.writeInt(entries.size());
        for (Entry entry : entries.values()) {
          try {
            raf.writeInt(entry.key);
            raf.writeInt(entry.count);
            raf.writeLong(entry.offset);
          } catch (Exception exception) {
            throw wrapException(exception);
          }
        }
      }
      raf.close();

      System.gc();
      System.gc();
      System.gc();
      System.gc();
      // Valid is set only after both files have been closed.
      valid = true;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * One key's record. Count comes from the first pass, filled tracks second-pass progress, offset
   * is the byte position in the buffer file and values exist only during the build.
   */
  protected class Entry {
    public int key;
    public int count = 0;
    public int filled = 0;
    public long offset = 0;
    public int[] values;

    public Entry(int key) {
      this.key = key;
    }
  }

  /**
   * Returns its argument unchanged, so rethrown exceptions keep their original type.
   */
  private static Exception wrapException(Exception e) {
    return e;
  }
}
