/*
 * Stores values of type T under keys of one to four ints, backed by a java.util.HashMap keyed by
 * HashKey_Integers. Lookups, removals and membership tests load their arguments into the one probe
 * key field and query the map with it, so those paths allocate no key object. put instead stores a
 * fresh HashKey_Integers, because the probe is overwritten by the next call. Every operation logs
 * caught exceptions to ExceptionMonitor; put and get rethrow them, while remove and containsKey
 * swallow them.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.HashMap;

public class HashMap_Integers<T> {
    //------------------------------------------------------------
    public HashMap_Integers() { }

    //------------------------------------------------------------
    public ArrayList<T> getValues() {
        // Builds a new list on each call, in the map's unspecified iteration order. A value is
        // added only while the static label is null, so after setLabel with any non-null string
        // the list comes back empty. On an exception the method returns null instead of a partial
        // list.
        ArrayList<T> array = null;
        try {
	    array = new ArrayList<T>();
	    for (T e : entries.values()) {
	        if (label == null)
                    array.add(e);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
	    return array;
    }

    //------------------------------------------------------------
    public int size() {
        return entries.size();
    }

    //------------------------------------------------------------
    public void clear() {
        entries.clear();
    }

    //------------------------------------------------------------
    public void put(T value, int key1) throws Exception {
        try {
            // The probe must be loaded before the containsKey check; otherwise the test would use
            // whatever key the previous call left in it.
            key.setKey(key1);
            // Removing first is what lets a null value act as a delete: put(null, 7) drops key 7
            // and returns without storing anything. A non-null value replaces the old entry.
            if (entries.containsKey(key))
                entries.remove(key);
            if (value == null) return;
            // A new key object is stored rather than the probe. The probe's integers change on
            // every later call, and a stored key that mutated would no longer be found under its
            // hash.
            entries.put(new HashKey_Integers(key1), value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------
    public void put(T value, int key1, int key2) throws Exception {
        try {
            key.setKey(key1, key2);
            if (entries.containsKey(key))
                entries.remove(key);
            // Same rule as the one-int form: a null value leaves the pair (key1, key2) absent.
            if (value == null) return;
            entries.put(new HashKey_Integers(key1, key2), value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------
    public void put(T value, int key1, int key2, int key3) throws Exception {
        try {
            key.setKey(key1, key2, key3);
            if (entries.containsKey(key))
                entries.remove(key);
            if (value == null) return;
            entries.put(new HashKey_Integers(key1, key2, key3), value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------
    public void put(T value, int key1, int key2, int key3, int key4) throws Exception {
        try {
            key.setKey(key1, key2, key3, key4);
            if (entries.containsKey(key))
                entries.remove(key);
            if (value == null) return;
            entries.put(new HashKey_Integers(key1, key2, key3, key4), value);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------
    public T get(int key1) throws Exception {
        try {
            key.setKey(key1);
            // put never stores null, so a null result here always means the key is absent.
            return entries.get(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------
    public T get(int key1, int key2) throws Exception {
        try {
            key.setKey(key1, key2);
            return entries.get(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------
    public T get(int key1, int key2, int key3) throws Exception {
        try {
            key.setKey(key1, key2, key3);
            return entries.get(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------
    public T get(int key1, int key2, int key3, int key4) throws Exception {
        try {
            key.setKey(key1, key2, key3, key4);
            return entries.get(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //------------------------------------------------------------
    public void remove(int key1) {
        try {
            key.setKey(key1);
            // A missing key is ignored, and any exception is only logged, so callers cannot tell a
            // failure from an absent key.
            if (entries.containsKey(key))
                entries.remove(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------
    public void remove(int key1, int key2) {
        try {
            key.setKey(key1, key2);
            if (entries.containsKey(key))
                entries.remove(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------
    public void remove(int key1, int key2, int key3) {
        try {
            key.setKey(key1, key2, key3);
            if (entries.containsKey(key))
                entries.remove(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------
    public void remove(int key1, int key2, int key3, int key4) {
        try {
            key.setKey(key1, key2, key3, key4);
            if (entries.containsKey(key))
                entries.remove(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //------------------------------------------------------------
    public boolean containsKey(int key1) {
        try {
            key.setKey(key1);
            // Returns false on an exception, which callers cannot distinguish from an absent key.
            return entries.containsKey(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean containsKey(int key1, int key2) {
        try {
            key.setKey(key1, key2);
            return entries.containsKey(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean containsKey(int key1, int key2, int key3) {
        try {
            key.setKey(key1, key2, key3);
            return entries.containsKey(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean containsKey(int key1, int key2, int key3, int key4) {
        try {
            key.setKey(key1, key2, key3, key4);
            return entries.containsKey(key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    //------------------------------------------------------------
    public HashMap map() {
        // Returns the live backing map as a raw type, not a copy, so entries added or removed
        // through it change this instance. Its keys are HashKey_Integers objects.
        return entries;
    }

    //------------------------------------------------------------
    public static void setLabel(String newLabel) {
        // label is static, so setting it changes what getValues returns for every instance and
        // every type argument.
        label = newLabel;
    }

    //------------------------------------------------------------
    public static String getLabel() {
        return label;
    }

    //------------------------------------------------------------
    protected HashKey_Integers key   = new HashKey_Integers(0);
    protected HashMap<HashKey_Integers,T> entries = new HashMap<HashKey_Integers,T>();
    private static String label = null;

    static {
        if (getLabel() != null)
            setLabel("");
    }

}
