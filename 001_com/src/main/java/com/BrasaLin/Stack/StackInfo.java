package com.BrasaLin.Stack;

import java.util.ArrayList;

/**
 * The profile fields of a stack, one per quality (e.g. picked, smoothed).
 */
public class StackInfo extends SettingsCollection
{
	/**
	 * Same entries as names() and settings(), reached through the names used for qualities.
	 */
	public ArrayList<String> qualityNames() { return names(); }

	public Settings settingsFor(String quality) { return settings(quality); }
}
