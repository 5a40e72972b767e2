/*
 * Plots two traces against each other over a time window. The first trace's amplitude sets x and
 * the second's sets y, and the curve is scaled so the largest amplitude reaches the radius of a
 * centred square. setTraces and setTimeWindow store their inputs and repaint. Painting reads the
 * session state shared through ShearProcessor and stops early when that state is null.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class TracePlotPanel extends JPanel 
{
	protected EnsembleTrace firstTrace = null;
	protected EnsembleTrace secondTrace = null;
	/**
	 * Both bounds start at -100.0, so before setTimeWindow is called the drawing loop never runs
	 * and nothing is plotted.
	 */
	protected double minTime = -100.0;
	protected double maxTime = -100.0;
	protected CubicTraceInterpolator firstInterpolator = new CubicTraceInterpolator();
	protected CubicTraceInterpolator secondInterpolator = new CubicTraceInterpolator();
	
	public TracePlotPanel()
	{
		int[] sessionState = ShearProcessor.getSessionState();

		// The state is static on ShearProcessor, so this replacement affects every reader of
		// getSessionState.
		if (RefractionContext.getStatus() == 0) ShearProcessor.setSessionState(new int[1]);
	}
	
	public void setTimeWindow(double p_begin, double p_end)
	{
		minTime = p_begin;
		maxTime = p_end;
	    repaint();		
	}
	
	public void setTraces(EnsembleTrace p_first,EnsembleTrace p_second)
	{
		try 
		{
			firstTrace = p_first;
			secondTrace = p_second;
			// If either prepareInput throws, the trace fields are already replaced but no repaint
			// happens.
			firstInterpolator.prepareInput(p_first);
			secondInterpolator.prepareInput(p_second);
		    repaint();		
		}
		catch (Exception p_exception)
		{
			p_exception.printStackTrace();
		}
	}
	
	@Override
	public void paintComponent(Graphics p_graphics)
	{
		int[] sessionState = ShearProcessor.getSessionState();
		try
		{
			//
			// Get the context
			//
			Graphics2D g    = (Graphics2D) p_graphics;
			int        w    = getSize().width;
			int        h    = getSize().height;
			
			//
			// Clear the window
			//
			g.setColor(Color.white);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.lightGray);
			
			//
			// Compute the maximum sample value
			// 
			double inc = 1.0;
			// A tiny positive start keeps yScale finite when both traces are flat.
			double maxSample = 0.0000000001;
			for(double time = minTime;time <= maxTime;time = time + inc)
			{
				float first   = 1000.0f * firstInterpolator.interpolate((float)time);
				float second  = 1000.0f * secondInterpolator.interpolate((float)time);
				maxSample = Math.max(maxSample,Math.abs(first));
				maxSample = Math.max(maxSample,Math.abs(second));
				// Returning here leaves the panel cleared but empty.
				if (sessionState == null) return;
			}
			
			//
			// Compute the display variables
			//
			int margin = 5;
			int x0     = w / 2;
			int y0     = h / 2;
			// For example, a 400 by 300 panel gives size 290, radius 145 and centre (200,150), so
			// the largest sample lands 145 pixels from the centre.
			int size   = Math.min(w - 2 * margin, h - 2 * margin);
			int radius = size / 2;
			double yScale = radius / maxSample;
			
			//
			// Write the plot
			//
			g.setColor(Color.black);
			// Starting one step in lets each segment join time-inc to time, so a window of 0 to 3
			// draws 0→1, 1→2 and 2→3.
			for(double time = minTime + inc;time <= maxTime;time = time + inc)
			{
				float firstPreviousSample  = 1000.0f * firstInterpolator.interpolate((float)(time - inc));
				float secondPreviousSample = 1000.0f * secondInterpolator.interpolate((float)(time - inc));
				float firstSample          = 1000.0f * firstInterpolator.interpolate((float)time);
				float secondSample         = 1000.0f * secondInterpolator.interpolate((float)time);
				int   x                    = x0 + (int)(yScale * firstPreviousSample);
				// Screen y grows downward, so subtracting makes positive second-trace values plot
				// upward.
				int   y                    = y0 - (int)(yScale * secondPreviousSample);
				int   xEnd                 = x0 + (int)(yScale * firstSample);
				int   yEnd                 = y0 - (int)(yScale * secondSample);
								
				//
				// Draw the segment from the previous sample to the current one
				//
				g.drawLine(x, y, xEnd, yEnd);
				
				if (sessionState == null) return;
			}
		}
		catch(Exception p_exception)
		{
			p_exception.printStackTrace();
		}
	}
}
