package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;

import java.util.HashMap;

/**
 * The geometry tables loaded in the session, by name.
 */
public class TableRegistry
{
	/**
	 * One map for the whole class loader. Every access locks on the class.
	 */
	private static final HashMap<String, Table_Abstract> tables = new HashMap<String, Table_Abstract>();

	/** @return The table of that name, or null. */
	public static synchronized Table_Abstract get(String name)
	{
		return tables.get(name);
	}

	/** Registers a table under its own name. */
	public static synchronized void put(Table_Abstract table) throws Exception
	{
		// Keyed by table.name(). A later table of the same name replaces the earlier one.
		tables.put(table.name(), table);
	}

	public static synchronized void put(String name, Table_Abstract table)
	{
		tables.put(name, table);
	}

	public static synchronized void remove(String name)
	{
		tables.remove(name);
	}

	public static synchronized boolean contains(String name)
	{
		return tables.containsKey(name);
	}

	public static synchronized void clear()
	{
		tables.clear();
	}
}
