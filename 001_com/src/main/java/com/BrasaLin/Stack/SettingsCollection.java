package com.BrasaLin.Stack;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Named profile fields (e.g. one per stack attribute), in the order they were added.
 */
public class SettingsCollection
{
	protected LinkedHashMap<String, Settings> settingsByName = new LinkedHashMap<String, Settings>();

	/**
	 * A copy, so changing it does not alter the collection.
	 */
	public ArrayList<String> names() { return new ArrayList<String>(settingsByName.keySet()); }

	/** The field of that name, created empty if absent. */
	public Settings settings(String name)
	{
		Settings settings = settingsByName.get(name);
		if (settings == null)
		{
			settings = new Settings();
			settingsByName.put(name, settings);
		}
		return settings;
	}

	/**
	 * Replacing an existing name keeps that name's original place in the order.
	 */
	public void put(String name, Settings settings) { settingsByName.put(name, settings); }

	public void remove(String name) { settingsByName.remove(name); }

	public boolean contains(String name) { return settingsByName.containsKey(name); }
}
