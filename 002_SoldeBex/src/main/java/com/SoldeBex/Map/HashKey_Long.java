/*
 * Wraps one long and compares instances by value in equals. Any object that is not a HashKey_Long,
 * including null, compares unequal.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Long {

    public HashKey_Long(long val) {
        value = val;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof HashKey_Long)) {
                return false;
            }
            HashKey_Long key = (HashKey_Long)obj;
            return (key.value == value);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    public long value = -999999;
}
