/*
 * Declares the table provider the echo wizard reads from: paired shot and rec tables reached by
 * index or name, index lookups by name, and loading a selected table, with two methods declared to
 * throw.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;

import java.util.List;

public interface EchoTableSource {
	public int getCount();
	public String getTableName(int index);
	public Table_Abstract getShotTableAt(int index);
	public Table_Abstract getRecTableAt(int index);
	public int findIndex(String selectedTable);
	public Table_Abstract getShotTable();
	public Table_Abstract getRecTable();
	public int findRecIndex(String selectedTable) throws Exception;
	public void loadTable(Table_Abstract selectedShotTable, String selectedTable, List<String> tableNames) throws Exception;
}
