/*
 * Pairs a ChartPlot with the PlotTransform that maps its data to pixels; refresh recomputes the
 * plot's bounds, pads them, hands them to the transform and redraws.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ChartPlot;
import com.BrasaLin.Windows.Java2D.PlotTransform;
import com.BrasaLin.Windows.Java2D.RangeModel;
import com.BrasaLin.Windows.Java2D.ViewHistory;

public class ScaledChart
	{
	public PlotTransform xScrollBar = new PlotTransform();
	public ChartPlot plot;
	public RangeModel rangeModel = new RangeModel();
	public ViewHistory history = new ViewHistory(30);

	public ScaledChart(int width, int height)
		{
		try
			{
			// Each side is clamped to 300..2000 pixels, so 100 becomes 300 and 5000 becomes 2000.
			width = Math.max(300, Math.min(width, 2000));
			height = Math.max(300, Math.min(height, 2000));
			xScrollBar.setPixelSize(width, height);
			plot = new ChartPlot(xScrollBar, history);
			}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex); }
		}

	public void refresh()
		{
		try
			{
			plot.recalculate = true;
			plot.computeBounds();
			Range_Double xRange = plot.getXRange();
			Range_Double yRange = plot.getYRange();
			// The X range gets 1 percent padding and the Y range 2 percent before they set the
			// transform.
			xRange.addPercentBuffer(1.0);
			yRange.addPercentBuffer(2.0);
			xScrollBar.setDirection(PlotTransform.Direction.Inverted);
			xScrollBar.setXRange(xRange.rangeMin(), xRange.rangeMax());
			xScrollBar.setYRange(yRange.rangeMin(), yRange.rangeMax());
			xScrollBar.update();
			plot.redraw();
			}
		catch(Exception ex)
			{ ExceptionMonitor.add(ex);
			}
		}
	}
