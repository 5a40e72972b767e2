/*
 * Contract for external datasets that fill an Ensemble for a given location and project, with
 * setDatasetPath naming the data's disk location.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Project.ISeismicProject;

public interface IExternalProjectData {
	
	/**
	 * Both fill methods may throw, so callers must handle failure.
	 */
	abstract public void populateEnsemble(Ensemble ens, int x, int y, int expectedSpotLoc, int expectedLine, ISeismicProject project) throws Exception;
	abstract public void setDatasetPath(String pathOnDisk);
	abstract public void ensembleCDP(Ensemble ens, double x, double y, int column, ISeismicProject project) throws Exception;
	
}
