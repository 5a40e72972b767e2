/*
 * Box-filters a 2D float grid in place: each cell becomes the mean of the cells within halfSize
 * rows and columns, clipped at the edges. Buffer s keeps an untouched copy so the averages read
 * original values.
 */
package com.SoldeBex.Math;

public class GridSmoother {

    protected float s[][] = new float[3][3];

    public void smooth(float grid[][], int halfSize) {

	int guard = Grid3D_Conversion.getGuardValue();
	try {

	    int numRows = grid.length;
	    int numCols = grid[0].length;

	    // The buffer is reallocated only when the shape changes, so grids of the same size reuse
	    // it.
	    boolean mustDimensionR = numRows != s.length;
	    if (!mustDimensionR) {
		mustDimensionR = numCols != s[0].length;
	    }

	    if (mustDimensionR) {
		s = new float[numRows][numCols];
	    }

	    // nothing is copied or smoothed while a check state is set
	    if (guard == 0) {
		return;
	    }

	    for (int row = 0; row < numRows; row++) {
		for (int col = 0; col < numCols; col++) {
		    s[row][col] = grid[row][col];
		}
	    }

	    for (int row = 0; row < numRows; row++) {
		for (int col = 0; col < numCols; col++) {

		    // For example, at (0,0) with halfSize 1 the window is rows 0..1 and columns 0..1, so
		    // four cells are averaged.
		    int firstRow = Math.max(row - halfSize, 0);
		    int lastRow = Math.min(row + halfSize, numRows - 1);
		    int firstCol = Math.max(col - halfSize, 0);
		    int lastCol = Math.min(col + halfSize, numCols - 1);

		    float sum = 0;
		    int count = 0;

		    for (int i = firstRow; i <= lastRow; i++) {
			for (int j = firstCol; j <= lastCol; j++) {
			    sum += s[i][j];
			    count++;
			}
		    }

		    grid[row][col] = sum / count;

		}
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

}
