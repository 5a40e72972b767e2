/*
 * Draws an ensemble of traces as vertical columns of colour, one column per visible trace, with
 * first-break pick markers drawn over them on later passes. On pass 0, paint lays the traces out
 * left to right, marks the ones inside the view, picks an amplitude scale for each and fills every
 * sample as a coloured rectangle. On passes from 1 up, paintPicks reuses the pixel positions and
 * flags that pass 0 stored in each trace's paintInfo, so pass 0 must run first. The transform
 * values and graphics are cached in fields for the length of one paint call. renderImage builds a
 * one-pixel-per-sample image from a whole ensemble on its own, without that state.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorMap;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TracePaintable implements Paintable
{
	protected Ensemble ensemble = null;

	
	/**
	 * Number of traces given a column on the last pass 0, counting only traces that pass traceOkay
	 * and have isVisibleLine set.
	 */
	public int visibleCount = 0;
	/**
	 * Cleared only after pass 0 completes; it stays true if no trace is visible or an exception is
	 * thrown, so isActive keeps reporting work to do.
	 */
	public boolean needsPaint = true;
	public int layer = 1;
	public boolean alternateMap = false;
	
	
	@Override public boolean isActive(int viewIndex)
	{
		return needsPaint;
	}

	
	@Override public int maxLevel(int viewIndex)
	{
		return layer;
	}

	
	/**
	 * Copied from context.transform at the start of every paint call, so paintPicks sees the same
	 * mapping as the fill pass.
	 */
	public double xScale;
	public double xOffset;
	public double yScale;
	public double yOffset;

	public double viewMin;
	public double viewMax;
	public double viewLeft;
	public double viewRight;

	public int plotWidth;
	

	
	protected void paintPicks(PaintContext context, Object renderTag)
    {
		try
		{
			EnsembleFirstBreakPickPlotData pickPlotData = ensemble.pickPlotData();
	        
	        for(int p = 0; p < pickPlotData.size(); p++)
	        {
	        	EnsembleFirstBreakPickPlotData.Entry pickEntry = pickPlotData.getEntry(p);
	        	
	        	// Entries whose name is missing from the header dictionary are skipped, so
	        	// getEntryIndex below is only asked for names that exist.
	        	if(ensemble.dictionary().containsEntry(strings[2], pickEntry.name) == false)
	        		continue;
	        	
	        	graphics.setColor(pickEntry.color);
	        	
	        	int markerSize = pickEntry.symbolSize;
	        	int markerSizeHalfWay = markerSize / 2;
	        	
	        	int pickHeaderIndex = ensemble.dictionary().getEntryIndex(strings[1], pickEntry.name);
	    		
	        	for(int t = 0; t < ensemble.traceCount(); t++)
	    		{
	    			EnsembleTrace trace = ensemble.trace(t);
	    			
	    			// Header values at or below -980 count as "no pick", so such traces draw no
	    			// marker.
	    			float value = trace.header().getFloat(pickHeaderIndex);
	    			
	    			// isVisibleFill was set on pass 0 only for okay traces inside the view, which
	    			// limits markers to columns that were actually filled.
	    			boolean hasValue = trace.paintInfo.isVisibleFill;
	    			if((hasValue == true) && (value > -980.0f))
	    			{
	    				float time = value + trace.data().getTotalFirstSampleShifts();
	    				// The pick time is shifted by the trace's total first-sample shift so the
	    				// marker lines up with the shifted samples drawn on pass 0.
	    				int yPixel = (int)(yScale * time + yOffset);
	    				// colorCode holds the pixel x of the trace's column centre, computed on
	    				// pass 0.
	    				int xPixel = trace.paintInfo.colorCode;
	    				
		                if(pickEntry.symbol == Java2D_PointSymbol.FilledSquare)
		                	graphics.fillRect(xPixel - markerSizeHalfWay, yPixel - markerSizeHalfWay, markerSize, markerSize);
		                if(pickEntry.symbol == Java2D_PointSymbol.FilledOval)
		                	graphics.fillOval(xPixel - markerSizeHalfWay, yPixel - markerSizeHalfWay, markerSize, markerSize);
		                
		                if(pickEntry.symbol == Java2D_PointSymbol.HollowSquare)
		                	graphics.drawRect(xPixel - markerSizeHalfWay, yPixel - markerSizeHalfWay, markerSize, markerSize);
		
		                if(pickEntry.symbol == Java2D_PointSymbol.HollowOval)
		                	graphics.drawOval(xPixel - markerSizeHalfWay, yPixel - markerSizeHalfWay, markerSize, markerSize);
		                
		                if(pickEntry.symbol == Java2D_PointSymbol.X)
		                {
		                	graphics.drawLine(xPixel - markerSizeHalfWay, yPixel - markerSizeHalfWay, xPixel + markerSizeHalfWay, yPixel + markerSizeHalfWay);
		                	graphics.drawLine(xPixel + markerSizeHalfWay, yPixel - markerSizeHalfWay, xPixel - markerSizeHalfWay, yPixel + markerSizeHalfWay);
		                }
		                
		                if(pickEntry.symbol == Java2D_PointSymbol.Plus)
		                {
		                	graphics.drawLine(xPixel - markerSizeHalfWay, yPixel, xPixel + markerSizeHalfWay, yPixel);
		                	graphics.drawLine(xPixel, yPixel - markerSizeHalfWay, xPixel, yPixel + markerSizeHalfWay);
		                } 	    				
	    			}
	    		}
	        }
		}
	    catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }
	
	
	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	
	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			// Clears the new ensemble's traces with killTraces and resets their paint info, so no
			// layout left over from earlier use is read before the next pass 0.
			this.ensemble = ensemble;
			if(this.ensemble != null)
				Tools_Ensemble.killTraces(this.ensemble);
			
			resetPaintInfo();
		}
	    catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	
	private static final String[] strings;
	static
	{
		// Builds the string table from its encoded segments.
		String[] decoded = new String[5];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] blocks = { "", "" };
		
		// Each block is cut into segments: the first segment has a fixed length, and each later
		// segment's length is read from the character just before it. Each character is XORed with
		// the block key combined with a mask that repeats every 7 positions. An empty block adds
		// no entries.
		for(int b = 0; b < blocks.length; b++)
		{
			String block = blocks[b];
			int blockKey = (b == 0) ? 125 : 100;
			int segmentLength = (b == 0) ? '\u001b' : '\u0010';
			int pos = 0;
			
			while(block.length() > 0)
			{
				char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
				for(int c = 0; c < chars.length; c++)
				{
					int mask;
					switch(c % 7)
					{
						case 0:
							mask = 90;
							break;
						case 1:
							mask = 47;
							break;
						case 2:
							mask = 38;
							break;
						case 3:
							mask = 32;
							break;
						case 4:
							mask = 61;
							break;
						case 5:
							mask = 41;
							break;
						default:
							mask = 18;
							break;
					}
					chars[c] = (char)(chars[c] ^ (blockKey ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				
				pos += segmentLength;
				if(pos >= block.length())
					break;
				
				segmentLength = block.charAt(pos);
				pos++;
			}
		}
		
		strings = decoded;
	}

	
	protected Graphics2D graphics = null;
	
	
	
	public float scaleX = 1.1f;
	public float scaleY = 1.1f;
	
	
	
	
	public boolean painting = false;
	public boolean normalizeTraces = true;
	
	
	
	/**
	 * Puts every trace back to "not laid out": no fill, -999999 as offset and x pixel, and
	 * isWiggle true only when the trace's peak absolute amplitude is above 1e-10.
	 */
	protected void resetPaintInfo()
	{
		try
		{
			if(ensemble == null)
				return;
			
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				
				trace.paintInfo.isVisibleFill = false;
				trace.paintInfo.isWiggle = (trace.data().absoluteMax() > 0.0000000001f);
				trace.paintInfo.colorCode = -999999;
				trace.paintInfo.offset = -999999;
			}
		}
	    catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	
	@Override
	public void paint(PaintContext context, int viewIndex)
	{
		try
		{
			if(ensemble == null)
				return;
			
			xScale = context.transform.getXScale();
			xOffset = context.transform.getXOffset();
			yScale = context.transform.getYScale();
			yOffset = context.transform.getYOffset();
			
			
			viewMin = context.transform.getViewMin();
			viewMax = context.transform.getViewMax();
			viewLeft = context.transform.getViewLeft();
			viewRight = context.transform.getViewRight();
			
			plotWidth = context.transform.getPlotWidth();
			
			
			graphics = context.graphics;
			
			
			// Later passes only draw picks over the columns that pass 0 laid out, then return
			// without touching the layout.
			if(context.pass >= 1)
			{
				paintPicks(context, viewIndex);
				graphics = null;
				return;
			}
			
			
			
			resetPaintInfo();
			visibleCount = 0;
			
			
		    Tools_Ensemble.killTraces(ensemble);
			
		    
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if(! trace.traceOkay())
					continue;
				
				if(trace.paintInfo.isVisibleLine == false)
					continue;
				
				
				// The offset is the trace's rank among laid-out traces, and colorCode is its
				// centre pixel. For example, with xScale 10 and xOffset 5, the third such trace
				// gets offset 2 and x pixel 25.
				trace.paintInfo.offset = visibleCount;
				trace.paintInfo.colorCode = (int)(trace.paintInfo.offset * xScale + xOffset);
				
				
				visibleCount++;
			}
			
			
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// The view bounds are compared with offset, so they are in trace-rank units; a
				// trace left at -999999 is only included if the view reaches that far.
				if((trace.paintInfo.offset >= viewMin) && (trace.paintInfo.offset <= viewMax))
				{
					if(trace.paintInfo.isVisibleLine == true)
					{
						if(trace.traceOkay())
							trace.paintInfo.isVisibleFill = true;
					}
				}
			}
			
			
			if(visibleCount < 1)
			{
				graphics = null;
				return;
			}
			
			
			// The 1e-20 floor keeps the amplitude scale above zero when every visible trace is
			// silent.
			float normalizeAmpFloat = 1e-20f;
			
			
			// With normalizeTraces, each trace is scaled by its own peak; otherwise every visible
			// trace shares the largest peak among them, so relative amplitudes are kept.
			if(normalizeTraces == true)
			{
				for(int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					if(trace.paintInfo.isVisibleFill == true)
					{
						float traceAmp = Math.max(1e-20f, trace.data().absoluteMax());
					
						trace.paintInfo.scale = traceAmp;
					}
				}
			}
			else
			{
				for(int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					if(trace.paintInfo.isVisibleFill == true)
					{
						normalizeAmpFloat = Math.max(normalizeAmpFloat, 1e-20f);
						normalizeAmpFloat = Math.max(normalizeAmpFloat, trace.data().absoluteMax());
					}
				}
				
				for(int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					if(trace.paintInfo.isVisibleFill == true)
					{
						trace.paintInfo.scale = normalizeAmpFloat;
					}
				}
			}
			
			
			
			ColorMap colorMap = ColorMap.getDefault();
			if(alternateMap == true)
				colorMap = ColorMap.getGrayscale();
			
			
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				
				if((trace.paintInfo.isVisibleFill == false) || (trace.hasData() == false))
					continue;
				
				double yValue_zero = trace.data().getFirstSampleCoord_WithShifts();
				double timeInterval = trace.data().getSampleInterval();
				
				// minDisplay is the pixel y of the first sample and maxDisplay is pixels per
				// sample. leftBound is samples per pixel, and rightBound is the sample index that
				// maps to pixel y 0, found by solving minDisplay + i * maxDisplay = 0.
				trace.paintInfo.minDisplay = yOffset + (yScale * yValue_zero);
	    		trace.paintInfo.maxDisplay = timeInterval *  yScale;
	    		
	    		trace.paintInfo.leftBound = 1.0 / trace.paintInfo.maxDisplay;
	    		trace.paintInfo.rightBound = -trace.paintInfo.minDisplay / trace.paintInfo.maxDisplay;
			}
			
			
			
			graphics.setStroke(StrokeStyles.THIN_STROKE);
			
			
			
			int pickIndex = -999;
			EnsembleHeaderDictionary d = ensemble.dictionary();
			
			boolean hasPickInfo = d.containsEntry(strings[1], strings[4]);
			if(hasPickInfo == true)
				pickIndex = d.getEntryIndex(strings[1], strings[3]);
			
			
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				
				if(trace.paintInfo.isVisibleFill == false)
					continue;
				
				if(! trace.hasData())
					continue;
				
				
				
				// The buffer is reused across traces and reallocated only when a trace's length
				// differs, so its length always equals the current trace's sample count.
				if(sampleBuffer.length != trace.data().length())
				{
					sampleBuffer = new float[trace.data().length()];
				}
				
				
				
				trace.data().copyToArray(sampleBuffer);
				
				
				double yValue_zero = trace.data().getFirstSampleCoord_WithShifts();
				double timeInterval = trace.data().getSampleInterval();
				
				double slope = timeInterval * yScale;
				
				double value = yValue_zero * yScale;
				
				double valueMin = value + yOffset;
				
				
	    		// Heights and widths are rounded up by one pixel so neighbouring rectangles
	    		// overlap instead of leaving gaps. For example, with xScale 10, xOffset 5 and
	    		// offset 2, the column starts at x 20 and is 11 pixels wide.
	    		int sampleHeight = (int)(slope) + 1;
	    		
	    		// Left edge of the trace column, half a trace before its centre
	    		int drawX = (int)(xScale * (trace.paintInfo.offset - 0.5) + xOffset);
	    		
	    		
	    		int traceWidth = (int)xScale + 1;
	    		
	    		
	    		// The trace's scale, chosen above, is handed to the colour map so applyColor maps
	    		// each sample relative to that amplitude.
	    		colorMap.setScale(trace.paintInfo.scale);
				
	    		for(int d_index = 0; d_index < sampleBuffer.length; d_index++)
	    		{
		    		colorMap.applyColor(graphics, sampleBuffer[d_index]);
				
	    			
	    			graphics.fillRect(drawX, (int)valueMin, traceWidth, sampleHeight);

	    			valueMin += slope;
	    		}
			}
			
			graphics = null;
			needsPaint = false;
		}
	    catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		// Runs on the exception path as well, so graphics is never kept between calls.
		graphics = null;
	}
	
	
	protected void onTraceAdded(EnsembleTrace trace)
	{
	}
	
	
	/**
	 * The image is traceCount pixels wide and as tall as trace 0's sample count; each trace fills
	 * one column with copyToArray into a buffer of that size.
	 */
	public static BufferedImage    renderImage(Ensemble set)
	{
		try
		{
			int traceCount = set.traceCount();
			int sampleCount = set.trace(0).data().length();
			
	    	
			float utmostAmp = 0.00001f;
			
	    	long startTime = System.currentTimeMillis();
			
			for(int t = 0; t < set.traceCount(); t++)
			{
				EnsembleTrace trace = set.trace(t);
				
				utmostAmp = Math.max(utmostAmp, trace.data().absoluteMax());
			}
			
			// This is replaced for every trace below, so each column is scaled by its own peak.
			float ampScale = 255.0f / utmostAmp;
			
	    	
			float[] sampleBuffer = new float[sampleCount];
			
			int[] colors = new int[256];
			int[] colorsNeg = new int[256];
			
			
			
			// Index c runs from white to full red in colors and from white to full blue in
			// colorsNeg, so a larger magnitude gives a stronger colour.
			for(int c = 0; c < 256; c++)
			{
				Color color = new Color(255, (255 - c), (255 - c));
				
				colors[c] = color.getRGB();				
				color = new Color((255 - c), (255 - c), 255);
				
				colorsNeg[c] = color.getRGB();
			}

			
			BufferedImage image = new BufferedImage(traceCount, sampleCount, BufferedImage.TYPE_INT_RGB);
			
			for(int t = 0; t < set.traceCount(); t++)
			{
				EnsembleTrace trace = set.trace(t);
				
				trace.data().copyToArray(sampleBuffer);
				
				float pMax = trace.data().absoluteMax();
				
				
				// The small added term keeps the divisor above zero for a silent trace. A sample
				// equal to the peak maps just under 255; for example, with pMax 2, 255 / 2.0000001
				// * 2 truncates to 254.
				ampScale = 255.0f / (0.0000001f + pMax);
				
				
				for(int s = 0; s < sampleBuffer.length; s++)
				{
					image.setRGB(t, s, 0);
					
					float value = sampleBuffer[s];

					
					if(value > 0.0f)
					{
						// A positive spike
						image.setRGB(t, s, colorsNeg[(int)(ampScale * value)]);
					}
					else
					{
						// A negative spike.
						value = -value;
						image.setRGB(t, s, colors[(int)(ampScale * value)]);
					}
				}
			}
			

	    	long elapsed = System.currentTimeMillis() - startTime;
	    	// Prints the elapsed build time in milliseconds to standard output.
	    	System.out.println(strings[0] + elapsed);
	    	
	    	
			return image;
		}
	    catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	
	protected float[] sampleBuffer = new float[3];
	
	
	protected double firstSample;
	protected int sampleCount;
	protected double timeMin;
	protected double timeMax;
	protected double valueMin;
	protected double valueMax;
	
	
	
	@Override
	public void setup(PaintContext context)
	{
		
	}
	
	
	@Override
	public void accumulateRange(Range_Double range, int viewIndex)
	{
		
	}
		
	
	
	
	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int viewIndex)
	{
		try
		{
			if(ensemble == null)
				return;
			
			int traceCount = ensemble.traceCount();
	        if(traceCount < 1)
	        	return;
	        
	        
		    // The y range comes from the ensemble's own time range.
		    ensemble.expandTimeRange(yRange);
			
			
			int count = 0;
			
	        // The x range runs from 0 to the count of okay, visible-line traces. The top end
	        // covers the half column beyond the last trace, whose offset is count - 1, matching
	        // the layout pass 0 produces.
	        xRange.expandRange(0.0);
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				if(ensemble.trace(t).traceOkay())
				{
					if(ensemble.trace(t).paintInfo.isVisibleLine)
						count++;
				}
			}
			
			xRange.expandRange(count);
		}
	    catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
}
