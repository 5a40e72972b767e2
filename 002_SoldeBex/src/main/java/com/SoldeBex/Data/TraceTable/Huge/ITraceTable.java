/*
 * Declares the contract for a trace table. Rows are addressed by a long index and columns by an
 * int position or by name. It offers typed getters and setters, adds ensembles through
 * appendEnsemble, and fills Ensemble or Table_Abstract objects back out through the populate
 * methods.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;
import java.util.logging.Logger;

public interface ITraceTable {
	long rowCount();

	public void setLoadKilledTraces(boolean val);

	public int column_count();

	public boolean column_exists(String name);

	public void readHeaderFile() throws Exception;

	public int column_indexOfColumn(String name);

	public void mergeHeaderValue(Ensemble ens, String name);

	public int appendEnsemble(Ensemble ens) throws Exception;

	public DataType column_type(int column);

	public String getString(long row, int column);

	public void saveHeaderFile(java.util.logging.Logger log) throws Exception;

	public void finishedAppending(java.util.logging.Logger log) throws Exception;

	public void saveCurrentSection() throws Exception;

	/**
	 * Returns an int, unlike rowCount, which is long, so a section's row count must fit in int
	 * range.
	 */
	public int sectionRowCount();

	public String column_name(int column);

	/**
	 * The typed getters and putters declare Exception, unlike getString and column_name, so
	 * callers must handle failures only on typed access.
	 */
	public int getInt(long row, int column) throws Exception;

	public float getFloat(long row, int column) throws Exception;

	public boolean getFlag(long row, int column, int flagValue) throws Exception;

	public long getLong(long row, int column) throws Exception;

	/**
	 * Takes no row argument, unlike putFloat, which addresses a single row and column.
	 */
	public void setColumnValue(int column, float val);

	public void putInt(long row, int column, int val) throws Exception;

	public void putFloat(long row, int column, float val) throws Exception;

	public void putLong(long row, int column, long val) throws Exception;

	public void setFlag(long row, int column, int flagValue, boolean val) throws Exception;

	public boolean toggleFlag(long row, int column, int flagValue) throws Exception;

	public void copyColumnFloat_JustInvalid(String target, String source, float newVal);

	public void copyColumnFloat_All(String target, String source);

	public boolean needToExpandTableMemory(DataType type) throws Exception;

	public ArrayList<String> columns(String part);

	public ArrayList<String> columns();

	public void addRows(long val);

	public void appendTable(Table_Abstract source) throws Exception;

	public void fillEnsembleHeaders(Ensemble out) throws Exception;

	public void populateEnsembleUsingTraceIndex(Ensemble out) throws Exception;

	/**
	 * The populateEnsemble overloads differ only in how rows are chosen: by sort key with first
	 * and last offsets (optionally with ensemble, CMP and sort ids), by a start row and increment,
	 * by an array of first-trace rows, or by a Column_Long of row indices.
	 */
	public void populateEnsemble(Ensemble out, String sortKey, int ensembleId, int traceCMPId, String sortId,
			int firstOffset, int lastOffset) throws Exception;

	public void populateEnsemble(Ensemble out, String sortKey, int firstOffset, int lastOffset) throws Exception;

	public void populateEnsemble(Ensemble out, long rowStartIndex, int increment) throws Exception;

	public void populateEnsemble(Ensemble out, long[] indexFirstTrace, int increment) throws Exception;

	public void populateEnsemble(Ensemble out, Column_Long rowIndex, int increment) throws Exception;

	public void populateTable(Table_Abstract out, long rowStartIndex, int increment) throws Exception;

	/**
	 * Returns an int, which shares the position type that column_indexOfColumn returns and the
	 * typed accessors take.
	 */
	public int column_append(String name, DataType dataType) throws Exception;

	public String path();
}
