/*
 * Represents a closed polygon held as parallel x/y vertex arrays, fills it on a Java2D paint
 * context, and tests points for inclusion by casting a ray from the probe point and counting edge
 * crossings. contains() stores the probe point and ray direction in instance fields that
 * rayCrossesSegment then reads, so the two must run in that order on one object, and concurrent
 * contains() calls on one instance would interfere. cullTraces applies contains() to source,
 * receiver and midpoint coordinates read from ensemble trace headers and removes traces that fail.
 * load and save share a binary layout of a marker int, a version int, a vertex count and
 * interleaved x,y doubles.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

public class PolygonPaintable implements Paintable
{
/**
 * Table of 13 strings filled once in the static initializer; entries serve as header entry names
 * in cullTraces, the demo message, the load error text and the export file name suffix.
 */
private static final String[] strings;
/**
 * Pixel buffers reused by paint; both are reallocated together whenever the vertex count changes.
 */
protected int[] screenX=new int[3];
protected int[] screenY;
public Color fillColor;
// used during contains() check:
public double cosAngle;
public double sinAngle;
/**
 * Probe point copied in by contains() and read by rayCrossesSegment.
 */
public double probeX;
public double probeY;
/**
 * Vertex coordinates; null means no polygon, and contains, paint and save assume ys has the same
 * length as xs.
 */
