package com.BrasaLin.JDBC;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DefaultTableStore
// @description     Read-write table store on a SQLite database file, committing explicitly
// ---------- ---------- ---------- ---------- ---------- ----------
public class DefaultTableStore extends SqliteTableStore {

  // ---------- ---------- ---------- ---------- ---------- ----------
  // @method        DefaultTableStore
  // @param         String path: the SQLite database file (created if absent)
  // ---------- ---------- ---------- ---------- ---------- ----------
  public DefaultTableStore(String path) throws Exception {
    // Read-write with auto-commit off. Writes stay in the open transaction until commit, for
    // example through refresh().
    super(path, false, false);
  }
}
