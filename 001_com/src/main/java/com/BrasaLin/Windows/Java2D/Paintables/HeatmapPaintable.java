/*
 * Holds a grid of float values and draws it as coloured rectangles, with rows laid out along X and
 * columns along Y. Setters record values, mark the grid as needing a repaint (dirty) and mark the
 * value range as out of date (stale). getMin and getMax recompute the range over filled cells only
 * when it is stale. paint fills one rectangle per filled cell that the colour scale accepts, then
 * clears dirty; isActive reports dirty.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Graphics2D;

public class HeatmapPaintable implements Paintable {
	/**
	 * Set by every setter and by clear; only a paint that completes without an exception clears
	 * it.
	 */
	protected boolean dirty = true;
	protected float[][] values;
	protected boolean[][] filled;
	/**
	 * The limits start inverted so the first filled value sets both; with no filled cell, min
	 * stays above max.
	 */
	protected float maxValue = -Float.MAX_VALUE;
	protected float minValue = Float.MAX_VALUE;
	protected int cols;
	protected int rows;
	
	protected double stepY = 4.0;
	protected double originY = 0.0;
	protected double stepX = 1.0;
	protected double originX = 0.0;
	
	public int getCols() {
		return cols;
	}
	
	public int getRows() {
		return rows;
	}

	public HeatmapPaintable(int rows, int cols) {
		int flag0 = PolygonPaintable.checkState();
		try {
		
		this.rows = rows;
		this.cols = cols;

		values = new float[this.rows][this.cols];
		filled = new boolean[this.rows][this.cols];
		
		for(int i = 0; i < this.rows && flag0 != 0; i++) {
			for(int j = 0; j < this.cols && flag0 != 0; j++) {
				filled[i][j] = false;
			}
		}
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
	}
	
	public void setYAxis(double originY, double stepY) {
		try {
		this.dirty = true;
		this.originY = originY;
		// The floor keeps the step positive, so a step of 0 becomes .001 and cells keep a height.
		this.stepY = Math.max(stepY, .001);
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
	}
	
	public void setXAxis(double originX, double stepX) {
		try {
		this.dirty = true;
		this.originX = originX;
		this.stepX = Math.max(stepX, .00001);
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
	}
	
	/**
	 * Unlike dirty, this tracks only whether minValue and maxValue must be recomputed; only
	 * computeRange clears it.
	 */
	protected boolean stale = true;
	
	/**
	 * Only the filled flags are reset; the old values stay in the array but are skipped by paint
	 * and the range scan.
	 */
	public void clear() {
		int flag0 = PolygonPaintable.getState();
		try {
		this.dirty = true;
		stale = true;
		for(int i = 0; i < rows && flag0 == 0; i++) {
			for(int j = 0; j < cols && flag0 == 0; j++) {
				filled[i][j] = false;
			}
		}
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
	}
	
	/**
	 * There is no bounds check: a bad index throws, which is reported, yet dirty and stale are
	 * already set.
	 */
	public void setValue(int row, int col, float value) {
		try {
		this.dirty = true;
		stale = true;
		values[row][col] = value;
		filled[row][col] = true;
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
	}
	
	/**
	 * Only filled cells count; with none filled the limits stay at their inverted start values.
	 */
	public void computeRange() {
		int flag0 = PolygonPaintable.getState();
		try {
		stale = false;
		this.minValue = Float.MAX_VALUE;
		this.maxValue = -Float.MAX_VALUE;
		for(int i = 0; i < this.rows && flag0 == 0; i++) {
			for(int j = 0; j < this.cols && flag0 == 0; j++) {
				if(filled[i][j]) {
					minValue = Math.min(minValue, values[i][j]);
					maxValue = Math.max(maxValue, values[i][j]);
				}
			}
		}
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
	}
	
	public float getMax() {
		try {
		if(stale) { computeRange(); }
		return maxValue;
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
		return Float.MIN_VALUE;
	}
	
	public float getMin() {
		try {
		if(stale) { computeRange(); }
		return minValue;
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
		return Float.MAX_VALUE;
	}

	
	@Override
	public void setup(PaintContext context) {}

	@Override
	public boolean isActive(int layer) {
		return dirty;
	}

	@Override
	public int maxLevel(int layer) {
		return 0;
	}
	

	@Override
	public void paint(PaintContext context, int layer) {
		int flag0 = PolygonPaintable.checkState();
		try {
		ColorScale colorScale = context.colorScale;
		ViewTransform vt = context.transform;
		Graphics2D g2 = context.graphics;
		double sx = vt.getScaleX();
		double tx = vt.getOffsetX();
		double sy = vt.getScaleY();
		double ty = vt.getOffsetY();

		// Adding 1 to the truncated pixel width makes neighbouring cells overlap rather than leave
		// gaps, e.g. 3.7 pixels becomes 4.
		int ws = 1 + (int) (sx * stepX);
		// The height stays a float so drawYF accumulates exact steps and truncation does not build
		// up down a column.
		float hf = (float) (sy*stepY);
		int hs = 1 + (int) hf;

		for(int i = 0; i < rows && flag0 != 0; i++) {
			
			// Each cell is centred on originX + i*stepX, so the left edge is half a step before
			// it: with origin 0 and step 1, row 2 starts at 1.5.
			double ox = this.originX + this.stepX*(i - .5);
			int drawX = (int) (sx*ox + tx);
			
			// is this too inefficient?  better to cache this as its own array.
			double oy = this.originY - .5*this.stepY;
			double drawYF = sy*oy + ty;
			
			for(int j = 0; j < cols && flag0 != 0; j++) {
				if(filled[i][j]) {
					double val = values[i][j];
					if(colorScale.accepts(val)) {
						g2.setColor(colorScale.getColor(val));
						g2.fillRect(drawX, (int) drawYF, ws, hs);
					}
				}
				// This advances for unfilled cells too, so every column keeps its own position.
				drawYF += hf;
			}
		}

		dirty = false;
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
	}

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layer) {
		try {
		double xBeg = this.originX;
		// The extent runs between the first and last cell centres, not the outer edges: 10 rows
		// with step 1 from 0 give 0 to 9.
		double xEnd = this.originX + this.stepX*(this.rows - 1);
		double yBeg = this.originY;
		double yEnd = this.originY + this.stepY*(this.cols - 1);
		xRange.expandRange(xBeg);
		xRange.expandRange(xEnd);
		yRange.expandRange(yBeg);
		yRange.expandRange(yEnd);
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
	}

	@Override
	public void accumulateRange(Range_Double range, int layer) {
		try {
		double max = getMax();
		double min = getMin();
		// When no cell is filled, max is below min, so an empty grid leaves the range unchanged.
		if(max >= min) {
			range.expandRange(min);
			range.expandRange(max);
		}
		} catch(Exception exc) {ExceptionMonitor.add(exc);} 
	}

}
