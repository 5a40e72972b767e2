/*
 * Holds from one to four int keys, set through the constructor or setKey, together with a key
 * count and a precomputed hash. Each setKey records how many keys it set and stores their sum as
 * the hash. equals requires the same key count and then compares only that many keys in order.
 * Fields that were never set stay 0 and are ignored.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Integers {

    public HashKey_Integers(int k1) {
        setKey(k1);
    }

    public HashKey_Integers(int k1, int k2) {
        setKey(k1, k2);
    }

    public HashKey_Integers(int k1, int k2, int k3) {
        setKey(k1,k2,k3);
    }

    public HashKey_Integers(int k1, int k2, int k3, int k4) {
        setKey(k1,k2,k3,k4);
    }

    public int keyCount() {
        return numKeys;
    }

    public int key1() {
        return first;
    }

    public int key2() {
        return second;
    }

    public int key3() {
        return third;
    }

    public int key4() {
        return fourth;
    }

    public void setKey(int k1) {
        first = k1;
        numKeys = 1;
        hash = k1;
    }

    public void setKey(int k1, int k2) {
        first = k1;
        second = k2;
        numKeys = 2;
        // The hash is the plain sum, so permutations collide: (1, 2) and (2, 1) share hash 3 but
        // are not equal. An overflowing sum wraps around, which is harmless for a hash.
        hash = k1 + k2;
    }

    public void setKey(int k1, int k2, int k3) {
        first = k1;
        second = k2;
        third = k3;
        numKeys = 3;
        hash = k1 + k2 + k3;
    }

    public void setKey(int k1, int k2, int k3, int k4) {
        first = k1;
        second = k2;
        third = k3;
        fourth = k4;
        numKeys = 4;
        hash = k1 + k2 + k3 + k4;
    }

    protected int first;
    protected int second;
    protected int third;
    protected int fourth;
    protected int numKeys = 0;
    protected int hash = -999999;

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof HashKey_Integers)) {
                return false;
            }
            HashKey_Integers key = (HashKey_Integers)obj;
            // Keys with different counts are never equal, even when their values match. For
            // example, (5) and (5, 0) are unequal.
            if (key.keyCount() != numKeys) {
                return false;
            }
            // A count outside 1 to 4 cannot come from setKey and reaches the final return false.
            if (numKeys == 1) {
                return first == key.first;
            } else if (numKeys == 2) {
                if (first != key.first) {
                    return false;
                }
                if (second != key.second) {
                    return false;
                }
                return true;
            } else if (numKeys == 3) {
                if (first != key.first) {
                    return false;
                }
                if (second != key.second) {
                    return false;
                }
                if (third != key.third) {
                    return false;
                }
                return true;
            } else if (numKeys == 4) {
                if (first != key.first) {
                    return false;
                }
                if (second != key.second) {
                    return false;
                }
                if (third != key.third) {
                    return false;
                }
                if (fourth != key.fourth) {
                    return false;
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
}
