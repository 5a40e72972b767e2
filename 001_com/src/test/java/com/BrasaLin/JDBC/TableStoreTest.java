package com.BrasaLin.JDBC;

import static org.junit.Assert.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.SharedApplicationData;

import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The project's table store: the SQLite file of a project opened as the chooser opens it; tables read
// back into memory tables with the column types and values that were stored. (The store's own SQL,
// JdbcDatabase's fragments, is blank here, so its createTable/insertRows can't run; the statements
// are the test's.)
public class TableStoreTest
{
	/**
	 * One folder for the whole class, so both tests open the same "store" project; JUnit removes
	 * it only after closeProject has run.
	 */
	@ClassRule public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder()
	{
		// the home folder the program would otherwise ask for (its preference key is blank)
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		SharedApplicationData.singleton().setHomePath(home.getRoot().getAbsolutePath());
	}

	@AfterClass
	public static void closeProject()
	{
		// The store file is closed before the class rule deletes the folder, and the shared
		// instance is cleared so it no longer returns this project.
		RefractionContext.getInstance().close();
		RefractionContext.setInstance(null);
	}

	// the project's store, opened again as the program opens a project
	DatabaseConnection open() throws Exception
	{
		return RefractionContext.openProject("store").getDatabase();
	}

	@Test
	public void storedRowsComeBackWithTheirTypesAndValues() throws Exception
	{
		DatabaseConnection db = open();
		db.executeSql("CREATE TABLE t (id INTEGER, x DOUBLE, name TEXT, big BIGINT, flag BOOLEAN)");
		db.executeSql("INSERT INTO t VALUES (1, 612345.675, 'a', 5000000000, 1), (2, -0.5, 'b', 7, 0)");

		// Opening again before the query makes the rows come from the file, not from the
		// connection that wrote them.
		db = open();
		Table_Abstract t = db.queryTable("t", "SELECT * FROM t ORDER BY id", 0);
		assertEquals(2, t.row_count());
		int x = t.column_indexOfColumn("x"), big = t.column_indexOfColumn("big"), flag = t.column_indexOfColumn("flag");
		assertEquals(DataType.Int, t.column_type(t.column_indexOfColumn("id")));
		assertEquals(DataType.Double, t.column_type(x));
		// A delta of 0.0: the stored double must come back exactly, with no float rounding.
		assertEquals(612345.675, t.getDouble(0, x), 0.0);
		assertEquals("b", t.getString(1, t.column_indexOfColumn("name")));
		// 5000000000 is beyond int range, so BIGINT must come back as a long.
		assertEquals(5000000000L, t.getLong(0, big));
		assertTrue(t.getBool(0, flag));
		assertFalse(t.getBool(1, flag));
		// With 1 as the last argument only one of the two rows comes back; 0 gave both.
		assertEquals(1, db.queryTable("t", "SELECT * FROM t", 1).row_count());
	}

	@Test
	public void badStatementsAreReportedToTheCaller() throws Exception
	{
		DatabaseConnection db = open();
		try
		{
			db.queryTable("none", "SELECT * FROM none", 0);
			// fail() throws an AssertionError, which catch (Exception) does not catch, so a
			// statement that succeeds fails the test.
			fail();
		}
		catch (Exception expected) {}
		try
		{
			db.executeSql("INSERT INTO none VALUES (1)");
			fail();
		}
		catch (Exception expected) {}
	}
}
