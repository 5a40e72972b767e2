package com.BrasaLin.Ensemble.Worker.Import;

/**
 * Settings of the ensemble imports: how the imported traces are gathered into ensembles.
 */
public class ImportSettings
{
	/**
	 * Shot is the only gather type.
	 */
	public enum GatherType {Shot}
}
