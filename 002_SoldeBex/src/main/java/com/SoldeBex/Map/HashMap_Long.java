/*
 * Maps long keys to long values through a HashMap of HashKey_Long keys and boxed Long values,
 * reusing one probe key for lookups and removal. get throws when the key is absent, with a message
 * made of the decoded errorPrefix followed by the key. remove, put and containsKey log exceptions
 * to ExceptionMonitor without rethrowing them.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

public class HashMap_Long {
    public int size() {
        return entries.size();
    }

    public void clear() {
        entries.clear();
    }

    public boolean containsKey(long key) {
        try {
            // Writing straight into the probe's value field means lookups depend on HashKey_Long
            // comparing by that field.
            this.key.value = key;
            return entries.containsKey(this.key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public void remove(long key) {
        try {
            this.key.value = key;
            if ( entries.containsKey(this.key) )
                 entries.remove(this.key);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public long get(long key) throws Exception {
        try {
            this.key.value = key;
            // Checked first because unboxing a null Long would fail. An absent key 42 raises an
            // Exception whose message is errorPrefix followed by "42".
            if (!entries.containsKey(this.key))
                throw new Exception(errorPrefix + key);
            Long value = entries.get(this.key);
            return value.longValue();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void put(long key, long value) {
        try {
            // Removing and then inserting replaces any existing value. The stored key is a new
            // object so that the shared probe can keep changing.
            remove(key);
            entries.put(
            new HashKey_Long(key), new Long(value));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //----- Private section ----------------------------------------
    protected HashKey_Long key;
    protected HashMap<HashKey_Long,Long> entries;
    private static final String errorPrefix;
    static {
        {
        // Decode the error message prefix.
        char[] data = "".toCharArray();
        for (int index = 0; index < data.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: mask = 79; break;
                case 1: mask = 47; break;
                case 2: mask = 93; break;
                case 3: mask = 117; break;
                case 4: mask = 96; break;
                case 5: mask = 79; break;
                default: mask = 33; break;
            }
            // Each character is XOR-ed with 49 combined with a mask that repeats every seven
            // positions, so position 8 uses the same mask as position 1.
            data[index] ^= 49 ^ mask;
        }
        errorPrefix = new String(data).intern();
        }
    }
    {
        // The instance initializer runs before any constructor body, so key and entries are set on
        // every new instance.
        key = new HashKey_Long(0L);
        entries = new HashMap<HashKey_Long,Long>();
    }
}
