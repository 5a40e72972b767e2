/*
 * Opens the picking settings dialog through its menu item and checks that its mode checkbox turns
 * on the context's extended mode, which a picking menu built afterwards reads to add its third and
 * fourth viewer items. The dialog is found by polling the open windows, and its private controls
 * are reached by reflection. The mode is switched off again at the end because the context is
 * shared across tests.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ParameterDialog;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the picking settings, opened from the picking menu, set the mode under which a picking menu offers its extended viewers
public class PickingMenuTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@Test
	public void modeSetInThePickingSettingsAddsTheExtendedViewers() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		PickingMenu[] menu = new PickingMenu[1];
		SwingUtilities.invokeAndWait(() -> menu[0] = new PickingMenu(new JMenuBar()));
		// A menu built while the mode is off has no third viewer item.
		assertNull(menu[0].viewerThreeItem);
		try
		{
			// invokeLater leaves the test thread free to look for the dialog while the click runs
			// on the event thread.
			SwingUtilities.invokeLater(menu[0].pickSettingsItem::doClick);
			ParameterDialog settings = null;
			// Polls up to 50 times, 100 ms apart, about five seconds in all.
			for (int i = 0; i < 50 && settings == null; i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w instanceof ParameterDialog && w.isShowing()) settings = (ParameterDialog) w;
			assertNotNull(settings);
			JCheckBox mode = (JCheckBox) field(settings, "modeCheck");
			JButton ok = (JButton) field(settings, "okButton");
			SwingUtilities.invokeAndWait(() -> {mode.setSelected(true); ok.doClick();});
			assertTrue(RefractionContext.getInstance().isExtended());

			SwingUtilities.invokeAndWait(() -> menu[0] = new PickingMenu(new JMenuBar()));
			assertNotNull(menu[0].viewerThreeItem);
			assertNotNull(menu[0].viewerFourItem);
		}
		finally {RefractionContext.getInstance().setMode(false);}
	}

	/**
	 * Looks the field up among ParameterDialog's own declarations and makes it accessible, so it
	 * can be read from any instance of that class or its subclasses.
	 */
	private static Object field(Object o, String name) throws Exception
	{
		Field f = ParameterDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
