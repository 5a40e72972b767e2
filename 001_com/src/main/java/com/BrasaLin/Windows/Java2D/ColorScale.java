package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * Maps values to colours: a table of colours spread over a value range [min, max].
 * Stops (fractions of the range, 0 to 1) limit which values are shown; with no stops every
 * value is shown. The values looked up are counted per colour (a histogram), which
 * equalize() and the histogram views use.
 */
public class ColorScale
{
	/** A part of the value range, as fractions 0..1 of it. */
	public static class ColorStop
	{
		public double start;
		public double end;

		public ColorStop(double start, double end)
		{
			// Reversed bounds are swapped, so start <= end.
			this.start = Math.min(start, end);
			this.end = Math.max(start, end);
		}
	}

	protected Color[] colors;
	/**
	 * Colour for values above max; null lets them take the last colour.
	 */
	protected Color overColor = null;
	protected double min = 0.0;
	protected double max = 1.0;
	protected boolean rangeLocked = false;
	protected ArrayList<ColorStop> stops = new ArrayList<ColorStop>();
	/**
	 * One count per colour: counts and colors always have the same length, so a bin and a colour
	 * index line up.
	 */
	protected int[] counts;
	protected int totalCount = 0;
	/**
	 * seenMin above seenMax marks that nothing has been looked up since the last reset.
	 */
	protected double seenMin = Double.MAX_VALUE;
	protected double seenMax = -Double.MAX_VALUE;
	/** Cumulative fractions for an equalized mapping, null for a linear one. */
	protected double[] equalized = null;
	/**
	 * Held weakly, so the scale does not keep the component from being collected.
	 */
	protected WeakReference<Component> owner = null;

	public ColorScale(int count)
	{
		// At least two colours, since rainbow divides by the count minus one.
		count = Math.max(count, 2);
		colors = new Color[count];
		counts = new int[count];
		rainbow();
	}

	/** The component that shows this scale; it is repainted when the colours change. */
	public void attach(Component c)
	{
		owner = (c == null) ? null : new WeakReference<Component>(c);
	}

