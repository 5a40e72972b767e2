package com.BrasaLin.Application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.ChangeLog_Flatirons;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

// the start's licence check stays in force: with no licence server here the check is refused, the
//   settings dialog that it shows refuses again when its check is pressed, and closing it ends the start
public class LicenseCheckTest
{
	static SettingsPanel panel(Container c)
	{
		for (java.awt.Component k : c.getComponents())
		{
			if (k instanceof SettingsPanel) return (SettingsPanel) k;
			// A depth-first search through nested containers.
			if (k instanceof Container && panel((Container) k) != null) return panel((Container) k);
		}
		return null;
	}

	@Test(timeout = 60000)
	public void startIsRefused() throws Exception
	{
		// Skipped on a headless machine, where no dialog can be shown.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		boolean[] stillShown = new boolean[1];
		// Plays the user on another thread while checkLicense runs on this one.
		Thread user = new Thread(() -> {
			try
			{
				while (true)
				{
					for (Window w : Window.getWindows())
					{
						SettingsPanel p = w instanceof JDialog && w.isShowing() ? panel((JDialog) w) : null;
						if (p == null) continue;
						// Clicks go through the event thread and wait for it to finish.
						SwingUtilities.invokeAndWait(p.checkButton::doClick);
						// Recorded before cancelling: the dialog must still be showing and not
						// valid.
						stillShown[0] = w.isShowing() && !p.getValid();
						SwingUtilities.invokeAndWait(p.cancelButton::doClick);
						return;
					}
					Thread.sleep(100);
				}
			}
			catch (Exception e) {throw new RuntimeException(e);}
		});
		// A daemon, so a dialog that never appears leaves no thread holding the JVM; the timeout
		// ends the test.
		user.setDaemon(true);
		user.start();

		LicenseManager licence = LicenseManager.getInstance();
		licence.loadPreferences();
		assertFalse(licence.checkLicense("", ChangeLog_Flatirons.singleton()));
		assertTrue(stillShown[0]);
	}
}
