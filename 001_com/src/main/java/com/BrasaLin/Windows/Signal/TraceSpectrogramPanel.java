/*
 * Shows the first trace of an ensemble as a short-window spectrogram, with a waveform strip beside
 * it and an amplitude spectrum above it. setEnsemble stores the ensemble and calls refreshTrace,
 * which copies the samples into a buffer and runs them through the FFT analysis. paintComponent
 * then reads the analysis results and draws the frequency ticks, spectrum strip, time axis,
 * waveform and spectrogram. While painting it stores the plot geometry and time mapping that
 * mouseMoved relies on, and mouseMoved stores a hover row that the next paint shows as a spectrum.
 */
package com.BrasaLin.Windows.Signal;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.AxisPainter;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.TickPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class TraceSpectrogramPanel extends JPanel implements MouseMotionListener, MouseListener
{
	protected AxisPainter axisPainter;
	protected TickPainter tickPainter;
	protected BufferedImage waveformImage;
	protected BufferedImage spectrogramImage;
	protected BufferedImage spectrumImage;
	protected FFT_ShortWindowAnalysis fftAnalysis;
	
	protected Ensemble ensemble;
	protected float[] traceBuffer;
	
	/**
	 * These three settings are passed to computeAllData only inside refreshTrace, so a change
	 * shows only after the trace is refreshed again.
	 */
	public float dynamicRange;
	public float noiseFloor;
	public boolean logScale;
	protected boolean traceLoaded;
	
	protected ColorScale colorScale;
	
	/**
	 * Cleared at the start of every paint and set only after a complete paint, so mouseMoved
	 * ignores the mouse until the geometry fields below hold current values.
	 */
	protected boolean painted;
	
	protected int spectralSigRange;
	
	/**
	 * Panel-pixel layout recomputed on each paint; plotX and plotY are the top-left corner of the
	 * spectrogram.
	 */
	protected int plotX;
	protected int plotWidth;
	protected int plotY;
	protected int plotHeight;
	
	protected int topMargin;
	protected int spectrumY;
	
	protected int rightMargin;
	protected int leftMargin;
	protected int bottomMargin;
	
	/**
	 * The time range is padded by half a sample at each end, so each sample sits at the centre of
	 * its row; timeScale and timeOffset map a time to a pixel as t*timeScale+timeOffset.
	 */
	protected double timeStart;
	protected double timeEnd;
	protected double timeScale;
	protected double timeOffset;
	
	/**
	 * The frequency mapping follows the same half-bin padding and the same scale-plus-offset form
	 * as the time mapping.
	 */
	protected double freqMin;
	protected double freqMax;
	protected double freqScale;
	protected double freqOffset;
	
	protected boolean scrollTime;
	
	/**
	 * Hover position relative to the spectrogram corner, set by mouseMoved; only hoverY is read
	 * while painting.
	 */
	protected boolean hovering;
	protected int hoverX;
	protected int hoverY;
	
	public FFT_ShortWindowAnalysis getFftAnalysis()
	{
		return fftAnalysis;
	}
	
	public TraceSpectrogramPanel()
	{
		axisPainter = new AxisPainter();
		tickPainter = new TickPainter();
		waveformImage = null;
		spectrogramImage = null;
		spectrumImage = null;
		fftAnalysis = new FFT_ShortWindowAnalysis();
		
		traceBuffer = new float[2];
		
		dynamicRange = 120;
		noiseFloor = 16;
		logScale = true;
		traceLoaded = false;
		
		painted = false;
		
		scrollTime = false;
		
		hovering = false;
		
		try
		{
			// key is assigned in the static initializer, which runs before any instance is
			// constructed, so it is already set here.
			tickPainter.setLabel(key);
			
			int numSteps = 100;
			colorScale = new ColorScale(numSteps);
			
			// The anchors split the scale into thirds, black to green to yellow to red; with 100
			// colors they fall at 0, 33, 66 and 99, and interpolate fills the colors between each
			// pair.
			int ctr = colorScale.getColorCount()/3;
			colorScale.setColor(0,Color.black);
			colorScale.setColor(ctr,Color.green);
			colorScale.setColor(2*ctr, Color.yellow);
			colorScale.setColor(numSteps-1, Color.red);
			colorScale.interpolate(0,ctr);
			colorScale.interpolate(ctr, 2*ctr);
			colorScale.interpolate(2*ctr, numSteps-1);
			
			addMouseMotionListener(this);
			addMouseListener(this);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void refreshTrace()
	{
		try
		{
			// Cleared first, so any early return below leaves the panel marked as having no trace.
			traceLoaded = false;
			if(ensemble == null) return;
			if(ensemble.traceCount() < 1) return;
			EnsembleTrace trace = ensemble.trace(0);
			
			FloatArrayWrapper traceData = trace.data();
			// Traces with fewer than 10 samples are not analysed, and the previous analysis
			// results stay in place.
			if(traceData.length() < 10) return;
			
			// The buffer is reallocated only when the length changes, so traces of the same length
			// reuse it.
			if(traceBuffer.length != traceData.length()) traceBuffer = new float[traceData.length()];
			
			traceData.copyToArray(traceBuffer);
			// The analysis calls run in this order: insert the data, resample it, then compute the
			// amplitudes.
			fftAnalysis.insertTraceData(traceBuffer, traceData.getFirstSampleCoord_WithShifts(), traceData.getSampleInterval());
			fftAnalysis.computeResampledTrace();
			fftAnalysis.computeAllData(dynamicRange, noiseFloor, logScale);
			traceLoaded = true;
			
			repaint();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
    public void setEnsemble(Ensemble ens)
    {
    	try
    	{
    		ensemble = ens;
    		refreshTrace();
    	}
    	catch(Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    	}
    }
	
	@Override
	public void paintComponent(Graphics g)
	{
		try
		{
			painted = false;
			
			if(!fftAnalysis.computedValid()) return;
			
			Dimension size = this.getSize();
			Graphics2D g2 = (Graphics2D)g;
			
			// The strips stack as follows. The tick strip occupies y 0 to 50, the spectrum strip
			// 50 to 150, and the plot starts at 150. Across, the time axis occupies x 0 to 60, the
			// waveform 60 to 140, and the plot starts at 140. For an 800 by 600 panel the plot is
			// 660 by 450.
			leftMargin = 60;
			bottomMargin = 50;
			rightMargin = 80;
			topMargin = 100;
			spectrumY = bottomMargin;
			
			plotX = leftMargin + rightMargin;
			plotWidth = size.width - plotX;
			
			plotY = topMargin + bottomMargin;
			plotHeight = size.height - plotY;
			
			if(plotHeight < 20 || plotWidth < 20) return;
			
			float[][] amp = fftAnalysis.fftAmp();
			
			float ms = 0.001f;
			// Half the inverse of the sample interval, with the interval read as milliseconds; for
			// example, a 2 ms interval gives 250.
			float freqMax0 = 1.0f/(2.0f*ms*fftAnalysis.inputSampleInterval());
			
			double freqInc = fftAnalysis.frequencyIncrement();
			
			// With a 250 limit and a 5 Hz increment this gives 50 bins, so freqMin is -2.5 and
			// freqMax is 247.5, which centres each bin in its column.
			int numFreqs = (int)(0.5 + freqMax0/freqInc);
			
			freqMin = 0.0 - 0.5*freqInc;
			freqMax = freqMin + freqInc*numFreqs;
			freqScale = plotWidth/(freqMax - freqMin);
			freqOffset = 0.0 - (freqMin)*freqScale;
			
			double timeInc = fftAnalysis.inputSampleInterval();
			
			timeStart = 0.0 - 0.5*timeInc;
			timeEnd = timeStart + timeInc*fftAnalysis.inputTrace().length;
			timeScale = plotHeight/(timeEnd - timeStart);
			timeOffset = 0.0 - (timeStart)*timeScale;
			
			if(spectrumImage == null) spectrumImage = new BufferedImage(plotWidth,topMargin,BufferedImage.TYPE_INT_ARGB);
			if(spectrumImage.getWidth() != plotWidth || spectrumImage.getHeight() != topMargin) spectrumImage = new BufferedImage(plotWidth,topMargin,BufferedImage.TYPE_INT_ARGB);
			Graphics2D sg = spectrumImage.createGraphics();
			
			sg.setColor(Color.LIGHT_GRAY);
			sg.fillRect(0, 0, plotWidth, topMargin);
			
			if(hovering)
			{
				// Converts the hover pixel back to a time and rounds it to the nearest sample row.
				// The clamps keep the row inside amp, because mouseMoved checks only the left and
				// top edges.
				double ts = (hoverY - timeOffset)/timeScale;
				int trac = (int)(0.5 + ts/timeInc);
				
				trac = Math.max(0, trac);
				trac = Math.min(amp.length - 1, trac);
				
				// Scales amplitudes so that the analysis maximum reaches the top of the 100-pixel
				// spectrum strip.
				double freqScale0 = (double)topMargin/(fftAnalysis.maxAmplitude());
				
				sg.setColor(Color.DARK_GRAY);
				for(int x1=1; x1<numFreqs; x1++)
				{
					double freq0 = (x1 - 1)*freqInc;
					double freq1 = x1*freqInc;
					
					int xc0 = (int)(freq0*freqScale + freqOffset);
					int yc0 = topMargin - (int)(amp[trac][x1-1]*freqScale0);
					int xc1 = (int)(freq1*freqScale + freqOffset);
					int yc1 = topMargin - (int)(amp[trac][x1]*freqScale0);
					
					sg.drawLine(xc0, yc0, xc1, yc1);
				}
				
				sg.setColor(Color.RED);
				for(int x1=0; x1<numFreqs; x1++)
				{
					double freq = x1*freqInc;
					
					int xc = (int)(freq*freqScale + freqOffset);
					int yc = topMargin - (int)(amp[trac][x1]*freqScale0);
					
					sg.fillOval(xc-2, yc-2, 5, 5);
				}
			}
			g2.drawImage(spectrumImage, plotX, spectrumY, null);
			
			BufferedImage biv;
			
			biv = tickPainter.createImage(plotWidth, bottomMargin, freqMin, freqMax);
			g2.drawImage(biv, plotX, 0, null);
			
			biv = axisPainter.createImage(leftMargin, plotHeight, timeStart, timeEnd);
			g2.drawImage(biv, 0, plotY, null);
			
			if(spectrogramImage == null) spectrogramImage = new BufferedImage(plotWidth,plotHeight,BufferedImage.TYPE_INT_ARGB);
			if(spectrogramImage.getWidth() != plotWidth || spectrogramImage.getHeight() != plotHeight) spectrogramImage = new BufferedImage(plotWidth,plotHeight,BufferedImage.TYPE_INT_ARGB);
			
			// The maximum is floored so the color range never has zero width when the trace is
			// silent.
			float ampMax = Math.max(0.00001f, fftAnalysis.maxAmplitude());
			colorScale.setRange(0.0,ampMax + 0.000001f);
			
			// Each cell is one pixel larger than the integer part of its scale, so neighbouring
			// cells overlap and leave no gaps; a scale of 0.9 gives cells 1 pixel high. scaleX
			// sets cell height and scaleY sets cell width.
			double tScale = plotHeight/((double)fftAnalysis.inputTrace().length);
			int scaleX = 1 + (int)tScale;
			double fScale = plotWidth/((double)numFreqs);
			int scaleY = 1 + (int)fScale;
			
			Graphics2D csg = spectrogramImage.createGraphics();
			
			for(int x=0; x<amp.length; x++)
			{
				int pixelY = (int)(x*tScale);
				
				for(int y=0; y<numFreqs; y++)
				{
					int pixelX = (int)(y*fScale);
					
					Color cc = colorScale.getColor(amp[x][y]);
					
					csg.setColor(cc);
					csg.fillRect(pixelX, pixelY, scaleY, scaleX);
				}
			}
			
			g2.drawImage(spectrogramImage, plotX, plotY, null);
			
			if(waveformImage == null) waveformImage = new BufferedImage(rightMargin,plotHeight,BufferedImage.TYPE_INT_ARGB);
			if(waveformImage.getWidth() != rightMargin || waveformImage.getHeight() != plotHeight) waveformImage = new BufferedImage(rightMargin,plotHeight,BufferedImage.TYPE_INT_ARGB);
			
			float[] data = fftAnalysis.inputTrace();
			float sampleMax = 0.000001f;
			
			for(int x=0; x<data.length; x++) sampleMax = Math.max(sampleMax, Math.abs(data[x]));
			// The largest absolute sample maps to half the strip width, so peaks reach the strip
			// edges around its centre at 40. The floor of 0.000001 keeps an all-zero trace from
			// dividing by zero.
			float unitScale = (float)(0.5*rightMargin/sampleMax);
			
			Graphics2D wvg = waveformImage.createGraphics();
			wvg.setColor(Color.white);
			wvg.fillRect(0, 0, rightMargin, plotHeight);
			
			wvg.setColor(Color.black);
			for(int x=1; x<data.length; x++)
			{
				int pix0 = (int)((x-1)*tScale);
				int pix1 = (int)(x*tScale);
				
				int voff = rightMargin/2;
				int piy0 = voff + (int)(data[x-1]*unitScale);
				int piy1 = voff + (int)(data[x]*unitScale);
				
				// The arguments are swapped so that amplitude runs across the strip and time runs
				// down it, in line with the spectrogram rows.
				wvg.drawLine(piy0, pix0, piy1, pix1);
			}
			
			g2.drawImage(waveformImage, leftMargin, plotY, null);
			
			painted = true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
    @Override
    public void mouseDragged(MouseEvent e)
    {
    }
    
    @Override
    public void mouseMoved(MouseEvent e)
    {
    	try
    	{
    		// Cleared before the checks, so a mouse left of or above the plot, or a move before
    		// the first full paint, removes the spectrum curve.
    		hovering = false;
    		
    		if(!painted) return;
    		
    		int mx = e.getX();
    		int my = e.getY();
    		
    		if(mx < plotX) return;
    		if(my < plotY) return;
    		
    		hoverX = mx - plotX;
    		hoverY = my - plotY;
    		hovering = true;
    		
    		repaint();
    	}
    	catch(Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    	}
    }
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    	try
    	{
    		requestFocus();
    	}
    	catch(Exception ex)
    	{
    		ExceptionMonitor.add(ex);
    	}
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }
    
    private static boolean initialized;
	public static void setInitialized(boolean b)
	{
		initialized = b;
	}
	public static boolean isInitialized()
	{
		return initialized;
	}
	public static boolean needsInitialization()
	{
		// Returns the inverse of isInitialized.
		if(isInitialized() == false) return true;
		return false;
	}
	private static Exception wrapException(Exception e)
	{
		return e;
	}
	
	private static final String key;
	static
	{
		// The flag is set before the key is built, so needsInitialization returns false once the
		// class has loaded.
		if(!isInitialized()) setInitialized(true);
		// decode the obfuscated string constant
		char[] tab1 = "".toCharArray();
		for(int cp=0; cp<tab1.length; cp++)
		{
			int seed;
			switch(cp%7)
			{
				case 0: seed=101; break;
				case 1: seed=53; break;
				case 2: seed=59; break;
				case 3: seed=58; break;
				case 4: seed=7; break;
				case 5: seed=30; break;
				default: seed=122; break;
			}
			// Each character is XORed with 57 combined with a seed that repeats every seven
			// positions.
			tab1[cp] = (char)(tab1[cp] ^ (57 ^ seed));
		}
		key = new String(tab1).intern();
	}
}
