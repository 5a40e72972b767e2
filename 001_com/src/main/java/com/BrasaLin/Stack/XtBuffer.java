package com.BrasaLin.Stack;

import java.util.ArrayList;

/**
 * Versions of a profile field: each version is a named field; listeners hear of versions added,
 * removed and changed.
 */
public class XtBuffer extends SettingsCollection
{
	public enum Event { VersionAdded, VersionRemoved, VersionChanged }

	public interface Listener
	{
		public void onBufferEvent(String version, Event event);
	}

	protected ArrayList<Listener> listeners = new ArrayList<Listener>();

	public void addListener(Listener listener) { if (!listeners.contains(listener)) listeners.add(listener); }

	public void removeListener(Listener listener) { listeners.remove(listener); }

	protected void fire(String version, Event event)
	{
		// Iterates over a copy so listeners may register or unregister during an event.
		for (Listener listener : new ArrayList<Listener>(listeners)) listener.onBufferEvent(version, event);
	}

	public ArrayList<String> getVersionNames() { return names(); }

	/**
	 * Creates a version under the name (made unique with a number if taken).
	 *
	 * @return The name of the version created.
	 */
	public String createVersion(String name)
	{
		String unique = name;
		// For example, a taken "A" becomes "A2", then "A3", until one is free.
		int n = 2;
		while (contains(unique)) unique = name + n++;
		settings(unique);
		fire(unique, Event.VersionAdded);
		return unique;
	}

	public void removeVersion(String name)
	{
		// VersionRemoved is fired whether or not a version of that name existed.
		remove(name);
		fire(name, Event.VersionRemoved);
	}

	/** Opens the version of that name. */
	public Settings openSettings(String name) { return settings(name); }

	public void versionChanged(String name) { fire(name, Event.VersionChanged); }
}
