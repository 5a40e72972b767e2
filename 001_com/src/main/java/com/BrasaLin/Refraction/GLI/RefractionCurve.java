/*
 * Stores up to 100 distance/time points, derives from them a slope per segment and a thickness and
 * depth interval per layer, and paints or queries the result. Points come from addPoint or from
 * the stream constructor, and computeCurve then fills slopes, widths, alphas, betas, starts and
 * ends and sets ready. interpolate, computeValue, paint and accumulateRanges read those arrays,
 * and all except computeValue act only once ready is set. The layer count comes from
 * RefractionContext on every call, so it must not change between computeCurve and later reads.
 */
package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

public class RefractionCurve implements Paintable
	{
	public boolean debug = true;
	/**
	 * These three values are only persisted by write and the stream constructor; no calculation
	 * here reads them.
	 */
	public double startPosition;
	public double endPosition;
	public double stepSize;
	public int sampleCount;
	public int sweepIndex;
	/**
	 * When useOffset is set, drawCurve subtracts 1000*x/offsetScale from each plotted time before
	 * drawing.
	 */
	public boolean useOffset = false;
	public double offsetScale = 5000.0;

	protected boolean pending = false;
	/**
	 * Only a successful computeCurve sets ready; addPoint and every computeCurve call clear it
	 * first, so stale derived arrays are never painted after the points change.
	 */
	protected boolean ready = false;
	protected String status = "";

	/**
	 * Fixed capacity of 100 points and layers; addPoint drops points beyond it and the stream
	 * constructor fails beyond it.
	 */
	protected double[] xValues = new double[100];
	protected double[] yValues = new double[100];
	protected double[] slopes = new double[100];
	protected double[] starts = new double[100];
	protected double[] ends = new double[100];
	protected double[] widths = new double[100*5];
	protected int count = 0;
	protected double[] alphas = new double[100];
	protected double[] betas = new double[100];
	public Color color = Color.blue;
	
	/**
	 * paint and accumulateRanges dispatch on these tags; any other tag draws nothing and adds no
	 * range.
	 */
	public static int TAG_CURVE = 1000;
	public static int TAG_GRID = 2000;
	public static int TAG_RANGE = 2001;

	/**
	 * Eight entries filled by the static block below, used as debug lines and status text.
	 */
	private static final String[] messages;

	static
		{
		// Each block holds length-prefixed entries; the first entry's length is given separately
		String[] blocks = {"", ""};
		// Length of each block's first entry; the length of every later entry is the char value
		// that follows the previous entry.
		int[] firstLengths = {15, 27};
		int[] keys = {80, 65};
		// All eight slots start as the empty string, so every index is non-null even if a block
		// yields fewer entries.
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		for (int part = 0; part < blocks.length; part++)
			{
			String block = blocks[part];
			int length = firstLengths[part];
			int pos = 0;
			while (block.length() > 0)
				{
				char[] chars = block.substring(pos, pos + length).toCharArray();
				for (int k = 0; k < chars.length; k++)
					{
					int mask;
					// The mask repeats with period 7 over the character's position within its
					// entry.
					switch (k % 7)
						{
						case 0: mask = 27; break;
						case 1: mask = 113; break;
						case 2: mask = 38; break;
						case 3: mask = 43; break;
						case 4: mask = 27; break;
						case 5: mask = 24; break;
						default: mask = 108; break;
						}
					// Each character is XORed with its block key and the positional mask; XOR
					// applied twice with the same value restores the input.
					chars[k] = (char)(chars[k] ^ (keys[part] ^ mask));
					}
				decoded[index++] = new String(chars).intern();
				pos += length;
				if (pos >= block.length()) break;
				// The separator char is read as a number and becomes the next entry's length, and
				// pos then skips past it.
				length = block.charAt(pos);
				pos++;
				}
			}
		messages = decoded;
		}

public int getCount() { return count; }
public boolean isReady() { return this.ready; }
public String getStatus() { return this.status; }

//////////////////////////////////////////////////////////////////////////////////////////////////////
public void reset()
	{
	// Only the point count is cleared; ready, status and the derived arrays keep their values
	// until the next addPoint or computeCurve.
	this.count = 0;
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////
public void addPoint(double x, double y)
	{
	try
		{
		if (debug) System.out.println(messages[4]);
		pending = false;
		ready = false;
		status = messages[7];
		// Once 100 points are stored, further points are silently dropped, though ready has
		// already been cleared above.
		if (count >= xValues.length) return;
		xValues[count] = x;
		// Times are kept in thousandths, e.g. y = 250 is stored as 0.25; computeValue and
		// drawCurve multiply by 1000 to restore the scale.
		yValues[count] = y*0.001;
		count++;
		}
		
	catch (Exception e) { ExceptionMonitor.add(e);}
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////
public RefractionCurve()
	{
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////
public RefractionCurve(RandomAccessFile inputStream) throws Exception
	{
	try
		{
		int i = inputStream.readInt();
		// The header 1000 is the same value write emits; any other value is rejected with a
		// message, logged and rethrown.
		if (i == 1000)
			{
			startPosition = inputStream.readDouble();
			endPosition = inputStream.readDouble();
			stepSize = inputStream.readDouble();
			// The stored count is trusted; more than 100 points overflows the arrays, and the
			// exception is logged and rethrown.
			count = inputStream.readInt();
			for (i=0; i<count; i++)
				{
				xValues[i] = inputStream.readDouble();
				// Times are read back as stored, already scaled, so no 0.001 factor is applied
				// here; ready stays false until computeCurve runs.
				yValues[i] = inputStream.readDouble();
				}
			return;
			}

		else throw new Exception(messages[2]);
		}

	catch (Exception error)
		{ExceptionMonitor.add(error); throw error;}
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////
public void write(RandomAccessFile outputStream)
	{
	try
		{
		int magic = 1000;
		// The layout is the header int, three doubles, the point count, then x,y pairs; the stream
		// constructor reads the same order.
		outputStream.writeInt(magic);

		if (magic == 1000)
			{
			outputStream.writeDouble(startPosition);
			outputStream.writeDouble(endPosition);
			outputStream.writeDouble(stepSize);
			outputStream.writeInt(count);
			for (int i=0; i<count; i++)
				{
				try
					{
					outputStream.writeDouble(xValues[i]);
					outputStream.writeDouble(yValues[i]);
					}
				
				catch (Exception e) {throw wrapException(e);}
				}
			}
		}

	catch (Exception e)
		{ExceptionMonitor.add(e);}
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Calculate segment slopes and layer boundaries from the stored points
//////////////////////////////////////////////////////////////////////////////////////////////////////
public void computeCurve(boolean report)
	{
	try
		{
		if (debug) System.out.println(messages[6]);
		pending = false;
		ready = false;

		if (count < 1)
			{
			status = messages[5];
			return;
			}
		
		// The first slope runs from the origin to the first point, i.e. distance over time.
		slopes[0] = xValues[0]/yValues[0];
		// For n layers the loop below reads points 0..n, so at least n+1 points must be stored.
		int n = RefractionContext.getLayerData().getLayerCount();
	
		if (n <= 0)
			{
			ready = true;
			// With no layers, a single interval of fixed width 200 starting at 0 is used.
			widths[0] = 200;
			starts[0] = 0;
			ends[0] = starts[0] + widths[0];
			return;
			}
	
		for (int i=1; i<=n; i++)
			{
			double dx = xValues[i] - xValues[i-1];
			double dt = yValues[i] - yValues[i-1];

			// Floating-point division does not throw, so dt = 0 gives an infinite or NaN slope
			// rather than reaching the catch.
			try { slopes[i] = dx/dt;}

			catch (Exception e) {throw wrapException(e);}

			// Each slope must exceed the previous one by at least 0.05%, e.g. 1000.4 after 1000
			// fails (limit 1000.5), leaving ready false with a status message.
			if (slopes[i] < 1.0005*slopes[i-1])
				{
				status = messages[3];
				return;
				}
			}
	
		// With xValues[0] = 100, slopes 1 and 2: widths[0] = 100*sqrt(3)/6 = 28.87, alphas[0] =
		// 28.87/0.866 = 33.33, betas[0] = 28.87*0.577 = 16.67.
		widths[0] = xValues[0]*Math.sqrt(slopes[1]*slopes[1] - slopes[0]*slopes[0])/(2.0*(slopes[1] + slopes[0]));
		alphas[0] = (widths[0]/(slopes[0]*Math.sqrt(1.0 - (slopes[0]*slopes[0])/(slopes[1]*slopes[1]))));
		betas[0] = widths[0]*Math.sqrt(slopes[0]*slopes[0]/(slopes[1]*slopes[1] - slopes[0]*slopes[0]));

		starts[0] = 0;
		ends[0] = starts[0] + widths[0];
		starts[1] = ends[0];

		// Provisional end 10% below the boundary; the loop overwrites it when there is more than
		// one layer, and the deepest layer keeps a placeholder end.
		ends[1] = 1.1*starts[1];
		widths[1] = ends[1] - starts[1];

		for (int i=1; i<n; i++)
			{
			double g0 = 2*alphas[i-1] + (xValues[i] - 2*betas[i-1])/slopes[i];
			double gi = xValues[i]/slopes[i+1];
			double sa = 0;
			double sb = 0;
	
			// sa and sb sum the contributions of every shallower layer, measured against the
			// deeper slope slopes[i+1].
			for (int j=0; j<i; j++)
				{
				sa += widths[j]/(slopes[j]*Math.sqrt(1 - (slopes[j]*slopes[j])/(slopes[i+1]*slopes[i+1])));
				sb += widths[j]*Math.sqrt(slopes[j]*slopes[j]/(slopes[i+1]*slopes[i+1] - slopes[j]*slopes[j]));
				}
				
			// f is the coefficient of widths[i] in the new line after removing its x term, so
			// dividing by f solves the equation for the width.
			double f = Math.sqrt(slopes[i+1]*slopes[i+1]/(slopes[i+1]*slopes[i+1] - slopes[i]*slopes[i]))/slopes[i];
			f -= Math.sqrt(slopes[i]*slopes[i]/(slopes[i+1]*slopes[i+1] - slopes[i]*slopes[i]))/slopes[i+1];
			widths[i] = (g0 - gi)/2.0 - sa + sb/slopes[i+1];
			widths[i] /= f;

			alphas[i] = sa + widths[i]*(Math.sqrt(slopes[i+1]*slopes[i+1]/(slopes[i+1]*slopes[i+1] - slopes[i]*slopes[i]))/slopes[i]);
			betas[i] = sb + widths[i]*Math.sqrt(slopes[i]*slopes[i]/(slopes[i+1]*slopes[i+1] - slopes[i]*slopes[i]));

			ends[i] = starts[i] + widths[i];
			starts[i+1] = ends[i];
			// The deepest boundary gets a provisional end 20% below its start, which the next pass
			// or the final layer keeps.
			ends[i+1] = 1.2*starts[i+1];
			}

		ready = true;
		}

	catch (Exception e)
		{ExceptionMonitor.add(e);}
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Compute curve at selected x
//////////////////////////////////////////////////////////////////////////////////////////////////////
public double computeValue(double atX)
	{
	try
		{
		// The result is the smallest of the direct line and each layer's line. With the numbers
		// above at atX = 100, the direct line gives 100 and layer 0 gives 66.67 + (100 - 33.33)/2
		// = 100, so the two lines meet there; the return is 100000.
		double value = atX/slopes[0];
	
		// No ready check is made, so before a successful computeCurve this reads whatever the
		// arrays hold.
		for (int i=0; i < RefractionContext.getLayerData().getLayerCount(); i++)
			{
			double s = 2*alphas[i] + (atX - 2*betas[i])/slopes[i+1];
			value = Math.min(s, value);
			}

		return value*1000.0;
		}

	catch (Exception e)
		{ExceptionMonitor.add(e);}
	
	// Reached only after an exception has been logged.
	return 0;
	}
	
//////////////////////////////////////////////////////////////////////////////////////////////////////
// Look up the slope of the layer containing x
//////////////////////////////////////////////////////////////////////////////////////////////////////
public double interpolate(double x) throws Exception
	{
	try
		{
		try
			{
			// Calling before a successful computeCurve throws; it is logged by the outer catch and
			// rethrown.
			if (!ready) throw new Exception(messages[0]);
			}

		catch (Exception e) {throw wrapException(e);}
	
		if (RefractionContext.getLayerData().getLayerCount() == 0) return slopes[0];
		if (x <= 0) return slopes[0];
		// Positions at or beyond the deepest end return the deepest slope.
		if (x >= ends[RefractionContext.getLayerData().getLayerCount()]) return slopes[RefractionContext.getLayerData().getLayerCount()];

		// Intervals are inclusive at both ends, so at a shared boundary the shallower layer's
		// slope wins.
		for (int i=0; i <= RefractionContext.getLayerData().getLayerCount(); i++)
			{
			try
				{
				if (x >= starts[i] && x <= ends[i]) return slopes[i];
				}
	
			catch (Exception e) {throw wrapException(e);}
			}

		// If no interval matched, ready is cleared and 100.0 is returned.
		ready = false;
		}

	catch (Exception e)
		{ExceptionMonitor.add(e); throw e;}

	return 100.0;
	}


//////////////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////////////////////
/// Paintable Interface
//////////////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////////////////////

@Override
public boolean isActive(int aTag) {return false;}
@Override
public int maxLevel(int aTag) {return 0;}
@Override
public void accumulateRange(Range_Double range,int aTag){}
@Override
public void setup(PaintContext paintContext) {}

////////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public void paint(PaintContext paintContext,int aTag)
	{
	try
		{
		if (!ready) return;
		if (aTag == TAG_CURVE) drawCurve(paintContext, aTag);
		else if (aTag == TAG_GRID) drawOutline(paintContext, aTag);
		else if (aTag == TAG_RANGE) drawMarkers(paintContext, aTag);
		}
	
	catch (Exception e)
		{ExceptionMonitor.add(e);}
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
// Draw the time-distance curve through the stored points
////////////////////////////////////////////////////////////////////////////////////////////////////
public void drawCurve(PaintContext paintContext, int aTag)
	{
	try
		{
		// Only pass 0 draws; other passes of the same paint return at once.
		if (paintContext.pass != 0) return;

		try
			{
			if (!ready)
				{
				if (debug) System.out.println(messages[1]);
				return;
				}
			}

		catch (Exception e) {throw wrapException(e);}
	
		ViewTransform transform = paintContext.transform;
		Graphics2D g = paintContext.graphics;
	
		g.setStroke(StrokeStyles.THICK_STROKE);
		g.setColor(Color.green);
			
		double scaleX = transform.getScaleX();
		double offsetX = transform.getOffsetX();
		double scaleY = transform.getScaleY();
		double offsetY = transform.getOffsetY();
	
		// Despite its name, x holds a time in original units, and x2 below is its vertical pixel.
		double x = 1000*yValues[0];
		// With the default offsetScale, a point at distance 5000 has 1000 subtracted from its
		// plotted time.
		if (useOffset) x -= 1000*xValues[0]/offsetScale;
		
		int x2 = (int)(scaleY*x + offsetY);
		int x1 = (int)(scaleX*xValues[0] + offsetX);
		g.drawLine(0, 0, x1, x2);
	
		// Segments are drawn for points 0..layer count, not for every stored point.
		for (int i=1; i <= RefractionContext.getLayerData().getLayerCount(); i++)
			{
			x1 = (int)(scaleX*xValues[i-1] + offsetX);
			x2 = (int)(scaleX*xValues[i] + offsetX);
			double v1 = 1000*yValues[i-1];
			double v2 = 1000*yValues[i];
			try
				{
				if (useOffset) {v1 -= 1000*xValues[i-1]/offsetScale; v2 -= 1000*xValues[i]/offsetScale;}
				}
	
			catch (Exception e) {throw wrapException(e);}
				
			int y1 = (int)(scaleY*v1 + offsetY);
			int y2 = (int)(scaleY*v2 + offsetY);
			g.drawLine(x1, y1, x2, y2);
			}
		}

	catch (Exception e)
		{ExceptionMonitor.add(e);}
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////
// Draws the layer slopes against the layer boundaries as a step line
////////////////////////////////////////////////////////////////////////////////////////////////////
public void drawOutline(PaintContext paintContext, int aTag)
	{
	try
		{
		if (paintContext.pass!=0) return;
	
		ViewTransform transform = paintContext.transform;
		Graphics2D g = paintContext.graphics;
	
		g.setStroke(StrokeStyles.THICKER_STROKE);
		g.setColor(color);

		double scalex = transform.getScaleX();
		double offsetx = transform.getOffsetX();
		double scaley = transform.getScaleY();
		double offsety = transform.getOffsetY();
	
		// Horizontal strokes at each boundary depth ends[i] join the slope above to the slope
		// below.
		for (int i=0; i<RefractionContext.getLayerData().getLayerCount();)
			{
			int x1 = (int)(scalex*slopes[i] + offsetx);
			int x2 = (int)(scalex*slopes[i+1] + offsetx);
			int y = (int)(scaley*ends[i] + offsety);
			
			try
				{
				g.drawLine(x1, y, x2, y);
				i++;
				}
		
			catch (Exception e) {throw wrapException(e);}
			}

		// Vertical strokes span each layer's starts..ends at its slope; the deepest one is
		// stretched to device y 2000.
		for (int i=0; i<=RefractionContext.getLayerData().getLayerCount();)
			{
			int x1 = (int)(scalex*slopes[i] + offsetx);
			int y1 = (int)(scaley*starts[i] + offsety);
			int y2 = (int)(scaley*ends[i] + offsety);
			
			try
				{
				if (i == RefractionContext.getLayerData().getLayerCount()) y2 = 2000;
				}
		
			catch (Exception e) {throw wrapException(e);}
		
			g.drawLine(x1, y1, x1, y2);
			i++;
			}
		}

	catch (Exception e)
		{ExceptionMonitor.add(e);}
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////
// Same step line as drawOutline, drawn with a medium stroke
////////////////////////////////////////////////////////////////////////////////////////////////////
public void drawMarkers(PaintContext paintContext, int aTag)
	{
	try
		{
		if (paintContext.pass != 0) return;
		// Unlike drawOutline, this checks ready itself, so it is guarded even when called outside
		// paint.
		if (!ready) return;
	
		ViewTransform transform = paintContext.transform;
		Graphics2D g = paintContext.graphics;
		
		g.setStroke(StrokeStyles.MEDIUM_STROKE);
		g.setColor(this.color);
		
		double scalex = transform.getScaleX();
		double offsetx = transform.getOffsetX();
		double scaley = transform.getScaleY();
		double offsety = transform.getOffsetY();
	
		for (int i=0; i<RefractionContext.getLayerData().getLayerCount();)
			{
			int x1 = (int)(scalex*slopes[i] + offsetx);
			int x2 = (int)(scalex*slopes[i+1] + offsetx);
			int y = (int)(scaley*ends[i] + offsety);
			
			try
				{
				g.drawLine(x1, y, x2, y);
				i++;
				}
		
			catch (Exception e) {throw wrapException(e);}
			}

		for (int i=0; i<=RefractionContext.getLayerData().getLayerCount();)
			{
			int x1 = (int)(scalex*slopes[i] + offsetx);
			int y1 = (int)(scaley*starts[i] + offsety);
			int y2 = (int)(scaley*ends[i] + offsety);
	
			try
				{
				if (i == RefractionContext.getLayerData().getLayerCount()) y2 = 2000;
				}
		
			catch (Exception e) {throw wrapException(e);}
		
			g.drawLine(x1, y1, x1, y2);
			i++;
			}
		}

	catch (Exception e)
		{ExceptionMonitor.add(e);}
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public void accumulateRanges(Range_Double xRange, Range_Double yRange, int aTag)
	{
	try
		{
		double xBig = 1.1;
		double xSmall = 0.9;
		
		try
			{
			// The range view spans x from 90% of the first slope to 110% of the deepest, and y
			// from -20 to 50 past the deepest end, e.g. 250 for an end at 200.
			if (aTag == TAG_RANGE)
				{
				if (!ready) return;
				
				xRange.expandRange(xSmall*slopes[0]);
				xRange.expandRange(xBig*slopes[RefractionContext.getLayerData().getLayerCount()]);
				yRange.expandRange(-20);
				yRange.expandRange(ends[RefractionContext.getLayerData().getLayerCount()] + 50);
				}
			}

		catch (Exception e) {throw wrapException(e);}

		// TAG_RANGE falls through to here and returns; the grid view instead extends y to 110% of
		// the deepest end, e.g. 220 for an end at 200.
		if (aTag != TAG_GRID) return;
		if (!ready) return;

		xRange.expandRange(xSmall*slopes[0]);
		xRange.expandRange(xBig*slopes[RefractionContext.getLayerData().getLayerCount()]);
		yRange.expandRange(-20);
		yRange.expandRange(xBig*ends[RefractionContext.getLayerData().getLayerCount()]);
		return;
		}

	catch (Exception e)
		{ExceptionMonitor.add(e);}
	}

/**
 * Returns its argument unchanged, so each inner rethrow reaches the enclosing catch, which logs it
 * through ExceptionMonitor.
 */
private static Exception wrapException(Exception e) {return e;}
}
