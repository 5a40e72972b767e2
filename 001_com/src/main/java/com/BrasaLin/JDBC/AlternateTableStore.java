package com.BrasaLin.JDBC;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           AlternateTableStore
// @description     Read-write table store on a SQLite database file
// ---------- ---------- ---------- ---------- ---------- ----------
public class AlternateTableStore extends SqliteTableStore {

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        AlternateTableStore
  // @param         boolean autoCommit: commit each statement as it runs
  // @param         String path: the SQLite database file (created if absent)
  // ---------- ---------- ---------- ---------- ---------- ----------
  public AlternateTableStore(boolean autoCommit, String path) throws Exception {
    // Opens read-write. The constructor takes autoCommit first, but the superclass takes it last.
    super(path, false, autoCommit);
  }
}
