package com.BrasaLin.Windows.Refraction.DelayTime;

/**
 * The kinds of table that the delay time editor dialog shows.
 */
public class WindowTypes
{
	/**
	 * Type converts to TableKind by name, so both must list the same constants.
	 */
	public enum TableKind
	{
		Picks
	}

	public enum Type
	{
		Picks
	}
}
