package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Tools.AppFonts;
import com.BrasaLin.Tools.PaletteColors;
import com.BrasaLin.Tools.TickScale;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Draws an axis strip as an image: ticks and value labels from start to end, and a title.
 * A vertical axis runs from start at the top to end at the bottom, with its ticks on the right edge
 * (it sits left of a plot); a horizontal axis runs from start at the left to end at the right, with
 * its ticks on the bottom edge (it sits above a plot).
 */
public class AxisPainter
{
	public Color background = PaletteColors.PANEL_GRAY;
	public Color foreground = Color.BLACK;
	protected String title = "";
	protected boolean vertical;
	/**
	 * Reused while the size stays the same, so an image returned earlier is repainted by later
	 * calls.
	 */
	protected BufferedImage image = null;

	public AxisPainter()
	{
		this(true);
	}

	protected AxisPainter(boolean vertical)
	{
		this.vertical = vertical;
	}

	public void setTitle(String s)
	{
		title = (s == null) ? "" : s;
	}

	public void setLabel(String s)
	{
		setTitle(s);
	}

	public String getTitle()
	{
		return title;
	}

	public BufferedImage createImage(int width, int height, double start, double end)
	{
		return render(width, height, start, end);
	}

	public BufferedImage render(int width, int height, double start, double end)
	{
		try
		{
			// BufferedImage rejects sizes below 1, so both are raised to 1.
			width = Math.max(width, 1);
			height = Math.max(height, 1);
			if (image == null || image.getWidth() != width || image.getHeight() != height)
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(background);
			g.fillRect(0, 0, width, height);
			g.setFont(AppFonts.SMALL_FONT);
			g.setColor(foreground);
			int fontHeight = g.getFontMetrics().getHeight();
			int length = vertical ? height : width;
			double span = end - start;
			// Under 2 pixels, or an empty or non-finite span, gives no scale; the image keeps only
			// its background.
			if (length < 2 || span == 0.0 || Double.isNaN(span) || Double.isInfinite(span))
			{
				g.dispose();
				return image;
			}
			// Maps start to pixel 0 and end to the last pixel: length 101, start 0, end 50 gives
			// 2, and 50 maps to 100. With end below start the scale is negative and the axis runs
			// backwards.
			double scale = (length - 1) / span;
			// Asks for about one tick per 60 pixels, at least 5: 600 pixels asks for 10.
			double step = TickScale.niceStep(Math.abs(span), Math.max(5, length / 60));
			double lo = Math.min(start, end);
			double hi = Math.max(start, end);
			// Ticks are whole multiples of step within [lo, hi]: lo -3 with step 2 starts at k =
			// -1, value -2.
			long first = (long)Math.ceil(lo / step);
			for (long k = first; k * step <= hi; k++)
			{
				double v = k * step;
				int p = (int)((v - start) * scale);
				String label = Tools_Strings.doubleToString(v, span, true);
				int labelWidth = g.getFontMetrics().stringWidth(label);
				if (vertical)
				{
					g.drawLine(width - 6, p, width - 1, p);
					// Right-aligned against the ticks and held off the left edge; fontHeight / 3
					// lowers the text to sit roughly centred on the tick.
					g.drawString(label, Math.max(0, width - 8 - labelWidth), p + fontHeight / 3);
				}
				else
				{
					g.drawLine(p, height - 6, p, height - 1);
					g.drawString(label, p - labelWidth / 2, height - 8);
				}
			}
			if (title.length() > 0)
			{
				int titleWidth = g.getFontMetrics().stringWidth(title);
				if (vertical)
				{
					Graphics2D g2 = (Graphics2D)g.create();
					g2.rotate(-Math.PI / 2);
					// After the -90 degree rotation, drawing x is minus the screen y, so this
					// centres the title down the strip, reading bottom to top.
					g2.drawString(title, -(height + titleWidth) / 2, fontHeight);
					g2.dispose();
				}
				else
					g.drawString(title, (width - titleWidth) / 2, fontHeight);
			}
			g.dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return image;
	}
}
