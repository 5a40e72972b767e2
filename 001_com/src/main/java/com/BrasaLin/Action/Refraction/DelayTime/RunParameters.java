package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.ParameterTree;

/**
 * Options of a delay time model run.
 */
public class RunParameters
{
	/** True when the run was set up from a dialog. */
	public boolean fromDialog = false;
	/** True to save the results into the project tables. */
	public boolean saveResults = true;
	/** Size of the ray parameter table. */
	public double tableSize = 200.0;
	/**
	 * The options below default to off, apart from rayParameterTolerance and the normal delay
	 * tolerance of 100.
	 */
	public boolean fixShotsFromBlanking = false;
	public boolean reverseNormalDelay = false;
	public double normalDelayTolerance = 100.0;
	public boolean rayParameterTolerance = true;
	public boolean alternateNormalDelay = false;
	/** Further named options. */
	public ParameterTree properties = new ParameterTree();
}
