package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

// ---------- ---------- ---------- ---------- ---------- ----------
// @interface       DatabaseConnection
// @description     The project's table store: a database of named tables
// ---------- ---------- ---------- ---------- ---------- ----------
public interface DatabaseConnection {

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
}
