/*
 * Declares a seismic file source that fills Ensemble objects with traces, either one by trace
 * number or many from an index array, optionally limited to headers or to live and mute data. It
 * also reports samples per trace, sample interval and trace count, opens and closes its
 * random-access handle, and keeps a list of import limits.
 */
package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

public interface ISeismicFile {
	public void populateEnsembleWithData(Ensemble ensemble, int traceNumber) throws Exception;
	public void populateEnsembleWithData(Ensemble ensemble, int traceNumber, boolean attribHdrOnly, boolean liveMuteOnly) throws Exception;
	public void populateEnsemble(Ensemble ensemble, long ndxArr[], int numberOfTracesIntoEnsemble, boolean attribHdrOnly, boolean liveMuteOnly) throws Exception;
	
	public int samplesPerTrace();
	public float sampleInterval();
	public long traceCount();
	
	public boolean isFileOK();
	
	public void openPecosRAF();
	public void closePecosRAF();
	
	public String getName();
	public String getDirectory();
	
	public void setDictionary(Object dictionary);
	public SeismicFileType getFileType();
	
	public void addImportLimit(ImportLimit l);
	public void clearImportLimitList();
	
	public GenericObjectListener getListenerController();
}
