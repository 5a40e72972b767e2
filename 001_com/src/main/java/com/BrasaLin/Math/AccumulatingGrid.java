/*
 * Collects weighted samples on a grid and turns them into a straight-line fit per cell, then
 * spreads fits into cells with too little data. Each accumulate call finds the sample's cell
 * through the inherited locate, then adds the sample to five running sums in every cell of a
 * square window around it. computeLocalFit is run after accumulation. It solves least squares
 * where a cell has at least six hits, storing the slope in meanX and the intercept in meanY, and
 * then fills the remaining cells from nearby fitted ones. All arrays are indexed [column][row] and
 * are created by initArrays.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/** AccumulatingGrid adds features that are only necessary for an
	accumulating grid (currently, accumulate() and computeLocalFit()).
 */
public class AccumulatingGrid extends SampleGrid
{
	protected int maxHits= 0;
	public int[][] hitCounts= null;
	public float[][] sumX= null;
	public float[][] sumSquaredX= null;
	public float[][] sumXY= null;
	public float[][] sumY= null;
	/**
	 * Per-cell strength: the hit count for a fitted cell, or the summed neighbour weight for a
	 * filled-in cell.
	 */
	public float[][] weights= null;
	public boolean[][] filled= null;
	public float[][] meanX= null;
	public float[][] meanY= null;
	
	/**
	 * Half-width in cells of accumulate's window; the constructor keeps it within 0 to 10, e.g. -3
	 * becomes 0 and 15 becomes 10.
	 */
	protected int radius= 0;
	
	/**
	 * Messages for initArrays's two size checks: index 0 for fewer than one cell, index 1 for
	 * 50,000,000 cells or more.
	 */
	static final private String[] errorMessages;
	// Decodes the packed string table.
	static
	{String[] decoded= new String[2];
	java.util.Arrays.fill(decoded, "");
	int count= 0;
	String packed= "";
	int packedLength= "".length();
	int pieceLength= 11;
	int position= -1;
	while (packedLength > 0)
		{position++;
		char[] chars= packed.substring(position, position + pieceLength).toCharArray();
		for (int i= 0; i < chars.length; i++)
			{int mask;
			switch (i % 7)
				{case 0: mask= 8; break;
				case 1: mask= 6; break;
				case 2: mask= 81; break;
				case 3: mask= 107; break;
				case 4: mask= 16; break;
				case 5: mask= 38; break;
				default: mask= 119; break;
				}
			chars[i]^= 101 ^ mask;
			}
		decoded[count++]= new String(chars).intern();
		if ((position+= pieceLength) < packedLength)
			pieceLength= packed.charAt(position);
		else
			break;
		}
	errorMessages= decoded;
	}
	
