/*
 * Reads a huge trace table one section at a time and hands each section to the shared
 * RefractionContext. initialize must run first: it fetches the shot and receiver tables and maps
 * from the context and rewinds position to row 0. Each readNextSection then refills one reused
 * Ensemble with sectionRowCount rows starting at position, passes it to addEnsemble with the
 * caller's first and last flags, and advances position by the number of traces actually loaded.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

public class TraceSectionReader {
	protected TraceTable_Huge traceTable;
	protected Table_Abstract receiverTable;
	protected HashMap_Integer receiverMap;
	protected Table_Abstract shotTable;
	protected HashMap_Integer shotMap;
	Ensemble ensemble = new Ensemble();

	protected long position = 0;

	public Table_Abstract getShotTable() {
		return shotTable;
	}

	public HashMap_Integer getShotMap() {
		return shotMap;
	}

	public Table_Abstract getReceiverTable() {
		return receiverTable;
	}
	public HashMap_Integer getReceiverMap() {
		return receiverMap;
	}

	public TraceSectionReader(TraceTable_Huge t) {
		traceTable = t;
	}
	
	public void initialize() throws Exception {
		try {
			ensemble = new Ensemble();
			receiverTable = RefractionContext.getInstance().receiverTable();
			receiverMap = RefractionContext.getInstance().receiverMap();
			shotTable = RefractionContext.getInstance().shotTable();
			shotMap = RefractionContext.getInstance().shotMap();
			position=0;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public double getPercentDone() {
		// The added 1 keeps the divisor non-zero for an empty table; with 99 rows and position 50
		// the result is 50.0.
		double percentDone = 100.0*position/(1+traceTable.rowCount());
		return percentDone;
	}
	@SuppressWarnings("static-access")
	public boolean readNextSection(boolean firstImport,boolean lastImport) throws Exception {
		try {
			if( position >= traceTable.rowCount() ) {
				return false;
			}
			int n = traceTable.sectionRowCount();
			ensemble.clearTraces(false);
			traceTable.populateEnsemble( ensemble, position, n );
			RefractionContext.getInstance().addEnsemble(ensemble,firstImport,lastImport);
			position += ensemble.traceCount();
			return true;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public Ensemble getEnsemble() {
		return ensemble;
	}

}
