/*
 * Clicks the launcher item on the event thread, then scans the open windows once for a showing
 * SegyDialog. It checks that the dialog is modeless with a non-empty menu bar, and disposes of it
 * whatever the outcome. The test is skipped without a display, and the temporary folder is stored
 * under the blank preference key first.
 */
package com.BrasaLin.Windows.Menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Windows.Segy.SegyDialog;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the SEG-Y launcher's item opens the SEG-Y inspector in this program, through startAnotherApplication
public class SegyLauncherMenuTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@Test
	public void launchItemOpensTheSegyInspectorModeless() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		JMenuBar bar = new JMenuBar();
		// The menu is built and its item clicked inside one invokeAndWait, so the click has run
		// before the window scan below.
		SwingUtilities.invokeAndWait(() -> new SegyLauncherMenu(bar).launchItem.doClick());
		SegyDialog inspector = null;
		// The last showing SegyDialog found wins; nothing is polled, unlike the waits for dialogs
		// opened with invokeLater.
		for (Window w : Window.getWindows())
			if (w instanceof SegyDialog && w.isShowing()) inspector = (SegyDialog) w;
		assertNotNull(inspector);
		try
		{
			// it runs beside the program's own windows, not blocking them
			assertEquals(Dialog.ModalityType.MODELESS, inspector.getModalityType());
			assertTrue(inspector.getJMenuBar().getMenuCount() > 0);
		}
		finally {inspector.dispose();}
	}
}
