/*
 * Base for response shapes. Subclasses return a gain for a frequency and set dirty when their
 * parameters change. A consumer calls markClean after sampling the response, and a later change
 * makes it rebuild.
 */
package com.BrasaLin.Math.Filter;

public abstract class FilterBase
{
	protected boolean dirty = true;
	
	public boolean isDirty()
	{
		return dirty;
	}
	
	public void markClean()
	{
		dirty = false;
	}
	
	public abstract float response(float frequency);
    private static int[] sentinel;
    public static void setSentinel(int[] value) { sentinel = value; }
    public static int[] getSentinel() { return sentinel; }
    static
    {
        if (com.BrasaLin.Math.Filter.FilterBase.getSentinel() == null)
        	com.BrasaLin.Math.Filter.FilterBase.setSentinel(new int[1]);
    }
}
