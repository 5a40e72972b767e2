/*
 * Keeps a list of uphole models placed by depth and velocity, loads them from comma-separated
 * files, writes them back out, and draws either the points or one of two weighted mean curves.
 * Each loader clears the list and creates models through addSample, which makes every new model
 * the selection, so later breaks attach to it. Each loader then calls prepareScale and
 * refreshSamples, so all models are tabulated onto one shared vertical scale and have their
 * velocities computed. smoothSeries needs prepareScale to have run first, because it reads arrays
 * of the length that prepareScale allocated. Edits set needsRedraw, paint clears it, and isActive
 * reports it.
 */
package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The flags passed to paint and accumulateRanges choose the view: 4000 and 4001 show a mean curve,
 * and other values show the model points.
 */
public class PointPlot implements Paintable
{
	/**
	 * Set by clearSamples, addSample and moveSelected, and cleared at the start of paint. isActive
	 * returns it, so the plot asks for a repaint only after a change.
	 */
	public boolean needsRedraw=true;
	/**
	 * Largest model offset, never below 10. Used as the base for yLimit and for the smoothing
	 * distance the loaders pass in.
	 */
	public double maxY=1.0;
	public ArrayList<UpholeModel> points;
	/**
	 * The model that receives breaks. addSample replaces it, selectNearest picks it, and
	 * loadPathFile clears it between blocks.
	 */
	public UpholeModel selected;

	/**
	 * Height of the tabulated scale, 1.2 times maxY. yStep is the spacing between its scaleCount
	 * samples.
	 */
	public double yLimit;
	public double yStep;

	/**
	 * Weighted means of each model's times (I) and interpolatedTimes (J), one value per scale
	 * step. prepareScale allocates them and smoothSeries fills them.
	 */
	public double[] meanSeriesI;
	public double[] meanSeriesJ;
	
	/**
	 * Span of all models' tabulated times, used as the horizontal range of the 4000 and 4001
	 * views.
	 */
	public Range_Double seriesIRange;
	public Range_Double seriesJRange;
	
	/**
	 * Results of estimateFit, both 0 after a call while the list is empty.
	 */
	public double fitSlope;
	public double fitIntercept;
	
	private static final String[] STRINGS;
	
