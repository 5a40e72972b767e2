/*
 * Holds a trace's grid location and sorts, compares and hashes it by inline, then crossline, then
 * channel only, so positions differing just in sequence or tracePosition count as equal.
 */
package com.BrasaLin.Refraction;

class GridPosition implements Comparable<GridPosition>{
	
	public GridPosition(int cSequence, int cInline, int cCrossline, int cChannel, int cTraceNo){
		sequence = cSequence;
		inline = cInline;
		crossline = cCrossline;
		channel = cChannel;
		tracePosition = cTraceNo;
	}
	public int sequence, inline, crossline, channel, tracePosition;
	

	public int compareTo( GridPosition that){
	    int i  = Integer.compare(inline, that.inline);
	    if (i != 0) return i;

	    i = Integer.compare(crossline, that.crossline);
	    if (i != 0) return i;

	    return Integer.compare(channel, that.channel);
	    
	}
	public boolean equals(Object that){
		if(that instanceof GridPosition == false) return false;
		GridPosition loc = (GridPosition)that;
		return inline == loc.inline && 
				crossline == loc.crossline && 
				channel == loc.channel;
	}
	public int hashCode(){
		// Same fields as equals, so equal positions hash alike; e.g. inline 3, crossline 12,
		// channel 5 gives 301205.
		return inline * 100000 + crossline * 100 + channel;
	}
}
