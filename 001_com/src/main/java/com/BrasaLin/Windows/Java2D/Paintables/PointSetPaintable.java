package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Paintable layer that draws one symbol per point, either in a fixed color or colored by value
 * through the context's color scale.
 */
public class PointSetPaintable implements Paintable {
  /** X coordinates (e.g., midpoint X). */
  protected double[] xs;
  /** Y coordinates (e.g., midpoint Y). */
  protected double[] ys;
  /** Per-point values; mapped to colors and used to expand the color range. */
  protected double[] values;
  /** Per-point weights. */
  protected double[] weights;
  /** Per-point flags. */
  protected int[] flags;
  /** Whether the layer needs repainting. */
  protected boolean dirty = true;
  /** Point symbol. */
  protected Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledOval;
  /** Fixed color for points that are not colored by value. */
  public Color color = Color.BLUE;
  /** Point symbol size, in pixels. */
  public int symbolSize = 5;
  /** If true, points are colored by value through the color scale; otherwise drawn in the fixed color. */
  public boolean squareMarkers = true;
  /** If true, all points are drawn as large ovals in the fixed color and the color range is left alone. */
  protected boolean ovalsEnabled = false;
  
	public PointSetPaintable(SparseCmpGatherManager gather) {
		try {
			// Set before the size check, so even an empty gather paints as ovals and keeps its
			// values out of the color range.
			ovalsEnabled = true;
			if (gather.size() < 1)
				return;
			
			// Values and weights are left at zero; in oval mode they are never used for color or
			// range.
			allocate(gather.size());
			for (int i = 0; i < xs.length; i++) {
				xs[i] = gather.getCmpX(i);
				ys[i] = gather.getCmpY(i);
				values[i] = 0;
				weights[i] = 0;
			}
			
			color = new Color(0xff, 0x6f, 0x6f, 0x80);
			symbol = Java2D_PointSymbol.FilledOval;
			symbolSize = 11;
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public PointSetPaintable() {
		
	}
	
	/** Factory for a small deterministic sample data set. */
	public static PointSetPaintable createSample(int count) {
		try {
			PointSetPaintable model = new PointSetPaintable();
			model.allocate(count);
			for (int i = 0; i < count; i++) {
				model.setX(i, i);
				model.setY(i, 2 * i);
				model.setValue(i, i);
				model.setWeight(i, i);
			}
			return model;
		} catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}
	
	/**
	 * All arrays are cleared first, so n below 1 leaves the layer with no coordinates and paint
	 * draws nothing.
	 */
	public void allocate(int n) {
		try {
			dirty = true;
			// The old arrays are dropped even when n matches the current size, so any earlier
			// point data is lost.
			xs = null;
			ys = null;
			values = null;
			weights = null;
			flags = null;
			
			if (n < 1)
				return;
			
			xs = new double[n];
			ys = new double[n];
			values = new double[n];
			weights = new double[n];
			flags = new int[n];
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/** Marks the layer for repainting. */
	public void invalidate() {
		dirty = true;
	}
	
	public void setX(int i, double x) {
		xs[i] = x;
	}

	public void setY(int i, double y) {
		ys[i] = y;
	}
	
	public void setValue(int i, double v) {
		values[i] = v;
	}
	
	public void setWeight(int i, double w) {
		weights[i] = w;
	}
	
	public void setFlag(int i, int f) {
		flags[i] = f;
	}
	
	public boolean hasValues() {
		if (values == null) return false;
		if (values.length < 1) return false;
		return true;
	}
	
	public boolean hasCoordinates() {
		if (xs == null) return false;
		if (xs.length < 1) return false;
		if (ys == null) return false;
		if (ys.length < 1) return false;
		return true;
	}

	@Override
	public int maxLevel(int layerIndex) {
		return 0;
	}
	
	@Override
	public boolean isActive(int layerIndex) {
		return dirty;
	}
	
	@Override
	public void setup(PaintContext context) {
		
	}
	
	@Override
	public void paint(PaintContext context, int layerIndex) {
		try {
			if (!hasCoordinates()) return;
			// Only the first pass draws; any other pass returns without clearing the dirty flag.
			if (context.pass != 0) return;
			
			ColorScale scale = context.colorScale;
			ViewTransform v = context.transform;
			Graphics2D g = context.graphics;
			
			// These locals shadow the coordinate arrays, so the point data must be read through
			// this.xs and this.ys.
			double xs = v.getScaleX();
			double xb = v.getOffsetX();
			double ys = v.getScaleY();
			double yb = v.getOffsetY();
			g.setColor(color);
			// Rounds the size to an odd number at least 3 so the symbol centers on its pixel: 5
			// stays 5, 4 becomes 5, 1 becomes 3.
			int s = symbolSize / 2;
			s = Math.max(s, 1);
			// Writing back to the public field makes the rounded size persist across later paints.
			symbolSize = 2 * s + 1;
			if (ovalsEnabled) {
				g.setColor(color);
				// Oval mode always draws at 13 pixels and overwrites symbolSize, whatever was set
				// before.
				symbolSize = 13;
				s = symbolSize / 2;
				s = Math.max(s, 1);
				symbolSize = 2 * s + 1;
				for (int i = 0; i < this.xs.length; i++) {
					int px = (int) (xs * this.xs[i] + xb);
					int py = (int) (ys * this.ys[i] + yb);
					g.fillOval(px - s, py - s, symbolSize, symbolSize);
				}
				dirty = false;
				return;
			}
			
			if (!squareMarkers) {
				g.setColor(color);
				for (int i = 0; i < this.xs.length; i++) {
					int px = (int) (xs * this.xs[i] + xb);
					int py = (int) (ys * this.ys[i] + yb);
					g.fillRect(px - s, py - s, symbolSize, symbolSize);
				}
				dirty = false;
				return;
			}
			
			for (int i = 0; i < this.xs.length; i++) {
				// Points whose value falls outside the scale's range are skipped rather than
				// clamped.
				if (!scale.isInRange(values[i])) continue;
				
				int px = (int) (xs * this.xs[i] + xb);
				int py = (int) (ys * this.ys[i] + yb);
				Color actualColor = scale.getColor(values[i]);
				g.setColor(actualColor);
				g.fillRect(px - s, py - s, symbolSize, symbolSize);
			}
			dirty = false;
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex) {
		try {
			if (!hasCoordinates()) return;
			
			xRange.expandRange(this.xs);
			yRange.expandRange(this.ys);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** Expands the color range by the point values. */
	@Override
	public void accumulateRange(Range_Double vRange, int layerIndex) {
		try {
			// In oval mode the values are placeholders, so they must not widen the color range.
			if (ovalsEnabled) return;
			if (!hasValues()) return;
			
			vRange.expandRange(this.values);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