public double[] xs;
public double[] ys;
	static
	{
		// Each chunk of the packed text is XOR-ed character by character with a key that varies by
		// position modulo 7; later chunk lengths come from the character after each chunk, and a
		// second packed text with its own key is processed before the loop stops.
		String[] decoded=new String[13];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		// Resets the shared static state to 0, which makes checkState return 77 so the guard
		// checks in the instance methods do not stop their loops.
		setState(0);
		String packed="";
		int packedLength="".length();
		int chunkLength=8;
		int position=-1;
		int key=104;
		boolean secondPart=false;
		// decode the packed string table chunk by chunk
		while (packedLength > 0)
		{
			position++;
			char[] chars=packed.substring(position,position+chunkLength).toCharArray();
			for (int i=0;i<chars.length;i++)
			{
				switch (i%7)
				{
					case 0: chars[i]=(char)(chars[i]^(key^62)); break;
					case 1: chars[i]=(char)(chars[i]^(key^12)); break;
					case 2: chars[i]=(char)(chars[i]^(key^99)); break;
					case 3: chars[i]=(char)(chars[i]^(key^86)); break;
					case 4: chars[i]=(char)(chars[i]^(key^72)); break;
					case 5: chars[i]=(char)(chars[i]^(key^65)); break;
					default: chars[i]=(char)(chars[i]^(key^93)); break;
				}
			}
			decoded[count++]=new String(chars).intern();
			position+=chunkLength;
			if (position<packedLength)
			{
				chunkLength=packed.charAt(position);
				continue;
			}
			if (secondPart) break;
			packed="";
			packedLength="".length();
			chunkLength=8;
			position=-1;
			key=108;
			secondPart=true;
		}
		strings=decoded;
	}

	/**
	 * Copies the given vertices into new arrays; fewer than 3 x values leaves xs and ys null so
	 * isValid reports false. If yValues is shorter than xValues, the index error goes to
	 * ExceptionMonitor and the arrays stay partly filled.
	 */
	public PolygonPaintable(double[] xValues, double[] yValues)
	{
		int guard=getState();
		this.screenY=new int[3];
		this.fillColor=new Color(192,255,192);
		try
		{
		if (xValues.length<3) return;
		this.xs=new double[xValues.length];
		this.ys=new double[xValues.length];
		for (int i=0; i<xValues.length; i++)
		{
			try
			{
			this.xs[i]=xValues[i];
			this.ys[i]=yValues[i];
			}
			catch(Exception ex) {throw wrapException(ex);}
				if (guard!=0) break;
		}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	/**
	 * Allocates zeroed vertex arrays for the caller to fill in place, as runDemo does; below 3
	 * points the arrays stay null.
	 */
	public PolygonPaintable(int numPoints)
	{
		this.screenY=new int[3];
		this.fillColor=new Color(192,255,192);
		try
		{
		if (numPoints<3) return;
		this.xs=new double[numPoints];
		this.ys=new double[numPoints];
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public PolygonPaintable()
	{
		this.screenY=new int[3];
		this.fillColor=new Color(192,255,192);
		
	}

	/**
	 * Removes every trace whose selected points fall outside the polygon; any one enabled check
	 * that fails is enough to delete the trace.
	 */
	public void cullTraces(Ensemble ensemble, boolean checkFirst, boolean checkLast, boolean checkMid)
	{
		int guard=checkState();
		try
		{
			int sourceXIndex;
			int sourceYIndex;
			int receiverYIndex;
			int receiverXIndex;
			EnsembleHeaderDictionary dictionary=ensemble.dictionary();
			// Header entry indices are looked up once, before the loop, and reused for every
			// trace.
			sourceXIndex=dictionary.getEntryIndex(strings[1],strings[4]);
			sourceYIndex=ensemble.dictionary().getEntryIndex(strings[7],strings[11]);
			receiverXIndex=ensemble.dictionary().getEntryIndex(strings[6],strings[2]);
			receiverYIndex=ensemble.dictionary().getEntryIndex(strings[8],strings[0]);
			
			
			// Walks from the last trace down so removeTrace never shifts traces not yet visited;
			// removing trace 5 of 10 leaves 0 through 4 in place.
			for (int traceIndex=ensemble.traceCount()-1; traceIndex>=0; traceIndex--)
			{
				boolean deleteThis=false;
				EnsembleTrace trace=ensemble.trace(traceIndex);
				double sourceX=trace.header().getDouble(sourceXIndex);
				double sourceY=trace.header().getDouble(sourceYIndex);
				double receiverX=trace.header().getDouble(receiverXIndex);
				double receiverY=trace.header().getDouble(receiverYIndex);
				// Midpoint of source and receiver, e.g. source (0,0) and receiver (100,40) give
				// (50,20).
				double midX=0.5*(sourceX+receiverX);
				double midY=0.5*(sourceY+receiverY);
				if (guard==0) return;
				try
				{
				if (checkFirst)
				{
					if (!contains(sourceX,sourceY)) deleteThis=true;
				}
				}
				catch (Exception ex) {throw wrapException(ex);}
				try
				{
				if (checkLast)
				{
					if (!contains(receiverX,receiverY)) deleteThis=true;
				}
				}
				catch (Exception ex) {throw wrapException(ex);}
				try
				{
				if (checkMid)
				{
					if (!contains(midX,midY)) deleteThis=true;
				}
				}
				catch (Exception ex) {throw wrapException(ex);}
				try
				{
				if (deleteThis)
				{
					ensemble.removeTrace(traceIndex);
				}
				}
				catch (Exception ex) {throw wrapException(ex);}
				if (guard==0) return;
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public static void runDemo()
	{
		
		try
		{
		// Builds a 100 by 100 square and probes its centre, which lies strictly inside, so the
		// message is printed.
		PolygonPaintable testPoly=new PolygonPaintable(4);
		try
		{
		testPoly.xs[0]=0.0;
		testPoly.ys[0]=0.0;
		testPoly.xs[1]=100.0;
		testPoly.ys[1]=0.0;
		testPoly.xs[2]=100.0;
		testPoly.ys[2]=100.0;
		testPoly.xs[3]=0.0;
		testPoly.ys[3]=100.0;

		if (testPoly.contains(50.0,50.0)) {System.out.println(strings[5]);}
		}
		catch (Exception ex) {throw wrapException(ex);}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public void clear()
	{
		this.xs=null;
		this.ys=null;
	}// End of clear()

	public boolean isValid()
	{
		// Valid only when both arrays exist and each holds at least 3 points.
		if (this.xs!=null&&this.ys!=null)
		{
			if (this.xs.length<3||this.ys.length<3) return false;
			return true;
		}
		else
		{
			return false;
		}
	}// End of isValid()

	public void load(String path) throws Exception
	{
		int guard=checkState();
		try
		{
			// Arrays are cleared first, so a missing file or a wrong version leaves the polygon
			// empty.
			this.xs=null;
			this.ys=null;
			if (!Tools_FileSystem.exists_file(path)) return;
			RandomAccessFile file=new RandomAccessFile(path,"r");
			int count=file.readInt();
			try
			{
			// The leading int must equal the marker that save writes; anything else raises an
			// exception, which is reported and rethrown.
			if ( count!=941854 ) throw new Exception(strings[12]);
			}
			catch (Exception ex) { throw wrapException(ex);}
			count=file.readInt();
			// Only version 1000 carries vertices; other versions close the file with xs still
			// null.
			if ( count==1000 )
			{
				count=file.readInt();
				// Counts below 3, including the 0 that save writes for an empty polygon, load as
				// no polygon.
				if ( count<3 )
				{
					file.close();
					return;
				}
				this.xs=new double[count];
				this.ys=new double[count];
				for ( int i=0; i<count; i++ )
				{
					try
					{
					this.xs[i]=file.readDouble();
					this.ys[i]=file.readDouble();
					if (guard==0) return;
					}
					catch (Exception ex) { throw wrapException(ex); }
				}
			}
			file.close();
			return;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}// End of load()

	public void save(String path)
	{
		// Writes the marker, version 1000, the vertex count, then x and y for each vertex in turn,
		// matching the order load reads them.
		int guard=checkState();
		try
		{
			// write the file as a sequence of integer-encoded numbers and doubles
			RandomAccessFile file=new RandomAccessFile(path,"rw");
			try
			{
			file.writeInt(941854);
			file.writeInt(1000); // version stamp
			if ( 1000==1000 )
			{
				// A null polygon is written as count 0, which load turns back into null arrays.
				if ( this.xs==null )
				{
					// empty data
					file.writeInt(0);
					file.close();
					return;
				}
				// write coords
				file.writeInt(this.xs.length);
				for ( int i=0; i<this.xs.length; i++ )
				{
					try
					{
					file.writeDouble(this.xs[i]);
					file.writeDouble(this.ys[i]);
					if (guard==0) return;
					}
					catch (Exception ex) {throw wrapException(ex);}
				}
			}
			}
			catch (Exception ex) { throw wrapException(ex); }
			file.close();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); }
	}// End of save()

	public PolygonPaintable copy()
	{
		try
		{
			if ( this.xs!=null )
			{
				// The array constructor copies the values, so the copy shares no storage with this
				// polygon.
				return new PolygonPaintable(this.xs,this.ys);
			}
			else
			{
				return new PolygonPaintable();
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); }
		return new PolygonPaintable();
	}// End of copy()

	public boolean contains(double x, double y)
	{
		int guard=checkState();
		try
		{
			if ( this.xs==null ) return false;
			this.probeX=x;
			this.probeY=y;
			// One pass gathers the bounding box and the vertex nearest the probe by Manhattan
			// distance.
			double xmin=Double.MAX_VALUE;
			double xmax=-Double.MAX_VALUE;
			double ymin=Double.MAX_VALUE;
			double ymax=-Double.MAX_VALUE;
			double minError=Double.MAX_VALUE;
			int globalIndex=-9999;
			try
			{
				
			for (int i=0; i<this.xs.length; i++)
			{
				try
				{
				xmin=Math.min(this.xs[i], xmin);
				xmax=Math.max(this.xs[i], xmax);
				ymin=Math.min(this.ys[i], ymin);
				ymax=Math.max(this.ys[i], ymax);
				}
				catch (Exception ex) {throw wrapException(ex);}
				try
				{
				double dist=Math.abs(this.probeX-this.xs[i])+Math.abs(this.probeY-this.ys[i]);
				if ( dist<minError )
				{
					globalIndex=i;
					minError=dist;
				}
				}
				catch (Exception ex) {throw wrapException(ex);}
								if (guard==0) break;
			}
			}
			catch (Exception ex) { throw wrapException(ex); }
			if ( true )
			{
				double xrange;
				double yrange;
				xrange=xmax-xmin;
				yrange=ymax-ymin;
				Math.min(xrange, yrange);
			}
				
					double maxrange=Math.max(xmax-xmin, ymax-ymin);
			if ( true )
			{
				// if very close to one of the vertices, consider inside
				double cornerErrorTolerance=0.00001*maxrange;
				// Vertex hits count as inside before the bounding-box tests run; for a square
				// spanning 0 to 100 the tolerance is 0.001, so (0.0005,0) returns true.
				if ( minError<cornerErrorTolerance )
				{
					return true;
				}
			}
			// baseline screening: is it totally outside polygon's limits?
			if ( y>=ymax ) return false; // point is above the polygon
			if ( y<=ymin ) return false; // point is below the polygon
			if ( x>=xmax ) return false; // point is right of the polygon
			if ( x<=xmin ) return false; // point is left of the polygon
			// ray direction starts slightly off the axes
			double angleStep=0.00031415558973857936;
			double angle=0.0
				-angleStep;
			this.cosAngle=1.0;
			this.sinAngle=0.0;
			boolean recalc=true;
			try
			{
				

			// The ray is rotated until no vertex ahead of the probe lies within 1e-7 of maxrange
			// from it, because rayCrossesSegment rejects hits exactly at segment ends. For a
			// vertex at (100,50) probed from (50,50), the first ray passes through it with zero
			// error, forcing a rotation.
			while ( recalc ) // loop in case we need repeated failed tests
			{
				recalc=false;
				angle+=angleStep;
				this.cosAngle=Math.cos(angle);
				this.sinAngle=Math.sin(angle);
				// test points against this ray
				// if any point is too close to the ray, rotate by one more step
				try
				{
					
				for ( int i=0; i<this.xs.length; i++ )
				{
										try
	{
					if ( recalc )
					{
						break; // inner for() loop to start over w/ new slope
					}
					// Distance of the vertex along the ray from the probe; vertices behind the
					// probe cannot disturb the count.
					double alongDist=(this.xs[i]-this.probeX)*this.cosAngle+(this.ys[i]-this.probeY)*this.sinAngle;
					if ( alongDist>0.0 )
					{
						double aX=x+alongDist*this.cosAngle;
						double aY=y+alongDist*this.sinAngle;
						double aErr=Math.abs(aX-this.xs[i])+Math.abs(aY-this.ys[i]);
						if ( aErr<0.0000001*maxrange ) // epsilon threshold
						{
							recalc=true;
						}
					}
					}
					catch (Exception ex) {throw wrapException(ex);}
										if (guard==0) break;
				}
				}
				catch (Exception ex) { throw wrapException(ex); }
			}
			
			}
			catch (Exception ex) { throw wrapException(ex); }
			// count ray crossings with the edges
			int crossings=0;
			try
			{
				
			// Edges i to i+1 are tested here; the closing edge from the last vertex back to the
			// first is tested separately below.
			for ( int i=0; i<this.xs.length-1; i++ )
			{
				try
				{
				if ( rayCrossesSegment(this.xs[i],this.ys[i],this.xs[i+1],this.ys[i+1]) )
				{
					crossings++;
				}
				}
								catch (Exception ex) { throw wrapException(ex); }
				if (guard==0) break;
			}
			}
			catch (Exception ex) { throw wrapException(ex); }
				
					// test connecting edge (first to last)
			if ( rayCrossesSegment(this.xs[0],this.ys[0],this.xs[this.xs.length-1],this.ys[this.xs.length-1]) )
			{
				crossings++;
			}
			// An odd count means inside; a ray along +x from the centre of the square crosses only
			// the right edge, giving 1.
			if ( crossings%2==1 )
			{
				return true;
			}
			else
			{
				return false;
				}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		return false;
	}// End of contains()

	/**
	 * Solves for the parameter u where the ray line meets the segment, then the signed distance
	 * along the ray to that point; it reads probeX, probeY, cosAngle and sinAngle as set by
	 * contains().
	 */
	protected boolean rayCrossesSegment(double xa, double ya, double xb, double yb)
	{
		int guard=getState();
		double aReal;
		try
		{
			// math check:
			double denom=(this.sinAngle*(xb-xa)-this.cosAngle*(yb-ya));
			if ( Math.abs(denom)<0.0000001 )
			{
				// the ray is parallel to the segment, so no crossing:
				return false;
			}
			// compute where crossing occurs along the segment:
			double u=(this.sinAngle*(this.probeX-xa)-this.cosAngle*(this.probeY-ya))/denom;
			try
			{
				
			// Endpoints are excluded (strict 0 and 1), which is why contains turns the ray away
			// from vertices.
			if ( u<=0.0||u>=1.0 )
			{
				// crossing is outside of the segment; not a possible intersection
				return false;
				}
				
			}
			catch (Exception ex) { throw wrapException(ex); }
			// if we are still here, then the ray line crosses the segment.
			// However, also need to check that the crossing is in the ray direction (not behind the starting point).
			aReal=0.0;
			// The distance is taken from the x component unless cosAngle is tiny, where dividing
			// by it would blow up, in which case the y component is used.
			if ( Math.abs(this.cosAngle)>0.01 )
			{
				aReal=xa-this.probeX+u*(xb-xa);
				aReal/=this.cosAngle;
				if (guard!=0)
				{
					aReal=ya-this.probeY+u*(yb-ya);
					aReal/=this.sinAngle;
				}
			}
			else
			{
				aReal=ya-this.probeY+u*(yb-ya);
				aReal/=this.sinAngle;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
		// need to be on the positive ray:
		return aReal>0.0;
	}// End of rayCrossesSegment()

	@Override
	public boolean isActive(int view)
	{
		return false;
	}// End of needsRedraw()

	@Override
	public int maxLevel(int view)
	{
		return 0;
	}// End of getZOrder()

	@Override
	public void paint(PaintContext context, int view)
	{
		int guard=getState();
		try
		{
			if ( this.xs==null ) return;
			// Fewer than two vertices cannot form a fillable outline.
			if ( this.xs.length<2 ) return;
			// Only screenY's length is checked; screenX is reallocated alongside it to keep both
			// the same size.
			if ( this.screenY.length!=this.xs.length )
			{
				this.screenY=new int[this.xs.length];
				this.screenX=new int[this.xs.length]; // parallel arrays
			}
			// Drawing happens only in pass 0 of the paint context.
			if ( context.pass!=0 ) return;
			ViewTransform vt=context.transform;
			Graphics2D g=context.graphics;
			g.setColor(this.fillColor);
			// convert to screen coords:
			double xa;
			double xb;
			double ya;
			double yb;
			// Each world coordinate maps linearly as scale times value plus offset, truncated to
			// int; scale 2, offset 10 and x 3.7 give 17.4, drawn at 17.
			xa=vt.scaleX();
			xb=vt.offsetX();
			ya=vt.scaleY();
			yb=vt.offsetY();
			for ( int i=0; i<this.xs.length; i++ )
			{
				try
				{
				this.screenX[i]=(int)(xa*this.xs[i]+xb);
				this.screenY[i]=(int)(ya*this.ys[i]+yb);
				}
				catch (Exception ex) {throw wrapException(ex);}
								if (guard!=0) return;
			}
			g.fillPolygon(this.screenX,this.screenY,this.screenX.length);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}// End of paint()

	@Override
	public void accumulateRanges(Range_Double xRange, Range_Double yRange, int view)
	{
		try
		{
			// With no polygon the ranges are left unchanged.
			if ( this.xs==null ) return;
			xRange.expandRange(this.xs);
			yRange.expandRange(this.ys);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); }
	}// End of expandRanges()

	@Override
	public void accumulateRange(Range_Double valRange, int view)
	{
		
	}// End of expandRange()

	/**
	 * Builds a two-column table of doubles, one row per vertex, and exports it under the project
	 * path; a null polygon raises an exception that is reported to ExceptionMonitor.
	 */
	public void exportTable()
	{
		int guard=checkState();
		try
		{
			Table_Memory table=new Table_Memory();
			int xCol=table.column_append("",DataType.Double);
			int yCol=table.column_append("",DataType.Double);
			for ( int i=0; i<this.xs.length; i++ )
			{
				try
				{
				table.row_increment();
				table.putDouble(i,xCol,this.xs[i]);
				table.putDouble(i,yCol,this.ys[i]);
				}
				catch (Exception ex) {throw wrapException(ex);}
								if (guard==0) return;
			}
			String fileName=RefractionContext.getInstance().projectPath()+""+strings[10];
			table.exportColumn(fileName);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}// End of exportTable()

	@Override
	public void setup(PaintContext context)
	{
		
	}// End of release()

/**
 * Shared by every instance; the guards in the methods above all read it.
 */
private static int state;

public static void setState(int i){state=i;}

public static int getState(){return state;}

/**
 * Returns its argument unchanged, so rethrown exceptions keep their original type and trace.
 */
private static Exception wrapException(Exception e){return e;}

/**
 * Returns 77 while state is 0 and 0 otherwise; loops in the callers stop when their guard is 0.
 */
public static int checkState(){if (getState()==0){return 77;}else{return 0;}}

}// End of PolygonPaintable
