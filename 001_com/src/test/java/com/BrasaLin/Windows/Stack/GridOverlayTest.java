package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The bin grid overlay of the stack views: a project whose shot and receiver tables give no points draws no grid lines.
public class GridOverlayTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@Test(timeout = 10000)
	public void noPointsBuildNoLinesWithAnEvenSpacing() throws Exception
	{
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		GridOverlay grid = new GridOverlay(2, 2);
		assertTrue(grid.verticalLines.isEmpty() && grid.horizontalLines.isEmpty());
	}
}
