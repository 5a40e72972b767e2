/*
 * Static routines blend, deep-copy and smooth rectangular 3D float volumes, taking all sizes from
 * the [0] sub-arrays. Instance routines test two 2D segments for a crossing and repair
 * out-of-range array entries, keeping their state in public fields and a reusable buffer.
 * getInstance hands out one shared object. Every method reports any exception to ExceptionMonitor
 * and then returns null, false or nothing.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

public class VolumeFilter
{
	/**
	 * Segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) are inputs to intersects, which writes t, u and
	 * the crossing point ix, iy.
	 */
	public double x1, y1, x2, y2, x3, y3, x4, y4, t, u, ix, iy;
	
	protected static VolumeFilter instance = null;
	
 	/**
 	 * Scratch copy for interpolateRange, replaced only when an input is longer.
 	 */
 	protected double[] buffer = new double[100];
 	{String[] str=StrokeStyles.getStrings();
	if (RefractionContext.getCounter()==0) StrokeStyles.setStrings(new String[3]);
 	 
	}
	public static void blendVolume ( float currentVolume[][][], float maxVolume[][][], float currentDepth[][][] )
	{
		try{
		int x, y, z;
		int xd = currentVolume.length;
		int yd = currentVolume [ 0 ].length;
		int zd = currentVolume [ 0 ][ 0 ].length;
		
		float d;
		
		for ( x=0; x < xd; x++ )
		{
			for ( y=0; y < yd; y++ )
			{
				for ( z=0; z < zd; z++ )
				{
					d = currentDepth[ x ][ y ][ z ];
					// Example: d 0.25, current 8 and stored 4 give 2 + 3 = 5.
					maxVolume[ x ][ y ][ z ] = d * currentVolume[ x ][ y ][ z ] + ((float)1 - d) * maxVolume[ x ][ y ][ z ];
				}
			}
		}
		}
		catch(Exception e){ExceptionMonitor.add(e);}		
	}
	
	
	public static float[][][] copyVolume ( float volume[][][] )
	{try{
		int x, y, xd, yd, z, zd;
		
		xd = volume.length;
		yd = volume[ 0 ].length;
		zd = volume[ 0 ][ 0 ].length;
		
		float copy[][][] = new float[ xd ][ yd ][ zd ];
		for ( x=0; x < xd; x++ )
		{
			for ( y=0; y < yd; y++ )
			{
				for ( z=0; z < zd; z++ )
				{
					copy[ x ][ y ][ z ] = volume[ x ][ y ][ z ];
				}
			}
		}
		return copy;
	}
	catch(Exception e){ExceptionMonitor.add(e);}		
		return null;
	}
	public static void smoothVolume ( float volume[][][], int filterWidth, int filterHeight )
	{try{
		int x, y, z, i, j, k;
		
		int xd = volume.length;
		int yd = volume [ 0 ].length;
		int zd = volume [ 0 ][ 0 ].length;
		
		// The snapshot makes every neighbourhood read unsmoothed values rather than voxels already
		// rewritten in this pass.
		float saveArray[][][] = new float[ xd ][ yd ][ zd ];
		
		for ( x=0; x < xd; x++ )
		{
			for ( y=0; y < yd; y++ )
			{
				for ( z=0; z < zd; z++ )
				{
					saveArray[ x ][ y ][ z ] = volume [ x ][ y ][ z ];
				}
			}
		}
		
		double dfx, dfy, dfz, lightSum, lightValue;
		double voxelValue;
		
		for ( x=0; x < xd; x++ )
		{
			for ( y=0; y < yd; y++ )
			{
				for ( z=0; z < zd; z++ )
				{
					// x and y both use filterWidth, and z uses filterHeight; clipping at the
					// borders leaves edge voxels with fewer neighbours.
					int iStart = Math.max ( x - filterWidth, 0 );
					int iStop  = Math.min ( x + filterWidth, xd - 1 );
					int jStart = Math.max ( y - filterWidth, 0 );
					int jStop  = Math.min ( y + filterWidth, yd - 1 );
					int kStart = Math.max ( z - filterHeight, 0 );
					int kStop  = Math.min ( z + filterHeight, zd - 1 );
		
					// weighted average of the neighbourhood, weights fall off with distance
					lightSum = 0;
					voxelValue = 0;
					for ( i=iStart; i <= iStop; i++ )
					{
						for ( j=jStart; j <= jStop; j++ )
						{
							for ( k=kStart; k <= kStop; k++ )
							{
								dfx = 1.5 + Math.abs ( x - i );
								dfy = 1.5 + Math.abs ( y - j );
								dfz = 1.5 + Math.abs ( z - k );
								
								// The centre voxel weighs 1/4.5 and a face neighbour 1/5.5;
								// dividing by lightSum makes the weights sum to one.
								lightValue  = (1) / ( dfx + dfy + dfz );	
								lightSum   += lightValue;
								voxelValue += lightValue * saveArray[ i ][ j ][ k ];
							}
						}
					}

					volume[ x ][ y ][ z ] = (float)( voxelValue / lightSum );
				}
			}
		}
		}
		catch(Exception e){ExceptionMonitor.add(e);}		
	}
	public boolean intersects ()
	{try{
		double denom = ( ( y4 - y3 ) * ( x2 - x1 ) - ( x4 - x3 ) * ( y2 - y1 ) );
		double   num = ( ( x3 - x1 ) * ( y2 - y1 ) - ( y3 - y1 ) * ( x2 - x1 ) );
		
		// Parallel or degenerate segments give a near-zero denominator and count as no crossing.
		if ( Math.abs ( denom ) < 1.0e-12 ) return false;
		
		t = num / denom;

		ix = x3 + t * ( x4 - x3 );
		iy = y3 + t * ( y4 - y3 );
		
		// u uses y when segment 1-2 rises more than one unit, else x; e.g. (0,0)-(2,2) with
		// (0,2)-(2,0) gives t 0.5, point (1,1), u 0.5.
		if ( Math.abs ( y2 - y1 ) > 1 ) u = ( iy - y1 ) / ( y2 - y1 );
		else                            u = ( ix - x1 ) / ( x2 - x1 );

		// Both parameters must lie in [0, 1), so touching at the far end of either segment is not
		// a crossing.
		if ( u >= 0 && u < 1 && t >= 0 && t < 1 ) return true;
		}
		catch(Exception e){ExceptionMonitor.add(e);}		

		return false;
	}
	public static VolumeFilter getInstance ()
	{try{
		if ( instance == null ) instance = new VolumeFilter ();
		return instance;
		}
		catch(Exception e){ExceptionMonitor.add(e);}		
		return null;
	}
	public boolean interpolateRange(double w[], double domainStart, double domainEnd)
	{try{
		if ( w == null || w.length < 1 ) return false;
		if ( buffer.length < w.length ) buffer = new double[ w.length ];
	
		int i, j;
		int kStart  =  Integer.MAX_VALUE;
		int kStop   =  Integer.MIN_VALUE;
	
		for ( i=0; i < w.length; i++ )
		{
			buffer[ i ] = w[ i ];
		
			if ( w[ i ] >= domainStart && w[ i ] <= domainEnd )
			{
				kStart = Math.min ( i, kStart );
				kStop  = Math.max ( i, kStop  );
			}
		}
	
		// Entries before the first in-range index take its value; entries after the last take the
		// last one's value.
		if ( kStop >= kStart )
		{
			for ( j=0    ; j<  kStart; j++ ) w[ j ] = w[ kStart ];
			for ( j=kStop+1; j < w.length; j++ ) w[ j ] = w[ kStop  ];
		}
		else return false;
	
		// replace out-of-range values inside the span by linear interpolation of the nearest valid neighbours
		for ( j=kStart+1; j < kStop; j++ )
		{
			if ( w[ j ] < domainStart || w[ j ] >= domainEnd )
			{
				// The searches stop because kStart and kStop are in range and bracket j.
				int k1 = j - 1;
			
				while ( buffer[ k1 ] <  domainStart || buffer[ k1 ] >  domainEnd ) k1--;
				int k2 = j + 1;
				while ( buffer[ k2 ] <  domainStart || buffer[ k2 ] >  domainEnd ) k2++;
			
				// Example: 10 at index 2 and 40 at index 5 give, for j 3, 1/3*40 + 2/3*10 = 20.
				double d1 = (double)( j - k1 ) / (double)( k2 - k1 );
				double d2 = (double)( k2 - j ) / (double)( k2 - k1 );
				w[ j ] = d1 * buffer[ k2 ] + d2 * buffer[ k1 ];
			}
		}
		return true;
		}
		catch(Exception e){ExceptionMonitor.add(e);}		
		return false;
	}
}
