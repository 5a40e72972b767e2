package com.SoldeBex.Ensemble.Worker;

import java.util.HashMap;

// Data that every worker of a running sequence shares: whether the sequence was prepared, its type,
// and named objects that one worker leaves for the others.
public class EnsembleWorker_SharedData
{
	public boolean prepared = false;
	public EnsembleWorker_Sequence.SequenceType sequenceType = EnsembleWorker_Sequence.SequenceType.Interactive;
	protected HashMap<String, Object> objects = new HashMap<String, Object>();

	/**
	 * Access to the map is synchronized. The prepared flag and sequenceType are not covered by it.
	 */
	public synchronized void put(String key, Object value)
	{
		objects.put(key, value);
	}

	public synchronized Object get(String key)
	{
		return objects.get(key);
	}

	public synchronized boolean contains(String key)
	{
		return objects.containsKey(key);
	}

	public synchronized void clear()
	{
		objects.clear();
		// Clearing also marks the sequence as not prepared, so the next run prepares it again.
		prepared = false;
	}
}
