package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionTraceHeaders;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           PrimaryHeaderPrep
// @description     Prepares the geometry headers of an ensemble for the delay-time analysis:
//                  the shot and receiver coordinates and the midpoints
// ---------- ---------- ---------- ---------- ---------- ----------
public class PrimaryHeaderPrep
{
	protected static PrimaryHeaderPrep instance;

	public static PrimaryHeaderPrep getInstance()
	{
		if (instance == null) instance = new PrimaryHeaderPrep();
		return instance;
	}

	public void prepare(Ensemble ensemble)
	{
		try
		{
			// Coordinates are filled before midpoints. If filling coordinates throws, the
			// midpoints are not filled and the error is only logged.
			RefractionTraceHeaders.fillCoordinates(ensemble);
			RefractionTraceHeaders.fillMidpoints(ensemble);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
