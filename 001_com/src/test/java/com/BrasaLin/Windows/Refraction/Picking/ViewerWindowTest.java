/*
 * Opens the main window, finds the picking menu's viewer item in the menu bar, clicks it and looks
 * up the ViewerWindow it placed in the content pane. A six-trace gather is then shown. The result
 * must keep the samples, select every trace and carry the colour widget's pick colour. A header
 * range set on the selection widget must then leave only the traces inside it selected. The test
 * needs a display, and a home folder is set before any window is built.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Windows.Refraction.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// the picking menu's gather viewer: a gather runs through its sequence, trace selection and colour widgets and is shown
public class ViewerWindowTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	// six traces whose offset header is 0, 100 ... 500 and whose samples are the trace number
	static Ensemble gather() throws Exception
	{
		Ensemble e = new Ensemble();
		// addEntry returns the index of the new OFFSET entry, which each trace's header is written
		// through.
		int offset = e.dictionary().addEntry("T", "OFFSET", DataType.Double);
		for (int t = 0; t < 6; t++)
		{
			e.addTrace().data().insertArray(new float[] {t, t, t});
			e.trace(t).header().putDouble(offset, 100.0 * t);
		}
		return e;
	}

	/**
	 * Searches depth first in component order and returns the first ViewerWindow below the
	 * container, or null when there is none.
	 */
	static ViewerWindow find(Container c)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof ViewerWindow) return (ViewerWindow) k;
			if (k instanceof Container && find((Container) k) != null) return find((Container) k);
		}
		return null;
	}

	@Test
	public void viewerItemShowsTheGatherWithTheSelectionAndColourOfItsWidgets() throws Exception
	{
		MainWindow[] w = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> {w[0] = new MainWindow(); w[0].setVisible(true);});
		MainWindow window = w[0];
		try
		{
			JMenuItem viewerItem = null;
			// An item counts only when its first listener is a PickingMenu whose viewerItem is
			// that same item, so the menu's other items are passed over.
			for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
				for (Component c : window.getJMenuBar().getMenu(m).getMenuComponents())
					if (c instanceof JMenuItem && ((JMenuItem) c).getActionListeners().length > 0
							&& ((JMenuItem) c).getActionListeners()[0] instanceof PickingMenu
							&& ((PickingMenu) ((JMenuItem) c).getActionListeners()[0]).viewerItem == c) viewerItem = (JMenuItem) c;
			assertNotNull(viewerItem);
			SwingUtilities.invokeAndWait(viewerItem::doClick);
			ViewerWindow viewer = find(window.getContentPane());

			Ensemble input = gather();
			SwingUtilities.invokeAndWait(() -> viewer.showEnsemble(input));
			Ensemble shown = viewer.getResultEnsemble();
			assertEquals(6, shown.traceCount());
			for (int t = 0; t < 6; t++)
			{
				assertEquals(t, shown.trace(t).data().getSample(0), 0.0f);
				assertTrue(shown.trace(t).paintInfo.isSelected); // all traces, the selection's first choice
			}
			assertEquals(viewer.coloring.color, shown.pickColor);

			// a header range selects the traces whose offset lies inside it, and the viewer shows the gather again
			SwingUtilities.invokeAndWait(() -> viewer.selection.setHeaderRange("T", "OFFSET", 150, 350, true));
			// With the range 150 to 350, offsets 200 and 300 of traces 2 and 3 fall inside, while
			// 100 and 400 do not.
			shown = viewer.getResultEnsemble();
			for (int t = 0; t < 6; t++)
				assertEquals("trace " + t, t == 2 || t == 3, shown.trace(t).paintInfo.isSelected);
		}
		finally {window.dispose();}
	}
}
