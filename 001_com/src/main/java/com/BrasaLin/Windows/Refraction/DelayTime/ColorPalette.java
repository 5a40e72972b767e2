package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.Color;

/**
 * The colours of the refraction layers, one per layer index, as the delay time windows draw them.
 */
public class ColorPalette
{
	protected static final Color[] COLORS = {
		Color.RED, Color.BLUE, Color.MAGENTA, Color.YELLOW, Color.CYAN,
		Color.GREEN, Color.ORANGE, Color.PINK, Color.DARK_GRAY, Color.BLACK
	};

	// the colour of a layer, fully opaque; indexes past the palette wrap around
	public static Color getOpaqueColor(int index)
	{
		// abs before the modulo maps a negative index onto its positive one: 12 and -2 both give
		// 2.
		int i = Math.abs(index) % COLORS.length;
		Color c = COLORS[i];
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), 255);
	}
}
