package com.BrasaLin.Windows.Refraction.Database;

/**
 * State shared by the project table dialogs: the labels they show.
 */
public class DialogState
{
	/**
	 * one instance shared by every dialog that reads current, so they all show the same labels.
	 */
	public static DialogState current = new DialogState();

	protected String[] labels = new String[0];

	/**
	 * returns the array held here, not a copy, so a change through it shows in every dialog.
	 */
	public String[] labels()
	{
		return labels;
	}
}
