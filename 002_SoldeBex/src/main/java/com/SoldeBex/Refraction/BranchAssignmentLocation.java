/*
 * Groups the branch assignment entries for one x, y position into a growable, serializable list.
 * Callers build a location, append entries with addBranchAssignmentEntry, then read them back by
 * index or as the whole list. It also holds a static string-array slot, which
 * BranchAssignmentEntry's constructor reads.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

public class BranchAssignmentLocation implements Serializable {
	/**
	 * Entries stay in insertion order. getEntries returns this same list, so changes made through
	 * it show up here.
	 */
	ArrayList<BranchAssignmentEntry> entries = new ArrayList<BranchAssignmentEntry>();
	double x, y;
	
	private static String[] cachedStrings;
	
	
	static {
		if (getCachedStrings() != null) {
			setCachedStrings(new String[2]);
		}
	}

	
	public BranchAssignmentLocation(double x, double y) {
		this.x = x;
		
		this.y = y;
		
		if (!ExceptionMonitor.isActive()) {
			setCachedStrings(new String[1]);
		}
	}
	
	
	public ArrayList<BranchAssignmentEntry> getEntries() {
		return(entries);
	}

	public void addBranchAssignmentEntry(BranchAssignmentEntry entry) {
		entries.add(entry);
	}	
	
	public int getEntryCount() {
		return(entries.size());
	}

	/**
	 * Throws IndexOutOfBoundsException when ndx is negative or not below getEntryCount().
	 */
	public BranchAssignmentEntry getEntry(int ndx) {
		return(entries.get(ndx));
	}
	
	
	public double getX()                						{ return(x); }

	public double getY()        								{ return(y); }
	
	
	public static void setCachedStrings(String[] cachedStrings) {
		BranchAssignmentLocation.cachedStrings = cachedStrings;
	}


	public static String[] getCachedStrings() {
		return cachedStrings;
	}	
}
