package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The saved SQL statements dialog as the database menu opens it on the open project's table store: a saved
// statement chosen from its list becomes the statement that the dialog runs there. (Its run buttons stay disabled
// here, as every statement starts with the blank prefixes that mark the ones not to run, so the test
// runs the chosen statement as the button would.)
public class QueryDialogTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder() throws Exception
	{
		// The assumption comes before the preference write, so a headless run is skipped without
		// writing to the user's preferences.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	@Test
	public void chosenSavedStatementRunsAgainstTheStore() throws Exception
	{
		DatabaseConnection db = RefractionContext.openProject("q").getDatabase();
		db.executeSql("CREATE TABLE t (z DOUBLE)");
		db.executeSql("INSERT INTO t VALUES (1.5), (-2.0)");
		// The dialog offers the shared list, so the statement appended here sits at its last
		// index.
		ArrayList<String> saved = SharedApplicationData.singleton().getListSQL("");
		saved.add("UPDATE t SET z = z * 2");
		int index = saved.size() - 1;

		// The dialog is created later on the event thread, which leaves this thread free to poll
		// for it.
		SwingUtilities.invokeLater(() -> new QueryDialog("", null, "", db));
		QueryDialog dialog = null;
		// The sleep is in the update clause, so it runs after each pass. A dialog found on the
		// first pass costs no wait, and the polling gives up after 100 passes of 50 ms.
		for (int i = 0; i < 100 && dialog == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof QueryDialog && w.isShowing()) dialog = (QueryDialog) w;
		QueryDialog d = dialog;
		SwingUtilities.invokeAndWait(() -> {
			d.sqlList.setSelectedIndex(index);
			d.confirmCheckBox.setSelected(false);
			d.runPrimary();
			d.dispose();
		});

		assertEquals("UPDATE t SET z = z * 2", d.primaryField.getText());
		// Refreshed first, so the queries below read the table as the dialog's update left it.
		db.refresh();
		// Doubled, 1.5 gives 3.0 and -2.0 gives -4.0: the largest and the smallest value after the
		// update.
		assertEquals(3.0, db.queryTable("t", "SELECT z FROM t ORDER BY z DESC", 0).getDouble(0, 0), 0.0);
		assertEquals(-4.0, db.queryTable("t", "SELECT z FROM t ORDER BY z", 0).getDouble(0, 0), 0.0);
		RefractionContext.getInstance().close();
	}
}
