/*
 * Integer-only text field that can be held to an inclusive range. checkText parses the current
 * text, colours it black when it passes and red when it fails, and records the failure reason in
 * badnessReason. getInt runs that check and then rewrites the text to a default or to the nearer
 * bound before returning that number. The range is optional: setRange turns it on and rechecks the
 * text at once, while clearRange turns it off without rechecking.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

public class TextFieldInt extends TextFieldBase
{
	protected int minValue = 0;
	protected int maxValue = 0;
	protected boolean rangeActive = false;
	
	/**
	 * Bounds are inclusive and min is expected to be at most max; with min above max no number
	 * passes checkText.
	 */
	public void setRange(int min, int max)
	{
		minValue = min;
		maxValue = max;
		rangeActive = true;
		checkText();
	}
	
	public int rangeMax(){return maxValue;}
	public int rangeMin(){return minValue;}
	public boolean rangeSet(){return rangeActive;}
	public void clearRange() {rangeActive = false;}
	
	public TextFieldInt()
	{
		super(DataType.Int);
		try
		{
			setText("");
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public int getInt(int def)
	{
		try
		{
			checkText();
			
			// The branch reads the inherited valid flag, not checkText's return value; the default
			// is written back as is and is not clamped to the range.
			if(!valid)
			{
				updating = true;
				setText(Integer.toString(def));
				valid = true;
				setForeground(Color.black);
				updating = false;
				return def;
			}
			
			int n;
			// If this parse throws, the catch logs it and returns def without rewriting the text.
			n = Integer.parseInt(getText());
			
			if(rangeActive)
			{
				// Out-of-range text is replaced by the nearer bound, e.g. range 1..10 with text
				// "15" sets the text to "10" and returns 10.
				if(n<minValue)
				{
					updating = true;
					setText(Integer.toString(minValue));
					valid = true;
					setForeground(Color.black);
					updating = false;
					return minValue;
				}
				
				if(n>maxValue)
				{
					updating = true;
					setText(Integer.toString(maxValue));
					valid = true;
					setForeground(Color.black);
					updating = false;
					return maxValue;
				}
				
			}
			return n;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return def;
		}
	}
	
	@Override
	public boolean checkText()
	{
		int n;
		
		// parseInt rejects blanks, spaces and values beyond int range, so "3000000000" gets the
		// unparsable message, not the range one.
		try {n = Integer.parseInt(getText());}
		catch(Exception ex)
		{
			badnessReason = errorMessages[0];
			setForeground(Color.red);
			return false;
		}
		
		if(!rangeActive){
			setForeground(Color.black);
			return true;
		}
		
		// With range 0..100, both 0 and 100 are accepted.
		if(n>=minValue && n<=maxValue)
		{
			setForeground(Color.black);
			return true;
		}
		
		setForeground(Color.red);
		
		badnessReason = errorMessages[1];
		return false;
	}

    /**
     * Index 0 is the message for unparsable text and index 1 the one for out-of-range numbers; the
     * static block fills it.
     */
    private static final String[] errorMessages;

    // decodes the message table when the class is loaded
    static
    {
        // Each entry starts as an empty string, so reading either index never yields null.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0017';
        int pos = -1;
        while (packedLength > 0)
        {
            pos++;
            // Each chunk's characters are XORed with a key that cycles through seven values, and
            // its length is read from the character that follows the previous chunk.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (63 ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= packedLength)
            {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        errorMessages = decoded;
    }
}
