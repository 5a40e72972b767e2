package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;

public class GridInterpolator implements Paintable {
/**
 * @brief For interpolating a grid of XYZ points from a
 * scattered set of points.
 *
 * Each grid point is a weighted average of nearby values, using the
 * weight 0.2 / (0.2 + di * di + dj * dj) for a cell offset of (di, dj).
 */

protected double []xValues, yValues, zValues;

public boolean gridded = false;
/**
 * The map coordinate of the lower left grid point.
 */
public double originX, originY;
/**
 * Grid spacing.
 */
public double spacing;
/**
 * Number of grid points in the x direction.
 */
public int gridWidth;
/**
 * Number of grid points in the y direction.
 */
public int gridHeight;

/**
 * Grid cell counts.
 */
public int [][]counts;
/**
 * Grid cell weight sums.
 */
public float [][]weightSums;
/**
 * Grid cell weighted sums.
 */
public float [][]weightedSums;
/**
 * Grid weighted sums / weight sums
 */
public float grid [][];

public Range_Double valueRange = new Range_Double();

public float smoothedGrid [][];

public boolean[][] filled;
public float[][] kernel = new float[50][50];

public float minWeight = Float.MAX_VALUE,
             minError = Float.MAX_VALUE;
public int sampleCount = 0;

public int blockCols,
           blockRows;
public int [][]blockCounts;
public float [][]blockWeights,
                 blockWeightedSums,
                 blockMeans,
                 blockSmoothed;
public boolean [][]blockFilled;

public int cellX, cellY, blockX, blockY;

protected PlaneFitter trend = new PlaneFitter();

public boolean skipFit = false;

protected boolean needsPaint = true;
private static final String messages[];
static{
	String [] strs = new String[2];
	java.util.Arrays.fill(strs, "");
	int index = 0;
	String s = "";
	int p = -1, n = s.length();
	char c = 17;
	while(s.length() > 0){
		p++;
		char []chars = s.substring(p, p+c).toCharArray();
		for(int i=0; i<chars.length; i++){
			char ch = chars[i];
			switch(i % 7){
				case 0: ch ^= 28 ^ 73; break;
				case 1: ch ^= 28 ^ 122; break;
				case 2: ch ^= 28 ^ 61; break;
				case 3: ch ^= 28 ^ 127; break;
				case 4: ch ^= 28 ^ 6; break;
				case 5: ch ^= 28 ^ 106; break;
				default: ch ^= 28 ^ 82;
			}
			chars[i] = ch;
		}
		strs[index++] = new String(chars).intern();
		if((p += c) >= n)
			break;
		c = s.charAt(p);
	}
	messages = strs;
}

public GridInterpolator() throws Exception{
	try{
		allocate(0, 0, 100., 20, 20);
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
		throw e;
	}
}

public GridInterpolator(double x, double y, double spacing, int nx, int ny) throws Exception{
	try{
		allocate(x, y, spacing, nx, ny);
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
		throw e;
	}
}

/**
 * A grid over cell indices: nx by ny cells of spacing 1 from the origin 0, 0, whose samples are
 * added by cell with addSample.
 */
public GridInterpolator(int nx, int ny) throws Exception{
	try{
		allocate(0, 0, 1., nx, ny);
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
		throw e;
	}
}

/**
 * Clears the samples and the grid values, keeping the grid window.
 */
public void reset(){
	try{
		allocate(originX, originY, spacing, gridWidth, gridHeight);
		sampleCount = 0;
		gridded = false;
		needsPaint = true;
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

/**
 * Adds a weighted sample to the cell (x, y).
 */
public void addSample(int x, int y, float z, float w){
	try{
		accumulate(originX + (x + .5) * spacing, originY + (y + .5) * spacing, z, w);
		sampleCount += 1;
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

/**
 * Computes the grid from the samples (see computeGrid(boolean)), then runs the given number of
 * passes that smooth each cell without samples over its neighbours within one cell.
 *
 * @return
 * The grid values, indexed [x][y].
 */
public double[][] computeGrid(int passes, boolean isAdjusting){
	try{
		computeGrid(isAdjusting);
		for(int k=0; k<passes; k++){
			for(int i=0; i<gridWidth; i++)
				System.arraycopy(grid[i], 0, smoothedGrid[i], 0, gridHeight);
			for(int i=0; i<gridWidth; i++)
				for(int j=0; j<gridHeight; j++){
					if(counts[i][j] >= 1)
						continue;
					float weightedSum = 0.f,
					      weightSum = (float) 1.e-20;
					for(int i3=Math.max(0, i - 1); i3<=Math.min(gridWidth - 1, i + 1); i3++)
						for(int j3=Math.max(0, j - 1); j3<=Math.min(gridHeight - 1, j + 1); j3++){
							float w = kernel[Math.abs(i - i3)][Math.abs(j - j3)] * weightSums[i3][j3];
							weightedSum += w * smoothedGrid[i3][j3];
							weightSum += w;
						}
					grid[i][j] = weightedSum / weightSum;
				}
		}
		return copyGrid();
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
	return null;
}

/**
 * Smooths the grid: each cell becomes the mean of the cells within the radius (in cells), weighted
 * by exp(-decayRate * distance) and, with useWeights, by the cells' sample weights.
 *
 * @return
 * The smoothed grid values, indexed [x][y]; the grid keeps them too.
 */
public double[][] smoothGrid(int radius, double decayRate, boolean useWeights){
	try{
		for(int i=0; i<gridWidth; i++)
			System.arraycopy(grid[i], 0, smoothedGrid[i], 0, gridHeight);
		valueRange.clearRange();
		for(int i=0; i<gridWidth; i++)
			for(int j=0; j<gridHeight; j++){
				double weightedSum = 0.,
				       weightSum = 1.e-20;
				for(int i3=Math.max(0, i - radius); i3<=Math.min(gridWidth - 1, i + radius); i3++)
					for(int j3=Math.max(0, j - radius); j3<=Math.min(gridHeight - 1, j + radius); j3++){
						double d = Math.sqrt((i - i3) * (i - i3) + (j - j3) * (j - j3));
						double w = Math.exp(-decayRate * d);
						if(useWeights)
							w *= weightSums[i3][j3];
						weightedSum += w * smoothedGrid[i3][j3];
						weightSum += w;
					}
				grid[i][j] = (float) (weightedSum / weightSum);
				valueRange.expandRange(grid[i][j]);
			}
		needsPaint = true;
		return copyGrid();
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
	return null;
}

protected double[][] copyGrid(){
	double[][] values = new double[gridWidth][gridHeight];
	for(int i=0; i<gridWidth; i++)
		for(int j=0; j<gridHeight; j++)
			values[i][j] = grid[i][j];
	return values;
}

/**
 * Computes the grid window coordinates from the sample coordinates and
 * computes the grid values from the sample values.
 *
 * @param maxDistance
 * Grid points will be limited to the window needed to cover all the samples
 * plus a margin of this size.
 * @param spacing
 * The grid spacing.
 */
public void gridPoints(double maxDistance, double spacing){
	try{
		gridPointsAuto(maxDistance, spacing, false);
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

/**
 * Computes the grid window coordinates from the sample coordinates and
 * computes the grid values from the sample values.
 *
 * @param maxDistance
 * Grid points will be limited to the window needed to cover all the samples
 * plus a margin of this size.
 * @param spacing
 * The grid spacing.
 * @param isAdjusting
 * True to use fixed weights in place of the accumulated ones.
 */
public void gridPointsAuto(double maxDistance, double spacing, boolean isAdjusting){
	try{
		gridded = false;
		double xMin = Double.MAX_VALUE,
		yMin = Double.MAX_VALUE,
		xMax = -Double.MAX_VALUE,
		yMax = -Double.MAX_VALUE;
		for(int i=0; i<xValues.length; i++){
			xMin = Math.min(xMin, xValues[i] - maxDistance);
			xMax = Math.max(xMax, xValues[i] + maxDistance);
			yMin = Math.min(yMin, yValues[i] - maxDistance);
			yMax = Math.max(yMax, yValues[i] + maxDistance);
		}
		gridArea(xMin, yMin, xMax, yMax, spacing, isAdjusting);
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

/**
 * Computes the grid values from the sample values.
 *
 * @param isAdjusting
 * True to use fixed weights in place of the accumulated ones.
 */
public void gridArea(double xMin,  double yMin, double xMax, double yMax, double spacing, boolean isAdjusting){
	try{
		needsPaint = true;
		gridded = false;
		if(xValues == null)
			return;
		if(xValues.length < 2)
			return;

		int nx = 1 + (int) ((xMax - xMin) / spacing),
		ny = 1 + (int) ((yMax - yMin) / spacing);
		allocate(xMin, yMin, spacing, nx, ny);

		if(!skipFit){
			for(int i=0; i<xValues.length; i++){
				float z = (float) zValues[i];
				float w = 1.F;
				accumulate(xValues[i], yValues[i], z, w);
			}
			computeGrid(isAdjusting);
		}
		else
		{
			// Grid the residuals from a fitted plane, then add the plane back.
			trend.clear();
			for(int i=0; i<xValues.length; i++){
				trend.addPoint(xValues[i], yValues[i], zValues[i]);
			}
			trend.fitPlane();
			int i;
			for(i=0; i<xValues.length; i++){
				double fit = trend.slopeX * xValues[i] + trend.slopeY * yValues[i] + trend.offset;
				double z = zValues[i] - fit;
				accumulate(xValues[i], yValues[i], (float) z, 1.F);
			}
			computeGrid(isAdjusting);
			valueRange.clearRange();
			for(i=0; i<gridWidth; i++){
				for(int j=0; j<gridHeight; j++){
					double x = originX + i * spacing,
					y = originY + j * spacing,
					z = trend.slopeX * x + trend.slopeY * y + trend.offset;
					grid[i][j] += (float) z;
					valueRange.expandRange(grid[i][j]);
				}
			}
		}

	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

public void gridAreaDefault(double xMin,  double yMin, double xMax, double yMax, double spacing){
	try{
		gridArea(xMin,  yMin, xMax, yMax, spacing, false);
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

public void setSamples(double []x, double []y, double []z){
	try{
		needsPaint = true;
		if(x == null){
			xValues = null;
			yValues = null;
			zValues = null;
			return;
		}
		xValues = new double[x.length];
		yValues = new double[x.length];
		zValues = new double[x.length];
		System.arraycopy(x, 0, xValues, 0, x.length);
		System.arraycopy(y, 0, yValues, 0, x.length);
		System.arraycopy(z, 0, zValues, 0, x.length);
		return;
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

public void locateCell(double x, double y){
	try{
		cellX = (int) ((x - originX) / spacing);
		cellX = Math.max(cellX, 0);
		cellX = Math.min(cellX, gridWidth - 1);
		blockX = cellX / 10;
		cellY = (int) ((y - originY) / spacing);
		cellY = Math.max(cellY, 0);
		cellY = Math.min(cellY, gridHeight - 1);
		blockY = cellY / 10;
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

public float valueAt(double x, double y){
	try{
		locateCell(x, y);
		return grid[cellX][cellY];
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
	return 0;
}

protected void accumulate(double x, double y, float z, float w){
	try{
		gridded = false;
		minWeight = Math.min(minWeight, w);
		locateCell(x, y);
		counts[cellX][cellY] += 1;
		weightSums[cellX][cellY] += w;
		weightedSums[cellX][cellY] += z * w;
		blockCounts[blockX][blockY] += 1;
		blockWeights[blockX][blockY] += w;
		blockWeightedSums[blockX][blockY] += z * w;
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

public void computeGrid(){
	try{
		computeGrid(false);
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

public void computeGrid(boolean isAdjusting){

	try{
		gridded = false;
		int i, j;
		for(i=0; i<blockCols; i++)
			for(j=0; j<blockRows; j++){
				blockFilled[i][j] = false;
				if(blockCounts[i][j] < 1)
					continue;
				blockFilled[i][j] = true;
				float w = blockWeights[i][j];
				blockMeans[i][j] = blockWeightedSums[i][j] / (w + (float) 1.e-20);
				if(isAdjusting)
					blockWeights[i][j] = 1000.f;
			}
		float wConst = 0.1f * minWeight;
		wConst = Math.max(wConst, (float) 1.e-4);
		if(isAdjusting)
			wConst = 1.f;
		// Fill empty blocks from their filled neighbours until every block has a value.
		boolean allFilled = false;
		for(int k=1; !allFilled; k++){
			if(k > gridWidth + gridHeight)
				return;
			allFilled = true;
			for(i=0; i<blockCols; i++)
				for(j=0; j<blockRows; j++){
					if(blockFilled[i][j])
						continue;
					allFilled = false;
					float weightedSum = 0.f,
					              weightSum = (float) 1.e-20;
					int nFilledCells = 0;
					int i1 = Math.max(0, i - 5),
					i2 = Math.min(blockCols - 1, i + 5),
					j1 = Math.max(0, j - 5),
					j2 = Math.min(blockRows - 1, j + 5);
					for(int i3=i1; i3<=i2; i3++)
						for(int j3=j1; j3<=j2; j3++){
							if(!blockFilled[i3][j3])
								continue;
							float dsq = kernel[Math.abs(i - i3)][Math.abs(j - j3)],
							      w = dsq * blockWeights[i3][j3];
							weightedSum += w * blockMeans[i3][j3];
							weightSum += w;
							nFilledCells += 1;
						}
					if(nFilledCells >= 1){
						blockWeights[i][j] = wConst;
						blockMeans[i][j] = weightedSum / weightSum;
						blockFilled[i][j] = true;
					}
				}
		}

		for(i=0; i<blockCols; i++)
			for(j=0; j<blockRows; j++)
				blockSmoothed[i][j] = blockMeans[i][j];

		// Smooth the block means.
		for(i=0; i<blockCols; i++)
			for(j=0; j<blockRows; j++){

				float weightedSum = 0.f,
				              weightSum = (float) 1.e-20;
				int i1 = Math.max(0, i - 5),
				i2 = Math.min(blockCols - 1, i + 5),
				j1 = Math.max(0, j - 5),
				j2 = Math.min(blockRows - 1, j + 5);
				for(int i3=i1; i3<=i2; i3++)
					for(int j3=j1; j3<=j2; j3++){
						float dsq = kernel[Math.abs(i - i3)][Math.abs(j - j3)],
						      w = dsq * blockWeights[i3][j3];
						weightedSum += w * blockSmoothed[i3][j3];
						weightSum += w;
					}
				blockMeans[i][j] = weightedSum / weightSum;

			}

		wConst = 0.01f * minWeight;
		wConst = Math.max(wConst, (float) 1.e-4);
		if(isAdjusting)
			wConst = .1f;

		for( i=0; i<gridWidth; i++)
			for(j=0; j<gridHeight; j++){
				if(counts[i][j] < 1){
					grid[i][j] = blockMeans[i / 10][j / 10];
					weightSums[i][j] = wConst;
				}
				else{
					grid[i][j] = weightedSums[i][j] / weightSums[i][j];
					if(isAdjusting)
						weightSums[i][j] = 1.f;
				}
			}

		// Three smoothing passes over the empty cells with shrinking radii.
		for(int k=0; k<3; k++){

			int cellRadius;

			if(k == 0){
				wConst = 1.e-3f;
				cellRadius = 20;
			}
			else if(k == 1){
				wConst = .01f;
				cellRadius = 6;
			}
			else{
				wConst = .1f;
				cellRadius = 4;
			}

			for( i=0; i<gridWidth; i++)
				for(j=0; j<gridHeight; j++){
					if(counts[i][j] < 1){
						weightSums[i][j] = wConst;
					}
				}

			int i1, i2, j1, j2;

			valueRange.clearRange();
			for( i=0; i<gridWidth; i++)
				for( j=0; j<gridHeight; j++){
					smoothedGrid[i][j] = grid[i][j];
					valueRange.expandRange(grid[i][j]);
				}
			valueRange.clearRange();
			for( i=0; i<gridWidth; i++){
				for(j=0; j<gridHeight; j++){
					if(counts[i][j] < 1){
						float w,
						      weightedSum = 0.f,
						      weightSum = (float) 1.e-20;
						i1 = Math.max(0, i - cellRadius);
						i2 = Math.min(gridWidth - 1, i + cellRadius);
						j1 = Math.max(0, j - cellRadius);
						j2 = Math.min(gridHeight - 1, j + cellRadius);
						for(int i3=i1; i3<=i2; i3++)
							for(int j3=j1; j3<=j2; j3++){
								float dsq = kernel[Math.abs(i - i3)][Math.abs(j - j3)];
								w = dsq * weightSums[i3][j3];
								weightedSum += w * smoothedGrid[i3][j3];
								weightSum += w;
							}
						grid[i][j] = weightedSum / weightSum;
					}
					valueRange.expandRange(grid[i][j]);
				}
			}
		}

		gridded = true;

		return;
	}
	catch(Exception e){
		ExceptionMonitor.add(e);
	}
}

protected void allocate(double x, double y, double spacing, int nx, int ny) throws Exception{
/**
 * Allocates memory more or less as needed.
 * @param x
 * The  map X coord of the lower left grid point.
 * @param y
 * The  map Y coord of the lower left grid point.
 * @param spacing
 * The grid spacing.
 * @param nx
 * Number of x grid points.
 * @param ny
 * Number of y grid points.
 */

	try{
		minWeight = Float.MAX_VALUE;

		originX = x;
		originY = y;
		this.spacing = spacing;

		nx = Math.max(nx, 10);
		ny = Math.max(ny, 10);

		blockCols = nx / 10;
		if(nx % 10 != 0)
			blockCols += 1;
		blockRows = ny / 10;
		if(ny % 10 != 0)
			blockRows += 1;
		gridWidth = blockCols * 10;
		gridHeight = blockRows * 10;
		long totalGridPoints = (long)gridWidth * (long)gridHeight;
		if(totalGridPoints < 1)
			throw new Exception(messages[1]);
		if(totalGridPoints >= 50000000)
			throw new Exception(messages[0]);

		for(int i=0; i<kernel.length; i++)
			for(int j=0; j<kernel.length; j++){
				kernel[i][j] = .2f / (.2f + i * i + j * j);
			}

		blockCounts = new int [blockCols][blockRows];
		blockSmoothed = new float [blockCols][blockRows];
		blockWeights = new float [blockCols][blockRows];
		blockWeightedSums = new float [blockCols][blockRows];
		blockMeans = new float [blockCols][blockRows];
		blockFilled = new boolean [blockCols][blockRows];
		int i;
		for(i=0; i<blockCols; i++)
			for(int j=0; j<blockRows; j++){
				blockFilled[i][j] = false;
				blockCounts[i][j] = 0;
				blockWeights[i][j] = (float) 1.e-40;
				blockWeightedSums[i][j] = 0.f;
				blockMeans[i][j] = 0.f;
			}

		counts = new int [gridWidth][gridHeight];
		smoothedGrid = new float [gridWidth][gridHeight];
		weightSums = new float [gridWidth][gridHeight];
		weightedSums = new float [gridWidth][gridHeight];
		grid = new float [gridWidth][gridHeight];
		filled = new boolean [gridWidth][gridHeight];
		for(i=0; i<gridWidth; i++)
			for(int j=0; j<gridHeight; j++){
				filled[i][j] = false;
				counts[i][j] = 0;
				weightSums[i][j] = (float) 1.e-40;
				weightedSums[i][j] = 0.f;
				grid[i][j] = 0.f;
			}

	}
	catch(Exception e){
		ExceptionMonitor.add(e);
		throw e;
	}

}

@Override
public boolean isActive(int frameCount){
return needsPaint;
}

@Override
public int maxLevel(int layerCount){
return 0;
}

@Override
public void paint(PaintContext pc, int layer){
try{
    needsPaint = true;
	if(!gridded)
		return;
        if(pc.pass != 0)
          return;

	ColorScale cs = pc.colorScale;
	ViewTransform vt = pc.transform;
	Graphics2D g2 = pc.graphics;

	double xs = vt.getXScale(),
	xOrigin = vt.getXOrigin(),
	ys = vt.getYScale(),
	yOrigin = vt.getYOrigin();

	int pixelsPerCell = 1 + (int) (spacing * xs),
	halfCell = pixelsPerCell / 2;

	int i, j;
	for(i=0; i<gridWidth; i++)
		for(j=0; j<gridHeight; j++){
			double x = originX + i * spacing,
			       y = originY + j * spacing;
			int xPixel = (int) (xs * x + xOrigin),
			    yPixel = (int) (ys * y + yOrigin);
			g2.setColor(cs.getColor(grid[i][j]));
			g2.fillRect(xPixel, yPixel, pixelsPerCell, pixelsPerCell);
		}
	g2.setColor(Color.black);
	if(xValues != null)
	for(i=0; i<xValues.length; i++){
		int xPixel = (int) (xs * xValues[i] + xOrigin),
		    yPixel = (int) (ys * yValues[i] + yOrigin);
		g2.drawOval(xPixel - 7, yPixel - 7, 14, 14);
	}
	needsPaint = false;
}
catch(Exception e){
ExceptionMonitor.add(e);
}
}

@Override
public void accumulateRanges(Range_Double rx, Range_Double ry, int frameCount){
try{
	if(!gridded)
		return;
	rx.expandRange(originX);
	rx.expandRange(originX + gridWidth * spacing);
	ry.expandRange(originY);
	ry.expandRange(originY + gridHeight * spacing);
}
catch(Exception e){
ExceptionMonitor.add(e);
}
}

@Override
public void accumulateRange(Range_Double rz, int frameCount){
try{
        if(gridded)
          rz.expandRange(valueRange);
}
catch(Exception e){
ExceptionMonitor.add(e);
}
}

@Override
public void setup(PaintContext pc){
}

}
