package com.BrasaLin.JDBC;

import static org.junit.Assert.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The project's table store: a SQLite file opened as the program opens it; tables read back into memory
// tables with the column types and values that were stored. (The store's own SQL is blank here; the
// statements are the test's.)
public class TableStoreTest
{
	@ClassRule public static TemporaryFolder home = new TemporaryFolder();
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder()
	{
		// the home folder the program would otherwise ask for (its preference key is blank)
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	DatabaseConnection open() throws Exception
	{
		return JdbcTools.createDefaultTableStore(true, new File(tmp.getRoot(), "p.db").getPath());
	}

	@Test
	public void storedRowsComeBackWithTheirTypesAndValues() throws Exception
	{
		DatabaseConnection db = open();
		db.executeSql("CREATE TABLE t (id INTEGER, x DOUBLE, name TEXT, big BIGINT, flag BOOLEAN)");
		db.executeSql("INSERT INTO t VALUES (1, 612345.675, 'a', 5000000000, 1), (2, -0.5, 'b', 7, 0)");
		db.close();
		assertTrue(db.isClosed());

		db = open();
		Table_Abstract t = db.queryTable("t", "SELECT * FROM t ORDER BY id", 0);
		assertEquals(2, t.row_count());
		int x = t.column_indexOfColumn("x"), big = t.column_indexOfColumn("big"), flag = t.column_indexOfColumn("flag");
		assertEquals(DataType.Int, t.column_type(t.column_indexOfColumn("id")));
		assertEquals(DataType.Double, t.column_type(x));
		assertEquals(612345.675, t.getDouble(0, x), 0.0);
		assertEquals("b", t.getString(1, t.column_indexOfColumn("name")));
		assertEquals(5000000000L, t.getLong(0, big));
		assertTrue(t.getBool(0, flag));
		assertFalse(t.getBool(1, flag));
		assertEquals(1, db.queryTable("t", "SELECT * FROM t", 1).row_count());
		db.close();
	}

	@Test
	public void badStatementsAreReportedToTheCaller() throws Exception
	{
		DatabaseConnection db = open();
		try
		{
			db.queryTable("none", "SELECT * FROM none", 0);
			fail();
		}
		catch (Exception expected) {}
		try
		{
			db.executeSql("INSERT INTO none VALUES (1)");
			fail();
		}
		catch (Exception expected) {}
		db.close();
	}
}
