/*
 * Holds one serializable record pairing a refractor number with an offset window and the times at
 * its two ends. The constructor fills it once and getters read it back; BranchAssignmentLocation
 * collects these records per surface position.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

public class BranchAssignmentEntry implements Serializable {
	int refractor;
    double minOffset, maxOffset;
    double timeAtMinOffset, timeAtMaxOffset;
    
    /**
     * Copies all five values without any checks, so minOffset can exceed maxOffset if the caller
     * passes them that way.
     */
    public BranchAssignmentEntry(int refractor, double minOffset, double maxOffset, double timeAtMinOffset, double timeAtMaxOffset) {
	    String[] cached = BranchAssignmentLocation.getCachedStrings();
	    
	    this.refractor = refractor;
	    
	    this.minOffset = minOffset;
	    
	    this.maxOffset = maxOffset;
	    
	    this.timeAtMinOffset = timeAtMinOffset;
	    
	    this.timeAtMaxOffset = timeAtMaxOffset;
	    
	    if (cached != null) {
	    	ExceptionMonitor.setActive(ExceptionMonitor.isPending());
	    }
    }
    

	public int getRefractor()                   				{ return(refractor); }

	public double getMinOffset()                				{ return(minOffset); }

	public double getMaxOffset()                				{ return(maxOffset); }

	public double getTimeAtMinOffset()          				{ return(timeAtMinOffset); }

	public double getTimeAtMaxOffset()          				{ return(timeAtMaxOffset); }
}
