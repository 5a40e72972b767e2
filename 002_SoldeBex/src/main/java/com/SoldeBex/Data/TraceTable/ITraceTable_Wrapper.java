/*
 * Gives one handle onto a trace table at a path, through which callers rebuild indexers, prepare
 * an index column for a header, fill an Ensemble from rows whose match column falls in a start/end
 * range, set an int value on prepared rows and export a column.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;

//proxy interface that abstracts away interaction with "Huge" trace tables
 //and stuff like "gathers"
 public interface ITraceTable_Wrapper {
   String path();
   ITraceTable traceTable();
   void recreateReceiverIndex();
   void recreateIndexers();
   void prepareIndexColumn(String indexName, int gatherCount, int maximumTraceLength) throws Exception;
   void populateEnsemble(Ensemble ens, String headerName, int gatherCount, int maximumTraceLength, String matchColumn, int matchStart, int matchEnd) throws Exception;
   void populateEnsemble(Ensemble ens, String matchColumn, int matchStart, int matchEnd) throws Exception;
   void setIntValueUsingPreparedIndices(String columnName, int value) throws Exception;
   void exportColumn(String columnName, boolean threaded);
 }
