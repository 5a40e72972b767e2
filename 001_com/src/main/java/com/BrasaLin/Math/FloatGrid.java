package com.BrasaLin.Math;

/** A SampleGrid holding one float value per cell, values[column][row]. */
public class FloatGrid extends SampleGrid
{
	protected float[][] values;

	public FloatGrid(double originX, double originY, double cellWidth, double cellHeight, int columns, int rows)
	{
		this.originX= originX;
		this.originY= originY;
		this.cellWidth= cellWidth;
		this.cellHeight= cellHeight;
		this.columns= Math.max(columns, 1);
		this.rows= Math.max(rows, 1);
		// Indexed [column][row], at least 1 x 1 because of the clamps above.
		this.values= new float[this.columns][this.rows];
	}

	/**
	 * Returns the live array, so writes through it change the grid.
	 */
	public float[][] getValues() {return values;}

	public void fill(float value)
	{for (float[] column : values)
		java.util.Arrays.fill(column, value);
	}

	/** Value of the cell nearest to the world location (clamped to the grid). */
	public float valueAt(double x, double y) throws Exception
	{locate(x, y);
	// Relies on locate setting cellColumn and cellRow before they are read.
	return values[cellColumn][cellRow];
	}
}
