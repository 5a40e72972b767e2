/*
 * Keeps a growing table of rows, each holding four integer keys, plus an index that lets the first
 * key be found from the other three. Rows arrive one at a time through add or all together through
 * read. getID answers lookups against that index. save and read share one fixed file layout: the
 * version int, the row count, the two enable flags and then the four columns in order.
 * prepEnsembleID reads up to three values from each trace header of an Ensemble, looks up the
 * matching id and writes it into two header entries that it adds to the dictionary.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class LPIMapper {

    /**
     * When either flag is false, add and getID both put -9999 in place of that key, so rows differ
     * only in the keys that stay enabled. Both flags are saved and restored along with the table.
     */
    public boolean secondKeyEnabled = true;
    public boolean fourthKeyEnabled = true;
    /**
     * Each add writes its row at this index and then increments it. read sets it from the file and
     * indexes rows 0 to rowCount-1.
     */
    protected int rowCount = 0;
    protected Column_Int key1Column;
    protected Column_Int key2Column;
    protected Column_Int key3Column;
    protected Column_Int key4Column;
    /**
     * Filled through put with the first column's value followed by the other three keys.
     * containsKey and get are called with those three keys.
     */
    protected HashMap_Integers<Integer> keyIndex = new HashMap_Integers<>();

    public int count() {
        return rowCount;
    }

    public LPIMapper() {
        try {
            // If this throws, the exception is only logged, and any column not yet created stays
            // null.
            key1Column = new Column_Int(_lookupStrings[13]);
            key2Column = new Column_Int(_lookupStrings[0]);
            key3Column = new Column_Int(_lookupStrings[8]);
            key4Column = new Column_Int(_lookupStrings[4]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Adds two Int entries to the ensemble dictionary. It then looks up as many as three source
     * entry indexes in group and gives every trace in the ensemble the id found for its header
     * values.
     */
    public void prepEnsembleID(Ensemble ens, String group) {        
        try {
            EnsembleHeaderDictionary dictionary = ens.dictionary();
            int li = dictionary.addEntry(_lookupStrings[1], group + _lookupStrings[10], DataType.Int);     // Create a new column to hold id values
            int ii = ens.dictionary().addEntry(group, group + _lookupStrings[13], DataType.Int);                // Create a new column to hold id values
            // -9999 means the entry is absent, and only indexes of 0 or more are read below. A
            // missing entry therefore puts -9999 into the lookup key.
            int si = -9999;
            if (ens.dictionary().containsEntry(group, _lookupStrings[2])) {
                si = ens.dictionary().getEntryIndex(group, _lookupStrings[9]);
            }
            int pi = -9999;
            if (ens.dictionary().containsEntry(group, _lookupStrings[14])) {
                pi = ens.dictionary().getEntryIndex(group, _lookupStrings[12]);
            }
            int fi = -9999;
            if (ens.dictionary().containsEntry(group, _lookupStrings[7])) {
                fi = ens.dictionary().getEntryIndex(group, _lookupStrings[3]);
            }
            // fetch the key values from each trace header
            for (int curTrace = 0; curTrace < ens.traceCount(); ++curTrace) {
                Column_Abstract h = ens.trace(curTrace).header();
                int gid = -9999;
                if (si >= 0) {
                    gid = h.getInt(si);
                }
                int lid = -9999;
                if (pi >= 0) {
                    lid = h.getInt(pi);
                }
                int fid = -9999;
                if (fi >= 0) {
                    fid = h.getInt(fi);
                }
                // getID throws when the combination is not indexed. The catch below then logs the
                // error and ends the loop, so the traces after that one receive no id.
                int id = getID(lid, gid, fid);
                h.putInt(li, id); // put this id back
                h.putInt(ii, id); // put this id back
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Loads a table written by save and rebuilds keyIndex from its columns. Any error is logged
     * and not rethrown.
     */
    public void read(String aFileName) {
        try {
            RandomAccessFile raf = new RandomAccessFile(aFileName, "r");
            int version = raf.readInt();
            // If the first int is not 1000, nothing more is read. rowCount and the columns keep
            // what they held before, and the loop below indexes those rows.
            if (version == 1000) {
                rowCount = raf.readInt();
                secondKeyEnabled = raf.readBoolean();
                fourthKeyEnabled = raf.readBoolean();
                key1Column.read(raf);
                key2Column.read(raf);
                key3Column.read(raf);
                key4Column.read(raf);
            }
            raf.close();
            // The enable flags are not applied again here, because add already stored -9999 in
            // place of each disabled key before the columns were saved.
            for (int t = 0; t < rowCount; ++t) {
                int k1 = key1Column.getInt(t);
                int k2 = key2Column.getInt(t);
                int k3 = key3Column.getInt(t);
                int k4 = key4Column.getInt(t);
                keyIndex.put(new Integer(k1), k2, k3, k4);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes the layout that read expects: version 1000, rowCount, the two flags, then key1 to
     * key4 in that order. Changing the order here breaks read.
     */
    public void save(String aFileName) {
        try {
            RandomAccessFile raf = new RandomAccessFile(aFileName, "rw");
            int version = 1000;
            raf.writeInt(version);
            if (version == 1000) {
                raf.writeInt(rowCount);
                raf.writeBoolean(secondKeyEnabled);
                raf.writeBoolean(fourthKeyEnabled);
                key1Column.save(raf);
                key2Column.save(raf);
                key3Column.save(raf);
                key4Column.save(raf);
            }
            raf.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the first-column value stored for these three keys. A key disabled by its flag is
     * replaced with -9999 to match how add stored it. Any failure, including a combination that
     * was never added, is logged and rethrown.
     */
    public int getID(int k1, int k2, int k3) throws Exception {
        try {
            if (!secondKeyEnabled) {
                k1 = -9999;
            }
            if (!fourthKeyEnabled) {
                k3 = -9999;
            }
            return keyIndex.get(k1, k2, k3);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Appends a row and indexes it. For example, with fourthKeyEnabled false, add(5, 10, 20, 1)
     * and then add(6, 10, 20, 2) both index (10, 20, -9999), so the second call throws.
     */
    public void add(int lineID, int gunID, int sensorID, int flagID) throws Exception {
        try {
            if (!secondKeyEnabled) {
                gunID = -9999;
            }
            if (!fourthKeyEnabled) {
                flagID = -9999;
            }
            // The duplicate check runs before anything is written. A rejected row therefore leaves
            // the columns, rowCount and keyIndex unchanged.
            if (keyIndex.containsKey(gunID, sensorID, flagID)) {
                throw new Exception(_lookupStrings[6]);
            }
            key1Column.putInt(rowCount, lineID);
            key2Column.putInt(rowCount, gunID);
            key3Column.putInt(rowCount, sensorID);
            key4Column.putInt(rowCount, flagID);
            ++rowCount;
            keyIndex.put(new Integer(lineID), gunID, sensorID, flagID);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * The column names, dictionary entries and error message used in this class are taken from
     * this array by index.
     */
    private static final String[] _lookupStrings;

    // decodes the packed lookup strings; each part is preceded by its length
    static {
        String[] strings = new String[15];
        java.util.Arrays.fill(strings, "");
        int _lookupIndex = 0;
        String lookupString = "";
        int lookupLength = "".length();
        int _lookupBlockSize = 4;
        int mask1 = 83;
        boolean lastBlock = false;
        int i = -1;
        while (lookupLength > 0) {
            i++;
            char[] tempChars = lookupString.substring(i, i + _lookupBlockSize).toCharArray();
            for (int k = 0; k < tempChars.length; ++k) {
                tempChars[k] = (char) (tempChars[k] ^ mask1 ^ (k % 7 == 0 ? 126 : k % 7 == 1 ? 38 : k % 7 == 2 ? 14 : k % 7 == 3 ? 79 : k % 7 == 4 ? 10 : k % 7 == 5 ? 35 : 78));
            }
            strings[_lookupIndex++] = new String(tempChars).intern();
            i += _lookupBlockSize;
            if (i < lookupLength) {
                _lookupBlockSize = lookupString.charAt(i);
            } else if (!lastBlock) {
                lookupString = "";
                lookupLength = "".length();
                _lookupBlockSize = 2;
                i = -1;
                mask1 = 17;
                lastBlock = true;
            } else {
                break;
            }
        }
        _lookupStrings = strings;
    }
}
