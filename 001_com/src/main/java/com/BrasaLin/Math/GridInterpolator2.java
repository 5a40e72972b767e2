package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.PointPlot;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Graphics2D;

/**
 * Rectangular grid interpolator for gridding scattered data. Samples are accumulated per cell as weighted
 * averages, then empty cells are filled from weighted averages of nearby cells.
 * Grid index = coordinate / cell size.
 */
public class GridInterpolator2 implements Paintable
	{

	private static final String[] columnNames;

	static
		{
		String[] decoded = new String[ 7 ];
		java.util.Arrays.fill(decoded, "");
		int count = decode( "", '\u0006', 94, decoded, 0 );
		decode( "", '\b', 114, decoded, count );
		columnNames = decoded;
		}

	// PROPERTIES
	
	public double cellSize = 100;
	public int rows, columns;					// dimensions of grid
	public int maxX = Integer.MIN_VALUE;		// max cell with a defined value
	public int minX = Integer.MAX_VALUE;		// min cell with a defined value
	public int maxY = Integer.MIN_VALUE;		// max cell with a defined value
	public int minY = Integer.MAX_VALUE;		// min cell with a defined value
	public boolean[][] hasValue;		// cell has a value
	public boolean[][] filled;			// processing flag
	public boolean[][] mask;
	public double[][] weightedSum;		// sum of weight * value
	public double[][] weightSum;		// sum of weight
	public double[][] values;			// grid values; valid after calling fillGaps()
		

	/**
	 * Construct with specified number of columns and rows and cell size. Start X and Y cells default to (0,0).
	 * Need to call addSample() repeatedly.
	 */
	public GridInterpolator2( int columnCount, int rowCount, double cellSize )
		{
		try
			{
			this.cellSize = cellSize;
			maxX = columnCount - 1;
			minX = 0;
			maxY = rowCount - 1;
			minY = 0;
			rows = columnCount;
			columns = rowCount;
			allocate();
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}
	
	
	/**
	 * Construct by finding grid dimensions and limits that will contain the specified values.
	 * @param useSlope true to store the slope value, false to store the intercept value.
	 */
	public GridInterpolator2( PointPlot points, double cellSize, boolean useSlope, double fitWidth )
		{
		String[] stopFlags = LoopGuard.stopFlags();
		try
			{
			this.cellSize = cellSize;
			Range_Double pRange = new Range_Double();
			Range_Double vRange = new Range_Double();
			for( UpholeModel p : points.points )
				{
				int x = (int)( p.depth / this.cellSize );
				int y = (int)( p.velocity / this.cellSize );
				maxX = Math.max( maxX, x );
				minX = Math.min( minX, x );
				maxY = Math.max( maxY, y );
				minY = Math.min( minY, y );
				pRange.expandRange( p.depth );
				vRange.expandRange( p.velocity );
				if( stopFlags != null ) return;
				}
			//calc cell spacing
			double pRangeExp = pRange.range() + cellSize;
			double vRangeExp = vRange.range() + cellSize;
			double pointArea = pRangeExp * vRangeExp;
			double pointDensity = Math.sqrt( pointArea );
			double numberCells = Math.sqrt( 10.0 + points.points.size() );
			double heuristicCellSize = (pointDensity / numberCells);
			rows = maxX - minX + 1;
			columns = maxY - minY + 1;
			allocate();
			// populate the grid
			for( int rx = 0; rx < rows; rx++ )
				{
				if( stopFlags != null ) return;
				for( int ry = 0; ry < columns; ry++ )
					{
					int x = rx + minX;
					int y = ry + minY;
					double fx = x * this.cellSize;
					double fy = y * this.cellSize;
					double maxDist = 0.4 * heuristicCellSize;
					points.estimateFit( fx, fy, fitWidth, true, maxDist );
					double fitWeight = 1.0;
					if( useSlope ) addSample( rx, ry, points.fitSlope, fitWeight );
					else addSample( rx, ry, points.fitIntercept, fitWeight );
					}
				}
			fillGaps( 20 );
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}
	
	
	/**
	 * Construct by finding grid dimensions and limits that will contain the specified values.
	 * First simply looks through the values for min and max. Second actually adds the values,
	 * for each call addSample().
	 */
	public GridInterpolator2( Table_Abstract table, Table_Abstract surveyTable, String zCol, double cellSize )
		{
		String[] stopFlags = LoopGuard.stopFlags();
		try
			{
			this.cellSize = cellSize;
			int xCol = -1, yCol = -1, zCol_ = -1, skipCol = -1;
			// pass 1: find grid limits
			// get column numbers
			for( int t = 0; t <= 1; t++ )
				{
				if( stopFlags != null ) return;
				Table_Abstract input = (t == 0)?table: surveyTable;
				xCol = input.column_indexOfColumn( columnNames[1] );
				yCol = input.column_indexOfColumn( columnNames[5] );
				zCol_ = input.column_indexOfColumn( zCol );
				skipCol = input.column_indexOfColumn( columnNames[0] );
				for( int r = 0; r < input.row_count(); r++ )
					{
					boolean skip = input.getBool( r, skipCol );
					if( skip ) continue;
					double xVal = input.getDouble( r, xCol );
					double yVal = input.getDouble( r, yCol );
					input.getDouble( r, zCol_ );
					int x = (int)( xVal / this.cellSize );
					int y = (int)( yVal / this.cellSize );
					maxX = Math.max( maxX, x );
					minX = Math.min( minX, x );
					maxY = Math.max( maxY, y );
					minY = Math.min( minY, y );
					}
				}
			rows = maxX - minX + 1;
			columns = maxY - minY + 1;
			allocate();
			// pass 2: populate the grid
			// get column numbers
			for( int t = 0; t <= 1; t++ )
				{
				if( stopFlags != null ) return;
				Table_Abstract input = (t == 0)?table: surveyTable;
				xCol = input.column_indexOfColumn( columnNames[3] );
				yCol = input.column_indexOfColumn( columnNames[6] );
				zCol_ = input.column_indexOfColumn( zCol );
				skipCol = input.column_indexOfColumn( columnNames[2] );
				for( int r = 0; r < input.row_count(); r++ )
					{
					boolean skip = input.getBool( r, skipCol );
					if( skip ) continue;
					double xVal = input.getDouble( r, xCol );
					double yVal = input.getDouble( r, yCol );
					double zVal = input.getDouble( r, zCol_ );
					int x = (int)( xVal / this.cellSize );
					int y = (int)( yVal / this.cellSize );
					addSample( x - this.minX, y - this.minY, zVal, 1.0 );
					}
				}
			fillGaps( 20 );
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}
	

	protected void allocate()
		{
		try
			{
			hasValue = new boolean[ rows ][ columns ];
			filled = new boolean[ rows ][ columns ];
			mask = new boolean[ rows ][ columns ];
			weightedSum = new double[ rows ][ columns ];
			weightSum = new double[ rows ][ columns ];
			values = new double[ rows ][ columns ];
			clearCells();
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}


	public void clearCells()
		{
		String[] stopFlags = LoopGuard.stopFlags();
		try
			{
			for( int rx = 0; rx < rows; rx++ )
				{
				if( stopFlags != null ) break;
				for( int ry = 0; ry < columns; ry++ )
					{
					hasValue[ rx ][ ry ] = false;
					weightedSum[ rx ][ ry ] = 0.0;
					weightSum[ rx ][ ry ] = 0.0;
					}
				}
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}
	
	
	/**
	 * Lookup value at map location from completed grid.
	 * @param x location in the same units as the cell size
	 * @param y location in the same units as the cell size
	 */
	public double valueAt( double x, double y )
		{
		try
			{
			int xIndex = (int)( x / this.cellSize );
			int yIndex = (int)( y / this.cellSize );
			xIndex -= this.minX;
			yIndex -= this.minY;
			xIndex = Math.max( xIndex, 0 );
			xIndex = Math.min( xIndex, rows - 1 );
			yIndex = Math.max( yIndex, 0 );
			yIndex = Math.min( yIndex, columns - 1 );
			return values[ xIndex ][ yIndex ];
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		return 0;
		}
	
	
	/**
	 * Add another input data value.
	 * @param weight clamped to at least 0.01; weights are blended for multiple values at a point.
	 */
	public void addSample( int x, int y, double value, double weight )
		{
		try
			{
			weight = Math.max( 0.01, weight );
			weightedSum[ x ][ y ] += value * weight;
			weightSum[ x ][ y ] += weight;
			hasValue[ x ][ y ] = true;
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}
	

	/**
	 * Call after populating and before rendering.
	 */
	public void fillGaps( int maxFill )
		{
		String[] stopFlags = LoopGuard.stopFlags();
		try
			{
			// set weighted sums into values
			int populatedCount = 0;
			for( int rx = 0; rx < rows; rx++ )
				{
				if( stopFlags != null ) break;
				for( int ry = 0; ry < columns; ry++ )
					{
					if( hasValue[ rx ][ ry ] )
						{
						values[ rx ][ ry ] = weightedSum[ rx ][ ry ] / weightSum[ rx ][ ry ];
						populatedCount++;
						}
					}
				}
			if( populatedCount < 1 ) return;
			int maxIterations = Math.max( rows, columns );
			int fillDistanceStart = maxFill;
			int fillDistance = fillDistanceStart;
			boolean done = false;
			int countdown = 0;
			while( !done && stopFlags == null )
				{
				try { if( countdown++ > maxIterations ) throw new Exception( columnNames[4] ); }
				catch( Exception e ) { e.printStackTrace(); break; }
				done = true;
				// copy hasValue to filled
				fillDistance++;
				fillDistance = Math.min( fillDistance, fillDistanceStart );
				populatedCount = 0;
				for( int rx = 0; rx < rows; rx++ )
					{
					if( stopFlags != null ) break;
					for( int ry = 0; ry < columns; ry++ )
						{
						filled[ rx ][ ry ] = hasValue[ rx ][ ry ];
						if( hasValue[ rx ][ ry ] )
							populatedCount++;
						}
					}
				// for each empty cell, iterate nearby and adjust map
				int near = fillDistance;
				for( int rx = 0; rx < rows; rx++ )
					{
					if( stopFlags != null ) break;
					for( int ry = 0; ry < columns; ry++ )
						{
						if( hasValue[ rx ][ ry ] ) continue;		// caution: if the map starts out with hasValue all true, nothing will happen
						// check to see if there are any adjacent values, so that we need to fill this location
						done = false;
						int minX_ = Math.max( rx - 1, 0 );
						int maxX_ = Math.min( rx + 1, rows - 1 );
						int minY_ = Math.max( ry - 1, 0 );
						int maxY_ = Math.min( ry + 1, columns - 1 );
						int nearbyCount = 0;
						for( int fx = minX_; fx <= maxX_; fx++ )
							{
							for( int fy = minY_; fy <= maxY_; fy++ )
								{
								if( hasValue[ fx ][ fy ] ) nearbyCount++;
								}
							}
						if( nearbyCount < 1 ) continue;
						// iterate again, and weight average, fill map if found
						minX_ = Math.max( rx - near, 0 );
						maxX_ = Math.min( rx + near, rows - 1 );
						minY_ = Math.max( ry - near, 0 );
						maxY_ = Math.min( ry + near, columns - 1 );
						float sumW = 0, sumV = 0;
						for( int fx = minX_; fx <= maxX_; fx++ )
							{
							if( stopFlags != null ) break;
							for( int fy = minY_; fy <= maxY_; fy++ )
								{
								if( !hasValue[ fx ][ fy ] ) continue;
								int dx = Math.abs( rx - fx );
								int dy = Math.abs( ry - fy );
								float wX = (float)near / (1 + dx);
								float wY = (float)near / (1 + dy);
								float w = wX * wY;
								w *= (float)weightSum[ fx ][ fy ];			// take original sample density into account
								sumV += values[ fx ][ fy ] * w;
								sumW += w;
								}
							}
						filled[ rx ][ ry ] = true;
						// store the weighted average
						values[ rx ][ ry ] = sumV / sumW;
						weightSum[ rx ][ ry ] = 0.5;
						}
					}
				// copy filled to hasValue
				for( int rx = 0; rx < rows; rx++ )
					{
					if( stopFlags != null ) break;
					for( int ry = 0; ry < columns; ry++ )
						{
						hasValue[ rx ][ ry ] = filled[ rx ][ ry ];
						}
					}
				}
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}
	

	// PAINTABLE API
	
	@Override
	public boolean isActive( int layer )
		{
		return true;
		}
	
	
	@Override
	public int maxLevel( int layer ) { return 1; }

	
	@Override
	public void paint( PaintContext pcon, int layer )
		{
		String[] stopFlags = LoopGuard.stopFlags();
		try
			{
			ColorScale cs		= pcon.colorScale;
			ViewTransform vt 	= pcon.transform;
			Graphics2D g		= pcon.graphics;
			double pScale		= vt.getScaleX();
			double pOffset		= vt.getOffsetX();
			double vScale		= vt.getScaleY();
			double vOffset		= vt.getOffsetY();
			int cellPixels = 1 + (int)( cellSize * pScale );
			int diam = cellPixels / 2;
			diam = Math.max( diam, 1 );
			int size = 1 + 2 * diam;
			for( int rx = 0; rx < rows; rx++ )
				{
				if( stopFlags != null ) break;
				for( int ry = 0; ry < columns; ry++ )
					{
					double value = values[ rx ][ ry ];
					double meterX = (rx + minX) * cellSize;
					double meterY = (ry + minY) * cellSize;
					int plotX = (int)( pScale * meterX + pOffset );
					int plotY = (int)( vScale * meterY + vOffset );
					boolean visible = cs.isVisible( value );
					if( visible )
						{
						g.setColor( cs.colorFor( value ) );
						g.fillRect( plotX - diam, plotY - diam, size, size );
						}
					}
				}
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}

	
	@Override
	public void accumulateRanges( Range_Double pRange, Range_Double vRange, int layer )
		{
		try
			{
			pRange.expandRange( minX * cellSize );
			pRange.expandRange( maxX * cellSize );
			vRange.expandRange( minY * cellSize );
			vRange.expandRange( maxY * cellSize );
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}


	@Override
	public void accumulateRange( Range_Double range, int layer )
		{
		String[] stopFlags = LoopGuard.stopFlags();
		try
			{
			for( int rx = 0; rx < rows; rx++ )
				{
				if( stopFlags != null ) break;
				for( int ry = 0; ry < columns; ry++ )
					{
					range.expandRange( values[ rx ][ ry ] );
					}
				}
			}
		catch( Exception ex ) { ex.printStackTrace(); }
		}

	
	@Override
	public void setup( PaintContext pcon ) { }


	/**
	 * Decodes length-prefixed, XOR-masked strings from data into out, starting at index count.
	 * @return the next free index in out
	 */
	private static int decode( String data, char firstLength, int key, String[] out, int count )
		{
		int pos = 0;
		int len = firstLength;
		while(data.length() > 0)
			{
			char[] chars = data.substring( pos, pos + len ).toCharArray();
			for( int i = 0; i < chars.length; i++ )
				chars[ i ] = (char)( chars[ i ] ^ ( key ^ maskFor( i ) ) );
			out[ count++ ] = new String( chars ).intern();
			pos += len;
			if( pos >= data.length() ) return count;
			len = data.charAt( pos );
			pos++;
			}
		return count;
		}


	private static int maskFor( int index )
		{
		switch( index % 7 )
			{
			case 0: return 120;
			case 1: return 14;
			case 2: return 117;
			case 3: return 101;
			case 4: return 49;
			case 5: return 12;
			default: return 16;
			}
		}
	
	}
