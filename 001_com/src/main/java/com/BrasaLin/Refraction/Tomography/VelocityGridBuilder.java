/*
 * Fills the input's 3-D slowness grid from layered surfaces. Each layer's elevation and velocity
 * grid is built once. For every (x, y) column the layer values are sampled once, and each z node
 * then gets 1000 divided by the velocity of the layer that holds it. Any exception is printed and
 * ends the fill, leaving later nodes untouched.
 */
package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;

public class VelocityGridBuilder
{	
	public static void fillVelocityGrid(TomographyInput input)
	{
		try
		{
			final double spacing = input.getCellSize();

			final RefractionContext refCtx = RefractionContext.getInstance();
			final int layers = refCtx.getTomographyModel().getLayerInfo().getLastLayerIndex();
			final int layerCount = layers + 1;

			final Grid[] elevs = new Grid[layerCount];
			final Grid[] vels = new Grid[layerCount];
			// These arrays have 20 entries, so a layerCount above 20 throws and ends the fill.
			final double[] surfaces = new double[20];
			final double[] grids = new double[20];
			int currentLayer;

			// Build the elevation and velocity grid of every layer
			currentLayer = 0;
			while (currentLayer <= layers)
			{
				elevs[currentLayer] = RefractionUtil.createGrid(spacing, spacing, Pecos.getColNameElev(currentLayer), false);
				vels[currentLayer] = RefractionUtil.createGrid(spacing, spacing, Pecos.getColNameVel(currentLayer), false);
				currentLayer++;
			}

			int nx = input.getNx();
			int ny = input.getNy();
			int nz = input.getNz();

			float[][][] slowness = input.getSlownessGrid();

			for (int x = 0; x < nx; ++x)
			{
				for (int y = 0; y < ny; ++y)
				{
					// Surfaces and velocities depend only on x and y, so they are sampled once per
					// column at z index 0 and reused for every z.
					input.makePositionFromIndex(x, y, 0);

					currentLayer = 0;
					while (currentLayer < layerCount)
					{
						grids[currentLayer] = vels[currentLayer].valueAt(input.x, input.y);
						currentLayer++;
					}

					currentLayer = 0;
					while (currentLayer < layerCount)
					{
						surfaces[currentLayer] = elevs[currentLayer].valueAt(input.x, input.y);
						currentLayer++;
					}

					for (int z = 0; z < nz; ++z)
					{
						input.makePositionFromIndex(x, y, z);
						boolean assigned = false;

						// At or below the deepest surface
						if (input.z <= surfaces[layers])
						{
							slowness[x][y][z] = (float) (1000.0 / grids[layers]);
							assigned = true;
						}

						// At or above the top surface
						if (input.z >= surfaces[0])
						{
							// This test runs after the deepest-surface test, so where both hold,
							// the top value wins. For a velocity of 2000 it gives 0.9 × 0.5 =
							// 0.45.
							slowness[x][y][z] = 0.9F * (float) (1000.0 / grids[0]);
							assigned = true;
						}

						// Between two surfaces
						if (!assigned)
							for (int layer = 0; layer < layers; layer++)
							{
								// When several layers match, as at a shared surface, the last one
								// the loop reaches wins.
								if (input.z >= surfaces[layer + 1] && input.z <= surfaces[layer])
								{
									slowness[x][y][z] = (float) (1000.0 / grids[layer]);
									assigned = true;
								}
							}

						if (!assigned)
							slowness[x][y][z] = (float) (1000.0 / grids[layers]);
					}
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

}
