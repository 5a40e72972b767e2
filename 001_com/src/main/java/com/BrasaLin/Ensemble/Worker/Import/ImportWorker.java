package com.BrasaLin.Ensemble.Worker.Import;

/**
 * The SEG-Y import source of the import sequences: its files are read one after another (Sequential),
 * each file's traces in their order, as SegyImportWorker reads them.
 */
public class ImportWorker extends SegyImportWorker
{
	/**
	 * Sequential is the only mode and also the default.
	 */
	public enum Mode {Sequential}

	protected Mode mode = Mode.Sequential;

	public void setMode(Mode modeIn)
	{
		mode = modeIn;
	}
}
