package com.BrasaLin.Refraction;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           Refraction
// @description     Entry to the open refraction project for the pickers
// ---------- ---------- ---------- ---------- ---------- ----------
public class Refraction
{
	protected static Refraction instance;

	/**
	 * Made on the first call and shared; it holds no state of its own.
	 */
	public static Refraction instance()
	{
		if (instance == null) instance = new Refraction();
		return instance;
	}

	// the project whose trace headers the pickers read
	public RefractionContext currentDictionary()
	{
		// This is always the shared RefractionContext, so every Refraction reaches the same
		// project.
		return RefractionContext.getInstance();
	}
}
