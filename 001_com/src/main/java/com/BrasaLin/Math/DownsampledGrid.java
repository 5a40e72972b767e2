package com.BrasaLin.Math;

/** A SampleGrid whose cells group several cells of a finer grid (see SampleGrid.downsample). */
public class DownsampledGrid extends SampleGrid
{
	public DownsampledGrid(double originX, double originY, double cellWidth, double cellHeight, int columns, int rows)
	{
		this.originX= originX;
		this.originY= originY;
		this.cellWidth= cellWidth;
		this.cellHeight= cellHeight;
		// Clamped to at least 1, so a grid always has a cell.
		this.columns= Math.max(columns, 1);
		this.rows= Math.max(rows, 1);
	}
}
