/*
 * Wraps one int as a map key. Its hash is the value itself and equality compares values. value is
 * public and can be changed, which lets HashMap_Integer reuse one instance for lookups.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Integer {

    public int value = -999999;

    public HashKey_Integer(int val) {
        value = val;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof HashKey_Integer)) {
                return false;
            }
            HashKey_Integer key = (HashKey_Integer)obj;
            return (key.value == value);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
}
