package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionTraceHeaders;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           SecondaryHeaderPrep
// @description     Prepares the static headers of an ensemble for the delay-time analysis:
//                  the shot and receiver statics read from the project's tables
// ---------- ---------- ---------- ---------- ---------- ----------
public class SecondaryHeaderPrep
{
	protected static SecondaryHeaderPrep instance;

	public static SecondaryHeaderPrep getInstance()
	{
		if (instance == null) instance = new SecondaryHeaderPrep();
		return instance;
	}

	public void prepare(Ensemble ensemble)
	{
		try
		{
			// Failures are logged, not thrown, so a caller gets no error back when the statics are
			// not filled.
			RefractionTraceHeaders.fillDelayTimes(ensemble, true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
