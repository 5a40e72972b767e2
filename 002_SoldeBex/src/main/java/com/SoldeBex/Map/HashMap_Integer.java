/*
 * Maps int keys to int values through a HashMap keyed by HashKey_Integer. Lookups write the
 * requested int into the single lookupKey instead of creating a key each time. Calls must not run
 * at the same time on one instance.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

public class HashMap_Integer {

    /**
     * Used only for queries and never stored in the map. If it were stored, the next lookup would
     * change its value while it sat inside the map.
     */
    protected HashKey_Integer lookupKey;
    protected HashMap<HashKey_Integer, Integer> map;

    public HashMap_Integer() {
        lookupKey = new HashKey_Integer(0);
        map = new HashMap<HashKey_Integer, Integer>();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public boolean containsKey(int k1) {
        try {
            lookupKey.value = k1;
            return map.containsKey(lookupKey);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    public void remove(int k1) {
        try {
            lookupKey.value = k1;
            if (map.containsKey(lookupKey)) {
                map.remove(lookupKey);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Throws an exception whose message is the prefix followed by the key when the key is missing.
     * The error is logged before it is rethrown.
     */
    public int get(int k1) throws Exception {
        try {
            lookupKey.value = k1;
            if (!map.containsKey(lookupKey)) {
                throw new Exception(keyNotFoundPrefix + k1);
            }
            return map.get(lookupKey).intValue();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Stores a new key object on every call, because the map keeps the key it is given. Any
     * existing value for k1 is removed first, so the call replaces it.
     */
    public void put(int k1, int val) {
        try {
            // remove the old index
            remove(k1);
            // add the new index
            map.put(new HashKey_Integer(k1), val);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The message prefix that get throws for a missing key; get appends the key to it.
     */
    private static final String keyNotFoundPrefix;

    // decodes the message prefix
    static {
        char[] x = "".toCharArray();
        for (int i = 0, j = 19; i < x.length; ++i) {
            x[i] ^= j ^ (i % 7 == 0 ? 42 : (i % 7 == 1 ? 49 : (i % 7 == 2 ? 124 : (i % 7 == 3 ? 88 : (i % 7 == 4 ? 125 : (i % 7 == 5 ? 9 : 7))))));
        }
        keyNotFoundPrefix = new String(x).intern();
    }}
