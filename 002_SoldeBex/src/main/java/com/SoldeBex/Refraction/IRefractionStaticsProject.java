/*
 * Declares what refraction statics code needs from a project: the moveout trend, the shot,
 * receiver and trace tables, and the unit flag. It also covers branch assignment locations,
 * filling an ensemble from trace indices, iterating shot ensembles, and locating subdirectories
 * and geometry database column names.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.util.ArrayList;

public interface IRefractionStaticsProject {
	public IMoveoutTrendData getMoveoutTrendData();
	
	public String projectPath();
	
	public Table_Abstract getShotTable();
	
	public Table_Abstract getRecTable();
	
	public ITraceTable getTraceTable();
	
	public boolean units_feet();
	
	public ArrayList<BranchAssignmentLocation> getBranchAssignment();
	
	public void ensemble_Indices(Ensemble ensemble, long[] traceIndices, int traceCount, boolean sortTrueAscendingFalse);
	
	public ResetableIterator<Ensemble> getShotEnsembleIterator(boolean useFilter, EnsembleWorker_Sequence worker, String header1stToSort);
	
	public String getProjectSubDirectory(String subDirectoryName);
	
	public ArrayList<String> getListOfGeomDBColumnNames(String fileName);
}
