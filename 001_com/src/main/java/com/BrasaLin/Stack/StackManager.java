package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The stacks of a project, by key: each has its profile field (Settings) and its map layer of
 * stack locations. Listeners hear of stacks and layers that change.
 */
public class StackManager
{
	public enum Event { Updated, LayerChanged, Removed }

	public enum StackEvent { Updated, LayerChanged, Removed }

	public interface Listener
	{
		default void stackChanged(String id, Event event) { }

		default void onStackUpdated(String key, StackEvent event) { }
	}

	/** Key of the stack returned by getSettings(). */
	public String defaultKey = "";
	/** Directory of the layer files (layer key + ".txt"); layers are not saved when null. */
	public String directory = null;

	protected LinkedHashMap<String, Settings> settings = new LinkedHashMap<String, Settings>();
	protected LinkedHashMap<String, StackLayer> layers = new LinkedHashMap<String, StackLayer>();
	protected ArrayList<Listener> listeners = new ArrayList<Listener>();

	/**
	 * A listener already registered is not added again, so it hears each event once.
	 */
	public void addListener(Listener listener) { if (!listeners.contains(listener)) listeners.add(listener); }

	public void removeListener(Listener listener) { listeners.remove(listener); }

	/** The profile field of the stack, created empty if absent. */
	public Settings getSettings(String key)
	{
		Settings s = settings.get(key);
		// Reading creates the entry, so any key asked for afterwards appears in keys().
		if (s == null) { s = new Settings(); settings.put(key, s); }
		return s;
	}

	public Settings getSettings() { return getSettings(defaultKey); }

	/** The map layer of the stack, created empty if absent. */
	public StackLayer getLayer(String key)
	{
		StackLayer layer = layers.get(key);
		// Layers are not listed by keys(). Only settings entries are.
		if (layer == null) { layer = new StackLayer(); layers.put(key, layer); }
		return layer;
	}

	/** Writes the layer's points to its file in the directory. */
	public void saveLayer(String key)
	{
		try
		{
			// With no directory the layer is silently not saved.
			if (directory == null) return;
			// getLayer creates a missing layer, so an unknown key writes an empty file.
			getLayer(key).saveFile(new java.io.File(directory, key + ".txt").getPath());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public ArrayList<String> keys() { return new ArrayList<String>(settings.keySet()); }

	public void fireUpdated(String key)
	{
		// Iterates over a copy so a listener may add or remove listeners while being notified.
		for (Listener l : new ArrayList<Listener>(listeners))
		{
			// Each listener gets both callbacks, onStackUpdated first.
			l.onStackUpdated(key, StackEvent.Updated);
			l.stackChanged(key, Event.Updated);
		}
	}

	public void fireLayerChanged(String key)
	{
		for (Listener l : new ArrayList<Listener>(listeners))
		{
			l.onStackUpdated(key, StackEvent.LayerChanged);
			l.stackChanged(key, Event.LayerChanged);
		}
	}
}
