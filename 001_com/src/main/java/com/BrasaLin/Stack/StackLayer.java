package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A map layer of stack locations: points that are painted, selected and moved with the mouse
 * (pixel positions are those of the last paint). Points are read from and written to a text file,
 * one "x y" line each.
 */
public class StackLayer implements Paintable
{
	/** One stack location. */
	public static class StackPoint
	{
		public double x;
		public double y;

		public StackPoint(double x, double y) { this.x = x; this.y = y; }
	}

	/**
	 * Coordinates are world units; pixel positions come only through the transform taken in
	 * setup().
	 */
	public ArrayList<StackPoint> points = new ArrayList<StackPoint>();
	/** The selected point, null if none. */
	public StackPoint selection = null;
	/** Largest distance (pixels) at which selectAt finds a point. */
	public int pickRadius = 8;
	public Color color = Color.BLUE;
	public Color selectionColor = Color.RED;

	protected double scaleX = 1, offsetX = 0, scaleY = 1, offsetY = 0;
	protected boolean painted = false;

	public void addPoint(double x, double y) { points.add(new StackPoint(x, y)); }

	/**
	 * Clears the selection too, so it never refers to a point that is no longer in the list.
	 */
	public void clear() { points.clear(); selection = null; }

	/** Reads the points of a text file ("x y" a line). */
	public void loadFile(String fileName) throws Exception
	{
		// Points are read into a new list and swapped in only after the whole file is read, so a
		// failed read keeps the old points.
		ArrayList<StackPoint> loaded = new ArrayList<StackPoint>();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Fields may be split by whitespace, commas or semicolons. Fields after the second
				// are ignored.
				String[] parts = line.trim().split("[\\s,;]+");
				// Blank lines and lines with a single field are skipped. Lines whose numbers do
				// not parse are dropped by the catch below.
				if (parts.length < 2) continue;
				try { loaded.add(new StackPoint(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]))); }
				catch (NumberFormatException ignored) { }
			}
		}
		points = loaded;
		selection = null;
	}

	/** Writes the points to a text file. */
	public void saveFile(String fileName) throws Exception
	{
		try (PrintWriter writer = new PrintWriter(new FileWriter(fileName)))
		{
			for (StackPoint p : points) writer.println(p.x + " " + p.y);
		}
	}

	protected double toPixelX(double x) { return scaleX * x + offsetX; }
	protected double toPixelY(double y) { return scaleY * y + offsetY; }
	/**
	 * A zero scale would divide by zero, so the pixel value is passed through unchanged instead.
	 */
	protected double toWorldX(double px) { return scaleX != 0 ? (px - offsetX) / scaleX : px; }
	protected double toWorldY(double py) { return scaleY != 0 ? (py - offsetY) / scaleY : py; }

	/** Selects the point nearest to the pixel, within pickRadius. @return true if one is selected. */
	public boolean selectAt(int pixelX, int pixelY)
	{
		selection = null;
		// Squared radius, so no square root is needed per point. For example, pickRadius 8 accepts
		// d2 up to 64.
		double best = (double) pickRadius * pickRadius;
		for (StackPoint p : points)
		{
			double dx = toPixelX(p.x) - pixelX, dy = toPixelY(p.y) - pixelY;
			double d2 = dx * dx + dy * dy;
			// Uses <=, so of two points at the same distance the later one in the list wins.
			if (d2 <= best) { best = d2; selection = p; }
		}
		return selection != null;
	}

	/** Moves the selected point to the pixel. */
	public void moveTo(int pixelX, int pixelY)
	{
		if (selection == null) return;
		selection.x = toWorldX(pixelX);
		selection.y = toWorldY(pixelY);
	}

	@Override
	public boolean isActive(int layerIndex) { return true; }

	@Override
	public int maxLevel(int layerIndex) { return 0; }

	@Override
	public void setup(PaintContext context)
	{
		ViewTransform v = context.transform;
		if (v == null) return;
		// Keeps the last transform, which selectAt and moveTo use between paints. A null transform
		// leaves the previous one in place.
		scaleX = v.getScaleX(); offsetX = v.getOffsetX();
		scaleY = v.getScaleY(); offsetY = v.getOffsetY();
	}

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try
		{
			setup(context);
			Graphics2D g = context.graphics;
			for (StackPoint p : points)
			{
				g.setColor(p == selection ? selectionColor : color);
				int px = (int) toPixelX(p.x), py = (int) toPixelY(p.y);
				// Draws a 9-pixel disc centred on the truncated pixel, from px - 4 to px + 4.
				g.fillOval(px - 4, py - 4, 9, 9);
			}
			painted = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		for (StackPoint p : points) { xRange.expandRange(p.x); yRange.expandRange(p.y); }
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex) { }
}
