/*
 * Draws one marker per trace of an ensemble at a position read from two header entries, optionally
 * colored from a third entry through the paint context's color scale, and feeds those values into
 * range accumulation. Each setter stores a field/entry name pair and calls updateIndices, which
 * resolves the names through the ensemble dictionary into header column indices and sets
 * hasPosition and hasColorValue. paint, accumulateRanges and accumulateRange read each trace
 * header at those indices and return early when the flag they depend on is false. Exceptions in
 * every method except setup are caught and passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

public class PointSymbolPaintable implements Paintable {
	protected Ensemble ensemble = null;
	protected String   xFieldName = "";
	protected String   xEntryName = "";
	protected String   yFieldName = "";
	protected String   yEntryName = "";
	protected String   colorFieldName = "";
	protected String   colorEntryName = "";
	/**
	 * The three indices hold -999999 until updateIndices finds the matching dictionary entry; any
	 * negative value means the entry is absent.
	 */
	protected int      xIndex     = -999999;
	protected int      yIndex     = -999999;
	protected int      colorIndex = -999999;
	protected boolean  hasPosition = false ;
	protected boolean  hasColorValue = false ;  //indicates that the values for the colorIndex exist (key data)
	/**
	 * Set by every setter and cleared by paint; nothing in this class reads it.
	 */
	protected boolean  needsRefresh = true ;

	//key settings to modify:
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus ;
	/**
	 * paint clamps this into 3..21 and writes the clamped value back, so a value set here outside
	 * that range does not survive a paint.
	 */
	public int symbolSize = 7 ;
	public boolean useColorScale = false ;
	public Color   color = new Color(192, 192, 192, 128) ; //semi-transparent light gray.
	public boolean visible = true ; //when false, painting is skipped; bounds are still expanded.
	/**
	 * Compared strictly in accumulateRanges: a trace whose y equals this value is also excluded
	 * from the bounds.
	 */
	public double  minYValue = -1.0e40;	

	/**
	 * Returns -999999 when there is no ensemble, when the dictionary has no such entry, or when
	 * the lookup throws, so callers need only test for a negative result.
	 */
	protected int lookupIndex(String fieldName, String entryName) {
		try {
			int result = -999999 ;
			if (ensemble == null) return result ;
			if (ensemble.dictionary().containsEntry(fieldName,entryName))
				result = ensemble.dictionary().getEntryIndex(fieldName,entryName) ;
			return result ;
		}
		catch(Exception e) { ExceptionMonitor.add(e) ; return -999999 ; }
	}//end lookupIndex().

	public void updateIndices() {
		try {
			// Flags are cleared first so that an exception part way through leaves both false
			// instead of describing the previous indices.
			hasPosition = false ;
			hasColorValue = false ;
			xIndex = lookupIndex(xFieldName,xEntryName) ;
			yIndex = lookupIndex(yFieldName,yEntryName) ;
			colorIndex = lookupIndex(colorFieldName,colorEntryName) ;
			hasPosition = (xIndex >= 0) && (yIndex >= 0) ;
			hasColorValue = (colorIndex >= 0) ;
		}
		catch(Exception e) { ExceptionMonitor.add(e) ; }
	}//end updateIndices().

	public void setEnsemble(Ensemble newEnsemble) {
		try {
			ensemble = newEnsemble ;
			// Indices depend on the ensemble's dictionary, so they are resolved again whenever the
			// ensemble changes; the name setters below do the same after storing the new names.
			updateIndices() ;
			needsRefresh = true ;
		}
		catch(Exception e) { ExceptionMonitor.add(e) ; }
	}

	public void setXNames(String newFieldName, String newEntryName) {
		try {
			xFieldName = newFieldName ;
			xEntryName = newEntryName ;
			updateIndices() ;
			needsRefresh = true ;
		}
		catch(Exception e) { ExceptionMonitor.add(e) ; }
	}

	public void setYNames(String newFieldName, String newEntryName) {
		try {
			yFieldName = newFieldName ;
			yEntryName = newEntryName ;
			updateIndices() ;
			needsRefresh = true ;
		}
		catch(Exception e) { ExceptionMonitor.add(e) ; }
	}

	public void setColorNames(String newFieldName, String newEntryName) {
		try {
			colorFieldName = newFieldName ;
			colorEntryName = newEntryName ;
			updateIndices() ;
			needsRefresh = true ;
		}
		catch(Exception e) { ExceptionMonitor.add(e) ; }
	}

	//-----------------------------------------------------------------------------------------
	//  implement Paintable:

	@Override
	public boolean isActive(int paintType) { return false ; }

	@Override
	public int maxLevel(int paintType) {
		return 1 ;
	}

	@Override
	public void paint(PaintContext paintContext, int paintType) {
		try {
			needsRefresh = false ;
			if (!visible) return ;
			if (!hasPosition) return ;
			// Markers are drawn only on pass 1; calls for other passes return without drawing.
			if (paintContext.pass != 1) return ;

			ColorScale       colorScale = paintContext.colorScale ;
			ViewTransform viewTransform = paintContext.transform ;
			Graphics2D               g2 = paintContext.graphics ;
			// Screen position is data times scale plus offset, then truncated to int; for example
			// xData 10, scale 2, offset 5 gives xPos 25.
			double           xMultiplier = viewTransform.getScaleX() ;
			double              xOffset  = viewTransform.getOffsetX() ;
			double           yMultiplier = viewTransform.getScaleY() ;
			double              yOffset  = viewTransform.getOffsetY();

			// Set once before the loop; when the color scale is in use each drawn point sets its
			// own color, and points outside the scale range are skipped, so no color is carried
			// over.
			g2.setColor(color) ;
			symbolSize = Math.max(symbolSize,3) ;
			symbolSize = Math.min(symbolSize,21) ;
			// Integer half-size: size 7 gives offset 3, so a square spans xPos-3 to xPos+3 and a
			// plus arm runs 3 pixels each side of the center.
			int symbolOffset = symbolSize/2 ;
			g2.setStroke(StrokeStyles.THIN_STROKE) ;

			int traceIndex = 0 ;
			while (traceIndex < ensemble.traceCount()) {
				Column_Abstract headerData = ensemble.trace(traceIndex).header() ;
				double xData = headerData.getDouble(xIndex) ;
				double yData = headerData.getDouble(yIndex) ;
				int xPos = (int) (xData*xMultiplier + xOffset) ;
				int yPos = (int) (yData*yMultiplier + yOffset) ;

				boolean enabledColor = true ;
				// If the key entry is missing, the color scale is ignored and every point is drawn
				// in the fixed color.
				if (hasColorValue && useColorScale) { //only points whose key value is in the color scale range are drawn
					enabledColor = false ;
					double keyData = headerData.getDouble(colorIndex) ;
					if (colorScale.isInRange(keyData)) {
						enabledColor = true ;
						g2.setColor(colorScale.colorFor(keyData)) ;
					}
				}

				if (enabledColor) {
					// The symbol checks are separate ifs, but since symbol holds a single value at
					// most one shape is drawn per point.
					if (symbol == Java2D_PointSymbol.FilledSquare)          g2.fillRect(xPos-symbolOffset,yPos-symbolOffset,symbolSize,symbolSize) ;
					if (symbol == Java2D_PointSymbol.HollowSquare)          g2.drawRect(xPos-symbolOffset,yPos-symbolOffset,symbolSize,symbolSize) ;
					if (symbol == Java2D_PointSymbol.HollowOval)            g2.drawOval(xPos-symbolOffset,yPos-symbolOffset,symbolSize,symbolSize) ;
					if (symbol == Java2D_PointSymbol.FilledOval)            g2.fillOval(xPos-symbolOffset,yPos-symbolOffset,symbolSize,symbolSize) ;
					if (symbol == Java2D_PointSymbol.Plus) {
						                                                    g2.drawLine(xPos-symbolOffset,yPos,xPos+symbolOffset,yPos) ;
						                                                    g2.drawLine(xPos,yPos-symbolOffset,xPos,yPos+symbolOffset) ;
					}
					if (symbol == Java2D_PointSymbol.X) {
						                                                    g2.drawLine(xPos-symbolOffset,yPos-symbolOffset,xPos+symbolOffset,yPos+symbolOffset) ;
						                                                    g2.drawLine(xPos+symbolOffset,yPos-symbolOffset,xPos-symbolOffset,yPos+symbolOffset) ;
					}
				}
				traceIndex++ ;
			} //end loop over all traces

			needsRefresh = false ;
		}
		catch(Exception e) { ExceptionMonitor.add(e) ; }
	}//end paint().

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int paintType) {
		try {
			if (!hasPosition) return ;
			int traceIndex = 0 ;
			// Both ranges grow together per trace, so a trace excluded by minYValue contributes
			// neither its x nor its y.
			while (traceIndex < ensemble.traceCount()) {
				Column_Abstract headerData = ensemble.trace(traceIndex).header() ;
				double xData = headerData.getDouble(xIndex) ;
				double yData = headerData.getDouble(yIndex) ;
				if (yData > minYValue) { //points at or below minYValue do not affect the bounds
					xRange.expandRange(xData) ;
					yRange.expandRange(yData) ;
				}
				traceIndex++ ;
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e) ; }
	}

	@Override
	public void accumulateRange(Range_Double targetRange, int paintType) {
		try {
			if (useColorScale) return ;
			if (!hasColorValue) return ;
			// Each trace's key value widens targetRange, so the range covers all key values in the
			// ensemble.
			int traceIndex = 0 ;
			while (traceIndex < ensemble.traceCount()) {
				Column_Abstract headerData = ensemble.trace(traceIndex).header() ;
				double keyData = headerData.getDouble(colorIndex) ;
				targetRange.expandRange(keyData) ;
				traceIndex++ ;
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e) ; }
	}

	@Override
	public void setup(PaintContext paintContext) {
		//nothing to release.
	}//end release().

}//end class PointSymbolPaintable.
