package com.BrasaLin.Refraction.DelayTime;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeOptions
// @description     The delay-time method choices of the options dialog
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeOptions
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

		// the project's method of the same choice
		public DelayTimeMethods.DelayTimeMode toMethod()
		{
			// Maps by position, so this enum and DelayTimeMethods.DelayTimeMode must list the same
			// choices in the same order. An extra choice here would throw
			// ArrayIndexOutOfBoundsException.
			return DelayTimeMethods.DelayTimeMode.values()[ordinal()];
		}

		public static DelayTimeMode fromMethod(DelayTimeMethods.DelayTimeMode mode)
		{
			// A null method maps to None.
			return values()[DelayTimeMethods.toIndex(mode)];
		}
	}

	public static int getModeIndex(DelayTimeMode mode)
	{
		return mode == null ? 0 : mode.ordinal();
	}

	public static DelayTimeMode getModeFromIndex(int index)
	{
		DelayTimeMode[] modes = DelayTimeMode.values();
		if (index < 0 || index >= modes.length) return DelayTimeMode.None;
		return modes[index];
	}
}