	protected void changed()
	{
		try
		{
			Component c = (owner == null) ? null : owner.get();
			if (c != null)
				c.repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//--- colour table ------------------------------------------------------------------------------

	public int getColorCount() { return colors.length; }
	public int getSize() { return colors.length; }
	public int getBinCount() { return colors.length; }

	public Color getColor(int index)
	{
		// Indices outside the table give the nearest end colour.
		index = Math.max(0, Math.min(colors.length - 1, index));
		return colors[index];
	}

	public void setColor(int index, Color c)
	{
		if (c == null || index < 0 || index >= colors.length)
			return;
		colors[index] = c;
		changed();
	}

	public void setColorAt(int index, Color c) { setColor(index, c); }

	/** A ramp from colorMin to colorMax; values above the range get colorOver. */
	public void setColors(Color colorMin, Color colorMax, Color colorOver)
	{
		// A null end colour keeps the current one.
		if (colorMin != null)
			colors[0] = colorMin;
		if (colorMax != null)
			colors[colors.length - 1] = colorMax;
		// Null turns the over colour off.
		overColor = colorOver;
		blend(0, colors.length - 1);
	}

	/** Linear blend of the colours between index i and index j (both kept). */
	public void blend(int i, int j)
	{
		try
		{
			int a = Math.max(0, Math.min(i, j));
			int b = Math.min(colors.length - 1, Math.max(i, j));
			// Adjacent or equal indices have nothing between them to blend.
			if (b - a < 2)
				return;
			Color c0 = colors[a];
			Color c1 = colors[b];
			for (int k = a + 1; k < b; k++)
			{
				// Fraction along the run: blend(0, 4) gives 0.25, 0.5 and 0.75 for indices 1 to 3.
				double f = (double)(k - a) / (b - a);
				colors[k] = mix(c0, c1, f);
			}
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void interpolate(int i, int j) { blend(i, j); }
	public void setSegment(int i, int j) { blend(i, j); }
	public void applyRowRange(int i, int j) { blend(i, j); }

	protected static Color mix(Color c0, Color c1, double f)
	{
		int r = (int)Math.round(c0.getRed() + f * (c1.getRed() - c0.getRed()));
		int g = (int)Math.round(c0.getGreen() + f * (c1.getGreen() - c0.getGreen()));
		int b = (int)Math.round(c0.getBlue() + f * (c1.getBlue() - c0.getBlue()));
		int a = (int)Math.round(c0.getAlpha() + f * (c1.getAlpha() - c0.getAlpha()));
		// Each channel, alpha included, is rounded; f lies between 0 and 1 here, so results stay
		// within 0..255.
		return new Color(r, g, b, a);
	}

	/** Hues from blue (low values) to red (high values). */
	public void rainbow()
	{
		for (int k = 0; k < colors.length; k++)
		{
			float f = (float)k / (colors.length - 1);
			// In HSB, hue 2/3 is blue and 0 is red, so index 0 is blue and the last index red.
			colors[k] = Color.getHSBColor(0.6667f * (1.0f - f), 1.0f, 1.0f);
		}
		changed();
	}

	/** A straight blend from the first colour to the last. */
	public void gradient()
	{
		blend(0, colors.length - 1);
	}

	public void reverse()
	{
		for (int i = 0, j = colors.length - 1; i < j; i++, j--)
		{
			Color t = colors[i];
			colors[i] = colors[j];
			colors[j] = t;
		}
		changed();
	}

	public void shuffle()
	{
		Random r = new Random();
		// Fisher-Yates: each order is equally likely.
		for (int i = colors.length - 1; i > 0; i--)
		{
			int j = r.nextInt(i + 1);
			Color t = colors[i];
			colors[i] = colors[j];
			colors[j] = t;
		}
		changed();
	}

	/** Orders the colours from dark to bright. */
	public void sort()
	{
		java.util.Arrays.sort(colors, (a, b) -> Double.compare(brightness(a), brightness(b)));
		changed();
	}

	protected static double brightness(Color c)
	{
		// Weighted sum using the common luma weights for red, green and blue.
		return 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
	}

	/** Three-point running average of the colours. */
	public void smooth()
	{
		// Averages are taken from the old table, not from colours already smoothed in this pass.
		Color[] out = new Color[colors.length];
		for (int k = 0; k < colors.length; k++)
		{
			// Each end colour stands in for its missing neighbour; integer division rounds each
			// channel down.
			Color a = colors[Math.max(0, k - 1)];
			Color b = colors[k];
			Color c = colors[Math.min(colors.length - 1, k + 1)];
			out[k] = new Color((a.getRed() + b.getRed() + c.getRed()) / 3, (a.getGreen() + b.getGreen() + c.getGreen()) / 3,
					(a.getBlue() + b.getBlue() + c.getBlue()) / 3, (a.getAlpha() + b.getAlpha() + c.getAlpha()) / 3);
		}
		colors = out;
		changed();
	}

	/** Spreads the colours over the values looked up so far, each colour taking an equal share of them. */
	public void equalize()
	{
		try
		{
			// No counts means a linear mapping, and avoids dividing by zero below.
			if (totalCount <= 0)
			{
				equalized = null;
				return;
			}
			double[] cum = new double[counts.length + 1];
			for (int k = 0; k < counts.length; k++)
				cum[k + 1] = cum[k] + counts[k];
			// Normalised cumulative share: counts {1, 3} give {0, 0.25, 1}, so the lower half of
			// the range gets the first quarter of the colours.
			for (int k = 0; k <= counts.length; k++)
				cum[k] /= cum[counts.length];
			// One entry longer than counts, as indexOf needs for equalized[bin + 1].
			equalized = cum;
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Stretches the range over the smallest and largest value looked up so far. */
	public void spread()
	{
		// Nothing looked up yet.
		if (seenMax < seenMin)
			return;
		boolean locked = rangeLocked;
		// Applied even when the range is held; the hold is put back afterwards.
		rangeLocked = false;
		setRange(seenMin, seenMax);
		rangeLocked = locked;
		changed();
	}

	/** Clears the counts and, unless the range is held, the range and the equalized mapping. */
	public void reset()
	{
		java.util.Arrays.fill(counts, 0);
		totalCount = 0;
		seenMin = Double.MAX_VALUE;
		seenMax = -Double.MAX_VALUE;
		// min and max are not touched; a held range also keeps its equalized mapping.
		if (!rangeLocked)
			equalized = null;
	}

	/** Removes the stops: every value is shown again. */
	public void clear()
	{
		stops.clear();
		changed();
	}

	//--- value range ---------------------------------------------------------------------------------

	/** Sets the range, unless it is held (setRangeEnabled(true)). */
	public void setRange(double start, double end)
	{
		if (rangeLocked)
			return;
		// A NaN bound leaves the range unchanged.
		if (Double.isNaN(start) || Double.isNaN(end))
			return;
		min = Math.min(start, end);
		max = Math.max(start, end);
		// A minimum width of 1e-30 keeps lookups from dividing by zero when start equals end.
		if (max - min < 1.0e-30)
			max = min + 1.0e-30;
	}

	/** Holds the range: later setRange calls are ignored until it is released. */
	public void setRangeEnabled(boolean value)
	{
		// While held, setRange does nothing; spread still applies.
		rangeLocked = value;
	}

	public boolean isRangeEnabled()
	{
		return rangeLocked;
	}

	/** Releases a held range. */
	public void resetRange()
	{
		// Only releases the hold; min and max stay.
		rangeLocked = false;
		changed();
	}

	public double getRangeMin() { return min; }
	public double getRangeMax() { return max; }
	public double getMinValue() { return min; }
	public double getMaxValue() { return max; }
	public double getStartValue() { return min; }
	public double getEndValue() { return max; }
	public double getMin() { return min; }
	public double getMax() { return max; }

	//--- stops -----------------------------------------------------------------------------------------

	public ArrayList<ColorStop> getStops() { return stops; }
	public ArrayList<ColorStop> getRanges() { return stops; }

	public void selectRange(double startFraction, double endFraction)
	{
		// Each call adds one more stop, and clear removes them all; the fractions are not limited
		// to 0..1.
		stops.add(new ColorStop(startFraction, endFraction));
		changed();
	}

	public void addRange(double startFraction, double endFraction) { selectRange(startFraction, endFraction); }

	/** True when the value is a number that falls in a stop (or there are no stops). */
	public boolean isInRange(double value)
	{
		// NaN and infinite values are never shown, even with no stops.
		if (Double.isNaN(value) || Double.isInfinite(value))
			return false;
		if (stops.isEmpty())
			return true;
		// Stops are fractions of [min, max]: with range 10..20, value 15 is 0.5.
		double f = (value - min) / (max - min);
		for (ColorStop s : stops)
		{
			if (f >= s.start && f <= s.end)
				return true;
		}
		return false;
	}

	public boolean contains(double value) { return isInRange(value); }
	public boolean accepts(double value) { return isInRange(value); }
	public boolean isVisible(double value) { return isInRange(value); }
	public boolean isPainted(double value) { return isInRange(value); }
	public boolean isValid(double value) { return isInRange(value); }

	//--- lookup ------------------------------------------------------------------------------------------

	/** Index of the colour for a value; the value is counted in the histogram. */
	public int indexOf(double value)
	{
		double f = (value - min) / (max - min);
		// The equalized remap applies only inside the range; values outside take the end colours
		// through the clamp below.
		if (equalized != null && f >= 0.0 && f <= 1.0)
		{
			int bin = Math.min(counts.length - 1, (int)(f * counts.length));
			// Linear within the bin: with 4 bins, f 0.6 is bin 2, 0.4 of the way in, and maps 0.4
			// of the way from equalized[2] to equalized[3].
			double inBin = f * counts.length - bin;
			f = equalized[bin] + inBin * (equalized[bin + 1] - equalized[bin]);
		}
		int index = (int)(f * colors.length);
		// f of exactly 1 would give colors.length, so the clamp also covers the top of the range.
		index = Math.max(0, Math.min(colors.length - 1, index));
		// Every lookup that is not NaN is counted, so looking the same data up twice counts it
		// twice. NaN is not counted and gets colour 0, since NaN cast to int is 0.
		if (!Double.isNaN(value))
		{
			// Bins use the linear fraction, not the equalized one, so equalize always works on the
			// raw distribution.
			int bin = (int)(((value - min) / (max - min)) * counts.length);
			bin = Math.max(0, Math.min(counts.length - 1, bin));
			counts[bin]++;
			totalCount++;
			seenMin = Math.min(seenMin, value);
			seenMax = Math.max(seenMax, value);
		}
		return index;
	}

	public Color getColor(double value)
	{
		// Only values above max take overColor; NaN fails the test and goes to indexOf.
		if (overColor != null && value > max)
			return overColor;
		return colors[indexOf(value)];
	}

	public Color colorFor(double value) { return getColor(value); }

	//--- histogram ---------------------------------------------------------------------------------------

	/** Number of values looked up since the last reset. */
	public int getCount() { return totalCount; }

	/** Number of looked-up values that fell on colour bin. */
	public int getValue(int bin)
	{
		// Bins outside the table read as 0.
		if (bin < 0 || bin >= counts.length)
			return 0;
		return counts[bin];
	}
}
