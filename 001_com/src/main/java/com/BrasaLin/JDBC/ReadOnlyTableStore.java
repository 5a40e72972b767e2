package com.BrasaLin.JDBC;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           ReadOnlyTableStore
// @description     Table store on a SQLite database file, opened for reading only
// ---------- ---------- ---------- ---------- ---------- ----------
public class ReadOnlyTableStore extends SqliteTableStore {

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        ReadOnlyTableStore
  // @param         String path: the SQLite database file
  // ---------- ---------- ---------- ---------- ---------- ----------
  public ReadOnlyTableStore(String path) throws Exception {
    // Auto-commit is on because a read-only connection has nothing to commit. Writes are rejected
    // by the driver.
    super(path, true, true);
  }
}
