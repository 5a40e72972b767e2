/*
 * Keeps the state of one JavaSeis dataset: its path, a validity flag, the number of dimensions
 * with per-dimension counts, a header table and a public box array. Plain accessors read these
 * back.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class JavaSeisWrapper {
	protected boolean valid;
	protected String path;
	protected Table_Abstract headerTable;
	
	protected int numDimensions;
	protected long[] counts;
	public int[] box;

	protected boolean ready;

	private static int[] cachedValues;
	
	
	static {
		if (getCachedValues() != null) {
			setCachedValues(new int[1]);
		}
	}

	
	public String path()				{ return(path); }
	
	public boolean valid()				{ return(valid); }
	
	public int numDimensions()			{ return(numDimensions); }
	
	public long[] counts()				{ return(counts); }

	
	/**
	 * Starts invalid, with zero dimensions and ready set to true. Path, counts and headerTable
	 * stay null here, so path(), counts() and rawHeaderTable() return null until something assigns
	 * them.
	 */
	public JavaSeisWrapper() {
		super();
		
		this.valid = false;

		this.numDimensions = 0;
		
		this.ready = true;
		
		if (!ExceptionMonitor.isActive()) {
			setCachedValues(new int[1]);
		}
	}


	public void setJavaSeisPath(String filePath) {
	}

	
	public Table_Abstract rawHeaderTable() {
		return(headerTable);
	}
	
	protected void loadEnsemble() throws Exception {
	}
	
	public boolean load_Cube_Volume_Frame(int cubeIndex, int volumeIndex, int frameIndex) throws Exception {
		return(true);
	}
	
	
	public static void setCachedValues(int[] cachedValues) {
		JavaSeisWrapper.cachedValues = cachedValues;
	}
	
	
	public static int[] getCachedValues() {
		return cachedValues;
	}
}
