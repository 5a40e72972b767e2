/*
 * Draws a grid of evenly spaced lines over the view, mapping data coordinates to pixels through
 * the context's view transform. Spacing comes from TickScale.niceStep over the visible span,
 * aiming at about ten divisions. Horizontal lines can carry their y value as a label at the left
 * edge, the right edge, or both. Vertical lines are unlabelled. The layer adds nothing to the data
 * or color ranges.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Tools.AppFonts;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Tools.TickScale;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class GridPaintable implements Paintable {
	public boolean showHorizontal = true;
	public boolean showVertical = false;
	public double lowerBound = 50;
	public double upperBound = 100;
	public Color gridColor = Color.LIGHT_GRAY;
	public Color labelColor = Color.LIGHT_GRAY;
	public boolean showLeftLabels = false;
	public boolean showTopLabels = false;
	
	public GridPaintable() {
		
	}
	
	@Override
	public int maxLevel(int layerIndex) {
		return 0;
	}
	
	@Override
	public boolean isActive(int layerIndex) {
		return false;
	}
	
	@Override
	public void setup(PaintContext context) {
		
	}
	
	@Override
	public void paint(PaintContext context, int layerIndex) {
		try {
			// Drawing happens only in pass 0, so any later pass of the same paint cycle leaves the
			// grid unchanged.
			if (context.pass != 0) return;
			
			ColorScale scale = context.colorScale;
			ViewTransform v = context.transform;
			Graphics2D g = context.graphics;
			g.setStroke(StrokeStyles.THIN_STROKE);
			
			double xs = v.getScaleX();
			double xb = v.getOffsetX();
			double ys = v.getScaleY();
			double yb = v.getOffsetY();
			
			Font labelFont = AppFonts.SMALL_FONT;
			g.setFont(labelFont);
			int labelHeight = g.getFontMetrics().getHeight();
			
			if (showHorizontal) {
				g.setColor(gridColor);
				double dy = v.getSpanY();
				// The step depends only on the visible span, so zooming changes the line density
				// but the count stays near ten.
				double step = TickScale.niceStep(dy, 10);
				// Starting one step below the truncated quotient puts the first line at or below
				// getMinY. For example, minY 7 and step 5 give i 0, so lines are drawn at 0, 5, 10
				// and so on up to maxY.
				int i = (int)(v.getMinY() / step) - 1;
				for (double y = i*step; y < v.getMaxY(); y += step) {
					// The pixel row is the linear transform scale * y + offset, truncated toward
					// zero.
					int py = (int)(ys * y + yb);
					String lbl = Tools_Strings.doubleToString(y, dy, true);
					g.setColor(gridColor);
					g.drawLine(0, py, v.getPixelWidth(), py);
					if (showLeftLabels) { g.setColor(Color.BLACK); g.drawString(lbl, 3, py + 4); }
					// The label is right-aligned, ending 3 pixels from the view's right edge. Both
					// label positions share the same baseline, 4 pixels below the line.
					if (showTopLabels) { g.setColor(Color.BLACK); g.drawString(lbl, v.getPixelWidth() - g.getFontMetrics().stringWidth(lbl) - 3, py + 4); }
				}
			}

			if (showVertical) {
				g.setColor(labelColor);
				double dx = v.getSpanX();
				double step = TickScale.niceStep(dx, 10);
				// This uses the same starting rule and step logic as the horizontal lines, applied
				// to the x axis.
				int i = (int)(v.getMinX() / step) - 1;
				for (double x = i*step; x < v.getMaxX(); x += step) {
					int px = (int)(xs * x + xb);
					g.setColor(gridColor);
					g.drawLine(px, 0, px, v.getPixelHeight());
				}
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layerIndex) {
		// Grid does not contribute to data ranges.
	}

	@Override
	public void accumulateRange(Range_Double vRange, int layerIndex) {
		// Grid does not contribute to color ranges.
	}

}
