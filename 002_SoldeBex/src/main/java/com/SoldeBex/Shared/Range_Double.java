/*
 * Tracks an inclusive double interval that has a validity flag. The first value expanded into an
 * invalid range starts it, later values widen it, and the accessors throw while it is invalid.
 * Several methods read GenericObjectListener's static strict-mode switch, which that class turns
 * on when it loads, and the notes below follow strict mode. Errors in the expand, copy and print
 * methods are caught and either printed or passed to ExceptionMonitor, not rethrown.
 */
package com.SoldeBex.Shared;

import java.io.Serializable;

public class Range_Double implements Serializable
{
    /**
     * False until a value is expanded in or copied from a valid range; while it is false, min and
     * max hold stale values and every accessor throws.
     */
    protected boolean valid;
    protected double min, max;
    
    public Range_Double()
    {
        valid = false;
        min = 0.0;
        max = 0.0;
        
    }
        
    /**
     * Prints one line to standard output: for a valid range, messages[2] formatted with the label
     * and both bounds narrowed to float, otherwise the label followed by messages[0]. A formatting
     * failure is caught and its stack trace is printed.
     */
    public void print(String rangeLabel)
    {
        boolean defaultMode = GenericObjectListener.isStrictMode();
        try {
        String message = "";
        
        if (valid)
            message = String.format(messages[2],
                rangeLabel, (float)min, (float)max);
        if (!valid || !defaultMode)
            message = rangeLabel+messages[0];
        
        System.out.println(message);
        
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies validity and bounds from src, and an invalid src leaves this range invalid too. A
     * null src raises NullPointerException, which is caught and printed with this range unchanged.
     */
    public void setRange(Range_Double src)
    {
        boolean relaxMode = GenericObjectListener.isRelaxed();
        try {
        if (src.rangeValid())
        {
            valid = true;
            min = src.rangeMin();
            max = src.rangeMax();
            // In strict mode the copy is final; the fall-through below is what marks the range
            // invalid when src is invalid.
            if (!relaxMode) return;
        }
        valid = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        
    /**
     * Both ends are inclusive: for [2, 5], a test of 5 gives true and 5.01 gives false.
     */
    public boolean insideRange(double test)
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
     * Span of the range, for example 6 for [2, 8].
     */
    public double range() throws Exception
    {
        if (!valid)
            throw new Exception(messages[3]);
        
        return max - min;
    }
    
    public double rangeMin() throws Exception
    {
        if (!valid)
            throw new Exception(messages[3]);
        return min;
    }
    
    public double rangeMax() throws Exception
    {
        if (!valid)
            throw new Exception(messages[1]);
        
        return max;
    }
    
    /**
     * Midpoint of the bounds, for example 4 for [2, 6].
     */
    public double rangeCenter() throws Exception
    {
        if (!valid)
            throw new Exception(messages[3]);
        
        return 0.5*(max + min);
    }
    
    /**
     * Pads each side by half of percent of the span, so the total width grows by percent: [0, 100]
     * with 10 gives a pad of 0.005*10*100 = 5 and becomes [-5, 105]. An invalid range is left
     * alone.
     */
    public void addPercentBuffer(double percent)
    {
        try {
        if (!valid)
            return;
        
        double factor = 0.005*percent*(max - min);
        
        // Keeps the pad at 0.1 or more, so a zero-width [3, 3] becomes [2.9, 3.1], and a negative
        // percent also ends with a pad of 0.1.
        factor = Math.max(factor, 0.1);
        
        max += factor;
        min -= factor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Merges another range by feeding its max and then its min through expandRange(double); the
     * validity check before those calls keeps rangeMax and rangeMin from throwing.
     */
    public void expandRange(Range_Double r)
    {
        try {
        if (r == null)
            return;
        
        else if (!r.rangeValid())
            return;
        
        expandRange(r.rangeMax());
        expandRange(r.rangeMin());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    /**
     * Expands by the first aLength entries, capped at the array length, with each float widened to
     * double; a zero or negative aLength adds nothing.
     */
    public void expandRange(float[] values, int aLength)
    {
        boolean relaxMode = GenericObjectListener.isRelaxed();
        
        try { 
        if (values == null) return;
        if (values.length < 1) return;
           
        int attenuatedLength = Math.min(values.length, aLength);

            for (int i=0;i<attenuatedLength;i++) {
                expandRange(values[i]);
                if (relaxMode) break;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void expandRange(double[] values) {
        boolean relaxMode = GenericObjectListener.isRelaxed();
        try {
        if (values == null) return;
        if (values.length < 1) return;
        // Seeding with the first element makes an invalid range valid at that value before the
        // loop merges the rest, so stale bounds never enter the result: an invalid range given {3,
        // -1, 7} ends as [-1, 7].
        expandRange(values[0]);

        for (int i=0;i<values.length;i++) {
            min = Math.min(min, values[i]);
            max = Math.max(max, values[i]);
            if (relaxMode) break;
        }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Widens a valid range to include x; an invalid range is reset to [x, x] and marked valid. A
     * NaN x carries through Math.min and Math.max, after which insideRange returns false for every
     * value.
     */
    public void expandRange(double x){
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
     * Holds the print and exception texts, filled once by the static block below.
     */
    private final static String[] messages;
    static {
        // decodes the message table; each encoded source holds length prefixed chunks
        String[] m = new String[4];
        // Pre-filled so that any slot left without a decoded chunk is still non-null.
        java.util.Arrays.fill(m, "");
        int place = 0;
        String[] sources = { "", "" };
        int[] firstLengths = { 17, 14 };
        int[] keys = { 41, 39 };
        for (int part = 0; part < sources.length; part++) {
            String s = sources[part];
            int len = firstLengths[part];
            int pos = 0;
            // After each chunk, the next char gives the length of the following chunk, and the
            // loop ends once pos reaches the end of the source.
            while (s.length() > 0) {
                char[] cArray = s.substring(pos, pos + len).toCharArray();
                for (int i = 0; i < cArray.length; i++) {
                    int keyChoice;
                    switch (i % 7)
                    {
                        case 0:
                            keyChoice = 117;
                        break;
                        case 1:
                            keyChoice = 21;
                        break;
                        case 2:
                            keyChoice = 41;
                        break;
                        case 3:
                            keyChoice = 96;
                        break;
                        case 4:
                            keyChoice = 66;
                        break;
                        case 5:
                            keyChoice = 108;
                        break;
                        default:
                            keyChoice = 125;
                        break;
                    }
                    // Each char is XORed with the part's key combined with one of seven values,
                    // picked by the char's position in the chunk.
                    cArray[i] = (char)(cArray[i] ^ (keys[part] ^ keyChoice));
                }
                m[place++] = new String(cArray).intern();
                pos += len;
                if (pos >= s.length())
                    break;
                len = s.charAt(pos);
                pos++;
            }
        }
        
        messages = m;
    }
}
