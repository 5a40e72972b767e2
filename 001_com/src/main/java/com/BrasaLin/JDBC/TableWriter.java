package com.BrasaLin.JDBC;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           TableWriter
// @description     Read-write table store on a SQLite database file
// ---------- ---------- ---------- ---------- ---------- ----------
public class TableWriter extends SqliteTableStore {

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        TableWriter
  // @param         boolean autoCommit: commit each statement as it runs
  // @param         String path: the SQLite database file (created if absent)
  // ---------- ---------- ---------- ---------- ---------- ----------
  public TableWriter(boolean autoCommit, String path) throws Exception {
    // Read-write. Note that autoCommit comes first here and last in the superclass call.
    super(path, false, autoCommit);
  }
}
