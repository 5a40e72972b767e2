package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind.DelayMode;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ConvertedWave.ConvertedWaveMenu;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The delay-time model wizard as the delay-time (converted wave) menu opens it: its pages run in turn
// (each shown in its turn) and fill one model; the name page holds the wizard until the name is long enough.
// (A name that a shot or receiver table column already has waits for its reuse to be confirmed; a project
// has no such tables here, their names being blank.)
public class DelayTimeModelWizardTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void closeProject()
	{
		// The project is closed and the singleton cleared, so the next test opens its own.
		RefractionContext.getInstance().close();
		RefractionContext.setInstance(null);
	}

	/**
	 * Adds every component of the given type under c to found, depth first, and returns found. c
	 * itself is not checked.
	 */
	static <T> List<T> find(Container c, Class<T> type, List<T> found)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) find((Container) k, type, found);
		}
		return found;
	}

	static void click(AbstractButton b) throws Exception
	{
		// Clicks on the event thread and waits until the click's handlers have run.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	@Test
	public void pagesFillTheModelOnceTheNamePageLetsTheWizardOn() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		// The preference and the shared home path both point at the test's folder before the
		// project is opened there.
		SharedApplicationData.singleton().setHomePath(home.getRoot().getAbsolutePath());
		RefractionContext.openProject("p1");

		// The menu's item is read by reflection from its declared field.
		Field item = ConvertedWaveMenu.class.getDeclaredField("modelWizardItem");
		item.setAccessible(true);
		// Clicked later on the event thread, leaving this thread free to poll for the wizard up to
		// 100 times, 100 ms apart.
		SwingUtilities.invokeLater(((JMenuItem) item.get(new ConvertedWaveMenu(new JMenuBar())))::doClick);
		WizardDialog wizard = null;
		for (int i = 0; i < 100 && wizard == null; i++)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof WizardDialog && w.isShowing()) wizard = (WizardDialog) w;
		}
		assertNotNull(wizard);
		ModelNamePage2 namePage = find(wizard.getContentPane(), ModelNamePage2.class, new ArrayList<>()).get(0);
		// The content pane's second component is taken as the button row, and its last button as
		// Next.
		List<JButton> buttons = find((Container) wizard.getContentPane().getComponent(1), JButton.class, new ArrayList<>());
		JButton next = buttons.get(buttons.size() - 1);
		DelayModePage modePage = find(wizard.getContentPane(), DelayModePage.class, new ArrayList<>()).get(0);
		assertTrue(namePage.isShowing());

		// too short: the wizard stays on the name page
		SwingUtilities.invokeAndWait(() -> namePage.nameField.setText("ab"));
		click(next);
		// The name stays out of the model while the page holds the wizard.
		assertEquals("", namePage.model.modelCode);
		assertTrue(namePage.isShowing());
		SwingUtilities.invokeAndWait(() -> namePage.nameField.setText("line"));
		click(next);
		assertTrue(modePage.isShowing());
		// Three more pages follow the mode page, and the last Next finishes and closes the wizard.
		for (int page = 1; page < 4; page++) click(next);

		assertTrue(wizard.finished);
		assertFalse(wizard.isShowing());
		assertEquals("line", namePage.model.modelCode);
		// No mode was chosen on the mode page, and the model holds None.
		assertEquals(DelayMode.None, namePage.model.delayMode);
	}
}
