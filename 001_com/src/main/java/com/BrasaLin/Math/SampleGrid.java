/*
 * Holds a regular grid's geometry and turns world coordinates into clamped cell indices. locate
 * writes its answer into the public fields queryX, queryY, cellColumn and cellRow, and each call
 * overwrites the last one; sampleLine and subclasses read those fields right after calling it.
 * downsample builds a coarser grid over the same area, and the two match methods compare geometry
 * within tolerances.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/** SampleGrid maps world positions onto a regular grid of cells;
	sampleLine() records GridCell samples along a line.
 */
public class SampleGrid
{	
	static final public String decodedText;
	// Decodes the packed string table.
	static
	{char[] decodedChars= "".toCharArray();
	for (int i= 0, len= decodedChars.length; i < len; i++)
	{int mask;
	switch (i % 7)
		{case 0: mask= 125; break;
		case 1: mask= 89; break;
		case 2: mask= 107; break;
		case 3: mask= 54; break;
		case 4: mask= 127; break;
		case 5: mask= 52; break;
		default: mask= 8; break;
		}
	decodedChars[i]^= 63 ^ mask;
	}
	decodedText= new String(decodedChars).intern();
	}
	
	protected double originX= 0;
	protected double originY= 0;
	protected double cellWidth= 100;
	protected double cellHeight= 100;
	protected int columns= 1;
	protected int rows= 1;
	
	public double queryX= 0;
	public double queryY= 0;
	public int cellColumn= 0;
	public int cellRow= 0;
	
	public ArrayList<GridCell> samples= new ArrayList<GridCell>();
	public int sampleCount= 0;
	public double sampleSpacing= 10;
	public double lineAngle;
	public double lineLength;
	
	public GridInterpolator toGeometry()
		throws Exception
	{try
	{return new GridInterpolator(originX, originY, cellWidth, columns, rows);
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
	
	/**
	 * The four offset helpers move an index and clamp it to the grid, so a window near an edge
	 * shrinks instead of leaving the arrays; e.g. column 1 minus 4 gives 0.
	 */
	protected int offsetColumnLeft(int columnIndex, int offset)
	{int result= columnIndex - offset;
	result= Math.max(0, result);
	result= Math.min(columns - 1, result);
	return result;}
	
	protected int offsetColumnRight(int columnIndex, int offset)
	{int result= columnIndex + offset;
	result= Math.max(0, result);
	result= Math.min(columns - 1, result);
	return result;}
	
	protected int offsetRowUp(int rowIndex, int offset)
	{int result= rowIndex - offset;
	result= Math.max(0, result);
	result= Math.min(rows - 1, result);
	return result;}
	
	protected int offsetRowDown(int rowIndex, int offset)
	{int result= rowIndex + offset;
	result= Math.max(0, result);
	result= Math.min(rows - 1, result);
	return result;}
	
	public DownsampledGrid downsample(int groupLength)
		throws Exception
	{try	
	{groupLength= Math.max(groupLength, 1);
	// Counts round up so that a partial group still gets a cell: 10 columns in groups of 3 make 4.
	int downColumns= columns / groupLength;
	try
		{if (columns % groupLength != 0)
			downColumns++;
		} catch(Exception e1) {throw e1;}
	int downRows= rows / groupLength;
	try
		{if (rows % groupLength != 0)
			downRows++;
		} catch(Exception e1) {throw e1;}
	double downCellWidth= groupLength * cellWidth;
	double downCellHeight= groupLength * cellHeight;
	// Moves the origin to the centre of the first group, since origins here are cell centres;
	// groups of 3 shift it one cell, groups of 1 not at all.
	double downOriginX= originX + (groupLength / 2.0 - 0.5) * cellWidth;
	double downOriginY= originY + (groupLength / 2.0 - 0.5) * cellHeight;
	return new DownsampledGrid(downOriginX, downOriginY, downCellWidth, downCellHeight, downColumns, downRows);
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
		
	public double getOriginY() {return originY;}
	public double getCellHeight() {return cellHeight;}
	public int getRows() {return rows;}
	public double getOriginX() {return originX;}
	public double getCellWidth() {return cellWidth;}
	public int getColumns() {return columns;}
	
	public void locate(double x, double y)
		throws Exception
	{try
	{queryX= x;
	queryY= y;
	// Rounding makes the origin the centre of cell 0. With origin 0 and width 100, x=149 gives
	// column 1, x=150 gives 2, and x=-500 clamps to 0.
	double columnPosition= (x - originX) / cellWidth;
	cellColumn= (int) Math.round(columnPosition);
	cellColumn= Math.max(cellColumn, 0);
	cellColumn= Math.min(cellColumn, columns - 1);
	double rowPosition= (y - originY) / cellHeight;
	cellRow= (int) Math.round(rowPosition);
	cellRow= Math.max(cellRow, 0);
	cellRow= Math.min(cellRow, rows - 1);
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
	
	public void sampleLine(double startX, double startY, double endX, double endY)
		throws Exception
	{try
	{double spanX= endX - startX;
	double spanY= endY - startY;
	lineAngle= Math.atan2(spanY, spanX);
	lineLength= Math.sqrt(spanX * spanX + spanY * spanY);
	// There are at least four samples, plus one per cell width of length. A 250-long line with
	// width 100 gives 6 samples 50 apart; a zero-length line puts 4 samples on the start point.
	sampleCount= 4 + (int) (lineLength / cellWidth);
	sampleSpacing= lineLength / (sampleCount - 1);
	double stepX= spanX / (sampleCount - 1);
	double stepY= spanY / (sampleCount - 1);
	// The list only grows and is reused between calls, so entries past sampleCount keep older
	// values.
	try
		{while (samples.size() <= sampleCount)
			samples.add(new GridCell());
		} catch (Exception e1) {throw e1;}
	for (int i= 0; i < sampleCount; i++)
		{try
		{GridCell cell= samples.get(i);
		cell.index= i;
		cell.worldX= startX + stepX * i;
		cell.worldY= startY + stepY * i;
		// Each locate overwrites the shared fields, so afterwards they describe the last sample.
		locate(cell.worldX, cell.worldY);
		cell.cellColumn= cellColumn;
		cell.cellRow= cellRow;
		} catch (Exception e1) {throw e1;}
		}
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
	
	public boolean matchesGrid(SampleGrid grid)
		throws Exception
	{try
	{return grid.matchesGeometry(originX, originY, cellWidth, cellHeight, columns, rows);
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
	
	public boolean matchesGeometry(double otherOriginX, double otherOriginY, double otherCellWidth, double otherCellHeight,
									int otherColumns, int otherRows)
		throws Exception
	{try
	{if (otherColumns != columns)
		return false;
	else if (otherRows != rows)
		return false;
	else if (Math.abs(cellWidth - otherCellWidth) > 0.01)
		return false;
	else if (Math.abs(cellHeight - otherCellHeight) > 0.01)
		return false;
	else if (Math.abs(originX - otherOriginX) > 1)
		return false;
	else if (Math.abs(originY - otherOriginY) > 1)
		return false;
	else
		return true;
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
}
