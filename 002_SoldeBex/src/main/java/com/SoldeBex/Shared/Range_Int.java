/*
 * Integer counterpart of Range_Double: an inclusive int interval with a validity flag, started by
 * the first value expanded into it and widened by later ones. The accessors throw while it is
 * invalid; expansion follows GenericObjectListener's static strict mode, and the array form passes
 * errors to ExceptionMonitor.
 */
package com.SoldeBex.Shared;

public class Range_Int
{
    protected boolean valid;
    protected int min, max;
    
    public Range_Int()
    {
        valid = false;
        min = 0;
        max = 0;
    }
    
    /**
     * Inclusive at both ends; an invalid range contains nothing.
     */
    public boolean insideRange(int test)
    {
        if (!valid)
            return false;
        
        return test >= min && test <= max;
    }
            
    public void clearRange()
    {
        valid = false;
    }
    
    public boolean rangeValid()
    {
        return valid;
    }
    
    /**
     * Uses int arithmetic, so a span above Integer.MAX_VALUE wraps negative: min Integer.MIN_VALUE
     * with max 0 yields Integer.MIN_VALUE.
     */
    public int range() throws Exception
    {
        if (!valid)
            throw new Exception(messages[1]);
        
        return max - min;
    }
    
    public int rangeMin() throws Exception
    {
        if (!valid)
            throw new Exception(messages[0]);
        
        return min;
    }
    
    public int rangeMax() throws Exception
    {
        if (!valid)
            throw new Exception(messages[0]);
        
        return max;
    }
    
    /**
     * Merges a valid range through expandRange(int) on its max and then its min; a null or invalid
     * argument changes nothing.
     */
    public void expandRange(Range_Int test)
    {
        try {
        if (test == null) return;
        else if (!test.rangeValid()) return;
        
        expandRange(test.rangeMax());
        expandRange(test.rangeMin());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void expandRange(int[] list) {
        final boolean defaultMode = GenericObjectListener.isStrictMode();
        
        try {
        if (list == null || list.length < 1) return;
        
        // Seeds with the first element so an invalid range starts from a real value before the
        // loop merges the rest: an invalid range given {4, 9, -2} ends as [-2, 9].
        expandRange(list[0]);
        for (int i = 0; i < list.length; i++) {
            min = Math.min(min, list[i]);
            max = Math.max(max, list[i]);
             if (!defaultMode) break;
        }
        } catch (Exception e) { ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Widens a valid range to include x; an invalid range is reset to [x, x] and marked valid.
     */
    public void expandRange(int x)
    {
        boolean defaultMode = GenericObjectListener.isStrictMode();
        if (valid)
        {
            min = Math.min(min, x);
            max = Math.max(max, x);
            if (defaultMode) return;
        }
        
        min = x;
        max = x;
        valid = true;
    }

    /**
     * Holds the exception texts for the accessors, filled once by the static block below.
     */
    private final static String[] messages;
    static {
        // decodes the message table; the encoded source holds length prefixed chunks
        String[] m = new String[2];
        java.util.Arrays.fill(m, "");
        int place = 0;
        String s = "";
        int len = 15;
        int pos = 0;
        // After the first chunk of 15 chars, each chunk is preceded by a char giving its length,
        // and the loop stops once pos reaches the end.
        while (s.length() > 0) {
            char[] cArray = s.substring(pos, pos + len).toCharArray();
            for (int i = 0; i < cArray.length; i++) {
                int keyChoice;
                switch (i % 7)
                {
                    case 0:
                        keyChoice = 5;
                    break;
                    case 1:
                        keyChoice = 99;
                    break;
                    case 2:
                        keyChoice = 50;
                    break;
                    case 3:
                        keyChoice = 25;
                    break;
                    case 4:
                        keyChoice = 74;
                    break;
                    case 5:
                        keyChoice = 59;
                    break;
                    default:
                        keyChoice = 90;
                    break;
                }
                // Each char is XORed with 59 combined with one of seven values, picked by the
                // char's position in the chunk.
                cArray[i] = (char)(cArray[i] ^ (59 ^ keyChoice));
            }
            m[place++] = new String(cArray).intern();
            pos += len;
            if (pos >= s.length())
                break;
            len = s.charAt(pos);
            pos++;
        }
        
        messages = m;
    }
}
