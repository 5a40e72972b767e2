package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeSources
// @description     Where a delay time comes from, and its refresh on an ensemble
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeSources
{
	public enum DelayTimeSource
	{
		FixedValue(""),
		DatabaseColumn(""),
		UpholeTime("");

		// text shown for the choice
		public final String Description;

		DelayTimeSource(String description)
		{
			this.Description = description;
		}
	}

	protected static DelayTimeSources instance;

	public static DelayTimeSources getInstance()
	{
		if (instance == null) instance = new DelayTimeSources();
		return instance;
	}

	public static int toIndex(DelayTimeSource source)
	{
		return source == null ? 0 : source.ordinal();
	}

	public static DelayTimeSource fromIndex(int index)
	{
		DelayTimeSource[] sources = DelayTimeSource.values();
		// Unlike the delay-time modes, an index out of range falls back to FixedValue. A null
		// source maps to index 0, which is also FixedValue.
		if (index < 0 || index >= sources.length) return DelayTimeSource.FixedValue;
		return sources[index];
	}

	protected int prepared = 0;

	// Prepares the ensemble's delay-time indices and counts the ensembles prepared
	public void prepare(Ensemble ensemble)
	{
		try
		{
			ensemble.prepDelayTimeAnalysisIndices();
			// The count goes up only after preparation returns, so an ensemble whose preparation
			// threw is not counted.
			prepared++;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	// how many delay-time sources the project holds
	public int count()
	{
		return RefractionContext.getInstance().getDataSources().getColumnOrder().count();
	}

	// Refreshes the ensemble's trace headers from the project's trace table
	public void update(Ensemble ensemble)
	{
		try
		{
			// Unlike DelayTimeMethods.apply, this runs whatever the delay-time mode is. Failures
			// are logged, not thrown.
			RefractionContext.getInstance().applyHeaders(ensemble, false, true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
