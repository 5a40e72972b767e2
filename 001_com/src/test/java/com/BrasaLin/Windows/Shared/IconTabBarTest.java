package com.BrasaLin.Windows.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Tools.IconType;

import javax.swing.JPanel;

import org.junit.Test;

// The icon tab bar of the panels: the highlighted tab of its strip is the one whose component it shows.
public class IconTabBarTest
{
	@Test
	public void removingATabShowsTheFirstTabThatTheStripHighlights()
	{
		IconTabBar bar = new IconTabBar();
		JPanel a = new JPanel(), b = new JPanel(), c = new JPanel();
		bar.addTab(IconType.Basemap, a, "a");
		bar.addTab(IconType.Profile, b, "b");
		bar.addTab(IconType.Sequence, c, "c");
		bar.selectTab(c);
		bar.removeTab(b);
		assertEquals(0, bar.selectedIndex);
		assertTrue(a.isVisible());
	}
}
