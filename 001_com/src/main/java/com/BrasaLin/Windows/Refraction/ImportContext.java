package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionContext;

/**
 * The import under way: the refraction contexts that it writes into.
 * None while no import runs.
 */
public class ImportContext
{
	public static ImportContext current = new ImportContext();

	/**
	 * Null until setContexts is called, so callers must handle a null array.
	 */
	protected RefractionContext[] contexts = null;

	public RefractionContext[] getContexts()
	{
		return contexts;
	}

	public void setContexts(RefractionContext[] contexts)
	{
		this.contexts = contexts;
	}
}
