/*
 * Keeps a list of refraction curves stored in a layer file, lets the user pick or add one by
 * position, and draws each curve as a circle. The constructor reads the file. selectOrAdd first
 * prunes curves with fewer than two entries. It then selects the nearest curve within tolerance or
 * appends a new one. save writes the list back, and paint draws the markers and the selection.
 * Failures are handed to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class PointLayer implements Paintable
{
	/**
	 * Curves in file order; each curve's startPosition and endPosition serve as its x and y.
	 */
	protected ArrayList<RefractionCurve> points;
	protected String filePath;
	/**
	 * Current curve, or null; prune, clear and clearAndSave reset it.
	 */
	protected RefractionCurve selected;
	public RefractionCurve getSelected() { return selected; }
	/** Draw Circle stroke */	public BasicStroke stroke;
	
	//Constructor - Loads the points from the layer file
	public PointLayer(String file) 
	{
		points = new ArrayList<RefractionCurve>();
		
		stroke = new BasicStroke(2.0f);
		
		try
		{
			//If the file doesn't exist, we start with an empty list.
			filePath = file;
			// A missing file leaves the list empty; filePath is already set, so a later save
			// creates the file.
			if(!Tools_FileSystem.exists_file(file)) { return; }
			
			//Do Getting Points
			RandomAccessFile dis = new RandomAccessFile(filePath, "r");
			{
				// The layout is an int version that must be 1000, then an int curve count, then
				// each curve as RefractionCurve reads it; save writes the same layout.
				int version = dis.readInt();
				if(version == 1000)
				{
					int size = dis.readInt();
					for (int i = 0; i < size; i++) 
					{
						// If reading fails partway, the curves already added stay in the list.
						points.add(new RefractionCurve(dis));
					}
				}
				else { dis.close(); throw new Exception(strings[0]); }
			}
			dis.close();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void clearAndSave()
	{
		try
		{
			// Clearing before saving leaves a file holding version 1000 and a count of zero.
			points.clear();
			selected=null;
			save();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void save()
	{
		try
		{
			RandomAccessFile dos = new RandomAccessFile(filePath, "rw");
			{
				dos.writeInt(1000);
				{
					dos.writeInt(points.size());
					for (RefractionCurve curve : points) 
					{
						curve.write(dos);
					}
				}
			}
			dos.close();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void selectOrAdd(double scrnX, double scrnY, double maxStep, double tolerance) 
	{
		try
		{
			//Prune Lines
			prune();	
			
			//Compute selected points..
			int sp = -9999;
			// sd starts at one million, so a hit needs a distance below both tolerance and the
			// best so far; sp stays negative when no curve qualifies.
			double sd = 1E06;
			{
				for (int i = 0; i < points.size(); i++) 
				{
					RefractionCurve curve = points.get(i);
					
					double dx = scrnX-curve.startPosition;
					double dy = scrnY-curve.endPosition;
					
					// The distance is taken between the raw scrnX, scrnY and the stored positions,
					// with no view transform applied. For example, point (3,4) against a curve at
					// (0,0) gives 5, which is selected only if tolerance exceeds 5.
					double du = Math.sqrt(dx*dx+dy*dy);
					if(du<tolerance && du<sd) { sp = i; sd=du; }
				}
			}
			
			//If we have selected points, select them.
			if(sp>=0) { selected = points.get(sp); }
			//Otherwise, create a new curve and select it.
			else
			{
				// The new curve has no entries yet, so the next prune removes it unless entries
				// are added first.
				selected = new RefractionCurve();
				selected.startPosition = scrnX;
				selected.endPosition = scrnY;
				selected.stepSize = maxStep;
				
				points.add(selected);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void prune() 
	{
		try
		{
			selected = null;
			// Walks backwards so that remove(i) does not shift indexes still to be visited.
			for (int i = points.size()-1; i >= 0; i--) 
			{
				RefractionCurve curve = points.get(i);
				if(curve.getCount()<2) { points.remove(i); }
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void clear()
	{
		try
		{
			selected=null;
			points.clear();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	//UNUSED PAINTABLE METHODS.
	@Override
	public boolean isActive(int level) { return false; }
	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int level) {}
	@Override public int maxLevel(int level) { return 0; } //Irrelevant
	@Override public void accumulateRange(Range_Double originalRange, int level) {}

	public int getMaxLevel() 
	{
		try
		{
			// Uses only the first curve's count, minus one; an empty list gives 0.
			return points.size() <= 0 ? 0 : points.get(0).count-1;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return 0;
	}

	@Override
	public void setup(PaintContext context) {}
	@Override
	public void paint(PaintContext context, int level) 
	{
		try
		{
			//Only draw during the first pass.
			if(context.pass!=0) { return; }
			
			//Cache the current view context to draw
			ColorScale colorScale = context.colorScale;
			ViewTransform viewTransform = context.transform;
			Graphics2D g = context.graphics;
			
			//Set up Stroke and transform..
			g.setStroke(stroke);
			
			//Get the Screen-Object translation.
			double sa = viewTransform.getScaleX(), tx = viewTransform.getOffsetX();	
			double sb = viewTransform.getScaleY(), ty = viewTransform.getOffsetY();

			int r = 15;
			// Integer half of 15 is 7, so each 15-pixel circle spans from 7 pixels left of the
			// point to 8 pixels right.
			int ra = r/2;
			
			//Fill every point.
			g.setColor(Color.GREEN);
			for (RefractionCurve curve : points) 
			{
				// Maps a stored position to pixels as scale*value+offset; for example, scale 2,
				// offset 10 and startPosition 5 give ix 20.
				int ix = (int)(sa*curve.startPosition+tx);
				int iy = (int)(sb*curve.endPosition+ty);
				g.fillOval(ix-ra, iy-ra, r, r);
			}
			
			//Outline the selected point.
			if(selected!=null)
			{
				// Drawn after the fills so the red outline lies over the green marker.
				g.setColor(Color.RED);
				int ix = (int)(sa*selected.startPosition+tx);
				int iy = (int)(sb*selected.endPosition+ty);
				g.drawOval(ix-ra, iy-ra, r, r);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** The String Table */
	private static final String[] strings;
	
	/**
	 * Fills strings, whose first entry is the message of the exception for an unrecognized file
	 * version.
	 */
	static
	{
		//The String Table
		String[] theStrings = new String[3];
		java.util.Arrays.fill(theStrings, "");
		int theStringsIndex = 0;
		
		String theString = "";
		int i = -1, i2 = theString.length();
		char c = (char)11;
		while(theString.length() > 0)
		{
			i++;
			char[] chars = theString.substring(i, i + c).toCharArray();
			{
				int e = chars.length;
				char a;
				for (int j = 0; e > j; j++) 
				{ 
					a = chars[j]; 
					a ^= 29; 
					a ^= j%7==0?23:j%7==1?70:j%7==2?82:j%7==3?87:j%7==4?116:j%7==5?12:7;
					chars[j] = a; 
				}
				String decoded = new String(chars);
				decoded = decoded.intern();
				theStrings[theStringsIndex++] = decoded;
			}
			i+=c;
			if(i < i2) { c = theString.charAt(i); }
			else { break; }
		}
		strings = theStrings;
	}
}
