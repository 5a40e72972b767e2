package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeMethods
// @description     How the delay times of shots are found, and their use on an ensemble
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeMethods
{
	public enum DelayTimeMode
	{
		None(""),
		JustUseUpholeTime(""),
		SoftwareDeterminesBest("");

		// text shown for the choice
		public final String Description;

		DelayTimeMode(String description)
		{
			this.Description = description;
		}
	}

	protected static DelayTimeMethods instance;

	public static DelayTimeMethods getInstance()
	{
		if (instance == null) instance = new DelayTimeMethods();
		return instance;
	}

	/**
	 * A null mode counts as index 0, which is None. The index is the declaration order, and
	 * DelayTimeOptions.DelayTimeMode maps to this enum by position, so both enums must keep the
	 * same order.
	 */
	public static int toIndex(DelayTimeMode mode)
	{
		return mode == null ? 0 : mode.ordinal();
	}

	public static int modeToIndex(DelayTimeMode mode)
	{
		return toIndex(mode);
	}

	public static DelayTimeMode fromIndex(int index)
	{
		DelayTimeMode[] modes = DelayTimeMode.values();
		// An index outside the choices falls back to None rather than throwing.
		if (index < 0 || index >= modes.length) return DelayTimeMode.None;
		return modes[index];
	}

	public static DelayTimeMode indexToMode(int index)
	{
		return fromIndex(index);
	}

	// Fills the ensemble's trace headers, delay times included, from the project's trace table
	public void apply(Ensemble ensemble)
	{
		try
		{
			// With the mode None, the ensemble's headers are left as they are.
			if (RefractionContext.getInstance().getDelayTimeMode() == DelayTimeMode.None) return;
			RefractionContext.getInstance().applyHeaders(ensemble, false, true);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
