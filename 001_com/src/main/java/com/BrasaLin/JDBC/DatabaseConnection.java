/*
 * Declares a store of named tables reached through a JDBC Connection. The abstract methods cover
 * the connection's life, schema changes to tables and columns, row and value writes, and queries
 * read into Table_Abstract results. Every default method is built only on those abstract methods,
 * so an implementation supplies the core and gets the rest. Most defaults are aliases that forward
 * their arguments unchanged. The few with their own logic commit pending work, add a column and
 * fill it, create an index, or list a column's distinct values.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

// ---------- ---------- ---------- ---------- ---------- ----------
// @interface       DatabaseConnection
// @description     The project's table store: a database of named tables
// ---------- ---------- ---------- ---------- ---------- ----------
public interface DatabaseConnection {

  /**
   * Every default method reaches the database through this; refresh accepts a null result and then
   * does nothing.
   */
  Connection getConnection();
  void close();
  boolean isClosed();
  String getName();

  void deleteRows(String tableName, String timeColumn);
  void updateRows(String tableName, String columnName, String sourceColumn, String timeColumn);
  void executeAddColumn(String tableName, String columnName, DataType dataType);
  double getDoubleValue(String tableName, String name);
  Table_Abstract getColumnInfo() throws Exception;
  Table_Abstract getTableInfo() throws Exception;
  ParameterTree readParameters(String tableName);
  void writeParameters(String tableName, ParameterTree parameters);
  void insertRows(Table_Abstract table, int fromRow) throws Exception;
  void addColumn(String tableName, String columnName, DataType dataType);
  void createTable(Table_Abstract table) throws Exception;
  void dropTable(String tableName) throws Exception;
  void setIntValue(String tableName, String columnName, int value) throws Exception;
  void setDoubleValue(String tableName, String columnName, double value) throws Exception;
  void setBoolValue(String tableName, String columnName, boolean value) throws Exception;
  void ensureColumn(String tableName, String columnName, DataType dataType) throws Exception;
  boolean hasColumn(String tableName, String columnName) throws Exception;
  void dropColumn(String tableName, String columnName) throws Exception;
  boolean hasTable(String tableName) throws Exception;
  ArrayList<String> getTableNames() throws Exception;
  ArrayList<String> getCommonColumns(String table1, String table2) throws Exception;
  ArrayList<String> getColumnNames(String tableName) throws Exception;
  Table_Abstract queryTable(String name, String query, int maxRows) throws Exception;
  Table_Abstract readTable(String name, ResultSet rs) throws Exception;
  void updateColumn(Table_Abstract table, String columnName) throws Exception;
  void fillTable(Table_Abstract table, String name, ResultSet rs);
  void updateDouble(String tableName, String columnName, int id, double value) throws Exception;
  void updateInt(String tableName, String columnName, int id, int value) throws Exception;
  int executeSql(String sql) throws Exception;

  // ---- the same operations under the names that callers use ----
  void setTableName(String tableName);
  /**
   * Unlike the two-argument writeTable below, this one-argument form is abstract and does not
   * forward to another method.
   */
  void writeTable(Table_Abstract table) throws Exception;

  /**
   * Each alias from here on forwards its arguments unchanged, so its behavior is wholly that of
   * the core method it calls; change the core implementation, not the alias.
   */
  default int execute(String sql) throws Exception { return executeSql(sql); }
  default Table_Abstract query(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
  default Table_Abstract loadTable(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
  default Table_Abstract executeQuery(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
  default Table_Abstract runQuery(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
  default Table_Abstract select(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
  default boolean tableExists(String tableName) throws Exception { return hasTable(tableName); }
  default boolean containsName(String tableName) throws Exception { return hasTable(tableName); }
  default ArrayList<String> tableNames() throws Exception { return getTableNames(); }
  default ArrayList<String> getModelNames() throws Exception { return getTableNames(); }
  default ArrayList<String> listColumns(String tableName) throws Exception { return getColumnNames(tableName); }
  default ArrayList<String> getColumns(String tableName) throws Exception { return getColumnNames(tableName); }
  default ArrayList<String> getCommonColumnNames(String table1, String table2) throws Exception { return getCommonColumns(table1, table2); }
  /**
   * The saveTable overloads are chosen by their second argument: none calls createTable, an int
   * row calls insertRows, and a column name calls updateColumn.
   */
  default void saveTable(Table_Abstract table) throws Exception { createTable(table); }
  default void addTable(Table_Abstract table) throws Exception { createTable(table); }
  default void saveTable(Table_Abstract table, int fromRow) throws Exception { insertRows(table, fromRow); }
  default void saveRows(Table_Abstract table, int fromRow) throws Exception { insertRows(table, fromRow); }
  default void writeTable(Table_Abstract table, int fromRow) throws Exception { insertRows(table, fromRow); }
  /**
   * Despite their names, addIndex and createIndex with (table, fromRow) insert rows through
   * insertRows; only createIndex(String, String) below builds an index.
   */
  default void addIndex(Table_Abstract table, int fromRow) throws Exception { insertRows(table, fromRow); }
  default void createIndex(Table_Abstract table, int fromRow) throws Exception { insertRows(table, fromRow); }
  default void saveTable(Table_Abstract table, String columnName) throws Exception { updateColumn(table, columnName); }
  default void writeColumn(Table_Abstract table, String columnName) throws Exception { updateColumn(table, columnName); }
  /** Commits the pending changes, so that the next queries read them. */
  default void refresh() {
    // Commit is called only when auto-commit is off, because with auto-commit on JDBC rejects
    // commit with an SQLException; any failure goes to ExceptionMonitor instead of reaching the
    // caller.
    try { Connection c = getConnection(); if (c != null && !c.getAutoCommit()) { c.commit(); } }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
  }
  default void writeDouble(String tableName, String columnName, int id, double value) throws Exception { updateDouble(tableName, columnName, id, value); }
  /** Adds the table's column to the stored table (of the column's type) and writes its values. */
  default void addColumn(Table_Abstract table, String columnName) throws Exception {
    // The stored column takes the in-memory column's type, looked up by name, and ensureColumn
    // runs first so updateColumn has a stored column to write into.
    ensureColumn(table.name(), columnName, table.column_type(table.column_indexOfColumn(columnName)));
    updateColumn(table, columnName);
  }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        createIndex
  // @description   Creates an index on the specified column of a table
  // ---------- ---------- ---------- ---------- ---------- ----------
  default void createIndex(String tableName, String columnName) throws Exception {
    // JDBC treats these names as search patterns with null catalog and schema; if no column
    // matches, the method returns without creating anything. The try block closes the metadata
    // result set before the DDL runs.
    try (ResultSet columns = getConnection().getMetaData().getColumns(null, null, tableName, columnName)) {
      if (!columns.next()) { return; }
    }
    // The index is named table_column, so table Shots and column Id give index Shots_Id, and IF
    // NOT EXISTS turns a repeated call into a no-op.
    executeSql("CREATE INDEX IF NOT EXISTS \"" + tableName + "_" + columnName + "\" ON \"" + tableName + "\" (\"" + columnName + "\")");
  }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        queryStringList
  // @description   Returns the distinct values of a column of a table, as text
  // ---------- ---------- ---------- ---------- ---------- ----------
  default ArrayList<String> queryStringList(String tableName, String columnName) throws Exception {
    ArrayList<String> values = new ArrayList<String>();
    // Both names are double-quoted as identifiers; DISTINCT makes each value appear once, in an
    // order SQL leaves unspecified.
    PreparedStatement statement = getConnection().prepareStatement("SELECT DISTINCT \"" + columnName + "\" FROM \"" + tableName + "\"");
    try (ResultSet rs = statement.executeQuery()) {
      // getString returns the text form of any column type, and an SQL NULL adds a null entry to
      // the list.
      while (rs.next()) { values.add(rs.getString(1)); }
    }
    finally { statement.close(); }
    return values;
  }
}
