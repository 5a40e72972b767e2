/*
 * Opens a project, puts table parser conflicts into its primary conflict map, builds the database
 * view on the project's database and current table, and inspects the tree on the view's second
 * tab. The first test expects the two conflicts as root children with three column nodes between
 * them. The second turns geometry off and expects a single root child, although two conflicts were
 * put in.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.SoldeBex.Geometry.TableParserConflict;
import com.BrasaLin.Refraction.ProjectContext;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.prefs.Preferences;

import javax.swing.JTree;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The database view as the database menu opens it on the open project: its conflicts tab lists the
// table parser's conflicts of the project, each with its columns.
public class DatabaseTabPaneTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder() throws Exception
	{
		// The whole class is skipped without a display, because it builds Swing views.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	/**
	 * Returns the first JTree found depth-first, or null when there is none; a child subtree that
	 * holds a tree is searched twice, once for the test and once for the return.
	 */
	static JTree tree(Component c)
	{
		if (c instanceof JTree) return (JTree) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				if (tree(k) != null) return tree(k);
		return null;
	}

	@Test
	public void conflictsTabShowsEachConflictWithItsColumns() throws Exception
	{
		RefractionContext context = RefractionContext.openProject("c");
		TableParserConflict first = new TableParserConflict(), second = new TableParserConflict();
		// The first conflict gets two entries, x and y, and the second gets one, which makes the
		// three column nodes counted below.
		first.addConflict("x", 0.5, 10.0, 3, 0L);
		first.addConflict("y", 0.5, 20.0, 3, 0L);
		second.addConflict("x", 0.5, 12.0, 9, 0L);
		context.getPrimaryConflicts().put(first, 1);
		context.getPrimaryConflicts().put(second, 2);

		DatabaseTabPane pane = new DatabaseTabPane(context.getDatabase(), context.getCurrentTable(), ProjectContext.Geometry);
		// Index 1 is the second tab, the one holding the conflicts tree.
		JTree tree = tree(pane.getComponentAt(1));
		assertNotNull(tree);
		Object root = tree.getModel().getRoot();
		assertEquals(2, tree.getModel().getChildCount(root));
		// Sums the children of both conflict nodes: 2 from the first and 1 from the second, giving
		// 3.
		int columns = tree.getModel().getChildCount(tree.getModel().getChild(root, 0)) + tree.getModel().getChildCount(tree.getModel().getChild(root, 1));
		assertEquals(3, columns);
		context.close();
	}

	@Test
	public void conflictsTabWithGeometrySwitchedOffShowsTheProjectsConflicts() throws Exception
	{
		RefractionContext context = RefractionContext.openProject("d");
		TableParserConflict first = new TableParserConflict(), second = new TableParserConflict();
		first.addConflict("x", 0.5, 10.0, 3, 0L);
		second.addConflict("x", 0.5, 12.0, 9, 0L);
		context.getPrimaryConflicts().put(first, 1);
		context.getPrimaryConflicts().put(second, 2);

		// The switch is set through a static method, so it is restored in finally, where it is
		// reset even when an assertion fails.
		DatabaseTabPane.setUseGeometry(false);
		try
		{
			DatabaseTabPane pane = new DatabaseTabPane(context.getDatabase(), context.getCurrentTable(), ProjectContext.Geometry);
			JTree tree = tree(pane.getComponentAt(1));
			assertEquals(1, tree.getModel().getChildCount(tree.getModel().getRoot()));
		}
		finally
		{
			DatabaseTabPane.setUseGeometry(true);
			context.close();
		}
	}
}
