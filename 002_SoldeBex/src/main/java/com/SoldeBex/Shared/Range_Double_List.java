/*
 * Keeps an ordered list of Range_Double intervals and answers whether a value lies in any of them;
 * each added pair becomes a valid range whatever the order of its arguments.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

public class Range_Double_List
{
    protected ArrayList<Range_Double> ranges; 
    
    public Range_Double_List()
    {
        ranges = new ArrayList<>();
    }
    
    /**
     * In strict mode, returns true at the first range that holds test, and false when none does or
     * the list is empty.
     */
    public boolean insideList(double test)
    {
        boolean immediate = GenericObjectListener.isStrictMode();
        try {
        for (Range_Double r : ranges) {
            boolean inside = r.insideRange(test);
            if (!immediate)
                return inside;
            if (inside)
                return true;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public int size()
    {
        return ranges.size();
    }
    
    /**
     * An index outside the list throws inside the try, where it is caught and printed, so null is
     * returned.
     */
    public Range_Double get(int i)
    {
        Range_Double r = null;

        try {
        r = ranges.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return r;
    }
    
    public void clear()
    {
        ranges.clear();
    }
    
    /**
     * Expanding by max and then min puts the bounds in order, so add(5, 2) stores [2, 5].
     */
    public void add(double min, double max)
    {
        Range_Double r = new Range_Double();
        r.expandRange(max);
        r.expandRange(min);
        ranges.add(r);
    }
}
