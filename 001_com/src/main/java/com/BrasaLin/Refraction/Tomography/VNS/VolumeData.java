package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The sampled volume that the VNS reconstruction works on: sizeX by sizeY columns of sizeZ cells,
 * a mask of the columns that hold data, the depth of the model base in each column (geometry),
 * the reconstructed value of each cell with its weight, and the number of samples that fell in it.
 */
public class VolumeData
{
	protected int sizeX;
	protected int sizeY;
	protected int sizeZ;
	protected boolean[][] mask;
	protected float[][] geometry;
	protected float[][][] reconstruction;
	protected float[][][] dataWeights;
	protected float[][][] samples;

	public VolumeData(int sizeX, int sizeY, int sizeZ)
	{
		this.sizeX = Math.max(1, sizeX);
		this.sizeY = Math.max(1, sizeY);
		this.sizeZ = Math.max(1, sizeZ);
		mask = new boolean[this.sizeX][this.sizeY];
		geometry = new float[this.sizeX][this.sizeY];
		reconstruction = new float[this.sizeX][this.sizeY][this.sizeZ];
		dataWeights = new float[this.sizeX][this.sizeY][this.sizeZ];
		samples = new float[this.sizeX][this.sizeY][this.sizeZ];
		for (int x = 0; x < this.sizeX; x++)
			java.util.Arrays.fill(geometry[x], this.sizeZ - 1);
	}

	public int getSizeX() { return sizeX; }
	public int getSizeY() { return sizeY; }
	public int getSizeZ() { return sizeZ; }
	public boolean[][] getMask() { return mask; }
	public float[][] getGeometry() { return geometry; }
	public float[][][] getReconstruction() { return reconstruction; }
	public float[][][] getDataWeights() { return dataWeights; }
	public float[][][] getSamples() { return samples; }

	/** Adds a weighted sample to a cell: the cell keeps the weighted mean and the summed weight. */
	public void addSample(int x, int y, int z, float value, float weight)
	{
		try
		{
			// Out-of-range cells are ignored.
			if (x < 0 || y < 0 || z < 0 || x >= sizeX || y >= sizeY || z >= sizeZ) return;
			// Positive weights only, so total is never zero.
			if (weight <= 0.0f) return;
			float total = dataWeights[x][y][z] + weight;
			// Running weighted mean: mean 10 at weight 1, then value 20 at weight 3, gives 17.5 at
			// weight 4.
			reconstruction[x][y][z] = (reconstruction[x][y][z] * dataWeights[x][y][z] + value * weight) / total;
			dataWeights[x][y][z] = total;
			// Counts accepted samples whatever their weight.
			samples[x][y][z] += 1.0f;
			// Set by the first accepted sample; nothing here clears it.
			mask[x][y] = true;
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
