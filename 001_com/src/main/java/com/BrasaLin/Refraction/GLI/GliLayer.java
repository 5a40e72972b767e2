package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The GLI curves placed on the map, kept in a layer file: each curve sits at its map position
 * (startPosition, endPosition). setPosition() selects the curve near a position or places a new one.
 * As a Paintable it draws the positions, the selected one outlined.
 */
public class GliLayer implements Paintable
{
	protected ArrayList<GliCurve> curves = new ArrayList<GliCurve>();
	protected String filePath = null;
	protected GliCurve selected = null;
	public BasicStroke stroke = new BasicStroke(2.0f);

	public GliLayer()
	{
	}

	/** The layer of a file (empty when the file is not there). */
	public GliLayer(String file)
	{
		try
		{
			// The path is kept even for a missing file, so save() can create it later.
			filePath = file;
			if (file == null || !Tools_FileSystem.exists_file(file)) return;
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try
			{
				// A file that does not start with 1000 gives an empty layer.
				if (in.readInt() != 1000) return;
				int size = in.readInt();
				for (int i = 0; i < size; i++) curves.add(new GliCurve(in));
			}
			finally { in.close(); }
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public GliCurve getSelected() { return selected; }
	public ArrayList<GliCurve> getCurves() { return curves; }

	public void save()
	{
		try
		{
			if (filePath == null) return;
			RandomAccessFile out = new RandomAccessFile(filePath, "rw");
			try
			{
				// Truncates first so that a shorter list leaves no old bytes behind.
				out.setLength(0);
				out.writeInt(1000);
				out.writeInt(curves.size());
				for (GliCurve curve : curves) curve.write(out);
			}
			finally { out.close(); }
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Selects the curve nearest to (x, y) within the window size, or places a new curve there.
	 * Curves with fewer than two points are dropped first.
	 */
	public void setPosition(double x, double y, double value, double windowSize)
	{
		try
		{
			prune();
			GliCurve best = null;
			// Only curves strictly within windowSize can be chosen. A window of 0 or less always
			// places a new curve.
			double bestDistance = windowSize;
			for (GliCurve curve : curves)
			{
				// startPosition and endPosition serve as the map x and y of a curve.
				double d = Math.hypot(x - curve.startPosition, y - curve.endPosition);
				if (d < bestDistance) { bestDistance = d; best = curve; }
			}
			if (best == null)
			{
				best = new GliCurve();
				best.debug = false;
				best.startPosition = x;
				best.endPosition = y;
				// The given value is stored as the step size of the new curve.
				best.stepSize = value;
				curves.add(best);
			}
			selected = best;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void prune()
	{
		selected = null;
		// Runs backwards so that removing a curve does not skip the next one.
		for (int i = curves.size() - 1; i >= 0; i--)
			if (curves.get(i) != selected && curves.get(i).getCount() < 2) curves.remove(i);
	}

	/** Keeps the curves and saves them, then forgets the selection (the drawn curve was taken). */
	public void clear()
	{
		// Saves before forgetting the selection, so the last edit is written.
		save();
		selected = null;
	}

	/** Drops all curves and saves the empty layer. */
	public void reset()
	{
		curves.clear();
		selected = null;
		save();
	}

	@Override
	public boolean isActive(int layerIndex) { return true; }

	@Override
	public int maxLevel(int layerIndex) { return 0; }

	@Override
	public void setup(PaintContext context) {}

	@Override
	public void paint(PaintContext context, int layerIndex)
	{
		try
		{
			// Draws only in pass 0.
			if (context.pass != 0) return;
			ViewTransform t = context.transform;
			Graphics2D g = context.graphics;
			g.setStroke(stroke);
			// Map to screen: scale times position plus offset, on each axis.
			double sa = t.getScaleX(), tx = t.getOffsetX(), sb = t.getScaleY(), ty = t.getOffsetY();
			// Circles 15 px across, centred by subtracting the integer half, 7.
			int r = 15, ra = r / 2;
			for (GliCurve curve : curves)
			{
				// Green for a ready curve, gray otherwise.
				g.setColor(curve.isReady() ? Color.GREEN : Color.GRAY);
				g.fillOval((int) (sa * curve.startPosition + tx) - ra, (int) (sb * curve.endPosition + ty) - ra, r, r);
			}
			if (selected != null)
			{
				g.setColor(Color.RED);
				g.drawOval((int) (sa * selected.startPosition + tx) - ra, (int) (sb * selected.endPosition + ty) - ra, r, r);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex)
	{
		for (GliCurve curve : curves)
		{
			xRange.expandRange(curve.startPosition);
			yRange.expandRange(curve.endPosition);
		}
	}

	@Override
	public void accumulateRange(Range_Double range, int layerIndex)
	{
		// The single range takes only startPosition.
		for (GliCurve curve : curves) range.expandRange(curve.startPosition);
	}
}
