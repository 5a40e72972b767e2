/*
 * Splits a parent Ensemble into child ensembles, each with a display label, using one of three
 * grouping modes. setParentEnsemble supplies the parent and clears old groups. Each prepare method
 * then records the mode in groupingMode, clears groups, and leaves them empty if there is no
 * parent. Count grouping slices runs of consecutive traces, and integer grouping builds one child
 * per unique header value that Tools_Ensemble reports. Exceptions are logged to ExceptionMonitor,
 * and the prepare methods rethrow them.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class EnsembleGroupManager 
{
	public String groupingMode ="";
	protected Ensemble parent = null;
	public ArrayList<GroupInfo> groups = new ArrayList<EnsembleGroupManager.GroupInfo>(); 
	/**
	 * Indices 0 and 2 are mode names, 1 is the single-group label, 3 is the fallback description
	 * and 4 is a format taking a header value and a trace count.
	 */
	private static final String[] labels; 
	
	// decodes two encoded sources into labels, the first with seed 52, the second with seed 10
	static
	{
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 5;
		int pos = -1;
		int seed = 52;
		boolean secondSource = false;
		// Reads chunks whose lengths come from the character after each chunk; when the first
		// source runs out, it switches once to the second source with seed 10, then stops.
		while(encodedLength > 0)
		{
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for(int k=0;k<chars.length;k++)
			{
				chars[k]= (char) (chars[k] ^ (seed ^ (k%7==0?80:k%7 == 1? 23:k%7 == 2? 77:k%7 == 3? 82:k%7 == 4? 122:k%7 == 5?58:54)));
			}
			decoded[count++] = (new String(chars)).intern();
			pos += chunkLength;
			if (pos < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
			}
			else if (!secondSource)
			{
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = 5;
				pos = -1;
				seed = 10;
				secondSource = true;
			}
			else
			{
				break;
			}
		}
		labels = decoded;
	}
	
	
	public EnsembleGroupManager() { }
	
	
	/**
	 * An invalid index is logged and yields the fallback text in labels[3] instead of throwing.
	 */
	public String description(final int groupIndex)
	{
		try{
			return groups.get(groupIndex).label; }
		catch(Exception exc) { ExceptionMonitor.add(exc); }
		return labels[3];
	}
	
	
	public void prepareNoGrouping() throws Exception
	{ 
		try
		{
			groupingMode = labels[2];
			groups.clear();
			
			if (parent == null)
			{
				return;
			}
			
			// The whole parent ensemble becomes the single group.
			GroupInfo gi = new GroupInfo();
			gi.ensemble = parent;
			gi.label = labels[1];
			groups.add(gi);
		}
		catch(Exception exc) { ExceptionMonitor.add(exc); throw exc;  }
	}
	
	
	public void prepareGroupsBasedOnCount(int groupSize) throws Exception
	{
		try 
		{
			groupingMode = labels[0];
			groups.clear();
			
			if (parent == null)
			{
				return;
			}
			
			// Clamps the group size to 10..1000, e.g. 5 becomes 10 and 5000 becomes 1000.
			groupSize = Math.max(10, groupSize);
			groupSize = Math.min(1000, groupSize);
			
			for(int i=0;i<parent.traceCount();i+= groupSize)
			{
				GroupInfo gi = new GroupInfo();
				
				gi.ensemble = Tools_Ensemble.createChildEnsemble(parent, i, groupSize);
				// The label joins the 1-based start number with the start plus the child's actual
				// trace count, e.g. i=10 with 10 traces gives "11" followed by "20".
				gi.label =  Integer.toString(i+1)+""+  Integer.toString(i+gi.ensemble.traceCount());
				
				groups.add(gi);
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e; }
	}
	
	
	
	
	public void prepareGroupsBasedOnInteger(final String stringOffset, final String integerOffset) throws Exception
	{
		try
		{
			groupingMode = stringOffset + ""+integerOffset;
			
			groups.clear();
			
			if (parent == null)
			{
				return;
			}
			
			
			ArrayList<Integer> ints = Tools_Ensemble.getUniqueHeaderArray(parent, stringOffset, integerOffset);
			
			// With no unique values, groups stays empty while groupingMode is already set.
			if (ints.size()<1)
			{
				return;
			}
			
			for(Integer i : ints)
			{
				int value = i;
				GroupInfo gi = new GroupInfo();
				
				gi.header = value;
				gi.ensemble = Tools_Ensemble.createChildEnsemble(parent, stringOffset, integerOffset, value );
				// Labels each child with labels[4], formatted with the header value and the
				// child's trace count.
				gi.label = String.format(labels[4],Integer.valueOf(value),Integer.valueOf(gi.ensemble.traceCount()));
				groups.add(gi);	
			}
				
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	
	
	
	public Ensemble parentEnsemble() { return parent; }
	
	public void setParentEnsemble(Ensemble ens)
	{
		try
		{
			// Changing the parent drops the existing groups, so a prepare method must run again to
			// rebuild them.
			groups.clear();
			
			parent = ens;
		}
		catch(Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	
	
	/**
	 * A non-static inner class, so each instance is tied to a manager; header keeps -999 unless
	 * integer grouping sets it.
	 */
	public class GroupInfo
	{
		public Ensemble ensemble = null;
		public String label = "";
		public int header =-999;
	};
	
	
	

}
