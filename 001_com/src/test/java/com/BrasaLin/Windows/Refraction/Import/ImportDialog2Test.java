/*
 * Opens the statics import dialog on its own thread and finds it by polling the open windows.
 * Then, on the event thread, it adds and selects a project, sets the path and reads OK's state
 * before Cancel closes the dialog.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The statics import dialog: OK is enabled once projects are selected in the list and the path selector names
// a statics file, in either order.
public class ImportDialog2Test
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void choosingThePathAfterTheProjectsEnablesOk() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Stores a new temporary folder's path in the user preference root before the dialog is
		// built.
		Preferences.userRoot().put("", tmp.newFolder().getAbsolutePath());
		String statics = tmp.newFile().getPath();
		Thread shown = new Thread(() -> new ImportDialog2());
		shown.start();
		ImportDialog2 dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof ImportDialog2 && w.isShowing()) dialog = (ImportDialog2) w;
		}
		assertNotNull(dialog);
		ImportDialog2 d = dialog;
		// A one-element array carries the result out of the lambda, whose captured locals must be
		// effectively final.
		boolean[] enabled = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			d.listModel.addElement("p");
			d.directoryList.setSelectedIndex(0);
			d.pathWidget.setPath(statics);
			// Read before Cancel, which closes the dialog.
			enabled[0] = d.okButton.isEnabled();
			d.cancelButton.doClick();
		});
		shown.join(5000);

		assertTrue(enabled[0]);
	}
}
