package com.BrasaLin.JDBC;

import java.sql.DriverManager;
import java.util.Properties;

import org.sqlite.SQLiteConfig;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           SqliteTableStore
// @description     A table store kept in a SQLite database file, opened through JDBC
// ---------- ---------- ---------- ---------- ---------- ----------
public abstract class SqliteTableStore extends JdbcDatabase {

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        SqliteTableStore
  // @param         String path: the SQLite database file (created if absent)
  // @param         boolean readOnly: open the file for reading only
  // @param         boolean autoCommit: commit each statement as it runs
  // ---------- ---------- ---------- ---------- ---------- ----------
  protected SqliteTableStore(String path, boolean readOnly, boolean autoCommit) throws Exception {
    // Loads the SQLite JDBC driver, and throws if it is not on the classpath.
    Class.forName("org.sqlite.JDBC");
    SQLiteConfig config = new SQLiteConfig();
    // Read-only mode is passed as connection properties, so it has to be set before getConnection.
    config.setReadOnly(readOnly);
    Properties properties = config.toProperties();
    // The file path serves as name, schema and the tail of the URL.
    this.name = path;
    this.schema = path;
    this.url = "jdbc:sqlite:" + path;
    this.autoCommit = autoCommit;
    this.connection = DriverManager.getConnection(this.url, properties);
    // Applied after opening, so the connection matches the autoCommit field.
    this.connection.setAutoCommit(autoCommit);
  }
}
