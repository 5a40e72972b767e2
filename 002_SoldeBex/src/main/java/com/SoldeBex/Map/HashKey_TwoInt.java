/*
 * Holds an ordered pair of ints used as a key. equals compares both fields in order, and the hash
 * is their sum, so pairs such as (1, 2) and (2, 1) share a hash but remain unequal. setKey
 * replaces both values at once.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_TwoInt {

    public HashKey_TwoInt(int k1, int k2) {
        setKey(k1,k2);
    }

    public int key1() {
        return first;
    }

    public int key2() {
        return second;
    }

    public void setKey(int k1, int k2) {
        first = k1;
        second = k2;
    }

    protected int first;
    protected int second;

    @Override
    public int hashCode() {
        // This value must not change while the key is stored in a hash map, so setKey is not
        // called on such a key.
        return first + second;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof HashKey_TwoInt)) {
                return false;
            }
            HashKey_TwoInt key = (HashKey_TwoInt)obj;
            if (first != key.first) {
                return false;
            }
            if (second != key.second) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }
}
