package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Matches the rows of a project table to the rows of a geometry table through the key columns of a
 * configuration (the entries found in both tables), and counts the matches; calculate also copies
 * the configuration's extra columns from the matched geometry rows into the project table.
 */
public class EchoCalculator {

	/**
	 * Counts without changing the tables.
	 *
	 * @return firstValue: rows of the project table; secondValue: rows matched in the geometry;
	 *         thirdValue: rows not matched; fourthValue: extra values that calculate would copy.
	 */
	public static CounterFields countEchoes(Table_Abstract geometry, Table_Abstract target, EchosConfig config,
			String subtitle, String lineText, String title) throws Exception {
		return run(geometry, target, config, title, false);
	}

	/**
	 * Matches and copies the extra columns of the configuration into the project table.
	 *
	 * @return firstValue: rows of the project table; secondValue: rows matched in the geometry;
	 *         thirdValue: rows not matched; fourthValue: extra values copied.
	 */
	public static CounterFields calculate(Table_Abstract geometry, Table_Abstract target, EchosConfig config,
			String subtitle, String lineText, String title) throws Exception {
		return run(geometry, target, config, title, true);
	}

	protected static CounterFields run(Table_Abstract geometry, Table_Abstract target, EchosConfig config,
			String title, boolean copy) throws Exception {
		if (geometry == null || target == null || config == null)
			throw new Exception(title);

		// key columns present in both tables
		List<String> keys = new ArrayList<String>();
		for (DataColumn column : config.getEntries()) {
			String name = column.getName();
			if (geometry.column_exists(name) && target.column_exists(name)) keys.add(name);
		}
		if (keys.isEmpty())
			throw new Exception(title);

		int[] geometryKeys = new int[keys.size()];
		int[] targetKeys = new int[keys.size()];
		for (int k = 0; k < keys.size(); k++) {
			geometryKeys[k] = geometry.column_indexOfColumn(keys.get(k));
			targetKeys[k] = target.column_indexOfColumn(keys.get(k));
		}

		// extra columns to copy
		List<DataColumn> extras = new ArrayList<DataColumn>();
		for (DataColumn column : config.getExtraEntries())
			if (geometry.column_exists(column.getName())) extras.add(column);
		int[] sourceColumns = new int[extras.size()];
		int[] targetColumns = new int[extras.size()];
		for (int e = 0; e < extras.size(); e++) {
			String name = extras.get(e).getName();
			sourceColumns[e] = geometry.column_indexOfColumn(name);
			targetColumns[e] = -1;
			if (copy) {
				if (!target.column_exists(name)) target.column_append(name, DataType.Double);
				targetColumns[e] = target.column_indexOfColumn(name);
			}
		}

		HashMap<String, Integer> rowsByKey = new HashMap<String, Integer>();
		for (int r = 0; r < geometry.row_count(); r++)
			rowsByKey.put(keyOf(geometry, r, geometryKeys), r);

		CounterFields counters = new CounterFields();
		counters.firstValue = target.row_count();
		for (int r = 0; r < target.row_count(); r++) {
			Integer match = rowsByKey.get(keyOf(target, r, targetKeys));
			if (match == null) {
				counters.thirdValue++;
				continue;
			}
			counters.secondValue++;
			for (int e = 0; e < extras.size(); e++) {
				if (copy) target.putDouble(r, targetColumns[e], geometry.getDouble(match, sourceColumns[e]));
				counters.fourthValue++;
			}
		}
		return counters;
	}

	protected static String keyOf(Table_Abstract table, int row, int[] columns) throws Exception {
		StringBuilder key = new StringBuilder();
		for (int c : columns) {
			key.append(table.getDouble(row, c));
			key.append('\u0001');
		}
		return key.toString();
	}
}
