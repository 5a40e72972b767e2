/*
 * Walks a Segy file ensemble by ensemble, keyed on one header index. setSegy and setHeader choose
 * the file and header, and both rewind through reset. hasMoreEnsembles checks that the file and
 * header are usable and that traces remain, and nextEnsemble throws once none remain. Failures are
 * recorded in ExceptionMonitor before being rethrown or turned into false.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

public class SegyReadSegment {
	protected boolean atStart;
	protected Segy segyFile;
	protected int lastEnsembleIndex, lastTraceIndex, headerIndex, pendingCount;
	protected DataType headerType, defaultType;

	private static final String errorText;
	
	
	// decodes the error text
	static {
		// Builds the message nextEnsemble throws when no ensembles remain. Each char is XORed with
		// a key chosen by its position modulo 7 and combined with start.
		char[] c = "".toCharArray();
		
		for (int i = 0, start = 42, len = c.length; i < len; i++) {
			switch (i % 7) {
				case 0: { c[i] ^= (start ^ 37); break; }
				case 1: { c[i] ^= (start ^ 24); break; }
				case 2: { c[i] ^= (start ^ 25); break; }
				case 3: { c[i] ^= (start ^ 30); break; }
				case 4: { c[i] ^= (start ^ 51); break; }
				case 5: { c[i] ^= (start ^ 37); break; }
				default: { c[i] ^= (start ^ 122); break; }
			}
		}
		
		errorText = new String(c).intern();
	}
	
	
	public SegyReadSegment() {
		super();
		
		this.atStart = true;
		
		this.segyFile = null;
		
		// -9999 marks that no ensemble or trace has been read yet; reset restores these same
		// values.
		this.lastEnsembleIndex = -9999;
		this.lastTraceIndex = -9999;
		
		this.headerIndex = -9999;
		this.pendingCount = -9999;
		this.headerType = DataType.Int;
		this.defaultType = DataType.Int;
	}
	
	
	public Ensemble nextEnsemble() throws Exception {
		try {
			if (!hasMoreEnsembles()) {
				throw new Exception(SegyReadSegment.errorText);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
		return null;
	}
	
	public boolean hasMoreEnsembles() {
		try {
			if (this.segyFile == null) return false;
			else if (!this.segyFile.isFileOK()) return false;
			else if (this.segyFile.traceCount() < 1) return false;
			else if (this.headerIndex < 0) return false;
			
			// Before the first read, any usable file counts as having more. After that, more
			// remain only while lastTraceIndex is below traceCount() - 1; for example, with 100
			// traces this holds while it is 98 or less.
			if (atStart) return true;
			else if (this.lastTraceIndex < (this.segyFile.traceCount() - 1)) return true;
			else return false;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}
	
	public void reset() {
		this.atStart = true;
		this.lastEnsembleIndex = -9999;
		this.lastTraceIndex = -9999;
	}
	
	
	public void setHeader(int hdr, DataType dt) {
		try {
			this.headerIndex = hdr;
			this.headerType = dt;
			
			this.pendingCount = -9999;
			reset();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
		
	public void setSegy(Segy s) {
		try {
			this.segyFile = s;
			reset();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public Segy segy() {
		return(this.segyFile);
	}
}
