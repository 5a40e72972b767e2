package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A gridded velocity model for the refraction solver: gridX by gridY columns of gridZ layers.
 * Each column has its top height and the index of its deepest layer (layerDepth); each cell has
 * its velocity, the summed weight of the observations (observed) and the solver's estimate with
 * its weight (estimate, weightSum).
 */
public class VelocityModel
{
	protected int gridX;
	protected int gridY;
	protected int gridZ;
	protected float[][] topHeight;
	protected float[][] layerDepth;
	protected float[][][] velocity;
	protected float[][][] weightSum;
	protected float[][][] estimate;
	protected float[][][] observed;

	public VelocityModel(int gridX, int gridY, int gridZ)
	{
		this.gridX = Math.max(1, gridX);
		this.gridY = Math.max(1, gridY);
		this.gridZ = Math.max(1, gridZ);
		topHeight = new float[this.gridX][this.gridY];
		layerDepth = new float[this.gridX][this.gridY];
		velocity = new float[this.gridX][this.gridY][this.gridZ];
		weightSum = new float[this.gridX][this.gridY][this.gridZ];
		estimate = new float[this.gridX][this.gridY][this.gridZ];
		observed = new float[this.gridX][this.gridY][this.gridZ];
		for (int x = 0; x < this.gridX; x++)
			java.util.Arrays.fill(layerDepth[x], this.gridZ - 1);
	}

	public int getGridX() { return gridX; }
	public int getGridY() { return gridY; }
	public int getGridZ() { return gridZ; }
	public float[][] getTopHeight() { return topHeight; }
	public float[][] getLayerDepth() { return layerDepth; }
	public float[][][] getVelocity() { return velocity; }
	public float[][][] getWeightSum() { return weightSum; }
	public float[][][] getEstimate() { return estimate; }
	public float[][][] getObserved() { return observed; }

	/** Adds an observed velocity with its weight to a cell (the cell keeps the weighted mean). */
	public void addObservation(int x, int y, int z, float value, float weight)
	{
		try
		{
			if (x < 0 || y < 0 || z < 0 || x >= gridX || y >= gridY || z >= gridZ) return;
			// Positive weights only, so total is never zero.
			if (weight <= 0.0f) return;
			float total = observed[x][y][z] + weight;
			// Running weighted mean; observed keeps the summed weight, not a value. Mean 1500 at
			// weight 1, then 2500 at weight 1, gives 2000 at weight 2.
			velocity[x][y][z] = (velocity[x][y][z] * observed[x][y][z] + value * weight) / total;
			observed[x][y][z] = total;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
