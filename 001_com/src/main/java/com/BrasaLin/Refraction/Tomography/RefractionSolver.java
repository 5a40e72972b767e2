/*
 * Rebuilds a 3D velocity grid by pooling fine cells into horizontal blocks and filling poorly
 * observed blocks from well-observed neighbours. It then smooths the blocks, blends them back with
 * the per-cell observations and smooths the result into the velocity grid. The solver keeps the
 * arrays returned by the model's getters and writes its results into velocity, estimate and
 * weightSum. initialize must run before reconstruct. Each reconstruct call runs computeAverages,
 * relax, smooth and then its own blending steps in that order. Block arrays are indexed
 * [blockX][blockY][layer], while fine arrays are indexed [x][y][layer].
 */
package com.BrasaLin.Refraction.Tomography;

public class RefractionSolver
{
	
	protected int gridX = 0;
	protected int gridY = 0;
	protected int gridZ = 0;
	
	/**
	 * Per-cell grids taken from the model: velocity is read and rewritten, observed supplies the
	 * per-cell weights, and estimate and weightSum receive the blended values.
	 */
	protected float[][][] velocity;
	protected float[][][] weightSum;
	protected float[][][] estimate;
	protected float[][][] observed;
	
	protected float[][] topHeight;
	/**
	 * Per-column layer limit: a cell at layer index d takes part only while d <= layerDepth at its
	 * column.
	 */
	protected float[][] layerDepth;
	/**
	 * Block-scale state: prior and precision hold the current values, candidate and
	 * previousPrecision hold the snapshot taken by copyState or smooth's scratch output, and empty
	 * marks blocks with no usable fine cell.
	 */
	protected float[][][] prior;
	protected float[][][] precision;
	protected float[][][] candidate;
	protected float[][][] previousPrecision;
	protected boolean[][][] empty;
	
	protected int blockSize;
	protected int blocksX;
	protected int blocksY;
	
	/**
	 * A block counts as constrained once its precision reaches this value; filled blocks are set
	 * to 1.01 times it, so later passes treat them as sources.
	 */
	protected float precisionLimit = 10.0f;
	/**
	 * Mean block precision from smooth; reconstruct divides the mean observed weight by it to
	 * bring block precisions onto the per-cell scale.
	 */
	protected float scale = 1.0f;
	protected float ratio = 9.0f;
	protected int iteration = 1;
	protected int mode = 1;
	
	/**
	 * Distance falloff tables indexed by the absolute offset, both holding 1 at offset 0.
	 */
	protected float[] kernelXY;
	protected float[] kernelZ;
	
	protected double maxPrecision = 0;

	/**
	 * Message fragments that reconstruct joins with the mode and iteration in its progress line.
	 */
	private static final String[] strings;

