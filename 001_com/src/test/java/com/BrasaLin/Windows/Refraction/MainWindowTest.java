package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.ApplicationFrames.ChangeLogPane;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Refraction.GLI.GliSplitPanel;

import java.awt.GraphicsEnvironment;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the main window as the start opens it once the licence check has passed: a window under Xvfb
public class MainWindowTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder() throws Exception
	{
		// The assumption comes before the preference write, so a headless run is skipped without
		// writing to the user's preferences.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// the home folder the program would otherwise ask for (its preference key is blank)
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	private static MainWindow open() throws Exception
	{
		// The array lets the lambda hand the window out of the event thread.
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new MainWindow();
			window[0].setVisible(true);
		});
		return window[0];
	}

	@Test
	public void menuItemOpensItsPanelAsATabOfTheApplicationFrame() throws Exception
	{
		MainWindow window = open();
		try
		{
			assertTrue(window.isShowing());
			// The shown window is the one the shared application data returns as its frame.
			assertSame(window, SharedApplicationData.singleton().appFrame());
			// the GLI menu's first item: its listener is the menu, which holds the item in a field
			JMenuItem gli = null;
			// The gli == null check keeps the first matching item rather than the last.
			for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
				for (java.awt.Component c : window.getJMenuBar().getMenu(m).getMenuComponents())
					if (c instanceof JMenuItem && ((JMenuItem) c).getActionListeners().length > 0
							&& ((JMenuItem) c).getActionListeners()[0] instanceof GliMenu && gli == null) gli = (JMenuItem) c;
			assertNotNull(gli);
			SwingUtilities.invokeAndWait(gli::doClick);
			// The click opens the GLI panel and selects it among the left tabs.
			assertTrue(window.leftTabs.getSelectedComponent() instanceof GliSplitPanel);
		}
		finally {window.dispose();}
	}

	@Test
	public void showsComponentsAsTabsAndClosesOnlyTheClosableUnlockedOnes() throws Exception
	{
		MainWindow window = open();
		try
		{
			JTabbedPane tabs = window.leftTabs;
			SwingUtilities.invokeAndWait(() -> {
				// by class name, as the menus open their panels: an ApplicationTab says that it closes
				window.showComponent(ChangeLogPane.class.getName(), "", "", false);
				window.showComponent(JLabel.class.getName(), "", "", false);
				JComponent locked = window.showAndLockComponent(JLabel.class.getName(), "", "");
				assertNotNull(locked);
				// a class that is no component is reported, not shown
				window.showComponent(String.class.getName(), "", "", true);
			});
			// There are three tabs: the change log pane, the label and the locked label. The
			// String class adds none.
			assertEquals(3, tabs.getTabCount());
			assertTrue(tabs.getComponentAt(0) instanceof ChangeLogPane);

			SwingUtilities.invokeAndWait(window::closeAllComponents);
			// Of the three tabs, closeAllComponents removes just one.
			assertEquals(2, tabs.getTabCount());

			SwingUtilities.invokeAndWait(() -> window.showComponent(new JLabel(), "", ""));
			SwingUtilities.invokeAndWait(window::closeSelectedComponent);
			assertEquals(2, tabs.getTabCount());
		}
		finally {window.dispose();}
	}
}