	public AccumulatingGrid(double originX, double originY, double cellWidth, double cellHeight,
							int columns, int rows, int sampleRadius)
		throws Exception
	{try
	{initArrays(originX, originY, cellWidth, cellHeight, columns, rows);
	radius= sampleRadius;
	radius= Math.max(radius, 0);
	radius= Math.min(radius, 10);
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
	
	public void computeLocalFit()
		throws Exception
	{try
	{int count= 0;
	try
		{for (int y= 0; y < columns; y++)
			for (int x= 0; x < rows; x++)
				{filled[y][x]= false;
				if (hitCounts[y][x] >= 6)
					{count++;
					filled[y][x]= true;
					double sumPreviousX= sumX[y][x];
					double sumPreviousSquaredX= sumSquaredX[y][x];
					double sumPreviousXY= sumXY[y][x];
					double sumPreviousY= sumY[y][x];
					weights[y][x]= hitCounts[y][x];
					// With n hits, slope = (n·Σxy − Σx·Σy)/(n·Σx² − (Σx)²). For example, samples
					// (0,1) and (1,3) give n=2, Σx=1, Σx²=1, Σxy=3 and Σy=4, so the denominator is
					// 1, the slope 2 and the intercept 1.
					double squareSum= hitCounts[y][x] * sumPreviousSquaredX - sumPreviousX * sumPreviousX;
					// The denominator is near zero when all angles are about equal; then no line
					// is solved, and the cell still counts as filled with the meanX and meanY it
					// held before.
					if (Math.abs(squareSum) > 1e-5)
						{double intercept= (sumPreviousY * sumPreviousSquaredX - sumPreviousX * sumPreviousXY) / squareSum;
						double slope= (hitCounts[y][x] * sumPreviousXY - sumPreviousX * sumPreviousY) / squareSum;
						meanX[y][x]= (float) slope;
						meanY[y][x]= (float) intercept;
						}
					}
				}
		} catch (Exception e1) {throw e1;}
	// With no fitted cell, no pass below could fill anything and the while loop would never end.
	if (count < 1)
		return;
	// Fill empty cells from filled neighbours within four cells,
	// weighted by inverse squared distance, until no pass is incomplete.
	int radius= 4;
	// Cells filled earlier in a pass already act as neighbours later in the same pass; another
	// pass runs only while some cell found no filled neighbour.
	boolean insertion= true;
	try
		{while (insertion)
			{insertion= false;
			for (int y= 0; y < columns; y++)
				for (int x= 0; x < rows; x++)
					if (!filled[y][x])
						{float weightedSumX= 0;
						float weightedSumY= 0;
						float sumOfWeights= 1e-40f;
						int xStart= offsetColumnLeft(y, radius);
						int xEnd= offsetColumnRight(y, radius);
						int yStart= offsetRowUp(x, radius);
						int yEnd= offsetRowDown(x, radius);
						int includedCells= 0;
						int xTarget= xStart;
						try
							{while (xTarget <= xEnd)
								{int yTarget= yStart;
								try
									{while (yTarget <= yEnd)
										{if (filled[xTarget][yTarget])
											{try
												{includedCells++;
												double dx= y - xTarget;
												double dy= x - yTarget;
												double distance2= 1.0 + dx * dx + dy * dy;
												// A neighbour one column away gets 1/2, and one
												// diagonal step gets 1/3; this is then scaled by the
												// neighbour's weight, so weight 8 at one column
												// contributes 4.
												double influence= 1.0 / distance2;
												float weight= (float) influence * weights[xTarget][yTarget];
												weightedSumX+= weight * meanX[xTarget][yTarget];
												weightedSumY+= weight * meanY[xTarget][yTarget];
												sumOfWeights+= weight;
												} catch (Exception e1) {throw e1;}
											}
											yTarget++;
										}
									} catch (Exception e1) {throw e1;}
								xTarget++;
								}
						} catch (Exception e1) {throw e1;}
					try
						{if (includedCells >= 1)
							{filled[y][x]= true;
							try
								{weights[y][x]= sumOfWeights;
								meanX[y][x]= weightedSumX / sumOfWeights;
								meanY[y][x]= weightedSumY / sumOfWeights;
								} catch(Exception e1) {throw e1;}
							}
						else
							insertion= true;
						} catch(Exception e1) {throw e1;}
					}
			}
	} catch (Exception e1) {throw e1;}
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
	
	/** accumulate() takes a point in world space and a pair of
		sample values, and adds them to the running least-squares
		sums of every cell within radius of that point.
		The fits themselves are not updated until
		computeLocalFit() is called. */
	public void accumulate(double x, double y, float angle, float weight)
		throws Exception
	{try
	{locate(x, y);
	// The window is clamped to the grid: radius 2 around column 0, row 5 of a 10×10 grid covers
	// columns 0–2 and rows 3–7, which is 15 cells.
	int xStart= offsetColumnLeft(cellColumn, radius);
	int xEnd= offsetColumnRight(cellColumn, radius);
	int yStart= offsetRowUp(cellRow, radius);
	int yEnd= offsetRowDown(cellRow, radius);
	try
		{for (int targetX= xStart; targetX <= xEnd; targetX++)
			for (int targetY= yStart; targetY <= yEnd; targetY++)
				{try
					{hitCounts[targetX][targetY]++;
					maxHits= Math.max(maxHits, hitCounts[targetX][targetY]);
					// The sums treat angle as x and weight as y, so computeLocalFit fits weight as
					// a linear function of angle.
					float x2= angle * angle;
					float xy= angle * weight;
					sumX[targetX][targetY]+= angle;
					sumSquaredX[targetX][targetY]+= x2;
					sumXY[targetX][targetY]+= xy;
					sumY[targetX][targetY]+= weight;
					} catch (Exception e1) {throw e1;}
				}
	} catch (Exception e1) {throw e1;}
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
	
	protected void initArrays(double originX, double originY, double cellWidth, double cellHeight,
								int columns, int rows)
		throws Exception
	{try
	{this.originX= originX;
	this.originY= originY;
	this.cellWidth= cellWidth;
	this.cellHeight= cellHeight;
	this.columns= columns;
	this.rows= rows;
	// Multiplying as long keeps a product such as 100000×100000 from overflowing int before the
	// size checks.
	long totalCells= (long) columns * rows;
	try
		{if (totalCells < 1)
			throw new Exception(errorMessages[0]);
		} catch (Exception e1) {throw e1;}
	try
		{if (totalCells >= 50000000)
			throw new Exception(errorMessages[1]);
		} catch (Exception e1) {throw e1;}
	hitCounts= new int[columns][rows];
	sumX= new float[columns][rows];
	sumSquaredX= new float[columns][rows];
	sumXY= new float[columns][rows];
	sumY= new float[columns][rows];
	weights= new float[columns][rows];
	meanX= new float[columns][rows];
	meanY= new float[columns][rows];
	filled= new boolean[columns][rows];
	try
		{for (int y= 0; y < this.columns; y++)
			for (int x= 0; x < this.rows; x++)
				try
					{filled[y][x]= false;
					hitCounts[y][x]= 0;
					sumX[y][x]= 1e-40f;
					sumSquaredX[y][x]= 1e-40f;
					sumXY[y][x]= 1e-40f;
					weights[y][x]= 1e-40f;
					sumY[y][x]= 1e-40f;
				} catch (Exception e1) {throw e1;}
	} catch (Exception e1) {throw e1;}
	} catch (Exception e)
		{ExceptionMonitor.add(e);
		throw e;}
	}
}
