/*
 * Adds two statements to the shared application data, puts a statement button in a frame and
 * presses it on the event thread, then searches the component tree of every open window for a
 * popup menu that is showing. The geometry switch is turned off for the press; it is turned back
 * on, and the frame disposed, in a finally block, so later tests see the default state even when
 * the assertion fails.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The button of the saved SQL statements: pressing it shows the saved statements to choose from.
public class DatabaseButtonTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder() throws Exception
	{
		// The whole class is skipped on a machine without a display, because the test opens a
		// frame.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	/**
	 * Depth-first search of the component tree: returns true as soon as it finds a JPopupMenu that
	 * is showing, and false when none is.
	 */
	static boolean popupShowing(Component c)
	{
		if (c instanceof JPopupMenu && c.isShowing()) return true;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				if (popupShowing(k)) return true;
		return false;
	}

	@Test
	public void pressWithGeometrySwitchedOffShowsTheStatements() throws Exception
	{
		SharedApplicationData.singleton().getListSQL("").add("SELECT 1");
		SharedApplicationData.singleton().getListSQL("").add("SELECT 2");
		DatabaseTabPane.setUseGeometry(false);
		JFrame frame = new JFrame();
		try
		{
			DatabaseButton button = new DatabaseButton("", "", (b, t) -> {});
			SwingUtilities.invokeAndWait(() -> {
				frame.add(button);
				frame.setSize(400, 400);
				frame.setVisible(true);
				// The press goes straight to the button's listener method inside invokeAndWait, so
				// whatever the press does synchronously on the event thread is finished before the
				// window search below.
				button.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			});
			boolean shown = false;
			for (Window w : Window.getWindows())
				shown |= popupShowing(w);
			assertTrue(shown);
		}
		finally
		{
			DatabaseTabPane.setUseGeometry(true);
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
