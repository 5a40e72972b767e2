/*
 * Holds shared constant colors for the application's coloring schemes; SHADOW and SHADOW_ALT are
 * both black at alpha 100 of 255, and LIGHT_GRAY and PANEL_GRAY are the same gray.
 */
package com.BrasaLin.Tools;

import java.awt.Color;

public class PaletteColors
{
	//Global colors for coloring schemes in the application
	public static final Color WHITE = new Color(255, 255, 255);
	public static final Color LIGHT_GRAY = new Color(222, 222, 222);
	public static final Color SHADOW = new Color(0, 0, 0, 100);
	public static final Color SHADOW_ALT = new Color(0, 0, 0, 100);
	public static final Color PANEL_GRAY = new Color(222, 222, 222);
	public static final Color LIGHT_RED = new Color(255, 128, 128);
	public static final Color MID_GRAY = new Color(188, 188, 188);
}