	// Message and format strings are kept encoded and decoded once when the class loads.
	static
	{
		String[] table=new String[8];
		java.util.Arrays.fill(table, "");
		int count=0;
		String packed="";
		int packedLength=packed.length();
		int partLength='\u0013';
		int pos=-1;
		int key=67;
		boolean secondPart=false;
		while (packedLength > 0)
		{
			pos++;
			char[] chars=packed.substring(pos, pos+partLength).toCharArray();
			for(int i=0;i<chars.length;i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask=89;
						break;
					case 1:
						mask=4;
						break;
					case 2:
						mask=120;
						break;
					case 3:
						mask=24;
						break;
					case 4:
						mask=92;
						break;
					case 5:
						mask=116;
						break;
					default:
						mask=105;
						break;
				}
				chars[i]=(char)(chars[i]^(key^mask));
			}
			table[count++]=new String(chars).intern();
			pos+=partLength;
			if (pos < packedLength)
			{
				partLength=packed.charAt(pos);
				continue;
			}
			if (secondPart) break;
			packed="";
			packedLength=packed.length();
			partLength='\u0013';
			pos=-1;
			key=30;
			secondPart=true;
		}
		STRINGS=table;
	}
	
	public PointPlot()
	{
		points=new ArrayList<UpholeModel>();
		yLimit=1.0;
		seriesIRange=new Range_Double();
		seriesJRange=new Range_Double();
		fitSlope=0.0;
		fitIntercept=0.0;
	}
	
	/**
	 * Each row with five fields holds a location, a time for the model, and one break. A new model
	 * starts only if no model is selected or the row lies more than 5 units from where the latest
	 * model was started. Example: rows at (100,200) and then (102,203) are 3.6 apart, so the
	 * second row's break joins the first model.
	 */
	public void loadPointsWide(String filename)
	{
		try
		{
			if (Tools_FileSystem.exists_file(filename) == false) return;
			
			BufferedReader in = new BufferedReader(new FileReader(filename));
			clearSamples();
			
			// Far-off starting values, so the first row is always more than 5 units away and opens
			// a model even if an older selection survived clearSamples.
			double lastZ=-99999999;
			double lastE=-999992929;

			String line = in.readLine();
			
			while (line != null)
			{
				if (line.length() > 0 && line.startsWith("") == false)
				{
					ArrayList<String> pieces = Tools_Strings.tokenizer_improved(line, ',');
					
					if (pieces.size() == 5)	
					{
						double d1 = Double.parseDouble(pieces.get(0));
						double d2 = Double.parseDouble(pieces.get(1));
						double t1 = Double.parseDouble(pieces.get(2));
						double t2 = Double.parseDouble(pieces.get(3));
						double t3 = Double.parseDouble(pieces.get(4));
						
						double dx=d1-lastZ;
						double dy=d2-lastE;
						double dist=Math.sqrt(dx*dx+dy*dy);
						
						if (selected == null || dist > 5)
						{
							addSample(d1,d2,t1);
							// Updated only when a model is created, so distance is measured to the
							// start of the current model, not to the previous row.
							lastZ=d1;
							lastE=d2;
						}
						
						selected.addBreak(t2, t3);
					}
				}
				line = in.readLine();
			}
			maxY=10;
			for(UpholeModel um : points)
				maxY=Math.max(maxY, um.getMaxOffset());
			
			// 150 scale steps, with a smoothing distance of one twentieth of the largest offset.
			// For example, a maxY of 100 gives 5.
			prepareScale(150, (maxY/20.0));
			refreshSamples();
			
			System.out.println(STRINGS[7]+Integer.toString(points.size()));
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	/**
	 * Same grouping as loadPointsWide, but the rows have four fields and no model time, so each
	 * new model gets a break time of 0.
	 */
	public void loadPointsNarrow(String filename)
	{
		try
		{
			if (Tools_FileSystem.exists_file(filename) == false) return;
			
			BufferedReader in = new BufferedReader(new FileReader(filename));
			clearSamples();
			
			double lastZ=-99999999;
			double lastE=-999992929;

			String line = in.readLine();
			
			while (line != null)
			{
				if (line.length() > 0 && line.startsWith("") == false)
				{
					ArrayList<String> pieces = Tools_Strings.tokenizer_improved(line, ',');
					
					if (pieces.size() == 4)
					{
						double d1 = Double.parseDouble(pieces.get(0));
						double d2 = Double.parseDouble(pieces.get(1));
						double t2 = Double.parseDouble(pieces.get(2));
						double t3 = Double.parseDouble(pieces.get(3));
						
						double dx=d1-lastZ;
						double dy=d2-lastE;
						double dist=Math.sqrt(dx*dx+dy*dy);
						
						if (selected == null || dist > 5)
						{
							addSample(d1,d2,0);
							lastZ=d1;
							lastE=d2;
						}
						
						selected.addBreak(t2, t3);
					}
				}
				line = in.readLine();
			}
			maxY=10;
			for(UpholeModel um : points)
				maxY=Math.max(maxY, um.getMaxOffset());
			
			prepareScale(150, (maxY/20.0));
			refreshSamples();
			
			System.out.println(STRINGS[6]+Integer.toString(points.size()));
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}	
	
	/**
	 * Rows with two fields either create a model at that location, when nothing is selected, or
	 * add a break to the selected model. The else branch clears the selection, so the next pair
	 * after such a line opens a new model.
	 */
	public void loadPathFile(String filename)
	{
		try
		{
			if (Tools_FileSystem.exists_file(filename) == false) return;
			
			BufferedReader in = new BufferedReader(new FileReader(filename));
			clearSamples();
			
			String line = in.readLine();
			
			while (line != null)
			{
				if (line.length() > 0 && line.startsWith("") == false)
				{
					ArrayList<String> pieces = Tools_Strings.tokenizer_improved(line, ',');
					
					if (pieces.size() == 2)
					{
						if (selected == null )
						{
							double d1 = Double.parseDouble(pieces.get(0));
							double d2 = Double.parseDouble(pieces.get(1));
							addSample(d1,d2,0);
						}
						else
						{
							double d1 = Double.parseDouble(pieces.get(0));
							double d2 = Double.parseDouble(pieces.get(1));
							selected.addBreak(d1, d2);
						}
					}
				}
				else
				{
					selected=null;
				}
				line = in.readLine();
			}
			maxY=10;
			for(UpholeModel um : points)
				maxY=Math.max(maxY, um.getMaxOffset());
			
			prepareScale(150, (maxY/20.0));
			refreshSamples();
			
			System.out.println(STRINGS[7]+Integer.toString(points.size()));
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}	
	
	
	/**
	 * Writes one line per break with offset above 0.1, and a blank line after each model. count is
	 * the number of models, including models that wrote no lines.
	 */
	public void exportCurves(String filename)
	{
		try
		{			
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
			
			int count=0;
			for(UpholeModel um : points)
			{
				for(UpholeSample s : um.samples)
				{
					if (s.offset > 0.1)
					{
						out.print(String.format(STRINGS[3], um.depth));
						out.print("");
						out.print(String.format(STRINGS[4], um.velocity));
						out.print("");
						out.print(String.format(STRINGS[4], um.thickness));
						out.print("");
						out.print(String.format(STRINGS[2], s.offset));
						out.print("");
						out.println(String.format(STRINGS[5], s.time));
					}
				}
				
				count++;
				out.println();
			}
		
			out.flush();
			out.close();
			System.out.println(STRINGS[1]+Integer.toString(count));
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}		
	}
	
	
	/**
	 * Same layout as exportCurves without the thickness column.
	 */
	public void exportGrid(String filename)
	{
		try
		{			
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
			
			int count=0;
			for(UpholeModel um : points)
			{
				for(UpholeSample s : um.samples)
				{
					if (s.offset > 0.1)
					{
						out.print(String.format(STRINGS[4], um.depth));
						out.print("");
						out.print(String.format(STRINGS[4], um.velocity));
						out.print("");
						out.print(String.format(STRINGS[5], s.offset));
						out.print("");
						out.println(String.format(STRINGS[5], s.time));
					}
				}
								
				count++;
				out.println();
			}
		
			out.flush();
			out.close();
			System.out.println(STRINGS[0]+Integer.toString(count));
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}		
	}
	
	/**
	 * Per model, writes one header line with depth and velocity, then one line per break with
	 * offset above 0.1, then a blank line.
	 */
	public void exportRaw(String filename)
	{
		try
		{			
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
			
			int count=0;
			for(UpholeModel um : points)
			{
				out.print(um.depth);
				out.print("");
				out.println(um.velocity);
				for(UpholeSample s : um.samples)
				{
					if (s.offset > 0.1)
					{
						out.print(s.offset);
						out.print("");
						out.println(s.time);
					}
				}
								
				count++;
				out.println();
			}
		
			out.flush();
			out.close();
			System.out.println(STRINGS[0]+Integer.toString(count));
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}		
	}	
	
	/**
	 * Leaves selected untouched, so the loaders rely on their distance sentinels to start a new
	 * model.
	 */
	public void clearSamples()
	{
		points.clear();
		needsRedraw=true;
	}
	
	/**
	 * Inverse-distance weighted average at column px over all models. The weight is c²/(c²+r²),
	 * where c is weightClamp and r is the distance from (d,e) to the model's depth and velocity.
	 * For example, c=10 and r=10 give 0.5, or 0.25 when weightSquared is set. Each model adds
	 * weighted lookupSmoothed values to the intercept and weighted interpolateTime values to the
	 * slope.
	 */
	public void estimateFit(double d,double e,double px,boolean weightSquared,double weightClamp)
	{
		try
		{
			fitSlope=0;
			fitIntercept=0;
			// Tiny starting weight, so an empty list divides 0 by a nonzero number and gives 0
			// instead of NaN.
			double dw=1e-30;
			double sumSlope=0;
			double sumIntercept=0;
			double wc2=weightClamp*weightClamp;
			
			for(UpholeModel um : points)
			{
				double dx=d-um.depth;
				double dy=e-um.velocity;
				double dd=wc2/(wc2+(dx*dx+dy*dy));
				if (weightSquared == true) dd=dd*dd;
				
				dw+=dd;
				sumIntercept+=dd*um.lookupSmoothed(px);
				sumSlope+=dd*um.interpolateTime(px);
			}
			
			fitSlope=sumSlope/dw;
			fitIntercept=sumIntercept/dw;			
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	/**
	 * Weight falls off with the fourth power of the distance: 100/r⁴. For example, r=10 gives
	 * 0.01. Each model's arrays must be at least as long as meanSeriesJ, which holds after
	 * prepareScale. With no models, dw stays 0, every entry becomes NaN, and paint skips those
	 * segments.
	 */
	public void smoothSeries(double d,double e)
	{
		try
		{
			for(int i=0;i<meanSeriesJ.length;i++)
			{
				meanSeriesJ[i]=0;
				meanSeriesI[i]=0;
			}
			double dw=0;
			for(UpholeModel um : points)
			{
				double dx=d-um.depth;
				double dy=e-um.velocity;
				double dd=dx*dx+dy*dy;
				dd=10*10/(dd*dd);
				for(int i=0;i<meanSeriesJ.length;i++)
				{
					meanSeriesJ[i]+=dd*um.interpolatedTimes[i];
					meanSeriesI[i]+=dd*um.times[i];
				}				
				dw+=dd;
			}
			for(int i=0;i<meanSeriesJ.length;i++)
			{
				meanSeriesJ[i]/=dw;
				meanSeriesI[i]/=dw;
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}	
	}
	
	/**
	 * Rebuilds the shared scale. For example, a maxY of 100 gives a yLimit of 120, and with 150
	 * steps a yStep of about 0.805. Every model is tabulated to the same count and limit, and both
	 * series ranges are rebuilt from the new tables.
	 */
	public void prepareScale(int scaleCount,double smoothDist)
	{
		try
		{
			meanSeriesI=new double[scaleCount];
			meanSeriesJ=new double[scaleCount];
			
			maxY=10;
			for(UpholeModel um : points)
				maxY=Math.max(maxY, um.getMaxOffset());
			yLimit=maxY*1.2;
			yStep=yLimit/(scaleCount-1);
			
			seriesIRange.clearRange();
			seriesJRange.clearRange();
			for(UpholeModel um : points)
			{
				um.tabulate(scaleCount,yLimit,smoothDist);
				seriesIRange.expandRange(um.times);
				seriesJRange.expandRange(um.interpolatedTimes);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	/**
	 * Run after prepareScale in every loader, once all breaks are attached.
	 */
	public void refreshSamples()
	{
		try
		{
			for(UpholeModel um : points)
				um.computeVelocities();	
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	/**
	 * Squared distance against each model's depth and velocity. On a tie the earlier model wins,
	 * and an empty list leaves no selection.
	 */
	public void selectNearest(double depth,double time)
	{
		try
		{
			double closestDist=1E30;
			selected=null;
			
			for(UpholeModel um : points)
			{
				double dx=depth-um.depth;
				double dy=time-um.velocity;
				
				double dist=dx*dx+dy*dy;
				if (dist < closestDist)
				{
					closestDist=dist;
					selected=um;
				}
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	public void moveSelected(double offset,double time)
	{
		try
		{
			needsRedraw=true;
			// Adds a break at this offset and time to the selection rather than moving the model.
			if (selected != null) selected.addBreak(offset, time);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	public void addSample(double depth,double time,double breakTime)
	{
		try
		{
			needsRedraw=true;
			// The new model becomes the selection, which is what lets the loaders attach breaks
			// straight after this call.
			selected=new UpholeModel(depth,time,breakTime);
			points.add(selected);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	@Override
	public boolean isActive(int flags)
	{
		return needsRedraw;
	}

	@Override
	public int maxLevel(int flags)
	{
		return 1;
	}

	@Override
	public void accumulateRanges(Range_Double depthRg,Range_Double velocityRg,int flags)
	{
		try
		{
			// Must match paint: the curve views span the series range horizontally and 0 to yLimit
			// vertically. Flags below 2500 span the model locations, and all other flags add
			// nothing.
			if (flags == 4000)
			{
				depthRg.expandRange(seriesIRange);
				velocityRg.expandRange(0.0);
				velocityRg.expandRange(yLimit);
			}
			else if (flags == 4001)
			{
				depthRg.expandRange(seriesJRange);
				velocityRg.expandRange(0.0);
				velocityRg.expandRange(yLimit);
			}
			else if (flags < 2500)
			{
				for(UpholeModel um : points)
				{
					depthRg.expandRange(um.depth);
					velocityRg.expandRange(um.velocity);
				}
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}

	@Override
	public void accumulateRange(Range_Double valueRange,int flags)
	{
	}

	@Override
	public void paint(PaintContext pc,int flags)
	{
		// Cleared before drawing, so a failure inside the try still leaves the plot marked as
		// drawn.
		needsRedraw=false;
		
		try
		{
			ColorScale cs=pc.colorScale;
			ViewTransform vt=pc.transform;
			Graphics2D g=pc.graphics;
			
			double ax=vt.getScaleX();
			double bx=vt.getOffsetX();
			double ay=vt.getScaleY();
			double by=vt.getOffsetY();
			
			g.setStroke(StrokeStyles.MEDIUM_STROKE);
			g.setColor(Color.BLUE);
			
			if (flags == 4001)
			{
				g.setStroke(StrokeStyles.THICK_STROKE);
				g.setColor(Color.GREEN);
				// Draws the series as a polyline. Horizontal is the series value and vertical is
				// the index times yStep. Each segment joins sample i-1 to sample i.
				for(int i=1;i<meanSeriesJ.length;i++)
				{
					double viX=meanSeriesJ[i-1];
					double viY=meanSeriesJ[i];
					
					// Skip segments with infinite or undefined ends
					boolean shouldSkip=false;
					if (Double.isInfinite(viX) || Double.isNaN(viX) ||Double.isInfinite(viY) || Double.isNaN(viY))
						shouldSkip=true;
					
					if (!shouldSkip)
					{
						int pXi=(int)(ax*viX+bx);
						int pYi=(int)(ay*yStep*(i-1)+by);
						
						int pXj=(int)(ax*viY+bx);
						int pYj=(int)(ay*yStep*(i)+by);
						
						g.drawLine(pXi, pYi, pXj, pYj);
					}
				}				
				return;
			}
			else if (flags == 4000)
			{
				g.setStroke(StrokeStyles.THICK_STROKE);
				g.setColor(Color.GREEN);
				for(int i=1;i<meanSeriesI.length;i++)
				{
					double viX=meanSeriesI[i-1];
					double viY=meanSeriesI[i];
					
					boolean shouldSkip=false;
					if (Double.isInfinite(viX) || Double.isNaN(viX) ||Double.isInfinite(viY) || Double.isNaN(viY))
						shouldSkip=true;
					
					if (!shouldSkip)
					{
						int pXi=(int)(ax*viX+bx);
						int pYi=(int)(ay*yStep*(i-1)+by);
						
						int pXj=(int)(ax*viY+bx);
						int pYj=(int)(ay*yStep*(i)+by);
						
						g.drawLine(pXi, pYi, pXj, pYj);	
					}
				}	
				return;
			}
			
			// Flag 2000 draws black hollow circles. Any other flag that reaches here draws blue
			// filled 9-pixel squares centred on the point.
			if (flags == 2000) g.setColor(Color.BLACK);
			
			// Draw all points first.
			for(UpholeModel um : points)
			{
				int pX=(int)(ax*um.depth+bx);
				int pY=(int)(ay*um.velocity+by);

				if (flags == 2000)
					g.drawOval(pX-4,pY-4,9,9);
				else
					g.fillRect(pX-4,pY-4,9,9);				
			}
			
			// Drawn last and two pixels wider on each side, so the red mark covers the point's own
			// symbol.
			if (selected != null)
			{
				int pX=(int)(ax*selected.depth+bx);
				int pY=(int)(ay*selected.velocity+by);
				
				g.setColor(Color.RED);
				g.fillRect(pX-5,pY-5,11,11);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}

	@Override
	public void setup(PaintContext pc) {
	}

}
