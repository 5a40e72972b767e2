package com.BrasaLin.JDBC;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           TableReader
// @description     Read-write table store on a SQLite database file
// ---------- ---------- ---------- ---------- ---------- ----------
public class TableReader extends SqliteTableStore {

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        TableReader
  // @param         boolean autoCommit: commit each statement as it runs
  // @param         String path: the SQLite database file (created if absent)
  // ---------- ---------- ---------- ---------- ---------- ----------
  public TableReader(boolean autoCommit, String path) throws Exception {
    // Read-write despite the class name. Note that autoCommit comes first here and last in the
    // superclass call.
    super(path, false, autoCommit);
  }
}
