/*
 * Keeps display settings (name, color, symbol size, point symbol) for first-break picks on an
 * ensemble plot, plus a list of required pick names, with every name compared ignoring case.
 * Looking up an entry by name finds it or creates one, and add goes through that lookup, so each
 * name keeps a single entry. Required picks are added or removed only when the name starts with
 * the matching prefix in pickPrefixes. Errors go to ExceptionMonitor and are swallowed.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

public class EnsembleFirstBreakPickPlotData 
{
	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected ArrayList<String> requiredPicks = new ArrayList<String>();
	
	
	/**
	 * Filled once by the static initializer: index 0 gates removals and index 1 gates additions.
	 */
	private static final String[] pickPrefixes;
	
	// decodes the encoded chunks into pickPrefixes
	static { String[] decoded = new String[2]; java.util.Arrays.fill(decoded, ""); int count=0;String encoded="";int encodedLength=encoded.length();int chunkLength=4;for(int pos=-1; encodedLength > 0;) {pos++;char[] chars=encoded.substring(pos,pos+ chunkLength).toCharArray();for(int k=0;k<chars.length;k++) {chars[k]= (char) (chars[k] ^ (83 ^ (k%7==0?101:k%7 == 1? 8:k%7 == 2? 96:k%7 == 3? 20:k%7 == 4? 7:k%7 == 5?79:117)));} decoded[count++] = (new String(chars)).intern(); pos+=chunkLength; if (pos>=encodedLength) { break;} chunkLength=encoded.charAt(pos);} pickPrefixes = decoded; }
	
	
	public boolean isPickRequired(final String name)
	{ try {
		for(String s : requiredPicks)
		{
			if (s.equalsIgnoreCase(name))
			{
				return true;
			}
		}
	
		return false;

	}
	catch(Exception e) {ExceptionMonitor.add(e); return false; }}
	
	
	public void removeRequiredPick(final String name)
	{ try {
		// A name without the prefix at index 0 is ignored, so the call silently removes nothing.
		if (name.startsWith(pickPrefixes[0])==false)
		{
			return;
		}
		
		String s = "";
		
		// Walks backward so that removing index i does not shift elements not yet visited, and
		// every case-insensitive match is removed.
		for(int i=requiredPicks.size()-1;i>=0;i--)
		{
			s = requiredPicks.get(i);
			
			if (s.equalsIgnoreCase(name))
			{
				requiredPicks.remove(i);
			}
		}

	}
	catch(Exception e) { ExceptionMonitor.add(e); }}
	
	
	public void addRequiredPick(final String name)
	{ try {
		if (name.startsWith(pickPrefixes[1] )==false )
		{
			return;
		}
		
		// The duplicate check ignores case, so adding "Fb" after "FB" stores nothing and the first
		// spelling stays.
		for(String s : requiredPicks)
		{
			if (  s.equalsIgnoreCase(name))
			{
				return;
			}
		}
		
		requiredPicks.add(name);

	}
	catch(Exception e) { ExceptionMonitor.add(e); }}
	
	
	public void clearRequiredList()
	{
		requiredPicks.clear();	
	}

	
	
	
	public EnsembleFirstBreakPickPlotData() {}

	public static class Entry
	{
		public String name = "";
		public Color color = Color.RED;
		public int symbolSize = 9;
		public Java2D_PointSymbol symbol = Java2D_PointSymbol.X;
	}

	
	
	
	/**
	 * Find-or-create: a miss appends a new Entry with its defaults (red, size 9, X symbol) named
	 * pickName, so callers get null only when an exception is caught.
	 */
	public Entry getEntry(final String pickName)
	{ try
	{
		Entry result = null; 
		
		for (Entry e : entries)
		{
			if (e.name.equalsIgnoreCase(pickName))
			{
				result = e;
				break;
			}
		}

		if (result == null)
		{
			result = new Entry();
			entries.add(result);
			result.name = pickName;
		}
	
		return result;
	}
	catch(Exception exc) {ExceptionMonitor.add(exc); return null;} }
	
	
	/**
	 * Overwrites symbol, color and size on whichever entry getEntry returns, whether it already
	 * existed or was just created.
	 */
	public void add(String name, Color col, int size , Java2D_PointSymbol symbol)
	{ try
	{
		Entry e = getEntry(name);
		
		e.symbol = symbol;
		e.color = col;
		e.symbolSize = size;
	}
	catch(Exception e) { ExceptionMonitor.add(e); }}

	
	public void clear() { entries.clear(); }
	
	public int size() { return entries.size(); }
	
	/**
	 * Has no bounds handling, so an index outside 0..size()-1 throws.
	 */
	public Entry getEntry(int index) { return entries.get(index); }
}
