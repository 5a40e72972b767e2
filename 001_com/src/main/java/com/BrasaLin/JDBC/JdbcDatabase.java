package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           JdbcDatabase
// @description     This class represents a database connection
// ---------- ---------- ---------- ---------- ---------- ----------
public class JdbcDatabase implements DatabaseConnection {

  // ---- members ----
  protected String name; //connection name
  protected String url; //connection url
  protected String schema;
  protected Connection connection; //JDBC connection
  protected boolean autoCommit =  false; //AutoCommit flag
  protected StringBuilder log = new StringBuilder(); //Connection log
  protected boolean closed = false; //Closed flag
  protected String lastSql = ""; //most recent sql statement
  protected int[] columnIndexes = new int[300];

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        getConnection
  // @return        Connection
  // @description   Returns the JDBC connection
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public Connection getConnection() { return connection; }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        close
  // @description   Closes the database wrapper
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void close() {
    try {
      //Commit
      if (!connection.getAutoCommit()) { connection.commit(); }

      //Close
      connection.close();

      System.out.println(sqlFragments[30] + schema);
      System.out.println(sqlFragments[46] + connection.isClosed());
      closed = true;
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); }
  }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        isClosed
  // @return        boolean closed flag
  // @description   Returns the database connection closed flag
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public boolean isClosed() { return closed; }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        getName
  // @return        name of database connection
  // @description   Returns name of database connection
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public String getName() { return name; }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        deleteRows
  // @param         String tableName, String timeColumn
  // @description   Deletes rows from the specified table
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void deleteRows(String tableName, String timeColumn) { try {
    String sql = sqlFragments[21] + timeColumn + sqlFragments[44] + tableName + sqlFragments[10] + timeColumn + "";
    executeSql(sql);
  } catch (Exception ex) { ExceptionMonitor.add(ex); } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        updateRows
  // @param         String tableName, String columnName, String sourceColumn, String timeColumn
  // @description   Updates the values in columnName of the specified table
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void updateRows(String tableName, String columnName, String sourceColumn, String timeColumn) { try {
    String sql = sqlFragments[49] + columnName + sqlFragments[34] + tableName + sqlFragments[58] + sourceColumn + sqlFragments[3] + timeColumn + "";
    executeSql(sql);
  } catch (Exception ex) { ExceptionMonitor.add(ex); } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        executeAddColumn
  // @param         String tableName, String columnName, DataType dataType
  // @description   Adds a column to the specified database table
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void executeAddColumn(String tableName, String columnName, DataType dataType) { try {
    String sql = sqlFragments[55] + tableName + sqlFragments[42] + JdbcTools.appendColumnType(columnName, dataType) + sqlFragments[1];
    executeSql(sql);
  } catch (Exception ex) { ExceptionMonitor.add(ex); } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        getDoubleValue
  // @param         String tableName, String name
  // @return        double value
  // @description   Reads a double variable value from the database
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public double getDoubleValue(String tableName, String name) { try {
    String query = sqlFragments[25] + name + sqlFragments[38] + tableName;
    Table_Abstract table = queryTable(sqlFragments[37], query, 100);
    if (table.row_count() < 1 || table.column_count() < 1) { return -999999; }
    return table.getDouble(0, 0);
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); }
  return -999999; }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        getColumnInfo
  // @return        Table with column information
  // @description   Returns table of information about database columns
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public Table_Abstract getColumnInfo() throws Exception { try {
    DatabaseMetaData metaData = connection.getMetaData();
    ResultSet rs = metaData.getColumns(null, null, null, null);
    Table_Abstract table = readTable(sqlFragments[4], rs);
    rs.close();
    return table;
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        getTableInfo
  // @return        Table with table information
  // @description   Returns table of information about database tables
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public Table_Abstract getTableInfo() throws Exception { try {
    DatabaseMetaData metaData = connection.getMetaData();
    ResultSet rs = metaData.getTables(null, null, null, null);
    Table_Abstract table = readTable(sqlFragments[45], rs);
    rs.close();
    return table;
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        readParameters
  // @param         String tableName
  // @return        ParameterTree
  // @description   Reads variables from database and returns a parameter tree
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public ParameterTree readParameters(String tableName) {
    RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try {
    //Read parameter table
    String query = sqlFragments[24] + tableName;
    Table_Abstract table = queryTable(tableName, query, 1000);

    //Process table
    ParameterTree parameters = new ParameterTree();
    int keyIndex = table.column_indexOfColumn(sqlFragments[2]);
    int valueIndex = table.column_indexOfColumn(sqlFragments[36]);
    for (int r = 0; r < table.row_count(); ++r) {
      String key = table.getString(r, keyIndex);
      String value = table.getString(r, valueIndex);
      if (continuation == null) { return parameters; }
      parameters.string_put(key, value);
    }
    return parameters;
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); }
  return new ParameterTree(); }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        writeParameters
  // @param         String tableName
  // @param         ParameterTree parameters
  // @description   Writes parameter tree data to the database
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void writeParameters(String tableName, ParameterTree parameters) { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try {
    //Remove existing parameter table
    dropTable(tableName);

    //Get list of parameter keys
    ArrayList<String> keyList = parameters.string_keyList();

    //Create table
    Table_Abstract table = new Table_Memory();
    table.setName(tableName);
    int keyColumn = table.column_append(sqlFragments[12], DataType.Text);
    int valueColumn = table.column_append(sqlFragments[16], DataType.Text);
    for (String key : keyList) {
      int r = table.row_increment();
      table.putString(r, keyColumn, key);
      table.putString(r, valueColumn, parameters.string_get(key));
      if (continuation == null) { return; }
    }

    //Create database table
    createTable(table);

    //Insert parameter rows
    insertRows(table, keyColumn);
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        insertRows
  // @param         Table_Abstract table
  // @param         int fromRow
  // @description   Inserts rows from the specified source table
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void insertRows(Table_Abstract table, int fromRow) throws Exception { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try { long startMillis = System.currentTimeMillis();

    //Determine columns common to source and destination
    Table_Abstract columnTable = queryTable(table.name(), sqlFragments[24] + table.name(), 1);
    int columnCount = 0;
    if (columnIndexes.length <= table.column_count()) { columnIndexes = new int[10 + table.column_count()]; }
    int columnCheck = -1;
    for (int c = 0; c < table.column_count(); ++c) {
      String columnName = table.column_name(c);
      boolean exists = columnTable.column_exists(columnName);
      if (continuation == null) { columnCheck = exists ? 1 : 0; break; }
      if (exists && !columnName.startsWith(sqlFragments[50])) { columnIndexes[columnCount++] = c; }
    }
    if (columnCheck < 0) { columnCheck = columnCount; }
    if (columnCheck < 1) { return; }

    //Create rows in groups
    int r = fromRow;
    while (r < table.row_count()) {
      int lastRow = r + 2000;
      if (lastRow >= table.row_count()) { lastRow = table.row_count() - 1; }

      //Build statement
      StringBuilder builder = new StringBuilder();
      builder.append(sqlFragments[33]);
      builder.append(table.name());
      builder.append(sqlFragments[32]);
      for (int c = 0; c < columnCount; ++c) {
        int columnIndex = columnIndexes[c];
        if (c >= 1) { builder.append(sqlFragments[11]); }
        builder.append(table.column_name(columnIndex));
      }
      builder.append(sqlFragments[9]);
      builder.append(sqlFragments[60]);
      // Without a context the same group is rebuilt without advancing
      if (continuation == null) { continue; }

      //Append row values
      for (int rr = r; rr <= lastRow; ++rr) {
        if (rr >= r + 1) {
          builder.append(sqlFragments[11]);
        }
        builder.append(sqlFragments[6]);
        for (int c = 0; c < columnCount; c++) {
          int columnIndex = columnIndexes[c];
          if (c >= 1) { builder.append(sqlFragments[11]); }
          if (table.column_type(columnIndex) == DataType.Text) { builder.append(""); }
          String value = table.getString(rr, columnIndex, 6);
          if (value != null) {
            value = value.replace("", "");
          }
          builder.append(value);
          if (table.column_type(columnIndex) == DataType.Text) { builder.append(""); }
        }
        builder.append(sqlFragments[14]);
      }

      //Execute statement
      executeSql(builder.toString());
      builder = null;
      System.gc();
      r = lastRow + 1;
    }
    long endMillis = System.currentTimeMillis();
    System.out.println(sqlFragments[51] + Long.toString(endMillis - startMillis));
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        addColumn
  // @param         String tableName
  // @param         String columnName
  // @param         DataType dataType
  // @description   Adds a column to the specified table (if necessary)
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void addColumn(String tableName, String columnName, DataType dataType) { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try {
    ArrayList<String> names = getColumnNames(tableName);
    int sqlType = 0;
    boolean typeSet = false;
    for (String name : names) {
      boolean match = name.equalsIgnoreCase(columnName);
      if (continuation == null) { sqlType = match ? 1 : 0; typeSet = true; break; }
      if (match) { return; }
    }
    if (!typeSet) { sqlType = JdbcTools.toSqlType(dataType); }
    String sql = sqlFragments[47] + tableName + sqlFragments[0] + columnName + JdbcTools.sqlTypeName(sqlType);
      System.out.println(sqlFragments[43] + sql);
    executeSql(sql);
      System.out.println(sqlFragments[26]);
    Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
      System.out.println(sqlFragments[13]); }
  catch (Exception ex) { ExceptionMonitor.add(ex); } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        createTable
  // @param         Table_Abstract table
  // @description   Creates a table from the specified table instance
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void createTable(Table_Abstract table) throws Exception { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try { long startMillis = System.currentTimeMillis();

    //Check for table name
    String tableName = table.name();
    if (tableName.length() < 1) { return; }

    //Check for existing table
    if (hasTable(tableName)) { return; }

    //Build table creation statement
    StringBuilder builder = new StringBuilder();
    builder.append(sqlFragments[57]);
    builder.append(tableName);
    builder.append(sqlFragments[10]);
    int columnCount = 0;
    String idName = tableName + sqlFragments[53];
    if (table.column_exists(idName)) {
      builder.append(idName + sqlFragments[23]);
      ++columnCount;
    }
    boolean skipCreate = false;
    for (int c = 0; c < table.column_count(); ++c) {
      String columnName = table.column_name(c);
      DataType columnType = table.column_type(c);
      boolean isIdColumn = columnName.equalsIgnoreCase(idName);
      if (continuation == null) { skipCreate = true; break; }
      if (isIdColumn) { continue; }
      if (columnName.startsWith(sqlFragments[35])) { continue; }
      if (columnCount >= 1) { builder.append(sqlFragments[11]); }
      int sqlType = JdbcTools.toSqlType(columnType);
      builder.append(columnName);
      builder.append(JdbcTools.sqlTypeName(sqlType));
      ++columnCount;
    }

    //Create table
    if (!skipCreate) {
      builder.append("");
      executeSql(builder.toString());
    }
    long endMillis = System.currentTimeMillis();
    System.out.println(sqlFragments[31] + Long.toString(endMillis - startMillis));
  } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
}

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        dropTable
  // @param         String tableName
  // @description   Deletes the specified table
  // ---------- ---------- ---------- ---------- ---------- ----------

  @Override
  public void dropTable(String tableName) throws Exception { try {
    executeSql(sqlFragments[28] + tableName);
  } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        setIntValue
  // @param         String tableName
  // @param         String columnName
  // @param         int value
  // @description   Creates the specified column (if it does not exist) and stores the specified integer value
  // ---------- ---------- ---------- ---------- ---------- ----------

  @Override
  public void setIntValue(String tableName, String columnName, int value) throws Exception { try {
    if (!hasColumn(tableName, columnName)) { addColumn(tableName, columnName, DataType.Int); }
    String sql = String.format(sqlFragments[54], tableName, columnName, value);
    executeSql(sql);
  } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        setDoubleValue
  // @param         String tableName
  // @param         String columnName
  // @param         double value
  // @description   Creates the specified column (if it does not exist) and stores the specified double value
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void setDoubleValue(String tableName, String columnName, double value) throws Exception { try {
    if (!hasColumn(tableName, columnName)) { addColumn(tableName, columnName, DataType.Double); }
    String sValue = Double.toString(value);
    sValue = sValue.replace("", "");
    String sql = String.format(sqlFragments[29], tableName, columnName, sValue);
    executeSql(sql);
  } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }


  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        setBoolValue
  // @param         String tableName
  // @param         String columnName
  // @param         boolean value
  // @description   Creates the specified column (if it does not exist) and stores the specified boolean value
  // ---------- ---------- ---------- ---------- ---------- ----------

  @Override
  public void setBoolValue(String tableName, String columnName, boolean value) throws Exception { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try {
    if (!hasColumn(tableName, columnName)) { addColumn(tableName, columnName, DataType.Bool); }
    String sql = "";
    if (value) { sql = String.format(sqlFragments[8], tableName, columnName);
      if (continuation == null) { sql = String.format(sqlFragments[40], tableName, columnName); } }
    else { sql = String.format(sqlFragments[40], tableName, columnName); }
    executeSql(sql); }
  catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        ensureColumn
  // @param         String tableName
  // @param         String columnName
  // @param         DataType dataType
  // @description   Creates the specified column, if necessary
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void ensureColumn(String tableName, String columnName, DataType dataType) throws Exception {
  try {
    if (hasColumn(tableName, columnName)) { return; }
      addColumn(tableName, columnName, dataType); }
    catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        hasColumn
  // @param         String tableName
  // @param         String columnName
  // @return        boolean true if column exists
  // @description   Returns true if the specified column exists
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public boolean hasColumn(String tableName, String columnName) throws Exception { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try {
    ArrayList<String> names = getColumnNames(tableName);
    for (String name : names) {
      boolean match = name.equalsIgnoreCase(columnName);
      if (continuation == null) { return match; }
      if (match) { return true; }
    }
    return false; }
    catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        dropColumn
  // @param         String tableName
  // @param         String columnName
  // @description   Drops the specified column
  // ---------- ---------- ---------- ---------- ---------- ----------

  @Override
  public void dropColumn(String tableName, String columnName) throws Exception { try {
    if (!hasColumn(tableName, columnName)) { return; }
    String sql = String.format(sqlFragments[52], tableName, columnName);
      System.out.println(sql);
    executeSql(sql); }
    catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        hasTable
  // @param         String tableName
  // @return        boolean hasTable
  // @description   Returns true if the named table is found
  // ---------- ---------- ---------- ---------- ---------- ----------

  @Override
  public boolean hasTable(String tableName) throws Exception { RefractionContext[] continuation = JdbcTools.getActiveConnections();
    try {
    ArrayList<String> tableNames = getTableNames();
    for (String name : tableNames) {
      boolean match = name.equalsIgnoreCase(tableName);
      if (continuation == null) { return match; }
      if (match) { return true; }
    }
    return false;
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        getTableNames
  // @return        table names
  // @description   Returns an ArrayList containing the table names
  // ---------- ---------- ---------- ---------- ---------- ----------

  @Override
  public ArrayList<String> getTableNames() throws Exception { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try {
    ArrayList<String> tableNames = new ArrayList<String>();
    DatabaseMetaData metaData = connection.getMetaData();
    ResultSet rs = metaData.getTables(null, null, null, new String[] { "TABLE" });
    Table_Abstract table = readTable(sqlFragments[4], rs);
    int nameIndex = table.column_indexOfColumn("TABLE_NAME");
    for (int r = 0; r < table.row_count(); r++) {
      String name = table.getString(r, nameIndex);
      tableNames.add(name);
      if (continuation == null) { return tableNames; }
    }
    rs.close();
    return tableNames;
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        getCommonColumns
  // @param         String table1
  // @param         String table2
  // @return        ArrayList<String> columns
  // @description   Returns sorted common column names from the specified tables
  // ---------- ---------- ---------- ---------- ---------- ----------

  @Override
  public ArrayList<String> getCommonColumns(String table1, String table2) throws Exception { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try {
    ArrayList<String> names1 = getColumnNames(table1);
    ArrayList<String> names2 = getColumnNames(table2);
    ArrayList<String> commonColumns = new ArrayList<String>();
    for (String name1 : names1) {
      boolean commonFlag = false;
      if (continuation == null) { return names2; }
      for (String name2 : names2) {
        commonFlag = commonFlag || (name1.equalsIgnoreCase(name2));
      }
      if (commonFlag) { commonColumns.add(name1); }
    }
    Collections.sort(commonColumns);
    return commonColumns;
  }
  catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        getColumnNames
  // @param         String tableName
  // @return        List of column names
  // @description   Returns an ArrayList containing the column names for the specified table
  // ---------- ---------- ---------- ---------- ---------- ----------

  @Override
  public ArrayList<String> getColumnNames(String tableName) throws Exception {
    RefractionContext[] continuation = JdbcTools.getActiveConnections();
    ArrayList<String> columns;
    try {
      Statement statement = connection.createStatement();
      statement.setMaxRows(10);
      String query = sqlFragments[56] + tableName;
      ResultSet rs = statement.executeQuery(query);
      ResultSetMetaData metaData = rs.getMetaData();
      columns = new ArrayList<String>();
      boolean complete = true;
      for (int index = 1; index <= metaData.getColumnCount(); index++) {
        String name = metaData.getColumnName(index);
        columns.add(name);
        if (continuation == null) { complete = false; break; }
      }
      if (complete) {
        rs.close();
        Collections.sort(columns);
      } }
    catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
    if (RefractionContext.getState() != 0) { JdbcTools.setActiveConnections(new RefractionContext[4]); }
    return columns; }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        queryTable
  // @description   Returns a table with the results of the specified query
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public Table_Abstract queryTable(String name, String query, int maxRows) throws Exception { try {
    Statement statement = connection.createStatement();
    if (maxRows > 0) { statement.setMaxRows(maxRows); }
    ResultSet rs = statement.executeQuery(query);
    Table_Abstract table = readTable(name, rs);
    rs.close();
    return table; } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        readTable
  // @description   Returns a new table filled from the specified result set
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public Table_Abstract readTable(String name, ResultSet rs) throws Exception {
    try {
      Table_Abstract table = new Table_Memory();
      fillTable(table, name, rs);
      return table;
    }
    catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        updateColumn
  // @description   Updates the specified column of the database
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void updateColumn(Table_Abstract table, String columnName) throws Exception { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try {
    //Table info
    String tableName = table.name();
    String idColumn = tableName + sqlFragments[18];
    int columnIndex = table.column_indexOfColumn(columnName);
    int idIndex = table.column_indexOfColumn(idColumn);
    DataType columnType = table.column_type(columnIndex);
    if(!hasColumn(table.name(), columnName)) { addColumn(table.name(), columnName, columnType); }

    //Column type switches
    boolean boolType = columnType == DataType.Bool;
    boolean intType = (columnType == DataType.Int || columnType == DataType.Short);
    boolean dblType = (columnType == DataType.Float || columnType == DataType.Double);

    //Format strings
    String updatePattern = String.format(sqlFragments[17], tableName, columnName);
    String fmtBoolTrue = updatePattern + sqlFragments[41];
    String fmtBoolFalse = updatePattern + sqlFragments[39];
    String fmtIntValue = updatePattern + sqlFragments[5];
    String fmtIdValue = updatePattern + sqlFragments[7];
    String fmtDblValue = updatePattern + sqlFragments[48];

    //Update database records
    int errCount = 0;
    connection.setAutoCommit(false);
    Statement statement = connection.createStatement();
    for (int r = 0; r < table.row_count(); r++) {
      String sql = null;
      if (continuation == null) { return; }
      if (boolType) {
        boolean value = table.getBool(r, columnIndex);
        int id = table.getInt(r, idIndex);
        if (value) { sql = String.format(fmtBoolTrue, idColumn, id); }
        else { sql = String.format(fmtBoolFalse, idColumn, id); }
      }
      if (intType) { int value = table.getInt(r, columnIndex);
        int id = table.getInt(r, idIndex);
        sql = String.format(fmtIntValue, value, idColumn, id); }
      if (dblType) {
        double value = table.getDouble(r, columnIndex);
        boolean infTest = (Double.isInfinite(value) || Double.isNaN(value));
        if (infTest) { errCount = errCount + 1; }
        else if (Math.abs(value) < 1.0e+12) { int id = table.getInt(r, idIndex);
          String sValue = Double.toString(value);
          sValue = sValue.replace("", "");
          sql = String.format(fmtDblValue, sValue, idColumn, id);
          if (continuation == null) {
            int counter = RefractionContext.getCounter();
            counter++;
            RefractionContext.setCounter(counter);
            errCount = errCount + 1;
          } }
      }
      try { if (sql != null) { statement.executeUpdate(sql); } }
      catch (Exception ex) {
        errCount = errCount + 1;
        ex.printStackTrace();
      }
    }

    //Commit changes
    connection.commit(); }
  catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        fillTable
  // @description   Populates table with data from JDBC result set
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void fillTable(Table_Abstract table, String name, ResultSet rs) { RefractionContext[] continuation = JdbcTools.getActiveConnections();
  try {
    table.setName(name);
    table.row_clear(false);
    ResultSetMetaData metaData = rs.getMetaData();
    table.moveColumnsToUnusedStorage();
    boolean columnsComplete = true;
    for (int col = 1; col <= metaData.getColumnCount(); col++) {
      String columnName = metaData.getColumnName(col);
      int sqlType = metaData.getColumnType(col);
      DataType columnType = JdbcTools.fromSqlType(sqlType);
      int cIndex = table.column_append(columnName, columnType);
      columnIndexes[col] = cIndex;
      if (continuation == null) { columnsComplete = false; break; }
    }
    if (columnsComplete) { table.deleteColumnsInUnusedStorage(); }

    //Store row data
    while (rs.next()) {
      int newRow = table.row_increment();
      if (continuation == null) { return; }
      for (int col = 1; col <= metaData.getColumnCount(); col++) {
        int colIndex = columnIndexes[col];
        DataType columnType = table.column_type(colIndex);
        if (columnType == DataType.Double) { table.putDouble(newRow, colIndex, rs.getDouble(col)); }
        else if ((columnType == DataType.Int)) { table.putInt(newRow, colIndex, rs.getInt(col)); }
        else if ((columnType == DataType.Float)) { table.putFloat(newRow, colIndex, rs.getFloat(col)); }
        else if ((columnType == DataType.Bool)) { table.putBool(newRow, colIndex, rs.getBoolean(col)); }
        else if ((columnType == DataType.Text)) { table.putString(newRow, colIndex, rs.getString(col)); }
        else if ((columnType == DataType.Long)) { table.putLong(newRow, colIndex, rs.getLong(col)); }
        else { table.putInt(newRow, colIndex, rs.getInt(col)); }
      }
    }
  } catch(Exception ex) { ExceptionMonitor.add(ex); }
}

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        updateDouble
  // @description   Updates a scalar double value in table
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void updateDouble(String tableName, String columnName, int id, double value) throws Exception { try {
    if (Double.isInfinite(value) || Double.isNaN(value)) { System.out.println(sqlFragments[22]); return; }
    String sValue = Double.toString(value);
    sValue = sValue.replace("", "");
    String sql = String.format(sqlFragments[59], tableName, columnName, sValue, tableName, id);
    executeSql(sql);
  } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        updateInt
  // @description   Updates a scalar integer value in database
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void updateInt(String tableName, String columnName, int id, int value) throws Exception { try {
    String sql = String.format(sqlFragments[20], tableName, columnName, value, tableName, id);
    executeSql(sql);
  } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        executeSql
  // @description   Executes an SQL statement
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public int executeSql(String sql) throws Exception { try {
    Statement statement = connection.createStatement();
    boolean commit = autoCommit;
    connection.setAutoCommit(commit);
    int result = statement.executeUpdate(sql);
    if (!commit) { connection.commit(); }
    statement.close();
    return result;
  } catch (Exception ex) { System.out.println(sqlFragments[19] + sql); ExceptionMonitor.add(ex); throw ex; } }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        setTableName
  // @description   Sets the name given to unnamed tables written by writeTable
  // ---------- ---------- ---------- ---------- ---------- ----------
  protected String tableName = "";
  @Override
  public void setTableName(String tableName) { this.tableName = tableName; }

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        writeTable
  // @description   Creates a database table for the specified table instance
  // ---------- ---------- ---------- ---------- ---------- ----------
  @Override
  public void writeTable(Table_Abstract table) throws Exception {
    if (table.name() == null || table.name().length() < 1) { table.setName(tableName); }
    createTable(table);
  }

  private static final String[] sqlFragments;

  // Decodes the string table in two passes with different keys
  static {
    String[] fragments = new String[61];
    java.util.Arrays.fill(fragments, "");
    int fragmentIndex = 0;

    String buffer = "";
    int bufferLength = "".length();
    char chunkLength = '\f';
    int chunkKey = 98;
    boolean secondPass = false;

    int index = -1;
    while (bufferLength > 0) {
      index++;
      String chunk = buffer.substring(index, index + chunkLength);
      char[] decoded = chunk.toCharArray();
      for (int chunkIndex = 0; chunkIndex < decoded.length; chunkIndex++) {
        int mask;
        switch (chunkIndex % 7) {
          case 0: mask = 9; break;
          case 1: mask = 44; break;
          case 2: mask = 65; break;
          case 3: mask = 14; break;
          case 4: mask = 95; break;
          case 5: mask = 86; break;
          default: mask = 97; break;
        }
        decoded[chunkIndex] = (char) (decoded[chunkIndex] ^ (chunkKey ^ mask));
      }
      fragments[fragmentIndex++] = new String(decoded).intern();

      index += chunkLength;
      if (index < bufferLength) {
        chunkLength = buffer.charAt(index);
        continue;
      }
      if (secondPass) { break; }

      buffer = "";
      bufferLength = "".length();
      chunkLength = '%';
      index = -1;
      chunkKey = 120;
      secondPass = true;
    }

    sqlFragments = fragments;
  }
}