	// Decodes the packed message strings
	static
	{
		// Each chunk of the packed literal is XOR-transformed one character at a time and interned
		// into the next slot; the character that follows a chunk gives the length of the next
		// chunk.
		final String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		final String packed = "";
		final int packedLength = packed.length();
		int chunkLength = 4;
		int pos = -1;
		while(packedLength > 0)
		{
			pos++;
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for( int n = 0; n < chars.length; n++ )
			{
				int key;
				switch( n % 7 )
				{
					case 0:
						key = 25;
						break;
					case 1:
						key = 38;
						break;
					case 2:
						key = 5;
						break;
					case 3:
						key = 118;
						break;
					case 4:
						key = 2;
						break;
					case 5:
						key = 69;
						break;
					default:
						key = 80;
						break;
				}
				chars[n] = (char) (chars[n] ^ (77 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if( pos >= packedLength )
				break;
			chunkLength = packed.charAt(pos);
		}
		strings = decoded;
	}

	// Attaches the model and allocates the working arrays
	public void initialize(VelocityModel model, int blockSize, int iteration)
	{
		try
		{
			this.iteration = iteration;
			// Block size is at least 3, so a request of 1 becomes 3.
			this.blockSize = Math.max(3, blockSize);
			
			// Attach grid and metadata from the velocity model
			gridX = model.getGridX();
			gridY = model.getGridY();
			gridZ = model.getGridZ();
			
			topHeight = model.getTopHeight();
			layerDepth = model.getLayerDepth();
			
			velocity = model.getVelocity();
			weightSum = model.getWeightSum();
			estimate = model.getEstimate();
			observed = model.getObserved();

			// Compute number of coarse blocks in each horizontal direction
			blocksX = 1 + gridX / this.blockSize;
			blocksY = 1 + gridY / this.blockSize;

			// Allocate block-scale working arrays
			prior = new float[blocksX][blocksY][gridZ];
			precision = new float[blocksX][blocksY][gridZ];
			candidate = new float[blocksX][blocksY][gridZ];
			previousPrecision = new float[blocksX][blocksY][gridZ];
			empty = new boolean[blocksX][blocksY][gridZ];

			// Initialize smoothing kernels
			final int kernelSize = Math.max(blocksX + 1, blocksY + 1);
			kernelXY = new float[kernelSize];
			kernelZ = new float[gridZ];
			
			for( int d = 0; d < gridZ; d++ )
				kernelZ[d] = 0.1f / (0.1f + d);
			
			for( int d = 0; d < kernelSize; d++ )
				kernelXY[d] = 0.5f / (0.5f + d);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	// Runs one reconstruction pass
	public void reconstruct(int radiusXY, int radiusZ, float alpha, int mode)
	{
		try
		{
			System.out.println("" + RefractionSolver.strings[1] +mode+ RefractionSolver.strings[0] +iteration);
			
			// Store mode for use throughout the iteration
			this.mode = mode;
			computeAverages();
			relax();
			smooth(radiusXY, radiusZ);

			// Compute global mean CMP weight.
			double totalCMP = 0.0;
			for( int v = 0; v < gridX; v++ )
			{
				for( int w = 0; w < gridY; w++ )
					for( int d = 0; d < gridZ; d++ )
						totalCMP += observed[v][w][d];
			}
			// The mean observed weight per cell, with cells beyond layerDepth included in the
			// denominator.
			ratio = (float) (totalCMP / (gridX * gridY * gridZ));
			
			// Rescales block precision to the size of the observed weights, so alpha weighs the
			// two sources on comparable terms.
			final float blockScale = ratio / scale;
			int reset = 0;
			
			// Blend the block-scale prior with the per-cell observations.
			for( int v = 0; v < gridX; v++ )
			{
				for( int w = 0; w < gridY; w++ )
					for( int d = 0; d < gridZ; d++ )
					{
						if( !(d <= layerDepth[v][w]) )
							continue;
						
						final int bx = v / blockSize;
						final int by = w / blockSize;
						
						float blockPrecision = blockScale * precision[bx][by][d];
						float priorVelocity = prior[bx][by][d];
						float cmpWeight = observed[v][w][d];
						float cmpVelocity = velocity[v][w][d];
						
						float blendedWeight = (alpha * blockPrecision) + ((1.0f - alpha) * cmpWeight);
						// Precision-weighted mix. For alpha=0.5, block precision 2 with prior
						// 1500, and cell weight 2 with velocity 1700: weight = 2 and blended =
						// (1500 + 1700) / 2 = 1600.
						float blended = ((alpha * blockPrecision * priorVelocity) + ((1.0f - alpha) * cmpWeight * cmpVelocity)) / blendedWeight;
						
						if( Math.abs(blended) < 0.00001f )
							reset++;
						
						if( Float.isNaN(blended) || Float.isInfinite(blended) )
							reset++;
						
						estimate[v][w][d] = blended;
						weightSum[v][w][d] = blendedWeight;
					}
			}

			// Smooth the blended estimate back into the velocity grid.
			for( int i = 0; i < gridX; i++ )
				for( int j = 0; j < gridY; j++ )
					for( int k = 0; k < gridZ; k++ )
					{
						if( !(k <= layerDepth[i][j]) )
							continue;
						
						// The tiny start avoids division by zero; the value is ignored anyway
						// unless the weight exceeds 1.
						float weight = 1e-20f;
						float value = 0.0f;

						final int i0 = Math.max(i - radiusXY, 0);
						final int i1 = Math.min(i + radiusXY, gridX - 1);
						final int j0 = Math.max(j - radiusXY, 0);
						final int j1 = Math.min(j + radiusXY, gridY - 1);
						// The vertical reach is zero, so only the cell's own layer is averaged and
						// wk is always 1.
						final int k0 = Math.max(k - 0, 0);
						final int k1 = Math.min(k + 0, gridZ - 1);

						for( int di = i0; di <= i1; di++ )
						{
							float wi = 0.5f / (0.5f + Math.abs(di - i));
							for( int dj = j0; dj <= j1; dj++ )
							{
								float wj = 0.5f / (0.5f + Math.abs(dj - j));
								for( int dk = k0; dk <= k1; dk++ )
								{
									if( !(dk <= layerDepth[di][dj]) )
										continue;
									
									float wk = 0.5f / (0.5f + Math.abs(dk - k));
									// Each neighbour counts by its blended weight from the
									// previous loop, and nearer columns count more.
									float w = wi * wj * wk * weightSum[di][dj][dk];
									float p = estimate[di][dj][dk];
									
									value += p * w;
									weight += w;
								}
							}
						}

						// Cells whose neighbourhood carries total weight of 1 or less keep their
						// existing velocity.
						if( weight > 1.0f )
							velocity[i][j][k] = value / weight;

						if( Math.abs(velocity[i][j][k]) < 0.00001f )
							reset++;

						if( Float.isNaN(velocity[i][j][k]) || Float.isInfinite(velocity[i][j][k]) )
							reset++;
					}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The parameters shadow the kernel fields, so the tables are read through
	 * RefractionSolver.this. All blocks are computed into candidate before any is copied back, so
	 * each block averages unsmoothed neighbours.
	 */
	public void smooth(int kernelXY, int kernelZ)
	{
		try
		{
			for( int i = 0; i < gridZ; i++ )
			{
				for( int j = 0; j < blocksX; j++ )
				{
					for( int k = 0; k < blocksY; k++ )
					{
						if( empty[j][k][i] )
							continue;

						final int i0 = Math.max(j - kernelXY, 0);
						final int i1 = Math.min(j + kernelXY, blocksX - 1);
						final int j0 = Math.max(k - kernelXY, 0);
						final int j1 = Math.min(k + kernelXY, blocksY - 1);
						final int k0 = Math.max(i - kernelZ, 0);
						final int k1 = Math.min(i + kernelZ, gridZ - 1);

						float weight = 1e-20f;
						float value = 0.0f;

						for( int di = i0; di <= i1; di++ )
						{
							float wi = RefractionSolver.this.kernelXY[Math.abs(di - j)];
							for( int dj = j0; dj <= j1; dj++ )
							{
								float wj = RefractionSolver.this.kernelXY[Math.abs(dj - k)];
								for( int dk = k0; dk <= k1; dk++ )
								{
									float wk = RefractionSolver.this.kernelZ[Math.abs(dk - i)];
									
									if( empty[di][dj][dk] )
										continue;
									
									float w = wi * wj * wk * precision[di][dj][dk];
									float p = prior[di][dj][dk];
									
									value += p * w;
									weight += w;
								}
							}
						}

						// The block's own precision is part of the weight, so a non-empty block
						// always contributes to itself.
						candidate[j][k][i] = value / weight;
					}
				}
			}

			double accumulatedWeight = 0.0;
			
			for( int i = 0; i < gridZ; i++ )
				for( int j = 0; j < blocksX; j++ )
					for( int k = 0; k < blocksY; k++ )
					{
						if( empty[j][k][i] )
							continue;
						
						prior[j][k][i] = candidate[j][k][i];
						accumulatedWeight += precision[j][k][i];
					}

			// Sums precision over non-empty blocks only, but divides by the count of all blocks.
			scale = (float) (accumulatedWeight / (gridZ * blocksX * blocksY));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////
	// COARSE GRID METHODS
	//////////////////////////////////////////////////////////////////

	protected void relax()
	{
		try
		{
			// Blocks above this layer are not filled by the passes; they are extrapolated upward
			// afterwards.
			final int layerMin = findTopLayer();
			boolean relax = true;
			int smoothXY = 25;
			int pass = 0;
			int maxSmoothXY = Math.min(blocksX, blocksY) / 3;

			while( relax )
			{
				// Reset the solver state for this optimization pass.
				relax = false;
				boolean filled = false;
				// Taking a snapshot makes every update in a pass read only the previous pass's
				// values, so the order of visits does not change the result.
				copyState();
				
				for( int d = layerMin; d < gridZ; d++ )
					for( int i = 0; i < blocksX; i++ )
						for( int j = 0; j < blocksY; j++ )
						{
							if( empty[i][j][d] )
								continue;
							
							// Only update blocks that have not reached the precision limit.
							if( !(previousPrecision[i][j][d] < precisionLimit) )
								continue;
							
							final boolean pass2 = updateCell(i, j, d, smoothXY, pass);
							
							if( !pass2 )
								relax = true;
							else
								filled = true;
						}

				// A pass that reaches the whole grid and fills no block leaves every later pass the same
				if( !filled && smoothXY >= Math.max(blocksX, blocksY) && pass >= gridZ )
					relax = false;

				// Progressive smoothing bounds
				smoothXY += 42;
				pass++;
			}

			// Extend values from the top layer upward with attenuation.
			copyState();
			
			// Iterate over all blocks
			for( int k = 0; k < blocksY; k++ )
			{
				for( int j = 0; j < blocksX; j++ )
				{
					float velCmp = candidate[j][k][layerMin];
					float attenuation = 0.995F;
					
					// Stronger attenuation in mode 1
					if( mode == 1 )
						attenuation = 0.98F;
					
					// Layer traversal
					int attCounter = 0;
					// Walks from layerMin toward layer 0. In mode 1 a value of 2000 becomes 1960,
					// 1920.8, 1882.4 and 1844.7 over the first four layers, then stays constant.
					for( int i = layerMin - 1; i >= 0; i-- )
					{
						if( attCounter >= 4 )
							attenuation = 1.0F;
						
						velCmp *= attenuation;
						prior[j][k][i] = velCmp;
						// Extrapolated blocks are marked as constrained in the same way as filled
						// ones.
						precision[j][k][i] = 1.01f * precisionLimit;
						
						attCounter++;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * j and k are the block column and i is the layer, matching the (i, j, d) order used by relax.
	 * The method returns true when the block needs no fill or was filled, and false when its
	 * neighbours carried too little precision.
	 */
	protected boolean updateCell(int j, int k, int i, int smoothXY, int pass)
	{
		try
		{
			if( empty[j][k][i] || previousPrecision[j][k][i] >= precisionLimit )
				return true;
			
			float precisionSum = 1e-10f;
			float valueSum = 0.0f;
			
			final int i0 = Math.max(j - smoothXY, 0);
			final int i1 = Math.min(j + smoothXY, blocksX - 1);
			final int j0 = Math.max(k - smoothXY, 0);
			final int j1 = Math.min(k + smoothXY, blocksY - 1);
			final int k0 = Math.max(i - pass, 0);
			final int k1 = Math.min(i + pass, gridZ - 1);

			for( int di = i0; di <= i1; di++ )
			{
				final float wi = kernelXY[Math.abs(di - j)];
				for( int dj = j0; dj <= j1; dj++ )
				{
					final float wj = kernelXY[Math.abs(dj - k)];
					for( int dk = k0; dk <= k1; dk++ )
					{
						// Only blocks that were already constrained in the snapshot act as
						// sources.
						if( empty[di][dj][dk] || !(previousPrecision[di][dj][dk] >= precisionLimit) )
							continue;
						
						final float wk = kernelZ[Math.abs(dk - i)];
						final float w = wi * wj * wk * previousPrecision[di][dj][dk];
						
						final float v = candidate[di][dj][dk];
						
						valueSum += w * v;
						precisionSum += w;
					}
				}
			}
			
			// The fill is accepted only when the summed source weight exceeds precisionLimit, so a
			// wider search may succeed on a later pass.
			if( precisionSum <= precisionLimit )
				return false;

			prior[j][k][i] = valueSum / precisionSum;
			precision[j][k][i] = 1.01f * precisionLimit;
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	protected void refineWeights()
	{
		try
		{
			copyState();
			
			for( int x = 0; x < blocksX; x++ )
				for( int y = 0; y < blocksY; y++ )
					for( int z = 0; z < gridZ; z++ )
					{
						if( empty[x][y][z] )
							continue;
						
						if( !(previousPrecision[x][y][z] < precisionLimit) )
							continue;
						
						float precisionSum = 1e-10f;
						float valueSum = 0.0f;
						
						final int i0 = Math.max(x - 2, 0);
						final int i1 = Math.min(x + 2, blocksX - 1);
						final int j0 = Math.max(y - 2, 0);
						final int j1 = Math.min(y + 2, blocksY - 1);
						
						for( int i = i0; i <= i1; i++ )
						{
							final float wi = 0.5f / (0.5f + Math.abs(i - x));
							for( int j = j0; j <= j1; j++ )
							{
								final float wj = 0.5f / (0.5f + Math.abs(j - y));
								for( int k = 0; k < gridZ; k++ )
								{
									if( empty[i][j][k] )
										continue;
									
									if( !(previousPrecision[i][j][k] > precisionLimit) )
										continue;
									
									// Neighbour weights are computed but not accumulated.
									final float wk = 0.5f / (0.5f + Math.abs(k - z));
								}
							}
						}
					}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the smallest layer index where any block's precision exceeds the limit, gridZ if
	 * none does, and stops early at 0.
	 */
	protected int findTopLayer()
	{
		try
		{
			int layer = gridZ;
			outerLoop: for( int m = 0; m < blocksX; m++ )
				for( int n = 0; n < blocksY; n++ )
					for( int p = 0; p < gridZ; p++ )
					{
						if( precision[m][n][p] > precisionLimit )
						{
							layer = Math.min(layer, p);
							if( layer == 0 )
								break outerLoop;
						}
					}
			return layer;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	protected void copyState()
	{
		try
		{
			for( int a = 0; a < blocksX; a++ )
			{
				for( int b = 0; b < blocksY; b++ )
				{
					for( int c = 0; c < gridZ; c++ )
					{
						candidate[a][b][c] = prior[a][b][c];
						previousPrecision[a][b][c] = precision[a][b][c];
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Pools each block from its fine cells in the same layer. Two cells with weights 1 and 3 and
	 * velocities 1000 and 2000 give a prior of 1750 and a precision of about 4.
	 */
	protected void computeAverages()
	{
		try
		{
			maxPrecision = 0.0;
			
			for( int x = 0; x < blocksX; x++ )
				for( int y = 0; y < blocksY; y++ )
					for( int z = 0; z < gridZ; z++ )
					{
						float paramSum = 0.0f;
						float precSum = 1e-20f;
						int emptyCount = 0;

						prior[x][y][z] = 0;
						precision[x][y][z] = 1e-20f;

						// Fine-grid bounds covered by this block
						final int x0 = x * blockSize;
						final int x1 = Math.min(x0 + blockSize - 1, gridX - 1);
						final int y0 = y * blockSize;
						final int y1 = Math.min(y0 + blockSize - 1, gridY - 1);
						final int z0 = Math.max(z - 0, 0);
						final int z1 = Math.min(z + 0, gridZ - 1);

						for( int i = x0; i <= x1; i++ )
							for( int j = y0; j <= y1; j++ )
								for( int k = z0; k <= z1; k++ )
								{
									// Skip points below the layer depth
									if( !(k <= layerDepth[i][j]) )
										continue;
									
									emptyCount++;
									
									float fPrecision = observed[i][j][k];
									// The vertical span is the block's own layer only, so this
									// factor is always 1.
									fPrecision = fPrecision * 0.5f / (0.5f + Math.abs(k - z));
									
									float fParameter = velocity[i][j][k];
									
									paramSum += fParameter * fPrecision;
									precSum += fPrecision;
								}
						
						// The counter tallies usable cells; a block with none is marked empty and
						// skipped by the smoothing and filling steps.
						empty[x][y][z] = (emptyCount == 0);
						
						prior[x][y][z] = paramSum / precSum;
						precision[x][y][z] = precSum;
						
						maxPrecision = Math.max(maxPrecision, precSum);
					}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
